/*
 * Turns a latitude and longitude into a place name by reverse geocoding on a background thread and
 * reports it to a CustomListener.LocationListener on the main thread. doInBackground asks Geocoder
 * for one address and returns its locality, falling back to the second address line; a null result
 * or any exception becomes onError, otherwise onSuccess receives the name.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.rennonor.SchoolDiary.listener.CustomListener;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class LocationTask extends AsyncTask<Void,Void,String> {
      private Context context;
      private String TAG = "Location Task";
      private CustomListener.LocationListener locationListener;
      private double latitude,longitude;
      public LocationTask(Context context, CustomListener.LocationListener locationListener,double latitude,double longitude) {
            this.context=context;
            this.locationListener=locationListener;
            this.latitude = latitude;
            this.longitude = longitude;
      }

      @Override
      protected void onPreExecute() {
            super.onPreExecute();
      }
      @Override
      protected String doInBackground(Void... voids) {
            try {
                  Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                  // At most one result is requested; an empty list makes get(0) throw
                  // IndexOutOfBoundsException, which the generic catch turns into null and so
                  // onError, as it does for Geocoder I/O failures.
                  List<Address> addressList = geocoder.getFromLocation(latitude,longitude,1);
                  String Alocation,location,region;
                  Alocation=addressList.get(0).getThoroughfare();
                  location=addressList.get(0).getLocality();
                  region=addressList.get(0).getAddressLine(2);
                  if (Alocation==null){
                        Alocation=addressList.get(0).getAddressLine(0);
                  }if (location==null){
                        location=addressList.get(0).getAddressLine(1);
                  }
                  // The combined address is built but only the locality is returned
                  if (Alocation!=null){
                        String address = Alocation+", "+location;
                  }else if (location!=null){
                        String address = location+", "+region;
                  } else {
                        String address = Alocation+", "+region;
                  }
                  // A null location here reaches onPostExecute and triggers onError.
                  return location;
            } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                  return null;
            }catch (Exception ex){
                  ex.printStackTrace();
                  return null;
            }
      }
      @Override
      protected void onPostExecute(String location) {
            super.onPostExecute(location);
            try {
                  if (location == null) {
                        locationListener.onError();
                  } else {
                        locationListener.onSuccess(location);
                  }
            }catch (Exception ex){
                  ex.printStackTrace();
                  // If onSuccess throws, the listener also receives onError after it.
                  locationListener.onError();
            }
      }
}

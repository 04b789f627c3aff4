/*
 * Groups the library network calls as static nested AsyncTask classes, each of which builds one
 * request to the library API on a background thread, sends it through NetworkUtils for forUserId,
 * and hands the outcome to a CustomListener.StringListener on the main thread. doInBackground
 * turns the HTTP status into a single Object: the raw response for success codes, an ErrorMessages
 * holding a localized string for known failures or exceptions, or null for any other status.
 * onPostExecute then sends ErrorMessages and null to onError, and anything else, converted to a
 * string, to onSuccess together with forUserId. Each task keeps its inputs in its own fields and
 * shares no state with the other tasks, and as an AsyncTask each instance can be executed only
 * once.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.Logger;

import java.net.URLEncoder;

public class LibraryTask {


      /**
       * Searches books by free text, one page per run, so fetching another page needs a new
       * instance with a different pageCount.
       */
      public static class GetSearchBookTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            private String searchText;
            private int pageCount;
            /**
             * Passed to NetworkUtils with the request and handed back unchanged in onSuccess, so
             * the listener receives the user id the result was fetched for.
             */
            private long forUserId;


            public GetSearchBookTask(CustomListener.StringListener stringListener,String searchText,int pageCount,long forUserId) {
                  this.forUserId = forUserId;
                  this.stringListener = stringListener;
                  this.searchText = searchText;
                  this.pageCount=pageCount;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        // URLEncoder form-encodes the text, so "war and peace" is sent as
                        // SearchString=war+and+peace, while pageCount is appended as plain digits,
                        // e.g. page=2; the checked exception from encode is caught below like any
                        // other.
                        String URL = "https://int.library-api.example/api/library/Books?SearchString=" + URLEncoder.encode(String.valueOf(searchText), "UTF-8") + "&page=" + pageCount;
                        ResponseData responseData = NetworkUtils.sendHttpGet(URL, forUserId);
                        Logger.logger("SearchBook Url = " + URL);
                        int code = responseData.getResponseCode();
                        // 200 and 201 return the response body as it came from ResponseData,
                        // without parsing.
                        if (code == 200 || code == 201)
                              return responseData.getResponse();
                        // 204 is tested separately but ends the same way as 200 and 201, returning
                        // whatever getResponse holds.
                        if (code == 204)
                              return responseData.getResponse();
                        // Only 500 gets the server-error message here; 408 is not mapped in this
                        // task, unlike the reserve and unreserve tasks.
                        if (code == 500)
                              return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                  }catch (Exception ex){
                        ex.printStackTrace();
                        // Any exception, whether from encoding, the request or reading the
                        // response code, is reported with the network-connection message
                        // regardless of its cause.
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  // Reached for every status other than 200, 201, 204 and 500; for example a 404
                  // matches no check and ends here, which onPostExecute reports as onError(null).
                  return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  // Runs on the main thread; the ErrorMessages check has to come before the
                  // general branch, otherwise the error object's toString would be passed to
                  // onSuccess. Exceptions thrown by the listener are printed and swallowed so they
                  // do not propagate out of the callback.
                  try {
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             // o is whatever getResponse returned, so toString yields the text the
                             // listener receives.
                             String result = o.toString();
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }
      /**
       * Fetches the details of one book, with the same status mapping and result routing as
       * GetSearchBookTask.
       */
      public static class GetBookInfoTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            private long bookId;
            private long forUserId;

            public GetBookInfoTask(Context context, CustomListener.StringListener stringListener,long bookId,long forUserId) {
                  this.forUserId = forUserId;
                  this.stringListener = stringListener;
                  this.bookId = bookId;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        // bookId is concatenated into the path as a decimal number, so bookId 42
                        // requests Books/42/info; no query string is added.
                        ResponseData responseData = NetworkUtils.sendHttpGet("https://int.library-api.example/api/library/Books/"+bookId+"/info", forUserId);
                        int code = responseData.getResponseCode();
                        if (code == 200 || code == 201)
                              return responseData.getResponse();
                        if (code == 204)
                              return responseData.getResponse();
                        if (code == 500)
                              return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                  }catch (Exception ex){
                        ex.printStackTrace();
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  // Reached for statuses other than 200, 201, 204 and 500, and turned into
                  // onError(null).
                  return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  try {
                        // Same routing as the search task: error message, then null, then success
                        // with forUserId.
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             String result = o.toString();
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }
      /**
       * Posts a reservation for one book as a JSON body, and unlike the GET tasks also maps status
       * 408 to the network-connection message.
       */
      public static class ReserveBookTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            /**
             * Included in the body only when the stored role of forUserId is "user"; for any other
             * role it is accepted by the constructor but not sent.
             */
            private long reserverId;
            private long bookId;
            private long forUserId;

            public ReserveBookTask(CustomListener.StringListener stringListener,long bookId,long reserverId,long forUserId) {
                  this.stringListener = stringListener;
                  this.forUserId = forUserId;
                  this.bookId = bookId;
                  this.reserverId = reserverId;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        JsonObject jsonObject = new JsonObject();
                        // The role is read from UserPreferenceManager for forUserId on the
                        // background thread; if it came back null, equalsIgnoreCase on it would
                        // throw and the catch below would report the network-connection message.
                        String role = UserPreferenceManager.Companion.forUser(forUserId).getUserRole();
                        // The comparison ignores case, so "User" counts too; e.g. role "user",
                        // bookId 7, reserverId 3 gives {"bookId":7,"reserverId":3}, while any
                        // other role gives {"bookId":7}.
                        if(role.equalsIgnoreCase("user")) {
                              jsonObject.addProperty("bookId", bookId);
                              jsonObject.addProperty("reserverId", reserverId);
                        }else
                              jsonObject.addProperty("bookId", bookId);

                        String URL = "https://int.library-api.example/api/library/Books/reserve";
                        // The JsonObject is serialized with toString and posted as the request
                        // body together with forUserId.
                        ResponseData responseData = NetworkUtils.sendHttpPost(URL,jsonObject.toString(),forUserId);

                        Logger.logger("ReserveBook Url = "+URL);
                        int code = responseData.getResponseCode();
                        // 200, 201 and 204 fall through to one return of the body; 408 and 500 map
                        // to their messages; any other status leaves the switch and reaches return
                        // null.
                        switch (code){
                              case 200:
                              case 201:
                              case 204:
                                   return responseData.getResponse();
                              case 408:
                                   return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection) );
                              case 500:
                                   return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                        }
                  }catch (Exception ex){
                        ex.printStackTrace();
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  // An unmatched status such as 403 ends here and becomes onError(null) in
                  // onPostExecute.
                  return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  try {
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             String result = o.toString();
                             // The listener gets the response text and the same forUserId used for
                             // the request.
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }
      /**
       * Posts {"bookId":n} to cancel a reservation for every role, with no role check and no
       * reserver id, and uses the same status mapping as ReserveBookTask.
       */
      public static class UnReserveBookTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            private long bookId;
            private long forUserId;

            public UnReserveBookTask(CustomListener.StringListener stringListener,long bookId,long forUserId) {
                  this.stringListener = stringListener;
                  this.forUserId = forUserId;
                  this.bookId = bookId;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        JsonObject jsonObject = new JsonObject();
                        // bookId is the only property, so bookId 7 produces the body {"bookId":7}.
                        jsonObject.addProperty("bookId", bookId);

                        String URL = "https://int.library-api.example/api/library/Books/unreserve";
                        ResponseData responseData = NetworkUtils.sendHttpPost(URL,jsonObject.toString(),forUserId);

                        int code = responseData.getResponseCode();
                        // Same mapping as ReserveBookTask: success codes return the body, 408 and
                        // 500 become messages, anything else falls through to null.
                        switch (code){
                              case 200:
                              case 201:
                              case 204:
                                    return responseData.getResponse();
                              case 408:
                                    return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection) );
                              case 500:
                                    return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                        }
                  }catch (Exception ex){
                        ex.printStackTrace();
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  try {
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             String result = o.toString();
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }

      /**
       * Fetches one page of library log entries; pageCount is the only query value, sent unencoded
       * as page.
       */
      public static class GetBookHistoryTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            private int pageCount;
            private long forUserId;

            public GetBookHistoryTask(CustomListener.StringListener stringListener,int pageCount,long forUserId) {
                  this.forUserId = forUserId;
                  this.stringListener = stringListener;
                  this.pageCount=pageCount;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        // No check is made on pageCount, so zero or negative values are sent
                        // exactly as given.
                        ResponseData responseData = NetworkUtils.sendHttpGet("https://int.library-api.example/api/library/logs?page="+pageCount, forUserId);
                        int code = responseData.getResponseCode();
                        if (code == 200 || code == 201)
                              return responseData.getResponse();
                        if (code == 204)
                              return responseData.getResponse();
                        if (code == 500)
                              return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                  }catch (Exception ex){
                        ex.printStackTrace();
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  // Reached for statuses other than 200, 201, 204 and 500.
                  return null;

            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  try {
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             String result = o.toString();
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }

      /**
       * Fetches book copies with issuedonly and mylibrary both set to true; the request carries no
       * page parameter, so this task cannot ask for a later page.
       */
      public static class GetIssuedBooksTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            private long forUserId;

            public GetIssuedBooksTask(CustomListener.StringListener stringListener,long forUserId) {
                  this.forUserId = forUserId;
                  this.stringListener = stringListener;
            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        // The query is fixed, so the only per-call input is forUserId passed to
                        // NetworkUtils.
                        ResponseData responseData = NetworkUtils.sendHttpGet("https://int.library-api.example/api/library/copies?issuedonly=true&mylibrary=true", forUserId);
                        int code = responseData.getResponseCode();
                        if (code == 200 || code == 201)
                              return responseData.getResponse();
                        if (code == 204)
                              return responseData.getResponse();
                        if (code == 500)
                              return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                  }catch (Exception ex){
                        ex.printStackTrace();
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  // Reached for statuses other than 200, 201, 204 and 500, which the listener sees
                  // as onError(null).
                  return null;

            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  try {
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             String result = o.toString();
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }

      /**
       * Same flow as GetIssuedBooksTask but queries books with reservedonly and mylibrary set,
       * again without a page parameter.
       */
      public static class GetReservedBooksTask extends AsyncTask<Void, Void, Object> {

            private CustomListener.StringListener stringListener;
            private long forUserId;

            public GetReservedBooksTask(CustomListener.StringListener stringListener,long forUserId) {
                  this.forUserId = forUserId;
                  this.stringListener = stringListener;

            }

            @Override
            protected void onPreExecute() {
                  super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Void... voids) {
                  try {
                        // Reads from the books path rather than copies, so the result lists books,
                        // not individual copies.
                        ResponseData responseData = NetworkUtils.sendHttpGet("https://int.library-api.example/api/library/books?reservedonly=true&mylibrary=true", forUserId);
                        int code = responseData.getResponseCode();
                        if (code == 200 || code == 201)
                              return responseData.getResponse();
                        if (code == 204)
                              return responseData.getResponse();
                        if (code == 500)
                              return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                  }catch (Exception ex){
                        ex.printStackTrace();
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                  }
                  // Reached for statuses other than 200, 201, 204 and 500.
                  return null;

            }

            @Override
            protected void onPostExecute(Object o) {
                  super.onPostExecute(o);
                  try {
                        if (o instanceof ErrorMessages)
                              stringListener.onError(((ErrorMessages) o).getMessage());
                        else if(o == null){
                              stringListener.onError(null);
                        }else {
                             String result = o.toString();
                             // Success is reported with forUserId so the listener can match the
                             // reserved list to the user it was requested for.
                             stringListener.onSuccess(result,forUserId);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            }
      }

}

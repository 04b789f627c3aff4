/*
 * Lists Tag objects in an AdapterView, each row showing the tag name in a large semibold font
 * beside a rounded avatar drawn from text, with the details line hidden. callOn separately shows a
 * confirmation dialog that hands a number to the phone dialer, and it relies on setActivity having
 * been called beforehand. The constructor casts the context to Activity, so the adapter must be
 * created from an Activity.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.List;

/**
 * Lint's view-holder warning is suppressed because getView inflates a new row on every call and
 * never reuses convertView.
 */
@SuppressLint("ViewHolder")
public class TagAdapter extends ArrayAdapter<Tag> {
    private List<Tag> items;
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;
    public int PERMISSION_CALL_PHONE = 0;

    public TagAdapter(Context context, int textViewResourceId,
                      List<Tag> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Tag item = items.get(position);
        final ViewHolder viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout_2.tags_contacts_list_item,
                parent, false);
        viewHolder.txtName = (TextView) view
                .findViewById(R.id.txtTagName);
        viewHolder.txtUserDetails = (TextView) view
                .findViewById(R.id.txtUserDetails);
        FontUtils.setFont(
                context,
                viewHolder.txtName,
                FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE_LARGE);
        viewHolder.imgProfile = (ImageView) view
                .findViewById(R.id.imgProfile);
        viewHolder.txtName.setText(item.getName());
        viewHolder.txtUserDetails.setVisibility(View.GONE);
        // The avatar is built from IOUtils.getShortName of the text just set in the name view and
        // from the row position, then rounded through BitmapUtils with a corner radius of 200.
        viewHolder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(
                BitmapUtils.drawTextToBitmap(context,
                        IOUtils.getShortName(viewHolder.txtName
                                .getText().toString()), position), 200));
        return view;
    }

    static class ViewHolder {
        TextView txtName;
        TextView txtEmail;
        TextView txtPhone;
        TextView txtUserDetails;
        ImageView imgProfile;

        public void resetView() {
            imgProfile.setBackgroundDrawable(null);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for confirmation before dialing. The message is the localized prompt, a space and the
     * number.
     */
    public void callOn(final String number) {

        String btnCall = context.getResources().getString(
                R.string.call);
        String btnCancel = context.getResources().getString(
                R.string.cancel);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(btnCall,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call. activity is the one given to setActivity and
                                // must be set before the user presses the call button.
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + number));
                                activity.startActivity(intent);
                            }
                        })
                .setNegativeButton(btnCancel,
                        new DialogInterface.OnClickListener() {
                            // The cancel button has no action of its own, because AlertDialog
                            // closes itself when a button is pressed.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        alertDialog.setTitle(this.context.getResources().getString(
                R.string.phone_call));
        alertDialog.setMessage(this.context.getResources().getString(
                R.string.do_you_want_to_call_on)
                + " " + number);
        alertDialog.show();

    }

}

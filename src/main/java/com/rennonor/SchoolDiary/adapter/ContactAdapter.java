/*
 * Renders ContactItem rows for a list and can offer a confirmation dialog that places a phone
 * call. For each row getView builds the name, an initials badge over a placeholder image, and a
 * details line. For children the details line shows the parent. For other contacts with a role,
 * the details line shows either a category label with the first grade subject, or the plain role,
 * depending on a module check for forUserId. The optional Activity is only stored and returned
 * through its getter and setter.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class ContactAdapter extends ArrayAdapter<ContactItem> implements Filterable {

    private Context context;
    private List<ContactItem> items;
    private LayoutInflater inflater;
    /**
     * User id passed to the module check for every non-child row with a role, so one adapter
     * renders all rows with the same module setting.
     */
    private long forUserId;
    private Activity activity;

    public ContactAdapter(Context context, int resource, List<ContactItem> objects, long forUserId) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.forUserId=forUserId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactItem contactItem = getItem(position);
        final ViewHolder viewHolder = new ViewHolder();

        convertView = inflater.inflate(R.layout.tags_contacts_list_item, parent, false);
        viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtTagName);
        viewHolder.txtUserDetails = (TextView) convertView.findViewById(R.id.txtUserDetails);
        viewHolder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
        viewHolder.tvImgProfile = (TextView) convertView.findViewById(R.id.tvImgProfile);
        viewHolder.txtUserGrade = (TextView) convertView.findViewById(R.id.txtUserGrade);

        FontUtils.setFont(context, viewHolder.txtName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, viewHolder.txtUserDetails, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        // The placeholder is chosen from the row position, so the same position always gets the
        // same placeholder image; the initials text is drawn over it.
        Picasso.get().load(Common.INSTANCE.getPlaceholder(position)).into(viewHolder.imgProfile);
        viewHolder.tvImgProfile.setText(IOUtils.getShortName(contactItem.getName()));

        if (contactItem.isChild()) {
               // A grade is appended after a dash, so name "Asha" with grade "5" shows "Asha - 5";
               // without a grade only the name is shown.
               if(contactItem.getGrade()!=null){
                   viewHolder.txtName.setText(contactItem.getName()+" - "+contactItem.getGrade());
               }else
                viewHolder.txtName.setText(contactItem.getName());
                // This runs whether or not a grade exists, so every child row shows its parent in
                // the details line.
                viewHolder.txtUserDetails.setText(contactItem.getParent());

        } else {
            viewHolder.txtName.setText(contactItem.getName());
            if (contactItem.getRole() != null  && !TextUtils.isEmpty(contactItem.getRole())) {

                // With this module enabled, details show the contact's category instead of the role
                if (Common.INSTANCE.checkModule(context, "EURO73", forUserId)){

                    // Only the first grade subject is shown; the list elements are cast to
                    // MyContact.GradeSubject.
                    if(contactItem.getGradeSubjects()!=null && contactItem.getGradeSubjects().size()>0 ){

                        viewHolder.txtUserGrade.setVisibility(View.VISIBLE);
                        viewHolder.txtUserGrade.setText(((MyContact.GradeSubject) contactItem.getGradeSubjects().get(0)).getSubjectName());
                    }else{
                        viewHolder.txtUserGrade.setVisibility(View.GONE);
                    }

                    // Categories are matched by substring in a fixed order and the first match
                    // wins, so "Fees and Transport" shows "Fees". Any category matching none of
                    // them shows "Others".
                    String category= contactItem.getCategory();
                    if(category.contains("Academics")){
                        viewHolder.txtUserDetails.setText("Academics");
                    }else if(category.contains("Fees")){
                        viewHolder.txtUserDetails.setText("Fees");
                    }else if(category.contains("Transport")){
                        viewHolder.txtUserDetails.setText("Transport");
                    }else if(category.contains("Uniforms")){
                        viewHolder.txtUserDetails.setText("Uniforms");
                    }else if(category.contains("Library")){
                        viewHolder.txtUserDetails.setText("Library");
                    }else if(category.contains("Center for Excellence")){
                        viewHolder.txtUserDetails.setText("Center for Excellence");
                    }else if(category.contains("WebGenie")){
                        viewHolder.txtUserDetails.setText("WebGenie");
                    }else{
                        viewHolder.txtUserDetails.setText("Others");
                    }
                }
                else{
                    viewHolder.txtUserDetails.setText(contactItem.getRole());
                }
            } else
                viewHolder.txtUserDetails.setHeight(0);
        }
        return convertView;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog's message ends with the number. Only the Call button starts the dialer, which
     * uses ACTION_CALL and so needs the CALL_PHONE permission to dial directly.
     */
    public void callOn(final String number) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_CALL);

                        intent.setData(Uri.parse("tel:" + number));
                        context.startActivity(intent);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel has no work to do because the dialog dismisses itself when a button
                    // is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.setTitle(context.getResources().getString(R.string.phone_call));
        alertDialog.setMessage(context.getResources().getString(R.string.do_you_want_to_call_on) + " " + number);
        alertDialog.show();
    }


    /**
     * Holds the views looked up for one row while getView fills them in.
     */
    static class ViewHolder {

        TextView txtName;
        TextView txtEmail;
        TextView txtPhone;
        TextView txtUserDetails;

        ImageView imgProfile;
        TextView tvImgProfile;
        TextView txtUserGrade;
    }
}

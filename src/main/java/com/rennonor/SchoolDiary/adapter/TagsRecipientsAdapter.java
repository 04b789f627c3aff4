/*
 * Renders a mixed list of Child, MyContact and Tag objects as recipient rows, using one layout
 * inside TagsContactsListActivity and another on every other screen. getView checks each item's
 * class, builds a display name and a details line, and draws a text avatar that Picasso may later
 * replace with the downloaded profile image. Items of any other class get an inflated row with
 * fonts set but no data. As in TagAdapter, the context must be an Activity, and callOn needs
 * setActivity first.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;

/**
 * Holds plain Object so that one list can mix the three item types.
 */
public class TagsRecipientsAdapter extends ArrayAdapter<Object> {
    private ArrayList<Object> items;
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;
    public int PERMISSION_CALL_PHONE = 0;

    public TagsRecipientsAdapter(Context context, int textViewResourceId,
                                 ArrayList<Object> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        View view;
        // A fresh holder and view are made on every call, so each Picasso callback below updates
        // only the row it was created for.
        final ViewHolder viewHolder = new ViewHolder();

        // inflating different layouts according to screen
        if (context instanceof TagsContactsListActivity) {
            // Both layouts must contain txtTagName, txtUserDetails and imgProfile, because the
            // lookups below do not depend on which layout was chosen.
            view = inflater.inflate(R.layout_2.tags_contacts_list_item,
                    parent, false);
        } else {
            view = inflater.inflate(
                    R.layout_2.tags_contacts_list_item_new, parent,
                    false);
        }
        viewHolder.txtName = (TextView) view
                .findViewById(R.id.txtTagName);
        viewHolder.txtUserDetails = (TextView) view
                .findViewById(R.id.txtUserDetails);
        FontUtils.setFont(
                context,
                viewHolder.txtName,
                FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE);
        FontUtils.setFont(
                context,
                viewHolder.txtUserDetails,
                FontUtils.MYRIADPRO_REGULAR,
                FontUtils.FONT_SIZE);
        viewHolder.imgProfile = (ImageView) view
                .findViewById(R.id.imgProfile);
        // A child row shows the name with optional middle name and grade, and the parent's name
        // below it.
        if (Child.class.isInstance(item)) {
            Child child = (Child) item;

            // The text avatar is drawn first as a placeholder. getShortName receives first and
            // last name joined by a space, and a null part becomes the text "null" through string
            // concatenation.
            viewHolder.imgProfile.setImageBitmap(BitmapUtils
                    .getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(
                            context,
                            IOUtils.getShortName(child.getFirstName()
                                    + " " + child.getLastName()),
                            position), 200));
            // Null name parts are skipped. For first name X, no middle name, last name Y and grade
            // G, the text is "X Y - G". getGrade() itself must not be null.
            String childName = "";

            if (child.getFirstName() != null) {
                childName += child.getFirstName();
            }
            if (child.getMiddleName() != null) {
                childName += " " + child.getMiddleName();
            }
            if (child.getLastName() != null) {
                childName += " " + child.getLastName();
            }
            if (child.getGrade().getDisplayText() != null) {
                childName += " - "
                        + child.getGrade().getDisplayText();
            }

            viewHolder.txtName.setText(childName);

            String profileUrl = child.getImageUrl();

            if (profileUrl != null) {
                // Picasso keeps only a weak reference to a Target, so storing it as a view tag
                // under R.id.imgProfile keeps it alive until the download finishes. The loaded
                // bitmap is rounded like the placeholder, and a failure leaves the placeholder in
                // place.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap,
                                               Picasso.LoadedFrom arg1) {
                        viewHolder.imgProfile.setImageBitmap(BitmapUtils
                                .getRoundedCornerBitmap(bitmap, 200));
                    }

                    @Override
                    public void onBitmapFailed(Exception e,
                                               Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                viewHolder.imgProfile.setTag(R.id.imgProfile, target);
                Picasso.get().load(profileUrl).into(target);

            }

            // Child.getParent() must be non-null. Null parent names become empty, so a missing
            // last name leaves a trailing space.
            String parentFirstName = child.getParent()
                    .getFirstName() == null ? "" : child.getParent()
                    .getFirstName();
            String parentLastName = child.getParent().getLastName() == null ? ""
                    : child.getParent().getLastName();

            viewHolder.txtUserDetails.setText(parentFirstName + " "
                    + parentLastName);
        } else if (MyContact.class.isInstance(item)) {

            final MyContact contact = (MyContact) item;
            // Contact names follow the same null-skipping rule as children, but have no grade
            // suffix.
            String name = "";

            if (contact.getFirstName() != null) {
                name += contact.getFirstName();
            }
            if (contact.getMiddleName() != null) {
                name += " " + contact.getMiddleName();
            }
            if (contact.getLastName() != null) {
                name += " " + contact.getLastName();
            }

            viewHolder.txtName.setText(name);

            String profileUrl = contact.getImageUrl();

            // Here the placeholder is drawn after the name is set. It is again replaced by the
            // Picasso target below when an image URL exists.
            viewHolder.imgProfile.setImageBitmap(BitmapUtils
                    .getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(
                            context,
                            IOUtils.getShortName(contact.getFirstName()
                                    + " " + contact.getLastName()),
                            position), 200));

            if (profileUrl != null) {

                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap,
                                               Picasso.LoadedFrom arg1) {
                        viewHolder.imgProfile.setImageBitmap(BitmapUtils
                                .getRoundedCornerBitmap(bitmap, 200));
                    }

                    @Override
                    public void onBitmapFailed(Exception e,
                                               Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                viewHolder.imgProfile.setTag(R.id.imgProfile, target);
                Picasso.get().load(profileUrl).into(target);

            }

            // Details show the contact's children description first, then the role. With neither,
            // the details view gets zero height so that the name sits alone.
            if (contact.getChildrenDetails() != null
                    && !TextUtils.isEmpty(contact.getChildrenDetails())) {

                viewHolder.txtUserDetails.setText(contact
                        .getChildrenDetails());
            } else if (contact.getRole() != null
                    && !TextUtils.isEmpty(contact.getRole())) {

                viewHolder.txtUserDetails.setText(contact.getRole());

            } else {
                viewHolder.txtUserDetails.setHeight(0);
            }

        } else if (Tag.class.isInstance(item)) {
            // Tag rows have no details text. The avatar is drawn from the first character of the
            // tag name, so the name must be non-empty.
            Tag tag = (Tag) item;

            viewHolder.txtName.setText(tag.getName());
            viewHolder.imgProfile
                    .setImageResource(R.drawable.ic_contacts);
            viewHolder.txtUserDetails.setText("");
            viewHolder.imgProfile
                    .setImageBitmap(BitmapUtils.getRoundedCornerBitmap(
                            BitmapUtils.drawTextToBitmap(context, ""
                                            + tag.getName().toString()
                                            .charAt(0), position),
                            200));
        }

        return view;
    }

    static class ViewHolder {
        TextView txtName;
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
     * Same confirm-then-dial flow as TagAdapter.callOn. The call button sends ACTION_DIAL with a
     * tel: URI through the activity given to setActivity, and cancel just closes the dialog.
     */
    public void callOn(final String number) {

        String btnCall = context.getResources().getString(R.string.call);
        String btnCancel = context.getResources()
                .getString(R.string.cancel);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(btnCall,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + number));
                                activity.startActivity(intent);
                            }
                        })
                .setNegativeButton(btnCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        alertDialog.setTitle(this.context.getResources().getString(
                R.string.phone_call));
        alertDialog
                .setMessage(this.context
                        .getResources()
                        .getString(
                                R.string.do_you_want_to_call_on)
                        + " "
                        + number);
        alertDialog.show();
    }
}

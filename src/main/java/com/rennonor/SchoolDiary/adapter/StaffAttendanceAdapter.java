/*
 * Lists staff members with a profile picture, name, a details line and, when known, an attendance
 * icon and status text. Callers change a member's status through updateMode, which edits the
 * matching MyContact in place and rebinds only that row. onBindViewHolder maps the stored mode
 * string to a label and icon through updateAttendanceStatusUI. Profile pictures first show a
 * generated bitmap and are replaced when Picasso loads the member's image URL.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.StaffAttendanceResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;

public class StaffAttendanceAdapter extends RecyclerView.Adapter<StaffAttendanceAdapter.Holder> {
    private Activity context;
    private ArrayList<MyContact> teachersList;
    /**
     * Scratch value reset and filled on each bind; it carries the type from onBindViewHolder to
     * updateAttendanceStatusUI.
     */
    private String attendanceType;

    public StaffAttendanceAdapter(Activity context, ArrayList<MyContact> teachersList) {
        this.context = context;
        this.teachersList = teachersList;
    }

    /**
     * Builds a fresh StaffAttendanceResponse from the arguments and attaches it, with the mode, to
     * the first contact whose id equals staffId; i tracks that contact's index so only its row is
     * redrawn. An id not in the list changes nothing.
     */
    public void updateMode(long staffId, String mode, String attendanceModeType){
        StaffAttendanceResponse staffAttendanceResponse = new StaffAttendanceResponse();
        staffAttendanceResponse.setStaffId(staffId);
        staffAttendanceResponse.setMode(mode);
        staffAttendanceResponse.setAttendanceModeType(attendanceModeType);
        int i =-1;
        for (MyContact myContact:teachersList) {
            i++;
            if(myContact.getId() == staffId){
                myContact.setAttendanceMode(mode);
                myContact.setStaffAttendanceResponse(staffAttendanceResponse);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public long getUserIdFromProsition(int position){
        return teachersList.get(position).getId();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.staff_attendance_adapter, null, false);
        return new Holder(view, context);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        MyContact myContact = teachersList.get(position);
        // Hidden first so a reused row shows no stale status from another member; they reappear
        // only for one of the five known modes.
        holder.btnAttendance.setVisibility(View.GONE);
        holder.txtStatus.setVisibility(View.GONE);
        // the attendance type belongs to this contact only
        attendanceType = null;

        // Modes are matched case-sensitively; any other value, or null, leaves the status hidden.
        // The type suffix is read only when a response object is attached.
        if(myContact.getAttendanceMode() != null) {
            if (myContact.getAttendanceMode().equals("absent")) {
                if (myContact.getStaffAttendanceResponse()!=null)
                    attendanceType= myContact.getStaffAttendanceResponse().getAttendanceModeType();
                updateAttendanceStatusUI(holder,"Absent", R.drawable.absent,attendanceType);
            } else if (myContact.getAttendanceMode().equals("present")) {
                if (myContact.getStaffAttendanceResponse()!=null)
                    attendanceType= myContact.getStaffAttendanceResponse().getAttendanceModeType();
                updateAttendanceStatusUI(holder,"Present", R.drawable.present,attendanceType);
            } else if (myContact.getAttendanceMode().equals("lateArrival")) {
                if (myContact.getStaffAttendanceResponse()!=null)
                    attendanceType= myContact.getStaffAttendanceResponse().getAttendanceModeType();
                updateAttendanceStatusUI(holder,"Late Arrival", R.drawable.late_arrival,attendanceType);
            } else if (myContact.getAttendanceMode().equals("halfDay")) {
                if (myContact.getStaffAttendanceResponse()!=null)
                    attendanceType= myContact.getStaffAttendanceResponse().getAttendanceModeType();
                updateAttendanceStatusUI(holder,"Half Day", R.drawable.half_day,attendanceType);
            } else if (myContact.getAttendanceMode().equals("leave")) {
                if (myContact.getStaffAttendanceResponse()!=null)
                    attendanceType= myContact.getStaffAttendanceResponse().getAttendanceModeType();
                updateAttendanceStatusUI(holder,"Leave", R.drawable.leave,attendanceType);
            }
        }

        // Null name parts become empty strings, so first name "Ann" with no last name gives "Ann "
        // instead of text containing "null".
        String firstName = myContact.getFirstName() != null ? myContact.getFirstName() : "";
        String lastName = myContact.getLastName() != null ? myContact.getLastName() : "";
        String fullName = firstName + " " + lastName;
        holder.txtName.setText(fullName);
        final String imgLink = myContact.getImageUrl();
        // The URL is stored as the view's tag so a later image result can be checked against the
        // contact bound at that moment.
        holder.imgProfile.setTag(imgLink);

        String shortName = IOUtils.getShortName(fullName);
        // A bitmap drawn from the short name and the position is shown at once and stays if there
        // is no URL or the load fails.
        Bitmap bitmap = BitmapUtils.drawTextToBitmap(context, shortName, position);
        Bitmap roundedCornerBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 200);
        holder.imgProfile.setImageBitmap(roundedCornerBitmap);
        if (imgLink != null) {
            final Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Drops the image if the holder has since been rebound to a contact
                            // with a different URL.
                            if (!imgLink.equals(holder.imgProfile.getTag())) return;
                            Bitmap roundedCornerBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 200);
                            holder.imgProfile.setImageBitmap(roundedCornerBitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
            // Keeps the target reachable from the view, since Picasso holds targets weakly and an
            // unreferenced one could be collected before the load ends.
            holder.imgProfile.setTag(R.id.imgProfile, target);
            Picasso.get()
                    .load(imgLink)
                    .into(target);
        }
        // Undoes a zero height set by an earlier bind: setHeight fixes the minimum and maximum
        // height, and these line limits replace both.
        holder.txtUserDetails.setMinLines(0);
        holder.txtUserDetails.setMaxLines(Integer.MAX_VALUE);
        // Shows the children details if present, otherwise the role, otherwise collapses the line
        // to zero height.
        if (myContact.getChildrenDetails() != null && !TextUtils.isEmpty(myContact.getChildrenDetails())) {
            holder.txtUserDetails.setText(myContact.getChildrenDetails());
        } else if (myContact.getRole() != null && !TextUtils.isEmpty(myContact.getRole())) {
            holder.txtUserDetails.setText(myContact.getRole());
        } else {
            holder.txtUserDetails.setHeight(0);
        }
    }
    /**
     * Shows the icon and status text; a non-empty type is appended in parentheses, so "Absent"
     * with type "X" becomes "Absent(X)".
     */
    private void updateAttendanceStatusUI(Holder holder, String attendanceStatus, int image, String attendanceType) {
        holder.btnAttendance.setVisibility(View.VISIBLE);
        holder.txtStatus.setVisibility(View.VISIBLE);
        holder.btnAttendance.setImageResource(image);
        if(attendanceType == null || TextUtils.isEmpty(attendanceType)) {
            holder.txtStatus.setText(attendanceStatus);
        }else{
            holder.txtStatus.setText(attendanceStatus+"("+attendanceType+")");
        }
    }

    @Override
    public int getItemCount() {
        return teachersList.size();
    }

    /**
     * Finds the row views and applies fonts once per holder.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtUserDetails;
        TextView txtStatus;
        TextView tvImgProfile;
        ImageView btnAttendance;
        ImageView imgProfile;
        RelativeLayout relativeLayout;

        public Holder(View itemView, Context context) {
            super(itemView);
            tvImgProfile = (TextView) itemView.findViewById(R.id.tvImgProfile);
            txtName = (TextView) itemView.findViewById(R.id.txtTagName);
            txtUserDetails = (TextView) itemView.findViewById(R.id.txtUserDetails);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
            btnAttendance = (ImageView) itemView.findViewById(R.id.btnAttendance);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);

            FontUtils.setFont(context, txtName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, txtStatus, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, txtUserDetails, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        }
    }
}

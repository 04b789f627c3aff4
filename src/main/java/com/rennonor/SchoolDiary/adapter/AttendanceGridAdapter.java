/*
 * Renders one row per student in an attendance grid and lets a permitted user mark attendance,
 * keeping each AttendanceResponse and a running present tally in step. Each row stores its current
 * mode as text in the attachmentMode view, and that view's tag holds the list position. A tap
 * toggles a row between absent and present. A long press opens a dialog offering absent, present,
 * late, half day or leave, and may follow it with a second dialog that picks a configured
 * sub-type. The count field is shared by the tap handler, the dialog and setAllChecked, and each
 * of them writes it to the counter label as present/total.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode codes used throughout are 0 absent, 1 present, 2 late arrival, 3 half day and 4 leave.
 * Modes 1 to 3 count toward the present tally; 0 and 4 do not.
 */
public class AttendanceGridAdapter extends BaseAdapter {

    private Activity context;
    private List<AttendanceResponse> attendances;
    private ThumbnailLoader loaderThumbnail;
    /**
     * Read only when a row view is first inflated, so it must be set before the list draws. Rows
     * created while it is false never get tap or long-press listeners, even after they are
     * recycled.
     */
    public boolean canTakeAttendance;
    private int layoutResourceId;
    /**
     * Selects the per-user preference store used for the scholar-number permission and for the
     * configured attendance sub-types.
     */
    private long forUserId;
    /**
     * Number of students counted present (modes 1 to 3). The caller seeds it and it is then
     * adjusted in place, so it matches the list only if the seed matched the list.
     */
    int count = 0;
    /**
     * Key of the mode chosen in the dialog (absent, present, lateArrival, halfDay or leave). It is
     * matched against each sub-type's attendance mode and used to pick the icon.
     */
    private String selectedMode;

    /**
     * The list is held by reference, so mode changes made through its elements are visible to the
     * caller that later reads the list.
     */
    public AttendanceGridAdapter(Activity context, int layoutResourceId, List<AttendanceResponse> list,  CheckBox ctMarkAll,TextView showPresentCount, int count, long forUserId) {
        this.context = context;
        this.attendances = list;
        this.ctMarkAll = ctMarkAll;
        this.count = count;
        this.layoutResourceId = layoutResourceId;
        this.showPresentCount = showPresentCount;
        loaderThumbnail = new ThumbnailLoader(context);
        this.forUserId = forUserId;
    }


    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Listeners and fonts are set up only here, for a freshly inflated row. Recycled rows
            // reuse them and only have their data rebound below.
            convertView = context.getLayoutInflater().inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.name = (TextView) convertView.findViewById(R.id.text);
            holder.btnAttendance = (ImageView) convertView.findViewById(R.id.btnAttendance);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.lyRoot = convertView.findViewById(R.id.lyRoot);
            holder.container = convertView.findViewById(com.rennonor.R.id.container);
            holder.attachmentMode = convertView.findViewById(R.id.attachmentMode);
            holder.attachmentPosition = convertView.findViewById(R.id.attachmentPosition);
            holder.txtNo = convertView.findViewById(R.id.txtNo);
            holder.txtScholarNumber = convertView.findViewById(R.id.txtScholarNumber);
            holder.txtRollNo = convertView.findViewById(R.id.txtRollNo);
            holder.scholarNumberText = convertView.findViewById(R.id.scholarNumberText);
            holder.text_Name = convertView.findViewById(R.id.text_Name);
            holder.scholarNumberLayout = convertView.findViewById(R.id.scholarNumberLayout);
            holder.llLayout = convertView.findViewById(R.id.llLayout);
            holder.textAttendanceType = convertView.findViewById(R.id.textAttendanceType);

            FontUtils.setFont(context, holder.textAttendanceType, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(context, holder.txtNo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, holder.txtScholarNumber, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, holder.txtRollNo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, holder.scholarNumberText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, holder.text_Name, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, holder.name, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);

            if (canTakeAttendance) {
                ViewHolder finalHolder = holder;
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One listener serves whichever student the recycled row currently shows.
                        // It therefore reads the position from the mode view's tag and the current
                        // mode from its text instead of capturing them.
                        TextView pos = v.findViewById(R.id.attachmentMode);
                        ImageView btnAttendance = v.findViewById(R.id.btnAttendance);
                        int intValue = (Integer) pos.getTag();
                        // Example: a row showing 0 with a label of 4/30 becomes present, and the
                        // label then reads 5/30.
                        if (pos.getText().toString().equals("0")) {
                            attendances.get(intValue).setAttendance_Mode(1);
                            attendances.get(intValue).setMode("1");
                            pos.setText("1");
                            count++;
                            showPresentCount.setText(count + "/"+getCount());
                            btnAttendance.setBackgroundResource(R.drawable.present);
                        } else {
                            // Any non-zero mode goes to absent. Leave was never counted, so only
                            // modes 1 to 3 lower the tally: half day with 5/30 gives 4/30, while
                            // leave keeps 5/30.
                            if (!pos.getText().toString().equals("4"))
                                count--;
                            attendances.get(intValue).setAttendance_Mode(0);
                            pos.setText("0");
                            attendances.get(intValue).setMode("0");
                            showPresentCount.setText(count + "/"+getCount());
                            btnAttendance.setBackgroundResource(R.drawable.absent);
                        }
                        //Clear values
                        attendances.get(intValue).setAttendanceModeTypeId(0);
                        // A tap always resets the sub-type, since a sub-type chosen for the
                        // previous mode no longer applies.
                        attendances.get(intValue).setAttendanceModeType(null);
                        finalHolder.textAttendanceType.setVisibility(View.GONE);
                    }
                });

                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Opens the full mode dialog for this row. Returning true consumes the
                        // long press, so the tap handler does not also fire.
                        showBottomSheet(view);
                        return true;
                    }
                });
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The scholar number row appears only when the user holds the permission, and a missing
        // number shows as "--".
        if (UserPreferenceManager.Companion.forUser(forUserId, context).hasPermission(Constants.Permission.Attendance_By_Scholar_Number)) {
            holder.scholarNumberLayout.setVisibility(View.VISIBLE);
            if (attendances.get(position).getChild().getScholarNumber() != null) {
                holder.txtScholarNumber.setText(attendances.get(position).getChild().getScholarNumber());
            } else {
                holder.txtScholarNumber.setText("--");
            }
        } else
            holder.scholarNumberLayout.setVisibility(View.GONE);

        // A roll number of 0 is treated as no roll number. The name then moves to text_Name and
        // the roll-number block is hidden.
        if (attendances.get(position).getChild().getRollNumber() != 0) {
            holder.name.setText(attendances.get(position).getChild().getFullName());
            holder.txtNo.setText("" + attendances.get(position).getChild().getRollNumber());
            holder.layout.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.text_Name.setVisibility(View.INVISIBLE);
        } else {
            holder.text_Name.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.GONE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.text_Name.setText(attendances.get(position).getChild().getFullName());
        }
        // The tap handler and showBottomSheet read back the position tag and mode text written
        // here, so both must be refreshed on every bind.
        holder.attachmentMode.setTag(position);
        if (attendances.get(position).getAttendance_Mode() == 0) {
            holder.btnAttendance.setBackgroundResource(R.drawable.absent);
            holder.attachmentMode.setText("0");
        } else if (attendances.get(position).getAttendance_Mode() == 1) {
            holder.btnAttendance.setBackgroundResource(R.drawable.present);
            holder.attachmentMode.setText("1");
        } else if (attendances.get(position).getAttendance_Mode() == 2) {
            holder.btnAttendance.setBackgroundResource(R.drawable.late_arrival);
            holder.attachmentMode.setText("2");
        } else if (attendances.get(position).getAttendance_Mode() == 3) {
            holder.btnAttendance.setBackgroundResource(R.drawable.half_day);
            holder.attachmentMode.setText("3");
        } else if (attendances.get(position).getAttendance_Mode() == 4) {
            holder.btnAttendance.setBackgroundResource(R.drawable.leave);
            holder.attachmentMode.setText("4");
            holder.textAttendanceType.setVisibility(View.VISIBLE);
            holder.textAttendanceType.setText(attendances.get(position).getAttendanceModeType());
        } else {
            holder.btnAttendance.setBackground(null);
            holder.attachmentMode.setText("0");
        }

        //Show previously stored attendance type state
        String attendanceType = attendances.get(position).getAttendanceModeType();
        // This check runs after the mode branches and overrides the visibility set for leave. The
        // label shows for any mode with a stored sub-type and hides otherwise.
        if (attendanceType != null && !attendanceType.isEmpty())
            holder.textAttendanceType.setVisibility(View.VISIBLE);
        else
            holder.textAttendanceType.setVisibility(View.GONE);
        holder.textAttendanceType.setText(attendanceType);


        String pictureUrl = attendances.get(position).getChild().getImageUrl();
        // Null or empty URLs, and URLs naming user.png, load the bundled placeholder instead of
        // fetching an image.
        if (pictureUrl == null || TextUtils.isEmpty(pictureUrl) || pictureUrl.contains("user.png")) {
            Picasso.get().load(R.drawable.photo_icon).placeholder(R.drawable.photo_icon).into(holder.picture);
        } else {
            holder.picture.setTag(pictureUrl);
            Picasso.get().load(pictureUrl).placeholder(R.drawable.photo_icon).into(holder.picture);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView picture;
        TextView name;
        ImageView btnAttendance;
        LinearLayout layout;
        RelativeLayout lyRoot;
        RelativeLayout container;
        TextView attachmentMode;
        TextView attachmentPosition;
        TextView txtNo;
        TextView txtScholarNumber;
        TextView txtRollNo;
        TextView scholarNumberText;
        TextView text_Name;
        LinearLayout scholarNumberLayout;
        LinearLayout llLayout;
        TextView textAttendanceType;
    }


    /**
     * Plain pass-through to BaseAdapter. setAllChecked calls it so that every visible row rebinds
     * from the updated list.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    CheckBox ctMarkAll;
    /**
     * Counter label, rewritten as tally/total after each change.
     */
    TextView showPresentCount;

    /**
     * Marks every student present (tally equals the list size) or absent (tally 0), clears each
     * sub-type, and rebinds all rows. On an empty list the loop never runs, so neither the tally
     * nor the label changes.
     */
    public void setAllChecked(boolean isChecked) {
        for (AttendanceResponse doc : attendances) {
            if (isChecked) {
                doc.setMode("present");
                doc.setAttendance_Mode(1);
                 count = getCount();
                showPresentCount.setText(count + "/"+getCount());
            } else {
                doc.setMode("absent");
                doc.setAttendance_Mode(0);
                 count = 0;
                showPresentCount.setText(count + "/"+getCount());
            }
            //Clear values
            doc.setAttendanceModeTypeId(0);
            doc.setAttendanceModeType(null);
        }
        notifyDataSetChanged();
    }

    /**
     * The radio buttons and the target icon are fields that each long press overwrites.
     * setAttendancesTypeImage and the type dialog paint whichever icon the last showBottomSheet
     * call stored.
     */
    RadioButton absent, present, lateArrival, halfDay, leave;
    ImageView btnAttendanceTemp;
    private ArrayList<AttendanceTypesResponse> typesResponseList;

    public void showBottomSheet(View view) {
        final TextView mode = view.findViewById(R.id.attachmentMode);
        final TextView textAttendanceType = view.findViewById(R.id.textAttendanceType);
        btnAttendanceTemp = view.findViewById(R.id.btnAttendance);
        // Position and previous mode are captured before the dialog opens. The tally arithmetic on
        // OK compares against this old mode string.
        final int position = (Integer) mode.getTag();
        final String modeStr = mode.getText().toString();
        Logger.logger("mode = " + modeStr);
        final AlertDialog.Builder bottomSheetDialog = new AlertDialog.Builder(context);
        View bottomSheetView = context.getLayoutInflater().inflate(R.layout.view_bottomsheet, null);
        bottomSheetDialog.setView(bottomSheetView);

        absent = bottomSheetView.findViewById(R.id.absent);
        present = bottomSheetView.findViewById(R.id.present);
        lateArrival = bottomSheetView.findViewById(R.id.lateArrival);
        halfDay = bottomSheetView.findViewById(R.id.halfDay);
        leave = bottomSheetView.findViewById(R.id.leave);
        Button cancelBtn = bottomSheetView.findViewById(R.id.cancelBtn);
        Button okBtn = bottomSheetView.findViewById(R.id.okBtn);
        // Makes the five buttons act as one group: checking one keeps it checked and unchecks the
        // rest. Each uncheck re-enters this listener with isChecked false and is ignored, so no
        // loop occurs.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    absent.setChecked(absent == buttonView);
                    present.setChecked(present == buttonView);
                    lateArrival.setChecked(lateArrival == buttonView);
                    halfDay.setChecked(halfDay == buttonView);
                    leave.setChecked(leave == buttonView);
                }
            }
        };

        absent.setOnCheckedChangeListener(checkedListener);
        present.setOnCheckedChangeListener(checkedListener);
        lateArrival.setOnCheckedChangeListener(checkedListener);
        halfDay.setOnCheckedChangeListener(checkedListener);
        leave.setOnCheckedChangeListener(checkedListener);

        AlertDialog alertDialog = bottomSheetDialog.create();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Applies the chosen mode and moves the tally by at most one, depending on whether the old
        // and new modes are counted.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = null;
                if (absent.isChecked()) {
                    attendances.get(position).setMode("0");
                    attendances.get(position).setAttendance_Mode(0);
                    Logger.logger("mode absent = " + modeStr);
                    // A move to absent lowers the tally only from a counted mode (1 to 3). From
                    // absent or leave the tally stays the same.
                    if (!modeStr.equals("0") && !modeStr.equals("4"))
                        count--;

                    selectedMode = "absent";
                } else if (present.isChecked()) {
                    attendances.get(position).setMode("1");
                    attendances.get(position).setAttendance_Mode(1);
                    Logger.logger("mode present = " + modeStr);
                    // Modes 1 to 3 are already counted, so only a move from absent or leave raises
                    // the tally. For example, leave to present with 7/30 gives 8/30, while late to
                    // present keeps 7/30.
                    if (!modeStr.equals("1"))
                        if (!modeStr.equals("2"))
                            if (!modeStr.equals("3"))
                                count++;


                    selectedMode = "present";
                } else if (lateArrival.isChecked()) {
                    attendances.get(position).setMode("2");
                    attendances.get(position).setAttendance_Mode(2);
                    Logger.logger("mode Late = " + modeStr);
                    // Same rule as present: leave to late with 7/30 gives 8/30, while present to
                    // late keeps 7/30.
                    if (!modeStr.equals("1"))
                        if (!modeStr.equals("2"))
                            if (!modeStr.equals("3"))
                                count++;

                    selectedMode = "lateArrival";
                } else if (halfDay.isChecked()) {
                    attendances.get(position).setMode("3");
                    attendances.get(position).setAttendance_Mode(3);
                    Logger.logger("mode Half = " + modeStr);
                    // Same rule again, so a move between any two of modes 1 to 3 never changes the
                    // tally.
                    if (!modeStr.equals("1"))
                        if (!modeStr.equals("2"))
                            if (!modeStr.equals("3"))
                                count++;

                    selectedMode = "halfDay";
                } else if (leave.isChecked()) {
                    attendances.get(position).setMode("4");
                    attendances.get(position).setAttendance_Mode(4);
                    Logger.logger("mode leave = " + modeStr);
                    // Leave is not counted, so it lowers the tally exactly as absent does.
                    if (!modeStr.equals("0") && !modeStr.equals("4"))
                        count--;

                    selectedMode = "leave";
                }

                // With no button checked, OK closes the dialog and changes nothing.
                if (selectedMode == null) {
                    alertDialog.dismiss();
                    return;
                }

                //Load attendance types from preferences
                ArrayList<AttendanceTypesResponse> attendanceTypesList = UserPreferenceManager.Companion.forUser(forUserId, context).getAttendanceTypesData();
                Logger.logger("AttendanceTypesList = " + new Gson().toJson(attendanceTypesList));
                typesResponseList = attendanceTypesList;

                ArrayList<AttendanceTypesResponse> studentAttendanceTypeList = new ArrayList<>();
                if (typesResponseList != null && typesResponseList.size() > 0) {
                    for (AttendanceTypesResponse obj : typesResponseList) {
                        if (obj.getAttendanceMode().equals(selectedMode) && obj.getAttendanceTypeFor().equals("student")) {
                            studentAttendanceTypeList.add(obj);
                        }
                    }
                }

                // Both branches reset the sub-type and repaint the icon. When matching sub-types
                // exist, a second dialog lets the user pick one, and closing it without a choice
                // leaves the sub-type cleared.
                if (studentAttendanceTypeList.size() > 0) {
                    textAttendanceType.setVisibility(View.GONE);
                    setAttendancesTypeImage(selectedMode);
                    attendances.get(position).setAttendanceModeTypeId(0);
                    attendances.get(position).setAttendanceModeType(null);
                    showStudentAttendanceTypes(selectedMode, studentAttendanceTypeList, position, textAttendanceType);
                } else {
                    textAttendanceType.setVisibility(View.GONE);
                    //set default image after attendance
                    setAttendancesTypeImage(selectedMode);
                    //Clear values
                    attendances.get(position).setAttendanceModeTypeId(0);
                    attendances.get(position).setAttendanceModeType(null);
                }
                // The label is rewritten even when the tally did not move.
                showPresentCount.setText(count + "/"+getCount());

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Sets the icon of the row last long-pressed. A key outside the five cases leaves the icon
     * unchanged.
     */
    public void setAttendancesTypeImage(String mode) {
        switch (mode) {
            case "absent":
                btnAttendanceTemp.setBackgroundResource(R.drawable.absent);
                break;
            case "present":
                btnAttendanceTemp.setBackgroundResource(R.drawable.present);
                break;
            case "lateArrival":
                btnAttendanceTemp.setBackgroundResource(R.drawable.late_arrival);
                break;
            case "halfDay":
                btnAttendanceTemp.setBackgroundResource(R.drawable.half_day);
                break;
            case "leave":
                btnAttendanceTemp.setBackgroundResource(R.drawable.leave);
                break;

        }
    }

    /**
     * Lists the matching sub-types. The title uses the mode key as it is, for example "Select
     * halfDay".
     */
    public void showStudentAttendanceTypes(String selectedMode, ArrayList<AttendanceTypesResponse> studentAttendanceTypes, final int pos, final TextView textAttendanceType) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Select " + selectedMode);
        builder.setCancelable(true);

        LayoutInflater li = context.getLayoutInflater();
        View view = li.inflate(R.layout.simple_list_view, null);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new AttendanceTypeAdapter(context, studentAttendanceTypes));
        builder.setView(view);
        android.app.AlertDialog dialog;
        // The dialog is created before the item listener is attached so that the listener can
        // dismiss it after a pick.
        dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                textAttendanceType.setVisibility(View.VISIBLE);
                textAttendanceType.setText(studentAttendanceTypes.get(position).getAttendanceType());

                // Stores both the sub-type id and its name on the student at pos. getView later
                // reads the name to show the label again when the row is rebound.
                attendances.get(pos).setAttendanceModeTypeId(studentAttendanceTypes.get(position).getId());
                attendances.get(pos).setAttendanceModeType(studentAttendanceTypes.get(position).getAttendanceType());
                //set image after attendance
                setAttendancesTypeImage(selectedMode);
                dialog.dismiss();
            }
        });
        dialog.show();


    }
}

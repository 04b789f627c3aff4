/*
 * Shows outstanding EYFS observation entries in a RecyclerView. Each row has a heading built from
 * the entry title, a display time, a description, the first attachment's image and a
 * mark-as-complete button. Tapping the button sends the completion through the observations task,
 * flags the entry in the model and the per-user database, publishes the list on the application
 * object and redraws every row. The entry list is kept by reference, so the caller, the adapter
 * and the application object all share one list.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.tasks.IObservationsTaskKt;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ObservationOutstandingAdapter extends RecyclerView.Adapter<ObservationOutstandingAdapter.Holder> {
    private AppRennonor appRennonor;
    private Context context;
    private List<EYFSEntry> entryList;
    private long loggedInUserId;
    private IObservationsTaskKt observationsTaskKt;
    /**
     * Database handler from the helper for loggedInUserId; the click handler uses it to store the
     * completion locally.
     */
    public SqliteHelper.DatabaseHandler db;

    public ObservationOutstandingAdapter(Context context, List<EYFSEntry> list, long loggedInUserId) {
        this.context = context;
        this.entryList = list;
        this.appRennonor = (AppRennonor) context.getApplicationContext();
        this.observationsTaskKt = this.appRennonor.getDataTasksComponent().getObservationsTaskKt();
        this.loggedInUserId = loggedInUserId;
        // If getting the per-user helper throws, the stack trace is printed and construction goes
        // on with db unset.
        try{
            db = AppRennonor.getSqliteHelper(this.loggedInUserId).mOpenHelper;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        List<EYFSEntry> list = this.entryList;
        // A null list is shown as an empty list rather than failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against the RecyclerView.
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout_2.observation_outstanding_item, (ViewGroup) null, false), this.context, this.entryList);
    }

    public void onBindViewHolder(final Holder holder, final int position) {
        // The raw title holds "AREA:item" pairs, which sortedList regroups into a multi-line
        // heading.
        String sortedList = sortedList(this.entryList.get(position).getTitle());
        holder.header.setText(sortedList);
        holder.time.setText(DateUtils.getWallDisplayTime(this.context, this.entryList.get(position).getDate()));
        holder.descriptionText.setText(this.entryList.get(position).getDescription());
        // The learning-outcome button is hidden on every row of this list.
        holder.loButton.setVisibility(View.GONE);
        holder.addButton.setText(this.context.getResources().getString(R.string.mark_as_complete));
        // The add button and the completed label are exclusive: exactly one is visible, depending
        // on the entry's completed flag.
        holder.addButton.setVisibility(this.entryList.get(position).isCompleted() ? View.GONE : View.VISIBLE);
        holder.completedText.setVisibility(this.entryList.get(position).isCompleted() ? View.VISIBLE : View.GONE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imgDisplay.setBackgroundColor(Color.parseColor("#F0F0F0"));
            // Only the first attachment is shown, centre-cropped, with the learning_journals
            // drawable if loading fails.
            if (this.entryList.get(position).getAttachments().size() > 0) {
                Glide.with(this.context).load(this.entryList.get(position).getAttachments().get(0).getUrl()).centerCrop().error(R.drawable.learning_journals).into(holder.imgDisplay);
            } else {
                // With no attachments the image is cleared, so a recycled row does not keep the
                // previous entry's picture.
                holder.imgDisplay.setImageDrawable(null);
            }
        } else {
            if (this.entryList.get(position).getAttachments().size() > 0) {
                Glide.with(this.context).load(this.entryList.get(position).getAttachments().get(0).getUrl()).centerCrop().error(R.drawable.learning_journals).into(holder.imgDisplay);
            } else {
                holder.imgDisplay.setImageDrawable(null);
            }
        }
        // The listener captures the position from bind time and uses it to find the entry.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The server-side completion is requested first; the rest of the handler updates
                // the row, the model and the database without waiting for it.
                observationsTaskKt.postCompletedObservations(loggedInUserId, entryList.get(position).getEntryId(), null);
                holder.addButton.setVisibility(View.GONE);
                holder.completedText.setVisibility(View.VISIBLE);
                entryList.get(position).setCompleted(true);
                db.markAsCompleteObservation(entryList.get(position).getEntryId());
                // The application object gets the same list reference; the null check then swaps
                // in an empty list only when entryList is null.
                appRennonor.contributesList = entryList;
                if (appRennonor.contributesList == null) {
                    appRennonor.contributesList = new ArrayList<>();
                }
                // Rebinding every row makes any other view of the same entry show its new
                // completed state.
                notifyDataSetChanged();
            }
        });
    }

    // Turns "AREA:item" pairs into lines grouped by area, with area codes expanded to their full names
    private String sortedList(String input) {
        String sb = "";
        String obj = "";
        if (input == null || input.length() == 0){
            return obj;
        }else{
            // The last character is dropped, as titles are expected to end with a separator;
            // newlines are then treated like commas.
            input = input.substring(0, input.length() - 1);
            input = input.replace("\n", ",");

            String[] split = input.split(",");
            for (int i = 0; i < split.length; i++) {
                // Each entry must contain a colon, since the text after it is read as split2[1];
                // the added newline ends every item on its own line.
                String[] split2 = (split[i] + "\n").split(":");
                // Whitespace is stripped from the area code so "PSED " and "PSED" group together.
                split2[0] = split2[0].replaceAll("\\s+", "");
                String obj2 = split2[1];
                Spannable str = new SpannableString(obj2);
                str.setSpan(
                        new StyleSpan(Typeface.NORMAL),
                        obj2.indexOf(obj2.charAt(0)), obj2.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // An area already present gets the item inserted into its group, unless that exact
                // item text is already there.
                if (sb.contains(split2[0])) {
                    if (!sb.contains(str)) {
                        // A group ends at the first blank line after its area code. The insert
                        // goes after that group's last newline, or at the end for the last group.
                        // For example, "PSED: Sharing,PSED: Turn taking,Lit: Reading," becomes
                        // "PSED- Sharing\n- Turn taking\n\nLit- Reading\n".
                        int end = sb.indexOf("\n\n", sb.indexOf(split2[0]));
                        end = end < 0 ? sb.length() : end + 1;
                        sb = sb.substring(0, end) + "-" + str + sb.substring(end);
                    }
                } else if (i == 0) {
                    sb = sb + split2[0] + "-" + str;
                } else {
                    // Each new area after the first starts after an extra newline, which makes the
                    // blank line that separates groups.
                    sb = sb + "\n" + split2[0] + "-" + str;
                }
            }
        }
        // Expanding the codes last means grouping works on the short codes. The example becomes
        // "Personal, Social and Emotional Development\n- Sharing\n- Turn taking\n\nLiteracy\n-
        // Reading\n".
        return sb.replace("PSED", "Personal, Social and Emotional Development\n").replace("C&L", "Communication and Language\n").replace("PD", "Physical Development\n").replace("Lit", "Literacy\n").replace("Maths", "Mathematics\n").replace("TheWorld", "Understanding the World\n").replace("EAD", "Expressive Arts and Design\n");
    }

    /**
     * Holds the row's views looked up once at creation; the context and list arguments are not
     * used here.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        Context context;
        ImageView imgDisplay;
        TextView header,time, descriptionText, completedText;
        Button loButton, addButton;
        public Holder(View view, Context context, List<EYFSEntry> list) {
            super(view);
            imgDisplay = (ImageView) view.findViewById(R.id.imgDisplay);
            header = (TextView) view.findViewById(R.id.header);
            time = (TextView) view.findViewById(R.id.time);
            descriptionText = (TextView) view.findViewById(com.rennonor.R.id.descriptionText);
            loButton = (com.rey.material.widget.Button) view.findViewById(R.id.loButton);
            addButton = (com.rey.material.widget.Button) view.findViewById(R.id.addButton);
            completedText = (TextView) view.findViewById(R.id.completedText);
        }
    }
}

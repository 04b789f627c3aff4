/*
 * Shows a list of EYFSEntry observations in a RecyclerView, using one of two row layouts chosen by
 * how many attachments an entry has. onBindViewHolder fills each row's text, fonts and images, and
 * wires the row's buttons to the shared entryList, which the handlers change in place. Marking an
 * entry complete updates the entry, the local database and the static fields on AppRennonor, posts
 * the id through the observations task, removes the row and then calls the optional onIsCompleted
 * callback. A long press opens a confirmation dialog whose OK button deletes the entry through the
 * task, the list and the local database.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.observation.ObservationsImageViewActivity;
import com.rennonor.SchoolDiary.activity.observation.SummaryLearningAndEffectiveActivity;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.tasks.IObservationsTaskKt;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Binds each EYFSEntry to a Holder (zero or one attachment) or a Holder2 (two or more). Row
 * listeners capture the adapter position at bind time and read entryList by that index when they
 * fire.
 */
public class ObservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing rows, indexed by adapter position. The complete and delete handlers remove items
     * from this same list object, so any other holder of the reference sees the removal.
     */
    private List<EYFSEntry> entryList;
    private Activity activity;
    private long selectedChildId;
    private long loggedInUserId;
    private IObservationsTaskKt observationsTaskKt;
    private AppRennonor appRennonor;
    /**
     * Handle from the SQLite helper for the id returned by AppRennonor.getLoggedInUserId(), not
     * the loggedInUserId argument. If that lookup throws, the exception is printed and this field
     * stays null.
     */
    public SqliteHelper.DatabaseHandler db;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_TYPE_IMAGE_1 = 0;
    private final int VIEW_TYPE_IMAGE_2 = 1;

    /**
     * The activity's application context is cast to AppRennonor, so the adapter works only inside
     * that application class. The observations task comes from the app's data tasks component and
     * is used for the complete and delete requests.
     */
    public ObservationsAdapter(List<EYFSEntry> entryList, Activity activity, long selectedChildId, long loggedInUserId) {
        this.entryList = entryList;
        this.activity = activity;
        this.selectedChildId = selectedChildId;
        appRennonor = (AppRennonor) activity.getApplicationContext();
        this.loggedInUserId = loggedInUserId;
        observationsTaskKt = appRennonor.getDataTasksComponent().getObservationsTaskKt();
        try {
            db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the reference and does not notify the RecyclerView, so the caller must trigger
     * a refresh afterwards.
     */
    public void setEntryList(List<EYFSEntry> entryList) {
        this.entryList = entryList;
    }

    /**
     * Optional callback that receives the id of an entry just marked complete. Its return value is
     * ignored, and it is skipped when null.
     */
    private Function1<Long, Object> onIsCompleted;

    public void setOnIsCompleted(Function1<Long, Object> f) {
        onIsCompleted = f;
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with 0 or 1 attachments gets the single-image layout, and 2 or more gets the
        // two-image layout. For example, 3 attachments give VIEW_TYPE_IMAGE_2, and that row later
        // shows "+1".
        if (entryList.get(position).getAttachments().size() == 1 || entryList.get(position).getAttachments().size() == 0) {
            return VIEW_TYPE_IMAGE_1;
        } else {
            return VIEW_TYPE_IMAGE_2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_IMAGE_1) {
            View view = LayoutInflater.from(activity).inflate(R.layout_2.observation_image_1_item, null);
            return new Holder(view);

        } else if (viewType == VIEW_TYPE_IMAGE_2) {
            View view = LayoutInflater.from(activity).inflate(R.layout_2.observation_image_2_item, null);
            return new Holder2(view);
        }
        // Reached only for a view type other than the two codes that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Single-image row, used for entries with zero or one attachment.
        if (holder instanceof Holder) {

            // A role of "user", compared without regard to case, hides the complete button.
            // INVISIBLE keeps the button's space in the layout.
            if (UserPreferenceManager.Companion.forUser(loggedInUserId, activity).getUserRole().equalsIgnoreCase("user")) {
                ((Holder) holder).markAsComplete.setVisibility(View.INVISIBLE);
            }


            // The header text is whatever IOUtils.sortedList returns for the entry's title.
            String header = IOUtils.sortedList(entryList.get(position).getTitle());
            ((Holder) holder).header.setText(header);
            ((Holder) holder).time.setText(  DateUtils.getCommentDate(entryList.get(position).getDate()));
            ((Holder) holder).descriptionText.setText( entryList.get(position).getDescription());
            // Fonts are set on every bind, not once per holder.
            FontUtils.setFont(activity, ((Holder) holder).header, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder) holder).descriptionTag, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder) holder).header, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder) holder).descriptionText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder) holder).time, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(activity, ((Holder) holder).descriptionText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder) holder).trackedText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(activity, ((Holder) holder).viewDetails, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder) holder).markAsComplete, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

            ((Holder) holder).trackedText.setVisibility(View.GONE);

            // Completed entries hide the button. For any role other than "user", an open entry
            // shows it again, because a recycled holder may still have it hidden from an earlier
            // entry.
            if (entryList.get(position).isCompleted()) {
                ((Holder) holder).markAsComplete.setVisibility(View.INVISIBLE);
            } else if (!UserPreferenceManager.Companion.forUser(loggedInUserId, activity).getUserRole().equalsIgnoreCase("user")) {
                ((Holder) holder).markAsComplete.setVisibility(View.VISIBLE);
            }

            ((Holder) holder).lyImages.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The whole entry goes through the Intent as a Serializable extra under
                    // "tag_ids". The cast fails at runtime if EYFSEntry is not Serializable.
                    Intent log = new Intent(activity, ObservationsImageViewActivity.class);
                    log.putExtra("tag_ids", (Serializable) entryList.get(position));
                    activity.startActivity(log);

                }
            });

            ((Holder) holder).markAsComplete.setOnClickListener(new View.OnClickListener() {

                // Steps in order: store the entry in AppRennonor.eyfsEntry, flag it completed,
                // mark it in the local database, publish the list to AppRennonor.contributesList,
                // toast, and post the id with a null callback. The id is read before
                // remove(position) because afterwards that index holds the next entry.
                public void onClick(View v) {
                    AppRennonor.eyfsEntry = entryList.get(position);
                    entryList.get(position).setCompleted(Boolean.TRUE);
                    db.markAsCompleteObservation(entryList.get(position).getEntryId());
                    // Only the reference is assigned, so the remove below also shrinks
                    // AppRennonor.contributesList.
                    AppRennonor.contributesList = entryList;
                    Toast.makeText(activity, activity.getResources().getString(R.string.completed), Toast.LENGTH_SHORT).show();
                    long entryId = entryList.get(position).getEntryId();
                    observationsTaskKt.postCompletedObservations(loggedInUserId, entryId, null);

                    // notifyDataSetChanged rebinds the visible rows, which gives each listener the
                    // shifted position of its entry.
                    entryList.remove(position);
                    notifyDataSetChanged();
                    if (onIsCompleted != null)
                        onIsCompleted.invoke(entryId);
                }
            });

            ((Holder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so no click is delivered for the same
                // touch.
                @Override
                public boolean onLongClick(View v) {
                    // The pressed entry is kept in AppRennonor.eyfsEntry before the delete dialog
                    // opens.
                    AppRennonor.eyfsEntry = entryList.get(position);
                    showSingleChildDialog(entryList.get(position).getEntryId(), position);
                    return true;
                }
            });


            ((Holder) holder).viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the details screen with the same "tag_ids" extra that the image viewer
                    // uses.
                    Intent log = new Intent(activity, SummaryLearningAndEffectiveActivity.class);
                    log.putExtra("tag_ids", (Serializable) entryList.get(position));
                    activity.startActivity(log);

                }
            });

            // Clears the image so a recycled row does not keep the picture of a previous entry.
            if (entryList.get(position).getAttachments().size() == 0) {
                ((Holder) holder).imgDisplay1.setImageDrawable(null);
            }

            if (entryList.get(position).getAttachments().size() == 1) {
                // Status value 0 loads the first attachment's URL through Glide, center-cropped,
                // and falls back to learning_journals on error. Any other status decodes the
                // attachment's base64 stream into a Bitmap on the main thread.
                if (entryList.get(position).getStatus().getValue() == 0) {
                    Glide.with(activity)
                            .load(entryList.get(position).getAttachments().get(0).getUrl())
                            .centerCrop()
                            .error(R.drawable.learning_journals)
                            .into(((Holder) holder).imgDisplay1);
                } else {
                    Bitmap bitmap = IOUtils.getBitmapImageFromBase64(entryList.get(position).getAttachments().get(0).getStream());
                    ((Holder) holder).imgDisplay1.setImageBitmap(bitmap);
                }

            }

        } else if (holder instanceof Holder2) {

            // Two-image row for entries with two or more attachments. The same role and completion
            // rules as the single-image row apply.
            if (UserPreferenceManager.Companion.forUser(loggedInUserId, activity).getUserRole().equalsIgnoreCase("user")) {
                ((Holder2) holder).markAsComplete.setVisibility(View.INVISIBLE);
            }

            // The header, date, description and fonts follow the single-image branch, minus its
            // repeated font calls.
            String header = IOUtils.sortedList(entryList.get(position).getTitle());
            ((Holder2) holder).header.setText(header);
            ((Holder2) holder).time.setText(  DateUtils.getCommentDate(entryList.get(position).getDate()));
            ((Holder2) holder).descriptionText.setText( entryList.get(position).getDescription());
            FontUtils.setFont(activity, ((Holder2) holder).header, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder2) holder).descriptionTag, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder2) holder).time, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(activity, ((Holder2) holder).descriptionText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder2) holder).trackedText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(activity, ((Holder2) holder).viewDetails, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(activity, ((Holder2) holder).markAsComplete, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);


            ((Holder2) holder).trackedText.setVisibility(View.GONE);

            // Shows the button again for non-"user" roles when the entry is open, because recycled
            // holders keep their earlier visibility.
            if (entryList.get(position).isCompleted()) {
                ((Holder2) holder).markAsComplete.setVisibility(View.INVISIBLE);
            } else if (!UserPreferenceManager.Companion.forUser(loggedInUserId, activity).getUserRole().equalsIgnoreCase("user")) {
                ((Holder2) holder).markAsComplete.setVisibility(View.VISIBLE);
            }

            // Exactly two attachments fill both images and add no "+N" label. The label is hidden
            // further down in the else branch.
            if (entryList.get(position).getAttachments().size() == 2) {
                // Status value 0 loads both URLs through Glide. Any other value decodes both
                // base64 streams. Unlike the single-image row, no error drawable is set here.
                if (entryList.get(position).getStatus().getValue() == 0) {
                    Glide.with(activity)
                            .load(entryList.get(position).getAttachments().get(0).getUrl())
                            .centerCrop()
                            .into(((Holder2) holder).imgDisplay1);
                    Glide.with(activity)
                            .load(entryList.get(position).getAttachments().get(1).getUrl())
                            .centerCrop()
                            .into(((Holder2) holder).imgDisplay2);
                } else {
                    Bitmap bitmap = IOUtils.getBitmapImageFromBase64(entryList.get(position).getAttachments().get(0).getStream());
                    ((Holder2) holder).imgDisplay1.setImageBitmap(bitmap);
                    bitmap = IOUtils.getBitmapImageFromBase64(entryList.get(position).getAttachments().get(1).getStream());
                    ((Holder2) holder).imgDisplay2.setImageBitmap(bitmap);
                }
            }


            ((Holder2) holder).lyImages.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Tapping the image area opens the image viewer with the whole entry.
                    Intent log = new Intent(activity, ObservationsImageViewActivity.class);
                    log.putExtra("tag_ids", (Serializable) entryList.get(position));
                    activity.startActivity(log);

                }
            });

            ((Holder2) holder).markAsComplete.setOnClickListener(new View.OnClickListener() {

                // Same completion sequence as the single-image row: the id is captured before
                // removal, the row is removed, the list is refreshed, and then the callback fires.
                public void onClick(View v) {
                    AppRennonor.eyfsEntry = entryList.get(position);
                    entryList.get(position).setCompleted(Boolean.TRUE);
                    db.markAsCompleteObservation(entryList.get(position).getEntryId());
                    AppRennonor.contributesList = entryList;
                    Toast.makeText(activity, activity.getResources().getString(R.string.completed), Toast.LENGTH_SHORT).show();
                    long entryId = entryList.get(position).getEntryId();
                    observationsTaskKt.postCompletedObservations(loggedInUserId, entryId, null);

                    entryList.remove(position);
                    notifyDataSetChanged();
                    if (onIsCompleted != null)
                        onIsCompleted.invoke(entryId);
                }
            });

            ((Holder2) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Stores the entry in AppRennonor.eyfsEntry and asks for confirmation before
                    // deleting.
                    AppRennonor.eyfsEntry = entryList.get(position);
                    showSingleChildDialog(entryList.get(position).getEntryId(), position);
                    return true;
                }
            });

            ((Holder2) holder).viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the details screen for this entry.
                    Intent log = new Intent(activity, SummaryLearningAndEffectiveActivity.class);
                    log.putExtra("tag_ids", (Serializable) entryList.get(position));
                    activity.startActivity(log);

                }
            });

            // More than two attachments show the first two and a "+N" count of the rest. For
            // example, 5 attachments display "+3".
            if (entryList.get(position).getAttachments().size() > 2) {

                if (entryList.get(position).getStatus().getValue() == 0) {
                    Glide.with(activity)
                            .load(entryList.get(position).getAttachments().get(0).getUrl())
                            .centerCrop()
                            .into(((Holder2) holder).imgDisplay1);
                    Glide.with(activity)
                            .load(entryList.get(position).getAttachments().get(1).getUrl())
                            .centerCrop()
                            .into(((Holder2) holder).imgDisplay2);
                } else {
                    Bitmap bitmap = IOUtils.getBitmapImageFromBase64(entryList.get(position).getAttachments().get(0).getStream());
                    ((Holder2) holder).imgDisplay1.setImageBitmap(bitmap);
                    bitmap = IOUtils.getBitmapImageFromBase64(entryList.get(position).getAttachments().get(1).getStream());
                    ((Holder2) holder).imgDisplay2.setImageBitmap(bitmap);
                }
                ((Holder2) holder).textPlus.setVisibility(View.VISIBLE);
                ((Holder2) holder).textPlus.setText("+" + (entryList.get(position).getAttachments().size() - 2));
            } else {
                ((Holder2) holder).textPlus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (entryList == null) ? 0 : entryList.size();
    }

    /**
     * Builds a confirmation dialog for deleting one entry. The message comes from a string
     * resource whose "{0}" placeholder is replaced with "remove".
     */
    private void showSingleChildDialog(final long entryId, final int position) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        // Passing a null listener adds the OK button. Its real handler is attached in onShow,
        // because getButton returns the button only after the dialog is shown.
        alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok), null);
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        // Only the literal "{0}" in the resource text is replaced.
        alertDialog.setMessage(activity.getResources().getString(R.string.do_you_want_to_delete_this_entry).replace("{0}", "remove"));
        final AlertDialog deleteDialog = alertDialog.create();
        deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Setting the listener directly on the button replaces the dialog's own click
                // handling, so dismiss() is called explicitly at the end of the handler.
                deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Steps in order: send the delete request with a null callback, remove the
                        // row by its bind-time position, refresh, mark the entry as deleted in the
                        // local database by id, toast, and dismiss.
                        observationsTaskKt.deleteObservation(loggedInUserId, entryId, null);
                        entryList.remove(position);
                        notifyDataSetChanged();
                        db.updateStatusToDeleted(entryId);
                        Toast.makeText(activity, activity.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                        deleteDialog.dismiss();
                    }
                });
            }
        });
        // Cancel keeps its null listener and closes the dialog without changing anything.
        deleteDialog.show();
    }


    /**
     * Views of the single-image layout, looked up once when the holder is created.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        ImageView imgDisplay1;
        TextView header, trackedText, time, descriptionTag;
        Context context;
        Button markAsComplete, viewDetails;
        LinearLayout lyImages, container;
        TextView descriptionText;

        public Holder(View itemView) {
            super(itemView);
            this.imgDisplay1 = (ImageView) itemView.findViewById(R.id.imgDisplay1);
            this.header = (TextView) itemView.findViewById(R.id.header);
            this.time = (TextView) itemView.findViewById(R.id.time);
            this.trackedText = (TextView) itemView.findViewById(R.id.trackedText);
            // The description and root container ids come from the com.rennonor.R class, not the
            // app's own R.
            this.descriptionText = (TextView) itemView.findViewById(com.rennonor.R.id.descriptionText);
            this.markAsComplete = (Button) itemView.findViewById(R.id.markAsComplete);
            this.viewDetails = (Button) itemView.findViewById(R.id.viewDetails);
            this.lyImages = (LinearLayout) itemView.findViewById(R.id.lyImages);
            this.descriptionTag = (TextView) itemView.findViewById(R.id.descriptionTag);
            this.container = (LinearLayout) itemView.findViewById(com.rennonor.R.id.root);
        }
    }

    /**
     * Views of the two-image layout: a second image and the "+N" label on top of the single-image
     * set.
     */
    public static class Holder2 extends RecyclerView.ViewHolder {

        ImageView imgDisplay1, imgDisplay2;
        TextView header, trackedText, textPlus, time, descriptionTag;
        Context context;
        Button markAsComplete, viewDetails;
        LinearLayout lyImages, container;
        TextView descriptionText;

        public Holder2(View itemView) {
            super(itemView);
            this.imgDisplay1 = (ImageView) itemView.findViewById(R.id.imgDisplay1);
            this.imgDisplay2 = (ImageView) itemView.findViewById(R.id.imgDisplay2);
            this.header = (TextView) itemView.findViewById(R.id.header);
            this.textPlus = (TextView) itemView.findViewById(R.id.textPlus);
            this.time = (TextView) itemView.findViewById(R.id.time);
            this.trackedText = (TextView) itemView.findViewById(R.id.trackedText);
            // As in Holder, the description and root container ids come from com.rennonor.R.
            this.descriptionText = (TextView) itemView.findViewById(com.rennonor.R.id.descriptionText);
            this.markAsComplete = (Button) itemView.findViewById(R.id.markAsComplete);
            this.viewDetails = (Button) itemView.findViewById(R.id.viewDetails);
            this.lyImages = (LinearLayout) itemView.findViewById(R.id.lyImages);
            this.container = (LinearLayout) itemView.findViewById(com.rennonor.R.id.root);
            this.descriptionTag = (TextView) itemView.findViewById(R.id.descriptionTag);
        }
    }
}

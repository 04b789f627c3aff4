/*
 * Lists external links in a ListView, showing each link's description and its underlined URL.
 * Tapping a row opens the link in ExternalLinksWebViewActivity. Admin users also get an edit
 * button and a long press that asks before deleting. A confirmed delete runs a background task,
 * and its callbacks report the result with toasts and remove the entry from the list.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.ExternalLinksAddActivity;
import com.rennonor.SchoolDiary.activity.ExternalLinksWebViewActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class ExternalLinksAdapter extends BaseAdapter {

    private LayoutInflater infalter;
    private Context context;
    private List<ExternalLinks> data;
    private boolean isAdmin;
    private long loggedInUserId;
    /**
     * Set from the row's tag on a long press; the outer listener's onSuccess removes the entry at
     * this index.
     */
    int deletePosicion;

    /**
     * Shared result handler for deletes. The dialog's own listener passes unauthorized and error
     * results on to it.
     */
    CustomListener.DeleteExternalLinksListener deleteExternalLinksListener = new CustomListener.DeleteExternalLinksListener() {
        @Override
        public void onUnauthorized() {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message) {

            Toast.makeText(context, context.getResources().getString(R.string.external_link_deleted_successfully), Toast.LENGTH_SHORT).show();

            data.remove(deletePosicion);
            notifyDataSetChanged();
        }

        @Override
        public void onError(String message) {
            // A null server message falls back to the generic error string.
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public ExternalLinksAdapter(Context context, List<ExternalLinks> data, boolean isAdmin, long loggedInUserId) {
        this.context = context;
        this.data = data;
        this.isAdmin = isAdmin;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ExternalLinks getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across deletes.
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is ignored; the lint warning
        // about this is suppressed above.
        infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalter.inflate(R.layout_2.external_links_list_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.description = (TextView) convertView.findViewById(R.id.description);
        holder.link = (TextView) convertView.findViewById(R.id.link);
        holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
        holder.edit = (com.rey.material.widget.Button) convertView.findViewById(R.id.edit);

        FontUtils.setFont(context, holder.description, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.link, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        holder.description.setText(data.get(position).getDescription());
        holder.link.setText(data.get(position).getLink());
        // The position is stored on the row so the long-press handler can recover it from the
        // clicked view.
        holder.layout.setTag(position);
        // OR-ing the underline flag keeps any paint flags the font setup already applied.
        holder.link.setPaintFlags(holder.link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ExternalLinksWebViewActivity.class);
                intent.putExtra("link", data.get(position).getLink());
                context.startActivity(intent);

            }
        });

        // Non-admin rows keep the edit button's visibility from the layout and get no long-press
        // delete.
        if (isAdmin) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ExternalLinksAddActivity.class);
                    // The link object travels as an intent extra, so ExternalLinks must match a
                    // putExtra overload such as Serializable or Parcelable.
                    intent.putExtra("external_intent_edit", data.get(position));
                    context.startActivity(intent);
                }
            });

            holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Turns the Integer tag back into the index through its string form.
                    String value = view.getTag().toString();

                    deletePosicion = Integer.parseInt(value);
                    ShowAlertDialog(data.get(deletePosicion).getId());
                    return true;
                }
            });
        }
        return convertView;
    }

    public class ViewHolder {
        TextView description;
        TextView link;
        RelativeLayout layout;
        com.rey.material.widget.Button edit;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, and the positive button runs the delete task for the given link id
     * through TaskExecutor.
     */
    public void ShowAlertDialog(final long id) {
        String deleteButtonText = context.getResources().getString(R.string.delete);
        String cancelButtonText = context.getResources().getString(R.string.no);
        AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton(deleteButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TaskExecutor.execute(new UserTask.DeleteExternalLinksPeople(context, id, new CustomListener.DeleteExternalLinksListener() {
                    @Override
                    public void onUnauthorized() {
                        deleteExternalLinksListener.onUnauthorized();
                    }

                    @Override
                    public void onSuccess(String message) {
                        Toast.makeText(context, context.getResources().getString(R.string.external_link_deleted_successfully), Toast.LENGTH_SHORT).show();
                        // Removes the first entry whose id matches, rather than the stored
                        // position, so the right entry goes even if the list changed while the
                        // request ran. If no entry matches, the list is only refreshed.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getId() == id) {
                                data.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        deleteExternalLinksListener.onError(message);
                    }
                }, loggedInUserId));

            }
        })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    // The cancel button needs no action, because AlertDialog buttons close the
                    // dialog on their own.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        // Title and message are set on the built dialog just before it is shown.
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.setMessage(context.getResources().getString(R.string.do_you_really_want_to_delete));
        dialog.show();
    }
}

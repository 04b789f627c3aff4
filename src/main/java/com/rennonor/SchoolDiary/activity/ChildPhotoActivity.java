/*
 * Lets a parent give photos to children who have none. onCreate reads the logged-in parent's
 * children from the user's database and keeps those with an empty image URL. Tapping a row opens a
 * content picker, with the row's position as the request code. onActivityResult reads the picked
 * image, stores it Base64-encoded on that child and adds the child to picked once. Save sends
 * picked to the server, writes the returned children back to the database and closes; with nothing
 * picked it just closes.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Photo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * Asked for by BaseActivity when a parent's child has no photo: each child without one is listed,
 * a tap picks an image for it, and Save sends the picked photos (PUT school/children/profile).
 */
public class ChildPhotoActivity extends AppCompatActivity {

    /**
     * Rows of the list; an index here is also the picker's request code.
     */
    private final ArrayList<Child> children = new ArrayList<>();
    /**
     * Children with a newly picked photo, each at most once, in the order first picked.
     */
    private final ArrayList<Child> picked = new ArrayList<>();
    private final long loggedInUserId = AppRennonor.getLoggedInUserId();
    private SqliteHelper.DatabaseHandler db;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_photo);
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        long parentId = UserPreferenceManager.Companion.forUser(loggedInUserId, this).getCurrentUser().getId();
        for (Child child : db.getChildrenByParent(parentId)) {
            if (TextUtils.isEmpty(child.getImageUrl())) children.add(child);
        }
        recyclerView = findViewById(R.id.childPhotoRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.childPhotoLaterButton).setOnClickListener(v -> finish());
        findViewById(R.id.childPhotoSaveButton).setOnClickListener(v -> save());
    }

    private void save() {
        // With nothing picked there is nothing to send, so Save acts like Later.
        if (picked.isEmpty()) {
            finish();
            return;
        }
        TaskExecutor.execute(new AttendanceTask.AddChildProfile(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String response, long forUserId) {
                // The children in the answer replace the stored ones, so a later check finds their
                // image URLs.
                db.updateChildren(new Gson().fromJson(response, AttendanceTask.UpdateChild.class).getChildren());
                finish();
            }

            @Override
            public void onError(String message, long forUserId) {
                // The screen stays open after an error, so Save can be tried again.
                Toast.makeText(ChildPhotoActivity.this, message != null ? message : getString(R.string.child_photo_failed), Toast.LENGTH_SHORT).show();
            }
        }, picked, loggedInUserId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must index children; a cancelled pick, missing data or an out-of-range
        // code is ignored.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || requestCode >= children.size()) return;
        Uri uri = data.getData();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) out.write(b, 0, n);
            Photo photo = new Photo();
            photo.setStream(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
            photo.setMimeType("image/jpg");
            Child child = children.get(requestCode);
            child.setPhoto(photo);
            // Kept so the row can show the picked image before it is uploaded.
            child.setImagePath(uri.toString());
            // Picking again for the same child replaces its photo without adding the child twice.
            if (!picked.contains(child)) picked.add(child);
            adapter.notifyItemChanged(requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.child_photo_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_photo_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Child child = children.get(position);
            ((TextView) holder.itemView.findViewById(R.id.childPhotoName)).setText(child.getFirstName());
            ImageView image = holder.itemView.findViewById(R.id.childPhotoImage);
            // Rows without a picked image keep the layout's own image.
            if (child.getImagePath() != null) image.setImageURI(Uri.parse(child.getImagePath()));
            // The row's position, read when tapped, becomes the request code that onActivityResult
            // uses to find the child.
            holder.itemView.setOnClickListener(v -> startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return children.size();
        }
    };
}

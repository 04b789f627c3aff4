/*
 * Shows a contact's parent and child profiles in a tabbed pager, lets the user edit them and sends
 * the changes to the server. onCreate calls init, which reads the contact id, child id and
 * child-profile flag from the launching intent and may build a reordered profile list. It then
 * calls setUpTab, which settles the final profile list and adds a parent page, a second page and,
 * for a selected child outside child-profile mode, a day care page. The two profile fragments call
 * back through updateV1 and updateV2, either to switch page and pass the edited UpdateUser along
 * or to submit it; addAndUpdateListener handles the reply. Picked or captured images go through
 * onActivityResult into a square crop, and the result is handed to the parent fragment.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.ContactHandlerTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.fragments.DayCareFragment;
import com.rennonor.SchoolDiary.fragments.ParentFragment;
import com.rennonor.SchoolDiary.fragments.ParentFragmentS2;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Photo;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.UpdateUser;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmitNewChildActivity extends BaseActivity implements ParentFragment.OnCallBackReceived, ParentFragmentS2.OnCallBackReceived {

    private Context context;
    /**
     * True when the intent asks to show only the child's own profile; it hides the tabs and limits
     * the pager to the two profile pages.
     */
    private boolean childprofile;
    /**
     * Path of the image currently being processed; request 1 in onActivityResult expects it to be
     * set before that result arrives.
     */
    public String imageFilePath;
    /**
     * Selected child id from the CHILD_ID long extra, 0 when absent; it picks the child profile in
     * setUpTab and enables the day care page.
     */
    private long childId;
    private Bitmap mProfilePictureBitmap;
    private Uri mImgURI;
    /**
     * Request code passed by startCropImage so that onActivityResult can tell the crop result from
     * results 1 and 2.
     */
    private static final int PIC_CROP = 8;
    /**
     * Contact id from the CONTACT_ID long extra, 0 when absent; a nonzero value makes setUpTab
     * reload the profiles for that contact.
     */
    long id;
    /**
     * Filled in init only in child-profile mode, so updateChildren relies on that mode having been
     * chosen.
     */
    private ArrayList<Child> children;
    /**
     * Profile list shared by both fragments and by updateContact; init may fill it first and
     * setUpTab may replace it.
     */
    private ArrayList<ProfileData> profiles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    ParentFragment parentFragment;
    ParentFragmentS2 parentFragmentS2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.contacts_detail_activity);
        context = this;
        // init has to run before setUpTab, because it reads the intent extras and creates the
        // adapter that setUpTab fills.
        init();
        setUpTab();
    }

    public void setUpTab() {
        // In child-profile mode the list holds exactly one entry built from the stored child, and
        // the tabs are hidden.
        if (childprofile) {

            profiles = new ArrayList<>();
            ProfileData childProfile = IOUtils.getChildProfile(db.getChildByID(childId));
            profiles.add(childProfile);
            tabLayout.setVisibility(View.GONE);
        } else {
            // A nonzero contact id replaces whatever list init built, including its reordering and
            // type labels, with a fresh list for that contact.
            if (id != 0) {
                ArrayList<ProfileData> ps = IOUtils.getProfileByID(context, db.getContact(id + ""), db);
                Logger.logger("ps = " + new Gson().toJson(ps));
                profiles = ps;
                // The tabs are shown only when the role equals "user" exactly; this check is
                // case-sensitive, unlike the teacher check in onCreateOptionsMenu.
                if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equals("user")) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            } else if (profiles == null) {
                profiles = null;
            }
        }
        parentFragment = new ParentFragment(context, id, childId, profiles, childprofile, tabLayout);
        parentFragmentS2 = new ParentFragmentS2(context);
        // Gives the second fragment its starting data: the last non-child profile in the list, and
        // the child whose id matches childId.
        if (profiles != null) for (ProfileData p : profiles) {
            if (!p.isChild()) parentFragmentS2.parentProfileTemp = p;
            else if (p.getId() == childId) parentFragmentS2.childProfileTemp = p;
        }
        viewPagerAdapter.addFragment(parentFragment, context.getResources().getString(R.string.parent));
        // The second page is added with an empty tab title.
        viewPagerAdapter.addFragment(parentFragmentS2, "");
        // The day care page is a third page, added only when a child is selected outside
        // child-profile mode.
        if (childId != 0 && !childprofile)
            viewPagerAdapter.addFragment(new DayCareFragment(context, childId), getResources().getString(R.string.day_care));
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void init() {
        viewPager = (ViewPager) findViewById(com.rennonor.R.id.viewPager);
        tabLayout = (TabLayout) findViewById(com.rennonor.R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        Toolbar toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("tag_ids"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        // A limit of 2 pages on each side keeps all three possible pages alive, so the fragments
        // keep their edited fields while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Bundle getters return the default when the stored type differs, so a key sent as a
        // String gives 0 here, and one sent as a long gives null from getStringExtra below.
        id = getIntent().getLongExtra("CONTACT_ID", 0);
        childId = getIntent().getLongExtra("CHILD_ID", 0);
        childprofile = getIntent().getBooleanExtra("child_profile", false);

        if (childprofile) {
            // Loads the logged-in user's children; updateChildren later uploads this list.
            children = db.getChildrenByParent(loggedInUserId);
        } else {
            // create profile array
            String contactId = getIntent().getStringExtra("CONTACT_ID");
            // A local String that shadows the long childId field; it is used only to reorder the
            // list built from the string extras.
            String childId = getIntent().getStringExtra("CHILD_ID");
            if (db != null && contactId != null) {
                ArrayList<ProfileData> ps = IOUtils.getProfileByID(context, db.getContact(contactId), db);
                // Runs only when CONTACT_ID arrived as a string; otherwise profiles stays null
                // until setUpTab.
                profiles = keepSelectedChildOnTop(ps, childId);
            }
        }
    }

    /**
     * Returns the same list it was given, changed in place, and changes it only when the child id
     * text is non-empty. The text must parse as a long, or Long.parseLong throws
     * NumberFormatException.
     */
    private ArrayList<ProfileData> keepSelectedChildOnTop(ArrayList<ProfileData> ps, String ChildIdText) {

        /*
         * Moves the selected child right after the parent profile
         * and labels each profile with its type.
         */

        if (ChildIdText != null && !TextUtils.isEmpty(ChildIdText)) {

            //Keep selected child at the position after the parent
            for (int i = 0; i < ps.size(); i++) {
                // Example: with [Parent, A, B, C] and C's id, the match at i=3 is removed and put
                // back at index 1, giving [Parent, C, A, B]. The moves rely on the parent being at
                // index 0.
                if (ps.get(i).getId() == Long.parseLong(ChildIdText)) {
                    ProfileData selected = ps.get(i);
                    ps.remove(selected);
                    ps.add(1, selected);
                }
            }

            //set text for type of profile

            for (int i = 0; i < ps.size(); i++) {

                // Labels follow position only: index 0 is the parent, index 1 is the selected
                // child, and every later entry is named after the first name of index 1, as in
                // "C's sibling" for A and B.
                switch (i) {
                    case 0:
                        ps.get(i).setTextProfileType(getResources().getString(R.string.parent_profile));
                        break;
                    case 1:
                        ps.get(i).setTextProfileType(getResources().getString(R.string.children_profile));
                        break;
                    default:
                        ps.get(i).setTextProfileType(ps.get(1).getFirstName() + "'s sibling");
                        break;
                }
            }
        }
        return ps;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        MenuItem item = menu.findItem(R.id.action_update);
        // Teachers get no update action; the check on the role ignores case.
        if (UserPreferenceManager.Companion.forUser(loggedInUserId, this.context).getUserRole().equalsIgnoreCase("teacher")) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // Returns false for the update action, so it is left unhandled here, and true for
                // every other item.
                return R.id.action_update != item.getItemId();
        }
    }

    /**
     * Builds one UpdateUser from the profile list: child entries become Child objects and the
     * non-child entry fills the user Profile. If several non-child entries exist, the last one
     * overwrites the earlier ones.
     */
    private void updateContact() {
        Profile profile = new Profile();
        ArrayList<Child> children = new ArrayList<>();
        UpdateUser user = new UpdateUser();
        for (ProfileData profileData : profiles) {

            if (profileData.isChild()) {
                Child child = new Child();
                child.setFirstName(profileData.getFirstName());
                child.setLastName(profileData.getLastName());
                child.setId(profileData.getId());
                // "Not Available" marks a missing birth date; it is sent as null instead of being
                // parsed.
                if (profileData.getDob() != null && !profileData.getDob().equalsIgnoreCase("Not Available")) {
                    child.setDateOfBirth(DateUtils.getDateInServerFormat(DateUtils.getBirthdayDate(profileData.getDob())));
                } else {
                    child.setDateOfBirth(null);
                }
                child.setAllergy(profileData.getAllergy());
                if (profileData.getImagePath() != null) {
                    child.setPhoto(getPhoto(profileData.getImagePath()));
                }
                children.add(child);

            } else {
                profile.setFirstname(profileData.getFirstName());
                profile.setLastname(profileData.getLastName());
                profile.setId(profileData.getId());
                if (profileData.getDob() != null && !profileData.getDob().equalsIgnoreCase("Not Available")) {
                    profile.setDateOfBirth(DateUtils.getDateInServerFormat(DateUtils.getBirthdayDate(profileData.getDob())));
                } else {
                    profile.setDateOfBirth(null);
                }
                profile.setEmail(profileData.getEmail());

                MyContact.Phone phone = new MyContact.Phone();
                // getPhone() must not be null here, because toString() is called on it directly.
                phone.setNationalNumber(profileData.getPhone().toString());
                profile.setPhone(phone);

                if (profileData.getImagePath() != null) {
                    profile.setPhoto(getPhoto(profileData.getImagePath()));
                } else {
                    profile.setPhoto(null);
                }
            }
        }
        user.setUser(profile);
        // An empty child list is sent as null instead of an empty array; Gson's default settings
        // leave null fields out of the JSON.
        if (children.size() == 0) {
            user.setChildren(null);
        } else {
            user.setChildren(children);
        }

        setSupportProgressBarIndeterminateVisibility(true);
        TaskExecutor.execute(new ContactHandlerTask.ContactUpdate(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String successMessage, long requestId) {
                Toast.makeText(context, context.getResources().getString(R.string.profile_updated_successfully), Toast.LENGTH_LONG).show();
                setSupportProgressBarIndeterminateVisibility(false);

                // After a successful update the contacts are fetched again; contactFetchListener
                // then refreshes the children, so the local database catches up in two steps.
                TaskExecutor.execute(new ContactHandlerTask.ContactUpdateFetch(contactFetchListener, loggedInUserId));
            }

            @Override
            public void onError(String errorMessage, long requestId) {
                Toast.makeText(context, "onError", Toast.LENGTH_SHORT).show();
                setSupportProgressBarIndeterminateVisibility(false);

            }
        }, new Gson().toJson(user), loggedInUserId));

    }

    private CustomListener.ContactFetchListener contactFetchListener = new CustomListener.ContactFetchListener() {
        @Override
        public void onSuccess(ArrayList<MyContact> contactList, ArrayList<Tag> tagList, long requestId) {

            // Stores the fetched contacts with their child details and the tags before the
            // children are requested.
            DBQuerys.addAndUpdateContact(IOUtils.getContactWithChildDetails(contactList), context, loggedInUserId);
            db.addTags(tagList, false);

            TaskExecutor.execute(new AttendanceTask.GetUpdatedChilds(childsListener, loggedInUserId));
        }

        @Override
        public void onError(String errorMessage, long requestId) {

            // The children are still requested when the contact fetch fails, so one refresh step
            // happens in either case.
            TaskExecutor.execute(new AttendanceTask.GetUpdatedChilds(childsListener, loggedInUserId));
        }

    };


    private CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String successMessage, long requestId) {
            ArrayList<Child> parentChildList = new ArrayList<>();
            ArrayList<Child> children = new ArrayList<>();
            JSONArray jsonArray = null;
            try {
                JSONObject jsonObject = new JSONObject(successMessage);
                // The children array is read before requestDateTime. When only the timestamp is
                // missing, the children are still saved below but the newer-than time is not
                // updated.
                jsonArray = jsonObject.getJSONArray("children");
                String requestDateTime = jsonObject.getString("requestDateTime");
                // Stores the server's request time as the point for the next children query.
                UserPreferenceManager.Companion.forUser(loggedInUserId, getApplicationContext()).setChildrenTimeNewerThan(requestDateTime);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty JSON array prints as "[]", which is not empty, so an empty list still
            // reaches updateChildrenAdmin.
            if (jsonArray != null && jsonArray.toString() != null && !TextUtils.isEmpty(jsonArray.toString())) {
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<List<Child>>() {
                    }.getType();
                    children = gson.fromJson(jsonArray.toString(), type);
                    db.updateChildrenAdmin(children);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Turns off the progress indicator that updateContact turned on.
            setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        public void onError(String errorMessage, long requestId) {
            setSupportProgressBarIndeterminateVisibility(false);

        }
    };

    /**
     * Reads the whole file in 1024-byte chunks and Base64-encodes it; a 2500-byte file takes reads
     * of 1024, 1024 and 452 bytes before read returns -1. DEFAULT flags wrap the output with line
     * breaks. Any exception makes it return null, and the MIME type is set to image/jpg whatever
     * the file holds.
     */
    private Photo getPhoto(String imagePath) {
        Photo photo = new Photo();
        try {
            FileInputStream fileInputStream = new FileInputStream(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(b)) != -1) {
                baos.write(b, 0, bytesRead);
            }
            String stream = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            photo.setStream(stream);
            photo.setMimeType("image/jpg");
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return photo;
    }

    private CustomListener.ResponseListener addAndUpdateListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String successMessage, long requestId) {

            //parentEmailString = 0 /  parentPhoneString = 1
            switch (successMessage) {

                case "0":
                    // Puts the error on the parent fragment's email field as well as in a toast,
                    // so the user sees which input to change.
                    parentFragment.emailInputLayout.setError(context.getResources().getString(R.string.email_already_exsits));
                    Toast.makeText(context, context.getResources().getString(R.string.email_already_exsits), Toast.LENGTH_LONG).show();
                    break;
                case "1":
                    parentFragment.parentPhoneInputLayout.setError(context.getResources().getString(R.string.phone_number_already_exsits));
                    Toast.makeText(context, context.getResources().getString(R.string.phone_number_already_exsits), Toast.LENGTH_LONG).show();
                    break;
                case "2":
                    break;
                default:
                    UpdateUser userResponse = new Gson().fromJson(successMessage, UpdateUser.class);
                    Logger.logger("userResponse" + new Gson().toJson(userResponse));
                    finish();
                    break;
            }
        }

        @Override
        public void onError(String errorMessage, long requestId) {
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Attaches an encoded photo to each child that has an image path, then uploads the whole list.
     * If reading fails, the Photo is still attached, possibly with no stream set. Needs children
     * from init, which exists only in child-profile mode.
     */
    private void updateChildren() {
        for (Child children : children) {
            if (children.getImagePath() != null) {
                Photo photo = new Photo();
                try {
                    FileInputStream fileInputStream = new FileInputStream(children.getImagePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = fileInputStream.read(b)) != -1) {
                        baos.write(b, 0, bytesRead);
                    }
                    String stream = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    photo.setStream(stream);
                    photo.setMimeType("image/jpg");
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                children.setPhoto(photo);
            }
        }
        setSupportProgressBarIndeterminateVisibility(true);
        TaskExecutor.execute(new AttendanceTask.AddChildProfile(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String successMessage, long requestId) {
                Toast.makeText(context, getResources().getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show();
                setSupportProgressBarIndeterminateVisibility(false);

                for (Child children : children) {
                    children.getImagePath();
                }
                // Parses the server's reply into an UpdateChild and writes its children to the
                // local database before closing the screen.
                AttendanceTask.UpdateChild updateChild = new Gson().fromJson(successMessage, AttendanceTask.UpdateChild.class);
                db.updateChildren(updateChild.getChildren());
                finish();
            }

            @Override
            public void onError(String errorMessage, long requestId) {
                Toast.makeText(context, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                setSupportProgressBarIndeterminateVisibility(false);
            }
        }, children, loggedInUserId));
    }

    public void startCropImage(File mFileTemp) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        // Equal aspect values of 3 and 3 ask the cropper for a square crop; "scale" lets it resize
        // the image to fit.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        // Uses PIC_CROP so that onActivityResult routes the cropped image to the parent fragment.
        startActivityForResult(intent, PIC_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Compresses the image at the current imageFilePath before cropping, and the
                    // compressed path replaces the old one.
                    imageFilePath = BitmapUtils.compressImage(imageFilePath, context);
                    startCropImage(new File(imageFilePath));
                    break;
                case 2:
                    try {

                        // Recycling frees the old bitmap's pixel memory before a new image is
                        // decoded; setting the field to null stops later code from touching the
                        // recycled bitmap.
                        if (mProfilePictureBitmap != null) {
                            mProfilePictureBitmap.recycle();
                            System.gc();
                            mProfilePictureBitmap = null;
                        }
                        // Below KitKat the URI string itself is compressed into a file; from
                        // KitKat on, the URI is resolved to a file path instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mImgURI = data.getData();
                            imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                        } else {
                            mImgURI = data.getData();
                            imageFilePath = BitmapUtils.getPath(AppRennonor.getAppContext(), mImgURI);
                        }


                        Logger.logger("imageFilePath=" + imageFilePath);

                        mProfilePictureBitmap = IOUtils.decodeFile(new File(imageFilePath));

                        // If the path could not be decoded, the image is read straight from the
                        // content URI as a fallback.
                        if (mProfilePictureBitmap == null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            InputStream inputStream = context.getContentResolver().openInputStream(mImgURI);
                            mProfilePictureBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();
                        }


                        // The crop always starts from imageFilePath, even when the bitmap came
                        // from the fallback stream.
                        startCropImage(new File(imageFilePath));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case PIC_CROP:
                    try {

                        if (mProfilePictureBitmap != null) {
                            mProfilePictureBitmap.recycle();
                            System.gc();
                            mProfilePictureBitmap = null;
                        }
                        // The bitmap in the "data" extra is used only until an "image-path" extra
                        // is found; a decoded file then replaces it.
                        mProfilePictureBitmap = data.getExtras().getParcelable("data");
                        String path = data.getStringExtra("image-path");
                        if (path != null) {
                            mProfilePictureBitmap = BitmapFactory.decodeFile(path);
                            if (mProfilePictureBitmap != null) {
                                // The parent fragment gets the image only when the file decodes,
                                // along with its path for later upload.
                                parentFragment.setChildProfile(mProfilePictureBitmap, path);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void updateV1(UpdateUser updateUser, int position, boolean isMovePagePosition) {

        if (isMovePagePosition) {
            viewPager.setCurrentItem(position);
            parentFragmentS2.updateUser = updateUser;
            parentFragmentS2.parentRole = parentFragment.parentRole;
            parentFragmentS2.setHint();

        } else {
            TaskExecutor.execute(new ContactHandlerTask.AddAndUpdateNewChild(context, addAndUpdateListener, new Gson().toJson(updateUser), true, loggedInUserId));
        }
        Logger.logger("Dev json :- " + new Gson().toJson(updateUser));
    }

    @Override
    public void updateV2(UpdateUser updateUser, int position, boolean isMovePagePosition) {

        if (isMovePagePosition) {
            viewPager.setCurrentItem(position);
            parentFragment.updateUser = updateUser;
        } else {
            TaskExecutor.execute(new ContactHandlerTask.AddAndUpdateNewChild(context, addAndUpdateListener, new Gson().toJson(updateUser), true, loggedInUserId));
        }
        Logger.logger("Dev json :- " + new Gson().toJson(updateUser));
    }
}

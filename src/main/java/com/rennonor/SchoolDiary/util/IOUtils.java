/*
 * Gathers static helpers used across the app. They cover currency and phone formatting driven by
 * the signed-in user's stored profile, input checks, image decoding, Base64 encoding of files and
 * downloads, keyboard and touch-feedback helpers, and field-by-field conversions between wall,
 * message, attendance, event, contact, child and route models. Many methods reach the current user
 * through UserPreferenceManager.Companion.forUser(userId, context) or the per-user database helper
 * from AppRennonor.getSqliteHelper(userId), so that user's data must already be stored. Most
 * conversions build fresh objects, but getSortChildren, getSortByDOB, loadWallTOvWeet,
 * getCustomEventDetails and the event expanders change what they are given. Many methods print
 * exceptions and return null, partial or fallback values instead of throwing;
 * getStreamFromFilePath declares IOException instead.
 */
package com.rennonor.SchoolDiary.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dbflow.Children;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.dbflow.routes;
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ChildResponse;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.DayCareBase;
import com.rennonor.SchoolDiary.pojo.Event;
import com.rennonor.SchoolDiary.pojo.EventDetails;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.GroupAttendanceRequest;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.pojo.MessageDetails;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.NewMessage;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.pojo.Route;
import com.rennonor.SchoolDiary.pojo.StaffAttendanceRequest;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.pojo.WallResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All members are static except copyFile, which is an instance method, so calling it needs an
 * IOUtils object.
 */
@SuppressLint("ClickableViewAccessibility")
public class IOUtils {

    /**
     * Formats amount as currency in the locale stored on the current user's profile, written as
     * language and country joined by a hyphen: "en-IN" splits into language "en" and country "IN".
     * With no stored locale, the raw double is returned through string concatenation, so 1500.0
     * becomes "1500.0". A locale string without a hyphen leaves the split array with one element,
     * and reading locale[1] then throws ArrayIndexOutOfBoundsException.
     */
    public static String getFormatedAmount(Context ctx, double amount,long userId) {
        UserResponse userResponse = UserPreferenceManager.Companion.forUser(userId, ctx).getCurrentUser();
        if(userResponse.getLocale() == null || userResponse.getLocale().isEmpty())
            return amount + "";
        else {
            String[] locale = userResponse.getLocale().split("-");
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale(locale[0], locale[1]));
            // A minimum of zero fraction digits lets whole amounts print without decimals, while
            // the currency's default maximum still limits them: 1500.0 prints as 1,500 and 1500.5
            // as 1,500.5, each with the locale's currency symbol.
            formatter.setMinimumFractionDigits(0);
            return formatter.format(amount);
        }
    }

    /**
     * Sorts childList in place and returns the same list, comparing only the day of the month of
     * each birth date. Year and month are ignored, so a child born on the 3rd of any month sorts
     * before one born on the 20th. A date of birth containing '-' is parsed as a date string by
     * DateUtils.getDateFromString; otherwise it is read as epoch milliseconds. A null date of
     * birth throws NullPointerException inside the comparator.
     */
    public static ArrayList<Child> getSortChildren(ArrayList<Child> childList) {
        Collections.sort(childList, new Comparator<Child>() {
            @Override
            public int compare(Child c1, Child c2) {
                Calendar dob_1 = Calendar.getInstance();
                Calendar dob_2 = Calendar.getInstance();

                if(c1.getDateOfBirth().contains("-"))
                    dob_1.setTime(DateUtils.getDateFromString(c1.getDateOfBirth()));
                else
                    dob_1.setTime(DateUtils.getDateFromLong(Long.parseLong(c1.getDateOfBirth())));

                if(c2.getDateOfBirth().contains("-"))
                    dob_2.setTime(DateUtils.getDateFromString(c2.getDateOfBirth()));
                else
                    dob_2.setTime(DateUtils.getDateFromLong(Long.parseLong(c2.getDateOfBirth())));

                // Both days lie in 1..31, so the subtraction cannot overflow and its sign is a
                // valid comparator result.
                return dob_1.get(Calendar.DAY_OF_MONTH) - dob_2.get(Calendar.DAY_OF_MONTH);
            }
        });

        return childList;
    }

    /**
     * Reorders childList in place by day of the month of birth using an exchange sort. For each
     * position i, any later child j with a smaller day is swapped into i, so after pass i that
     * position holds the smallest remaining day. Example with days [15, 3, 9]: i=0 swaps with j=1,
     * giving [3, 15, 9]; i=1 swaps with j=2, giving [3, 9, 15]. Every date of birth must be a
     * string accepted by DateUtils.getDateFromString, because unlike getSortChildren there is no
     * epoch-milliseconds branch.
     */
    public static ArrayList<Child> getSortByDOB(ArrayList<Child> childList) {
        for (int i = 0; i < childList.size(); i++) {
            for (int j = i; j < childList.size(); j++) {
                // Both dates are fetched again on every inner step because a swap changes which
                // child sits at index i.
                Date firstDob = DateUtils.getDateFromString(childList.get(i).getDateOfBirth());
                Calendar calendarDOB = Calendar.getInstance();
                calendarDOB.setTime(firstDob);

                Date secondDOB = DateUtils.getDateFromString(childList.get(j).getDateOfBirth());
                Calendar calendarDOBB = Calendar.getInstance();
                calendarDOBB.setTime(secondDOB);

                if ((calendarDOB.get(Calendar.DAY_OF_MONTH) > calendarDOBB.get(Calendar.DAY_OF_MONTH))) {
                    Child tempChild = childList.get(i);
                    childList.set(i, childList.get(j));
                    childList.set(j, tempChild);
                }
                // Logs once per inner step, so n children produce n(n+1)/2 log lines.
                Logger.logger("\nDate of birth :- " + calendarDOB.get(Calendar.DAY_OF_MONTH));
            }
        }

        return childList;
    }

    /**
     * Returns a TextView that is not yet attached to any layout, with white text, no forced
     * capitals, and the semibold font at the large size applied through FontUtils; the caller must
     * add it to a parent.
     */
    public static TextView createCustomTextView(Context context, String text) {
        TextView textView;
        textView = new TextView(context);
        textView.setAllCaps(false);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        FontUtils.setFont(context, textView, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        return textView;
    }

    /**
     * Reads the single locale field that Configuration offers before API 24. Callers must choose
     * between this and getSystemLocale by Build.VERSION.SDK_INT, because getLocales exists only
     * from API 24.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        // Returns the first entry of the configuration's LocaleList, which is the highest-priority
        // locale.
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        // Assigns the public field directly; on API 24 and above, setSystemLocale goes through
        // Configuration.setLocale, which also sets the locale list to that single locale.
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    /**
     * Returns true when url does not match Android's WEB_URL pattern and false when it does, so
     * true means the string is not accepted as a web URL. matches() requires the whole string to
     * match, so leading or trailing spaces also give true. A null url throws NullPointerException
     * from Pattern.matcher.
     */
    public static boolean validateUrl(String url) {
        Pattern pattern = android.util.Patterns.WEB_URL;
        boolean b = !pattern.matcher(url).matches();
        return b;
    }

    public static String getRealPathFromURI(Uri contentUri, Activity activity) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {

            return contentUri.getPath();
        }
    }

    /**
     * Gives a view a pressed look by putting a fixed colour filter over its background on
     * ACTION_DOWN and clearing it on ACTION_UP, then redrawing the view. ACTION_CANCEL is not
     * handled, so a cancelled press keeps the tint until a later ACTION_UP. The view must have a
     * background, or getBackground() returns null and the touch throws.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xffcccccc, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs after the tint is applied.
                return false;
            }
        });
    }

    /**
     * Same press-tint behaviour as buttonEffect with a different fixed filter colour. Because
     * setOnTouchListener replaces the previous listener, calling both methods on one view keeps
     * only the second effect.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void buttonEffectWhite(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xff0000ff, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Decodes an image file at a power-of-two sample size chosen so that both decoded sides stay
     * at or above 200 pixels where the source allows. The first pass sets inJustDecodeBounds,
     * which reads only the dimensions without allocating pixels. The file is then opened again
     * because the first stream has already been consumed. Returns null when the file is missing,
     * cannot be decoded, or memory runs out.
     */
    public static Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            final int REQUIRED_SIZE = 200;

            int width = o.outWidth, height = o.outHeight;
            int scale = 1;
            // Doubles scale while halving once more would still leave both sides at least 200 px.
            // For a 1600x1200 image: scale 1 checks 800x600 and continues; scale 2 checks 400x300
            // and continues; scale 4 checks 200x150, where the height is under 200, so the loop
            // stops. inSampleSize 4 then gives about 400x300. A failed bounds read leaves outWidth
            // at -1, which stops the loop at once with scale 1.
            while (true) {
                if ((width / scale / 2) < REQUIRED_SIZE || (height / scale / 2) < REQUIRED_SIZE)
                    break;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies source to target byte for byte in 1 KB chunks, creating target or truncating an
     * existing one. Errors such as a missing source are printed and swallowed, so the caller
     * cannot tell whether the copy completed.
     */
    public void copyFile(File source, File target) {
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // try-with-resources closes both streams again after these explicit calls; a second
            // close on a file stream has no further effect.
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the entire string matches android.util.Patterns.PHONE, because matches()
     * anchors both ends; a null target throws NullPointerException.
     */
    public static boolean isPhoneNo(String target) {
        Pattern pattern = android.util.Patterns.PHONE;
        return pattern.matcher(target).matches();
    }

    /**
     * Returns true when the length of target is anything other than 4, and false when it is
     * exactly 4. So "123" and "12345" give true and "1234" gives false. Only the length is
     * checked; the characters are not required to be digits.
     */
    public static boolean isValidOTP(String target) {
        if (target.length() < 4 || target.length() > 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when phone is made up entirely of ASCII letters or its length falls outside
     * 8..14. So "abc" and the 7-character "1234567" give true, and "98765432" gives false. Mixed
     * input such as "98a65432" is neither all letters nor out of range, so it also gives false.
     */
    public static boolean isValidMobile(String phone) {
        return Pattern.matches("[a-zA-Z]+", phone) || phone.length() < 8 || phone.length() > 14;
    }

    public static boolean isEmail(CharSequence target) {
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            String expression = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
            CharSequence inputStr = target;

            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Opens the photo stream of the device contact with contactId through the Contacts provider
     * and decodes it. When the contact has no photo the stream is null, and the bundled photo_icon
     * drawable is decoded instead. The finally block closes the stream whether decoding succeeds
     * or throws, and a failed close is only printed. The result can still be null if the stream
     * holds bytes BitmapFactory cannot decode.
     */
    public static Bitmap loadContactPhoto(Context context, long contactId) {

        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        if (photoDataStream == null)
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_icon);
        try {
            return BitmapFactory.decodeStream(photoDataStream);
        } finally {
            try {
                photoDataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a flat list of alternating display name and image URL, two entries per recipient of
     * the wall item. When a recipient is the current user, that pair describes the sender instead:
     * the child name, then the creator's first and last names inside parentheses with no space,
     * then the creator's image URL. With child "A", first name "B" and last name "C" this gives
     * "A(BC)". Other recipients give "First Last", with null parts left empty. A null recipient
     * list throws at the loop.
     */
    public static ArrayList<String> getWallName(Context context, Wall item, long userId) {
        UserResponse userResponse = UserPreferenceManager.Companion.forUser(userId, context).getCurrentUser();
        ArrayList<MyContact> recipients = item.getRecipients();
        ArrayList<String> names = new ArrayList<>();
        for (MyContact contact : recipients) {
            if (userResponse.getId() == contact.getId()) {
                names.add((item.getChildName() != null ? item.getChildName() : "") + "(" + (item.getCreatedBy().getFirstName() != null ? item.getCreatedBy().getFirstName() : "") + (item.getCreatedBy().getLastName() != null ? item.getCreatedBy().getLastName() : "") + ")");

                names.add(item.getCreatedBy().getImageUrl());
            } else {
                // An exception while reading one contact is printed and the loop continues with
                // the next recipient.
                try {
                    names.add((contact.getFirstName() != null ? contact.getFirstName() : "") + " " + (contact.getLastName() != null ? contact.getLastName() : ""));
                    names.add(contact.getImageUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return names;
    }

    /**
     * Works like getWallName but skips the current user entirely. The list therefore holds one
     * name and image-URL pair per other recipient, and is empty when the user is the only
     * recipient.
     */
    public static ArrayList<String> getWallParentName(Context context, Wall item, long userId) {
        UserResponse userResponse = UserPreferenceManager.Companion.forUser(userId, context).getCurrentUser();
        ArrayList<MyContact> recipients = item.getRecipients();
        ArrayList<String> names = new ArrayList<>();
        for (MyContact contact : recipients) {
            if (userResponse.getId() == contact.getId())
                continue;
            try {
                names.add((contact.getFirstName() != null ? contact.getFirstName() : "") + " " + (contact.getLastName() != null ? contact.getLastName() : ""));
                names.add(contact.getImageUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return names;
    }

    /**
     * Labels a media item by its first contact and appends "+N" for the rest, so contacts "A B",
     * "C D" and "E F" give "A B+2". Any count other than one takes the first branch, so an empty
     * list throws IndexOutOfBoundsException at get(0). Null name parts appear as the text "null"
     * because they are concatenated unchecked.
     */
    public static String getGalleryImageLabel(ArrayList<MediaDetails.Contact> contactsList) {
        String label = "";
        ArrayList<String> contacts = new ArrayList<>();
        for (MediaDetails.Contact contact : contactsList) {
            contacts.add(contact.getFirstName() + " " + contact.getLastName());
        }

        if (contacts.size() != 1)
            label = contacts.get(0) + "+" + (contacts.size() - 1);
        else
            label = contacts.get(0);

        return label;
    }

    /**
     * Copies a stored wall message into a WallResponse. For any type other than "text/plain", it
     * also reads the file at mediaPath and attaches it Base64-encoded with the same MIME type.
     * localId must parse as a long, or NumberFormatException escapes. A null message type throws
     * at the equalsIgnoreCase check. If reading the media fails, the IOException is printed and
     * the response is returned without media.
     */
    public static WallResponse loadWallTOWallResponse(Wall wall) {
        Logger.logger("loadWallTOWallResponse", "wall:" + new Gson().toJson(wall).toString());
        WallResponse wallResponse = new WallResponse();
        wallResponse.setId(wall.getId());
        wallResponse.setThreadId(wall.getThreadId());
        wallResponse.setLocalMsgId(Long.parseLong(wall.getLocalId()));
        String mimeType = wall.getMessageType();
        wallResponse.setMessageType(mimeType);
        wallResponse.setMediaPath(wall.getMediaPath());
        wallResponse.setMediaUrl(wall.getMediaUrl());
        wallResponse.setText(wall.getText());

        if (!mimeType.equalsIgnoreCase("text/plain")) {
            try {
                String stream = IOUtils.getStreamFromFilePath(wall.getMediaPath());
                WallResponse.Media media = new WallResponse.Media();
                media.setStream(stream);
                media.setMimeType(mimeType);

                wallResponse.setMedia(media);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return wallResponse;
    }

    /**
     * Builds the NewMessage payload for a wall entry. It copies type, sender, media locations,
     * tags and text, reduces the recipient contacts to an array of ids, attaches each media file
     * as Base64 with its key, and copies the schedule. Both id and threadId come from the wall's
     * id as strings. Any unexpected exception is printed and the method returns null, so callers
     * must check the result.
     */
    public static NewMessage loadWallTOvWeet(Context context, Wall wall, long userId){
        try {
            Gson gson = new Gson();
            Logger.logger("loadWallTOVweet", "wall:" + gson.toJson(wall).toString());
            NewMessage vWeet = new NewMessage();
            vWeet.setId(wall.getId() + "");
            vWeet.setThreadId(wall.getId() + "");
            String mimeType = wall.getMessageType();
            vWeet.setMessageType(mimeType);
            vWeet.setCreatedBy(wall.getCreatedBy());
            vWeet.setMediaPath(wall.getMediaPath());
            vWeet.setMediaUrl(wall.getMediaUrl());
            // Recipients stay unset when the list is null or empty, rather than becoming an empty
            // array.
            if(wall.getRecipients() != null && wall.getRecipients().size() > 0) {
                long[] ids = new long[wall.getRecipients().size()];
                ArrayList<MyContact> contacts = wall.getRecipients();
                for (int i = 0; i < contacts.size(); i++) {
                    ids[i] = contacts.get(i).getId();
                }
                vWeet.setRecipients(ids);
            }

            vWeet.setTags(wall.getTags());
            vWeet.setText(wall.getText());
            if (!mimeType.equalsIgnoreCase("text/plain")) {
                try {
                    // When the wall already carries media keys, each key's file is encoded and
                    // paired with that key; every entry reuses the wall's single message type.
                    if(wall.getMediaKeys() != null) {
                        ArrayList<NewMessage.Media> mediaList = new ArrayList<>();
                        for (int i = 0; i < wall.getMediaKeys().size(); i++) {
                            NewMessage.Media media = new NewMessage.Media();
                            media.setStream(IOUtils.getStreamFromFilePath(wall.getMediaKeys().get(i).getPath()));
                            media.setMimeType(mimeType);
                            media.setKey(wall.getMediaKeys().get(i).getKey());
                            mediaList.add(media);
                        }
                        vWeet.setMedia(mediaList);
                    } else {
                        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
                        ArrayList<Wall.MediaKeys> mediaKeys = new ArrayList<>();
                        Wall.MediaKeys keys = new Wall.MediaKeys();
                        keys.setKey(IOUtils.getGUID());
                        keys.setPath(wall.getMediaPath());
                        mediaKeys.add(keys);
                        wall.setMediaKeys(mediaKeys);
                        db.addMediaKeyFor(wall);
                        ArrayList<NewMessage.Media> mediaList = new ArrayList<>();
                        for (int i = 0; i < wall.getMediaKeys().size(); i++) {
                            NewMessage.Media media = new NewMessage.Media();
                            media.setStream(IOUtils.getStreamFromFilePath(wall.getMediaKeys().get(i).getPath()));
                            media.setMimeType(mimeType);
                            media.setKey(wall.getMediaKeys().get(i).getKey());
                            mediaList.add(media);
                        }
                        vWeet.setMedia(mediaList);
                    }

                } catch (IOException e) {
                    // A file that cannot be read stops media building at that point; setMedia is
                    // not called for the list in progress, so the message is returned without
                    // media.
                    e.printStackTrace();
                }
            }
            // A Schedule object is attached in every case, left empty when the wall has no
            // schedule.
            NewMessage.Schedule schedule = new NewMessage.Schedule();
            if(wall.getSchedule() != null) {
                schedule.setDeliverOn(wall.getSchedule().getDeliverOn());
                NewMessage.Schedule.TriggerLocation triggerLocation = new NewMessage.Schedule.TriggerLocation();
                // Radius and target users are copied only together with a trigger location;
                // without one, the location is set to null explicitly and the radius and targets
                // stay unset.
                if(wall.getSchedule().getTriggerLocation() != null) {
                    triggerLocation.setLatitude(wall.getSchedule().getTriggerLocation().getLatitude());
                    triggerLocation.setLongitude(wall.getSchedule().getTriggerLocation().getLongitude());

                    schedule.setTriggerLocation(triggerLocation);

                    schedule.setTriggerLocationRadius(wall.getSchedule().getTriggerLocationRadius());
                    schedule.setTargetUsers(wall.getSchedule().getTargetUsers());
                } else {
                    schedule.setTriggerLocation(null);
                }
            }

            vWeet.setSchedule(schedule);
            Logger.logger("loadWallTOVweet", "Payload Object: " + gson.toJson(vWeet).toString());

            return vWeet;
        }catch (Exception e){
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Reads the whole file into memory and returns it Base64-encoded with the DEFAULT flags, which
     * wrap the output into lines of 76 characters. There is no size limit, so a large file needs
     * memory for both the raw bytes and the encoded text. An IOException from opening or reading
     * reaches the caller.
     */
    public static String getStreamFromFilePath(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] byteBuffer = new byte[1024];

        int byteCount;

        while ((byteCount = fis.read(byteBuffer)) != -1) {
            baos.write(byteBuffer, 0, byteCount);
        }
        byte[] filesBytes = baos.toByteArray();

        String stream = android.util.Base64.encodeToString(filesBytes, android.util.Base64.DEFAULT);
        fis.close();
        return stream;
    }

    /**
     * Returns a random UUID as 32 lowercase hexadecimal digits with its four hyphens removed.
     */
    public static String getGUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    /**
     * Normalises a phone number. It removes hyphens, plus signs and apostrophes, then one leading
     * zero when more than one character remains. It then prefixes the current user's stored
     * country code when exactly 10 characters are left. "0-1234-567890" becomes "01234567890",
     * then "1234567890", and with country code 44 it becomes "441234567890". Inner spaces are
     * kept, because trim only strips the ends.
     */
    public static String getFormatedPhoneNo(Context context,String phone, long userId){
        String formatedNo = phone;
        try {
            formatedNo = phone.replace("-", "").trim();
            formatedNo = formatedNo.replace("+", "").trim();
            formatedNo = formatedNo.replace("'", "").trim();
            if(formatedNo.length() > 1) {
                if (formatedNo.charAt(0) == '0') {
                    formatedNo = formatedNo.substring(1);
                }
            }

            // Numbers shorter or longer than 10 characters are returned as cleaned, without a
            // country code being added.
            if (formatedNo.length() == 10) {
                formatedNo = UserPreferenceManager.Companion.forUser(userId, context).getCurrentUser().getPhone().getCountryCode() + formatedNo;
            } else if(formatedNo.length() > 10){
                return formatedNo;
            }

            return formatedNo;
        }catch (Exception e){
            e.printStackTrace();
            return formatedNo;
        }
    }

    /**
     * Derives the country-code part of a phone number. After hyphens and one leading zero are
     * removed, a 10-character number takes the current user's stored country code. A longer one
     * takes whatever precedes its last 10 characters, and anything shorter gives "0". So
     * "44-1234567890" becomes "441234567890" and then "44". Unlike getFormatedPhoneNo it keeps
     * '+', so "+441234567890" yields "+44". Any exception also gives "0".
     */
    public static String getFormatedCountryCode(Context context,String phone, long userId){
        try {
            String formatedNo = "";
            formatedNo = phone.replace("-", "").trim();
            if(formatedNo.length() > 1) {
                if (formatedNo.charAt(0) == '0') {
                    formatedNo = formatedNo.substring(1);
                }
            }

            if (formatedNo.length() == 10) {
                return UserPreferenceManager.Companion.forUser(userId, context).getCurrentUser().getPhone().getCountryCode() + "";
            } else if(formatedNo.length() > 10){
                return formatedNo.substring(0, formatedNo.length() - 10);
            }

            return "0";
        }catch (Exception e){
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns true when the active network is of type Wi-Fi or mobile; other active types such as
     * Ethernet or VPN give false. It does not check isConnected or whether the network actually
     * reaches the internet.
     */
    public static boolean isConnectingToInternet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

	/*
	  method to get the uniques device id */
    public static String getDeviceId(Context context) {
        // ANDROID_ID on API 26 and above is scoped to the app's signing key and the device user,
        // and it changes after a factory reset.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /*
          method to get the device's API level as a string
           */
    public static String getDeviceOSVersion() {
        int deviceVersion = Build.VERSION.SDK_INT;
        return "" + deviceVersion;
    }

    /**
     * Hides the soft keyboard belonging to the window that the token identifies, using the input
     * method manager from the application context.
     */
    public static void hideKeyBoard(IBinder view) {
        InputMethodManager imm = (InputMethodManager) AppRennonor.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view, 0);
    }

    /**
     * toggleSoftInput acts on the focused window, not on a given view. With no show flags and
     * HIDE_IMPLICIT_ONLY, it shows the keyboard when hidden, and hides it only if it had been
     * shown implicitly.
     */
    public static void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) AppRennonor.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * This toggles rather than plainly opens: with SHOW_FORCED a hidden keyboard is shown and
     * stays up until explicitly hidden, while an already visible keyboard is hidden.
     */
    public static void openKeyBoard(IBinder view) {
        InputMethodManager imm = (InputMethodManager) AppRennonor.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view, InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * showSoftInput takes effect only when view is focused and accepts text input; otherwise the
     * request is ignored.
     */
    public static void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) AppRennonor.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Builds profile cards for a contact. When the contact's role is "user", ignoring case, it
     * first adds one card per child read from the database by parent id, then one card for the
     * contact. The list is then reversed, so the contact comes first and the children follow in
     * reverse database order. Any exception is printed and the list built so far is returned,
     * possibly without the contact card and not reversed.
     */
    public static ArrayList<ProfileData> getProfileByID(Context context, MyContact contact, SqliteHelper.DatabaseHandler databaseHandler) {
        ProfileData profileData;
        ArrayList<ProfileData> profileDataList = null;
        try {
            profileDataList = new ArrayList<>();
            ArrayList<Child> childList = databaseHandler.getChildrenDetailsByParent(contact.getId());
            if (contact.getRole().equalsIgnoreCase("user")) {
                for (Child child : childList) {
                    profileData = new ProfileData();
                    profileData.setId(child.getId());
                    profileData.setFirstName(child.getFirstName());
                    profileData.setMiddleName(child.getMiddleName());
                    profileData.setLastName(child.getLastName());
                    profileData.setDetails(child.getGrade().getDisplayText());
                    profileData.setMediaUrl(child.getImageUrl());
                    profileData.setMotherName(child.getMotherName());
                    profileData.setFatherName(child.getFatherName());
                    profileData.setScholarNumber(child.getScholarNumber());
                    profileData.setControlNumber(child.getControlNumber());
                    profileData.setChild(true);
                    profileData.setAllergy(child.getAllergy());
                    // Dates containing '-' are treated as date strings; others are epoch values
                    // that getLongToString turns into a string first. Children use
                    // getCommentDateWithoutGMT, while the contact's own date below uses
                    // getCommentDate.
                    if (child.getDateOfBirth() != null) {
                        if (child.getDateOfBirth().contains("-")) {
                            profileData.setDob(DateUtils.getCommentDateWithoutGMT(child.getDateOfBirth()));
                        } else {
                            String newDate = DateUtils.getLongToString(child.getDateOfBirth());
                            Logger.logger("NewDate converted = " + newDate);
                            profileData.setDob(DateUtils.getCommentDateWithoutGMT(newDate));
                        }
                    }
                    profileData.setEnrollmentNumber(child.getEnrollmentNumber());
                    profileData.setExternalReferenceStatus(child.getExternalReferenceStatus());
                    profileDataList.add(profileData);
                }
            }
            profileData = new ProfileData();
            profileData.setFirstName(contact.getFirstName());
            profileData.setMiddleName(contact.getMiddleName());
            profileData.setLastName(contact.getLastName());
            profileData.setEmail(contact.getEmail());
            // The primary phone is required; a null phone throws here and the contact's own card
            // is left out of the result.
            profileData.setPhone(contact.getPhone().getNationalNumber() + "");
            // Mother and father names for the contact card come from the first child only.
            if(childList != null && childList.size() > 0) {
                profileData.setMotherName(childList.get(0).getMotherName());
                profileData.setFatherName(childList.get(0).getFatherName());
            }
            if (contact.getAlternatePhone() != null) {
                profileData.setAlternatePhoneString(contact.getAlternatePhone().getNationalNumber() + "");
            }
            if (contact.getAddressText() != null) {
                // replaceAll reads "(null)" as a regex group, so it removes the bare word null and
                // leaves "()", which the final replace removes. "Street,null,City(null)" becomes
                // "StreetCity(null)", then "StreetCity()", then "StreetCity".
                profileData.setAddress(contact.getAddressText().replaceAll(",null,", "").replaceAll("(null)", "").replace("()", ""));
            }
            profileData.setAlternatePhoneRelation(contact.getAlternatePhoneRelation());
            profileData.setRelation(contact.getRelation());
            profileData.setMediaUrl(contact.getImageUrl());
            profileData.setId(contact.getId());
            profileData.setChild(false);
            if (contact.getDateOfBirth() != null) {
                if (contact.getDateOfBirth().contains("-")) {
                    profileData.setDob(DateUtils.getCommentDate(contact.getDateOfBirth()));
                } else {
                    profileData.setDob(DateUtils.getCommentDate(DateUtils.getLongToString(contact.getDateOfBirth())));
                }

            }
            profileDataList.add(profileData);
            Logger.logger("Contact PROFILEs:" + new Gson().toJson(profileDataList));
            Collections.reverse(profileDataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileDataList;
    }

    /**
     * Copies a server message into a new Wall field by field, including a fresh CreatedBy copy of
     * the sender. The schedule is copied only when the message is editable, and in that case
     * getSchedule() must not be null.
     */
    public static Wall messageDetailsToWall(MessageDetails messageDetails) {
        Wall wall = new Wall();
        wall.setId(messageDetails.getId());
        wall.setThreadId(messageDetails.getThreadId());
        wall.setTimestamp(messageDetails.getTimestamp());
        wall.setMessageType(messageDetails.getMessageType());
        wall.setText(messageDetails.getText());
        wall.setDelivered(messageDetails.isDelivered());
        wall.setThumbUrl(messageDetails.getThumbUrl());
        Wall.CreatedBy wallCreatedBy = new Wall.CreatedBy();
        wallCreatedBy.setFirstName(messageDetails.getCreatedBy().getFirstName());
        wallCreatedBy.setLastName(messageDetails.getCreatedBy().getLastName());
        wallCreatedBy.setId(messageDetails.getCreatedBy().getId());
        wallCreatedBy.setImageUrl(messageDetails.getCreatedBy().getImageUrl());
        wallCreatedBy.setRole(messageDetails.getCreatedBy().getRole());
        wall.setCreatedBy(wallCreatedBy);

        if (messageDetails.isCanEdit()) {
            Wall.Schedule schedule = new Wall.Schedule();
            schedule.setDeliverOn(messageDetails.getSchedule().getDeliverOn());
            Wall.Schedule.TriggerLocation triggerLocation = new Wall.Schedule.TriggerLocation();
            // Target users are copied only alongside a trigger location, while the radius is
            // copied in both cases.
            if(messageDetails.getSchedule().getTriggerLocation() != null) {
                triggerLocation.setLatitude(messageDetails.getSchedule().getTriggerLocation().getLatitude());
                triggerLocation.setLongitude(messageDetails.getSchedule().getTriggerLocation().getLongitude());
                schedule.setTargetUsers(messageDetails.getSchedule().getTargetUsers());
                schedule.setTriggerLocation(triggerLocation);
            }
            schedule.setTriggerLocationRadius(messageDetails.getSchedule().getTriggerLocationRadius());
            wall.setSchedule(schedule);
        }
        wall.setSeen(messageDetails.isSeen());
        wall.setReplyEnabled(messageDetails.isReplyEnabled());
        wall.setChannelMessageId(messageDetails.getChannelMessageId());
        wall.setFail(messageDetails.isFail());
        wall.setBroadcastId(messageDetails.getBroadcastId());
        wall.setTagName(messageDetails.getTagName());
        wall.setStatus(messageDetails.getStatus());
        wall.setThreadStatus(messageDetails.getThreadStatus());
        wall.setReplies(messageDetails.getReplies());
        wall.setReviewedById(messageDetails.getReviewedById());
        wall.setCategory(messageDetails.getCategory());
        wall.setChildName(messageDetails.getChildName());

        wall.setMediaUrl(messageDetails.getMediaUrl());
        wall.setRecipients(messageDetails.getRecipients());
        new Gson();

        return wall;
    }

    /**
     * Function to Convert Child to AttendanceModel.
     */
    public static List<AttendanceResponse> childToAttendanceModel(List<AttendanceChildResponse.Attendance> attendanceResponses, ArrayList<Child> children, long date, SqliteHelper.DatabaseHandler mOpenHelper, long periodId) {
        // When the server returned attendance, one row is produced per returned record, matched to
        // the class list by child id; records for children outside the list fall back to a
        // database lookup by id. Listed children with no record get no row in that case. When
        // there are no records, every listed child gets a row with mode "0" and attendance mode 0.
        // Each row carries periodId and the date formatted by DateUtils.getFormatedDate.
        List<AttendanceResponse> attendanceModels = new ArrayList<>();
        if (attendanceResponses != null && attendanceResponses.size() > 0) {
            for (AttendanceChildResponse.Attendance student : attendanceResponses) {
                AttendanceResponse attendanceModel = new AttendanceResponse();
                boolean foundChild = false;
                for (Child child : children) {
                    if (student.getChildId() == child.getId()) {
                        foundChild = true;
                        attendanceModel.setChild(child);
                        attendanceModel.setPeriodId(periodId);
                        attendanceModel.setMode(student.getMode() + "");
                        attendanceModel.setAttendance_Mode(student.getMode());
                        attendanceModel.setAttendanceModeType(student.getAttendanceModeType());
                        attendanceModel.setAttendanceModeTypeId(student.getAttendanceModeTypeId());
                        break;
                    }
                }

                // Fallback rows get neither the attendance mode type nor its id, unlike matched
                // rows; getChildByID runs twice, once for the row and once for the log.
                if (!foundChild) {//not in the class list
                    attendanceModel.setChild(mOpenHelper.getChildByID(student.getChildId()));
                    Logger.logger("DB getChildByID = " + mOpenHelper.getChildByID(student.getChildId()));
                    attendanceModel.setMode(student.getMode() + "");
                    attendanceModel.setPeriodId(periodId);
                    attendanceModel.setAttendance_Mode(student.getMode());
                }

                attendanceModel.setDate(DateUtils.getFormatedDate(date));
                attendanceModels.add(attendanceModel);
            }

        } else {
            for (Child child : children) {
                AttendanceResponse attendanceModel = new AttendanceResponse();
                attendanceModel.setChild(child);
                attendanceModel.setMode("0");
                attendanceModel.setPeriodId(periodId);
                attendanceModel.setAttendance_Mode(0);
                attendanceModel.setDate(DateUtils.getFormatedDate(date));
                attendanceModels.add(attendanceModel);
            }
        }

        return attendanceModels;
    }

    /**
     * Expands one event into a grade event per id in the JSON array text ids, with consecutive
     * days starting at startDate: "[7,8]" gives event 7 on day D and event 8 on day D+1. startDate
     * is advanced in place, so afterwards it sits one day past the last entry. Each entry gets its
     * own grade list, looked up from event.getIds(). A malformed ids string is printed and returns
     * whatever was built before the error.
     */
    public static ArrayList<EventDetails.GradeEvent> eventToGradeEvent(Event event, String ids, Calendar startDate, long userId) {
        ArrayList<EventDetails.GradeEvent> gradeEventList = new ArrayList<>();
        try {
            SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
            try {
                JSONArray eventIds = new JSONArray(ids);

                for (int i = 0; i < eventIds.length(); i++) {
                    EventDetails.GradeEvent gradeEvent = new EventDetails.GradeEvent();
                    // The event's own dateTime set here is replaced below by the computed day.
                    gradeEvent.setDateTime(event.getDateTime());
                    gradeEvent.setDescription(event.getDescription());
                    gradeEvent.setEventStatus(event.getEventStatus());
                    ArrayList<Grade> grades = new ArrayList<>();
                    for (long grade : event.getIds()) {
                        grades.add(db.getGradeById(grade));
                    }

                    gradeEvent.setDateTime(DateUtils.getDateInServerFormat(startDate.getTime()));
                    startDate.add(Calendar.DATE, 1);

                    gradeEvent.setGrades(grades);
                    gradeEvent.setHoliday(event.isHoliday());
                    gradeEvent.setEventId(Long.parseLong(eventIds.get(i).toString()));
                    gradeEventList.add(gradeEvent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gradeEventList;
    }

    /**
     * Produces one school event per branch id in event.getIds() and per id in ids, so 2 branches
     * and 3 ids give 6 entries. startDate is reset to its original time for each branch, so every
     * branch gets the same run of consecutive days. The calendar ends one day past the final
     * branch's last entry. ids is parsed again for each branch, and a parse error skips only that
     * branch.
     */
    public static ArrayList<EventDetails.SchoolEvent> eventToSchoolEvent(Event event, String ids, Calendar startDate) {
        ArrayList<EventDetails.SchoolEvent> schoolEventArrayList = new ArrayList<>();
        long startMillis = startDate.getTimeInMillis();
        for (long schoolBranchId : event.getIds()) {
            startDate.setTimeInMillis(startMillis);
            try {
                JSONArray eventIds = new JSONArray(ids);
                for (int i = 0; i < eventIds.length(); i++) {
                    EventDetails.SchoolEvent schoolEvent = new EventDetails.SchoolEvent();
                    schoolEvent.setDescription(event.getDescription());
                    schoolEvent.setSchoolBranchId(schoolBranchId);
                    schoolEvent.setHoliday(event.isHoliday());
                    schoolEvent.setEventStatus(event.getEventStatus());
                    schoolEvent.setEventId(Long.parseLong(eventIds.get(i).toString()));

                    schoolEvent.setDateTime(DateUtils.getDateInServerFormat(startDate.getTime()));
                    startDate.add(Calendar.DATE, 1);
                    schoolEventArrayList.add(schoolEvent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return schoolEventArrayList;
    }

    /**
     * Uses the same day-by-day expansion as eventToGradeEvent, but each staff event carries the
     * contacts looked up for every id in event.getIds(), stored through setParents.
     */
    public static ArrayList<EventDetails.StaffEvent> eventToStaffEvents(Event event, String ids, Calendar startDate, long userId) {
        ArrayList<EventDetails.StaffEvent> staffEventsList = new ArrayList<>();
        try {
            SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
            try {
                JSONArray eventIds = new JSONArray(ids);

                for (int i = 0; i < eventIds.length(); i++) {
                    EventDetails.StaffEvent gradeEvent = new EventDetails.StaffEvent();
                    gradeEvent.setDateTime(event.getDateTime());
                    gradeEvent.setDescription(event.getDescription());
                    gradeEvent.setEventStatus(event.getEventStatus());
                    ArrayList<MyContact> grades = new ArrayList<>();
                    for (long grade : event.getIds()) {
                        grades.add(db.getContact(grade + ""));
                    }

                    gradeEvent.setDateTime(DateUtils.getDateInServerFormat(startDate.getTime()));
                    startDate.add(Calendar.DATE, 1);

                    gradeEvent.setParents(grades);
                    gradeEvent.setHoliday(event.isHoliday());
                    gradeEvent.setEventId(Long.parseLong(eventIds.get(i).toString()));
                    staffEventsList.add(gradeEvent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return staffEventsList;
    }

    /**
     * Uses the same day-by-day expansion as eventToGradeEvent, but each parent event carries the
     * contacts looked up for every id in event.getIds().
     */
    public static ArrayList<EventDetails.ParentEvent> eventToParentEvents(Event event, String ids, Calendar startDate, long userId) {
        ArrayList<EventDetails.ParentEvent> gradeEventList = new ArrayList<>();
        try {
            SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
            try {
                JSONArray eventIds = new JSONArray(ids);

                for (int i = 0; i < eventIds.length(); i++) {
                    EventDetails.ParentEvent gradeEvent = new EventDetails.ParentEvent();
                    gradeEvent.setDateTime(event.getDateTime());
                    gradeEvent.setDescription(event.getDescription());
                    gradeEvent.setEventStatus(event.getEventStatus());
                    ArrayList<MyContact> parents = new ArrayList<>();
                    for (long parentId : event.getIds()) {
                        parents.add(db.getContact(parentId + ""));
                    }

                    gradeEvent.setDateTime(DateUtils.getDateInServerFormat(startDate.getTime()));
                    startDate.add(Calendar.DATE, 1);

                    gradeEvent.setParents(parents);
                    gradeEvent.setHoliday(event.isHoliday());
                    gradeEvent.setEventId(Long.parseLong(eventIds.get(i).toString()));
                    gradeEventList.add(gradeEvent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gradeEventList;
    }

    /**
     * Wraps attendance rows into one group request, taking each row's child id, both mode fields
     * and mode type id. The request's date comes from date passed through
     * DateUtils.getDateFromLong, setTimeToMidnight and getDateInServerFormat. Every row must have
     * a child, or getChild().getId() throws.
     */
    public static GroupAttendanceRequest AttendanceModelToAttendanceRequest(List<AttendanceResponse> attendanceModels, long date, long periodId) {
        GroupAttendanceRequest attendanceRequests = new GroupAttendanceRequest();
        ArrayList<GroupAttendanceRequest.AttendanceRequest> attendances = new ArrayList<>();
        for (AttendanceResponse attendance : attendanceModels) {

            GroupAttendanceRequest.AttendanceRequest attendanceRequest = new GroupAttendanceRequest.AttendanceRequest();

            attendanceRequest.setId(attendance.getChild().getId());
            attendanceRequest.setAttendance_Mode(attendance.getAttendance_Mode());
            attendanceRequest.setMode(attendance.getMode());
            attendanceRequest.setAttendanceModeTypeId(attendance.getAttendanceModeTypeId());

            attendances.add(attendanceRequest);

        }
        attendanceRequests.setAttendances(attendances);

        attendanceRequests.setPeriodId(periodId);

        Logger.logger("DATE = " + DateUtils.getDateInServerFormat(DateUtils.setTimeToMidnight(DateUtils.getDateFromLong(date))));
        attendanceRequests.setDate(DateUtils.getDateInServerFormat(DateUtils.setTimeToMidnight(DateUtils.getDateFromLong(date))));

        return attendanceRequests;
    }

    /**
     * Function to Convert Staff Attendance to StaffAttendance mode.
     */
    public static StaffAttendanceRequest StaffAttendanceModeToAttendanceRequest(long userId, String mode, Calendar calendar, long attendanceModeTypeId) {
        // Builds a request holding exactly one attendance entry for userId. An
        // attendanceModeTypeId of 0 is sent as null, so 0 stands for no mode type; the date comes
        // from DateUtils.getDaycareDate on calendar.
        StaffAttendanceRequest attendanceRequests = new StaffAttendanceRequest();
        ArrayList<StaffAttendanceRequest.AttendanceRequest> attendances = new ArrayList<>();

        StaffAttendanceRequest.AttendanceRequest attendanceRequest = new StaffAttendanceRequest.AttendanceRequest();
        attendanceRequest.setUserId(userId);
        attendanceRequest.setMode(mode);
        if(attendanceModeTypeId == 0)
            attendanceRequest.setAttendanceModeTypeId(null);
        else
            attendanceRequest.setAttendanceModeTypeId(attendanceModeTypeId);

        attendances.add(attendanceRequest);
        attendanceRequests.setAttendances(attendances);
        attendanceRequests.setDate(DateUtils.getDaycareDate(calendar));
        return attendanceRequests;
    }

    /**
     * Regroups flat event rows so each event id appears once. Grade rows sharing an id are merged
     * into the first such row, adding one grade per row looked up by getGradeId; parent and staff
     * rows are merged the same way with contacts looked up by id. The first row seen for each id
     * is reused and changed, and the merged lists replace those in eventDetails, which is also
     * returned. Output order follows HashMap iteration rather than input order.
     */
    public static EventDetails getCustomEventDetails(SqliteHelper.DatabaseHandler db, EventDetails eventDetails) {
        try {
            HashMap<Long, EventDetails.GradeEvent> gradeEventHashMap = new HashMap<>();
            if(eventDetails.getGradeEvents() != null) {
                for (EventDetails.GradeEvent gradeEvent : eventDetails.getGradeEvents()) {
                    if (gradeEventHashMap.containsKey(gradeEvent.getEventId())) {
                        Grade grade = db.getGradeById(gradeEvent.getGradeId());
                        gradeEventHashMap.get(gradeEvent.getEventId()).getGrades().add(grade);
                    } else {
                        ArrayList<Grade> grades = new ArrayList<>();
                        grades.add(db.getGradeById(gradeEvent.getGradeId()));
                        gradeEvent.setGrades(grades);
                        gradeEventHashMap.put(gradeEvent.getEventId(), gradeEvent);
                    }
                }
            }
            ArrayList<EventDetails.GradeEvent> gradeEvents = new ArrayList<>(gradeEventHashMap.values());
            //=============================================Parent Events==============================================================
            HashMap<Long, EventDetails.ParentEvent> parentEventHashMap = new HashMap<>();
            // Unlike grade events, the parent and staff lists are not null-checked; a null list
            // throws and is caught below. eventDetails is then returned with its lists unreplaced,
            // although grade rows may already hold new grade lists.
            for (EventDetails.ParentEvent parentEvent : eventDetails.getParentEvents()) {
                if (parentEventHashMap.containsKey(parentEvent.getEventId())) {
                    parentEventHashMap.get(parentEvent.getEventId()).getParents().add(db.getContact(parentEvent.getParentId() + ""));
                } else {
                    ArrayList<MyContact> contacts = new ArrayList<>();
                    contacts.add(db.getContact(parentEvent.getParentId() + ""));
                    parentEvent.setParents(contacts);
                    parentEventHashMap.put(parentEvent.getEventId(), parentEvent);
                }
            }

            ArrayList<EventDetails.ParentEvent> parentEvents = new ArrayList<>(parentEventHashMap.values());
            //=============================================Staff Events==============================================================
            HashMap<Long, EventDetails.StaffEvent> staffEventHashMap = new HashMap<>();
            for (EventDetails.StaffEvent staffEvent : eventDetails.getStaffEvents()) {
                if (staffEventHashMap.containsKey(staffEvent.getEventId())) {
                    staffEventHashMap.get(staffEvent.getEventId()).getParents().add(db.getContact(staffEvent.getStaffId() + ""));
                } else {
                    ArrayList<MyContact> contacts = new ArrayList<>();
                    contacts.add(db.getContact(staffEvent.getStaffId() + ""));
                    staffEvent.setParents(contacts);
                    staffEventHashMap.put(staffEvent.getEventId(), staffEvent);
                }
            }
            ArrayList<EventDetails.StaffEvent> staffEvents = new ArrayList<>(staffEventHashMap.values());

            eventDetails.setGradeEvents(gradeEvents);
            eventDetails.setParentEvents(parentEvents);
            eventDetails.setStaffEvents(staffEvents);

            return eventDetails;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventDetails;
    }

    /**
     * Removes every grade, parent, school and festival event with eventId from the event details
     * cached in the user's preferences, then writes the result back as JSON. Lists that are null
     * stay null.
     */
    public static void deleteEvent(Context context, long eventId,long userId) {
        UserPreferenceManager mPrefs = UserPreferenceManager.Companion.forUser(userId, context);
        EventDetails eventDetails2 = mPrefs.getEventDetails();
        if (eventDetails2.getGradeEvents() != null) {
            ArrayList<EventDetails.GradeEvent> gradeEvents = new ArrayList<>();
            for (EventDetails.GradeEvent gradeEvent : eventDetails2.getGradeEvents()) {
                if (gradeEvent.getEventId() != eventId) {
                    gradeEvents.add(gradeEvent);
                }
            }
            eventDetails2.setGradeEvents(gradeEvents);
        }

        if (eventDetails2.getParentEvents() != null) {
            ArrayList<EventDetails.ParentEvent> parentEvents = new ArrayList<>();
            for (EventDetails.ParentEvent parentEvent : eventDetails2.getParentEvents()) {
                if (parentEvent.getEventId() != eventId) {
                    parentEvents.add(parentEvent);
                }
            }
            eventDetails2.setParentEvents(parentEvents);
        }

        if (eventDetails2.getSchoolEvents() != null) {
            ArrayList<EventDetails.SchoolEvent> schoolEvents = new ArrayList<>();
            for (EventDetails.SchoolEvent schoolEvent : eventDetails2.getSchoolEvents()) {
                if (schoolEvent.getEventId() != eventId) {
                    schoolEvents.add(schoolEvent);
                }
            }
            eventDetails2.setSchoolEvents(schoolEvents);
        }

        if (eventDetails2.getFestivals() != null) {
            ArrayList<EventDetails.Festival> festivals = new ArrayList<>();
            for (EventDetails.Festival festival : eventDetails2.getFestivals()) {
                if (festival.getEventId() != eventId) {
                    festivals.add(festival);
                }
            }
            eventDetails2.setFestivals(festivals);
        }

        UserPreferenceManager.Companion.forUser(userId, context).setEventDetails(new Gson().toJson(eventDetails2));
    }

    /**
     * Groups field entries into lists keyed by correlation id, keeping input order within each
     * list.
     */
    public static HashMap<Integer, ArrayList<FieldEntry>> getHashMapWithCorrelationID(ArrayList<FieldEntry> fieldsList) {
        HashMap<Integer, ArrayList<FieldEntry>> hashMap = new HashMap<>();
        for(FieldEntry healthField: fieldsList){
            if(hashMap.containsKey(healthField.getCorrelationId())){
                hashMap.get(healthField.getCorrelationId()).add(healthField);
            } else {
                ArrayList<FieldEntry> healthFieldsList = new ArrayList<>();
                healthFieldsList.add(healthField);
                hashMap.put(healthField.getCorrelationId(), healthFieldsList);
            }
        }

        return  hashMap;
    }

    /**
     * Groups entries by an int key formed by writing the correlation id followed by the last four
     * digits of the child id. Correlation 12 with child 56789 gives "12" plus "6789", which is
     * 126789. Different pairs can share a key: correlation 1 with child 23 and correlation 12 with
     * child 3 both give 123. A result beyond int range, such as correlation 300000 with suffix
     * "6789", makes parseInt throw NumberFormatException.
     */
    public static HashMap<Integer, ArrayList<FieldEntry>> getHashMapWithCorrelationIDNew(ArrayList<FieldEntry> fieldsList) {
        HashMap<Integer, ArrayList<FieldEntry>> hashMap = new HashMap<>();
        Logger.logger("fieldsList = " + new Gson().toJson(fieldsList));
        for(FieldEntry healthField: fieldsList){
            int hashmapKey = Integer.parseInt(healthField.getCorrelationId() + getShortChildId(healthField.getChildId()));
            if(hashMap.containsKey(hashmapKey)){
                hashMap.get(hashmapKey).add(healthField);
            } else {
                ArrayList<FieldEntry> healthFieldsList = new ArrayList<>();
                healthFieldsList.add(healthField);
                Logger.logger("hashmapKey = " + hashmapKey);
                hashMap.put(hashmapKey, healthFieldsList);
            }
        }

        return  hashMap;
    }

    /**
     * Returns the last four characters of the id's decimal text when it has four or more,
     * otherwise all of it: 56789 gives "6789" and 123 gives "123". A minus sign counts as a
     * character, so -1234 gives "1234".
     */
    public static String getShortChildId(long id){
        String childId = String.valueOf(id);
        if(childId.length() > 3) {
            return childId.substring(childId.length() - 4);
        } else
            return childId;
    }

    /**
     * Groups entries by getKey() into lists in input order; a null key is stored like any other
     * HashMap key.
     */
    public static HashMap<String, ArrayList<FieldEntry>> getMultiMapValuesWithKey(ArrayList<FieldEntry> fieldEntries) {
        HashMap<String, ArrayList<FieldEntry>> multiMap = new HashMap<>();
        for (FieldEntry fieldEntry : fieldEntries) {
            if (multiMap.containsKey(fieldEntry.getKey())) {
                multiMap.get(fieldEntry.getKey()).add(fieldEntry);
            } else {
                ArrayList<FieldEntry> entryList = new ArrayList<>();
                entryList.add(fieldEntry);
                multiMap.put(fieldEntry.getKey(), entryList);
            }
        }

        return multiMap;
    }

    /**
     * Returns a header named headerTitle holding a copy of the entries stored under key, or null
     * when the key is absent or maps to null. Because the list is copied, later changes to the
     * header's fields do not affect the map.
     */
    private static DayCareBase.Header getDayCareHeader(HashMap<String, ArrayList<FieldEntry>> multiMap, String key, String headerTitle) {
        DayCareBase.Header header = null;
        if (multiMap.containsKey(key)) {
            if (multiMap.get(key) != null) {
                header = new DayCareBase.Header();
                header.setKey(key);
                header.setName(headerTitle);
                ArrayList<FieldEntry> entryList = new ArrayList<>();
                entryList.addAll(multiMap.get(key));
                header.setFields(entryList);
            }
        }

        return header;
    }

    /**
     * Scans running services for a class name equal to serviceClass's. From API 26,
     * getRunningServices returns only the caller's own services, so only this app's services can
     * be found.
     */
    public static boolean isServiceRunning(android.content.Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Classifies an update by comparing dot-separated numeric segments. It returns 1 when the
     * available version is newer and its first segment is higher, 2 when it is newer otherwise,
     * and 3 when it is equal or older. So 1.9.3 against 2.0.0 gives 1, 1.2.3 against 1.10.0 gives
     * 2, and 1.2 against 1.2.0 gives 3, since missing segments count as 0. Every segment must be
     * numeric or NumberFormatException escapes.
     */
    public static int isMajor(String appVersion, String availableVersion) {

        String[] appVersions = appVersion.split("\\.");
        String[] availableVersions = availableVersion.split("\\.");

        Logger.logger("appVersion=" + appVersions.toString() + "  availableVersion=" + availableVersions.toString());

        appVersion = appVersion.replaceAll("\\.", "");
        long version = Long.parseLong(appVersion);

        availableVersion = availableVersion.replaceAll("\\.", "");

        Logger.logger("appVersion=" + appVersion + "  availableVersion=" + availableVersion);

        // 1: major update, 2: minor update, 3: no update
        if (compareVersionSegments(appVersions, availableVersions) < 0) {
            // If either side has a single segment, the first-segment test is skipped and any newer
            // version counts as minor, so 1 against 2 gives 2.
            if (appVersions != null && appVersions.length > 1 && availableVersions != null && availableVersions.length > 1) {
                if (Integer.parseInt(availableVersions[0]) > Integer.parseInt(appVersions[0])) {
                    return 1;
                } else {
                    return 2;
                }
            }
            return 2;
        }
        return 3;
    }

    /**
     * Compares segment by segment as longs, padding the shorter array with zeros, and returns -1,
     * 0 or 1. Numeric comparison makes 10 greater than 9, where string comparison would not.
     */
    private static int compareVersionSegments(String[] current, String[] available) {
        for (int i = 0; i < Math.max(current.length, available.length); i++) {
            long a = i < current.length ? Long.parseLong(current[i]) : 0;
            long b = i < available.length ? Long.parseLong(available[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Lists profile cards for the signed-in user. For role "user", there is one card per child,
     * taken from the children stored on the user profile, or from the database by parent id when
     * that list is null. Any other role gets a single card for the user. Each card carries the
     * locally saved picture path, which getProfilePicPath looks up from preferences by the id as a
     * string. An empty stored child list yields no cards rather than falling back to the database.
     */
    public static ArrayList<ProfileData> getAllProfiles(Context context,long userId) {
        ArrayList<ProfileData> profilesList = new ArrayList<>();
        ProfileData profileData;
        UserPreferenceManager mPrefs = UserPreferenceManager.Companion.forUser(userId, context);
        UserResponse userResponse = mPrefs.getCurrentUser();

        Logger.logger("USER PROFILE:" + new Gson().toJson(userResponse));
        if (userResponse.getRole().equalsIgnoreCase("user")) {
            ArrayList<ChildResponse> childList = userResponse.getChildren();

            if (childList == null) {
                // Cards built from database children get no control number, unlike those built
                // from the stored profile below.
                for (Child child : AppRennonor.getSqliteHelper(userId).mOpenHelper.getChildrenByParent(userResponse.getId())) {
                    profileData = new ProfileData();
                    new Child();
                    profileData.setId(child.getId());
                    profileData.setFirstName(child.getFirstName());
                    profileData.setLastName(child.getLastName());
                    profileData.setDetails(child.getGrade().getName());
                    profileData.setMediaUrl(child.getLargeImageUrl());
                    profileData.setImagePath(mPrefs.getProfilePicPath(child.getId() + ""));
                    profileData.setChild(true);
                    profileData.setEnrollmentNumber(child.getEnrollmentNumber());
                    profileData.setExternalReferenceStatus(child.getExternalReferenceStatus());
                    Log.d("ContactDetailsActivity","controlNumberIS==10="+child.getControlNumber());
                    profilesList.add(profileData);
                }
            } else {
                for (ChildResponse child : childList) {
                    profileData = new ProfileData();
                    profileData.setId(child.getId());
                    profileData.setFirstName(child.getFirstName());
                    profileData.setLastName(child.getLastName());
                    profileData.setDetails(child.getGrade().getName());
                    profileData.setMediaUrl(child.getLargeImageUrl());
                    profileData.setImagePath(mPrefs.getProfilePicPath(child.getId() + ""));
                    profileData.setChild(true);
                    profileData.setEnrollmentNumber(child.getEnrollmentNumber());
                    profileData.setExternalReferenceStatus(child.getExternalReferenceStatus());
                    profileData.setControlNumber(child.getControlNumber());
                    Log.d("ContactDetailsActivity","controlNumberIS==11="+child.getControlNumber());
                    profilesList.add(profileData);
                }
            }

        } else {
            profileData = new ProfileData();
            profileData.setId(userResponse.getId());
            profileData.setFirstName(userResponse.getFirstName());
            profileData.setDetails("");
            profileData.setMediaUrl(userResponse.getLargeImageUrl());
            profileData.setChild(false);
            profileData.setImagePath(mPrefs.getProfilePicPath(userResponse.getId() + ""));
            profilesList.add(profileData);
        }
        Logger.logger("USER PROFILEs:" + new Gson().toJson(profilesList));
        return profilesList;
    }

    /**
     * Returns initials: the upper-cased first letters of the first two whitespace-separated words,
     * joined by a space, so "ann lee smith" gives "A L". A single word gives its first letter, and
     * blank input gives "". The name is trimmed first, so " bo" gives "B"; a null name throws
     * before the try.
     */
    public static String getShortName(String name) {
        String[] thisLines = name.trim().split("\\s+");
        try {
            if (thisLines.length >= 2) {
                return Character.toUpperCase(thisLines[0].charAt(0)) + " " + Character.toUpperCase(thisLines[1].charAt(0));
            } else if (name.trim().length() >= 1)
                return Character.toUpperCase(name.trim().charAt(0)) + "";
            else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
            return Character.toUpperCase(name.trim().charAt(0)) + "";
        }
    }

    /**
     * Converts contacts to list items whose name is "First Last" with null parts left empty. The
     * short name is built from the raw values, so a null last name reaches getShortName as the
     * word "null" and adds the initial "N". The category is the toString form of
     * getUserCategory(), which must not be null.
     */
    public static ArrayList<ContactItem> getContactItemsFromContact(ArrayList<MyContact> contacts) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (MyContact contact : contacts) {

            ContactItem item = new ContactItem();
            item.setId(contact.getId());
            item.setImageUrl(contact.getImageUrl());
            item.setChild(false);
            item.setName((contact.getFirstName() == null ? "" : contact.getFirstName()) + " " + (contact.getLastName() == null ? "" : contact.getLastName()));
            item.setRole(contact.getRole());
            item.setCategory(contact.getUserCategory().toString());
            item.setGradeSubjects(contact.getGradeSubjects());
            item.setShortName(getShortName(contact.getFirstName() + " " + contact.getLastName()));
            items.add(item);
        }

        return items;
    }

    /**
     * Converts children to list items. The role field shows the parent's name as concatenated, and
     * the parent field shows the same name with null parts blanked. Every child must have a parent
     * and a grade, or the conversion throws.
     */
    public static ArrayList<ContactItem> getContactItemsFromChild(ArrayList<Child> childList) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (Child contact : childList) {
            ContactItem item = new ContactItem();
            item.setId(contact.getId());
            item.setImageUrl(contact.getImageUrl());
            item.setChild(true);
            item.setName((contact.getFirstName() == null ? "" : contact.getFirstName()) + " " + (contact.getLastName() == null ? "" : contact.getLastName()));
            item.setRole(contact.getParent().getFirstName() + " " + contact.getParent().getLastName());
            item.setGrade(contact.getGrade().getName());
            item.setShortName(getShortName(contact.getFirstName() + " " + contact.getLastName()));
            item.setParentId(contact.getParent().getId());
            item.setParent((contact.getParent().getFirstName() == null ? "" : contact.getParent().getFirstName()) + " " + (contact.getParent().getLastName() == null ? "" : contact.getParent().getLastName()));
            items.add(item);
        }

        return items;
    }

    /**
     * Maps contacts to UserInfo rows. Phone numbers become country code followed by national
     * number with no separator, and the address joins street, city, state and country with commas
     * and puts the zip in parentheses. Epoch birthdays are converted to strings, categories become
     * a comma list, and grade subjects become JSON. Contacts with children get a summary such as
     * "Ann Lee - Grade 1, Bo - Grade 2", built from child names and grade display texts.
     */
    public static List<UserInfo> getContactWithChildDetails(ArrayList<MyContact> contacts) {
        List<UserInfo> contactResponseList = new ArrayList<>();
        for (MyContact contact : contacts) {
            UserInfo userInfo = new UserInfo();
            userInfo.setServeruserid(contact.getId());
            userInfo.setFirstname(contact.getFirstName());
            userInfo.setMiddleName(contact.getMiddleName());
            userInfo.setLastname(contact.getLastName());
            userInfo.setAlternatePhoneRelation(contact.getAlternatePhoneRelation());
            userInfo.setRelation(contact.getRelation());
            userInfo.setRole(contact.getRole());
            userInfo.setImageurl(contact.getImageUrl());
            userInfo.setPhonenumber(contact.getPhone().getCountryCode() + contact.getPhone().getNationalNumber());
            if (contact.getAlternatePhone() != null) {
                userInfo.setAlternatePhone(contact.getAlternatePhone().getCountryCode() + contact.getAlternatePhone().getNationalNumber());
            }
            userInfo.setEmailaddress(contact.getEmail());

            if (contact.getAddress() != null) {
                String address = (contact.getAddress().getStreet() == null ? "" : contact.getAddress().getStreet())
                        + (contact.getAddress().getCity() == null ? "" : "," + contact.getAddress().getCity())
                        + (contact.getAddress().getState() == null ? "" : "," + contact.getAddress().getState())
                        + (contact.getAddress().getCountry() == null ? "" : "," + contact.getAddress().getCountry())
                        + (contact.getAddress().getZip() == null ? "" : "(" + contact.getAddress().getZip() + ")");
                // Collapses a doubled comma left by an empty but non-null part; a null street
                // still leaves a leading comma, as in ",X,Y" for city X and state Y.
                address = address.replaceAll(",,", ",");
                userInfo.setAddress(address);
            }

            if (contact.getDateOfBirth() != null) {
                if (contact.getDateOfBirth().contains("-")) {
                    userInfo.setBirthday(contact.getDateOfBirth());
                } else
                    userInfo.setBirthday(DateUtils.getLongToString(contact.getDateOfBirth()));
            }
            userInfo.setUserCategory(listToCommaString(contact.getUserCategory()));
            userInfo.setGradeSubjects(new Gson().toJson(contact.getGradeSubjects()));
            if (contact.getChildren() != null && contact.getChildren().size() > 0) {

                StringBuilder stringBuilder = new StringBuilder("");
                for (Child child : contact.getChildren()) {
                    if (child.getFirstName() != null)
                        stringBuilder.append(child.getFirstName());
                    if (child.getMiddleName() != null) {
                        stringBuilder.append(" ");
                        stringBuilder.append(child.getMiddleName());
                    }
                    if (child.getLastName() != null) {
                        stringBuilder.append(" ");
                        stringBuilder.append(child.getLastName());
                    }

                    if (child.getGrade().getDisplayText() != null) {
                        stringBuilder.append(" - ");
                        stringBuilder.append(child.getGrade().getDisplayText());
                        stringBuilder.append(", ");
                    }
                }

                // Trimming removes the space after the last ", ", and substring then drops the
                // comma; this relies on the last child having a grade display text, so that the
                // final character is that comma.
                String child_details = stringBuilder.toString().trim();
                child_details = child_details.substring(0, child_details.length() - 1);

                userInfo.setChild_details(child_details);
            }
            contactResponseList.add(userInfo);
        }
        return contactResponseList;
    }

    /**
     * Maps children to Children rows that store only ids for grade, parent and routes. Route ids
     * stay unset when a route is absent, while grade and parent must be present. A date of birth
     * without '-' is an epoch value, turned into a string and then parsed back into a Date.
     */
    public static List<Children> getChildDetails(List<Child> childrenList) {
        List<Children> childDetailsList = new ArrayList<>();
        for (Child child : childrenList) {
            Children children = new Children();
            children.setId(child.getId());
            children.setFirstname(child.getFirstName());
            children.setMiddleName(child.getMiddleName());
            children.setLasttname(child.getLastName());
            children.setFullname(child.getFullName());
            children.setImageurl(child.getImageUrl());
            children.setScholarNumber(child.getScholarNumber());
            children.setControlNumber(child.getControlNumber());
            children.setMotherName(child.getMotherName());
            children.setFatherName(child.getFatherName());
            if (child.getDateOfBirth() != null) {
                if (child.getDateOfBirth().contains("-")) {
                    children.setDob(DateUtils.getDateFromString(child.getDateOfBirth()));
                } else {
                    children.setDob(DateUtils.getDateFromString(DateUtils.getLongToString(child.getDateOfBirth())));
                }
            }
            children.setGradeid(child.getGrade().getId());
            if(child.getInRoute() != null)
                children.setInRouteId(child.getInRoute().getId());
            if(child.getOutRoute() != null)
                children.setOutRouteId(child.getOutRoute().getId());
            children.setParentid(child.getParent().getId());
            children.setAllergy(child.getAllergy());
            children.setStatus(child.getStatus());
            children.setEnrollmentNumber(child.getEnrollmentNumber());
            children.setExternalReferenceStatus(child.getExternalReferenceStatus());
            children.setRollNumber(child.getRollNumber());
            childDetailsList.add(children);
        }
        return childDetailsList;
    }

    /**
     * Collects the distinct in and out routes of all children, keyed by route id as a string. A
     * route shared by several children, or used in both directions, is kept once as the last Route
     * object seen for that id. Output order follows HashMap key order, and every route must have
     * start and end locations.
     */
    public static List<routes> getRouteDetails(List<Child> childrenList) {
        HashMap<String,Route> routeHashMap = new HashMap<>();
        for(Child child : childrenList) {
            if(child.getInRoute() != null)
                routeHashMap.put(child.getInRoute().getId() + "", child.getInRoute());

            if(child.getOutRoute() != null)
                routeHashMap.put(child.getOutRoute().getId() + "", child.getOutRoute());

        }

        List<routes> routesList = new ArrayList<>();
        Object[] keyArray = routeHashMap.keySet().toArray();

        for(int i = 0; i< keyArray.length; i++){
            Route route = routeHashMap.get(keyArray[i]);
            routes routes = new routes();
            routes.setId(route.getId());
            routes.setName(route.getName());
            routes.setStartLatitude(route.getStartLocation().getLatitude());
            routes.setStartLongitude(route.getStartLocation().getLongitude());
            routes.setEndLatitude(route.getEndLocation().getLatitude());
            routes.setEndLongitude(route.getEndLocation().getLongitude());
            routesList.add(routes);
        }
        return routesList;
    }

    /**
     * Appends ", " after every item, including the last, so ["a", "b"] gives "a, b, " and an empty
     * list gives "".
     */
    public static String listToCommaString(List<String> arrayListString) {
        StringBuilder categories = new StringBuilder("");
        for (String category : arrayListString) {
            categories.append(category + ", ");

        }
        return categories.toString();
    }

    /**
     * Cuts the name at its last dot, so "photo.v2.jpg" gives "photo.v2"; a name without a dot is
     * returned unchanged.
     */
    public static String getNewFileName(String fileName) {

        Logger.logger("fileUrl : " + fileName);

        if (fileName.lastIndexOf('.') != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        Logger.logger("fileName : " + fileName);

        return fileName;
    }

    /**
     * Takes the last '/'-separated segment of fileUrl and removes every dot from it, so
     * "a/b/photo.v2.jpg" gives "photov2jpg". For a URL ending in '/', split drops the trailing
     * empty piece and the previous segment is used.
     */
    public static String getFileName(String fileUrl) {
        String[] files = fileUrl.split("/");
        String fileName = files[files.length - 1];
        fileName = fileName.replace(".", "");
        if (fileName.lastIndexOf('.') != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        return fileName;
    }

    /**
     * Returns the last '/'-separated segment with its extension, so "a/b/photo.jpg" gives
     * "photo.jpg".
     */
    public static String getFileNameWithMimeType(String fileUrl) {
        String[] files = fileUrl.split("/");
        String fileName = files[files.length - 1];
        return fileName;
    }

    /**
     * For a name containing '_', joins every underscore-separated piece except the last with no
     * separator and returns that, so "my_report_2.pdf" gives "myreport". Names without '_' are
     * returned unchanged.
     */
    public static String getFileNameWithoutUnderscore(String fileName){
        String modifiedFileName = "";
        if(fileName.contains("_")){
            String[] splitFileName  = fileName.split("_");
            String fileExtension = splitFileName[splitFileName.length -1];

            for(int i = 0; i<splitFileName.length -1;i++){
                  modifiedFileName = modifiedFileName + splitFileName[i];
            }

            return modifiedFileName;
        }

        return fileName;
    }


    /**
     * Downloads photoUrl with Picasso, and when the bitmap arrives writes it as a quality-100 PNG
     * into the app's internal files directory, then passes the path to BitmapUtils.scanFile. The
     * file name is fileName with spaces turned into underscores, a fixed digit string, and
     * "_school_logo.png". Picasso keeps only a weak reference to a Target, so this anonymous
     * target can be collected before the load finishes, and then no callback runs.
     */
    public static void loadSchoolLogo(String photoUrl, String fileName, final Context context) {
        Picasso.get().load(photoUrl).into(new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                File file = new File(context.getFilesDir(),
                        fileName.replace(' ', '_') + "9876556789" + "_school_logo.png");

                try {
                    // createNewFile does nothing when the file already exists, and
                    // FileOutputStream then truncates it, so a new logo overwrites the previous
                    // one.
                    file.createNewFile();

                    FileOutputStream ostream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    ostream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The scan runs even when writing the file failed.
                BitmapUtils.scanFile(context, file.getPath());
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Logger.logger("onBitmapFailed--->>>");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Logger.logger("PATH onPrepareLoad --->>>");
            }
        });
    }

    /**
     * Returns true only when the current user's stored children include one with childId whose
     * store-kit flag is set; unknown ids give false. The stored children list must not be null.
     */
    public static boolean isKitAvailable(Context context, long childId,long userId) {
        boolean isKitAvailable = false;
        ArrayList<ChildResponse> childResponseArrayList = UserPreferenceManager.Companion.forUser(userId, context).getCurrentUser().getChildren();
        for (ChildResponse childResponse : childResponseArrayList) {
            if (childId == childResponse.getId()) {
                if (childResponse.isStoreKitApplicable()) {
                    isKitAvailable = true;
                    break;
                }
            }
        }

        return isKitAvailable;
    }

    /**
     * Decodes Base64 text to bytes and then to a Bitmap. Invalid Base64 throws
     * IllegalArgumentException, while valid Base64 of bytes that are not an image returns null.
     */
    public static Bitmap getBitmapImageFromBase64(String base64String){
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    public static byte[] encodeBase64(byte[] imageBase64){
        return Base64.encode(imageBase64, Base64.DEFAULT);
    }

    /**
     * Downloads the resource at url on the calling thread and returns its bytes Base64-encoded.
     * Any error, such as a malformed URL or a failed connection, is logged and null is returned;
     * on the main thread, Android's NetworkOnMainThreadException lands in the same catch.
     */
    public static String getByteArrayImage(String url) {
        try {
            URL url1 = new URL(url);
            URLConnection ucon = url1.openConnection();
            try (InputStream is = ucon.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is)) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream(500);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write((byte) current);
                }
                return "" + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            Logger.logger("ImageManager", "Error: " + e.toString());
            return null;
        }
    }

    public static String getByteArrayUrlImage(String url){
        return null;
    }

    /**
     * Turns a comma-separated list of "Area:value" items into grouped text. Each area appears
     * once, its values follow as "-value" lines, blank lines separate areas, and known area codes
     * are expanded into full headings. "PSED:good,PSED:fine,Lit:ok" becomes "Personal, Social and
     * Emotional Development", a blank line, "-good", "-fine", an empty line, then "Literacy", a
     * blank line, and "-ok". Null or empty input returns "".
     */
    public static String sortedList(String list) {
        String sortedFieldEntryList = "";
        if(list == null || list.length() == 0)
            return sortedFieldEntryList;

        // Drops one trailing comma or space so the split does not end with an empty item; the else
        // branch keeps the string whole.
        if (list.endsWith(",") || list.endsWith(" ")) {
            list = list.substring(0, list.length() - 1);
        } else {
            list = list.substring(0, list.length());
        }
        String[] healthValueArray = list.split(",");

        for (int i = 0; i < healthValueArray.length; i++) {
            // Appending "\n" before splitting gives each value a line ending. Whitespace is
            // removed from the key, so "The World" becomes "TheWorld" and matches the replacement
            // below. An item without ':' has no second part and throws
            // ArrayIndexOutOfBoundsException.
            String[] sortedListItem = (healthValueArray[i] + "\n").split(":");
            String key = sortedListItem[0].replaceAll("\\s+", "");
            String value = sortedListItem[1];

            Spannable boldText = new SpannableString(value);
            String firstLetter = value.charAt(0) + "";
            boldText.setSpan(new StyleSpan(Typeface.BOLD), value.indexOf(firstLetter), value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // A value for an area already present is inserted just after the first newline of the
            // blank line that ends that area's block, or at the end of the text for the last
            // block. A value whose text already appears anywhere in the output is skipped.
            if (sortedFieldEntryList.contains(key)) {
                if (!sortedFieldEntryList.contains(boldText)) {
                    int end = sortedFieldEntryList.indexOf("\n\n", sortedFieldEntryList.indexOf(key));
                    end = end < 0 ? sortedFieldEntryList.length() : end + 1;
                    sortedFieldEntryList = sortedFieldEntryList.substring(0, end) + "-" + boldText + sortedFieldEntryList.substring(end);
                }
            } else {
                if (i == 0) {
                    sortedFieldEntryList += key + "-" + boldText;
                } else
                    sortedFieldEntryList += "\n" + key + "-" + boldText;
            }
        }
        // Expands area codes into full headings, each followed by a newline. replace works on the
        // whole text, so a code appearing inside a value is expanded as well.
        sortedFieldEntryList = sortedFieldEntryList.replace("PSED", "Personal, Social and Emotional Development\n");
        sortedFieldEntryList = sortedFieldEntryList.replace("C&L", "Communication and Language\n");
        sortedFieldEntryList = sortedFieldEntryList.replace("PD", "Physical Development\n");
        sortedFieldEntryList = sortedFieldEntryList.replace("Lit", "Literacy\n");
        sortedFieldEntryList = sortedFieldEntryList.replace("Maths", "Mathematics\n");
        sortedFieldEntryList = sortedFieldEntryList.replace("TheWorld", "Understanding the World\n");
        sortedFieldEntryList = sortedFieldEntryList.replace("EAD", "Expressive Arts and Design\n");
        return sortedFieldEntryList;
    }

    /**
     * Builds one child profile card with name, grade id and display text, formatted birth and
     * enrollment dates, allergy and identifiers; the child must have a grade. A date of birth
     * without '-' is an epoch value converted to a string before formatting.
     */
    public static ProfileData getChildProfile(Child child){
        ProfileData profileData = new ProfileData();
        profileData.setFirstName(child.getFirstName());
        profileData.setLastName(child.getLastName());
        profileData.setGradeId(child.getGrade().getId());
        if (child.getDateOfBirth() != null) {
            if (child.getDateOfBirth().contains("-")) {
                profileData.setDob(DateUtils.getCommentDate(child.getDateOfBirth()));
            } else {
                profileData.setDob(DateUtils.getCommentDate(DateUtils.
                        getLongToString(child.getDateOfBirth())));
            }
        }
        profileData.setChild(true);
        profileData.setMediaUrl(child.getImageUrl());
        profileData.setDetails(child.getGrade().getDisplayText());
        profileData.setAllergy(child.getAllergy());
        profileData.setEnrollmentNumber(child.getEnrollmentNumber());
        profileData.setExternalReferenceStatus(child.getExternalReferenceStatus());
        profileData.setRollNumber(child.getRollNumber());
        profileData.setEnrollmentNumber(child.getEnrollmentNumber());
        if(child.getEnrollmentDate() != null)
            profileData.setEnrollmentDate((DateUtils.getCommentDate(child.getEnrollmentDate())));

        return profileData;

    }

    /**
     * On API 24 and above, resolves the uri to a file path through FileUtils.getPath. Any failure
     * there, including a null path that makes new File throw, is printed and leaves the result as
     * "". Below API 24 the uri's path component is returned directly.
     */
    public static String getPathFromUri(Context context, Uri uri){
        String path = "";
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           try {
               File file = new File(FileUtils.getPath(context, uri));
               path = file.getPath();
           }catch (Exception e){
               e.printStackTrace();
           }
       } else {
           path = uri.getPath();
       }
        return path;
    }

    /**
     * Looks up the MIME type for the extension MimeTypeMap reads from the end of url. An unknown
     * extension gives null, and so does a URL without one, for which getFileExtensionFromUrl
     * returns "".
     */
    public static String getMimeTypeFromPath(String url){
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Reads the extension of the file path through a file: Uri and MimeTypeMap. Extensions
     * containing ppt, xls, doc, txt or pdf then map to fixed MIME types, tested in that order, so
     * "pptx" maps to the PowerPoint type and "docx" to the Word type. Any other extension, such as
     * "png", is returned as it is, and an unreadable one gives "".
     */
    public static String getMimeType(Context context, String url) {
            String mimeType = "";
            Uri uri = Uri.fromFile(new File(url));
            if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = context.getContentResolver();
                mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                mimeType = fileExtension;
            }

            if(mimeType.contains("ppt")){
                mimeType = "application/vnd.ms-powerpoint";
            } else if(mimeType.contains("xls")){
                mimeType = "application/vnd.ms-excel";
            } else if(mimeType.contains("doc")){
                mimeType = "application/msword";
            } else if(mimeType.contains("txt")){
                mimeType = "text/plain";
            } else if(mimeType.contains("image")){
                mimeType = "image/jpg";
            } else if(mimeType.contains("pdf")){
                mimeType = "application/pdf";
            }
            return mimeType;
        }

    /**
     * Maps a MIME type by substring to a default file name or extension. Document types get a
     * fixed name such as "SD_PDF.pdf", the exact text "image/jpg" gets ".jpg", and anything else
     * gets "". So "image/jpeg" gives "".
     */
    public static String getFileExtension(String mimeType) {
        String extension = "";
        if (mimeType.contains("application/vnd.ms-powerpoint"))
            extension = "SD_PPT.ppt";
        else if (mimeType.contains("application/pdf"))
            extension = "SD_PDF.pdf";
        else if (mimeType.contains("application/vnd.ms-excel"))
            extension = "SD_XLS.xls";
        else if (mimeType.contains("application/msword"))
            extension = "wordfile.doc";
        else if (mimeType.contains("text/plain"))
            extension = "SD_TXT.txt";
        else if (mimeType.contains("image/jpg"))
            extension = ".jpg";

        return extension;
    }

    /**
     * Chooses a drawable for a document MIME type by substring match, falling back to
     * other_document for anything unmatched, images included.
     */
    public static int getFileIcon(String mimeType) {

        int icon = 0;
        if (mimeType.contains("application/vnd.ms-powerpoint"))
            icon = R.drawable.ppt_file_icon;
        else if (mimeType.contains("application/pdf"))
            icon = R.drawable.pdf_icon;
        else if (mimeType.contains("application/vnd.ms-excel"))
            icon = R.drawable.xls_file_icon;
        else if (mimeType.contains("application/msword"))
            icon = R.drawable.word_file_icon;
        else if (mimeType.contains("text/plain"))
            icon = R.drawable.text_file_icon;
        else
            icon = R.drawable.other_document;
        return icon;
    }

    /**
     * Normalises a type or extension string to one of five document MIME types by substring,
     * testing Word, PDF, PowerPoint, Excel and text in that order; anything unmatched defaults to
     * "application/pdf". Because Word is tested first, any input containing "doc" maps to Word,
     * including the PowerPoint type
     * "application/vnd.openxmlformats-officedocument.presentationml.presentation".
     */
    public static String getType(String mimeType){
        String type = "application/pdf";
        if(mimeType.contains("doc") || mimeType.contains("docx") || mimeType.contains("application/msword")){
            type = "application/msword";
        } else if(mimeType.contains("pdf") || mimeType.contains("application/pdf")){
            type = "application/pdf";
        } else if(mimeType.contains("ppt") || mimeType.contains("pptx") || mimeType.contains("application/vnd.ms-powerpoint")){
            type = "application/vnd.ms-powerpoint";
        } else if(mimeType.contains("xls") || mimeType.contains("xlsx") || mimeType.contains("application/vnd.ms-excel")){
            type = "application/vnd.ms-excel";
        } else if(mimeType.contains("txt") || mimeType.contains("text/plain")){
            type = "text/plain";
        }

        return type;
    }
}

/*
 * Keeps each signed-in user's offline copy of the app's data in one SQLite file, through a single
 * DatabaseHandler that SqliteHelper creates and exposes. The handler builds its schema from the
 * TABLES statements plus six generated store tables each for kits and category products. It reruns
 * that repeatable setup on every writable open and adds any missing Children columns. Reads turn
 * rows into pojos through the name-tolerant helpers index, string and number, so a column a query
 * did not select reads as null or 0. Most batch writes run in one transaction, either updating
 * then inserting or replacing by key. Messages are kept twice: as wallTable rows for lists and
 * search, and as chatDetailTable rows for the chat screen, matched by server id and thread, or by
 * local id before the server answers.
 */
package com.rennonor.SchoolDiary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.datalayer.DaycareQueries;
import com.rennonor.SchoolDiary.datalayer.MediaQueries;
import com.rennonor.SchoolDiary.dbflow.SchoolDiary;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.ChildResponse;
import com.rennonor.SchoolDiary.pojo.CreatedBy;
import com.rennonor.SchoolDiary.pojo.DayCareBase;
import com.rennonor.SchoolDiary.pojo.DaycareChildrenGroupResponse;
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.LastKnownLocation;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.pojo.MediaStore;
import com.rennonor.SchoolDiary.pojo.MessageDetails;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Notifications;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.pojo.Observations;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.Route;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.tasks.MediaTask;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user's own database, the file SchoolDiary_<userId>.db; the DBFlow tables
 * (Children, UserInfo, routes) live in the same file, so their tables carry the DBFlow columns
 * (Children's `middlename` as ContactQueries reads it).
 */
public class SqliteHelper {

    /**
     * The only member. Every query is a method of this handler, so callers go through mOpenHelper
     * and share the database connection SQLiteOpenHelper caches.
     */
    public final DatabaseHandler mOpenHelper;

    /**
     * Creating it touches no file. The database opens on the first getReadableDatabase or
     * getWritableDatabase call, or through open().
     */
    public SqliteHelper(Context context, long userId) {
        mOpenHelper = new DatabaseHandler(context, userId);
    }

    /**
     * One handler per user id. The handler keeps that id for its file name, for the wall queries,
     * which treat it as the signed-in user, and for DaycareQueries, MediaQueries and MediaTask.
     */
    public static class DatabaseHandler extends SQLiteOpenHelper {

        /**
         * Every statement is CREATE TABLE IF NOT EXISTS, so onCreate can run on every open and
         * every upgrade without touching existing data. Tables with a primary key take
         * CONFLICT_REPLACE writes as upserts. Tables without one (Notifications, FieldEntries,
         * StaticMedia, Store_Cart and others) take duplicates unless the writer deletes first.
         * Column names keep their exact spelling (`lasttname`, `createdByFristName`, ChennelList)
         * because every read and write below uses the same names.
         */
        private static final String[] TABLES = {
                "CREATE TABLE IF NOT EXISTS `Children`(`id` INTEGER, `firstname` TEXT, `middlename` TEXT, `lasttname` TEXT,"
                        + " `fullname` TEXT, `dob` INTEGER, `gradeid` INTEGER, `inRouteId` INTEGER, `outRouteId` INTEGER,"
                        + " `parentid` INTEGER, `imageurl` TEXT, `allergy` TEXT, `status` TEXT, `enrollmentNumber` TEXT,"
                        + " `externalReferenceStatus` TEXT, `rollNumber` INTEGER, `scholarNumber` TEXT, `controlNumber` TEXT,"
                        + " `motherName` TEXT, `fatherName` TEXT, PRIMARY KEY(`id`))",
                "CREATE TABLE IF NOT EXISTS `UserInfo`(`serveruserid` INTEGER, `firstname` TEXT, `middleName` TEXT,"
                        + " `lastname` TEXT, `child_details` TEXT, `role` TEXT, `imageurl` TEXT, `phonenumber` TEXT,"
                        + " `emailaddress` TEXT, `birthday` TEXT, `userCategory` TEXT, `gradeSubjects` TEXT,"
                        + " `alternatePhone` TEXT, `alternatePhoneRelation` TEXT, `relation` TEXT, `address` TEXT,"
                        + " PRIMARY KEY(`serveruserid`))",
                "CREATE TABLE IF NOT EXISTS `routes`(`id` INTEGER, `name` TEXT, `vehicleNumber` TEXT, `startLatitude` REAL,"
                        + " `startLongitude` REAL, `endLatitude` REAL, `endLongitude` REAL, PRIMARY KEY(`id`))",
                "CREATE TABLE IF NOT EXISTS Grades(id INTEGER PRIMARY KEY, name TEXT, sectionName TEXT, displayText TEXT)",
                "CREATE TABLE IF NOT EXISTS DaycareChildren(id INTEGER PRIMARY KEY, checkInTime TEXT, checkOutTime TEXT,"
                        + " inDayCare INTEGER)",
                "CREATE TABLE IF NOT EXISTS ChennelList(channelId INTEGER PRIMARY KEY, name TEXT, canWrite INTEGER, type TEXT,"
                        + " unreadMessagesCount INTEGER, unreadNewsMessagesCount INTEGER, unreadAlertMessagesCount INTEGER,"
                        + " unreadHomeworkMessagesCount INTEGER, vcURL TEXT, wbURL TEXT, vcLastNVideoUsers INTEGER,"
                        + " channelGradeId INTEGER, isPinned INTEGER, showVcIcon INTEGER, headerText TEXT)",
                "CREATE TABLE IF NOT EXISTS ChannelMessages(messageId INTEGER PRIMARY KEY, createdOn TEXT, updatedOn TEXT,"
                        + " channelId INTEGER, sticky INTEGER, isReplyEnabled INTEGER, replyThreadId INTEGER, text TEXT,"
                        + " type TEXT, messageReadUsersCount INTEGER, readByMe INTEGER, CreatedByFirstName TEXT,"
                        + " CreatedByLastName TEXT, ChannelCreatedById INTEGER, channelName TEXT, status TEXT, subType TEXT,"
                        + " academicYearId TEXT, isRead INTEGER)",
                "CREATE TABLE IF NOT EXISTS ChannelAttachment(attachmentId INTEGER, messageId INTEGER, fileName TEXT,"
                        + " mimeType TEXT, thumbUrl TEXT, url TEXT, mediaPath TEXT)",
                "CREATE TABLE IF NOT EXISTS ContactTags(id TEXT PRIMARY KEY, name TEXT, members TEXT)",
                "CREATE TABLE IF NOT EXISTS TagEntries(tagId INTEGER PRIMARY KEY, tagName TEXT)",
                "CREATE TABLE IF NOT EXISTS NoticeTags(messageId INTEGER, tagId INTEGER, isOwned TEXT,"
                        + " PRIMARY KEY(messageId, tagId))",
                "CREATE TABLE IF NOT EXISTS AttachmentTags(attachmentId INTEGER, tagId INTEGER, isOwned TEXT,"
                        + " PRIMARY KEY(attachmentId, tagId))",
                "CREATE TABLE IF NOT EXISTS DaycareGroups(daycaregroupid INTEGER, childId INTEGER)",
                "CREATE TABLE IF NOT EXISTS FieldEntries(correlationid INTEGER, key TEXT, value TEXT, timestamp TEXT,"
                        + " headerkey TEXT, daycaregroupid INTEGER, url TEXT, fileName TEXT, mimeType TEXT, thumbUrl TEXT)",
                "CREATE TABLE IF NOT EXISTS StaticMedia(referenceId INTEGER, type TEXT, fileName TEXT, mimeType TEXT,"
                        + " url TEXT, thumbUrl TEXT, timestamp TEXT)",
                "CREATE TABLE IF NOT EXISTS ExamReport(academicYearId INTEGER, termId INTEGER, subTermId INTEGER,"
                        + " subTermTestId INTEGER, childId INTEGER, downloadedDate TEXT, publishedDate TEXT, url TEXT,"
                        + " mediaPath TEXT)",
                "CREATE TABLE IF NOT EXISTS chatDetailTable(localId INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
                        + " threadId INTEGER, createdById INTEGER, recipientId INTEGER, recipientFirstName TEXT,"
                        + " recipientLastname TEXT, message TEXT, msgType TEXT, mediaUrl TEXT, mediaPath TEXT,"
                        + " timestamp TEXT, isDelivered INTEGER, isSeen INTEGER, isFailed INTEGER, channelMessageId INTEGER,"
                        + " isHomeWork INTEGER, createdByFirstName TEXT, createdByLastName TEXT, createdByImageUrl TEXT,"
                        + " createdByRole TEXT, recipientImgUrl TEXT, thumbUrl TEXT, messageStatus TEXT, status TEXT,"
                        + " threadStatus TEXT, isRead INTEGER)",
                "CREATE TABLE IF NOT EXISTS Notifications(type TEXT, message TEXT, displayTime TEXT, timestamp TEXT,"
                        + " metaId INTEGER, threadId INTEGER, channelId INTEGER, childId INTEGER, gradeId INTEGER,"
                        + " orderId INTEGER, metaType TEXT, status TEXT)",
                "CREATE TABLE IF NOT EXISTS EYFSEntries(entryId INTEGER PRIMARY KEY, childId INTEGER, date TEXT,"
                        + " trackNextStep INTEGER, completed INTEGER, status TEXT, entry TEXT)",
                "CREATE TABLE IF NOT EXISTS EYFSTrackedEntries(entryId INTEGER, trackedEntryId INTEGER)",
                "CREATE TABLE IF NOT EXISTS ObservationHeaders(type TEXT, header TEXT)",
                "CREATE TABLE IF NOT EXISTS LearningOutcomeFields(id INTEGER PRIMARY KEY, text TEXT, headerText TEXT)",
                "CREATE TABLE IF NOT EXISTS GradeTimeTable(gradeId INTEGER, fromDate TEXT, toDate TEXT, dayPlans TEXT)",
                "CREATE TABLE IF NOT EXISTS wallTable(id INTEGER PRIMARY KEY, localId TEXT, threadId INTEGER,"
                        + " broadcastId INTEGER, channelMessageId INTEGER, childId INTEGER, isHomeWork INTEGER, msgType TEXT,"
                        + " msgText TEXT, mediaPath TEXT, mediaUrl TEXT, thumbUrl TEXT, mimeType TEXT, timestamp TEXT,"
                        + " createdById INTEGER, createdByFristName TEXT, createdByLastName TEXT, createdByImgUrl TEXT,"
                        + " createdByRole TEXT, recipientFirstName TEXT, recipientLastname TEXT, recipientImgUrl TEXT,"
                        + " recipients TEXT, tags TEXT, mediaKeys TEXT, schedule TEXT, status TEXT, threadStatus TEXT,"
                        + " tagName TEXT, childName TEXT, category TEXT, replies INTEGER, reviewedById INTEGER, isFail INTEGER,"
                        + " isDelivered INTEGER, read INTEGER, isSeen INTEGER, isOwned INTEGER, replyEnabled INTEGER)",
                "CREATE TABLE IF NOT EXISTS Store_Category(id INTEGER, name TEXT, priority INTEGER, vendorId INTEGER)",
                "CREATE TABLE IF NOT EXISTS Store_Vendor(id INTEGER, categoryId INTEGER, childId INTEGER)",
                "CREATE TABLE IF NOT EXISTS Store_Cart(productId INTEGER, skuId INTEGER, quantity INTEGER, childId INTEGER,"
                        + " vendorId INTEGER)",
                "CREATE TABLE IF NOT EXISTS StoreDeliverToFields(name TEXT, isOptional INTEGER, dataType TEXT, regex TEXT,"
                        + " placeholder TEXT, maxLength INTEGER, minLength INTEGER, value TEXT)",
        };

        /** The store's tables: a kit's products (StoreQueries reads them) and the products of a category. */
        private static final String KIT = "Store_Kit_Product", PRODUCT = "Store_Product";

        /** Columns of Children beyond DBFlow's, added also when DBFlow made the table first. */
        private static final String[] CHILDREN_COLUMNS = {"bloodGroup TEXT", "largeImageUrl TEXT",
                "enrollmentDate TEXT", "inRouteAlertDistance INTEGER", "outRouteAlertDistance INTEGER"};

        /**
         * The account the file belongs to. getAllWallItems compares each thread's first writer
         * with it to tell the inbox from the outbox.
         */
        private final long userId;

        public DatabaseHandler(Context context, long userId) {
            // The version is SchoolDiary.VERSION, so the file is upgraded when that constant
            // rises. onUpgrade only re-runs onCreate, so an upgrade itself adds missing tables and
            // never drops or alters one.
            super(context, "SchoolDiary_" + userId + ".db", null, SchoolDiary.VERSION);
            this.userId = userId;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onOpen and onUpgrade call onCreate again on purpose. Repeating this loop changes
            // nothing for tables that already exist.
            for (String table : TABLES) {
                db.execSQL(table);
            }
            // Builds the same six tables for each store name. With KIT they are
            // Store_Kit_Products, Store_Kit_Product_Media, Store_Kit_Product_Attributes,
            // Store_Kit_Product_Skus, Store_Kit_Product_Skus_Media and
            // Store_Kit_Product_Skus_Attributes; the same six are built under Store_Product.
            // store(isKit) picks the prefix for every store query below.
            for (String store : new String[]{KIT, PRODUCT}) {
                // Only the kit product table gets PRIMARY KEY(id, childId), so a kit product is
                // one row per child whatever its vendor. Store_Products has no key, so
                // addProduct's update-before-insert is what keeps one row per id, child and
                // vendor.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + store + "s(id INTEGER, title TEXT, description TEXT, childId INTEGER,"
                        + " vendorId INTEGER, categoryId INTEGER, mandatory INTEGER, minimumQuantity INTEGER"
                        + (store.equals(KIT) ? ", PRIMARY KEY(id, childId))" : ")"));
                // Media rows are keyed by productId alone, so a product's images are shared by
                // every child and vendor that lists it.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + store + "_Media(productId INTEGER, url TEXT, isCover INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + store + "_Attributes(id INTEGER, productId INTEGER, type TEXT, name TEXT,"
                        + " recommendedValue TEXT)");
                // The sku id is the primary key, so one sku row is shared by every child listing
                // that sku, and addSku's REPLACE rewrites it for all of them.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + store + "_Skus(id INTEGER PRIMARY KEY, productId INTEGER, price REAL,"
                        + " priceId INTEGER, type TEXT, description TEXT, availableQuantity INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + store + "_Skus_Media(skuId INTEGER, url TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + store + "_Skus_Attributes(id INTEGER, skuId INTEGER, type TEXT,"
                        + " value TEXT, description TEXT, exchangeSizeValue TEXT)");
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // A read-only handle cannot run CREATE or ALTER, so the schema work waits for a
            // writable open.
            if (db.isReadOnly()) return;
            // Creates any table still missing, which covers a file that DBFlow created first with
            // only its own tables.
            onCreate(db);
            ArrayList<String> columns = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(Children)", null)) {
                while (cursor.moveToNext()) columns.add(string(cursor, "name").toLowerCase());
            }
            for (String column : CHILDREN_COLUMNS) {
                // Only the text before the first space is compared: "bloodGroup TEXT" checks for
                // "bloodgroup". ADD COLUMN runs only when that column is absent, because adding an
                // existing column fails.
                if (!columns.contains(column.split(" ")[0].toLowerCase())) {
                    db.execSQL("ALTER TABLE Children ADD COLUMN " + column);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        public void open() {
            // Opens the file now rather than on the first query. This runs onCreate on a new file,
            // onUpgrade on an older version, and onOpen every time.
            getWritableDatabase();
        }

        /** A column by name in any case: DBFlow and the queries spell some names differently. */
        private static int index(Cursor cursor, String column) {
            // Scans the cursor's column names in order. The first case-insensitive match wins, and
            // -1 means the query did not select that column.
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(column)) return i;
            }
            return -1;
        }

        private static String string(Cursor cursor, String column) {
            int index = index(cursor, column);
            // Null both for a column the query did not select and for a stored NULL, so a row
            // mapper works on plain and joined queries alike.
            return index == -1 || cursor.isNull(index) ? null : cursor.getString(index);
        }

        private static long number(Cursor cursor, String column) {
            int index = index(cursor, column);
            // A column the query did not select reads as 0. For example, child() on a plain
            // Children query gets inDayCare 0, which it reads as false.
            return index == -1 ? 0 : cursor.getLong(index);
        }

        // grades

        /** With clearOld the list replaces every stored grade, else it is added to them. */
        public void addAllGrades(List<Grade> grades, boolean clearOld) {
            // All writes share one transaction. If any insert throws, endTransaction runs without
            // setTransactionSuccessful and rolls everything back, the clearing delete included, so
            // the old grades stay.
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                if (clearOld) {
                    db.delete("Grades", null, null);
                }
                for (Grade grade : grades) {
                    // A null entry in the list is skipped rather than failing the whole batch.
                    if (grade == null) continue;
                    ContentValues values = new ContentValues();
                    values.put("id", grade.getId());
                    values.put("name", grade.getName());
                    values.put("sectionName", grade.getSectionName());
                    values.put("displayText", grade.getDisplayText());
                    // REPLACE on the id primary key overwrites a stored grade whole. With clearOld
                    // false, the list therefore both adds new grades and refreshes known ones.
                    db.insertWithOnConflict("Grades", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private static Grade grade(Cursor cursor) {
            Grade grade = new Grade();
            grade.setId(number(cursor, "id"));
            grade.setName(string(cursor, "name"));
            grade.setSectionName(string(cursor, "sectionName"));
            grade.setDisplayText(string(cursor, "displayText"));
            return grade;
        }

        public Grade getGradeById(Long gradeId) {
            // A null gradeId becomes the text "null", which matches no row, so the result is null
            // just as for an unknown id.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM Grades WHERE id = ?",
                    new String[]{String.valueOf(gradeId)})) {
                return cursor.moveToFirst() ? grade(cursor) : null;
            }
        }

        public ArrayList<Grade> getAllGrades() {
            ArrayList<Grade> grades = new ArrayList<>();
            // Sorted by displayText as text; rows with a NULL displayText come first.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM Grades ORDER BY displayText", null)) {
                while (cursor.moveToNext()) grades.add(grade(cursor));
            }
            return grades;
        }

        // contacts (the DBFlow table UserInfo)

        private static MyContact contact(Cursor cursor) {
            // Maps a UserInfo row using DBFlow's column names. index() ignores case, so
            // "middleName" finds the column whatever case DBFlow gave it.
            MyContact contact = new MyContact();
            contact.setId(number(cursor, "serveruserid"));
            contact.setFirstName(string(cursor, "firstname"));
            contact.setMiddleName(string(cursor, "middleName"));
            contact.setLastName(string(cursor, "lastname"));
            contact.setRole(string(cursor, "role"));
            contact.setImageUrl(string(cursor, "imageurl"));
            contact.setEmail(string(cursor, "emailaddress"));
            // Both phones go through phone(), so a contact always has Phone objects even when the
            // columns are empty.
            contact.setPhone(phone(string(cursor, "phonenumber")));
            contact.setAlternatePhone(phone(string(cursor, "alternatePhone")));
            contact.setDateOfBirth(string(cursor, "birthday"));
            contact.setRelation(string(cursor, "relation"));
            contact.setAlternatePhoneRelation(string(cursor, "alternatePhoneRelation"));
            contact.setAddressText(string(cursor, "address"));
            contact.setChildrenDetails(string(cursor, "child_details"));
            // userCategory holds a comma-separated list. " teacher , admin " is trimmed and split
            // around commas and their spaces into [teacher, admin]; NULL or blank gives an empty
            // list. Copying into a new ArrayList makes the list resizable, which Arrays.asList is
            // not.
            String categories = string(cursor, "userCategory");
            contact.setUserCategory(new ArrayList<>(categories == null || categories.trim().isEmpty()
                    ? new ArrayList<String>() : Arrays.asList(categories.trim().split("\\s*,\\s*"))));
            // gradeSubjects holds a JSON array. Gson returns null for a NULL column, so such a
            // contact carries a null list, not an empty one.
            contact.setGradeSubjects(new Gson().<ArrayList<MyContact.GradeSubject>>fromJson(string(cursor, "gradeSubjects"),
                    new TypeToken<ArrayList<MyContact.GradeSubject>>() {}.getType()));
            return contact;
        }

        /** A stored number (country code and number as one text, as IOUtils writes it); none is an empty one. */
        private static MyContact.Phone phone(String number) {
            MyContact.Phone phone = new MyContact.Phone();
            // A missing number becomes "", so readers of the national number never get null.
            phone.setNationalNumber(number == null ? "" : number);
            return phone;
        }

        /** Runs the given query over UserInfo, or reads every contact when it is null. */
        public ArrayList<MyContact> getAllContacts(String selectQuery) {
            ArrayList<MyContact> contacts = new ArrayList<>();
            // The caller's query runs with no bind arguments, so any value must already be in its
            // SQL text. It must select UserInfo columns for contact() to fill the fields; any it
            // leaves out read as null or 0.
            String query = selectQuery != null ? selectQuery : "SELECT * FROM UserInfo";
            try (Cursor cursor = getReadableDatabase().rawQuery(query, null)) {
                while (cursor.moveToNext()) contacts.add(contact(cursor));
            }
            return contacts;
        }

        public MyContact getContact(String contactId) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM UserInfo WHERE serveruserid = ?",
                    new String[]{contactId})) {
                // Null when no contact has that id.
                return cursor.moveToFirst() ? contact(cursor) : null;
            }
        }

        public MyContact getContacts(long contactId) {
            // Formats the id as text and delegates to getContact.
            return getContact(String.valueOf(contactId));
        }

        /** The contact with its children's names (child_details) and its children on the device. */
        public MyContact getContactWithChildDetail(String contactId) {
            MyContact contact = getContact(contactId);
            // Children are matched on Children.parentid equal to the contact's serveruserid.
            // child() reads each parent with getContact, which loads no children, so the lookup
            // does not recurse.
            if (contact != null) contact.setChildren(getChildrenByParent(contact.getId()));
            return contact;
        }

        // channels

        public void addChannels(List<Channel> channels) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // The whole list is cleared first so channels the server dropped disappear.
                // Because the delete is inside the transaction, a failed insert brings the old
                // list back.
                db.delete("ChennelList", null, null);
                for (Channel channel : channels) {
                    ContentValues values = new ContentValues();
                    values.put("channelId", channel.getChannelId());
                    values.put("name", channel.getName());
                    // A Boolean in ContentValues is bound as 1 or 0, which channel() reads back
                    // with == 1.
                    values.put("canWrite", channel.isCanWrite());
                    values.put("type", channel.getType());
                    values.put("headerText", channel.getHeaderText());
                    values.put("unreadMessagesCount", channel.getUnreadMessagesCount());
                    values.put("unreadNewsMessagesCount", channel.getUnreadNewsMessagesCount());
                    values.put("unreadAlertMessagesCount", channel.getUnreadAlertMessagesCount());
                    values.put("unreadHomeworkMessagesCount", channel.getUnreadHomeworkMessagesCount());
                    values.put("vcURL", channel.getVcUrl());
                    values.put("wbURL", channel.getWbUrl());
                    values.put("vcLastNVideoUsers", channel.getVcLastNVideoUsers());
                    values.put("channelGradeId", channel.getGradeId());
                    values.put("isPinned", channel.isPinned());
                    // The showVcIcon column stores isEnableVC; channel() maps it back through
                    // setEnableVC.
                    values.put("showVcIcon", channel.isEnableVC() ? 1 : 0);
                    db.insertWithOnConflict("ChennelList", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private static Channel channel(Cursor cursor) {
            Channel channel = new Channel();
            channel.setChannelId(number(cursor, "channelId"));
            channel.setName(string(cursor, "name"));
            // A flag is true only when stored as exactly 1. NULL or any other number reads as
            // false.
            channel.setCanWrite(number(cursor, "canWrite") == 1);
            channel.setType(string(cursor, "type"));
            channel.setHeaderText(string(cursor, "headerText"));
            channel.setUnreadMessagesCount(number(cursor, "unreadMessagesCount"));
            channel.setUnreadNewsMessagesCount(number(cursor, "unreadNewsMessagesCount"));
            channel.setUnreadAlertMessagesCount(number(cursor, "unreadAlertMessagesCount"));
            channel.setUnreadHomeworkMessagesCount(number(cursor, "unreadHomeworkMessagesCount"));
            channel.setVcUrl(string(cursor, "vcURL"));
            channel.setWbUrl(string(cursor, "wbURL"));
            // Stored as INTEGER and narrowed to int here.
            channel.setVcLastNVideoUsers((int) number(cursor, "vcLastNVideoUsers"));
            channel.setGradeId(number(cursor, "channelGradeId"));
            channel.setPinned(number(cursor, "isPinned") == 1);
            channel.setEnableVC(number(cursor, "showVcIcon") == 1);
            return channel;
        }

        public ArrayList<Channel> getChannels() {
            ArrayList<Channel> channels = new ArrayList<>();
            // Pinned channels (isPinned 1) come before the rest. Each group is then sorted by name
            // without regard to letter case, so "art" comes before "Biology".
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT * FROM ChennelList ORDER BY isPinned DESC, name COLLATE NOCASE", null)) {
                while (cursor.moveToNext()) channels.add(channel(cursor));
            }
            return channels;
        }

        public Channel getChannelById(long channelId) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM ChennelList WHERE channelId = ?",
                    new String[]{String.valueOf(channelId)})) {
                // An uncached channel reads as an empty one (id 0, no type): its callers then load the channels
                return cursor.moveToFirst() ? channel(cursor) : new Channel();
            }
        }

        // children (the DBFlow table Children; dob in milliseconds, as the pojo's dateOfBirth)

        private static ContentValues childValues(Child child) {
            // Keys follow the Children table's spelling. "middleName" reaches DBFlow's
            // `middlename` because SQLite column names ignore case. The grade, parent and route
            // ids are put only when that object is present, so an update leaves those stored links
            // alone; every other column is overwritten, with NULL when the value is null.
            ContentValues values = new ContentValues();
            values.put("id", child.getId());
            values.put("firstname", child.getFirstName());
            values.put("middleName", child.getMiddleName());
            values.put("lasttname", child.getLastName());
            values.put("fullname", child.getFullName());
            // dob is stored as epoch milliseconds. When DateUtils cannot give a date, NULL is
            // stored.
            values.put("dob", millis(child.getDateOfBirth()));
            if (child.getGrade() != null) values.put("gradeid", child.getGrade().getId());
            if (child.getParent() != null) values.put("parentid", child.getParent().getId());
            if (child.getInRoute() != null) values.put("inRouteId", child.getInRoute().getId());
            if (child.getOutRoute() != null) values.put("outRouteId", child.getOutRoute().getId());
            values.put("imageurl", child.getImageUrl());
            // largeImageUrl, bloodGroup, enrollmentDate and the two alert distances are the
            // columns onOpen adds. That is why they exist even in a table DBFlow built.
            values.put("largeImageUrl", child.getLargeImageUrl());
            values.put("allergy", child.getAllergy());
            values.put("bloodGroup", child.getBloodGroup());
            values.put("status", child.getStatus());
            values.put("enrollmentNumber", child.getEnrollmentNumber());
            values.put("enrollmentDate", child.getEnrollmentDate());
            values.put("externalReferenceStatus", child.getExternalReferenceStatus());
            values.put("rollNumber", child.getRollNumber());
            values.put("scholarNumber", child.getScholarNumber());
            values.put("controlNumber", child.getControlNumber());
            values.put("motherName", child.getMotherName());
            values.put("fatherName", child.getFatherName());
            values.put("inRouteAlertDistance", child.getInRouteAlertDistance());
            values.put("outRouteAlertDistance", child.getOutRouteAlertDistance());
            return values;
        }

        private static Long millis(String dateOfBirth) {
            Date date = DateUtils.getBirthdayDate(dateOfBirth);
            return date == null ? null : date.getTime();
        }

        /**
         * Turns a Children row into a Child, then loads its grade, parent and both routes with
         * four more queries. A list of n children therefore costs 1 + 4n queries.
         */
        private Child child(Cursor cursor) {
            Child child = new Child();
            child.setId(number(cursor, "id"));
            child.setFirstName(string(cursor, "firstname"));
            child.setMiddleName(string(cursor, "middleName"));
            child.setLastName(string(cursor, "lasttname"));
            child.setFullName(string(cursor, "fullname"));
            // dob is read back as text, so stored milliseconds return as digits: 1262304000000
            // comes back as the string "1262304000000", not as the text that was written in.
            child.setDateOfBirth(string(cursor, "dob"));
            child.setImageUrl(string(cursor, "imageurl"));
            child.setLargeImageUrl(string(cursor, "largeImageUrl"));
            child.setAllergy(string(cursor, "allergy"));
            child.setBloodGroup(string(cursor, "bloodGroup"));
            child.setStatus(string(cursor, "status"));
            child.setEnrollmentNumber(string(cursor, "enrollmentNumber"));
            child.setEnrollmentDate(string(cursor, "enrollmentDate"));
            child.setExternalReferenceStatus(string(cursor, "externalReferenceStatus"));
            child.setRollNumber((int) number(cursor, "rollNumber"));
            child.setScholarNumber(string(cursor, "scholarNumber"));
            child.setControlNumber(string(cursor, "controlNumber"));
            child.setMotherName(string(cursor, "motherName"));
            child.setFatherName(string(cursor, "fatherName"));
            child.setInRouteId(number(cursor, "inRouteId"));
            child.setOutRouteId(number(cursor, "outRouteId"));
            child.setInRouteAlertDistance(number(cursor, "inRouteAlertDistance"));
            child.setOutRouteAlertDistance(number(cursor, "outRouteAlertDistance"));
            // These three columns exist only in the daycare joins. From a plain Children query
            // they read as null, null and false.
            child.setCheckInTime(string(cursor, "checkInTime"));
            child.setCheckOutTime(string(cursor, "checkOutTime"));
            child.setInDayCare(number(cursor, "inDayCare") == 1);
            // A link that was never stored reads as 0, so the lookups ask for grade 0, contact "0"
            // and route 0. Each gives null unless such a row exists.
            child.setGrade(getGradeById(number(cursor, "gradeid")));
            child.setParent(getContact(String.valueOf(number(cursor, "parentid"))));
            child.setInRoute(getRoute(number(cursor, "inRouteId")));
            child.setOutRoute(getRoute(number(cursor, "outRouteId")));
            return child;
        }

        private ArrayList<Child> children(String query, String... args) {
            ArrayList<Child> children = new ArrayList<>();
            // Binds the text arguments in order and maps each row; the try-with-resources closes
            // the cursor.
            try (Cursor cursor = getReadableDatabase().rawQuery(query, args)) {
                while (cursor.moveToNext()) children.add(child(cursor));
            }
            return children;
        }

        public Child getChildByID(long childId) {
            ArrayList<Child> children = children("SELECT * FROM Children WHERE id = ?", String.valueOf(childId));
            // id is the primary key, so there is at most one row; null when the child is not
            // stored.
            return children.isEmpty() ? null : children.get(0);
        }

        public ArrayList<Child> getChildrenByParent(long parentId) {
            // Filters on the parentid written by updateChildrenAdmin or
            // addChildrenFromChildResponse, and sorts by first name ignoring case.
            return children("SELECT * FROM Children WHERE parentid = ? ORDER BY firstname COLLATE NOCASE",
                    String.valueOf(parentId));
        }

        public ArrayList<Child> getChildrenDetailsByParent(long parentId) {
            // Same query as getChildrenByParent.
            return getChildrenByParent(parentId);
        }

        public ArrayList<Child> getAllChildren() {
            return children("SELECT * FROM Children ORDER BY firstname COLLATE NOCASE");
        }

        public ArrayList<Child> getChildrenByGradeId(long gradeId) {
            // Formats the id as text and delegates to getChildren.
            return getChildren(String.valueOf(gradeId));
        }

        public ArrayList<Child> getChildren(String gradeId) {
            // The id arrives as text. Because the column has INTEGER affinity, SQLite compares
            // numerically, so "12" matches 12.
            return children("SELECT * FROM Children WHERE gradeid = ? ORDER BY firstname COLLATE NOCASE", gradeId);
        }

        /** Stores or refreshes each child; columns the child doesn't carry keep their stored value. */
        public void updateChildrenAdmin(List<Child> children) {
            // Every child is written in one transaction.
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (Child child : children) {
                    ContentValues values = childValues(child);
                    // Updates first and inserts only when no row has the id. A REPLACE would
                    // delete the row and lose the columns the child does not carry: the
                    // DBFlow-only ones and the links childValues leaves out.
                    if (db.update("Children", values, "id = ?", new String[]{String.valueOf(child.getId())}) == 0) {
                        db.insert("Children", null, values);
                    }
                    // The child's grade is upserted too, so getGradeById finds it when the child
                    // is read back. addAllGrades opens a nested transaction on the same
                    // connection, which commits or rolls back together with this one.
                    if (child.getGrade() != null) addAllGrades(java.util.Collections.singletonList(child.getGrade()), false);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void updateChildren(List<Child> children) {
            // Same as updateChildrenAdmin.
            updateChildrenAdmin(children);
        }

        /** The signed-in parent's children as the user response lists them. */
        public void addChildrenFromChildResponse(long parentId, List<ChildResponse> children) {
            // Null does nothing. The response carries only names, images and reference numbers, so
            // only those columns and parentid are written.
            if (children == null) return;
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (ChildResponse response : children) {
                    ContentValues values = new ContentValues();
                    values.put("id", response.getId());
                    values.put("firstname", response.getFirstName());
                    values.put("lasttname", response.getLastName());
                    values.put("imageurl", response.getImageUrl());
                    values.put("largeImageUrl", response.getLargeImageUrl());
                    values.put("controlNumber", response.getControlNumber());
                    values.put("enrollmentNumber", response.getEnrollmentNumber());
                    values.put("externalReferenceStatus", response.getExternalReferenceStatus());
                    // parentid is the caller's parent id, not a value read from the response.
                    values.put("parentid", parentId);
                    // Updates first so the columns this response lacks (dob, grade, routes) keep
                    // their stored values; inserts only for a new child.
                    if (db.update("Children", values, "id = ?", new String[]{String.valueOf(response.getId())}) == 0) {
                        db.insert("Children", null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // routes (the DBFlow table routes)

        private static Route route(Cursor cursor) {
            Route route = new Route();
            route.setId(number(cursor, "id"));
            route.setName(string(cursor, "name"));
            // Reads with getColumnIndex directly, which assumes the query selected these columns;
            // both route queries here select *.
            route.setStartLocation(new LastKnownLocation(cursor.getDouble(cursor.getColumnIndex("startLatitude")),
                    cursor.getDouble(cursor.getColumnIndex("startLongitude"))));
            route.setEndLocation(new LastKnownLocation(cursor.getDouble(cursor.getColumnIndex("endLatitude")),
                    cursor.getDouble(cursor.getColumnIndex("endLongitude"))));
            return route;
        }

        public Route getRoute(Long routeId) {
            // A null id returns null without a query. child() never passes null, since number()
            // yields 0.
            if (routeId == null) return null;
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM routes WHERE id = ?",
                    new String[]{String.valueOf(routeId)})) {
                return cursor.moveToFirst() ? route(cursor) : null;
            }
        }

        public List<Route> getAllRoute() {
            List<Route> routes = new ArrayList<>();
            // Sorted by name without regard to letter case.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM routes ORDER BY name COLLATE NOCASE", null)) {
                while (cursor.moveToNext()) routes.add(route(cursor));
            }
            return routes;
        }

        // daycare children

        /** The daycare's children replace the stored list; the children themselves are stored too. */
        public void addDayCareChildren(List<Child> children) {
            // Null does nothing. The children are stored in Children first so the joins in
            // getDayCareChildByID and getAllDaycareChildren find them.
            if (children == null) return;
            updateChildrenAdmin(children);
            SQLiteDatabase db = getWritableDatabase();
            // The daycare list is then emptied and rebuilt. Children missing from the new list
            // drop out of it, while their Children rows stay.
            db.delete("DaycareChildren", null, null);
            updateDayCareChildren(children);
        }

        public void updateDayCareChildren(List<Child> children) {
            SQLiteDatabase db = getWritableDatabase();
            for (Child child : children) {
                ContentValues values = new ContentValues();
                values.put("id", child.getId());
                values.put("checkInTime", child.getCheckInTime());
                values.put("checkOutTime", child.getCheckOutTime());
                values.put("inDayCare", child.isInDayCare() ? 1 : 0);
                // REPLACE on the id key overwrites a child's check-in state whole. Called on its
                // own, this refreshes the listed children and leaves the others in the list.
                db.insertWithOnConflict("DaycareChildren", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        public void removeDayCareChildren(Child child) {
            // Only the daycare row goes; the child stays in Children.
            getWritableDatabase().delete("DaycareChildren", "id = ?", new String[]{String.valueOf(child.getId())});
        }

        public Child getDayCareChildByID(long childId) {
            // The inner join returns the child only when both tables hold it. The check-in columns
            // are selected by name because c.* has none of them.
            ArrayList<Child> children = children("SELECT c.*, dc.checkInTime, dc.checkOutTime, dc.inDayCare"
                    + " FROM DaycareChildren dc JOIN Children c ON c.id = dc.id WHERE dc.id = ?", String.valueOf(childId));
            // When the child is not in daycare, an empty Child (id 0) is returned instead of null.
            return children.isEmpty() ? new Child() : children.get(0);
        }

        public List<Child> getAllDaycareChildren(long gradeId) {
            // Filtered by the child's grade in Children and sorted by first name ignoring case.
            return children("SELECT c.*, dc.checkInTime, dc.checkOutTime, dc.inDayCare FROM DaycareChildren dc"
                    + " JOIN Children c ON c.id = dc.id WHERE c.gradeid = ? ORDER BY c.firstname COLLATE NOCASE",
                    String.valueOf(gradeId));
        }

        // contact tags (groups of contacts; members kept as JSON)

        /** With clearOld the list replaces every stored tag, else it is added to them. */
        public void addTags(List<Tag> tags, boolean clearOld) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // With clearOld, the delete and all inserts commit together, so a failure keeps
                // the previous tags.
                if (clearOld) db.delete("ContactTags", null, null);
                for (Tag tag : tags) {
                    ContentValues values = new ContentValues();
                    values.put("id", tag.getId());
                    values.put("name", tag.getName());
                    // Members are stored as a JSON array; tag() parses them back with the same
                    // element type.
                    values.put("members", new Gson().toJson(tag.getMembers()));
                    // REPLACE on the text id overwrites a stored tag whole.
                    db.insertWithOnConflict("ContactTags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private static Tag tag(Cursor cursor) {
            Tag tag = new Tag();
            tag.setId(string(cursor, "id"));
            tag.setName(string(cursor, "name"));
            // A NULL members column parses to null, so such a tag has no member list rather than
            // an empty one.
            tag.setMembers(new Gson().<ArrayList<Tag.Memb>>fromJson(string(cursor, "members"),
                    new TypeToken<ArrayList<Tag.Memb>>() { }.getType()));
            return tag;
        }

        public Tag getTagByID(String tagId) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM ContactTags WHERE id = ?",
                    new String[]{tagId})) {
                return cursor.moveToFirst() ? tag(cursor) : null;
            }
        }

        public List<Tag> getAllTag() {
            List<Tag> tags = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM ContactTags ORDER BY name COLLATE NOCASE", null)) {
                while (cursor.moveToNext()) tags.add(tag(cursor));
            }
            return tags;
        }

        // channel messages (the columns ChannelQueries and TagQueries read)

        public void addChannelMessages(List<ChannelMessage> messages) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Each message is upserted whole by messageId, and its attachment rows are deleted
                // and inserted again from it. The stored attachments therefore match the copy just
                // stored.
                for (ChannelMessage message : messages) {
                    ContentValues values = new ContentValues();
                    values.put("messageId", message.getMessageId());
                    values.put("createdOn", message.getCreatedOn());
                    values.put("updatedOn", message.getUpdatedOn());
                    values.put("channelId", message.getChannelId());
                    values.put("sticky", message.isSticky() ? 1 : 0);
                    values.put("isReplyEnabled", message.isReplyEnabled() ? 1 : 0);
                    values.put("replyThreadId", message.getThreadId());
                    values.put("text", message.getText());
                    values.put("type", message.getType());
                    values.put("messageReadUsersCount", message.getMessageReadUsersCount());
                    // readByMe comes from the server copy, so the REPLACE also overwrites a local
                    // read mark made by markAsReadChannelMessages.
                    values.put("readByMe", message.getReadByMe());
                    // Without createdBy the creator columns are left out. Since REPLACE rewrites
                    // the row, they become NULL rather than keeping older values.
                    if (message.getCreatedBy() != null) {
                        values.put("CreatedByFirstName", message.getCreatedBy().getFirstName());
                        values.put("CreatedByLastName", message.getCreatedBy().getLastName());
                        values.put("ChannelCreatedById", message.getCreatedBy().getId());
                    }
                    values.put("channelName", message.getChannelName());
                    values.put("status", message.getStatus());
                    values.put("subType", message.getSubType());
                    values.put("academicYearId", message.getAcademicYearId());
                    db.insertWithOnConflict("ChannelMessages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // Deleting first drops each old attachment row together with its mediaPath.
                    // getAllChannelMediaPaths lists a downloaded file again only after
                    // updateAttachMent records it.
                    db.delete("ChannelAttachment", "messageId = ?", new String[]{String.valueOf(message.getMessageId())});
                    // A message with no attachment list ends with none, because the delete above
                    // has already run.
                    if (message.getAttachments() == null) continue;
                    for (Attachment attachment : message.getAttachments()) {
                        ContentValues row = new ContentValues();
                        row.put("attachmentId", attachment.getAttachmentId());
                        row.put("messageId", message.getMessageId());
                        row.put("fileName", attachment.getFileName());
                        row.put("mimeType", attachment.getMimeType());
                        row.put("thumbUrl", attachment.getThumbUrl());
                        row.put("url", attachment.getUrl());
                        db.insert("ChannelAttachment", null, row);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Besides the message row, runs one ChannelAttachment query to fill the attachments. A
         * page of n messages therefore costs n + 1 queries.
         */
        private ChannelMessage channelMessage(Cursor cursor) {
            ChannelMessage message = new ChannelMessage();
            message.setMessageId(number(cursor, "messageId"));
            message.setCreatedOn(string(cursor, "createdOn"));
            message.setUpdatedOn(string(cursor, "updatedOn"));
            message.setChannelId(number(cursor, "channelId"));
            message.setSticky(number(cursor, "sticky") == 1);
            message.setReplyEnabled(number(cursor, "isReplyEnabled") == 1);
            message.setThreadId(number(cursor, "replyThreadId"));
            message.setText(string(cursor, "text"));
            message.setType(string(cursor, "type"));
            message.setMessageReadUsersCount(number(cursor, "messageReadUsersCount"));
            message.setReadByMe((int) number(cursor, "readByMe"));
            // createdBy is always set, with null names and id 0 when the columns are empty, so
            // callers need no null check.
            CreatedBy createdBy = new CreatedBy();
            createdBy.setFirstName(string(cursor, "CreatedByFirstName"));
            createdBy.setLastName(string(cursor, "CreatedByLastName"));
            createdBy.setId(number(cursor, "ChannelCreatedById"));
            message.setCreatedBy(createdBy);
            message.setChannelName(string(cursor, "channelName"));
            message.setStatus(string(cursor, "status"));
            message.setSubType(string(cursor, "subType"));
            message.setAcademicYearId(string(cursor, "academicYearId"));
            ArrayList<Attachment> attachments = new ArrayList<>();
            try (Cursor rows = getReadableDatabase().rawQuery("SELECT * FROM ChannelAttachment WHERE messageId = ?",
                    new String[]{String.valueOf(message.getMessageId())})) {
                while (rows.moveToNext()) {
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentId(number(rows, "attachmentId"));
                    attachment.setFileName(string(rows, "fileName"));
                    attachment.setMimeType(string(rows, "mimeType"));
                    attachment.setThumbUrl(string(rows, "thumbUrl"));
                    attachment.setUrl(string(rows, "url"));
                    attachments.add(attachment);
                }
            }
            // Always a list, empty when the message has no attachments.
            message.setAttachments(attachments);
            return message;
        }

        private ArrayList<ChannelMessage> channelMessages(String query, String... args) {
            ArrayList<ChannelMessage> messages = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(query, args)) {
                while (cursor.moveToNext()) messages.add(channelMessage(cursor));
            }
            return messages;
        }

        /** The channel's newest messages of the academic year. */
        public ArrayList<ChannelMessage> getChannelMessages(long channelId, int limit, Long academicYearId) {
            // updatedOn is sorted as text, and the LIMIT is spliced in from the int. A null
            // academicYearId becomes the text "null" and matches no message.
            return channelMessages("SELECT * FROM ChannelMessages WHERE channelId = ? AND academicYearId = ?"
                    + " ORDER BY updatedOn DESC LIMIT " + limit, String.valueOf(channelId), String.valueOf(academicYearId));
        }

        /** The channel's messages of one type, older than lastUpdatedOn when it is given. */
        public ArrayList<ChannelMessage> getChannelMessages(long channelId, int limit, String type, long academicYearId,
                                                            String lastUpdatedOn) {
            // COLLATE NOCASE applies to the type comparison only, so "News" matches a stored
            // "news". The academic year is compared as text against the TEXT column.
            String query = "SELECT * FROM ChannelMessages WHERE channelId = ? AND type = ? COLLATE NOCASE AND academicYearId = ?";
            if (lastUpdatedOn == null) {
                return channelMessages(query + " ORDER BY updatedOn DESC LIMIT " + limit,
                        String.valueOf(channelId), type, String.valueOf(academicYearId));
            }
            // Pages backwards: pass the updatedOn of the last message shown. With limit 20 and a
            // first page ending at T, this returns the 20 messages whose updatedOn sorts before T
            // as text.
            return channelMessages(query + " AND updatedOn < ? ORDER BY updatedOn DESC LIMIT " + limit,
                    String.valueOf(channelId), type, String.valueOf(academicYearId), lastUpdatedOn);
        }

        public void markAsReadChannelMessages(List<Long> messageIds) {
            SQLiteDatabase db = getWritableDatabase();
            // Each id is a separate UPDATE outside any transaction; an id that is not stored
            // changes nothing.
            for (Long messageId : messageIds) {
                ContentValues values = new ContentValues();
                values.put("readByMe", 1);
                db.update("ChannelMessages", values, "messageId = ?", new String[]{String.valueOf(messageId)});
            }
        }

        public int getUnReadMessages() {
            // Counts across all channels. A NULL readByMe is not 0, so it is not counted. COUNT
            // always yields one row.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM ChannelMessages WHERE readByMe = 0", null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }

        public void deleteChannelMessage(ChannelMessage message) {
            String[] id = {String.valueOf(message.getMessageId())};
            getWritableDatabase().delete("ChannelMessages", "messageId = ?", id);
            // The message and its attachments go in two separate deletes.
            getWritableDatabase().delete("ChannelAttachment", "messageId = ?", id);
        }

        /** Keeps the local file an attachment was downloaded to (its fileName, also its mediaPath for the downloads). */
        public void updateAttachMent(Attachment attachment) {
            ContentValues values = new ContentValues();
            // Both columns take the local file name. mediaPath is what getAllChannelMediaPaths
            // filters on. The update matches attachmentId alone, so every row holding that
            // attachment id changes.
            values.put("fileName", attachment.getFileName());
            values.put("mediaPath", attachment.getFileName());
            getWritableDatabase().update("ChannelAttachment", values, "attachmentId = ?",
                    new String[]{String.valueOf(attachment.getAttachmentId())});
        }

        public void updateAttachMent(ChannelMessage message) {
            if (message.getAttachments() == null) return;
            // Null does nothing; otherwise each attachment is updated by its own statement.
            for (Attachment attachment : message.getAttachments()) updateAttachMent(attachment);
        }

        // cart (Store_Cart: one row per sku, as StoreQueries.getCartSkuCount reads it)

        public void addProductToCart(long productId, int quantity, Cart cart, long childId, long vendorId) {
            // The two overloads differ only in where the sku id comes from; both store one cart
            // row through addSkuToCart.
            addSkuToCart(productId, cart.getSkuId(), quantity, childId, vendorId);
        }

        public void addProductToCart(long productId, int quantity, ProductSkus.Attributes sku, long childId, long vendorId) {
            addSkuToCart(productId, sku.getSkuId(), quantity, childId, vendorId);
        }

        private void addSkuToCart(long productId, long skuId, int quantity, long childId, long vendorId) {
            // Removing the sku's row first makes the quantity a replacement, not an addition:
            // adding sku 7 with 2 and then with 3 leaves one row of 3. The new row also gets a new
            // rowid, so that sku moves to the end of getAllCartProduct's order.
            removeProductFromCart(skuId, childId, vendorId);
            ContentValues values = new ContentValues();
            values.put("productId", productId);
            values.put("skuId", skuId);
            values.put("quantity", quantity);
            values.put("childId", childId);
            values.put("vendorId", vendorId);
            getWritableDatabase().insert("Store_Cart", null, values);
        }

        /** The server's cart replaces the child's cart at the vendor: each sku ordered (quantity above 0). */
        public void addAllProductToCart(List<StoreProduct> products, long childId, long vendorId) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // getWritableDatabase returns the same cached connection, so the helpers' deletes
                // and inserts join this transaction, and a failure restores the old cart.
                removeAllProductFromCart(childId, vendorId);
                for (StoreProduct product : products) {
                    if (product.getSkus() == null) continue;
                    for (ProductSkus sku : product.getSkus()) {
                        // Skus with a quantity of 0 or less are not stored, so they leave the
                        // cart.
                        if (sku.getQuantity() > 0) addSkuToCart(product.getId(), sku.getId(), sku.getQuantity(), childId, vendorId);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // store products (a kit's in the Store_Kit_Product tables, a category's in the Store_Product ones;
        // a sku attribute's id is the product attribute it gives a value to)

        private static String store(boolean isKit) {
            // Gives the name prefix; callers append "s", "_Media", "_Skus" and so on.
            return isKit ? KIT : PRODUCT;
        }

        /** The child's kit: each product with its skus, media and attributes. */
        public void addAllKitStoreProduct(List<StoreProduct> products, long childId) {
            // vendorId 0 is only a fallback; addProduct keeps a product's own non-zero vendor.
            addProducts(products, childId, 0, true);
        }

        /** The products of a category for the child at the vendor; with clearOld they replace the category's stored ones. */
        public void addAllStoreProduct(List<StoreProduct> products, long childId, boolean clearOld, long vendorId) {
            if (clearOld) {
                // Clears only the categories of the products given, once per product. An empty
                // list clears nothing, and a category that is not listed keeps its rows. Only
                // Store_Products rows are deleted; a product's media, attribute and sku rows are
                // replaced when addProduct sees it again.
                for (StoreProduct product : products) {
                    getWritableDatabase().delete(PRODUCT + "s", "categoryId = ? AND childId = ? AND vendorId = ?", new String[]{
                            String.valueOf(product.getCategoryId()), String.valueOf(childId), String.valueOf(vendorId)});
                }
            }
            addProducts(products, childId, vendorId, false);
        }

        /** Products as the server's cart or checkout returns them refresh the stored ones (a kit's or a category's). */
        public void updateProduct(List<StoreProduct> products, long childId, long vendorId) {
            // A null isKit lets each product pick its tables (see addProducts).
            addProducts(products, childId, vendorId, null);
        }

        /** isKit null: each product where it belongs (a kit's product carries its kit). */
        private void addProducts(List<StoreProduct> products, long childId, long vendorId, Boolean isKit) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (StoreProduct product : products) {
                    // With isKit null, a product carrying a kit object goes to the kit tables and
                    // one without goes to the category tables.
                    addProduct(db, store(isKit != null ? isKit : product.getKit() != null), product, childId, vendorId);
                }
                // The whole batch commits at once; a failure leaves every table as it was.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** A category the product doesn't name (the cart's products) leaves its stored category. */
        private void addProduct(SQLiteDatabase db, String store, StoreProduct product, long childId, long vendorId) {
            String[] productId = {String.valueOf(product.getId())};
            ContentValues values = new ContentValues();
            values.put("id", product.getId());
            values.put("title", product.getTitle());
            values.put("description", product.getDescription());
            values.put("childId", childId);
            // A product whose own vendor is 0 takes the caller's vendor. The update below matches
            // on that resolved vendor.
            values.put("vendorId", product.getVendorId() != 0 ? product.getVendorId() : vendorId);
            if (product.getCategoryId() != 0) values.put("categoryId", product.getCategoryId());
            if (product.getKit() != null) {
                // mandatory and minimumQuantity are written only for kit products. For other
                // products they keep their stored values on update and stay NULL on insert.
                values.put("mandatory", product.getKit().isMandatory() ? 1 : 0);
                values.put("minimumQuantity", product.getKit().getMinimumQuantity());
            }
            // Updates first on (id, childId, vendorId), so columns left out of values, such as a
            // category of 0, keep their stored values; inserts only when no row matches. In the
            // kit table, PRIMARY KEY(id, childId) makes that insert replace a row for the same
            // product and child stored under another vendor.
            if (db.update(store + "s", values, "id = ? AND childId = ? AND vendorId = ?", new String[]{productId[0],
                    String.valueOf(childId), values.getAsString("vendorId")}) == 0) {
                db.insertWithOnConflict(store + "s", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Images are replaced only when the product carries a list. A null list keeps the
            // stored ones; an empty list clears them.
            if (product.getMedia() != null) {
                db.delete(store + "_Media", "productId = ?", productId);
                for (MediaStore media : product.getMedia()) {
                    ContentValues row = new ContentValues();
                    row.put("productId", product.getId());
                    row.put("url", media.getUrl());
                    row.put("isCover", media.getIsCover() ? 1 : 0);
                    db.insert(store + "_Media", null, row);
                }
            }
            if (product.getAttributes() != null) {
                // As with media: a null list keeps the stored attributes, any list replaces them
                // all.
                db.delete(store + "_Attributes", "productId = ?", productId);
                for (StoreProduct.Attributes attribute : product.getAttributes()) {
                    ContentValues row = new ContentValues();
                    row.put("id", attribute.getId());
                    row.put("productId", product.getId());
                    row.put("type", attribute.getType());
                    row.put("name", attribute.getName());
                    row.put("recommendedValue", attribute.getRecommendedValue());
                    db.insert(store + "_Attributes", null, row);
                }
            }
            // A null sku list keeps the stored skus. No sku row is deleted here, so skus the
            // server no longer sends remain.
            if (product.getSkus() != null) for (ProductSkus sku : product.getSkus()) addSku(db, store, product.getId(), sku);
        }

        private void addSku(SQLiteDatabase db, String store, long productId, ProductSkus sku) {
            String[] skuId = {String.valueOf(sku.getId())};
            ContentValues values = new ContentValues();
            values.put("id", sku.getId());
            values.put("productId", productId);
            if (sku.getPrice() != null) {
                values.put("price", sku.getPrice().getPrice());
                values.put("priceId", sku.getPrice().getId());
            }
            values.put("type", sku.getType());
            values.put("description", sku.getDescription());
            values.put("availableQuantity", sku.getAvailableQuantity());
            // REPLACE rewrites the whole sku row, so a sku sent without a price loses its stored
            // price and priceId.
            db.insertWithOnConflict(store + "_Skus", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (sku.getMedia() != null) {
                // Sku images follow the product rule: null keeps, any list replaces.
                db.delete(store + "_Skus_Media", "skuId = ?", skuId);
                for (MediaStore media : sku.getMedia()) {
                    ContentValues row = new ContentValues();
                    row.put("skuId", sku.getId());
                    row.put("url", media.getUrl());
                    db.insert(store + "_Skus_Media", null, row);
                }
            }
            if (sku.getAttributes() != null) {
                // Replaced only when the sku carries a list. A sku attribute's id names the
                // product attribute it gives a value to, and skuAttributes joins on that id.
                db.delete(store + "_Skus_Attributes", "skuId = ?", skuId);
                for (ProductSkus.Attributes attribute : sku.getAttributes()) {
                    ContentValues row = new ContentValues();
                    row.put("id", attribute.getId());
                    row.put("skuId", sku.getId());
                    row.put("type", attribute.getType());
                    row.put("value", attribute.getValue());
                    row.put("description", attribute.getDescription());
                    row.put("exchangeSizeValue", attribute.getExchangeSizeValue());
                    db.insert(store + "_Skus_Attributes", null, row);
                }
            }
        }

        /** The child's kit (isKit), else the category's products for the child at the vendor. */
        public ArrayList<StoreProduct> getAllProduct(boolean isKit, Long categoryId, long childId, long vendorId) {
            ArrayList<StoreProduct> products = new ArrayList<>();
            // A kit is read for the child alone, whatever its vendor or category. Category
            // products need child, vendor and category.
            String query = isKit ? "SELECT * FROM " + KIT + "s WHERE childId = ?"
                    : "SELECT * FROM " + PRODUCT + "s WHERE childId = ? AND vendorId = ? AND categoryId = ?";
            String[] args = isKit ? new String[]{String.valueOf(childId)}
                    : new String[]{String.valueOf(childId), String.valueOf(vendorId), String.valueOf(categoryId)};
            // ORDER BY rowid gives insertion order. addProduct's update path keeps a row's rowid,
            // so a refreshed product keeps its place.
            try (Cursor cursor = getReadableDatabase().rawQuery(query + " ORDER BY rowid", args)) {
                while (cursor.moveToNext()) {
                    StoreProduct product = new StoreProduct();
                    product.setId(number(cursor, "id"));
                    product.setTitle(string(cursor, "title"));
                    product.setDescription(string(cursor, "description"));
                    product.setVendorId(number(cursor, "vendorId"));
                    product.setCategoryId(number(cursor, "categoryId"));
                    if (isKit) {
                        StoreProduct.Kit kit = new StoreProduct.Kit();
                        kit.setMandatory(number(cursor, "mandatory") == 1);
                        kit.setMinimumQuantity((int) number(cursor, "minimumQuantity"));
                        product.setKit(kit);
                    }
                    // Only the image URLs come back, cover images first; the isCover flag is not
                    // set on the MediaStore.
                    ArrayList<MediaStore> media = new ArrayList<>();
                    for (String url : getProductImages(product.getId(), isKit)) {
                        MediaStore item = new MediaStore();
                        item.setUrl(url);
                        media.add(item);
                    }
                    product.setMedia(media);
                    product.setAttributes(getProductAttributes(isKit, product.getId()));
                    // Each product costs three more queries (images, attributes, skus), and each
                    // of its skus two more (media, attributes).
                    product.setSkus(getSKUSByProductId(product.getId(), isKit));
                    products.add(product);
                }
            }
            return products;
        }

        public List<String> getProductImages(long productId, boolean isKit) {
            List<String> urls = new ArrayList<>();
            // isCover DESC puts cover images first; ties keep insertion order by rowid.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT url FROM " + store(isKit) + "_Media WHERE productId = ?"
                    + " ORDER BY isCover DESC, rowid", new String[]{String.valueOf(productId)})) {
                while (cursor.moveToNext()) urls.add(cursor.getString(0));
            }
            return urls;
        }

        /** The pictures of one sku. */
        public List<MediaStore> getProductMedia(boolean isKit, long skuId) {
            List<MediaStore> media = new ArrayList<>();
            // The sku's image URLs, with no ORDER BY.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT url FROM " + store(isKit) + "_Skus_Media WHERE skuId = ?",
                    new String[]{String.valueOf(skuId)})) {
                while (cursor.moveToNext()) {
                    MediaStore item = new MediaStore();
                    item.setUrl(cursor.getString(0));
                    media.add(item);
                }
            }
            return media;
        }

        /** What a product is chosen by (size, colour ...). */
        public List<StoreProduct.Attributes> getProductAttributes(boolean isKit, long productId) {
            List<StoreProduct.Attributes> attributes = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + store(isKit) + "_Attributes WHERE productId = ?",
                    new String[]{String.valueOf(productId)})) {
                while (cursor.moveToNext()) {
                    StoreProduct.Attributes attribute = new StoreProduct.Attributes();
                    attribute.setId(number(cursor, "id"));
                    attribute.setType(string(cursor, "type"));
                    attribute.setName(string(cursor, "name"));
                    attribute.setRecommendedValue(string(cursor, "recommendedValue"));
                    attributes.add(attribute);
                }
            }
            return attributes;
        }

        public List<StoreProduct.Attributes> getAttributesByProductId(long productId, boolean isKit) {
            // Same as getProductAttributes, with the arguments in the other order.
            return getProductAttributes(isKit, productId);
        }

        public List<ProductSkus> getSKUSByProductId(long productId, boolean isKit) {
            List<ProductSkus> skus = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + store(isKit) + "_Skus WHERE productId = ?",
                    new String[]{String.valueOf(productId)})) {
                while (cursor.moveToNext()) {
                    ProductSkus sku = new ProductSkus();
                    sku.setId(number(cursor, "id"));
                    sku.setType(string(cursor, "type"));
                    sku.setDescription(string(cursor, "description"));
                    // availableQuantity keeps NULL as null, so an unknown stock stays distinct
                    // from a stock of 0.
                    int available = index(cursor, "availableQuantity");
                    sku.setAvailableQuantity(cursor.isNull(available) ? null : cursor.getInt(available));
                    // A price object is always attached, with id 0 when none was stored.
                    ProductSkus.Price price = new ProductSkus.Price();
                    price.setId(number(cursor, "priceId"));
                    price.setPrice(cursor.getDouble(index(cursor, "price")));
                    sku.setPrice(price);
                    sku.setMedia(getProductMedia(isKit, sku.getId()));
                    // Narrows skuAttributes to this one sku.
                    sku.setAttributes(skuAttributes(isKit, " AND s.id = ?", String.valueOf(sku.getId())));
                    skus.add(sku);
                }
            }
            return skus;
        }

        /** The sku attributes of the product's skus (each with its sku and price) that the condition keeps. */
        private List<ProductSkus.Attributes> skuAttributes(boolean isKit, String where, String... args) {
            String store = store(isKit);
            List<ProductSkus.Attributes> attributes = new ArrayList<>();
            // Each row is a sku attribute joined to its sku, so it also carries the sku's id,
            // price and priceId. COALESCE fills a missing type from the product attribute with the
            // same id on the same product: sku attribute 5 valued "M" with no type takes "size"
            // from product attribute 5. "WHERE 1" lets each caller append " AND ..." conditions,
            // whose args bind in order. Rows come sorted by sku id.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT a.id, a.value, a.description, a.exchangeSizeValue,"
                    + " COALESCE(a.type, (SELECT type FROM " + store + "_Attributes p WHERE p.id = a.id AND p.productId = s.productId))"
                    + " AS type, s.id AS skuId, s.price, s.priceId FROM " + store + "_Skus s JOIN " + store + "_Skus_Attributes a"
                    + " ON a.skuId = s.id WHERE 1" + where + " ORDER BY s.id", args)) {
                while (cursor.moveToNext()) {
                    ProductSkus.Attributes attribute = new ProductSkus.Attributes();
                    attribute.setId(number(cursor, "id"));
                    attribute.setType(string(cursor, "type"));
                    attribute.setValue(string(cursor, "value"));
                    attribute.setDescription(string(cursor, "description"));
                    attribute.setExchangeSizeValue(string(cursor, "exchangeSizeValue"));
                    attribute.setSkuId(number(cursor, "skuId"));
                    attribute.setPrice(cursor.getDouble(index(cursor, "price")));
                    attribute.setPriceId(number(cursor, "priceId"));
                    attributes.add(attribute);
                }
            }
            return attributes;
        }

        /** Every value of every sku of the product. */
        public List<ProductSkus.Attributes> getProductDetails(boolean isKit, long productId) {
            // Every attribute row of every sku of the product, sku by sku.
            return skuAttributes(isKit, " AND s.productId = ?", String.valueOf(productId));
        }

        /** The colours (attribute colorId) of the product's skus that come in the size. */
        public List<ProductSkus.Attributes> getAllColorOfSelectedSize(boolean isKit, String size, long productId, long colorId) {
            // Same query as getAllSizeOfSelectedColor with the roles swapped. Here it returns rows
            // of attribute colorId from the skus that have another attribute valued size.
            return valuesOfSkusWith(isKit, size, productId, colorId);
        }

        /** The sizes (attribute sizeId) of the product's skus that come in the colour. */
        public List<ProductSkus.Attributes> getAllSizeOfSelectedColor(boolean isKit, String color, long productId, long sizeId) {
            // Rows of attribute sizeId from the skus that have another attribute valued color.
            return valuesOfSkusWith(isKit, color, productId, sizeId);
        }

        /** The values of one attribute among the product's skus that have the given value of another. */
        private List<ProductSkus.Attributes> valuesOfSkusWith(boolean isKit, String value, long productId, long attributeId) {
            String id = String.valueOf(attributeId);
            // Keeps rows of attribute attributeId (a.id) from the product's skus that have some
            // other attribute (id != attributeId) equal to value. The value may match any other
            // attribute of the sku, not one chosen by id. For product 3, attribute 9 and value
            // "M", the result is the rows of attribute 9 from product 3's skus that have a non-9
            // attribute valued "M".
            return skuAttributes(isKit, " AND s.productId = ? AND a.id = ? AND s.id IN (SELECT skuId FROM " + store(isKit)
                    + "_Skus_Attributes WHERE value = ? AND id != ?)", String.valueOf(productId), id, value, id);
        }

        /** The child's cart at the vendor, a row per sku, with its product and sku. */
        public ArrayList<Cart> getAllCartProduct(boolean isKit, long childId, long vendorId) {
            String store = store(isKit);
            ArrayList<Cart> carts = new ArrayList<>();
            // Cart rows join products on id and child, and on vendor too for category products.
            // The inner join drops cart rows whose product is not stored in that store. The LEFT
            // JOIN keeps a row whose sku is missing, with null type and price. url is the sku's
            // first image from the subquery, or null. ORDER BY c.rowid lists skus in the order
            // they were last set.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT c.productId, c.skuId, c.quantity, p.title, p.mandatory,"
                    + " p.minimumQuantity, s.type, s.price, s.priceId, (SELECT url FROM " + store + "_Skus_Media m WHERE m.skuId = c.skuId"
                    + " LIMIT 1) AS url FROM Store_Cart c JOIN " + store + "s p ON p.id = c.productId AND p.childId = c.childId"
                    + (isKit ? "" : " AND p.vendorId = c.vendorId") + " LEFT JOIN " + store + "_Skus s ON s.id = c.skuId"
                    + " WHERE c.childId = ? AND c.vendorId = ? ORDER BY c.rowid",
                    new String[]{String.valueOf(childId), String.valueOf(vendorId)})) {
                while (cursor.moveToNext()) {
                    Cart cart = new Cart();
                    cart.setProductId(number(cursor, "productId"));
                    cart.setSkuId(number(cursor, "skuId"));
                    cart.setQuantity((int) number(cursor, "quantity"));
                    cart.setTitle(string(cursor, "title"));
                    cart.setMandatory(number(cursor, "mandatory") == 1);
                    cart.setMinimumQuantity((int) number(cursor, "minimumQuantity"));
                    cart.setType(string(cursor, "type"));
                    cart.setPrice(cursor.getDouble(index(cursor, "price")));
                    cart.setProduct_sku_price_id(number(cursor, "priceId"));
                    cart.setUrl(string(cursor, "url"));
                    // Each cart row runs one more query for its sku's attributes.
                    cart.setAttributes(skuAttributes(isKit, " AND s.id = ?", String.valueOf(cart.getSkuId())));
                    carts.add(cart);
                }
            }
            return carts;
        }

        /** How many of the sku are in the child's cart at the vendor. */
        public int getCartProductCount(long skuId, long childId, long vendorId) {
            // Store_Cart holds one row per sku, child and vendor, so this SUM is that row's
            // quantity.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT SUM(quantity) FROM Store_Cart WHERE skuId = ?"
                    + " AND childId = ? AND vendorId = ?", new String[]{String.valueOf(skuId), String.valueOf(childId),
                    String.valueOf(vendorId)})) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }

        public void removeProductFromCart(long skuId, long childId, long vendorId) {
            // Removes the sku from the child's cart at this vendor only.
            getWritableDatabase().delete("Store_Cart", "skuId = ? AND childId = ? AND vendorId = ?",
                    new String[]{String.valueOf(skuId), String.valueOf(childId), String.valueOf(vendorId)});
        }

        public void removeAllProductFromCart(long childId, long vendorId) {
            // Every sku of the child's cart at this vendor.
            getWritableDatabase().delete("Store_Cart", "childId = ? AND vendorId = ?",
                    new String[]{String.valueOf(childId), String.valueOf(vendorId)});
        }

        public void removeAllProductFromCartForChild(long childId) {
            // The child's carts at every vendor.
            getWritableDatabase().delete("Store_Cart", "childId = ?", new String[]{String.valueOf(childId)});
        }

        /** The items in the child's cart at the vendor (quantities summed). */
        public int getCartCount(long childId, long vendorId) {
            // Sums across skus: 2 of one sku and 3 of another count as 5.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT SUM(quantity) FROM Store_Cart"
                    + " WHERE childId = ? AND vendorId = ?", new String[]{String.valueOf(childId), String.valueOf(vendorId)})) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }

        // chat messages' states (chatDetailTable: localId is the row's own id until the server's id comes)

        private void updateChat(ContentValues values, String where, String... args) {
            // Shared UPDATE on chatDetailTable; when nothing matches, the table is unchanged.
            getWritableDatabase().update("chatDetailTable", values, where, args);
        }

        /** The sent message, found by its local id, takes the server's id and delivery state. */
        public void updateMessageId(long messageId, long localId, boolean isDelivered, long channelMessageId) {
            ContentValues values = new ContentValues();
            // The row keeps its localId and gains the server id, which later updates by id and
            // threadId match on. messageStatus "0" replaces whatever status the sending row had
            // ("2" from addChatMessagesInDB).
            values.put("id", messageId);
            values.put("isDelivered", isDelivered ? 1 : 0);
            values.put("isFailed", 0);
            values.put("messageStatus", "0");
            updateChat(values, "localId = ?", String.valueOf(localId));
        }

        public void updateMessageAsFail(String localMsgId, long channelMessageId, boolean isHomeWork) {
            ContentValues values = new ContentValues();
            // Both copies are marked: the chat row's isFailed and the wall row's isFail. Each is
            // found by the same local id.
            values.put("isFailed", 1);
            values.put("messageStatus", "0");
            updateChat(values, "localId = ?", localMsgId);
            ContentValues wall = new ContentValues();
            wall.put("isFail", 1);
            getWritableDatabase().update("wallTable", wall, "localId = ?", new String[]{localMsgId});
        }

        public void updateMessageAsDeliverInChat(String threadId, String id) {
            ContentValues values = new ContentValues();
            values.put("isDelivered", 1);
            // Matched by thread and server id, so a row still waiting for its server id is not
            // touched.
            updateChat(values, "threadId = ? AND id = ?", threadId, id);
        }

        public void updateMessageAsSeen(String threadId, String id) {
            ContentValues values = new ContentValues();
            values.put("isSeen", 1);
            updateChat(values, "threadId = ? AND id = ?", threadId, id);
        }

        public void updateReadStatus(String id) {
            ContentValues values = new ContentValues();
            values.put("isSeen", 1);
            // Matched on the server id alone, in any thread.
            updateChat(values, "id = ?", id);
        }

        public void deleteMessage(long id, long threadId) {
            // Deletes the chat row only; the wall row stays.
            getWritableDatabase().delete("chatDetailTable", "id = ? AND threadId = ?",
                    new String[]{String.valueOf(id), String.valueOf(threadId)});
        }

        // wall (wallTable: every message of the message threads, as the search list reads it; the chat
        // screen reads the same messages from chatDetailTable)

        private static ContentValues wallValues(Wall wall) {
            // wallValues writes no childId or isHomeWork, so a REPLACE with these values alone
            // leaves them NULL. updateMessageAndThreadId adds them itself.
            ContentValues values = new ContentValues();
            values.put("id", wall.getId());
            values.put("localId", wall.getLocalId());
            values.put("threadId", wall.getThreadId());
            values.put("broadcastId", wall.getBroadcastId());
            values.put("channelMessageId", wall.getChannelMessageId());
            values.put("msgType", wall.getMessageType());
            values.put("msgText", wall.getText());
            values.put("mediaPath", wall.getMediaPath());
            values.put("mediaUrl", wall.getMediaUrl());
            values.put("thumbUrl", wall.getThumbUrl());
            values.put("mimeType", wall.getMimeType());
            values.put("timestamp", wall.getTimestamp());
            if (wall.getCreatedBy() != null) {
                values.put("createdById", wall.getCreatedBy().getId());
                values.put("createdByFristName", wall.getCreatedBy().getFirstName());
                values.put("createdByLastName", wall.getCreatedBy().getLastName());
                values.put("createdByImgUrl", wall.getCreatedBy().getImageUrl());
                values.put("createdByRole", wall.getCreatedBy().getRole());
            }
            // Only the first recipient goes into the flat name columns, which getAllMessagesCursor
            // searches. The full list goes to recipients as JSON.
            if (wall.getRecipients() != null && !wall.getRecipients().isEmpty()) {
                MyContact recipient = wall.getRecipients().get(0);
                values.put("recipientFirstName", recipient.getFirstName());
                values.put("recipientLastname", recipient.getLastName());
                values.put("recipientImgUrl", recipient.getImageUrl());
            }
            Gson gson = new Gson();
            // Gson writes a null list as the text "null", which getWallItem parses back to null.
            values.put("recipients", gson.toJson(wall.getRecipients()));
            values.put("tags", gson.toJson(wall.getTags()));
            values.put("mediaKeys", gson.toJson(wall.getMediaKeys()));
            values.put("schedule", gson.toJson(wall.getSchedule()));
            values.put("status", wall.getStatus());
            values.put("threadStatus", wall.getThreadStatus());
            values.put("tagName", wall.getTagName());
            values.put("childName", wall.getChildName());
            values.put("category", wall.getCategory());
            values.put("replies", wall.getReplies());
            values.put("reviewedById", wall.getReviewedById());
            values.put("isFail", wall.isFail() ? 1 : 0);
            values.put("isDelivered", wall.isDelivered() ? 1 : 0);
            values.put("read", wall.isRead() ? 1 : 0);
            values.put("isSeen", wall.isSeen() ? 1 : 0);
            values.put("isOwned", wall.isOwned() ? 1 : 0);
            values.put("replyEnabled", wall.isReplyEnabled() ? 1 : 0);
            return values;
        }

        /** The wall item at the cursor (a row of wallTable). */
        public Wall getWallItem(Cursor cursor) {
            // Public so callers can map rows of the search cursors (getRecentQuery,
            // getAllMessagesCursor). Those select every wallTable column plus _id, which this
            // mapper ignores.
            Wall wall = new Wall();
            wall.setId(number(cursor, "id"));
            wall.setLocalId(string(cursor, "localId"));
            wall.setThreadId(number(cursor, "threadId"));
            wall.setBroadcastId(number(cursor, "broadcastId"));
            wall.setChannelMessageId(number(cursor, "channelMessageId"));
            wall.setMessageType(string(cursor, "msgType"));
            wall.setText(string(cursor, "msgText"));
            wall.setMediaPath(string(cursor, "mediaPath"));
            wall.setMediaUrl(string(cursor, "mediaUrl"));
            wall.setThumbUrl(string(cursor, "thumbUrl"));
            wall.setMimeType(string(cursor, "mimeType"));
            wall.setTimestamp(string(cursor, "timestamp"));
            // displayTime is computed from the timestamp on each read and is not stored.
            wall.setDisplayTime(DateUtils.getDuration(wall.getTimestamp()));
            Wall.CreatedBy createdBy = new Wall.CreatedBy();
            createdBy.setId(number(cursor, "createdById"));
            createdBy.setFirstName(string(cursor, "createdByFristName"));
            createdBy.setLastName(string(cursor, "createdByLastName"));
            createdBy.setImageUrl(string(cursor, "createdByImgUrl"));
            createdBy.setRole(string(cursor, "createdByRole"));
            wall.setCreatedBy(createdBy);
            Gson gson = new Gson();
            ArrayList<MyContact> recipients = gson.fromJson(string(cursor, "recipients"),
                    new TypeToken<ArrayList<MyContact>>() { }.getType());
            // Recipients are never null after a read: the text "null" or a NULL column gives an
            // empty list.
            wall.setRecipients(recipients != null ? recipients : new ArrayList<MyContact>());
            // tags, mediaKeys and schedule stay null when they were stored as null.
            wall.setTags(gson.fromJson(string(cursor, "tags"), long[].class));
            wall.setMediaKeys(gson.<ArrayList<Wall.MediaKeys>>fromJson(string(cursor, "mediaKeys"),
                    new TypeToken<ArrayList<Wall.MediaKeys>>() { }.getType()));
            wall.setSchedule(gson.fromJson(string(cursor, "schedule"), Wall.Schedule.class));
            wall.setStatus(string(cursor, "status"));
            wall.setThreadStatus(string(cursor, "threadStatus"));
            wall.setTagName(string(cursor, "tagName"));
            wall.setChildName(string(cursor, "childName"));
            wall.setCategory(string(cursor, "category"));
            wall.setReplies((int) number(cursor, "replies"));
            wall.setReviewedById(number(cursor, "reviewedById"));
            wall.setFail(number(cursor, "isFail") == 1);
            wall.setDelivered(number(cursor, "isDelivered") == 1);
            wall.setRead(number(cursor, "read") == 1);
            wall.setSeen(number(cursor, "isSeen") == 1);
            wall.setOwned(number(cursor, "isOwned") == 1);
            wall.setReplyEnabled(number(cursor, "replyEnabled") == 1);
            return wall;
        }

        private ArrayList<Wall> walls(String query, String... args) {
            // The try-with-resources closes the cursor once every row is mapped.
            ArrayList<Wall> walls = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(query, args)) {
                while (cursor.moveToNext()) walls.add(getWallItem(cursor));
            }
            return walls;
        }

        /** The message as a line of its thread's chat. */
        private static WallResponse chatOf(Wall wall) {
            // Copies the fields a chat row shares with a wall row. messageStatus is always "0";
            // the recipient and status are left to the callers.
            WallResponse chat = new WallResponse();
            chat.setId(wall.getId());
            chat.setThreadId(wall.getThreadId());
            chat.setChannelMessageId(wall.getChannelMessageId());
            chat.setMessageType(wall.getMessageType());
            chat.setText(wall.getText());
            chat.setMediaPath(wall.getMediaPath());
            chat.setMediaUrl(wall.getMediaUrl());
            chat.setThumbUrl(wall.getThumbUrl());
            chat.setTimestamp(wall.getTimestamp());
            chat.setThreadStatus(wall.getThreadStatus());
            chat.setDeliver(wall.isDelivered());
            chat.setSeen(wall.isSeen());
            chat.setFail(wall.isFail());
            chat.setIsRead(wall.isRead());
            chat.setMessageStatus("0");
            if (wall.getCreatedBy() != null) {
                WallResponse.CreatedBy createdBy = new WallResponse.CreatedBy();
                createdBy.setId(wall.getCreatedBy().getId());
                createdBy.setFirstName(wall.getCreatedBy().getFirstName());
                createdBy.setLastName(wall.getCreatedBy().getLastName());
                createdBy.setImageUrl(wall.getCreatedBy().getImageUrl());
                createdBy.setRole(wall.getCreatedBy().getRole());
                chat.setCreatedBy(createdBy);
            }
            return chat;
        }

        private static ContentValues chatValues(WallResponse chat, MyContact recipient, long channelMessageId,
                                                boolean isHomeWork) {
            // Builds a chatDetailTable row. localId and status are never put here, so an update
            // keeps them, and an insert gets the next localId unless the caller adds one.
            ContentValues values = new ContentValues();
            values.put("id", chat.getId());
            values.put("threadId", chat.getThreadId());
            if (chat.getCreatedBy() != null) {
                values.put("createdById", chat.getCreatedBy().getId());
                values.put("createdByFirstName", chat.getCreatedBy().getFirstName());
                values.put("createdByLastName", chat.getCreatedBy().getLastName());
                values.put("createdByImageUrl", chat.getCreatedBy().getImageUrl());
                values.put("createdByRole", chat.getCreatedBy().getRole());
            }
            // With no recipient, the recipient columns are left out, so an update keeps the stored
            // ones.
            if (recipient != null) {
                values.put("recipientId", recipient.getId());
                values.put("recipientFirstName", recipient.getFirstName());
                values.put("recipientLastname", recipient.getLastName());
                values.put("recipientImgUrl", recipient.getImageUrl());
            }
            values.put("message", chat.getText());
            values.put("msgType", chat.getMessageType());
            values.put("mediaUrl", chat.getMediaUrl());
            values.put("mediaPath", chat.getMediaPath());
            values.put("thumbUrl", chat.getThumbUrl());
            values.put("timestamp", chat.getTimestamp());
            values.put("isDelivered", chat.isDeliver() ? 1 : 0);
            values.put("isSeen", chat.isSeen() ? 1 : 0);
            values.put("isFailed", chat.isFail() ? 1 : 0);
            values.put("isRead", chat.getIsRead() ? 1 : 0);
            values.put("messageStatus", chat.getMessageStatus());
            values.put("threadStatus", chat.getThreadStatus());
            // channelMessageId and isHomeWork come from the arguments, not from the chat.
            values.put("channelMessageId", channelMessageId);
            values.put("isHomeWork", isHomeWork ? 1 : 0);
            return values;
        }

        private static WallResponse chat(Cursor cursor) {
            WallResponse chat = new WallResponse();
            chat.setId(number(cursor, "id"));
            // localId is read as a number; getLastChatDetailItem(id, true) finds rows by it.
            chat.setLocalMsgId(number(cursor, "localId"));
            chat.setThreadId(number(cursor, "threadId"));
            chat.setChannelMessageId(number(cursor, "channelMessageId"));
            chat.setText(string(cursor, "message"));
            chat.setMessageType(string(cursor, "msgType"));
            chat.setMediaUrl(string(cursor, "mediaUrl"));
            chat.setMediaPath(string(cursor, "mediaPath"));
            chat.setThumbUrl(string(cursor, "thumbUrl"));
            chat.setTimestamp(string(cursor, "timestamp"));
            chat.setDeliver(number(cursor, "isDelivered") == 1);
            chat.setSeen(number(cursor, "isSeen") == 1);
            chat.setFail(number(cursor, "isFailed") == 1);
            chat.setIsRead(number(cursor, "isRead") == 1);
            chat.setMessageStatus(string(cursor, "messageStatus"));
            chat.setThreadStatus(string(cursor, "threadStatus"));
            // createdBy is always set, with id 0 and null names when the columns are empty.
            WallResponse.CreatedBy createdBy = new WallResponse.CreatedBy();
            createdBy.setId(number(cursor, "createdById"));
            createdBy.setFirstName(string(cursor, "createdByFirstName"));
            createdBy.setLastName(string(cursor, "createdByLastName"));
            createdBy.setImageUrl(string(cursor, "createdByImageUrl"));
            createdBy.setRole(string(cursor, "createdByRole"));
            chat.setCreatedBy(createdBy);
            return chat;
        }

        /**
         * Keeps the message in wallTable and as a chat line; tells whether it was new (no message with
         * its id was stored). A stored message is refreshed.
         */
        private boolean addWall(SQLiteDatabase db, Wall wall) {
            String[] id = {String.valueOf(wall.getId())};
            boolean isNew;
            // Reads any stored localId first. The REPLACE below rewrites the whole wall row, and
            // without this copy a message sent from this device would lose its local id when the
            // server's copy arrives.
            try (Cursor cursor = db.rawQuery("SELECT localId FROM wallTable WHERE id = ?", id)) {
                isNew = !cursor.moveToFirst();
                if (!isNew && wall.getLocalId() == null) wall.setLocalId(cursor.getString(0)); // the server's copy has none
            }
            // REPLACE on the wall's id key rewrites the row with the server's state.
            db.insertWithOnConflict("wallTable", null, wallValues(wall), SQLiteDatabase.CONFLICT_REPLACE);
            MyContact recipient = wall.getRecipients() == null || wall.getRecipients().isEmpty() ? null : wall.getRecipients().get(0);
            // Stored as a non-homework row, under the wall's own channelMessageId.
            ContentValues chat = chatValues(chatOf(wall), recipient, wall.getChannelMessageId(), false);
            // status is added here because chatValues leaves it out.
            chat.put("status", wall.getStatus());
            // Updates first on server id and thread so an existing row keeps its localId; a new
            // row gets the next AUTOINCREMENT localId.
            if (db.update("chatDetailTable", chat, "id = ? AND threadId = ?",
                    new String[]{String.valueOf(wall.getId()), String.valueOf(wall.getThreadId())}) == 0) {
                db.insert("chatDetailTable", null, chat);
            }
            // "New" is judged from wallTable alone, before the REPLACE.
            return isNew;
        }

        /** The server's messages; with refresh a stored message takes the server's state, else only new ones are added. */
        public void addWallItems(List<Wall> walls, boolean refresh) {
            if (walls == null) return;
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (Wall wall : walls) {
                    // A deleted message removes its whole thread from both tables, since
                    // deleteWallItem deletes by threadId. Its getWritableDatabase calls use the
                    // same connection, so the deletes join this transaction.
                    if (wall.isDeleted()) {
                        deleteWallItem(wall);
                    } else if (refresh || !isMessageStored(db, wall.getId())) {
                        addWall(db, wall);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private static boolean isMessageStored(SQLiteDatabase db, long id) {
            // True when any wall row has the id.
            try (Cursor cursor = db.rawQuery("SELECT id FROM wallTable WHERE id = ?", new String[]{String.valueOf(id)})) {
                return cursor.moveToFirst();
            }
        }

        /** A message newer than the last fetch; true when it was not stored yet. */
        public boolean addChatFromNewerThanAndPush(Wall wall) {
            // Runs outside any transaction.
            return addWall(getWritableDatabase(), wall);
        }

        /** A message fetched for a push; true when it was not stored yet. */
        public boolean addChatDetailsToDB(MessageDetails details, boolean isMySelf) {
            // MessageDetails is stored as the Wall it extends.
            return addWall(getWritableDatabase(), details);
        }

        /** The first message of a new thread as it is sent (its local id stands as id until the server's comes). */
        public void addChatMessagesInDB(Wall wall, boolean isMySelf) {
            SQLiteDatabase db = getWritableDatabase();
            // This wall row is keyed by the local id. updateMessageAndThreadId later deletes it by
            // localId and re-inserts it under the server's id.
            db.insertWithOnConflict("wallTable", null, wallValues(wall), SQLiteDatabase.CONFLICT_REPLACE);
            WallResponse chat = chatOf(wall);
            // "2" stays until updateMessageId or updateMessageAndThreadId sets "0".
            chat.setMessageStatus("2");
            ContentValues values = chatValues(chat, wall.getRecipients() == null || wall.getRecipients().isEmpty()
                    ? null : wall.getRecipients().get(0), wall.getChannelMessageId(), false);
            // localId is the table's AUTOINCREMENT key, so the row takes the sender's local id.
            // Storing again under the same local id replaces the earlier row.
            values.put("localId", wall.getLocalId());
            values.put("status", wall.getStatus());
            db.insertWithOnConflict("chatDetailTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** The thread's messages as the server lists them. */
        public void addChatDetailsToDB(List<WallResponse> messages, long channelMessageId, boolean isHomeWork) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (WallResponse message : messages) {
                    ContentValues values = chatValues(message, null, channelMessageId, isHomeWork);
                    // No recipient was passed, so the update leaves a row's stored recipient
                    // columns as they are.
                    values.remove("recipientId");
                    // Updates first on server id and thread so an existing row keeps its localId
                    // and status; inserts only for an unknown message.
                    if (db.update("chatDetailTable", values, "id = ? AND threadId = ?", new String[]{
                            String.valueOf(message.getId()), String.valueOf(message.getThreadId())}) == 0) {
                        db.insert("chatDetailTable", null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** A reply as it is sent: its local id is the row's localId until the server's id comes. */
        public void addChatDetailsToDB(WallResponse message, boolean isMySelf, MyContact recipient, long channelMessageId,
                                       boolean isHomeWork) {
            ContentValues values = chatValues(message, recipient, channelMessageId, isHomeWork);
            // The row is keyed by the reply's local id. With REPLACE, a retry under the same local
            // id overwrites the earlier row instead of adding one.
            values.put("localId", message.getLocalMsgId());
            getWritableDatabase().insertWithOnConflict("chatDetailTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** The thread's chat, oldest first; with a status only the messages of that approval status (or none). */
        public ArrayList<WallResponse> getAllChatDetails(long threadId, String status) {
            ArrayList<WallResponse> list = new ArrayList<>();
            String query = "SELECT * FROM chatDetailTable WHERE threadId = ?";
            String[] args = {String.valueOf(threadId)};
            if (status != null) {
                // Rows with a NULL status are also kept: status "X" returns the rows marked "X"
                // plus those stored without a status.
                query += " AND (status = ? OR status IS NULL)";
                args = new String[]{String.valueOf(threadId), status};
            }
            // Sorted by timestamp as text, then by localId, so rows with equal timestamps stay in
            // the order they were stored.
            try (Cursor cursor = getReadableDatabase().rawQuery(query + " ORDER BY timestamp, localId", args)) {
                while (cursor.moveToNext()) list.add(chat(cursor));
            }
            return list;
        }

        /** The chat line by its local id (isMySelf: a message being sent) or by the server's id. */
        public WallResponse getLastChatDetailItem(long id, boolean isMySelf) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM chatDetailTable WHERE "
                    + (isMySelf ? "localId" : "id") + " = ? ORDER BY localId DESC LIMIT 1", new String[]{String.valueOf(id)})) {
                return cursor.moveToFirst() ? chat(cursor) : null;
            }
        }

        /** Keeps the file a chat line's media was downloaded to. */
        public void updateMediaPathInChatDetail(WallResponse chat) {
            ContentValues values = new ContentValues();
            values.put("mediaPath", chat.getMediaPath());
            // Matched by server id and thread, so a row still waiting for its server id is not
            // updated.
            updateChat(values, "id = ? AND threadId = ?", String.valueOf(chat.getId()), String.valueOf(chat.getThreadId()));
        }

        /** Keeps the file a message's media was downloaded to, in the wall and its chat line. */
        public void updateMediaPathInChatDetailByWall(Wall wall) {
            ContentValues values = new ContentValues();
            values.put("mediaPath", wall.getMediaPath());
            // The same path goes to the wall row by id and to its chat row by id and thread.
            getWritableDatabase().update("wallTable", values, "id = ?", new String[]{String.valueOf(wall.getId())});
            updateChat(values, "id = ? AND threadId = ?", String.valueOf(wall.getId()), String.valueOf(wall.getThreadId()));
        }

        /** The keys under which a message's files are sent, kept for a resend. */
        public void addMediaKeyFor(Wall wall) {
            ContentValues values = new ContentValues();
            // Only mediaKeys changes, on the wall row with this id.
            values.put("mediaKeys", new Gson().toJson(wall.getMediaKeys()));
            getWritableDatabase().update("wallTable", values, "id = ?", new String[]{String.valueOf(wall.getId())});
        }

        /**
         * The server's answer to a new thread's first message: the local message takes the server's id and
         * thread (one message per recipient when it went to a group), with the child and homework it answers.
         */
        public void updateMessageAndThreadId(List<MessageResponse> responses, String localMsgId, String messageType,
                                             String childId, boolean isHomeWork, long channelMessageId) {
            if (responses == null || responses.isEmpty()) return;
            SQLiteDatabase db = getWritableDatabase();
            // The local rows are read before the transaction opens. When there are none, only the
            // chat row is updated below.
            ArrayList<Wall> local = walls("SELECT * FROM wallTable WHERE localId = ?", localMsgId);
            db.beginTransaction();
            try {
                if (!local.isEmpty()) {
                    // The local row is deleted, and the same Wall object is re-inserted once per
                    // response under that response's ids. A group send answered with three
                    // responses (ids 101, 102, 103) thus becomes three wall rows.
                    db.delete("wallTable", "localId = ?", new String[]{localMsgId});
                    Wall wall = local.get(0);
                    for (MessageResponse response : responses) {
                        wall.setId(response.getMessageId());
                        wall.setThreadId(response.getThreadId());
                        wall.setDelivered(response.getDelivered());
                        wall.setFail(false);
                        // With one response the stored recipients stay. A group send gives each
                        // row only its own response's recipient.
                        if (responses.size() > 1 && response.getRecipient() != null) {
                            wall.setRecipients(new ArrayList<>(java.util.Collections.singletonList(response.getRecipient())));
                        }
                        ContentValues values = wallValues(wall);
                        // childId, isHomeWork and channelMessageId are written here because
                        // wallValues has none of them. getThreadIdByChildId finds the row through
                        // them.
                        values.put("childId", childId);
                        values.put("isHomeWork", isHomeWork ? 1 : 0);
                        values.put("channelMessageId", channelMessageId);
                        db.insertWithOnConflict("wallTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                // The chat screen keeps a single row for the send, carrying the first response's
                // id and thread; in the example above it becomes 101.
                MessageResponse first = responses.get(0);
                ContentValues chat = new ContentValues();
                chat.put("id", first.getMessageId());
                chat.put("threadId", first.getThreadId());
                chat.put("isDelivered", first.getDelivered() ? 1 : 0);
                chat.put("isFailed", 0);
                chat.put("messageStatus", "0");
                chat.put("channelMessageId", channelMessageId);
                chat.put("isHomeWork", isHomeWork ? 1 : 0);
                // a wall fetched before this answer may have brought the server's copy: the sent line stands for it
                db.delete("chatDetailTable", "id = ? AND threadId = ? AND (localId IS NULL OR localId != ?)",
                        new String[]{String.valueOf(first.getMessageId()), String.valueOf(first.getThreadId()), localMsgId});
                // Matched by localId, so this is the row stored when the message was sent.
                db.update("chatDetailTable", chat, "localId = ?", new String[]{localMsgId});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** The thread leaves the wall with its chat. */
        public void deleteWallItem(Wall wall) {
            String[] threadId = {String.valueOf(wall.getThreadId())};
            // Every message of the thread goes from both tables, not only the one passed.
            getWritableDatabase().delete("wallTable", "threadId = ?", threadId);
            getWritableDatabase().delete("chatDetailTable", "threadId = ?", threadId);
        }

        public void updateMessageThreadStatus(long threadId, String status) {
            ContentValues values = new ContentValues();
            values.put("threadStatus", status);
            String[] id = {String.valueOf(threadId)};
            // The thread's status changes on every row in both tables.
            getWritableDatabase().update("wallTable", values, "threadId = ?", id);
            updateChat(values, "threadId = ?", id);
        }

        /**
         * The wall's threads, newest first, each shown by its latest message: queryType 0 the inbox (threads
         * others began), 1 the outbox (threads the user began), 2 both; older than the given timestamp when it is given.
         */
        public ArrayList<Wall> getAllWallItems(String olderThan, int limit, int queryType, long channelMessageId) {
            // Two correlated subqueries run per row. The first keeps only the thread's newest
            // message (by timestamp, then id, descending). The second finds who wrote the thread's
            // first message and compares that writer with userId. With userId 42, a thread begun
            // by 42 appears for queryType 1 and 2, and one begun by 7 appears for 0 and 2.
            String query = "SELECT * FROM wallTable w WHERE channelMessageId = ?"
                    + " AND id = (SELECT id FROM wallTable WHERE threadId = w.threadId ORDER BY timestamp DESC, id DESC LIMIT 1)"
                    + " AND (SELECT createdById FROM wallTable WHERE threadId = w.threadId ORDER BY timestamp, id LIMIT 1)"
                    + (queryType == 0 ? " != ?" : queryType == 1 ? " = ?" : " != -?"); // 2: any writer (no id is negative)
            if (olderThan == null) {
                // Arguments bind in order: channelMessageId, then userId for the writer test
                // (bound for type 2 too), then olderThan.
                return walls(query + " ORDER BY timestamp DESC LIMIT " + limit, String.valueOf(channelMessageId),
                        String.valueOf(userId));
            }
            // olderThan is compared as text with each thread's newest timestamp. Pass the last
            // shown item's timestamp to get the next page.
            return walls(query + " AND timestamp < ? ORDER BY timestamp DESC LIMIT " + limit,
                    String.valueOf(channelMessageId), String.valueOf(userId), olderThan);
        }

        /** The thread's latest message, or null when the thread is not stored. */
        public Wall getWallItemByThreadId(String threadId) {
            // The newest row by timestamp text, or null when the thread has none.
            ArrayList<Wall> walls = walls("SELECT * FROM wallTable WHERE threadId = ? ORDER BY timestamp DESC LIMIT 1", threadId);
            return walls.isEmpty() ? null : walls.get(0);
        }

        /** A message being sent, by its local id, as it went to the given recipient. */
        public Wall getWallItemByLocalMsgId(String localId, String recipientId) {
            // Several rows can share a local id after updateMessageAndThreadId splits a group send
            // into one row per recipient. The row whose recipients include recipientId (compared
            // as text) wins, else the first row, else null.
            ArrayList<Wall> walls = walls("SELECT * FROM wallTable WHERE localId = ?", localId);
            for (Wall wall : walls) {
                for (MyContact recipient : wall.getRecipients()) {
                    if (String.valueOf(recipient.getId()).equals(recipientId)) return wall;
                }
            }
            return walls.isEmpty() ? null : walls.get(0);
        }

        public boolean isThreadItemExists(long threadId) {
            // True when any wall row belongs to the thread.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM wallTable WHERE threadId = ?",
                    new String[]{String.valueOf(threadId)})) {
                return cursor.moveToFirst();
            }
        }

        /** The homework reply thread of the child (threadId 0 when there is none yet). */
        public Wall getThreadIdByChildId(long childId, long channelMessageId) {
            // childId was stored as text by updateMessageAndThreadId; the INTEGER column's
            // affinity lets the text argument match it. The newest matching row is taken.
            ArrayList<Wall> walls = walls("SELECT * FROM wallTable WHERE childId = ? AND channelMessageId = ?"
                    + " ORDER BY timestamp DESC LIMIT 1", String.valueOf(childId), String.valueOf(channelMessageId));
            return walls.isEmpty() ? new Wall() : walls.get(0);
        }

        /** Messages of one approval status, newest first. */
        public ArrayList<Wall> getAllPendingWallItems(String status, int limit) {
            // The status must match exactly; the LIMIT is spliced in from the int.
            return walls("SELECT * FROM wallTable WHERE status = ? ORDER BY timestamp DESC LIMIT " + limit, status);
        }

        /** The thread's (or group message's) messages of one approval status; null: those waiting for approval. */
        public ArrayList<Wall> getAllPendingDetailWallItems(String status, int limit, long threadId, long broadcastId) {
            // broadcastId != 0 stops a 0 from matching every row without a broadcast. Thread 5
            // with broadcastId 0 gives only thread 5's messages, while broadcastId 9 adds every
            // message of broadcast 9.
            return walls("SELECT * FROM wallTable WHERE status = ? AND (threadId = ? OR (broadcastId != 0 AND broadcastId = ?))"
                            + " ORDER BY timestamp DESC LIMIT " + limit, status != null ? status : "pendingApproval",
                    String.valueOf(threadId), String.valueOf(broadcastId));
        }

        /** The query of the search screen's list before anything is typed: the latest messages. */
        public String getRecentQuery() {
            // Android's CursorAdapter needs a column named _id, hence id AS _id ahead of *.
            return "SELECT id AS _id, * FROM wallTable ORDER BY timestamp DESC LIMIT 50";
        }

        public Cursor getRecentCursor(String query) {
            // The caller owns the returned cursor and must close it. The query runs with no bind
            // arguments.
            return getReadableDatabase().rawQuery(query, null);
        }

        /**
         * Messages whose text, or the other person's name, holds the text (the caller doubled its quotes
         * for SQL; here it goes as a parameter).
         */
        public Cursor getAllMessagesCursor(String text, String currentUserId) {
            // Undoes the caller's quote doubling, then wraps the text in % for a substring match:
            // O''Brien becomes %O'Brien%. SQLite's LIKE ignores ASCII case, and a typed % or _
            // still acts as a wildcard.
            String like = "%" + text.replace("''", "'") + "%";
            // The message text is always searched. For messages the current user wrote, the
            // recipient's name is searched; for others, the writer's name. The caller closes the
            // cursor.
            return getReadableDatabase().rawQuery("SELECT id AS _id, * FROM wallTable WHERE msgText LIKE ?"
                    + " OR (createdById = ? AND (recipientFirstName LIKE ? OR recipientLastname LIKE ?))"
                    + " OR (createdById != ? AND (createdByFristName LIKE ? OR createdByLastName LIKE ?))"
                    + " ORDER BY timestamp DESC", new String[]{like, currentUserId, like, like, currentUserId, like, like});
        }

        // notifications (the server's list of what happened, a row each; meta* say what it is about)

        /** With clearOld the list replaces every stored notification, else each is added or refreshed. */
        public boolean addAndUpdateNotification(List<Notifications> notifications, boolean clearOld) {
            // Null gives false. Otherwise the result is true once the transaction commits; an
            // exception rolls back and propagates.
            if (notifications == null) return false;
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // With clearOld, the delete and the inserts commit together.
                if (clearOld) db.delete("Notifications", null, null);
                for (Notifications notification : notifications) {
                    ContentValues values = new ContentValues();
                    values.put("type", notification.getType());
                    values.put("message", notification.getMessage());
                    values.put("displayTime", notification.getDisplayTime());
                    values.put("timestamp", notification.getTimestamp());
                    Notifications.Meta meta = notification.getMeta();
                    if (meta != null) {
                        values.put("metaId", meta.getId());
                        values.put("threadId", meta.getThreadId());
                        values.put("channelId", meta.getChannelId());
                        values.put("childId", meta.getChildId());
                        values.put("gradeId", meta.getGradeId());
                        values.put("orderId", meta.getOrderId());
                        values.put("metaType", meta.getType());
                        values.put("status", meta.getStatus());
                    }
                    // Notifications has no key for REPLACE, so a stored notification of the same
                    // type and metaId is deleted before the new one is inserted.
                    db.delete("Notifications", "type = ? AND metaId = ?", new String[]{notification.getType(),
                            String.valueOf(meta != null ? meta.getId() : 0)});
                    db.insert("Notifications", null, values);
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        }

        /** The notifications of a channel message that was deleted. */
        public void deleteNotificationMessage(ChannelMessage message) {
            // Deletes the notifications whose channelId and metaId equal the message's channel and
            // message id.
            getWritableDatabase().delete("Notifications", "channelId = ? AND metaId = ?",
                    new String[]{String.valueOf(message.getChannelId()), String.valueOf(message.getMessageId())});
        }

        // EYFS observations (an entry kept whole as JSON, with the columns the lists sort and filter by)
        // and their headers (the learning outcome fields also by id, for the entries' titles)

        public void addObservationsByChild(long childId, Observations observations) {
            if (observations == null || observations.getEntries() == null) return;
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Each entry is upserted by entryId (REPLACE), and its tracked-entry rows are
                // rewritten from it.
                for (EYFSEntry entry : observations.getEntries()) {
                    String[] entryId = {String.valueOf(entry.getEntryId())};
                    ContentValues values = new ContentValues();
                    values.put("entryId", entry.getEntryId());
                    values.put("childId", childId);
                    values.put("date", entry.getDate());
                    values.put("trackNextStep", entry.isTrackNextStep() ? 1 : 0);
                    values.put("completed", entry.isCompleted() ? 1 : 0);
                    // Only Status.Deleted is stored as "deleted"; every other status is stored as
                    // "active". The queries below filter on this column.
                    values.put("status", entry.getStatus() == EYFSEntry.Status.Deleted ? "deleted" : "active");
                    // The whole entry is kept as JSON; the other columns repeat the fields the
                    // queries sort and filter by.
                    values.put("entry", new Gson().toJson(entry));
                    db.insertWithOnConflict("EYFSEntries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // Removes only the rows listing what this entry tracks; a null list then
                    // leaves none.
                    db.delete("EYFSTrackedEntries", "entryId = ?", entryId);
                    if (entry.getTrackedEntries() == null) continue;
                    for (EYFSEntry.TrackedEntries tracked : entry.getTrackedEntries()) {
                        ContentValues row = new ContentValues();
                        row.put("entryId", entry.getEntryId());
                        row.put("trackedEntryId", tracked.getEntryId());
                        db.insert("EYFSTrackedEntries", null, row);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * The child's observations, newest first, ten from the offset; outstanding: every one whose next step
         * is tracked and not completed yet, but the given entry's own.
         */
        public List<EYFSEntry> getObservationsByChild(long childId, int offset, boolean outstanding, EYFSEntry entry) {
            List<EYFSEntry> entries = new ArrayList<>();
            // Deleted entries never appear, whether soft-deleted by updateStatusToDeleted or
            // stored with that status.
            String query = "SELECT * FROM EYFSEntries WHERE childId = ? AND status != 'deleted'";
            String[] args;
            if (outstanding) {
                // Outstanding entries are not paged. The given entry is left out by id; a null
                // entry excludes id 0.
                query += " AND trackNextStep = 1 AND completed = 0 AND entryId != ? ORDER BY date DESC";
                args = new String[]{String.valueOf(childId), String.valueOf(entry != null ? entry.getEntryId() : 0)};
            } else {
                // Ten per page by date as text: offset 0 gives the ten newest, offset 10 the next
                // ten.
                query += " ORDER BY date DESC LIMIT 10 OFFSET " + offset;
                args = new String[]{String.valueOf(childId)};
            }
            try (Cursor cursor = getReadableDatabase().rawQuery(query, args)) {
                while (cursor.moveToNext()) {
                    EYFSEntry stored = new Gson().fromJson(string(cursor, "entry"), EYFSEntry.class);
                    // completed comes from its column rather than from the JSON, because
                    // markAsCompleteObservation changes only the column.
                    stored.setCompleted(number(cursor, "completed") == 1);
                    entries.add(stored);
                }
            }
            return entries;
        }

        public int getTotalObservationsCountByChild(long childId) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM EYFSEntries WHERE childId = ?"
                    + " AND status != 'deleted'", new String[]{String.valueOf(childId)})) {
                // Counts the entries that are not deleted; COUNT always yields one row.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }

        /** Whether a later observation tracks this one's next step. */
        public boolean checkIsTrackedEntry(long entryId) {
            // True when any entry lists this one among its tracked entries.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT entryId FROM EYFSTrackedEntries WHERE trackedEntryId = ?",
                    new String[]{String.valueOf(entryId)})) {
                return cursor.moveToFirst();
            }
        }

        public void markAsCompleteObservation(long entryId) {
            ContentValues values = new ContentValues();
            values.put("completed", 1);
            // Only the column changes; the stored JSON keeps its old value, which is why reads
            // take completed from the column.
            getWritableDatabase().update("EYFSEntries", values, "entryId = ?", new String[]{String.valueOf(entryId)});
        }

        public void updateStatusToDeleted(long entryId) {
            ContentValues values = new ContentValues();
            values.put("status", "deleted");
            // Marks the entry deleted: the row stays but is hidden from the lists and the count.
            getWritableDatabase().update("EYFSEntries", values, "entryId = ?", new String[]{String.valueOf(entryId)});
        }

        public void deleteObservation(long entryId) {
            String[] id = {String.valueOf(entryId)};
            // Removes the entry and the rows listing what it tracks. Rows of other entries that
            // track it remain.
            getWritableDatabase().delete("EYFSEntries", "entryId = ?", id);
            getWritableDatabase().delete("EYFSTrackedEntries", "entryId = ?", id);
        }

        /** The school's observation headers replace the stored ones. */
        public void addOservations(ObservationHeader headers) {
            if (headers == null) return;
            SQLiteDatabase db = getWritableDatabase();
            Gson gson = new Gson();
            db.beginTransaction();
            try {
                // Both tables are cleared and refilled in one transaction, so a failed insert
                // keeps the previous headers.
                db.delete("ObservationHeaders", null, null);
                db.delete("LearningOutcomeFields", null, null);
                if (headers.getEffectiveLearningHeaders() != null) {
                    for (ObservationHeader.EffectiveLearningHeaders header : headers.getEffectiveLearningHeaders()) {
                        ContentValues values = new ContentValues();
                        // Each header is stored as JSON under the type tag that headers() filters
                        // on.
                        values.put("type", "effectiveLearning");
                        values.put("header", gson.toJson(header));
                        db.insert("ObservationHeaders", null, values);
                    }
                }
                if (headers.getLearningOutcomeHeaders() != null) {
                    for (ObservationHeader.LearningOutcomeHeaders header : headers.getLearningOutcomeHeaders()) {
                        ContentValues values = new ContentValues();
                        values.put("type", "learningOutcome");
                        values.put("header", gson.toJson(header));
                        db.insert("ObservationHeaders", null, values);
                        if (header.getFieldsGroup() == null) continue;
                        for (ObservationHeader.FieldsGroup group : header.getFieldsGroup()) {
                            if (group.getFields() == null) continue;
                            for (ObservationHeader.Fields field : group.getFields()) {
                                ContentValues row = new ContentValues();
                                row.put("id", field.getId());
                                row.put("text", field.getText());
                                row.put("headerText", field.getHeaderText());
                                // Fields are upserted by id, so a field listed under several
                                // groups is stored once, with the last header text seen.
                                db.insertWithOnConflict("LearningOutcomeFields", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private <T> List<T> headers(String type, Class<T> kind) {
            List<T> headers = new ArrayList<>();
            // rowid order returns the headers in the order they were stored.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT header FROM ObservationHeaders WHERE type = ? ORDER BY rowid",
                    new String[]{type})) {
                while (cursor.moveToNext()) headers.add(new Gson().fromJson(cursor.getString(0), kind));
            }
            return headers;
        }

        public List<ObservationHeader.EffectiveLearningHeaders> getAllEffectiveLearningObservations() {
            return headers("effectiveLearning", ObservationHeader.EffectiveLearningHeaders.class);
        }

        public List<ObservationHeader.LearningOutcomeHeaders> getAllLearningOutcomeObservations() {
            return headers("learningOutcome", ObservationHeader.LearningOutcomeHeaders.class);
        }

        /** The header text of the learning outcome a rated field belongs to ("" when the field is not stored). */
        public String getHeaderTextOfLeraningOutcomes(EYFSEntry.FieldRating field) {
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT headerText FROM LearningOutcomeFields WHERE id = ?",
                    new String[]{String.valueOf(field.getFieldId())})) {
                // Returns "" both when the field id is unknown and when its header text is NULL.
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
            }
        }

        // downloads (the files of chats, notices and daycare that were downloaded, for the downloads screen)

        /** The chats' downloaded files, with the other person's name. */
        public ArrayList<MediaDetails> getAllMediaPaths() {
            ArrayList<MediaDetails> list = new ArrayList<>();
            // Chat rows with a message type and a non-empty mediaPath. The contact comes from the
            // recipient columns.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM chatDetailTable WHERE msgType IS NOT NULL"
                    + " AND msgType != '' AND mediaPath IS NOT NULL AND mediaPath != ''", null)) {
                while (cursor.moveToNext()) {
                    MediaDetails media = new MediaDetails();
                    media.setMediaUrl(string(cursor, "mediaUrl"));
                    media.setMediaPath(string(cursor, "mediaPath"));
                    media.setType(string(cursor, "msgType"));
                    media.setTimestamp(string(cursor, "timestamp"));
                    MediaDetails.Contact contact = new MediaDetails.Contact();
                    contact.setFirstName(string(cursor, "recipientFirstName"));
                    contact.setLastName(string(cursor, "recipientLastname"));
                    media.setContact(contact);
                    list.add(media);
                }
            }
            return list;
        }

        /** The notices' downloaded attachments, with who posted them. */
        public ArrayList<MediaDetails> getAllChannelMediaPaths() {
            ArrayList<MediaDetails> list = new ArrayList<>();
            // The inner join lists only attachments whose message is still stored. The date and
            // the poster come from that message.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT a.*, m.createdOn, m.CreatedByFirstName, m.CreatedByLastName"
                    + " FROM ChannelAttachment a JOIN ChannelMessages m ON m.messageId = a.messageId"
                    + " WHERE a.mediaPath IS NOT NULL AND a.mediaPath != ''", null)) {
                while (cursor.moveToNext()) {
                    MediaDetails media = new MediaDetails();
                    media.setMediaUrl(string(cursor, "url"));
                    media.setMediaPath(string(cursor, "mediaPath"));
                    media.setFileName(string(cursor, "fileName"));
                    media.setType(string(cursor, "mimeType"));
                    media.setTimestamp(string(cursor, "createdOn"));
                    MediaDetails.Contact contact = new MediaDetails.Contact();
                    contact.setFirstName(string(cursor, "CreatedByFirstName"));
                    contact.setLastName(string(cursor, "CreatedByLastName"));
                    media.setContact(contact);
                    list.add(media);
                }
            }
            return list;
        }

        /** The daycare's downloaded photos (MediaQueries reads them from StaticMedia). */
        public ArrayList<MediaDetails> dayCareMediaPath() {
            // Delegated to MediaQueries for this handler's user.
            return new MediaQueries().getDaycarePhotosMediaPaths(userId);
        }

        // daycare entries (DaycareQueries keeps the groups and their field entries; the day's screen stores what it fetched)

        /** The groups leave before they are stored again. */
        public void deleteDaycareGroups(List<DaycareChildrenGroupResponse> groups) {
            if (groups == null) return;
            // Null does nothing. Each group is deleted by its own statement, outside a
            // transaction.
            for (DaycareChildrenGroupResponse group : groups) {
                getWritableDatabase().delete("DaycareGroups", "daycaregroupid = ?", new String[]{String.valueOf(group.getId())});
            }
        }

        public void addDaycareGroups(ArrayList<DaycareChildrenGroupResponse> groups) {
            // Null does nothing; otherwise DaycareQueries stores the groups for this user.
            if (groups != null) new DaycareQueries().addGroups(userId, groups);
        }

        /** The children's filled headers of the day: each group's entries under a header once, though each child lists them. */
        public void addDaycareFieldEntries(List<DayCareBase> responses, String date) {
            if (responses == null) return;
            DaycareQueries queries = new DaycareQueries();
            // Keys of group and header already stored: group 12 with header key "nap" is "12nap".
            Set<String> added = new HashSet<>();
            for (DayCareBase response : responses) {
                // The day's 22 headers; a null header, or one with no fields, is skipped.
                for (DayCareBase.Header header : Arrays.asList(response.getActivities(), response.getMedia(),
                        response.getStarRating(), response.getMoods(), response.getCheckIn(), response.getCheckOut(),
                        response.getBreakfast(), response.getSnacksAM(), response.getSnacksPM(), response.getLunch(),
                        response.getDinner(), response.getWater(), response.getJuice(), response.getMilk(), response.getSoup(),
                        response.getDiaper(), response.getCloth(), response.getAccident(), response.getMedication(),
                        response.getNap(), response.getWhatILearned(), response.getRequest())) {
                    if (header == null || header.getFields() == null) continue;
                    // The header's fields are grouped by group id in the order met. A group
                    // already stored under this header for an earlier child is skipped.
                    Map<Long, ArrayList<FieldEntry>> groups = new LinkedHashMap<>();
                    for (FieldEntry field : header.getFields()) {
                        if (added.contains(field.getGroupId() + header.getKey())) continue;
                        if (!groups.containsKey(field.getGroupId())) groups.put(field.getGroupId(), new ArrayList<FieldEntry>());
                        groups.get(field.getGroupId()).add(field);
                    }
                    for (Map.Entry<Long, ArrayList<FieldEntry>> group : groups.entrySet()) {
                        // Each group's entries go to DaycareQueries once per header. The key is
                        // then recorded, so later children's copies of that group are ignored.
                        queries.addGroupFieldEntries(userId, group.getKey(), header.getKey(), group.getValue(), date);
                        added.add(group.getKey() + header.getKey());
                    }
                }
            }
        }

        /** The child's entries of the header that day, by field key. */
        public HashMap<String, FieldEntry> getMappedFields(long childId, String headerKey, String date) {
            HashMap<String, FieldEntry> fields = new HashMap<>();
            // A later entry with the same key replaces an earlier one in the map.
            for (FieldEntry field : new DaycareQueries().getAllFieldEntries(userId, headerKey, date, childId, false)) {
                fields.put(field.getKey(), field);
            }
            return fields;
        }

        /** The child's entries of the header that day, as a list. */
        public ArrayList<FieldEntry> getAllFieldEntries(long childId, String headerKey, String date) {
            return new DaycareQueries().getAllFieldEntries(userId, headerKey, date, childId, false);
        }

        /** The same keyed by child id and field key, so that several children's entries go in one map. */
        public HashMap<String, FieldEntry> getFieldEntriesForChild(long childId, String headerKey, String date) {
            HashMap<String, FieldEntry> fields = new HashMap<>();
            for (Map.Entry<String, FieldEntry> field : getMappedFields(childId, headerKey, date).entrySet()) {
                // Keys are the child id followed by the field key: child 7 with key "milk" gives
                // "7milk".
                fields.put(childId + field.getKey(), field.getValue());
            }
            return fields;
        }

        /** Photos posted for the day's entries, kept among the daycare's media. */
        public void addDaycareMedia(List<DaycareMediaRequest> media, long forUserId) {
            // The list is copied into an array and stored by MediaTask under the type
            // "fieldEntryAttachment" for forUserId.
            new MediaTask().addDaycarePhotosInStaticMedia(forUserId, "fieldEntryAttachment",
                    media.toArray(new DaycareMediaRequest[0]));
        }

        // timetable (a grade's week as it was fetched; a push says when it changed)

        public void deleteAllGradeTimeTable(long gradeId) {
            // Removes every stored week of the grade.
            getWritableDatabase().delete("GradeTimeTable", "gradeId = ?", new String[]{String.valueOf(gradeId)});
        }

        // exam reports (a row per downloaded report, keyed as ExamReportQueries reads it)

        /** Keeps the downloaded report's file; createdOn is when it was downloaded. */
        public void updateExamReport(ExamReport report) {
            ContentValues values = new ContentValues();
            values.put("academicYearId", report.getAcademicYearId());
            values.put("termId", report.getTermId());
            values.put("subTermId", report.getSubTermId());
            values.put("subTermTestId", report.getSubTermTestId());
            values.put("childId", report.getChildId());
            values.put("downloadedDate", report.getCreatedOn());
            values.put("publishedDate", report.getPublishedDate());
            values.put("url", report.getReportUrl());
            values.put("mediaPath", report.getMediaPath());
            // The five ids form the report's key. Update first and insert only when no row has
            // them, so each report is one row.
            String[] key = {String.valueOf(report.getAcademicYearId()), String.valueOf(report.getTermId()),
                    String.valueOf(report.getSubTermId()), String.valueOf(report.getSubTermTestId()),
                    String.valueOf(report.getChildId())};
            SQLiteDatabase db = getWritableDatabase();
            if (db.update("ExamReport", values, "academicYearId = ? AND termId = ? AND subTermId = ? AND subTermTestId = ?"
                    + " AND childId = ?", key) == 0) {
                db.insert("ExamReport", null, values);
            }
        }

        /** The downloaded reports as the downloads screen lists files (PDFs). */
        public ArrayList<MediaDetails> getExamReportMediaPaths() {
            ArrayList<MediaDetails> list = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM ExamReport WHERE mediaPath IS NOT NULL"
                    + " AND mediaPath != ''", null)) {
                while (cursor.moveToNext()) {
                    MediaDetails media = new MediaDetails();
                    media.setMediaPath(string(cursor, "mediaPath"));
                    // The file name is the last part of the stored path: /files/report_3.pdf gives
                    // report_3.pdf.
                    media.setFileName(new File(media.getMediaPath()).getName());
                    media.setMediaUrl(string(cursor, "url"));
                    media.setTimestamp(string(cursor, "downloadedDate"));
                    // Every report is listed as application/pdf; the type is not read from the
                    // file.
                    media.setType("application/pdf");
                    list.add(media);
                }
            }
            return list;
        }
    }
}

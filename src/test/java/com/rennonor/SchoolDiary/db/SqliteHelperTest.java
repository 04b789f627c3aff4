/*
 * Writes data into the per-user SQLite store and reads it back. Writes go through
 * AppRennonor.getSqliteHelper(id).mOpenHelper or the query classes in datalayer, and reads go
 * through the other path. Most tests write as user 1, and the channel test also checks that user
 * 2's database stays empty. The helper methods build channels, children, wall messages, a send
 * answer and store products, including the KIT product. The tests cover channels, children,
 * notices, carts, exam reports, chats, store products, notifications, observations, downloads and
 * daycare entries. count() reads a table's row count with raw SQL, for results no query method
 * exposes.
 */
package com.rennonor.SchoolDiary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.datalayer.ChannelQueries;
import com.rennonor.SchoolDiary.datalayer.ContactQueries;
import com.rennonor.SchoolDiary.datalayer.DaycareQueries;
import com.rennonor.SchoolDiary.datalayer.ExamReportQueries;
import com.rennonor.SchoolDiary.datalayer.StoreQueries;
import com.rennonor.SchoolDiary.datalayer.WallQueries;
import com.rennonor.SchoolDiary.datalayer.models.StoreCartSkuCount;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DayCare;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Notifications;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.pojo.Observations;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each user's data stays in that user's database and reads back as the code wrote it. */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {
    /**
     * Builds a channel with only the id, name and pinned flag set, which is all the channel
     * queries below read.
     */
    private static Channel channel(long id, String name, boolean pinned) {
        Channel channel = new Channel();
        channel.setChannelId(id);
        channel.setName(name);
        channel.setPinned(pinned);
        return channel;
    }

    @Test
    public void channelsSavedForOneUserAreReadBackForThatUserOnly() {
        ArrayList<Channel> channels = new ArrayList<>();
        channels.add(channel(4, "Class 1A", false));
        channels.add(channel(5, "Sports", false));
        ArrayList<Channel> pinned = new ArrayList<>();
        pinned.add(channel(5, "Sports", true));
        // The second list marks "Sports" as pinned; the same channel also appears in the first
        // list.
        new ChannelQueries().addChannels(1L, channels, pinned, new ArrayList<Channel>());

        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // "Sports" comes first even though "Class 1A" sorts before it by name; "Sports" is the
        // pinned channel.
        assertEquals("Sports", db.getChannels().get(0).getName());
        assertTrue(db.getChannelById(5).isPinned());
        assertEquals("Class 1A", db.getChannelById(4).getName());
        // Data written as user 1 goes only into user 1's database, so user 2's store has no
        // channels.
        assertTrue(AppRennonor.getSqliteHelper(2).mOpenHelper.getChannels().isEmpty());
        // A missing channel is returned as an empty Channel whose id is 0, not as null.
        assertEquals(0, AppRennonor.getSqliteHelper(2).mOpenHelper.getChannelById(4).getChannelId());
    }

    /**
     * Blood group is set on every child, so the test can check that a column outside the grade
     * lookup is read back too.
     */
    private static Child child(long id, String name, String status, Grade grade) {
        Child child = new Child();
        child.setId(id);
        child.setFirstName(name);
        child.setStatus(status);
        child.setGrade(grade);
        child.setBloodGroup("O+");
        return child;
    }

    @Test
    public void gradeListShowsTheStoredActiveChildrenOfTheGrade() {
        Grade grade = new Grade();
        grade.setId(3);
        grade.setDisplayText("Grade 1 A");
        // Child 10 is active in grade 3, child 11 is inactive in grade 3, and child 12 has no
        // status and an empty grade. Only child 10 should come back.
        AppRennonor.getSqliteHelper(1).mOpenHelper.updateChildrenAdmin(Arrays.asList(
                child(10, "Ann", "active", grade), child(11, "Bob", "inactive", grade), child(12, "Cid", null, new Grade())));

        // The grade 3 lookup for user 1 filters by grade and by active status, which leaves child
        // 10 alone.
        ArrayList<Child> children = new ContactQueries().getChildrenByGrade(1L, 3L);
        assertEquals(1, children.size());
        assertEquals("Ann", children.get(0).getFirstName());
        assertEquals("O+", children.get(0).getBloodGroup());
        // The grade's display text comes back with the child, so the grade is stored along with
        // the child's row.
        assertEquals("Grade 1 A", children.get(0).getGrade().getDisplayText());
    }

    @Test
    public void storedNoticeIsFoundByTheChannelSearchWithItsAttachment() {
        ChannelMessage notice = new ChannelMessage();
        notice.setMessageId(8);
        notice.setChannelId(4);
        notice.setType("news");
        notice.setAcademicYearId("5");
        notice.setText("School trip on Friday");
        Attachment attachment = new Attachment();
        attachment.setUrl("http://127.0.0.1/trip.pdf");
        notice.setAttachments(Arrays.asList(attachment));
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        db.addChannelMessages(Arrays.asList(notice));

        // The type is given as "NEWS" against a stored "news", and the academic year as 5L against
        // a stored "5", yet the notice matches.
        ArrayList<ChannelMessage> found = new ChannelQueries().getChannelSearchMessage(1L, "trip", "NEWS", 5L, 20, null);
        assertEquals(1, found.size());
        assertEquals("http://127.0.0.1/trip.pdf", found.get(0).getAttachments().get(0).getUrl());
        // A newly stored notice counts as unread until markAsReadChannelMessages is given its id.
        assertEquals(1, db.getUnReadMessages());
        db.markAsReadChannelMessages(Arrays.asList(8L));
        assertEquals(0, db.getUnReadMessages());
    }

    @Test
    public void twoNoticesOfTheSameTimeAreBothInTheChannelsTab() {
        // Both notices share the same updatedOn, so the tab query must return one row per message,
        // not one per time.
        List<ChannelMessage> notices = new Gson().fromJson("[{'messageId':8,'channelId':4,'type':'notice','text':'School trip on Friday','updatedOn':'2026-12-01T08:00:00'},"
                + "{'messageId':9,'channelId':4,'type':'notice','text':'Bring a packed lunch','updatedOn':'2026-12-01T08:00:00'}]", new TypeToken<List<ChannelMessage>>() { }.getType());
        AppRennonor.getSqliteHelper(1).mOpenHelper.addChannelMessages(notices);

        assertEquals(2, new ChannelQueries().getChannelTabMessages(4, 10, "notice", 1).size());
    }

    @Test
    public void cartQuantityChangeReplacesTheSkuRowTheStoreReads() {
        Cart cart = new Cart();
        cart.setSkuId(31);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // A cart row is kept per sku and per pair of trailing arguments (10, 2). Adding 1 and then
        // 3 for sku 31 leaves a count of 3, not 4, because the second add replaces the row.
        db.addProductToCart(7, 1, cart, 10, 2);
        db.addProductToCart(7, 3, cart, 10, 2);
        // This add uses 11 instead of 10 and goes into a separate cart, which
        // removeAllProductFromCart(10, 2) leaves alone.
        db.addProductToCart(7, 1, cart, 11, 2);

        assertEquals(Arrays.asList(new StoreCartSkuCount(31, 3)), new StoreQueries().getCartSkuCount(1, 10, 2));
        assertEquals(3, db.getCartCount(10, 2));
        db.removeAllProductFromCart(10, 2);
        assertEquals(0, db.getCartCount(10, 2));
        assertEquals(1, db.getCartCount(11, 2));
    }

    @Test
    public void downloadedExamReportIsDatedAndListedAmongDownloads() {
        ExamReport report = new ExamReport();
        report.setMediaPath("/files/report.pdf");
        report.setCreatedOn("2026-03-01T10:00:00.000Z");
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // The same report is saved twice, and there is still a single download row below.
        db.updateExamReport(report);
        db.updateExamReport(report);

        // The downloaded date read back is the report's createdOn string, unchanged.
        assertEquals("2026-03-01T10:00:00.000Z", new ExamReportQueries().getDownloadedDate(report, 1));
        assertEquals(1, db.getExamReportMediaPaths().size());
        assertEquals("/files/report.pdf", db.getExamReportMediaPaths().get(0).getMediaPath());
    }

    /**
     * Builds an approved text message in a thread, from one user to another, with one recipient
     * whose first name is set, so the inbox can be checked for recipient details.
     */
    private static Wall message(long id, long threadId, long fromId, long toId, String text, String timestamp) {
        Wall wall = new Wall();
        wall.setId(id);
        wall.setThreadId(threadId);
        wall.setMessageType("text/plain");
        wall.setText(text);
        wall.setTimestamp(timestamp);
        Wall.CreatedBy createdBy = new Wall.CreatedBy();
        createdBy.setId(fromId);
        wall.setCreatedBy(createdBy);
        MyContact recipient = new MyContact();
        recipient.setId(toId);
        recipient.setFirstName("Tara");
        wall.setRecipients(new ArrayList<>(Arrays.asList(recipient)));
        wall.setStatus("approved");
        return wall;
    }

    @Test
    public void fetchedMessagesShowAsOneInboxThreadWithItsChatAndMedia() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        Wall first = message(101, 50, 7, 1, "Hello", "2026-03-01T10:00:00.000Z");
        // The first add of a message returns true; adding the same message again returns false and
        // stores nothing new.
        assertTrue(db.addChatFromNewerThanAndPush(first));
        assertFalse(db.addChatFromNewerThanAndPush(first));
        // The photo has no text and an image type; it is the message whose media path is filled in
        // later.
        Wall photo = message(102, 50, 1, 7, null, "2026-03-01T11:00:00.000Z");
        photo.setMessageType("image/jpg");
        Wall pending = message(103, 50, 1, 7, "Not yet", "2026-03-01T12:00:00.000Z");
        // The third message waits for approval, so it is excluded when chat details are filtered
        // to "approved".
        pending.setStatus("pendingApproval");
        db.addWallItems(Arrays.asList(photo, pending), true);
        photo.setMediaPath("/files/photo.jpg");
        // The media path is set after the message is stored, so this update must find the existing
        // chat row.
        db.updateMediaPathInChatDetailByWall(photo);

        // The three messages share thread 50, so the inbox holds one row carrying the latest
        // message, 103, even though it is pending.
        ArrayList<Wall> inbox = db.getAllWallItems(null, 100, 0, 0L);
        assertEquals(1, inbox.size());
        assertEquals(103, inbox.get(0).getId());
        assertEquals("Tara", inbox.get(0).getRecipients().get(0).getFirstName());
        // With 1 in the third argument in place of 0, the same query returns nothing for this
        // thread.
        assertTrue(db.getAllWallItems(null, 100, 1, 0L).isEmpty());
        assertEquals(3, db.getAllChatDetails(50, null).size());
        ArrayList<WallResponse> approved = db.getAllChatDetails(50, "approved");
        // The approved details are 101 and 102, in time order; 103 is left out by the filter.
        assertEquals(Arrays.asList(101L, 102L), Arrays.asList(approved.get(0).getId(), approved.get(1).getId()));
        assertEquals(103, db.getAllPendingDetailWallItems(null, 200, 50, 0).get(0).getId());
        // Media between users 1 and 7 includes the photo, carrying the path stored by
        // updateMediaPathInChatDetailByWall.
        assertEquals("/files/photo.jpg", new WallQueries().getMediaBetweenTwoUsers(1, 7).get(0).getMediaPath());

        // Deleting message 101 removes thread 50 and all of its chat details, not just the one
        // message.
        db.deleteWallItem(first);
        assertFalse(db.isThreadItemExists(50));
        assertTrue(db.getAllChatDetails(50, null).isEmpty());
    }

    /** The store with a message being sent (local id 900) in the thread, as the chat stores it. */
    private static SqliteHelper.DatabaseHandler sending(long threadId, String text) {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        Wall sent = message(900, threadId, 1, 7, text, "2026-03-02T09:00:00.000Z");
        // The local id "900" is the key the send answer is matched against in
        // updateMessageAndThreadId.
        sent.setLocalId("900");
        db.addChatMessagesInDB(sent, true);
        return db;
    }

    /** The server's answer to a sent message: delivered, with its id and thread. */
    private static ArrayList<MessageResponse> answer(long messageId, long threadId) {
        // The answer marks the message delivered; the chat row should then report isDeliver().
        MessageResponse response = new MessageResponse();
        response.setMessageId(messageId);
        response.setThreadId(threadId);
        response.setDelivered(true);
        return new ArrayList<>(Arrays.asList(response));
    }

    @Test
    public void sentHomeworkReplyTakesTheServersThreadAndIsTheChildsThread() {
        SqliteHelper.DatabaseHandler db = sending(0, "Done");
        // While the message waits for its answer, its status is "2"; it is looked up by local id,
        // as the true flag asks.
        assertEquals("2", db.getLastChatDetailItem(900, true).getMessageStatus());

        // The answer replaces local id "900" with message 301 in thread 60. The "10" and 44
        // arguments tie thread 60 to child 10 under 44.
        db.updateMessageAndThreadId(answer(301, 60), "900", "text/plain", "10", true, 44);

        assertEquals(60, db.getThreadIdByChildId(10, 44).getThreadId());
        // Child 11 has no thread under 44, so the lookup returns a row whose thread id is 0.
        assertEquals(0, db.getThreadIdByChildId(11, 44).getThreadId());
        WallResponse chat = db.getLastChatDetailItem(301, false);
        // After the answer, the chat row is found by server id 301 with status "0" and delivered
        // set.
        assertEquals("0", chat.getMessageStatus());
        assertTrue(chat.isDeliver());
        // The inbox row for 44 now carries the server's id 301 instead of the local 900.
        assertEquals(301, db.getAllWallItems(null, 100, 1, 44L).get(0).getId());
        db.updateMessageThreadStatus(60, "closed");
        // The thread status is stored per thread id and read back by the id as a string.
        assertEquals("closed", db.getWallItemByThreadId("60").getThreadStatus());
    }

    @Test
    public void aSentMessageThatTheWallBroughtBeforeItsAnswerIsStoredOnce() {
        SqliteHelper.DatabaseHandler db = sending(900, "Hello");
        // The wall's copy has the same server id 301 and thread 60 that the answer below brings.
        db.addWallItems(Arrays.asList(message(301, 60, 1, 7, "Hello", "2026-03-02T09:00:00.000Z")), true); // the wall's copy first

        // Matching the answer to a message that is already stored merges the two, so thread 60
        // keeps a single inbox row and a single chat detail.
        db.updateMessageAndThreadId(answer(301, 60), "900", "text/plain", "0", false, 0);

        assertEquals(1, db.getAllWallItems(null, 100, 1, 0L).size());
        assertEquals(1, db.getAllChatDetails(60, null).size());
    }

    private static List<StoreProduct> products(String json) {
        // The TypeToken gives Gson the generic List<StoreProduct> type; the JSON uses single
        // quotes, which Gson's lenient parsing accepts.
        return new Gson().fromJson(json, new TypeToken<List<StoreProduct>>() { }.getType());
    }

    /**
     * Product 7 is a mandatory kit with a minimum quantity of 2 and two attributes: size (id 1)
     * and colour (id 2). It has three skus: 71 is S and red at 10.5 with its own image, 72 is M
     * and red at 11, and 73 is M and blue at 12.
     */
    private static final String KIT = "[{'id':7,'title':'Uniform','kit':{'mandatory':true,'minimumQuantity':2},"
            + "'media':[{'url':'http://127.0.0.1/shirt.png'}],"
            + "'attributes':[{'id':1,'name':'Size','type':'size'},{'id':2,'name':'Colour','type':'color'}],"
            + "'skus':[{'id':71,'type':'default','price':{'id':81,'price':10.5},'media':[{'url':'http://127.0.0.1/s-red.png'}],"
            + "'attributes':[{'id':1,'value':'S'},{'id':2,'value':'red'}]},"
            + "{'id':72,'type':'default','price':{'id':82,'price':11},'attributes':[{'id':1,'value':'M'},{'id':2,'value':'red'}]},"
            + "{'id':73,'type':'default','price':{'id':83,'price':12},'attributes':[{'id':1,'value':'M'},{'id':2,'value':'blue'}]}]}]";

    /**
     * Keeps only the attribute values, in the order the store returned them, so whole lists can be
     * compared.
     */
    private static List<String> values(List<ProductSkus.Attributes> attributes) {
        List<String> values = new ArrayList<>();
        for (ProductSkus.Attributes attribute : attributes) values.add(attribute.getValue());
        return values;
    }

    @Test
    public void kitProductIsReadBackByTheStoreQueriesAndItsCartRowWithItsSku() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // The kit product is stored under 10, the value the later reads pass in the same position.
        db.addAllKitStoreProduct(products(KIT), 10);

        assertEquals("Uniform", new StoreQueries().getKitProduct(1, 7).getTitle());
        assertEquals(3, new StoreQueries().getKitSkusForProduct(1, 7).size());
        // The product read back with its kit and skus keeps the minimum quantity and the sku
        // order, so the third sku is 73 at 12.
        StoreProduct kit = db.getAllProduct(true, null, 10, 3).get(0);
        assertEquals(2, kit.getKit().getMinimumQuantity());
        assertEquals(12.0, kit.getSkus().get(2).getPrice().getPrice(), 0);
        // The sku's own image is stored apart from the product's image and is found by sku id 71.
        assertEquals("http://127.0.0.1/s-red.png", db.getProductMedia(true, 71).get(0).getUrl());

        Cart cart = new Cart();
        cart.setSkuId(72);
        // Two of sku 72 are put in the cart for product 7.
        db.addProductToCart(7, 2, cart, 10, 3);
        // The cart row joins the product's title, sku 72's price, the kit's mandatory flag and the
        // sku's attributes.
        Cart row = db.getAllCartProduct(true, 10, 3).get(0);
        assertEquals("Uniform", row.getTitle());
        assertEquals(11.0, row.getPrice(), 0);
        assertTrue(row.isMandatory());
        // The attributes come back in attribute order, size before colour: M, then red.
        assertEquals(Arrays.asList("M", "red"), values(row.getAttributes()));
        assertEquals("size", row.getAttributes().get(0).getType());
        assertEquals(2, db.getCartProductCount(72, 10, 3));
    }

    @Test
    public void sizeAndColourChoicesOnlyOfferSkusThatExist() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        db.addAllKitStoreProduct(products(KIT), 10);

        // For size M there are two skus, 72 (red) and 73 (blue). For S there is only 71 (red). The
        // last argument, 2, is the colour attribute id from KIT.
        assertEquals(Arrays.asList("red", "blue"), values(db.getAllColorOfSelectedSize(true, "M", 7, 2)));
        assertEquals(Arrays.asList("red"), values(db.getAllColorOfSelectedSize(true, "S", 7, 2)));
        // The only blue sku is 73, in size M; 1 is the size attribute id.
        assertEquals(Arrays.asList("M"), values(db.getAllSizeOfSelectedColor(true, "blue", 7, 1)));
        assertEquals(73, db.getAllSizeOfSelectedColor(true, "blue", 7, 1).get(0).getSkuId());
        // Three skus with two attributes each give six detail rows.
        assertEquals(6, db.getProductDetails(true, 7).size());
    }

    @Test
    public void categoryProductsStayInTheirCategoryWhenTheCartRefreshesThem() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // Products 5 and 6 are stored in category 4 under 10 and 3.
        db.addAllStoreProduct(products("[{'id':5,'categoryId':4,'title':'Pen','skus':[{'id':51,'type':'default'}]},"
                + "{'id':6,'categoryId':4,'title':'Ink'}]"), 10, true, 3);
        // The update carries no categoryId, yet product 5 stays in category 4 with its new title
        // and price.
        db.updateProduct(products("[{'id':5,'title':'Blue pen','skus':[{'id':51,'type':'default','price':{'id':9,'price':2}}]}]"),
                10, 3);

        List<StoreProduct> pens = db.getAllProduct(false, 4L, 10, 3);
        assertEquals(2, pens.size());
        assertEquals("Blue pen", pens.get(0).getTitle());
        assertEquals(2.0, pens.get(0).getSkus().get(0).getPrice().getPrice(), 0);
        // The same category under 2 instead of 3 is empty, so the last argument scopes the stored
        // products.
        assertTrue(db.getAllProduct(false, 4L, 10, 2).isEmpty());
        // Adding a list that holds only product 6 leaves one product in category 4, so this add
        // replaces the category's stored products rather than merging with them.
        db.addAllStoreProduct(products("[{'id':6,'categoryId':4,'title':'Ink'}]"), 10, true, 3);
        assertEquals(1, db.getAllProduct(false, 4L, 10, 3).size());
    }

    private static long count(SqliteHelper.DatabaseHandler db, String table) {
        // The try-with-resources block closes the cursor even if an assertion or a read throws.
        try (android.database.Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void notificationsAreRefreshedByTypeAndIdAndGoWithTheirDeletedChannelMessage() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // One notification refers to channel message 8 in channel 4, the other to wall message 101
        // in thread 50.
        List<Notifications> fetched = new Gson().fromJson("[{'type':'Channel','message':'Trip','meta':{'id':8,'channelId':4}},"
                + "{'type':'text','message':'Hello','meta':{'id':101,'threadId':50}}]", new TypeToken<List<Notifications>>() { }.getType());
        assertTrue(db.addAndUpdateNotification(fetched, true));
        // Adding the text notification again, this time with false, keeps two rows, so a
        // notification with the same type and id is updated in place.
        assertTrue(db.addAndUpdateNotification(fetched.subList(1, 2), false));
        assertEquals(2, count(db, "Notifications"));

        ChannelMessage deleted = new ChannelMessage();
        deleted.setMessageId(8);
        deleted.setChannelId(4);
        // Deleting channel message 8 also removes the notification that refers to it.
        db.deleteNotificationMessage(deleted);
        assertEquals(1, count(db, "Notifications"));
        // Adding with true leaves one row, the given channel notification, not two, so with true
        // the stored set ends up as just the given list.
        db.addAndUpdateNotification(fetched.subList(0, 1), true);
        assertEquals(1, count(db, "Notifications"));
    }

    @Test
    public void childsObservationsListNewestFirstAndOutstandingOnesAreThoseStillTracked() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // The header holds one learning-outcome field, id 31, whose header text is
        // "Communication".
        db.addOservations(new Gson().fromJson("{'learningOutcomeHeaders':[{'fieldsGroup':[{'text':'Speaking',"
                + "'fields':[{'id':31,'text':'Uses words','headerText':'Communication'}]}]}],'effectiveLearningHeaders':[{'fields':[]}]}",
                ObservationHeader.class));
        // Entries 1, 2 and 3 have increasing dates. Entry 2 tracks entry 1, and only entry 1 has a
        // learning-outcome rating.
        db.addObservationsByChild(10, new Gson().fromJson("{'entries':["
                + "{'entryId':1,'date':'2026-01-05','trackNextStep':true,'learningOutcomeFields':[{'fieldId':31,'rating':'green'}]},"
                + "{'entryId':2,'date':'2026-02-05','trackNextStep':true,'trackedEntries':[{'entryId':1}]},"
                + "{'entryId':3,'date':'2026-03-05','trackNextStep':false,'status':'active'}]}", Observations.class));

        List<EYFSEntry> entries = db.getObservationsByChild(10, 0, false, null);
        // The entries come back newest first by date: 3, 2, 1.
        assertEquals(Arrays.asList(3L, 2L, 1L), Arrays.asList(entries.get(0).getEntryId(), entries.get(1).getEntryId(),
                entries.get(2).getEntryId()));
        // Field 31 in entry 1's ratings is resolved to its header text through the stored headers.
        assertEquals("Communication", db.getHeaderTextOfLeraningOutcomes(entries.get(2).getLearningOutcomeFields().get(0)));
        assertEquals(1, db.getAllLearningOutcomeObservations().size());
        // Entry 1 counts as tracked because entry 2 lists it; no entry lists entry 2.
        assertTrue(db.checkIsTrackedEntry(1));
        assertFalse(db.checkIsTrackedEntry(2));

        // Once entry 1 is marked complete, entry 2 has no outstanding entry left, while entry 3
        // still gets one.
        db.markAsCompleteObservation(1);
        List<EYFSEntry> outstanding = db.getObservationsByChild(10, 0, true, entries.get(1));
        assertTrue(outstanding.isEmpty());
        assertEquals(1, db.getObservationsByChild(10, 0, true, entries.get(0)).size());
        // An entry with the deleted status no longer counts: three stored entries give a total of
        // two.
        db.updateStatusToDeleted(3);
        assertEquals(2, db.getTotalObservationsCountByChild(10));
        // With 10 in the second argument instead of 0, the list is empty.
        assertTrue(db.getObservationsByChild(10, 10, false, null).isEmpty());
    }

    @Test
    public void downloadedNoticeAndChatFilesAreListedAmongDownloads() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // The notice has a single attachment, id 5, whose file name is still the plain name and
        // not a local path.
        ChannelMessage notice = new Gson().fromJson("{'messageId':8,'channelId':4,'createdOn':'2026-03-01T10:00:00.000Z',"
                + "'createdBy':{'firstName':'Mia'},'attachments':[{'attachmentId':5,'fileName':'trip.pdf','url':'http://127.0.0.1/trip.pdf'}]}",
                ChannelMessage.class);
        db.addChannelMessages(Arrays.asList(notice));
        Wall photo = message(102, 50, 7, 1, null, "2026-03-01T11:00:00.000Z");
        photo.setMessageType("image/jpg");
        db.addChatFromNewerThanAndPush(photo);
        // Nothing has been downloaded yet, so both lists of downloads are empty.
        assertTrue(db.getAllChannelMediaPaths().isEmpty());
        assertTrue(db.getAllMediaPaths().isEmpty());

        Attachment downloaded = notice.getAttachments().get(0);
        // Storing a local path in the attachment's fileName is what puts the notice among the
        // downloads.
        downloaded.setFileName("/files/trip.pdf");
        db.updateAttachMent(downloaded);
        photo.setMediaPath("/files/photo.jpg");
        db.updateMediaPathInChatDetailByWall(photo);

        assertEquals("/files/trip.pdf", db.getAllChannelMediaPaths().get(0).getMediaPath());
        // The download row carries the notice creator's first name, taken from the stored notice.
        assertEquals("Mia", db.getAllChannelMediaPaths().get(0).getContact().getFirstName());
        assertEquals("/files/photo.jpg", db.getAllMediaPaths().get(0).getMediaPath());
    }

    @Test
    public void daysEntriesOfAGroupAreStoredOnceAndReadBackForEachOfItsChildren() {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        // Group 3 holds children 10 and 11, and both responses carry the same field: group 3, key
        // k1, correlation 1.
        DayCare day = new Gson().fromJson("{'groups':[{'id':3,'childIds':[10,11]}],'dayCareResponses':["
                + "{'childId':10,'3g1wg5':{'key':'bf','fields':[{'groupId':3,'key':'k1','value':'Toast','correlationId':1}]}},"
                + "{'childId':11,'3g1wg5':{'key':'bf','fields':[{'groupId':3,'key':'k1','value':'Toast','correlationId':1}]}}]}",
                DayCare.class);
        // Deleting and re-adding the groups before and after the entries checks that refreshing
        // the groups keeps the day's entries.
        db.deleteDaycareGroups(day.getGroups());
        db.addDaycareGroups(day.getGroups());
        db.addDaycareFieldEntries(day.getDayCareResponses(), "2026-03-02");
        db.deleteDaycareGroups(day.getGroups());
        db.addDaycareGroups(day.getGroups());

        assertTrue(new DaycareQueries().hasFilledHeader(1, 11, "2026-03-02", "bf"));
        // The field is shared by the group, so one FieldEntries row serves both children.
        assertEquals(1, count(db, "FieldEntries"));
        assertEquals("Toast", db.getMappedFields(10, "bf", "2026-03-02").get("k1").getValue());
        HashMap<String, FieldEntry> both = db.getFieldEntriesForChild(10, "bf", "2026-03-02");
        both.putAll(db.getFieldEntriesForChild(11, "bf", "2026-03-02"));
        // The entries are keyed by child id followed by field key, so the two children's maps
        // merge without clashing.
        assertEquals(new HashSet<>(Arrays.asList("10k1", "11k1")), both.keySet());
        // Another day has no entries, so the map for that date is empty.
        assertTrue(db.getMappedFields(10, "bf", "2026-03-03").isEmpty());
    }
}

package com.rennonor.SchoolDiary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.datalayer.ChannelQueries;
import com.rennonor.SchoolDiary.datalayer.ContactQueries;
import com.rennonor.SchoolDiary.datalayer.ExamReportQueries;
import com.rennonor.SchoolDiary.datalayer.StoreQueries;
import com.rennonor.SchoolDiary.datalayer.models.StoreCartSkuCount;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.pojo.Grade;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each user's data stays in that user's database and reads back as the code wrote it. */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {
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
        new ChannelQueries().addChannels(1L, channels, pinned, new ArrayList<Channel>());

        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        assertEquals("Sports", db.getChannels().get(0).getName());
        assertTrue(db.getChannelById(5).isPinned());
        assertEquals("Class 1A", db.getChannelById(4).getName());
        assertTrue(AppRennonor.getSqliteHelper(2).mOpenHelper.getChannels().isEmpty());
        assertNull(AppRennonor.getSqliteHelper(2).mOpenHelper.getChannelById(4));
    }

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
        AppRennonor.getSqliteHelper(1).mOpenHelper.updateChildrenAdmin(Arrays.asList(
                child(10, "Ann", "active", grade), child(11, "Bob", "inactive", grade), child(12, "Cid", null, new Grade())));

        ArrayList<Child> children = new ContactQueries().getChildrenByGrade(1L, 3L);
        assertEquals(1, children.size());
        assertEquals("Ann", children.get(0).getFirstName());
        assertEquals("O+", children.get(0).getBloodGroup());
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

        ArrayList<ChannelMessage> found = new ChannelQueries().getChannelSearchMessage(1L, "trip", "NEWS", 5L, 20, null);
        assertEquals(1, found.size());
        assertEquals("http://127.0.0.1/trip.pdf", found.get(0).getAttachments().get(0).getUrl());
        assertEquals(1, db.getUnReadMessages());
        db.markAsReadChannelMessages(Arrays.asList(8L));
        assertEquals(0, db.getUnReadMessages());
    }

    @Test
    public void cartQuantityChangeReplacesTheSkuRowTheStoreReads() {
        Cart cart = new Cart();
        cart.setSkuId(31);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(1).mOpenHelper;
        db.addProductToCart(7, 1, cart, 10, 2);
        db.addProductToCart(7, 3, cart, 10, 2);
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
        db.updateExamReport(report);
        db.updateExamReport(report);

        assertEquals("2026-03-01T10:00:00.000Z", new ExamReportQueries().getDownloadedDate(report, 1));
        assertEquals(1, db.getExamReportMediaPaths().size());
        assertEquals("/files/report.pdf", db.getExamReportMediaPaths().get(0).getMediaPath());
    }
}

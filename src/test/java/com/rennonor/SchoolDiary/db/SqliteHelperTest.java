package com.rennonor.SchoolDiary.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.datalayer.ChannelQueries;
import com.rennonor.SchoolDiary.pojo.Channel;
import java.util.ArrayList;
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
}

/*
 * Retries the failed first messages of one channel for one user. Constants.sendingMessages is a
 * global set of local ids in flight. resendAllMessages adds each id to that set just before
 * starting its send task, and the listener removes it on either outcome. Results flow back through
 * the listener into the user's database: success stores the server's answer, and failure marks the
 * item as failed again.
 */
package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.content.Intent;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.async.MessageTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.NewMessage;
import com.rennonor.SchoolDiary.pojo.Wall;

import java.util.ArrayList;

/**
 * Sends again the new threads' first messages that failed (the outbox items marked failed), as the chat
 * screen sends a first message: each one sent takes the server's id and thread, one that fails again stays
 * failed; the wall is told to refresh.
 */
public class ResendMessages {

    private final Context context;
    private final long loggedInUserId;
    private final long channelMessageId;
    private final SqliteHelper.DatabaseHandler db;

    public ResendMessages(Context context, long loggedInUserId, long channelMessageId) {
        this.context = context;
        this.loggedInUserId = loggedInUserId;
        this.channelMessageId = channelMessageId;
        // The database handler is opened per user, so a resend only touches that user's stored
        // wall.
        this.db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
    }

    public void resendAllMessages() {
        for (Wall wall : db.getAllWallItems(null, 100, 1, channelMessageId)) {
            // Items that are not failed, or have no local id, are not resent.
            if (!wall.isFail() || wall.getLocalId() == null) continue;
            // A non-numeric local id throws NumberFormatException here, which ends the whole loop.
            long localId = Long.parseLong(wall.getLocalId());
            // An id already in the shared set has a send in flight, so it is skipped rather than
            // sent twice.
            if (Constants.sendingMessages.contains(localId)) continue;
            NewMessage message = IOUtils.loadWallTOvWeet(context, wall, loggedInUserId);
            // Items that cannot be turned back into a message are skipped and stay failed.
            if (message == null) continue;
            message.setChannelMessageId(channelMessageId);
            // The id is registered before the task starts, so a second call made while this send
            // is pending skips it.
            Constants.sendingMessages.add(localId);
            TaskExecutor.execute(new MessageTask.NewMessageTask1(context, message, listener, wall.getLocalId(), 0, null,
                    wall.getCategory(), loggedInUserId));
        }
    }

    private final CustomListener.NewMessageSendListener1 listener = new CustomListener.NewMessageSendListener1() {
        @Override
        public void onSuccess(ArrayList<MessageResponse> list, String localMsgId, int position, String messageType) {
            // The id is boxed with Long.valueOf, matching the Long that was added, so the entry
            // itself is removed from the set.
            Constants.sendingMessages.remove(Long.valueOf(localMsgId));
            // Stores the server's message and thread ids against the local id within this channel.
            db.updateMessageAndThreadId(list, localMsgId, messageType, "0", false, channelMessageId);
            context.sendBroadcast(new Intent("com.rennonor.backgroundToForgroundInWall"));
        }

        @Override
        public void onError(String localMsgId) {
            Constants.sendingMessages.remove(Long.valueOf(localMsgId));
            // Marks the item failed again, so the next resendAllMessages picks it up once more.
            db.updateMessageAsFail(localMsgId, channelMessageId, false);
        }
    };
}

/*
 * Gathers the callback interfaces the app's async tasks report through, as WallTask.MyWallTask
 * does with MyWallListener. Most pair onSuccess with onError. Several add a third callback,
 * onUnauthorized, kept apart from onError. Success payloads range from raw strings and bytes to
 * parsed objects such as Wall lists, FeesConfigData, Authorization and UserResponse.
 */
package com.rennonor.SchoolDiary.listener;

import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.ChatMessage;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;

import java.util.ArrayList;

public interface CustomListener {

    /**
     * There are three outcomes: a response paired with a userId, an error message, or
     * onUnauthorized, which carries no arguments.
     */
    interface StringListener {
        void onSuccess(String response, long userId);

        void onError(String error);

        void onUnauthorized();
    }

    /**
     * Unlike StringListener, the error path also returns the userId, and there is no separate
     * unauthorized case.
     */
    interface ResponseListener {
        void onSuccess(String response, long userId);

        void onError(String error, long userId);
    }

    /**
     * Success hands back raw bytes with a userId, while the error carries no detail at all.
     */
    interface GetRecordedVWeetListener {
        void onSuccess(byte[] bytes, long userId);

        void onError();
    }

    /**
     * Besides the walls, success reports the olderThan and newerThan bounds.
     * PendingApprovalThreadFragment keeps newerThan as its next cursor only when it is larger than
     * the stored one.
     */
    interface MyWallListener {
        void onSuccess(ArrayList<Wall> walls, long olderThan, long newerThan);

        void onError(String error);
    }

    interface MyWallDetailsListener {
        void onSuccess(ChatMessage chatMessage);

        void onError(String error);
    }

    interface ContactFetchListener {
        void onSuccess(ArrayList<MyContact> contacts, ArrayList<Tag> tags, long userId);

        void onError(String error, long userId);
    }

    /**
     * Both outcomes carry localMsgId and position, so a failure can still be matched to its
     * message. Success adds the response, sentTo and userId.
     */
    interface ChatDetailListener {
        void onSuccess(String response, String sentTo, long localMsgId, int position, long userId);

        void onError(long localMsgId, int position);
    }

    interface DaycareListener {
        void onSuccess(String response, String date);

        void onError(String error);
    }

    interface NewMessageSendListener {
        void onSuccess(String response, long userId);

        void onError(long userId);
    }

    /**
     * Here localMsgId is a String rather than the long used in ChatDetailListener, and success
     * returns parsed MessageResponse items with a messageType.
     */
    interface NewMessageSendListener1 {
        void onSuccess(ArrayList<MessageResponse> list, String localMsgId, int position, String messageType);

        void onError(String localMsgId);
    }

    /**
     * Both paths carry messageId and recipientId.
     */
    interface MessageReadListener {
        void onSuccess(String response, long messageId, long recipientId);

        void onError(long messageId, long recipientId);
    }

    interface MessageStatusTaskListener {
        void onSuccess(String response);

        void onError();
    }

    interface FeesConfigDataListener {
        void onSuccess(FeesConfigData response);

        void onError(String error);

        void onUnauthorized();
    }

    interface ApprovalListener {
        void onSuccess(String result);

        void onError(String error);
    }

    interface RejectListener {
        void onSuccess(String result);

        void onError(String error);
    }

    interface NewerThanPendingApprovalListener {
        void onSuccess(String result);

        void onError(String error);
    }

    interface EnrollmentNumberListener {
        void onSuccess(String response, long userId);

        void onError(String error, long userId);
    }

    /**
     * Success carries only a boolean flag, not a response body.
     */
    interface TagListener {
        void onSuccess(boolean success);

        void onError();
    }

    /**
     * Success reports the tagId rather than a response body.
     */
    interface TagDeleteListener {
        void onSuccess(long tagId);

        void onError();
    }

    interface TagsSyncListener {
        void onSuccess(ArrayList<Tag> tags);

        void onError();
    }

    /**
     * onError carries no message, unlike the one in LogInListener.
     */
    interface UserListener {
        void onSuccess(UserResponse userResponse, long userId);

        void onError();

        void onUnauthorized();
    }

    interface LogInListener {
        void onSuccess(Authorization authorization, long userId);

        void onError(String error);

        void onUnauthorized();
    }

    interface SignupListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface MenuListener {
        void setMenuItemVisible();
    }

    interface AdaptorListener {
        void adaptorCallBack();
    }

    interface StoreColorAdapterCallback {
        void onColorChangeCallback();
    }

    interface StoreSizeAdapterCallback {
        void onSizeChangeCallback();
    }

    interface CheckedSelcetionListener {
        void onCheckedSelection(boolean allChecked);
    }

    /**
     * Declares no methods.
     */
    interface DeleteEventListener {
    }

    interface AddExternalLinkListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface ExternalLinksListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface DeleteExternalLinksListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface AddAuthorizedListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface DeleteAuthorizedListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface SendViewMessageListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface GetMessageViewListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    interface SubmitRatingListener {
        void onSuccess(String response);

        void onError(String error);

        void onUnauthorized();
    }

    /**
     * Success reports only a boolean, and the error passes nothing.
     */
    interface ContactUsListener {
        void onSuccess(boolean response);

        void onError();
    }

    interface CloseImageListener {
        void onImageClosed(int position);
    }

    interface FooterMenuSelectedListener {
        void clickedItem(String type);
    }

    interface LocationListener {
        void onSuccess(String location);

        void onError();
    }

    interface AttendancePostListener {
        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * userId is a boxed Long here, unlike the primitive long used elsewhere, and it arrives with a
     * mode string.
     */
    interface SingleStaffAttendancePostListener {
        void onSuccess(String response, Long userId, String mode);

        void onError(String error);
    }
}

/*
 * Defines thirteen AsyncTask subclasses that each make one HTTP call through NetworkUtils, for
 * holidays, grades, student and staff attendance, or child records, plus a small holder that
 * shapes a child-profile payload. Each task builds its URL or JSON body from its constructor
 * arguments and sends the request in doInBackground. It reduces the outcome to one of three
 * values: the response body or a Boolean on a 2xx code, an ErrorMessages carrying a localized
 * string, or null for any other code. onPostExecute then routes that value to the listener's
 * onSuccess or onError, and onCancelled shows a network toast and reports onError(null). The
 * forUserId value goes with every request and is handed back to many listeners; GetGrades and
 * GetUpdatedChilds also read a stored newer-than timestamp for that user, and GetUpdatedChilds
 * writes the next one.
 */
package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.StaffAttendanceRequest;
import com.rennonor.SchoolDiary.util.ErrorMessages;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace. It has no state of its own, and every nested class is static, so a
 * task can be created without an outer instance. Each task object is meant for a single execute,
 * as AsyncTask allows only one run per instance.
 */
public class AttendanceTask {


    /**
     * Fetches the holidays between two dates and hands the raw reply text to a StringListener. Its
     * onError carries only a message and no user id, while onSuccess also gets forUserId.
     */
    public static class GetAllHoliday extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener holidayListener;
        /**
         * Both dates are inserted into the query string exactly as given, with no encoding or
         * format check. A caller must therefore pass text the server accepts in that position, and
         * a null date would appear as the four letters null.
         */
        private String fromDate;
        private String toDate;
        /**
         * Passed to NetworkUtils with the request and echoed to onSuccess, so the caller can match
         * the result to the account it asked for.
         */
        private long forUserId;

        public GetAllHoliday(CustomListener.StringListener holidayListener,String fromDate
                , String toDate, long forUserId) {
            this.holidayListener = holidayListener;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.forUserId = forUserId;
        }

        /**
         * No setup runs before the request; this override, like the same one in every other task,
         * only defers to AsyncTask.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/events/holidays?fromDate="+fromDate+"&toDate="+toDate;
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                // Codes 200, 201 and 204 all count as success and return the body unchanged. 500
                // and 408 become ErrorMessages with localized text. Every other code, for example
                // 401 or 404, yields null, which onPostExecute reports as onError(null), so the
                // listener must accept a null message.
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    case 500:
                        // Error text is resolved from the application context, so this task needs
                        // no Context argument of its own.
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                // Any exception, whether from NetworkUtils or from reading the response, is
                // reported with the same network message as a 408, so the listener cannot tell a
                // timeout apart from other failures.
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                // onPostExecute runs on the UI thread, so listener callbacks may touch views
                // directly. The ErrorMessages, null and other branches are exclusive, so exactly
                // one callback is made.
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    holidayListener.onError(errorMessages.getMessage());
                } else if (response == null) {
                    holidayListener.onError(null);
                } else {
                    // The result is converted with toString, so the listener always receives text
                    // whatever type getResponse produced.
                    holidayListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                // A listener that throws inside its callback is caught here and only printed; no
                // second callback follows.
                e.printStackTrace();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the listener still gets
         * exactly one callback, onError(null), after a short toast with the network message.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            holidayListener.onError(null);
        }

    }

    /**
     * Downloads grades, either the full list or only entries newer than a timestamp stored per
     * user in UserPreferenceManager. The raw reply goes to a ResponseListener together with
     * forUserId.
     */
    public static class GetGrades extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener gradesListener;
        /**
         * When true the stored timestamp is ignored and the full grade list is requested, even if
         * a timestamp exists.
         */
        private boolean isSync;
        private long forUserId;

        public GetGrades(CustomListener.ResponseListener gradesListener, boolean isSync, long forUserId) {
            this.gradesListener = gradesListener;
            this.isSync = isSync;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The timestamp is read in the background for the same user the request is sent
                // for, so each account keeps its own incremental position.
                String newerThan = UserPreferenceManager.Companion.forUser(forUserId).getGradeTimeNewerThan();
                String Url = "https://api.schoolapp.example/api/school/grades";
                // The incremental query is used only when a timestamp exists and this is not a
                // sync. For example a stored value T with isSync false requests
                // grades?newerThan=T, while isSync true, or no stored value, requests the plain
                // grades path.
                if(newerThan != null && !isSync){
                    Url = "https://api.schoolapp.example/api/school/grades?newerThan="+newerThan;
                }
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                // Logs the status code before it is mapped, which helps tell a null result caused
                // by an unexpected code from one caused by an exception.
                Logger.logger("responseData = " + responseData.getResponseCode());
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logger("On Error in Grade = ");
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    // ResponseListener receives forUserId on both the error and the success path,
                    // unlike the StringListener tasks.
                    gradesListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    gradesListener.onError(null,forUserId);
                } else {
                    gradesListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            gradesListener.onError(null,forUserId);
        }

    }

    /**
     * Requests per-grade attendance counts for the day on which this task object was built, not
     * the day it runs.
     */
    public static class GetGradesAttendanceCount extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener gradesListener;
        private Calendar calendar;
        private String date;
        private long forUserId;

        public GetGradesAttendanceCount(CustomListener.ResponseListener gradesListener,  long forUserId) {
            this.gradesListener = gradesListener;
            this.forUserId=forUserId;
            this.calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the plus one, and no zero padding is added. A
            // month index of 2 and day 5 therefore give year-3-5 rather than year-03-05. The value
            // is fixed here in the constructor, so a task created just before midnight and run
            // after it still asks for the earlier day.
            date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The hyphenated date forms a single path segment appended after the grades path.
                String Url = "https://api.schoolapp.example/api/attendance/grades/"+date;
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    gradesListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    gradesListener.onError(null,forUserId);
                } else {
                    gradesListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            gradesListener.onError(null,forUserId);
        }

    }

    /**
     * Fetches attendance for one grade. The caller supplies the whole path tail after grade/ as
     * suffix, which is appended as is, without encoding.
     */
    public static class GetGradeAttendance extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener gradesListener;
        private String suffix;
        private long forUserId;
        public GetGradeAttendance(CustomListener.ResponseListener gradesListener,String suffix,  long forUserId) {
            this.gradesListener = gradesListener;
            this.suffix=suffix;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/attendance/grade/"+suffix;
                // The full URL is logged, including whatever the suffix contains.
                Logger.logger("url = "+Url);
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    gradesListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    gradesListener.onError(null,forUserId);
                } else {
                    gradesListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            gradesListener.onError(null,forUserId);
        }

    }

    /**
     * Reads attendance either per grade or per child. When byGrade is true it sends the same
     * request as GetGradeAttendance; otherwise the same suffix goes after the child attendance
     * path.
     */
    public static class GetAttendance extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener gradesListener;
        private String suffix;
        /**
         * Package-private rather than private, unlike the other fields; it is read only in
         * doInBackground.
         */
        boolean byGrade;
        private long forUserId;
        public GetAttendance(CustomListener.ResponseListener gradesListener,String suffix, boolean byGrade, long forUserId) {
            this.gradesListener = gradesListener;
            this.suffix = suffix;
            this.byGrade = byGrade;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                ResponseData responseData;
                // Both branches send a GET with the same user id; only the path prefix before the
                // suffix differs.
                if(byGrade){
                    String Url = "https://api.schoolapp.example/api/attendance/grade/"+suffix;
                    responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                }else{
                    String Url = "https://api.schoolapp.example/api/attendance/child/"+suffix;
                    responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                }
                // The status mapping is the same as in the other read tasks, so a grade request
                // and a child request fail in identical ways.
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    gradesListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    gradesListener.onError(null,forUserId);
                } else {
                    gradesListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            gradesListener.onError(null,forUserId);
        }

    }

    /**
     * Reads staff attendance with suffix appended to the staff attendance path, and passes the raw
     * reply and forUserId to a ResponseListener.
     */
    public static class GetStaffAttendance extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener staffAttendanceListener;
        private String suffix;
        private long forUserId;
        public GetStaffAttendance(CustomListener.ResponseListener staffAttendanceListener,String suffix, long forUserId) {
            this.staffAttendanceListener = staffAttendanceListener;
            this.suffix = suffix;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/staffattendance/"+suffix;
                // Logs the full URL before sending, as GetGradeAttendance does.
                Logger.logger("url = "+Url);
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    staffAttendanceListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    staffAttendanceListener.onError(null,forUserId);
                } else {
                    staffAttendanceListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            staffAttendanceListener.onError(null,forUserId);
        }

    }

    /**
     * Sends a student attendance payload that the caller has already serialized to JSON, by PUT or
     * POST to the same attendance endpoint. A success is reported as the text true rather than as
     * the server's reply.
     */
    public static class PostAttendance extends AsyncTask<Void, Void, Object> {

        private CustomListener.AttendancePostListener listener;
        private String payload;
        /**
         * Resolves the error strings and shows the cancel toast, where the read-only tasks use the
         * application context instead.
         */
        private Context context;
        /**
         * True sends PUT, false sends POST; the URL and the payload are the same either way.
         */
        boolean isAttendancePut;
        private long forUserId;
        public PostAttendance(Context context, CustomListener.AttendancePostListener listener, String payload, boolean isAttendancePut, long forUserId) {
            this.listener = listener;
            this.payload = payload;
            this.context = context;
            this.isAttendancePut = isAttendancePut;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {

            try {
                String attendanceUrl = "https://api.schoolapp.example/api/attendance";
                ResponseData responseData;
                if (isAttendancePut) {
                    //Put Call
                    responseData = NetworkUtils.sendHttpPut(attendanceUrl, payload, forUserId);
                } else {
                    //Post Call
                    responseData = NetworkUtils.sendHttpPost(attendanceUrl, payload, forUserId);
                }
                // A success yields Boolean true rather than the reply body, so the reply text is
                // dropped and onSuccess receives the string true.
                Boolean isSuccessful;
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        isSuccessful = true;
                        break;

                    // The 500 message here differs from the one the read tasks use. 409 maps to
                    // the attendance_is_not_alloed_on_sunday string, and only the two posting
                    // tasks handle 409 at all.
                    case 500:
                        return new ErrorMessages(context.getResources().getString(R.string.oops_something_went_wrong_please_try_again_later));
                    case 408:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case 409:
                        return new ErrorMessages(context.getResources().getString(R.string.attendance_is_not_alloed_on_sunday));
                    default:
                        return null;
                }
                // This line is reached only after a success case set isSuccessful to true, since
                // every other case returns earlier.
                return isSuccessful;
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    // AttendancePostListener takes no user id, so the caller must keep track of
                    // which account the post was made for.
                    listener.onError(errorMessages.getMessage());
                } else if (response == null) {
                    listener.onError(null);
                } else {
                    // response is always Boolean true at this point, because doInBackground
                    // returns nothing else apart from ErrorMessages and null.
                    listener.onSuccess(response.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Uses the Context given to the constructor, so that Context must still be able to
            // show a toast when the task is cancelled.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            listener.onError(null);
        }

    }

    /**
     * Records attendance for one staff member. The request object is built and serialized in the
     * background from the user id, mode, calendar and mode type id, then sent by POST, and a
     * success echoes the user id and mode back to the listener.
     */
    public static class PostStaffAttendance extends AsyncTask<Void, Void, Object> {

        private CustomListener.SingleStaffAttendancePostListener listener;
        /**
         * Filled in by doInBackground rather than by the constructor; it holds the JSON that was
         * last sent.
         */
        private String payload;
        private Context context;
        private String mode;
        /**
         * Stored by reference, so changes the caller makes to this Calendar before doInBackground
         * runs end up in the request.
         */
        private Calendar calendar;
        private Long userId;
        private long attendanceModeTypeId;
        private long forUserId;
        public PostStaffAttendance(Context context, CustomListener.SingleStaffAttendancePostListener listener, Long userId, String mode, Calendar calendar, Long attendanceModeTypeId, long forUserId) {
            this.listener = listener;
            this.context = context;
            this.userId=userId;
            this.mode=mode;
            this.calendar=calendar;
            // attendanceModeTypeId arrives as a Long and is unboxed into a long field, so passing
            // null throws NullPointerException in the constructor, before the task can run.
            this.attendanceModeTypeId = attendanceModeTypeId;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/staffattendance";
                // IOUtils turns the four inputs into a StaffAttendanceRequest, and Gson serializes
                // that object to the JSON body; the body is logged before it is sent.
                StaffAttendanceRequest request = IOUtils.StaffAttendanceModeToAttendanceRequest(userId,mode,calendar,attendanceModeTypeId);
                payload = new Gson().toJson(request);
                Logger.logger("PayLoad = " + payload);
                ResponseData responseData = NetworkUtils.sendHttpPost(Url, payload, forUserId);
                Boolean isSuccessful;
                // Same mapping as PostAttendance: 2xx gives true, 500, 408 and 409 give messages,
                // and any other code gives null.
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        isSuccessful = true;
                        break;

                    case 500:
                        return new ErrorMessages(context.getResources().getString(R.string.oops_something_went_wrong_please_try_again_later));
                    case 408:
                        return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
                    case 409:
                        return new ErrorMessages(context.getResources().getString(R.string.attendance_is_not_alloed_on_sunday));
                    default:
                        return null;
                }
                return isSuccessful;
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(context.getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    listener.onError(errorMessages.getMessage());
                } else if (response == null) {
                    listener.onError(null);
                } else {
                    // userId and mode are echoed back so the listener can tell which user and
                    // which mode the success belongs to when several posts are in flight.
                    listener.onSuccess(response.toString(),userId,mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            listener.onError(null);
        }

    }

    /**
     * Lists children with suffixUrl appended directly after the children path, so a query must
     * begin with a question mark and a path with a slash; an empty suffix requests the plain path.
     */
    public static class GetChilds extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener childsListener;
        private String suffixUrl;
        private long forUserId;
        public GetChilds(CustomListener.ResponseListener childsListener, String suffixUrl, long forUserId) {
            this.childsListener = childsListener;
            this.suffixUrl=suffixUrl;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/school/children"+suffixUrl;
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                // Logs the status code before it is mapped, as GetGrades does.
                Logger.logger("responseData = " + responseData.getResponseCode());
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Logged only on the exception path; an unexpected status code returns null
                // without this line.
                Logger.logger("On Error in Child = ");
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    childsListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    childsListener.onError(null,forUserId);
                } else {
                    childsListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            childsListener.onError(null,forUserId);
        }

    }

    /**
     * Looks up several children at once by POSTing their ids to the same children path that
     * GetChilds reads with GET.
     */
    public static class GetChildsById extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener childsListener;
        private String suffixUrl;
        private List<Long> ids;
        private long forUserId;
        public GetChildsById(CustomListener.ResponseListener childsListener, List<Long> ids, long forUserId) {
            this.childsListener = childsListener;
            this.ids=ids;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/school/children";
                // Gson writes a List of Long as a plain JSON array, so ids 4 and 9 become [4,9]
                // and an empty list sends [].
                String payload = new Gson().toJson(ids);
                ResponseData responseData = NetworkUtils.sendHttpPost(Url, payload, forUserId);
                Logger.logger("responseData = " + responseData.getResponseCode());
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    childsListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    childsListener.onError(null,forUserId);
                } else {
                    // The reply is passed through unparsed; any decoding of the returned children
                    // happens in the listener.
                    childsListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            childsListener.onError(null,forUserId);
        }

    }

    /**
     * Updates child profiles with a PUT whose JSON body wraps the list in UpdateChild; the
     * server's reply text is handed to the listener on success.
     */
    public static class AddChildProfile extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener childsListener;
        private ArrayList<Child> children;
        private long forUserId;
        public AddChildProfile(CustomListener.ResponseListener childsListener, ArrayList<Child> children, long forUserId) {
            this.childsListener = childsListener;
            this.children = children;
            this.forUserId = forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String Url = "https://api.schoolapp.example/api/school/children/profile";
                // Wrapping the list yields a JSON object with a children key, of the form
                // {"children":[...]}, instead of a bare array.
                UpdateChild updateChild = new UpdateChild();
                updateChild.setChildren(children);
                String payload = new Gson().toJson(updateChild);
                ResponseData responseData = NetworkUtils.sendHttpPut(Url,payload, forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    childsListener.onError(errorMessages.getMessage(),forUserId);
                } else if (response == null) {
                    childsListener.onError(null,forUserId);
                } else {
                    childsListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            childsListener.onError(null,forUserId);
        }

    }

    /**
     * Incremental child sync. It requests only the children changed since the stored timestamp
     * and, when the reply parses, saves the reply's requestDateTime as the next starting point. A
     * reply with no children is reported through onError(null).
     */
    public static class GetUpdatedChilds extends AsyncTask<Void, Void, Object> {

        private CustomListener.ResponseListener childsListener;
        private long forUserId;
        public GetUpdatedChilds(CustomListener.ResponseListener childsListener, long forUserId) {
            this.childsListener = childsListener;
            this.forUserId=forUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String newerThan = UserPreferenceManager.Companion.forUser(forUserId).getChildrenTimeNewerThan();
                // The stored timestamp is always appended, as read; there is no full-list branch
                // as in GetGrades.
                String Url = "https://api.schoolapp.example/api/school/children?newerThan="+newerThan;
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();

                    case 500:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    childsListener.onError(errorMessages.getMessage(),forUserId);
                } else {
                    // children stays null unless the reply parses as a JSON object that holds a
                    // children array.
                    JSONArray children = null;
                    if (response != null) {
                        try {
                            JSONObject resJson = new JSONObject(response.toString());
                            // getJSONArray runs before the timestamp is read. A reply without
                            // children therefore throws JSONException and leaves the stored
                            // timestamp unchanged, while an empty children array still moves it
                            // forward.
                            children = resJson.getJSONArray("children");
                            String requestDatetime = resJson.getString("requestDateTime");
                            // Saving here, before the emptiness check, means the next sync starts
                            // from this reply's time even when this reply is passed to onError.
                            UserPreferenceManager.Companion.forUser(forUserId).setChildrenTimeNewerThan(requestDatetime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Null, unparsable and empty results all go to onError(null), so a sync that
                    // finds no changes reaches the listener the same way as a failed one. Only a
                    // non-empty array reaches onSuccess, which receives the whole reply text, not
                    // just the array.
                    if (response == null || children == null || children.length() == 0) {
                        childsListener.onError(null,forUserId);
                    } else {
                        childsListener.onSuccess(response.toString(),forUserId);
                    }
                }

            } catch (Exception e) {
                // An exception outside JSON parsing, for example from the preference store or from
                // the listener itself, is printed and no callback follows.
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            childsListener.onError(null,forUserId);
        }

    }

    /**
     * Asks whether the given day is a holiday and passes the raw reply to a StringListener along
     * with forUserId.
     */
    public static class GetTodayIsHoliday extends AsyncTask<Void, Void, Object> {

        private CustomListener.StringListener isHolidayListener;
        private Calendar dateTime;
        private long forUserId;

        public GetTodayIsHoliday(CustomListener.StringListener isHolidayListener, Calendar dateTime, long forUserId) {
            this.isHolidayListener = isHolidayListener;
            this.forUserId=forUserId;
            this.dateTime = dateTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Slashes separate the parts, so the date becomes three path segments. The month
                // is shifted from zero-based and nothing is padded: month index 0 and day 7 give
                // Y/1/7 after the checkholiday path.
                String date = dateTime.get(Calendar.YEAR)+"/"+(dateTime.get(Calendar.MONTH)+1)+"/"+dateTime.get(Calendar.DAY_OF_MONTH);
                String Url = "https://api.schoolapp.example/api/school/checkholiday/"+date;
                ResponseData responseData = NetworkUtils.sendHttpGet(Url, forUserId);
                switch (responseData.getResponseCode()) {
                    case 200:
                    case 201:
                    case 204:
                        return responseData.getResponse();
                    case 500:
                        // Context.getString reads the same resource that getResources().getString
                        // returns in the other branches.
                        return new ErrorMessages(AppRennonor.getAppContext().getString(R.string.error_occured_At_server_please_try_again));
                    case 408:
                        return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
                    default:
                        return null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ErrorMessages(AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection));
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (response instanceof ErrorMessages) {
                    ErrorMessages errorMessages = (ErrorMessages) response;
                    // As in GetAllHoliday, the StringListener error callback receives no user id.
                    isHolidayListener.onError(errorMessages.getMessage());
                } else if (response == null) {
                    isHolidayListener.onError(null);
                } else {
                    isHolidayListener.onSuccess(response.toString(),forUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(AppRennonor.getAppContext(), AppRennonor.getAppContext().getResources().getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            isHolidayListener.onError(null);
        }

    }

    /**
     * Serialization wrapper for AddChildProfile. Gson reads its private field directly, and the
     * field's name becomes the children key of the request body.
     */
    public static class UpdateChild{
        private ArrayList<Child> children;

        public ArrayList<Child> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<Child> children) {
            this.children = children;
        }
    }
}

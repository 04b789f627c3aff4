/*
 * Shows exam reports as a list of term, subterm and subterm-test rows, each indented by its level,
 * and opens the PDF report for a row when its button is tapped. A click stores the row's ids and
 * position in adapter fields, builds a download URL, and passes it to fetchAttachMent.
 * fetchAttachMent either opens a cached file or starts WallTask.FetchAttachMent, which reports
 * back through pdfListener. pdfListener writes the bytes to a file, records the path and dates in
 * the database, and then opens the file with showPdfFile. pdfListener and fetchAttachMent both
 * read selectedPosition, so a click must set it before either of them runs.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.datalayer.ExamReportQueries;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ExamReportAdapter extends RecyclerView.Adapter<ExamReportAdapter.Holder> {

    List<ExamReport> examReportList;
    private Context context;
    private long childId, academicYearId, termId, subtermId, subtermTestId;
    private ExamReportQueries db = new ExamReportQueries();
    private Child selectedChild;
    private long loggedInUserId;
    private int selectedPosition;
    private ExamReport report;
    private String mediaPath;
    /**
     * Receives the downloaded bytes and saves them as
     * Report_<childId>_<academicYearId>_<subTermId>_<subTermTestId>.pdf in the attachments folder,
     * so ids 7, 3, 0 and 12 give Report_7_3_0_12.pdf. It reads the row at selectedPosition when
     * the callback runs, so tapping another row before the download returns stores the bytes under
     * that later row.
     */
    CustomListener.GetRecordedVWeetListener pdfListener = new CustomListener.GetRecordedVWeetListener() {
        @Override
        public void onSuccess(byte[] bytes, long userId) {

            try {

                File photoDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath()
                        + "/School Diary/Media/School Diary Attachments/");

                // mkdirs also creates any missing parent folders, and its result is not checked,
                // so a failure only shows up when the stream is opened.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }
                String path = StorageUtil.INSTANCE.getExternalFilesDir().getPath()
                        + "/School Diary/Media/School Diary Attachments/"
                        + "Report_" + examReportList.get(selectedPosition).getChildId()
                        + "_" + examReportList.get(selectedPosition).getAcademicYearId()
                        + "_" + examReportList.get(selectedPosition).getSubTermId()
                        + "_" + examReportList.get(selectedPosition).getSubTermTestId()
                        + ".pdf";
                File file = new File(path);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The finally block closes the stream even when the write fails; that exception
                // then reaches the outer catch, which skips the database update and the viewer.
                try {
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                // Database errors are only printed, so the PDF is still opened below even when the
                // report record was not updated.
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    SqliteHelper.DatabaseHandler database = sqliteHelper.mOpenHelper;
                    ExamReport report = examReportList.get(selectedPosition);
                    report.setMediaPath(path);
                    report.setCreatedOn(DateUtils.localToGMT(Calendar.getInstance().getTime()));
                    ExamReportQueries queries = new ExamReportQueries();
                    // The downloaded date is stored as a UTC ISO-8601 string with milliseconds;
                    // fetchAttachMent later reads it back and compares it with the published date
                    // to decide whether to download again.
                    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    queries.updateDownloadedDate(utcFormat.format(Calendar.getInstance().getTime()), report, loggedInUserId);
                    queries.updatePublishedDate(examReportList.get(selectedPosition).getPublishedDate(), report, loggedInUserId);
                    Logger.logger("Exam Date =" + report.getCreatedOn());
                    BitmapUtils.scanFile(context, path);
                    database.updateExamReport(report);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opens the file that was just written, whether or not the database update
                // succeeded.
                showPdfFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed download does nothing here, so the user sees no message.
        @Override
        public void onError() {

        }

    };


    /**
     * The adapter keeps a reference to the caller's list, and getItemCount and every click read
     * from it.
     */
    public ExamReportAdapter(Context context, List<ExamReport> examReportList,
                             Child selectedChild, long loggedInUserId) {
        this.context = context;
        this.examReportList = examReportList;
        this.selectedChild = selectedChild;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.examreport_list_adapter, null, false);
        Holder holder = new Holder(view, context, examReportList);
        return holder;
    }

    @Override
    public int getItemCount() {
        return examReportList.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {


        Button btnExamReport = holder.btnExamReport;
        ExamReport report = examReportList.get(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        // Picks the row level from the most specific id above zero. A test row is indented 48dp, a
        // subterm row 32dp, and a term row 16dp with a 16dp top gap. For example, subTermId 5 with
        // subTermTestId 0 shows the subterm name indented 32dp.
        if (report.getSubTermTestId() > 0) {
            holder.name.setText(report.getSubTermTest());
            // indent item
            params.setMargins(dpToPx(48), dpToPx(4), dpToPx(16), dpToPx(4));
        } else if (report.getSubTermId() > 0) {
            holder.name.setText(report.getSubTerm());
            // indent item
            params.setMargins(dpToPx(32), dpToPx(4), dpToPx(16), dpToPx(4));
        } else {
            holder.name.setText(report.getTerm());
            // not indent item
            params.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(4));
        }
        // Dummy rows act as headings only, so their download button is removed from the layout.
        btnExamReport.setVisibility(report.isDummy() ? View.GONE : View.VISIBLE);
        // Needed so that margins changed on a recycled card take effect.
        holder.cardView.requestLayout();

        btnExamReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the clicked row into adapter fields, which fetchAttachMent and pdfListener
                // read after this handler returns.
                selectedPosition = position;
                childId = selectedChild.getId();
                academicYearId = examReportList.get(position).getAcademicYearId();
                termId = examReportList.get(position).getTermId();
                subtermId = examReportList.get(position).getSubTermId();
                subtermTestId = examReportList.get(position).getSubTermTestId();

                Logger.logger("termId =" + termId);
                Logger.logger("termIdS =" + subtermId);
                String reportPath = null;
                // An absolute "http" URL is used as it is. A path with a leading slash has the
                // slash removed before the API base is prepended, which avoids a double slash. Any
                // other non-empty value is appended to the base as it is.
                if (examReportList.get(position).getReportUrl() != null && examReportList.get(position).getReportUrl().length() != 0) {
                    if (examReportList.get(position).getReportUrl().startsWith("http")) {
                        reportPath = examReportList.get(position).getReportUrl();
                    } else if (examReportList.get(position).getReportUrl().startsWith("/")) {
                        reportPath = "https://int.diary-api.example/api/" + examReportList.get(position).getReportUrl().substring(1);
                    } else {
                        reportPath = "https://int.diary-api.example/api/" + examReportList.get(position).getReportUrl();
                    }
                } else {
                    // With no report URL, the server is asked for the report by query parameters,
                    // for example childId=7&academicYearId=3&termId=2&subtermId=0&subtermTestId=0.
                    reportPath = "https://int.diary-api.example/api/" + "PerformanceReport/PDF/" + "?childId=" + childId + "&academicYearId=" + academicYearId + "&termId=" + termId
                            + "&subtermId=" + subtermId + "&subtermTestId=" + subtermTestId;
                }
                Logger.logger("PDF URL =" + reportPath);
                // The path from an earlier download, or null when the report was never saved.
                mediaPath = examReportList.get(position).getMediaPath();
                fetchAttachMent(reportPath, mediaPath, examReportList.get(selectedPosition));
            }
        });

    }

    /**
     * Converts density-independent pixels to pixels for the current screen and rounds the result,
     * so 16dp at density 2.0 gives 32px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * When a saved copy exists, it chooses between that copy and a new download; otherwise it
     * downloads only when the device reports a connection.
     */
    private void fetchAttachMent(String documentURL, String path, final ExamReport importantInfo) {
        if (path != null && new File(path).exists()) {
            Date newModifiedDate = DateUtils.getMediaDate(examReportList.get(selectedPosition).getPublishedDate());


            Logger.logger("Modified Date One :- " + newModifiedDate);
            Logger.logger("LOgger imp :- " + importantInfo);
            // Reads the downloaded date that pdfListener stored for this report.
            String oldModfiedDate = db.getDownloadedDate(importantInfo, loggedInUserId);
            Date oldModifiedDate = DateUtils.getMediaDate(oldModfiedDate);
            Logger.logger("Modified Date Two :- " + oldModifiedDate);
            Logger.logger("Modified Date T :- " + oldModfiedDate);
            //Code Implemented to check, If the published date is greater than Downloaded date, then it download that PDF again
            // from the server, else it shows the same file from loacl storage
            if (newModifiedDate.after(oldModifiedDate)) {
                new WallTask.FetchAttachMent(new WeakReference<Context>(context), pdfListener, loggedInUserId).execute(documentURL);
            } else {
                showPdfFile(path);
            }
        } else {

            // With no saved file and no connection, the network check runs instead of a download.
            if (!IOUtils.isConnectingToInternet(context)) {
                AppRennonor.checkNetworkConnection(context);
            } else {
                new WallTask.FetchAttachMent(new WeakReference<Context>(context), pdfListener, loggedInUserId).execute(documentURL);
            }
        }
    }

    /**
     * Opens the PDF in an external viewer. If no viewer can handle it, the in-app viewer is used,
     * and a missing file shows a toast.
     */
    private void showPdfFile(String path) {
        File file = new File(path);
        try {
            if (file.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "application/pdf");
                    // Grants read and write access on the URI to every activity that can handle
                    // the intent, because the user may choose any of them.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    Uri photoURI = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }


            } else {
                // Reached when the file was deleted, or never written, after its path was stored.
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            // No installed app handles PDFs, so the path is passed to the in-app viewer under its
            // expected extra key.
            try {
                Intent pdfIntent = new Intent(context, MyPDFViewerActivity.class);
                pdfIntent.putExtra("net.sf.andpdf.extra.PDFFILENAME", path);
                Logger.logger("PDF PATH=" + path);
                context.startActivity(pdfIntent);
            } catch (Exception ex) {

                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the row's title, download button and card, which are looked up once for each inflated
     * row.
     */
    public class Holder extends RecyclerView.ViewHolder {

        TextView name;
        Button btnExamReport;
        Context context;
        List<ExamReport> examReportList;
        MaterialCardView cardView;

        public Holder(View v, Context context, List<ExamReport> examReportList) {
            super(v);
            name = (TextView) v.findViewById(com.rennonor.R.id.name);
            btnExamReport = (Button) v.findViewById(R.id.btnExamReport);
            cardView = v.findViewById(R.id.card_view);
        }

    }
}

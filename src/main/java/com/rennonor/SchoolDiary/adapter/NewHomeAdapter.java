/*
 * Binds the home-screen menu grid. Each HomeMenu row gets a title, an icon that getImage picks
 * from the row's key, an optional unread-count badge, and a click handler. The click handler
 * dispatches on the same key to the matching screen. The per-user UserPreferenceManager, looked up
 * with loggedInUserId, supplies the summary counts, the user role, the permissions and the flags
 * that choose between screens for one key. onCreateViewHolder loads the database handler into db.
 * onBindViewHolder falls back to db for the message count, and navigateToQuestionnaire reads the
 * parent's children from it, so both need db set first.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.ContactActivity;
import com.rennonor.SchoolDiary.activity.FlutterChildPickupActivity;
import com.rennonor.SchoolDiary.activity.GradesSectionActivity;
import com.rennonor.SchoolDiary.activity.LibraryActivity;
import com.rennonor.SchoolDiary.activity.QuestionnairesActivity;
import com.rennonor.SchoolDiary.activity.TcFlowActivity;
import com.rennonor.SchoolDiary.activity.WallListActivity;
import com.rennonor.SchoolDiary.activity.WebViewActivity;
import com.rennonor.SchoolDiary.activity.v2.CamLinksActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlin;
import com.rennonor.SchoolDiary.activity.v2.ChildActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareGradeChildActivity;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.activity.v2.GradesActivity;
import com.rennonor.SchoolDiary.activity.v2.HealthRecordsSelectionActivity;
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity;
import com.rennonor.SchoolDiary.activity.v2.StaffAttendanceActivity;
import com.rennonor.SchoolDiary.activity.v2.TrackerActivity;
import com.rennonor.SchoolDiary.activity.v3.IncidentListActivity;
import com.rennonor.SchoolDiary.activity.v3.MyDownloadsActivity;
import com.rennonor.SchoolDiary.activity.v3.VirtualClassroomsActivity;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.HomeMenu;
import com.rennonor.SchoolDiary.pojo.Summary;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

/**
 * Adapter over a list of HomeMenu entries; each entry's key string, not its position, decides its
 * icon, badge and destination.
 */
public class NewHomeAdapter extends RecyclerView.Adapter<RecyclerViewHolder1> {

    private Context context;
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never reached.
     */
    private ArrayList<HomeMenu> arrayList;
    private AppRennonor appRennonor;
    private long loggedInUserId;

    /**
     * Keeps the caller's list by reference, so the adapter reads whatever that list holds. The
     * context's application must be an AppRennonor, or the cast throws ClassCastException.
     */
    public NewHomeAdapter(Context context, ArrayList<HomeMenu> list, long loggedInUserId){
        this.context = context;
        this.arrayList = list;
        this.appRennonor = (AppRennonor)context.getApplicationContext();
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public int getItemCount() {
        if(arrayList != null){
            return arrayList.size();
        }
        return 0;
    }

    /**
     * Set on each onCreateViewHolder call from the helper of the user returned by
     * AppRennonor.getLoggedInUserId(), not from loggedInUserId. If that lookup throws, the
     * exception is printed and db keeps its previous value, which is null before the first
     * success.
     */
    public SqliteHelper.DatabaseHandler db;

    @Override
    public RecyclerViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId());
            db = sqliteHelper.mOpenHelper;
        } catch (Exception e){
            e.printStackTrace();
        }
        // Process-wide AppCompat switch that lets vector drawables referenced from resources load
        // on older platform versions; it is turned on before item_row and its icons are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ViewGroup itemView = (ViewGroup)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row, parent, false);
        return new RecyclerViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder1 holder, int position) {

        final HomeMenu model = arrayList.get(position);

        // Read again on every bind, so badges use the summary stored at that moment; a null
        // summary means none is stored for this user.
        final Summary summary = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getSummary();

        // Only in the Euro_Daycarez flavor, an entry whose title equals R.string.daycare is shown
        // with R.string.day_book instead; any other title is shown unchanged.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez){
            if (model.getTitle().equals(context.getResources().getString(R.string.daycare))){
                holder.title.setText(context.getResources().getString(R.string.day_book));
            } else {
                holder.title.setText(model.getTitle());
            }
        } else {
            holder.title.setText(model.getTitle());
        }
        holder.imageview.setImageResource(getImage(model.getKey()));

        // Hide the badge first because holders are recycled; without this reset a row could keep
        // the badge of the item it showed before.
        holder.notification_badge.setVisibility(View.GONE);

        // Key ECBA73 shows the unread message count, taken from the summary when there is one and
        // otherwise from the database. For example, getUnreadMessages() of 3 gives a visible badge
        // reading 3, and 0 leaves it hidden.
        if (model.getKey().equals("ECBA73")) {
            if (summary != null){
                if (summary.getUnreadMessages() > 0){
                    holder.notification_badge.setVisibility(View.VISIBLE);
                    holder.notification_badge.setText("" + summary.getUnreadMessages());
                } else {
                    holder.notification_badge.setVisibility(View.GONE);
                }
            } else {
                // The database is queried twice, once for the test and once for the text, so the
                // shown number comes from the second query.
                if (db.getUnReadMessages() != 0){
                    holder.notification_badge.setVisibility(View.VISIBLE);
                    holder.notification_badge.setText("" + db.getUnReadMessages());
                } else {
                    holder.notification_badge.setVisibility(View.GONE);
                }
            }
        }

        // Key 4FA137 shows the channel message count only when a summary exists; with no summary
        // the badge stays hidden from the reset above.
        if (model.getKey().equals("4FA137")){
            if (summary != null){
                if (summary.getChannelMessages() > 0){
                    holder.notification_badge.setVisibility(View.VISIBLE);
                    holder.notification_badge.setText("" + summary.getChannelMessages());
                } else {
                    holder.notification_badge.setVisibility(View.GONE);
                }
            }
        }

        // Each click dispatches on the model captured at bind time. Any key not matched below, an
        // empty one included, falls through to MyDownloadsActivity.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logger("Layout Key = " + model.getKey());

                if (model.getKey().equals("ECBA73")) {

                    Intent intent = new Intent(new Intent(context, WallListActivity.class));
                    // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the
                    // task: it removes the activities above it and delivers the intent to it
                    // instead of stacking a duplicate. Most branches below use the same pair.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);

                } else if (model.getKey().equals("H85RXNQ")) {

                    Intent intent = new Intent(context, GradesSectionActivity.class);
                    // The tag_ids extra tells a shared target screen which section to open, so
                    // GradesSectionActivity and GradesActivity each serve several keys with
                    // different tags.
                    intent.putExtra("tag_ids", "eyfs");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);

                } else if (model.getKey().equals("874134")) {
                    // The role test ignores case, so user and User both open the child-level
                    // daycare screen; every other role gets the grade list tagged daycare.
                    if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")){
                        context.startActivity(new Intent(context, DayCareGradeChildActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    } else {
                        context.startActivity(new Intent(context, GradesActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("tag_ids", "daycare"));
                    }
                } else if (model.getKey().equals("4FA137")) {

                    Intent intent = new Intent(new Intent(context, ChannelListActivityKotlin.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);

                } else if (model.getKey().equals("FBF617")) {
                    Intent intent = new Intent(new Intent(context, EventsAgendaActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (model.getKey().equals("0FAA32")) {
                    Intent intent = new Intent(new Intent(context, GradesActivity.class));
                    intent.putExtra("tag_ids", "attendance");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (model.getKey().equals("SKL7HJ2")) {
                    Intent intent = new Intent(new Intent(context, StaffAttendanceActivity.class));
                    intent.putExtra("tag_ids", "attendance");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (model.getKey().equals("384C07")) {
                    Intent intent = new Intent(new Intent(context, ContactActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (model.getKey().equals("8C5167")) {

                    context.startActivity(new Intent(context, TrackerActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

                } else if (model.getKey().equals("1694E2")) {

                    Intent intent = new Intent(new Intent(context, ChildActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);

                } else if (model.getKey().equals("4D6S7U")) {

                    // The branchAdmin and teacher roles pick a section first; any other role goes
                    // to the child list tagged ExamReport.
                    if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("branchAdmin") ||
                            UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("teacher")){
                        Intent intent = new Intent(context, GradesSectionActivity.class);
                        intent.putExtra("tag_ids", "exam_report");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(context, ChildActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("tag_ids", "ExamReport"));
                    }

                } else if (model.getKey().equals("67THB25")) {
                    // Resets the static AppRennonor.selectedGrade to empty before the timetable
                    // section opens, so that screen starts with no grade left from earlier
                    // navigation.
                    AppRennonor.selectedGrade = "";
                        Intent intent = new Intent(context, GradesSectionActivity.class);
                        intent.putExtra("tag_ids", "time_table");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                } else if (model.getKey().equals("0000001")) {
                    Intent intent = new Intent(new Intent(context, WallListActivity.class));
                    // Opens the same WallListActivity as key ECBA73, told apart only by this
                    // tag_ids extra.
                    intent.putExtra("tag_ids", "0000001");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else if (model.getKey().equals("OTF0TQT")) {
                    context.startActivity(new Intent(context, LibraryActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (model.getKey().equals("KXNH8AZ")) {
                    // When the store help flag is set, the store grade list opens; otherwise the
                    // help page opens in WebViewActivity without the reuse flags.
                    if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getStoreHelpScreen()) {
                        Intent intent = new Intent(new Intent(context, GradesActivity.class));
                        intent.putExtra("tag_ids", "Store");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("link", "https://schoolapp.example/Info/StoreHelp");
                        intent.putExtra("tag_ids", "Help");
                        context.startActivity(intent);
                    }

                } else if (model.getKey().equals("IM4SHKY")) {
                    context.startActivity(new Intent(context, HealthRecordsSelectionActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (model.getKey().equals("EA9C8R")) {
                    // The three questionnaire keys share one flow and differ only in the localized
                    // type string passed on.
                    navigateToQuestionnaire(context.getString(R.string.survey));
                } else if (model.getKey().equals("AA476B")) {
                    navigateToQuestionnaire(context.getString(R.string.approval));
                } else if (model.getKey().equals("1CD4BT")) {
                    navigateToQuestionnaire(context.getString(R.string.quiz));
                } else if (model.getKey().equals("48FT54Y")) {
                    // Both branches store the TC flow flag before starting, so it is already saved
                    // when the next screen opens. Role user picks a child first; other roles open
                    // TcFlowActivity directly, neither with the reuse flags.
                    if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equalsIgnoreCase("user")){
                        Intent intent = new Intent(context, SelectChildActivity.class);
                        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setTcFlow(true);
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(context, TcFlowActivity.class);
                        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setTcFlow(true);
                        context.startActivity(intent);
                    }
                } else if (model.getKey().equals("EX5LINK")) {
                    context.startActivity(new Intent(context, CamLinksActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (model.getKey().equals("INC4DT6")) {
                    context.startActivity(new Intent(context, IncidentListActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (model.getKey().equals("GH7H67V")){
                    UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    String route = null;
                    // The announce permission wins over the staff permission when a user holds
                    // both; with neither, route stays null and the click does nothing.
                    if (manager.hasPermission(Constants.Permission.ChildPickup_Announce)){
                        route = "/child-pickup-user";
                    } else if (manager.hasPermission(Constants.Permission.ChildPickup_Staff)){
                        route = "/child-pickup-staff";
                    }
                    if (route != null){
                        // Builds a Flutter launch intent on a new engine at the chosen route, sets
                        // the component explicitly and passes the user id as a long extra named
                        // user-id.
                        Intent intent = FlutterChildPickupActivity
                                .withNewEngine()
                                .initialRoute(route)
                                .build(context)
                                .setClass(context, FlutterChildPickupActivity.class)
                                .putExtra("user-id", loggedInUserId);
                        context.startActivity(intent);
                    }


                } else if (model.getKey().equals("5VC4RA")) {
                    context.startActivity(new Intent(context, VirtualClassroomsActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }  else {
                    Intent intent = new Intent(new Intent(context, MyDownloadsActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Maps a menu key to its icon resource by exact, case-sensitive match. Any other key, 0000001
     * included, falls back to vector_download, and a null key throws NullPointerException.
     */
    private int getImage(String key) {

        int image = 0;
        if (key.equals("H85RXNQ")) {
            image = R.drawable.vector_eyfs;
        } else if (key.equals("ECBA73")) {
            image = R.drawable.vector_message;
        } else if (key.equals("4FA137")) {
            image = R.drawable.vector_assignment;
        } else if (key.equals("FBF617")) {
            image = R.drawable.vector_event;
        } else if (key.equals("874134")) {
            image = R.drawable.vector_daycare;
        } else if (key.equals("0FAA32")) {
            image = R.drawable.vector_attendance;
        } else if (key.equals("SKL7HJ2")) {
            // SKL7HJ2 shares the attendance icon with 0FAA32.
            image = R.drawable.vector_attendance;
        } else if (key.equals("8C5167")) {
            image = R.drawable.vector_transport;
        } else if (key.equals("384C07")) {
            image = R.drawable.vector_contact_phone;
        } else if (key.equals("1694E2")) {
            image = R.drawable.vector_fee;
        } else if (key.equals("4D6S7U")) {
            image = R.drawable.vector_exam_report;
        } else if (key.equals("67THB25")) {
            image = R.drawable.vector_time_table;
        } else if (key.equals("OTF0TQT")) {
            image = R.drawable.vector_library;
        } else if (key.equals("KXNH8AZ")) {
            image = R.drawable.vector_store;
        } else if (key.equals("IM4SHKY")) {
            image = R.drawable.vector_health_records;
        } else if (key.equals("EX5LINK")){
            image = R.drawable.vector_cam_links;
        } else if (key.equals("INC4DT6")){
            image = R.drawable.vector_incident;
        } else if (key.equals("EA9C8R")){
            image = R.drawable.vector_survey;
        }  else if (key.equals("48FT54Y")){
            image = R.drawable.menu_tc;
        } else if (key.equals("AA476B")){
            image = R.drawable.vector_approval;
        } else if (key.equals("1CD4BT")){
            image = R.drawable.vector_quiz;
        } else if (key.equals("0000000")) {
            image = R.drawable.vector_download;
        } else if (key.equals("5VC4RA")) {
            image = R.drawable.vector_virtual_classroom;
        } else {
            image = R.drawable.vector_download; // Default Image
        }

        return image;

    }


    /**
     * Opens the questionnaire list of the given type, choosing a child first where needed. The
     * extra's name comes from the R.string.type resource, so the receiving screen reads it under
     * that same localized name.
     */
    private void navigateToQuestionnaire(String type){
        UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // Needs db, which onCreateViewHolder sets; the children are fetched for every role but
        // read only in the user branch.
        ArrayList<Child> children = db.getChildrenByParent(loggedInUserId);
        if (manager.getUserRole().equalsIgnoreCase("user")){
            // Exactly one child goes straight in with that child's getId() as childId. Zero or
            // several children, for example two, go to SelectChildActivity with the type and the
            // questionnaires flag instead.
            if (children.size() == 1){
                Intent intent = new Intent(context, QuestionnairesActivity.class);
                intent.putExtra(context.getString(R.string.type), type);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("childId", children.get(0).getId());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, SelectChildActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(context.getString(R.string.type), type);
                intent.putExtra("questionnaires", true);
                context.startActivity(intent);
            }
        } else {
            // Roles other than user open the list without a childId extra.
            Intent intent = new Intent(context, QuestionnairesActivity.class);
            intent.putExtra(context.getString(R.string.type), type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

}

/*
 * Static helpers that write and read DBFlow models in a database chosen per school id. Each public
 * method takes the DBQuerys class lock, then calls initFlowDatabase so that FlowManager's single
 * global database is the one named for psctoolId, reopening it when the id differs from the last
 * call. Most writers empty the table and then batch-save the new list in one transaction;
 * addAndUpdateContact instead saves each item in place. The birthday query reads Children rows and
 * builds Child objects, filling the grade, parent and routes through the separate SqliteHelper
 * database.
 */
package com.rennonor.SchoolDiary.dbflow;

import android.content.Context;

import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBQuerys {


    /**
     * Opens the database "SchoolDiary_" + psctoolId, so id 42 gives "SchoolDiary_42". It closes
     * and reinitialises global FlowManager state, so it runs only from inside the callers' lock.
     */
    private static void initFlowDatabase(Context pcontext, long psctoolId) {
        String databaseName = "SchoolDiary_" + psctoolId;
        try {
            String databaseNameTemp = FlowManager.getDatabaseName(SchoolDiary.class);
            // When the open database already has this name, nothing is reopened. Any Throwable
            // from the name lookup is ignored and the code falls through to close and
            // reinitialise.
            if (databaseName.equals(databaseNameTemp)) {
                // the database is already open for this sctoolId, do nothing
                return;
            }
        } catch (Throwable th) {
            // do nothing
        }
        // open new database
        FlowManager.close();
        // initialize database
        FlowManager.init(FlowConfig.builder(pcontext)
                .addDatabaseConfig(
                        DatabaseConfig.builder(SchoolDiary.class)
                                .databaseName(databaseName)
                                .build())
                .build());
    }


    /**
     * Replaces all UserInfo rows with the given list, and an empty list leaves the table empty.
     * The delete runs on its own before the batch-save transaction.
     */
    public static void addAllContact(List<UserInfo> contacts, Context pcontext, long psctoolId) {
        synchronized (DBQuerys.class) {
            initFlowDatabase(pcontext, psctoolId);
            SQLite.delete(UserInfo.class).execute();

            Logger.logger("addAllContact List size = " + contacts.size());
            Logger.logger("addAllContact Start");
            FastStoreModelTransaction<UserInfo> fastStoreModelTransaction = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(UserInfo.class))
                    .addAll(contacts).build();
            FlowManager.getDatabase(SchoolDiary.class).executeTransaction(fastStoreModelTransaction);
            Logger.logger("addAllContact Stop");
        }
    }

    /**
     * Deletes nothing; it saves each contact one at a time outside a batch transaction, so rows
     * not in the list stay in the table.
     */
    public static void addAndUpdateContact(List<UserInfo> contacts, Context pcontext, long psctoolId) {
        synchronized (DBQuerys.class) {
            initFlowDatabase(pcontext, psctoolId);
            Logger.logger("addAndUpdateContact List size = " + contacts.size());
            Logger.logger("addAndUpdateContact Start");
            for (UserInfo userInfo : contacts)
                userInfo.save();
            Logger.logger("addAndUpdateContact Stop");
        }
    }

    /**
     * Replaces all Children rows with the given list, deleting first and then batch-saving in one
     * transaction.
     */
    public static void addAllChildren(List<Children> allChildren, Context pcontext, long psctoolId) {
        synchronized (DBQuerys.class) {
            initFlowDatabase(pcontext, psctoolId);
            SQLite.delete(Children.class).execute();

            Logger.logger("addAllContact List size = " + allChildren.size());
            Logger.logger("addAllContact Start");
            FastStoreModelTransaction<Children> fastStoreModelTransaction = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(Children.class))
                    .addAll(allChildren).build();
            FlowManager.getDatabase(SchoolDiary.class).executeTransaction(fastStoreModelTransaction);
            Logger.logger("addAllContact Stop");
        }
    }


    /**
     * Replaces all routes rows with the given list, in the same delete-then-batch-save order as
     * the other replace methods.
     */
    public static void addAllRoute(List<routes> listRoutes, Context pcontext, long psctoolId) {
        synchronized (DBQuerys.class) {
            initFlowDatabase(pcontext, psctoolId);

            SQLite.delete(routes.class).execute();
            Logger.logger("addAllRoute List size = " + listRoutes.size());
            Logger.logger("addAllRoute Start");
            FastStoreModelTransaction<routes> fastStoreModelTransaction = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(routes.class))
                    .addAll(listRoutes).build();
            FlowManager.getDatabase(SchoolDiary.class).executeTransaction(fastStoreModelTransaction);
            Logger.logger("addAllRoute Stop");
        }
    }




    /**
     * Returns the non-inactive children whose birth month equals currentMonth's month; the day and
     * year are ignored. For example, a child born on 14 March is included for any Calendar set in
     * March.
     */
    public static ArrayList<Child> getAllChildrenForBirthday(SqliteHelper.DatabaseHandler db, Calendar currentMonth, Context pcontext, long psctoolId) {
        synchronized (DBQuerys.class) {
            initFlowDatabase(pcontext, psctoolId);
            ArrayList<Child> childListBirthdayToday = new ArrayList<>();
            List<Children> allDbChild = new Select().from(Children.class).queryList();
            for (Children children : allDbChild) {
                Calendar dobCalendar=Calendar.getInstance();
                dobCalendar.setTime(children.getDob());
                if(dobCalendar.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)){
                    // The Child, including its SqliteHelper lookups for grade, parent and routes,
                    // is built before the status check below. The inactive check is
                    // case-insensitive, and a null status counts as active.
                    Child child=new Child();
                    child.setId(children.getId());
                    child.setFirstName(children.getFirstname());
                    child.setLastName(children.getLasttname());
                    child.setFullName(children.getFullname());
                    child.setDateOfBirth(DateUtils.getDateInServerFormat(children.getDob()));
                    child.setImageUrl(children.getImageurl());
                    child.setAllergy(children.getAllergy());
                    child.setGrade(db.getGradeById(children.getGradeid()));
                    child.setParent(db.getContact(children.getParentid() + ""));
                    child.setInRoute(db.getRoute(children.getInRouteId()));
                    child.setOutRoute(db.getRoute(children.getOutRouteId()));
                    child.setEnrollmentNumber(children.getEnrollmentNumber());
                    child.setExternalReferenceStatus(children.getExternalReferenceStatus());
                    child.setRollNumber(children.getRollNumber());
                    // inactive children are skipped
                    if (children.getStatus() == null || !children.getStatus().toLowerCase().equals("inactive")) {
                        childListBirthdayToday.add(child);
                    }
                }
            }
            return childListBirthdayToday;
        }
    }
}

/*
 * Before each test it sets up DBFlow with the SchoolDiary database under the name "SchoolDiary_7",
 * and after each test it closes it. The tests write models with a batch save transaction or save()
 * and read them back with Select and SQLite queries. One test checks that saving an existing key
 * replaces the row instead of adding one, and that an unfiltered delete empties the table. The
 * other checks that a Date column and a field's header reference come back intact.
 */
package com.rennonor.SchoolDiary.dbflow;

import static org.junit.Assert.assertEquals;

import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import java.util.Arrays;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DBFlow tables keep what the code stores in them, through their committed adapters. */
@RunWith(RobolectricTestRunner.class)
public class DbFlowTablesTest {
    @Before
    public void open() {
        // The saves and selects below resolve their tables through this configuration, so it must
        // be in place before any of them runs.
        FlowManager.init(FlowConfig.builder(RuntimeEnvironment.getApplication())
                .addDatabaseConfig(DatabaseConfig.builder(SchoolDiary.class).databaseName("SchoolDiary_7").build())
                .build());
    }

    @After
    public void close() {
        FlowManager.close();
    }

    /**
     * Only the server user id and first name are set; the row counts below show that the server
     * user id acts as the row's key.
     */
    private static UserInfo contact(long id, String firstName) {
        UserInfo userInfo = new UserInfo();
        userInfo.setServeruserid(id);
        userInfo.setFirstname(firstName);
        return userInfo;
    }

    @Test
    public void savingAContactAgainUpdatesItsRow() {
        // Both contacts are written in one transaction through the model adapter's save builder,
        // so the table holds ids 1 and 2 afterwards.
        FlowManager.getDatabase(SchoolDiary.class).executeTransaction(FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(UserInfo.class))
                .addAll(Arrays.asList(contact(1, "Ann"), contact(2, "Bob"))).build());
        // Same server user id 2 with a new name: save() updates that row, which is why the count
        // stays at 2 and the stored name becomes "Rob".
        contact(2, "Rob").save();

        assertEquals(2, new Select().from(UserInfo.class).queryList().size());
        assertEquals("Rob", SQLite.select().from(UserInfo.class).where()
                .and(UserInfo_Table.serveruserid.eq(2L)).querySingle().firstname);
        // A delete with no where clause removes every row, as the zero count then confirms.
        SQLite.delete(UserInfo.class).execute();
        assertEquals(0, new Select().from(UserInfo.class).queryList().size());
    }

    @Test
    public void childKeepsItsBirthdayAndFieldKeepsItsHeader() {
        Children child = new Children();
        child.setId(5L);
        // 86,400,000 ms is exactly one day after the epoch, so the equality below checks that the
        // date survives the round trip to the stored column unchanged.
        child.setDob(new Date(86_400_000L));
        child.save();
        ObservationLearngingOutcomeHeaders header = new ObservationLearngingOutcomeHeaders();
        header.id = 3L;
        header.text = "Speaking";
        // The header is saved before the field, so the field's reference points to a row that
        // already exists.
        header.save();
        ObservationLearngingOutcomeFields field = new ObservationLearngingOutcomeFields();
        field.id = 9L;
        field.headerId = header;
        field.save();

        assertEquals(new Date(86_400_000L), new Select().from(Children.class).querySingle().getDob());
        // Reading the field back yields the header's text, not just its id, so the reference loads
        // the whole header row.
        assertEquals("Speaking", new Select().from(ObservationLearngingOutcomeFields.class).querySingle().headerId.text);
    }
}

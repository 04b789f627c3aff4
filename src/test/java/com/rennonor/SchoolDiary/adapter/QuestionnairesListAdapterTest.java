/*
 * Binds one questionnaire row for a parent and checks what the row offers. The test sets user
 * 201's role to "user", builds the adapter over a single questionnaire and hosts it in a
 * RecyclerView. It lays the list out so the row is bound, then reads the holder's views. The row
 * should offer taking the questionnaire, hide edit and delete, and pass the tapped questionnaire
 * to the view callback.
 */
package com.rennonor.SchoolDiary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse;
import java.util.ArrayList;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A questionnaire row: a parent is offered to take it, without edit or delete; tapping the row opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesListAdapterTest {
    @Test
    public void parentRowOffersTheQuestionnaire() {
        // The themed context supplies the app theme's attributes that the inflated row layout
        // resolves.
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AppRennonor.setLoggedInUserId(201);
        // The adapter decides which buttons to show from the role stored for the logged-in user,
        // so the role is saved under the same id 201.
        UserPreferenceManager.Companion.forUser(201, c).setUserRole("user");
        // validTill lies far ahead, so the questionnaire is still open and the row shows a "Valid
        // till: " line instead of a closed state.
        QuestionnaireResponse q = new Gson().fromJson("{\"id\":401,\"title\":\"Sports day feedback\","
                + "\"validFrom\":\"2024-01-01T00:00:00Z\",\"validTill\":\"2099-12-31T00:00:00Z\"}", QuestionnaireResponse.class);
        ArrayList<QuestionnaireResponse> data = new ArrayList<>();
        data.add(q);
        // The label "Survey" passed here is what the row's action text is built from, as in "Take
        // the Survey".
        QuestionnairesListAdapter adapter = new QuestionnairesListAdapter(data, true, true, "Survey", null);
        // A one-element array lets the lambda store the clicked item, because a local captured by
        // a lambda must be effectively final.
        QuestionnaireResponse[] opened = {null};
        // The callback is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        adapter.setOnViewButtonClick(r -> { opened[0] = r; return Unit.INSTANCE; });

        RecyclerView list = new RecyclerView(c);
        list.setLayoutManager(new LinearLayoutManager(c));
        list.setAdapter(adapter);
        // EXACTLY measure specs give the list a definite size, so layout binds the first row and
        // the holder lookup below is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        QuestionnairesListAdapter.ViewHolder row = (QuestionnairesListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Sports day feedback", row.getTitleTextView().getText().toString());
        assertTrue(row.getValidityTextView().getText().toString().startsWith("Valid till: "));
        assertEquals("Take the Survey", row.getTextViewView().getText().toString());
        assertEquals(View.GONE, row.getEditBtn().getVisibility());
        assertEquals(View.GONE, row.getDeleteBtn().getVisibility());
        row.itemView.performClick();
        // assertSame checks that the callback receives the very object from the adapter's list,
        // not an equal copy.
        assertSame(q, opened[0]);
    }
}

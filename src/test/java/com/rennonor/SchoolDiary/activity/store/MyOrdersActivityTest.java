package com.rennonor.SchoolDiary.activity.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's orders: the order a checkout just made is listed after the delivered one; another child has none. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest extends StandInTest {

    private static MyOrdersActivity open(String child) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("child_details", Family.child(child));
        MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class, i).setup().get();
        // Waiting on the progress view being GONE stands for the load having finished; reading the
        // list earlier could find it empty.
        waitFor(() -> a.findViewById(R.id.progressView).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void checkedOutOrderIsListedForItsChildOnly() throws Exception {
        Family.signedIn(201L, "user", Family.MIRA, Family.KABIR);
        CartCheckOut cart = new Gson().fromJson("{\"childId\":301,\"skus\":[{\"quantity\":1,\"skuPriceId\":742}]}", CartCheckOut.class);
        // The checkout runs through TaskExecutor and reports to answering; await(1) waits for that
        // single reply, which answers.get(0) then holds as CheckOut JSON.
        TaskExecutor.execute(new StoreTask.checkOutCartCheckTask(RuntimeEnvironment.getApplication(), answering, cart, 201L, 1L));
        await(1);
        long orderId = new Gson().fromJson(answers.get(0), CheckOut.class).getOrderId();

        // The child passed in the extra decides which orders load, so the same user sees one list
        // for Family.MIRA and another for Family.KABIR.
        RecyclerView orders = open(Family.MIRA).findViewById(R.id.recyclerView);
        assertEquals(2, orders.getAdapter().getItemCount());
        // Measuring and laying out at 1000 by 4000 creates the row views; without this getChildAt
        // would return null. The second row, at index 1, is the order just placed.
        orders.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 1000, 4000);
        assertEquals(String.valueOf(orderId), ((TextView) orders.getChildAt(1).findViewById(R.id.orderIdValue)).getText().toString());
        assertEquals("School shorts.", ((TextView) orders.getChildAt(1).findViewById(R.id.productName)).getText().toString());

        // For the child with no orders the empty-state text shows instead of rows.
        assertEquals(View.VISIBLE, open(Family.KABIR).findViewById(R.id.txtNoData).getVisibility());
    }
}

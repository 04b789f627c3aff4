package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.view.MenuItem;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.fragments.DebitCardFeesFragment;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.util.Common;

/**
 * The payment option of one fee paid by card (the "Citrus" gateway): the fee under "fees_option", the
 * child under "child_details". It shows DebitCardFeesFragment (the fee, the card charge and the total),
 * whose next button opens FeesPayActivity.
 */
public class FeesOptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.fees_option_activity);
        Child selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        Payment payment = (Payment) getIntent().getSerializableExtra("fees_option");
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.fees), selectedChild.getFullName());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new DebitCardFeesFragment(this, payment, selectedChild))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

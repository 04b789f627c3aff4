/*
 * Shows the screen that confirms a payment. It reads the intent extras, fills in a thank-you line
 * and, for ordinary payments, the transaction reference, then sends the user onward when the
 * screen is left. The "tag_ids" extra picks the mode. When it equals "Store" in any letter case,
 * the transaction line is hidden, and leaving the screen marks the shared application object as
 * paid and reopens the store product list. The done button, the back key and the home arrow all go
 * through onBackPressed, so that method holds all of the exit logic.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.v3.StoreProductsListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.Constants;

public class ThankYouPaymentActivity extends BaseActivity {

    private Context context;
    private Button done;
    private Child selectedChild;
    private TextView thanksText, transactionId;
    private String storeValue;
    private long paymentId;
    /**
     * Application-wide object shared between screens; only its isPaymentCompleted flag is touched
     * here, and only for store payments.
     */
    private AppRennonor appRennonor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.thank_you_payment_activity);

        context = this;


        init();
        if (storeValue != null && storeValue.equalsIgnoreCase("Store"));

    }

    private void init() {
        //Init the global appRennonor
        appRennonor = (AppRennonor) getApplicationContext();

        // storeValue and paymentId are read only when "tag_ids" is present. If the extra is
        // missing, storeValue stays null, and every check below treats null the same as a
        // non-store payment.
        if (null != getIntent().getStringExtra("tag_ids")) {
            storeValue = getIntent().getStringExtra("tag_ids");
            paymentId = getIntent().getLongExtra("fees_payment_id", 0L);
        }
        thanksText = (TextView) findViewById(R.id.thanksText);
        done = (Button) findViewById(R.id.done);
        transactionId = (TextView) findViewById(com.rennonor.R.id.transactionId);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // selectedChild starts null, so this lookup always runs on creation. A missing "CHILDID"
        // extra asks the database for id 0. The result is what onBackPressed forwards as
        // "child_details".
        if (null == selectedChild) {
            long id = getIntent().getLongExtra("CHILDID", 0);
            selectedChild = db.getChildByID(id);
        }
        thanksText.setText(context.getResources().getString(R.string.thank_you_very_much_for_paying_by)+" "+
                        context.getResources().getString(R.string.app_name)
        );
        // Any value other than "Store", including null, shows the reference line: the localized
        // prefix, then " = ", then the TRANSACTIONID extra.
        if (storeValue == null || !storeValue.equalsIgnoreCase("Store")) {
            transactionId.setText(getResources().getString(R.string.for_future_reference_please_note_your_transaction) + " = " + getIntent().getStringExtra(Constants.TRANSACTIONID));
        } else {
            transactionId.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // For a store payment, CLEAR_TOP together with SINGLE_TOP brings an existing product list
        // in the task to the front and closes the screens above it, instead of stacking a new
        // copy. The extras tell that screen the purchase finished and for which child.
        if (storeValue != null && storeValue.equalsIgnoreCase("Store")) {
            appRennonor.isPaymentCompleted = true;
            Intent intent = new Intent(this, StoreProductsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("payment_completed", "completed");
            intent.putExtra("child_details", selectedChild);
            startActivity(intent);

        }
        // Closes this screen in both modes; in store mode the product list has already been
        // started.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow takes the same exit route as the back key. Every item reports as handled
        // because true is always returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}

package com.rennonor.SchoolDiary.activity.v2;

import android.content.Intent;

import com.rennonor.SchoolDiary.activity.store.PaymentActivity;
import com.rennonor.SchoolDiary.util.Constants;

/**
 * The card payment of one fee (the "Citrus" gateway, after FeesOptionActivity's debit card option): the
 * fee's id arrives under "fees_payment_id" and the amount with the card charge under "fees_payment_amount";
 * the charge goes through the belretia gateway as PaymentActivity's does.
 */
public class FeesPayActivity extends PaymentActivity {

    @Override
    protected double amount() {
        return getIntent().getDoubleExtra("fees_payment_amount", 0.0);
    }

    @Override
    protected long reference() {
        return getIntent().getLongExtra("fees_payment_id", 0L);
    }

    @Override
    protected void onPaid(String transactionId) {
        Intent thankYou = new Intent(this, ThankYouPaymentActivity.class);
        thankYou.putExtra("child_details", selectedChild);
        thankYou.putExtra("tag_ids", "null");
        thankYou.putExtra(Constants.TRANSACTIONID, transactionId);
        thankYou.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(thankYou);
        finish();
    }
}

/*
 * Shows the amount and any tax, then on Pay runs two calls in a fixed order: the gateway
 * credentials are fetched first, and only their success leads to charge(). charge() posts the
 * amount under the order reference and waits for the gateway's answer. Both calls report back
 * through callbacks that stop the progress view. A success opens the thank-you screen through
 * onPaid, and each failure from the two calls ends in a dialog whose OK closes the screen.
 * amount(), reference() and onPaid() are protected, so a subclass can charge another amount or
 * finish differently while pay() and charge() stay the same.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belretia.sdk.Callback;
import com.belretia.sdk.client.PgClient;
import com.belretia.sdk.client.network.ApiRequestor;
import com.belretia.sdk.response.CitrusError;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.v2.FeesActivity;
import com.rennonor.SchoolDiary.activity.v2.ThankYouPaymentActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card payment of a store order (the "Citrus" gateway): the order id arrives under "tag_ids", its
 * total under "total_price" and tax under "tax". Pay loads the school's gateway credentials (as FeesActivity
 * does) and sends the charge (a MOTO request) through the belretia gateway; an answer with txStatus SUCCESS
 * opens the thank-you screen, any other answer or error shows the failure message and closes the screen. FeesPayActivity pays a fee the same way.
 */
public class PaymentActivity extends BaseActivity {

    protected Child selectedChild;
    private ProgressView progressView;
    private Button btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.card_payment_activity);
        selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        // The subtitle is left out when no child was passed.
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.payment), selectedChild != null ? selectedChild.getFullName() : null);
        progressView = findViewById(com.rennonor.R.id.progressView);
        btnPay = findViewById(R.id.btnPay);
        ((TextView) findViewById(R.id.tvAmount)).setText(getResources().getString(R.string.total_amount) + " " + IOUtils.getFormatedAmount(this, amount(), loggedInUserId));
        // A missing "tax" extra reads as 0.0, and so does a tax of 0; either way the tax line is
        // hidden rather than showing a zero amount.
        double tax = getIntent().getDoubleExtra("tax", 0.0);
        TextView tvTaxCharges = findViewById(R.id.tvTaxCharges);
        if (tax > 0) {
            tvTaxCharges.setText("(Including estimated GST: " + IOUtils.getFormatedAmount(this, tax, loggedInUserId) + ")");
        } else {
            tvTaxCharges.setVisibility(View.GONE);
        }
        // Each tap on the button goes through pay(), which checks the network before anything
        // else.
        btnPay.setOnClickListener(v -> pay());
    }

    /** The amount charged. */
    protected double amount() {
        // Reads the "total_price" extra, and 0.0 when it is missing; this value is both shown and
        // charged.
        return getIntent().getDoubleExtra("total_price", 0.0);
    }

    /** The merchant's reference of the charge: the order id. */
    protected long reference() {
        // Reads the "tag_ids" extra as a long, and 0 when it is missing; it is sent as
        // merchantTxnId and passed to the thank-you screen.
        return getIntent().getLongExtra("tag_ids", 0L);
    }

    /** Opens the thank-you screen for a store order. */
    protected void onPaid(String transactionId) {
        Intent thankYou = new Intent(this, ThankYouPaymentActivity.class);
        thankYou.putExtra("child_details", selectedChild);
        thankYou.putExtra("fees_payment_id", reference());
        thankYou.putExtra("tag_ids", "Store");
        thankYou.putExtra(Constants.TRANSACTIONID, transactionId);
        // With CLEAR_TOP and SINGLE_TOP, a thank-you screen already in the back stack is reused
        // and the screens above it are cleared.
        thankYou.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(thankYou);
        // The payment screen closes, so going back from the thank-you screen does not return to a
        // paid order.
        finish();
    }

    private void pay() {
        // When offline, nothing is sent and the button stays enabled.
        if (!IOUtils.isConnectingToInternet(this)) {
            com.rennonor.SchoolDiary.AppRennonor.checkNetworkConnection(this);
            return;
        }
        // The button stays disabled from here on, because every outcome either opens the thank-you
        // screen or ends in the dialog that closes this screen.
        btnPay.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
        // The charge goes through the gateway of the school's credentials, loaded as the fees' card payment loads them
        TaskExecutor.execute(new UserTask.GetFeesCreadentials(this, new CustomListener.FeesConfigDataListener() {
            @Override
            public void onSuccess(FeesConfigData response) {
                // The gateway settings are applied before charge() runs, so the charge never
                // starts without a credentials response.
                FeesActivity.setPaymentConstants(response);
                charge();
            }

            @Override
            public void onError(String error) {
                failed();
            }

            @Override
            public void onUnauthorized() {
                // An unauthorized answer is treated as a failed payment.
                failed();
            }
        }, loggedInUserId));
    }

    private void charge() {
        JSONObject body = new JSONObject();
        try {
            // The reference is sent as text, for example 4521 becomes "4521", and the amount as a
            // number such as 350.0.
            body.put("merchantTxnId", String.valueOf(reference()));
            body.put("amount", amount());
            body.put("currency", "INR");
            body.put("vanity", Constants.VANITY);
        } catch (JSONException e) {
            // JSONObject.put throws for a NaN or infinite amount; the exception is only logged,
            // the remaining keys are not added, and the request is still sent.
            e.printStackTrace();
        }
        PgClient pgClient = PgClient.getInstance(this, Constants.environment);
        ApiRequestor.getInstance(this).execute(pgClient, pgClient.buildMotoRequest(body.toString()), new Callback<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                // The status is compared ignoring case. A missing txStatus reads as "" and takes
                // the failure path.
                if ("SUCCESS".equalsIgnoreCase(result.optString("txStatus"))) {
                    onPaid(result.optString("txId"));
                } else {
                    // The gateway's txMsg is shown when present; otherwise the default failure
                    // text is shown.
                    showPaymentFailed(result.optString("txMsg", getResources().getString(R.string.atom_payment_failed)));
                }
            }

            @Override
            public void error(CitrusError error) {
                failed();
            }
        });
    }

    /**
     * Shared by the credential and gateway errors: the progress view stops and the default failure
     * dialog appears.
     */
    private void failed() {
        progressView.stop();
        progressView.setVisibility(View.GONE);
        showPaymentFailed(getResources().getString(R.string.atom_payment_failed));
    }

    private void showPaymentFailed(String message) {
        // The dialog cannot be cancelled, so OK is the only way out, and it closes this screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled; only home closes the screen.
        return true;
    }
}

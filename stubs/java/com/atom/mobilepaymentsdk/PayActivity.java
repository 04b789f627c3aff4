// Stand-in for the Atom payment gateway's checkout screen (a billing service; its SDK is not served): it shows
// no page and takes no payment. It ends every payment unpaid at once: the result names the transaction
// ("mer_txn" and "amt", the "txnid" and "amt" it was given) with the status "Transaction cancelled" and the
// failure code "C", as the app's screen reads it.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String txnId = getIntent().getStringExtra("txnid");
        setResult(RESULT_CANCELED, new Intent()
                .putExtra("status", "Transaction cancelled")
                .putExtra("responseKeyArray", new String[]{"mer_txn", "amt", "f_code"})
                .putExtra("responseValueArray", new String[]{txnId == null ? "" : txnId, String.valueOf(getIntent().getStringExtra("amt")), "C"}));
        finish();
    }
}

/*
 * Shows a child's school fees for one academic year in a grid and sends the selected fees to a
 * payment gateway. On every resume, getFeesData fetches the fee list from the server when online,
 * merges it into the per-child cache in UserPreferenceManager, picks a year and builds a
 * FeesAdapter; offline it builds the grid from the cache alone. The adapter reports selection
 * changes through isVisible, which shows the pay item. Pay runs the pending-fee checks and opens
 * PaymentGatewaysDialog, and the chosen row comes back through onPaymentGatewayRowClicked to
 * directToSelectedGateway. The callCitrusPaymentGateway path first fetches credentials, and
 * setPaymentConfig copies them into static Constants before opening FeesOptionActivity.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.belretia.sdk.Environment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.GatewayWebViewActivity;
import com.rennonor.SchoolDiary.activity.WebViewActivity;
import com.rennonor.SchoolDiary.activity.v3.TransactionHistoryActivity;
import com.rennonor.SchoolDiary.adapter.FeesAdapter;
import com.rennonor.SchoolDiary.async.FeesTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.dialogs.PaymentGatewaysDialog;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.FeesData;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements PaymentGatewaysDialog.Listener to receive the chosen gateway and
 * FeesAdapter.VisiblePayOption to toggle the pay item. selectedPayments and feesDataList are the
 * shared state that these callbacks and the pay checks read.
 */
public class FeesActivity extends BaseActivity implements PaymentGatewaysDialog.Listener, FeesAdapter.VisiblePayOption {
    /**
     * Fee data of the year on screen; on the online path it stays null until the first fetch
     * succeeds.
     */
    protected FeesData feesData;
    /**
     * All of the child's years, reread from the cache after a merge. Both load paths set it; the
     * year dialog and both pending checks index into it.
     */
    List<FeesData> feesDataList;
    /**
     * Kept from onCreateOptionsMenu so that isVisible can later toggle the pay item.
     */
    private Menu mainMenu = null;
    private Context context;
    private GridView gridview;
    private FeesAdapter adapter;
    private TextView tvTotalAmount;
    private boolean isCurrentAcademicYear;
    /**
     * Fees ticked in the grid. Handed to every FeesAdapter, cleared on resume and on year change,
     * and forwarded to whichever gateway is picked.
     */
    private ArrayList<Payment> selectedPayments;
    private Child selectedChild;
    private UserPreferenceManager prefs;
    private ProgressDialog progressDialog;
    /**
     * Row picked in PaymentGatewaysDialog; it is set just before directToSelectedGateway reads it.
     */
    private UserResponse.PaymentGatewaysV2 selectedPaymentGateway;
    private ProgressView progressView;
    /**
     * Index into feesDataList of the year shown; null means no year has been set yet.
     */
    private Integer selectedYear;
    /**
     * Loan entries passed to the adapter, or null when the loan option must stay hidden.
     */
    private ArrayList<FeesData.LoanData> loanData;
    private TextView loanHeading;
    private CheckBox selectAllCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.fees_activity);
        context = this;
        // init must run before showActionBar below, because that call reads selectedChild's name.
        init();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels any notification posted under this id.
        nm.cancel(43540);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.fees), selectedChild.getFullName());
    }

    private void init() {
        // The child arrives either serialized under "child_details" or as an id under "CHILDID"
        // that is looked up in db. In both cases its id is stored as the fees child id, which
        // getFeesData reads for both the request and the cache lookup. A missing CHILDID yields
        // and stores 0.
        selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if (selectedChild != null) prefs.setFeesChildId(selectedChild.getId());
        if (selectedChild == null) {
            long childId = getIntent().getLongExtra("CHILDID", 0L);
            selectedChild = db.getChildByID(childId);
            prefs.setFeesChildId(childId);
        }
        gridview = (GridView) findViewById(R.id.gridview);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        selectAllCheckBox = (CheckBox) findViewById(com.rennonor.R.id.selectAllCheckBox);
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        isCurrentAcademicYear = true;
        selectedPayments = new ArrayList<>();
        // Turns on the window's indeterminate progress; both fetch callbacks turn it off again.
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Listener for the credential request made by callCitrusPaymentGateway. Only success
     * continues, to setPaymentConfig; the other two outcomes just show a toast. The field shares
     * its name with the getFeesData() method, which Java allows because fields and methods use
     * separate namespaces.
     */
    CustomListener.FeesConfigDataListener getFeesData = new CustomListener.FeesConfigDataListener() {

        @Override
        public void onUnauthorized() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onSuccess(FeesConfigData response) {
            setPaymentConfig(response);
        }

        @Override
        public void onError(String error) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A null error message falls back to the generic no-data text.
            if (error != null)
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();

        }
    };


    /**
     * Loads fees and rebuilds the grid; onResume calls it every time.
     */
    public void getFeesData() {
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
        // Online, fees are requested for the stored fees child id, merged with the cache and then
        // shown; offline, only the cache is used.
        if (IOUtils.isConnectingToInternet(getApplicationContext())) {
            TaskExecutor.execute(new FeesTask.FeesFetch(context, new CustomListener.ResponseListener() {
                @Override
                public void onSuccess(String response, long userId) {
                    progressView.setVisibility(View.GONE);
                    progressView.stop();
                    // TypeToken captures the generic List<FeesData> type so that Gson builds
                    // FeesData elements rather than untyped maps.
                    Type type = new TypeToken<List<FeesData>>() {
                    }.getType();
                    List<FeesData> localFeesDataList = new Gson().fromJson(response, type);
                    UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, context);
                    // A null or empty response leads to the no-data alert and leaves the cache
                    // untouched.
                    if (localFeesDataList != null && localFeesDataList.size() > 0) {

                        // If the child already has cached years, each cached payment is matched
                        // against the fresh list by checkFeesAndAddInList, which writes the merged
                        // list back. Otherwise the fresh list is stored as it is.
                        feesDataList = prefs.getFeesChild(prefs.getFeesChildId());
                        if (feesDataList != null && feesDataList.size() > 0) {
                            for (FeesData feesData1 : feesDataList) {
                                if (feesData1.getPayments().size() > 0) {

                                    for (Payment payment : feesData1.getPayments()) {

                                        checkFeesAndAddInList(payment, localFeesDataList);


                                    }

                                }
                            }
                        } else {
                            prefs.setFeesChild(new Gson().toJson(localFeesDataList));
                        }

                        // Rereads the cache so that feesDataList reflects what was just stored,
                        // whichever branch ran.
                        feesDataList = prefs.getFeesChild(prefs.getFeesChildId());
                        // With no year set, the last entry flagged current wins. If none is
                        // flagged, the last year in the list is shown. Example: three years with
                        // only index 1 current gives index 1; with none current it gives index 2.
                        if (selectedYear == null) {
                            for (FeesData feesData1 : feesDataList) {
                                if (feesData1.getAcademicYear().isCurrentYear()) {
                                    feesData = feesData1;
                                }
                            }

                            if (feesData == null && feesDataList.size() > 0) {
                                feesData = feesDataList.get(feesDataList.size() - 1);
                            }
                        } else {
                            // An index set earlier selects the year directly.
                            feesData = feesDataList.get(selectedYear);

                        }

                        // selectedYear is then reset to the last index flagged current, or the last
                        // index when none is. The year dialog preselects this value and
                        // isPreviousYearFeePending uses it as its cutoff.
                        if (feesDataList != null) {
                            for (int i = 0; i < feesDataList.size(); i++) {
                                if (feesDataList.get(i).getAcademicYear().isCurrentYear()) {
                                    selectedYear = i;
                                    Logger.logger("selected academic year = " + selectedYear);
                                }
                            }
                            if (selectedYear == null)
                                selectedYear = feesDataList.size() - 1;
                        }
                        tvTotalAmount.setText(getResources().getString(R.string.total_fees_rs) + " " + feesData.getTotalFees());
                        // isEdit comes from a module check for the user id returned in the
                        // callback and is passed to the adapter; offline it is always false.
                        boolean isEdit = Common.INSTANCE.checkModule(context, "92QE7C", userId);
                        // Loan rows are offered only when the current user's role is "user", the
                        // year allows loans, at least one fee is unpaid and the module check
                        // passes.
                        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user") && feesData.getShowLoanOption() && isAnyFeeUnPaid(feesData) && Common.INSTANCE.checkModule(context, "AP82LN", loggedInUserId)) {
                            loanData = feesData.getLoanInfos();
                        } else {
                            loanData = null;
                        }
                        // FeesActivity.this is needed here because a plain this would refer to the
                        // anonymous ResponseListener.
                        adapter = new FeesAdapter(context, R.layout_2.fees_list_item_layout, feesData.getPayments(), selectedPayments, selectedChild, isEdit, feesData.getAcademicYear().getId(), loggedInUserId, loanData, FeesActivity.this);

                        try {
                            // The adapter is attached through post, so it runs on the grid's
                            // message queue after the current work finishes.
                            gridview.post(new Runnable() {
                                @Override
                                public void run() {
                                    gridview.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Dialogs.showDialogAlert(FeesActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_data_available), true);
                    }
                    setProgressBarIndeterminateVisibility(false);
                }

                @Override
                public void onError(String message, long loggedInUserId) {
                    progressView.setVisibility(View.GONE);
                    progressView.stop();
                    setProgressBarIndeterminateVisibility(false);
                    if (message != null)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }, prefs.getFeesChildId(), loggedInUserId));

        } else {
            // Offline, the first cached year is always shown whatever selectedYear holds.
            // feesDataList is set to the cached list here.
            List<FeesData> feesDataList1 = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getFeesChild(prefs.getFeesChildId());
            if (feesDataList1 != null && feesDataList1.size() > 0) {
                feesDataList = feesDataList1;

                feesData = feesDataList1.get(0);
                tvTotalAmount.setText(getResources().getString(R.string.total_fees_rs) + " " + feesData.getTotalFees());
                if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user") && feesData.getShowLoanOption() && isAnyFeeUnPaid(feesData) && Common.INSTANCE.checkModule(context, "AP82LN", loggedInUserId)) {
                    loanData = feesData.getLoanInfos();
                } else {
                    loanData = null;
                }
                // Editing is off offline. A plain this works here because this code is not inside
                // an anonymous class.
                adapter = new FeesAdapter(context, R.layout_2.fees_list_item_layout, feesData.getPayments(), selectedPayments, selectedChild, false, feesData.getAcademicYear().getId(), loggedInUserId, loanData, this);
                Log.e("selectedPaymentIds", "selectedPaymentIds = " + selectedPayments);
                try {
                    gridview.post(new Runnable() {
                        @Override
                        public void run() {
                            gridview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Dialogs.showDialogAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_data_available), true);
            }
        }
    }

    /**
     * Returns true if at least one payment is unpaid; an empty payment list gives false. The loop
     * always scans every payment.
     */
    public boolean isAnyFeeUnPaid(FeesData feesData) {
        boolean isUnpaid = false;
        for (Payment payment : feesData.getPayments()) {
            if (!payment.isPaid()) isUnpaid = true;
        }
        Logger.logger("isUnpaid0" + isUnpaid);
        return isUnpaid;
    }

    // Copies the server's state of a matching payment onto the cached one and stores the merged list.
    public void checkFeesAndAddInList(Payment payment, List<FeesData> localFeesDataList) {

        // This runs once per cached payment, so the whole fresh list is scanned and written to the
        // cache each time. A fresh payment with the same id and amount (compared with ==) is
        // replaced by the cached object after the server's fields are copied onto it; other
        // payments are kept as received. A payment whose amount changed on the server does not
        // match, so the fresh entry stays.
        for (int i = 0; i < localFeesDataList.size(); i++) {
            ArrayList<Payment> payments2 = new ArrayList<>();
            for (Payment payment1 : localFeesDataList.get(i).getPayments()) {

                if (payment1.getId() == payment.getId() && payment1.getAmount() == payment.getAmount()) {
                    payment.setPaid(payment1.isPaid());
                    payment.setPaidDate(payment1.getPaidDate());
                    payment.setInstallment(payment1.getInstallment());
                    payment.setNextPaymentDate(payment1.getNextPaymentDate());
                    payment.setCalculatedLateFee(payment1.getCalculatedLateFee());
                    payment.setPaidStatus(payment1.getPaidStatus());
                    payment.setPaymentMethod(payment1.getPaymentMethod());
                    payment.setAtomPayRennoNorFlatCharge(payment1.getAtomPayRennoNorFlatCharge());
                    // A new ConvenienceFeeCharges is built from the server's three rates;
                    // getConvenienceFeeCharges must return non-null for a matching payment.
                    Payment.ConvenienceFeeCharges feeCharges = new Payment.ConvenienceFeeCharges();
                    feeCharges.setCreditCard(payment1.getConvenienceFeeCharges().getCreditCard());
                    feeCharges.setDebitCard(payment1.getConvenienceFeeCharges().getDebitCard());
                    feeCharges.setNetBanking(payment1.getConvenienceFeeCharges().getNetBanking());
                    payment.setConvenienceFeeCharges(feeCharges);
                    payments2.add(payment);
                } else {
                    payments2.add(payment1);

                }

            }
            localFeesDataList.get(i).setPayments(payments2);

        }
        // Stores the list as JSON in the logged-in user's preferences; getFeesData rereads it
        // after all merges.
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setFeesChild(new Gson().toJson(localFeesDataList));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is dropped on every resume, including the return from a gateway screen,
        // before fees are reloaded.
        if (selectedPayments != null) selectedPayments.clear();
        getFeesData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mainMenu = menu;
        getMenuInflater()
                .inflate(R.menu.menu_calendar_refresh, mainMenu);
        // Pay starts hidden for every role; isVisible shows it once the adapter reports a
        // selection.
        mainMenu.findItem(R.id.action_refresh).setVisible(false);
        // The overflow item is shown only for role "user".
        if (!UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user")) {
            mainMenu.findItem(R.id.action_pay).setVisible(false);
            mainMenu.findItem(R.id.navMore).setVisible(false);
        } else {
            mainMenu.findItem(R.id.action_pay).setVisible(false);
            mainMenu.findItem(R.id.navMore).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_calendar:
                // Opens the academic-year picker.
                getAcademicYear();
                break;

            case R.id.action_pay:

                // The previous-year check runs first, so when both module checks are on and both
                // kinds of fee are pending, only the previous-year message appears. Either message
                // stops the payment.
                if (selectedPayments.size() > 0) {
                    if (Common.INSTANCE.checkModule(context, "D1F2E3", loggedInUserId) && isPreviousYearFeePending()) {
                        showDueFeeDialog(R.string.previous_year_fees_pending);
                    } else if(Common.INSTANCE.checkModule(context, "HV8J3K", loggedInUserId) && isPreviousFeePending()) {
                        showDueFeeDialog(R.string.previous_fees_pending);
                    }else{
                        payBtnClickListener();
                    }
                } else {
                    Toast.makeText(context, R.string.please_select_atleast_one_field, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_transaction_history:
                Intent intent1 = new Intent(this, TransactionHistoryActivity.class);
                intent1.putExtra("isStore", false);
                startActivity(intent1);
                break;
            case R.id.help:
                Intent intent5 = new Intent(this, WebViewActivity.class);
                intent5.putExtra("link", "https://help.example/Info/Help");
                intent5.putExtra("tag_ids", context.getResources().getString(R.string.help));
                startActivity(intent5);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows an informational alert whose only button dismisses it. The pay flow does not continue,
     * so the user must change the selection and tap pay again.
     */
    private void showDueFeeDialog(@StringRes int msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), null);
        builder.setMessage(msg);

        final AlertDialog alertDialog = builder.create();
        // The click handler is attached in onShow because getButton returns the button only once
        // the dialog has been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Shows a blocking progress dialog and requests fee credentials. The getFeesData listener's
     * onSuccess reaches setPaymentConfig, which dismisses the dialog.
     */
    private void callCitrusPaymentGateway(ArrayList<Payment> selectedPayments) {
        progressDialog = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.loading_please_wait));
        // The list is stored in the field because setPaymentConfig reads the field later.
        this.selectedPayments = selectedPayments;

        TaskExecutor.execute(new UserTask.GetFeesCreadentials(context, getFeesData, loggedInUserId));
    }

    /**
     * This method and callRazorPaymentGateway hand the child and the selection to their own
     * activities and leave this screen on the back stack, so onResume refetches fees on return.
     */
    private void callAtomPaymentGateway(ArrayList<Payment> selectedPayments) {
        this.selectedPayments = selectedPayments;
        Intent intent = new Intent(context, AtomPaymentGatewayActivity.class);
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", this.selectedPayments);
        context.startActivity(intent);
    }

    private void callRazorPaymentGateway(ArrayList<Payment> selectedPayments) {
        this.selectedPayments = selectedPayments;
        Intent intent = new Intent(context, RazorPaymentGatewayActivity.class);
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", this.selectedPayments);
        context.startActivity(intent);
    }

    /**
     * Gateways not matched by name load their web URL and return URL in GatewayWebViewActivity,
     * and "activity" names the caller. CLEAR_TOP with SINGLE_TOP reuses an existing instance of
     * the target if one is on the stack, and this screen finishes after starting it.
     */
    private void callPaymentGatewayWebView(ArrayList<Payment> selectedPayments, UserResponse.PaymentGatewaysV2 selectedPaymentGateway) {

        Intent intent = new Intent(context, GatewayWebViewActivity.class);
        intent.putExtra("tag_ids", "0");
        intent.putExtra("PaymentGateway", selectedPaymentGateway.getPaymentGateway());
        intent.putExtra("Url", selectedPaymentGateway.getWebUrl());
        intent.putExtra("returnUrl", selectedPaymentGateway.getReturnUrl());
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", selectedPayments);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("activity", "FeesActivity");
        context.startActivity(intent);
        finish();
    }

    public void payBtnClickListener() {
        // Without a connection, AppRennonor.checkNetworkConnection is called and no dialog opens.
        if (!IOUtils.isConnectingToInternet(context)) {
            AppRennonor.checkNetworkConnection(context);
        } else {
            PaymentGatewaysDialog dialog = PaymentGatewaysDialog.Companion.newInstanceForFeePayment();
            dialog.show(getSupportFragmentManager(), "PaymentGatewaysDialog");
        }
    }

    /**
     * Tells whether an unpaid fee outside the selection falls due before the latest selected due
     * date, across all years in feesDataList. Example: selected fees due at times T1 and T3 give
     * the cutoff T3. An unselected unpaid fee due at T2, earlier than T3, returns true; one due
     * after T3 does not. Needs a non-empty selection so the cutoff is not null; the pay handler
     * checks this first.
     */
    public boolean isPreviousFeePending() {
        ArrayList<Long> selectedFeesId = new ArrayList<>();
        Date selectedFeesLastPaymentDate = null;
        for (Payment payment : selectedPayments) {
            selectedFeesId.add(payment.getId());
            if(selectedFeesLastPaymentDate == null){
                selectedFeesLastPaymentDate = payment.getNextPaymentDateValue();
            }else{
                if (payment.getNextPaymentDateValue().after(selectedFeesLastPaymentDate)) {
                    selectedFeesLastPaymentDate = payment.getNextPaymentDateValue();
                }
            }
        }

        boolean isUnPaid = false;
        for (int i = 0; i < feesDataList.size(); i++) {
            ArrayList<Payment> localPayments = feesDataList.get(i).getPayments();
            for (int j = 0; j < localPayments.size(); j++) {
                // Once a match is found, the break ends the current year and the else branch stops
                // each later year at its first element, so no further payment is examined.
                if(!isUnPaid) {
                    Payment payment = localPayments.get(j);
                    if (!payment.isPaid() && !selectedFeesId.contains(payment.getId()) && payment.getNextPaymentDateValue().before(selectedFeesLastPaymentDate)) {
                        isUnPaid = true;
                        break;
                    }
                }else{
                    break;
                }
            }
        }

        return isUnPaid;
    }

    /**
     * Collects the years before the shown one and reports whether any of their payments is unpaid.
     */
    public boolean isPreviousYearFeePending() {
        ArrayList<FeesData> feesData = new ArrayList<>();
        // With no year set, every year not flagged current counts as previous.
        if (selectedYear == null) {
            for (int i = 0; i < feesDataList.size(); i++) {
                if (!feesDataList.get(i).getAcademicYear().isCurrentYear()) {
                    feesData.add(feesDataList.get(i));
                }
            }
        } else {
            // size - (size - selectedYear) equals selectedYear, so indexes 0 to selectedYear-1 are
            // checked. Example: five years with selectedYear 3 checks indexes 0, 1 and 2. List
            // order is therefore what defines "previous".
            int endRange = feesDataList.size() - (feesDataList.size() - selectedYear);
            for (int i = 0; i < endRange; i++) {
                feesData.add(feesDataList.get(i));
            }
        }
        boolean isPreviousYearFeePending = false;
        // There is no early exit; any unpaid payment makes the result true.
        for (int i = 0; i < feesData.size(); i++) {
            for (int j = 0; j < feesData.get(i).getPayments().size(); j++) {
                if (!feesData.get(i).getPayments().get(j).isPaid()) {
                    isPreviousYearFeePending = true;
                }
            }

        }

        return isPreviousYearFeePending;
    }

    public void getAcademicYear() {
        // Does nothing until an online load has filled feesDataList.
        if (feesDataList != null) {
            String[] years = new String[feesDataList.size()];

            int selectedRow = 0;

            for (int i = 0; i < feesDataList.size(); i++) {
                years[i] = feesDataList.get(i).getAcademicYear().getLabel();
                if (feesDataList.get(i).getAcademicYear().isCurrentYear()) {
                    selectedRow = i;
                }
                // Because this test runs on every pass after the current-year test, a set
                // selectedYear overrides the current-year row.
                if (selectedYear != null) {
                    selectedRow = selectedYear;
                }
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(context.getResources().getString(R.string.select_an_academic_year));
            builder.setSingleChoiceItems(years, selectedRow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Choosing a year updates the total and selectedYear and clears the selection,
                    // and then a new adapter for that year replaces the old one.
                    tvTotalAmount.setText(getResources().getString(R.string.total_fees_rs) + " " + feesDataList.get(which).getTotalFees());
                    boolean isEdit = Common.INSTANCE.checkModule(context, "92QE7C", loggedInUserId);
                    selectedYear = which;
                    isCurrentAcademicYear = feesDataList.get(which).getAcademicYear().isCurrentYear();
                    selectedPayments.clear();
                    // Refreshes the old adapter so it redraws with the cleared selection before it
                    // is replaced.
                    adapter.notifyDataSetChanged();
                    // Same loan rule as in getFeesData, applied to the chosen year.
                    if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user") && feesDataList.get(which).getShowLoanOption() && feesDataList != null && isAnyFeeUnPaid(feesDataList.get(which)) && Common.INSTANCE.checkModule(context, "AP82LN", loggedInUserId)) {
                        loanData = feesDataList.get(which).getLoanInfos();
                    } else {
                        loanData = null;
                    }
                    adapter = new FeesAdapter(context, R.layout_2.fees_list_item_layout, feesDataList.get(which).getPayments(), selectedPayments, selectedChild, isEdit, feesDataList.get(which).getAcademicYear().getId(), loggedInUserId, loanData, FeesActivity.this);
                    try {
                        gridview.post(new Runnable() {
                            @Override
                            public void run() {
                                gridview.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Receives the credentials requested in callCitrusPaymentGateway and copies them into static
     * Constants fields, which keep their values for the whole process after this activity closes.
     */
    public void setPaymentConfig(FeesConfigData feesConfigData) {
        setPaymentConstants(feesConfigData);
        openCardPayment();
    }

    /** The credentials' part of setPaymentConfig, which the store's card payment loads too. */
    public static void setPaymentConstants(FeesConfigData feesConfigData) {
        Constants.SIGNIN_ID = feesConfigData.getSignInId();
        Constants.SIGNIN_SECRET = feesConfigData.getSignInSecret();
        Constants.SIGNUP_ID = feesConfigData.getSignupId();
        Constants.SIGNUP_SECRET = feesConfigData.getSignupSecret();
        Constants.VANITY = feesConfigData.getVanity();
        Constants.BILL_URL = feesConfigData.getBillGeneratorURL();
        Constants.BILL_URL_ORG = feesConfigData.getBillGeneratorURL();
        // Any environment text other than exactly "SANDBOX" or "PRODUCTION" (case-sensitive) maps
        // to NONE.
        if (feesConfigData.getEnvironment().equals("SANDBOX")) {
            Constants.environment = Environment.SANDBOX;
        } else if (feesConfigData.getEnvironment().equals("PRODUCTION")) {
            Constants.environment = Environment.PRODUCTION;
        } else
            Constants.environment = Environment.NONE;
    }

    private void openCardPayment() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The total is the sum of fee amounts plus the sum of convenience fees parsed from
        // strings. Example: amounts 1000 and 500 with fees "20" and "10" give 1530. A non-numeric
        // convenience fee throws NumberFormatException.
        double finalAmount = 0;
        double convenienceFeeTotal = 0;
        for (Payment payment : selectedPayments) {
            finalAmount = payment.getAmount() + finalAmount;
            convenienceFeeTotal = Double.parseDouble(payment.getConvenienceFee()) + convenienceFeeTotal;
        }
        finalAmount = finalAmount + convenienceFeeTotal;
        AppRennonor appRennonor = (AppRennonor) context.getApplicationContext();
        AppRennonor.setFinalPaymentAmount(finalAmount);

        // Only the first selected payment goes to FeesOptionActivity; directToSelectedGateway lets
        // this path run only when a single fee is selected.
        Intent intent = new Intent(context, FeesOptionActivity.class);
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", selectedPayments.get(0));
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the gateway by a case-insensitive name match. The first branch refuses more than one
     * fee with a toast, and any name not matched goes to the web view.
     */
    private void directToSelectedGateway(ArrayList<Payment> selectedFees) {

        if (selectedPaymentGateway.getPaymentGateway().equalsIgnoreCase("Citrus")) {
            if (selectedFees.size() > 1)
                Toast.makeText(context, context.getResources().getString(R.string.please_select_only_one_fee), Toast.LENGTH_LONG).show();
            else
                callCitrusPaymentGateway(selectedFees);
        } else if (selectedPaymentGateway.getPaymentGateway().equalsIgnoreCase("ATOM")) {
            callAtomPaymentGateway(selectedFees);
        } else if (selectedPaymentGateway.getPaymentGateway().equalsIgnoreCase("RazorPay")) {
            callRazorPaymentGateway(selectedFees);
        } else {
            callPaymentGatewayWebView(selectedFees, selectedPaymentGateway);
        }


    }

    @Override
    public void onPaymentGatewayRowClicked(@NotNull UserResponse.PaymentGatewaysV2 paymentGateway) {
        // Stores the row so that directToSelectedGateway can read its name and URLs.
        selectedPaymentGateway = paymentGateway;
        directToSelectedGateway(selectedPayments);
    }

    @Override
    public void isVisible(ArrayList<Payment> selectedPayments) {
        if (selectedPayments.size() > 0) {
            mainMenu.findItem(R.id.action_pay).setVisible(true);
        } else {
            mainMenu.findItem(R.id.action_pay).setVisible(false);
        }
    }
}

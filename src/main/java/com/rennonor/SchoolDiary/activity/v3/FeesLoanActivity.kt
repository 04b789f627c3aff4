/*
 * Shows a child's fee installments for one academic year and offers a loan link when the fee data
 * allows it. Each resume reloads the data: online, the server list is merged with the fee list
 * cached in user preferences and saved back, and offline the cached list alone is used. The chosen
 * FeesData is flattened by groupByData into feeDetails, a list of installment headers and Fee rows
 * that backs FeesLoanAdapter. The calendar menu item opens a dialog that switches to another
 * cached academic year and regroups the rows.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.FeesLoanAdapter
import com.rennonor.SchoolDiary.async.FeesTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.Fee
import com.rennonor.SchoolDiary.pojo.FeesData
import com.rennonor.SchoolDiary.pojo.Payment
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.IOUtils
import kotlinx.android.synthetic.main.fees_loan_activity.*

class FeesLoanActivity : BaseActivity() {
    private lateinit var adapter: FeesLoanAdapter
    // The FeesData on screen; the loan button reads its URL, child id and academic year, so it
    // must be set before the button is tapped.
    var feesData: FeesData? = null
    // The cached fee list for the child; only the online load assigns this field, so after an
    // offline load it stays null and the year dialog does not open.
    var feesDataList: List<FeesData>? = null
    private var selectedChild: Child? = null
    private val selectedPayments = ArrayList<Payment>()
    // Set to the activity itself in onCreate so the listener and tasks can reach it.
    private lateinit var context: Context
    // Index into feesDataList of the year last picked in the dialog; once set, it overrides the
    // current-year preselection.
    private var selectedYear: Int? = null
    // Mixed list of installment header Strings and Fee objects built by groupByData and shown by
    // FeesLoanAdapter.
    private var feeDetails = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.fees_loan_activity)
        context = this

        try {
            // A failure here is only logged, so db can stay null and the later getChildByID call
            // depends on it.
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes any posted notification with this fixed id once the fees screen is open.
        mNotificationManager.cancel(43540)

        try {
            selectedChild = intent.getSerializableExtra("child_details") as Child
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Falls back to a database lookup by id when no serialized child was passed; a missing
        // CHILDID extra gives id 0.
        if (selectedChild == null) {
            val childId = intent.getLongExtra("CHILDID", 0)
            selectedChild = db!!.getChildByID(childId)
        }

        Common.showActionBar(
            this, resources.getString(R.string.fees),
            selectedChild?.fullName
        )

        loanView.setOnClickListener {
            val intent = Intent(this@FeesLoanActivity, LoanWebViewActivity::class.java)
            intent.putExtra("url", feesData!!.loanURL)
            intent.putExtra("childId", feesData!!.childId)
            intent.putExtra("academicYearId", feesData!!.academicYear.id)
            startActivity(intent)
        }

    }

    override fun onResume() {
        super.onResume()
        // Both lists must be emptied before reloading because groupByData appends to feeDetails
        // rather than replacing it; without this each resume would duplicate every row.
        selectedPayments.clear()
        feeDetails.clear()
        loadFeesData()

    }

    private fun loadFeesData() {

        progressView.visibility = View.VISIBLE
        progressView.start()
        // Online, fresh data is fetched and merged into the cache; offline, only the cached list
        // is shown.
        if (IOUtils.isConnectingToInternet(applicationContext)) {

            val l = object : CustomListener.ResponseListener {
                override fun onSuccess(response: String, forUserId: Long) {
                    progressView.visibility = View.GONE
                    progressView.stop()
                    val collectionType = object : TypeToken<List<FeesData?>?>() {}.type
                    val feesDataList = Gson().fromJson<List<FeesData>>(response, collectionType)
                    val upm = UserPreferenceManager.forUser(forUserId, context)

                    if (feesDataList != null && feesDataList.isNotEmpty()) {
                        // When a cached list exists, each cached payment is matched against the
                        // fresh list and the merged result is saved; otherwise the fresh list is
                        // stored as the cache.
                        this@FeesLoanActivity.feesDataList = upm.getFeesChild(selectedChild!!.id)

                        if (this@FeesLoanActivity.feesDataList != null && this@FeesLoanActivity.feesDataList!!.isNotEmpty()) {
                            for (feesDatum in this@FeesLoanActivity.feesDataList!!) {
                                if (feesDatum.payments.size > 0) {
                                    for (p in feesDatum.payments) {
                                        checkFeesAndAddInList(p, feesDataList)
                                    }
                                }
                            }
                            upm.setFeesChild(Gson().toJson(feesDataList))
                        } else {
                            val json = Gson().toJson(feesDataList)
                            upm.setFeesChild(json)
                        }

                        // Reread from preferences so the screen shows the saved, merged data
                        // rather than the raw response.
                        this@FeesLoanActivity.feesDataList = upm.getFeesChild(selectedChild!!.id)

                        // The loop does not stop at a match, so if several years are marked
                        // current the last one wins.
                        feesData = null
                        for (i in this@FeesLoanActivity.feesDataList!!) {
                            if (i.academicYear.isCurrentYear) {
                                feesData = i
                            }
                        }

                        // feesData is cleared before the loop, so the last-entry fallback applies
                        // when this load finds no current year.
                        if (feesData == null && this@FeesLoanActivity.feesDataList!!.isNotEmpty()) {
                            feesData =
                                this@FeesLoanActivity.feesDataList!![this@FeesLoanActivity.feesDataList!!.size - 1]
                        }

                        // A total of exactly 0.0 hides the fee rows and shows the empty message
                        // instead.
                        if (feesData!!.totalFees == 0.0) {
                            feeDetailsView.visibility = View.GONE
                            noDataAvailable.visibility = View.VISIBLE
                        } else {
                            feeDetailsView.visibility = View.VISIBLE
                            noDataAvailable.visibility = View.GONE
                        }

                        academicYear.text = resources.getString(R.string.fee_payble_for_academic_year) +
                                " " + feesData!!.academicYear.label
                        // The total is shown after a currency sign using the Double's default
                        // string form, for example 1500.0.
                        amountView.text = "\u20B9 " + feesData!!.totalFees
                        if (feesData!!.showLoanOption) {
                            loanView.visibility = View.VISIBLE
                        } else {
                            loanView.visibility = View.GONE
                        }
                        groupByData(feesData!!)
                        adapter = FeesLoanAdapter(feeDetails)
                        dataList.layoutManager = LinearLayoutManager(this@FeesLoanActivity, LinearLayoutManager.VERTICAL, false)
                        dataList.adapter = adapter

                    } else {
                        noDataAvailable.visibility = View.VISIBLE
                        loanView.visibility = View.GONE
                        feeDetailsView.visibility = View.GONE
                    }
                    setProgressBarIndeterminateVisibility(false)
                }

                override fun onError(msg: String, forUserId: Long) {
                    progressView.visibility = View.GONE
                    progressView.stop()
                    noDataAvailable.visibility = View.VISIBLE
                    loanView.visibility = View.GONE
                    feeDetailsView.visibility = View.GONE
                    setProgressBarIndeterminateVisibility(false)
                }
            }

            // The listener above runs when FeesFetch completes and delivers the response as a JSON
            // string.
            TaskExecutor.execute(FeesTask.FeesFetch(context, l, selectedChild!!.id, loggedInUserId))


        } else {

            val upm = UserPreferenceManager.forUser(loggedInUserId, context)
            val feesDataList = upm.getFeesChild(selectedChild!!.id)
            if (feesDataList != null && feesDataList.isNotEmpty()) {
                // Offline the first cached entry is shown, not the current-year one picked on the
                // online path.
                feesData = feesDataList[0]

                if (feesData!!.totalFees == 0.0) {
                    feeDetailsView.visibility = View.GONE
                    noDataAvailable.visibility = View.VISIBLE
                } else {
                    feeDetailsView.visibility = View.VISIBLE
                    noDataAvailable.visibility = View.GONE
                }

                academicYear.text = resources.getString(R.string.fee_payble_for_academic_year) + " " + feesData!!.academicYear.label
                amountView.text = "\u20B9 " + feesData!!.totalFees
                if (feesData!!.showLoanOption) {
                    loanView.visibility = View.VISIBLE
                } else {
                    loanView.visibility = View.GONE
                }
                groupByData(feesData!!)
                adapter = FeesLoanAdapter(feeDetails)

                dataList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                dataList.adapter = adapter
            } else {
                noDataAvailable.visibility = View.VISIBLE
                loanView.visibility = View.GONE
                feeDetailsView.visibility = View.GONE
            }

        }
    }

    // Copies the latest payment state into the matching cached payment and saves the merged fees.
    fun checkFeesAndAddInList(payment: Payment, feesNew: List<FeesData>) {

        for (i in feesNew.indices) {
            val payments = ArrayList<Payment>()
            for (p in feesNew[i].payments) {
                if (p.id == payment.id && p.amount == payment.amount) {
                    payment.isPaid = p.isPaid
                    payment.paidDate = p.paidDate
                    // A new charges object is filled instead of assigning the fresh one, so the
                    // cached payment does not share it with the fresh payment.
                    val convenienceFeeCharges = Payment.ConvenienceFeeCharges()
                    convenienceFeeCharges.creditCard = p.convenienceFeeCharges.creditCard
                    convenienceFeeCharges.debitCard = p.convenienceFeeCharges.debitCard
                    convenienceFeeCharges.netBanking = p.convenienceFeeCharges.netBanking
                    payment.convenienceFeeCharges = convenienceFeeCharges
                    payment.calculatedLateFee = p.calculatedLateFee
                    payment.paidStatus = p.paidStatus
                    payment.paymentMethod = p.paymentMethod
                    payment.atomPayRennoNorFlatCharge = p.atomPayRennoNorFlatCharge
                    payments.add(payment)
                    // Skips the add below so the fresh payment is not also kept next to its
                    // replacement.
                    continue
                }
                payments.add(p)
            }
            feesNew[i].payments = payments
        }
        val upm = UserPreferenceManager.forUser(loggedInUserId, this)
        val json = Gson().toJson(feesNew)
        upm.setFeesChild(json)

    }

    private fun getAcademicYear() {
        // The current rows stay until a year is chosen in the dialog.
        if (feesDataList != null) {
            var selectedYear = 0
            val year = arrayOfNulls<String>(feesDataList!!.size)
            for (i in feesDataList!!.indices) {
                year[i] = feesDataList!![i].academicYear.label
                if (feesDataList!![i].academicYear.isCurrentYear) {
                    selectedYear = i
                }
                // Checked on every pass, so a year chosen earlier always wins over the
                // current-year index.
                if (this.selectedYear != null) {
                    selectedYear = this.selectedYear!!
                }
            }

            val mBuilder = AlertDialog.Builder(this@FeesLoanActivity)
            mBuilder.setTitle(resources.getString(R.string.select_an_academic_year))
            mBuilder.setSingleChoiceItems(
                year, selectedYear
            ) { dialogInterface, i ->
                val mFeesDataList = feesDataList!!

                if (mFeesDataList[i].showLoanOption) {
                    loanView.visibility = View.VISIBLE
                } else {
                    loanView.visibility = View.GONE
                }

                if (mFeesDataList[i].totalFees == 0.0) {
                    feeDetailsView.visibility = View.GONE
                    noDataAvailable.visibility = View.VISIBLE
                } else {
                    feeDetailsView.visibility = View.VISIBLE
                    noDataAvailable.visibility = View.GONE
                }

                academicYear.text = resources.getString(R.string.fee_payble_for_academic_year) +
                        " " + mFeesDataList[i].academicYear.label
                amountView.text = "\u20B9 " + mFeesDataList[i].totalFees

                // Remembered so the next time the dialog opens, this year is preselected.
                this.selectedYear = i
                feesData = mFeesDataList[i]
                // feeDetails is cleared here, so the regrouped rows replace the old ones.
                feeDetails.clear()
                groupByData(mFeesDataList[i])
                adapter = FeesLoanAdapter(feeDetails)
                dataList.layoutManager = LinearLayoutManager(this@FeesLoanActivity, LinearLayoutManager.VERTICAL, false)
                dataList.adapter = adapter

                dialogInterface.dismiss()
            }
            val mDialog = mBuilder.create()
            mDialog.show()
        }


    }

    // Appends to feeDetails and never clears it; callers clear it first. Payments are grouped by
    // installment in order of first appearance, which LinkedHashMap keeps. Example: installments
    // Term 1, Term 2, Term 1 give the entries Term 1, fee 1, fee 3, Term 2, fee 2.
    fun groupByData(feeData: FeesData) {
        val feeDetailsIn = ArrayList<Fee>()
        for (i in feeData.payments.indices) {
            feeDetailsIn.add(Fee(feeData.payments[i].installment, feeData.payments[i].feeTypes, feeData.payments[i].amount))
        }

        val result: MutableMap<String?, ArrayList<Fee>> = LinkedHashMap()
        for (`object` in feeDetailsIn) {
            var `val` = result[`object`.installment]
            if (`val` == null) {
                `val` = ArrayList()
                result[`object`.installment] = `val`
            }
            `val`.add(`object`)
        }

        for ((key, value) in result) {
            // A null installment gets no header, so its fees follow the previous group's rows
            // directly.
            if (key != null) {
                feeDetails.add(key)
            }
            feeDetails.addAll(value)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_calendar_refresh, menu)
        // Refresh and pay from the shared menu are hidden; only the calendar item is used here.
        menu.findItem(R.id.action_refresh).isVisible = false
        menu.findItem(R.id.action_pay).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Opens the academic year dialog, which does nothing until an online load has filled
            // feesDataList.
            R.id.action_calendar -> getAcademicYear()
        }
        return true
    }
}

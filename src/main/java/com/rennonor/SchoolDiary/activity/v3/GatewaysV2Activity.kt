/*
 * Loads the payment gateways for either a fees payment or a store order, then hands the chosen
 * gateway back to the caller as an activity result. The view model does the fetching and reports
 * three live values: a loading flag that drives the spinner, the gateway list, and an error that
 * shows a toast. When the list arrives, a single gateway is returned at once. Several gateways are
 * first filtered and paired with logos, then shown in a dialog for the user to pick from.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.store.PaymentGatewaySelectionActivity
import com.rennonor.SchoolDiary.activity.v2.FeesActivity
import com.rennonor.SchoolDiary.adapter.SelectPaymentGatewayAdapter
import com.rennonor.SchoolDiary.pojo.UserResponse.PaymentGatewaysV2
import com.rennonor.SchoolDiary.viewmodels.GatewaysV2ViewModel

import java.io.Serializable

class GatewaysV2Activity: AppCompatActivity() {

    /**
     * Picks the fees flow or the store flow, and so decides which request is made and which extras
     * go back in the result.
     */
    private var isFromFees : Boolean = false
    /**
     * Sent back with the selected gateway, but only in the store flow.
     */
    private var vendorId: Long=0
    /**
     * Replaced by each list the view model delivers, and read by createData.
     */
    private  lateinit var gateways: ArrayList<PaymentGatewaysV2>
    private  lateinit var viewModel: GatewaysV2ViewModel
    private var gatewayDialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_gateways_v2)
        val appBar = findViewById<View>(com.rennonor.R.id.toolbar) as Toolbar
        appBar.title = appBar.context.resources.getString(R.string.payment)
        setSupportActionBar(appBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.btn_back)
        // A missing extra gives 0 for vendorId and orderId and false for isFromFees, which selects
        // the store flow.
        vendorId = intent.getLongExtra("vendorId",0)
        val orderId = intent.getLongExtra("orderId",0)
        isFromFees = intent.getBooleanExtra("isFromFees",false)
        gateways = ArrayList()
        viewModel = ViewModelProviders.of(this).get(GatewaysV2ViewModel::class.java)

        // Only one request is made per creation, and its results come back through the observers
        // registered below.
        if(isFromFees){
            viewModel.getPaymentGatewayForFees(AppRennonor.getLoggedInUserId(),0)
        }else{
            viewModel.getPaymentGatewayForStore(AppRennonor.getLoggedInUserId(), orderId,1)
        }


        viewModel.loading.observe(this, Observer {
            if(it == true){
                findViewById<ProgressView>(R.id.progressView).start()
                findViewById<ProgressView>(R.id.progressView).visibility=View.VISIBLE
            }else{
                findViewById<ProgressView>(R.id.progressView).visibility=View.GONE
                findViewById<ProgressView>(R.id.progressView).stop()

            }
        })

        // Each new list replaces the field and runs the selection logic again.
        viewModel.gateways.observe(this, Observer {
            gateways = it
            createData()
        })

        // Any error hides the spinner and shows a "no data" toast, and the activity stays open.
        viewModel.error.observe(this, Observer {
            findViewById<ProgressView>(R.id.progressView).visibility=View.GONE
            findViewById<ProgressView>(R.id.progressView).stop()
            Toast.makeText(
                this@GatewaysV2Activity,
                resources.getString(R.string.msg_no_data_found),
                Toast.LENGTH_SHORT
            ).show()

        })

    }

    /**
     * An empty list does nothing, so the activity stays open with no choice shown.
     */
    private fun createData(){
            if (gateways.isNotEmpty()){
                // With exactly one gateway no dialog appears: it is returned straight away.
                if(gateways.size==1){
                    if(isFromFees){
                        val intent = Intent(this, FeesActivity::class.java)
                        intent.putExtra("selectedPaymentGateway",gateways[0])
                        setResult(RESULT_OK,intent)
                        finish()
                    }else{
                        val intent = Intent(this, PaymentGatewaySelectionActivity::class.java)
                        intent.putExtra("selectedPaymentGateway",gateways[0])
                        intent.putExtra("vendorId",vendorId)
                        setResult(RESULT_OK,intent)
                        finish()
                    }


                }else if(gateways.size>1){
                    // Two parallel lists, where the logo at index i belongs to the gateway at
                    // index i, so each add goes into both lists together.
                    val paymentGateways = ArrayList<PaymentGatewaysV2>()
                    val gatewayImages = ArrayList<Int>()

                    for(i in 0 .. gateways.size - 1){
                        val rowItem = gateways[i]
                        // Names are matched without regard to case. For example, ["RazorPay",
                        // "Foo" with a returnUrl but an empty webUrl, "atom"] gives two entries,
                        // RazorPay with razorpay_logo and atom with atomlogo, and Foo is left out.
                        if(gateways[i].paymentGateway.equals("Citrus",ignoreCase = true)){
                            paymentGateways.add(rowItem)
                            gatewayImages.add(R.drawable.citruslogo)
                        }else if(gateways[i].paymentGateway.equals("ATOM",ignoreCase = true)){
                            paymentGateways.add(rowItem)
                            gatewayImages.add(R.drawable.atomlogo)
                        }else if(gateways[i].paymentGateway.equals("RazorPay",ignoreCase = true)){
                            paymentGateways.add(rowItem)
                            gatewayImages.add(R.drawable.razorpay_logo)
                        }else if(gateways[i].paymentGateway.equals("PayPhi",ignoreCase = true)){
                            paymentGateways.add(rowItem)
                            gatewayImages.add(R.drawable.pay_phi)
                        }else if(gateways[i].paymentGateway.equals("DirectPayOnline",ignoreCase = true)){
                            paymentGateways.add(rowItem)
                            gatewayImages.add(R.drawable.direct_pay_online)
                        }else{
                            // Unknown gateways are only offered when they have both a return and a web URL
                            if(!gateways[i].returnUrl.isNullOrEmpty()){
                                if(!gateways[i].webUrl.isNullOrEmpty()){
                                    paymentGateways.add(rowItem)
                                    gatewayImages.add(R.drawable.gateway_dummy_image)
                                }
                            }
                        }
                    }
                    // If every gateway was filtered out, the dialog still opens, with an empty
                    // list.
                    showAllGateWayDialog(paymentGateways,gatewayImages)
                }
            }
    }

    /**
     * Shows a cancelable list dialog of gateways with their logos, and returns whichever row is
     * tapped. Cancelling it leaves the activity open with no result set.
     */
    private fun showAllGateWayDialog(paymentGatewayNames : ArrayList<PaymentGatewaysV2>, paymentGatewayImages : ArrayList<Int>) {
        val context = this
        val builder = AlertDialog.Builder(context)
        builder.setTitle(resources.getString(R.string.select_an_option))
        builder.setCancelable(true)
        val convertView = layoutInflater.inflate(R.layout_2.simple_list_view, null)

        val listView = convertView.findViewById(R.id.listView) as ListView
        val adapter = SelectPaymentGatewayAdapter(context, paymentGatewayNames, paymentGatewayImages)
        listView.adapter = adapter
        builder.setView(convertView)

        gatewayDialog?.dismiss()
        val alertDialog = builder.create()
        gatewayDialog = alertDialog
        // A tap returns the gateway at that row, which the adapter is expected to give back as a
        // Serializable so it can be put into the intent.
        listView.onItemClickListener = object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(isFromFees){

                    val intent = Intent(this@GatewaysV2Activity, FeesActivity::class.java)
                    intent.putExtra("selectedPaymentGateway",  adapter.getItem(position) as   Serializable)
                    setResult(RESULT_OK,intent)
                    finish()

                }else{
                    val intent = Intent(this@GatewaysV2Activity, PaymentGatewaySelectionActivity::class.java)
                    intent.putExtra("selectedPaymentGateway",  adapter.getItem(position) as   Serializable)
                    intent.putExtra("vendorId",vendorId)
                    setResult(RESULT_OK,intent)
                    finish()
                }


                // The dialog is dismissed after finish(), so it does not outlive the activity.
                alertDialog.dismiss()
            }
        }

        alertDialog.show()
    }

    override fun onDestroy() {
        gatewayDialog?.dismiss()
        gatewayDialog = null
        super.onDestroy()
    }

    /**
     * The home arrow closes the screen without setting a result, and every menu item is reported
     * as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home){
            finish()
        }
        return true
    }

}

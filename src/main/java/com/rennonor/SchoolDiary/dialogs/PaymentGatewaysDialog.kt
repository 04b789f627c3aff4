/*
 * Bottom-sheet dialog that fetches payment gateways for either fee payment or a store order and
 * filters them. With one gateway left it hands that gateway straight to the listener, with several
 * it shows a list to pick from, and with none it closes after a toast. The companion factories put
 * the type (and, for the store case, the order id) into the arguments, and onViewCreated reads
 * them before launching the load on the main dispatcher under sJob. The listener is resolved in
 * onAttach, and onDetach cancels pending loads and clears it.
 */
package com.rennonor.SchoolDiary.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class PaymentGatewaysDialog : BottomSheetDialogFragment(), CoroutineScope {

    /**
     * Chooses which store-task call loadGateways makes, and travels in the arguments under
     * ARG_TYPE.
     */
    enum class Type {
        FEES,
        STORE
    }

    /**
     * Precondition: the dialog is built through a companion factory, so the arguments carry
     * ARG_TYPE; otherwise this stays uninitialised and reading it in loadGateways throws.
     */
    private lateinit var type: Type

    /**
     * Resolved from the application's component on first use, which happens inside loadGateways.
     */
    private val storeTask: IEcommerceStoreTask by lazy {
        (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.ecommerceStoreTask
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout_2.payment_gateways_dialog, container, false)
    }

    /**
     * The type must be read before loadGateways, because the launched coroutine branches on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getSerializable(ARG_TYPE) as Type
        }
        loadGateways()
    }

    private fun loadGateways() {
        // Runs on Dispatchers.Main as a child of sJob, so view updates happen on the main thread
        // and onDetach can cancel the load.
        launch {
        val progressView = requireView().findViewById<ProgressView>(R.id.progressView)
        progressView.start()
        progressView.visibility = View.VISIBLE
        // FEES passes 0 and no order id, while STORE passes 1 plus the order id that only
        // newInstanceForStorePayment stores. Any type other than FEES takes the store branch.
        val result = when (type) {
            Type.FEES -> {
                storeTask.getPaymentGatewaysForFees(AppRennonor.getLoggedInUserId(), 0)
            }

            else -> {
                storeTask.getPaymentGateways(
                    AppRennonor.getLoggedInUserId(), 1, requireArguments().getLong(ARG_ORDER_ID)
                )
            }
        }
        if (!sJob.isCancelled || requireView().findViewById<ProgressView>(R.id.progressView) != null) {
            progressView.stop()
            progressView.visibility = View.GONE
            when (result) {
                is Result.Ok -> {
                    // Known gateways are always shown; others only when both URLs are set
                    val filteredItems = result.value.filter { item ->
                        item.paymentGateway.equals("Citrus", true) ||
                                item.paymentGateway.equals("ATOM", true) ||
                                item.paymentGateway.equals("RazorPay", true) ||
                                item.paymentGateway.equals("PayPhi", true) ||
                                item.paymentGateway.equals("DirectPayOnline", true) ||
                                (!item.returnUrl.isNullOrBlank() && !item.webUrl.isNullOrBlank())
                    }
                    // For example, if filtering leaves only a RazorPay entry, it goes to the
                    // listener and the sheet closes with no list shown. Two or more entries fill
                    // the list, and zero shows a toast and closes.
                    if (filteredItems.size == 1) {
                        mListener?.onPaymentGatewayRowClicked(filteredItems[0])
                        dismiss()
                    } else {
                        if (filteredItems.size > 1) {
                            val titleTv = requireView().findViewById<TextView>(R.id.title)
                            titleTv.text = "Select any payment gateway"

                            //Show recycler view
                            val list = requireView().findViewById<RecyclerView>(R.id.list)
                            val linearLayoutManager = LinearLayoutManager(context)
                            list.layoutManager = linearLayoutManager
                            list.adapter = PaymentGatewayRowAdapter(filteredItems)
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "Oops! No payment gateway is available.",
                                Toast.LENGTH_LONG
                            ).show()
                            dismiss()
                        }
                    }
                }

                else -> {
                    // Any non-Ok result closes the sheet after a short error toast, without
                    // notifying the listener.
                    Toast.makeText(
                        requireContext(),
                        R.string.oops_something_went_wrong_please_try_again_later,
                        Toast.LENGTH_SHORT
                    ).show()
                    dismiss()
                }
            }
        }
        }
    }

    /**
     * Inner so that row clicks can reach the dialog's mListener and dismiss.
     */
    private inner class PaymentGatewayRowAdapter(val dataSource: List<UserResponse.PaymentGatewaysV2>) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val viewHolder = ViewHolder(
                LayoutInflater.from(parent.context),
                parent
            )
            // The position is read when the click happens, because a holder is reused for
            // different rows. With no listener attached, a click does nothing and the sheet stays
            // open.
            viewHolder.rootLayout.setOnClickListener {
                if (mListener != null) {
                    mListener?.onPaymentGatewayRowClicked(
                        dataSource[viewHolder.adapterPosition]
                    )
                    dismiss()
                }
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = dataSource[position]
            holder.paymentGatewayName.text = item.paymentGateway
            // Loads a local drawable resource id picked by getGatewayLogo, not a remote image.
            Glide.with(holder.paymentGatewayImg.context).load(getGatewayLogo(item))
                .into(holder.paymentGatewayImg)
        }

        override fun getItemCount(): Int {
            return dataSource.size
        }

        /**
         * Matches the same names as the filter, ignoring case; for example "razorpay" maps to
         * razorpay_logo. Gateways that passed the filter only by having both URLs fall through to
         * the generic image.
         */
        private fun getGatewayLogo(item: UserResponse.PaymentGatewaysV2): Int {
            return when {
                item.paymentGateway.equals("Citrus", true) -> {
                    R.drawable.citruslogo
                }
                item.paymentGateway.equals("ATOM", true) -> {
                    R.drawable.atomlogo
                }
                item.paymentGateway.equals("RazorPay", true) -> {
                    R.drawable.razorpay_logo
                }
                item.paymentGateway.equals("PayPhi", true) -> {
                    R.drawable.pay_phi
                }
                item.paymentGateway.equals("DirectPayOnline", true) -> {
                    R.drawable.direct_pay_online
                }
                else -> {
                    R.drawable.gateway_dummy_image
                }
            }
        }
    }

    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout_2.payment_gateways_dialog_item, parent, false)) {
        internal val paymentGatewayImg: ImageView = itemView.findViewById(R.id.paymentGatewayImg)
        internal val paymentGatewayName: TextView = itemView.findViewById(R.id.tvPaymentGatewayName)
        internal val rootLayout = itemView.findViewById<LinearLayout>(R.id.rootLayout)
    }

    /**
     * A supervisor job, so one failing child does not cancel the others. cancelChildren in
     * onDetach stops the children but leaves sJob itself active.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    interface Listener {
        fun onPaymentGatewayRowClicked(gateway: UserResponse.PaymentGatewaysV2)
    }

    /**
     * A parent fragment implementing Listener takes precedence over a hosting activity. If neither
     * implements it, mListener stays null and results are never reported.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (parentFragment is Listener) {
            mListener = parentFragment as Listener
        } else if (context is Listener) {
            mListener = context
        }
    }

    private var mListener: Listener? = null

    /**
     * Cancels pending loads and drops the listener reference before the fragment leaves its host.
     */
    override fun onDetach() {
        sJob.cancelChildren()
        mListener = null
        super.onDetach()
    }

    companion object {

        /**
         * The store variant carries the order id that the STORE branch of loadGateways reads.
         */
        fun newInstanceForStorePayment(orderId: Long): PaymentGatewaysDialog {
            val args = Bundle()
            args.putSerializable(ARG_TYPE, Type.STORE)
            args.putLong(ARG_ORDER_ID, orderId)
            val fragment = PaymentGatewaysDialog().also {
                it.arguments = args
            }
            return fragment
        }

        /**
         * The fee variant stores no order id, because the FEES branch never reads one.
         */
        fun newInstanceForFeePayment(): PaymentGatewaysDialog {
            val args = Bundle()
            args.putSerializable(ARG_TYPE, Type.FEES)
            val fragment = PaymentGatewaysDialog().also {
                it.arguments = args
            }
            return fragment
        }
    }
}

/*
 * Links a Flutter delivery-details screen to native store checkout over one method channel. The
 * channel either returns the held product IDs or handles a send call: it parses JSON delivery
 * fields and runs one of two checkout tasks, chosen by isZeroCostProduct. Each task listener first
 * answers the Flutter result with true or false, then hands the response to a shared listener.
 * That listener shows toasts, calls onComplete, or shows a dialog and navigates by status code.
 * Work runs on the main dispatcher under a supervisor job whose children are cancelled on detach.
 */
package com.rennonor.SchoolDiary.flutter.plugins

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.store.MyOrdersActivity
import com.rennonor.SchoolDiary.activity.store.PaymentGatewaySelectionActivity
import com.rennonor.SchoolDiary.activity.v3.StoreProductsListActivity
import com.rennonor.SchoolDiary.async.StoreTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.CartCheckOut
import com.rennonor.SchoolDiary.pojo.CheckOut
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.models.OrderDeliverToFieldRequest
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutVerifyRequest

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * skuId is force-unwrapped only on the zero-cost path, so it must be non-null whenever
 * isZeroCostProduct is true; cartCheckOut is read only on the other path.
 */
class StoreManagerPlugin(
    var context: Context,
    var productIds: ArrayList<Long>,
    var child: Child,
    var vendorId: Long,
    var skuId: Long?,
    var isZeroCostProduct: Boolean,
    var cartCheckOut: CartCheckOut?
) : FlutterPlugin, MethodChannel.MethodCallHandler,CoroutineScope
{
    // Assigned in onAttachedToEngine; detaching before attaching would throw because the lateinit
    // property is still uninitialized.
    lateinit var channel: io.flutter.plugin.common.MethodChannel
    // Called by checkCartProductListener with the parsed CheckOut after a successful cart check;
    // when it is null the parsed result is discarded.
    var onComplete: ((CheckOut) -> Unit)? = null
    // Called with true at the end of every branch of navigate, including the error branches.
    var onZeroCostComplete: ((Boolean) -> Unit)? = null
    // The getter reads sJob on each access, not during construction, so declaring sJob below this
    // line is harmless.
    override val coroutineContext: kotlin.coroutines.CoroutineContext get() = Dispatchers.Main + sJob
    val sJob = SupervisorJob()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This channel name must match the one the Dart side uses, or no calls arrive.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "schooldiary.store.deliverto")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The coroutine body does not suspend, so each call is handled on the main thread;
        // cancelling sJob's children on detach drops launched calls that have not started.
        launch {
            when (call.method) {
                StoreManagerPluginCallMethod.GetProductIds.value -> result.success(productIds)
                StoreManagerPluginCallMethod.Send.value -> {
                    // A null argument gives a null deliverTo.
                    val argsJson = call.arguments<String>()
                    val deliverTo = argsJson?.let {
                        val type = object : TypeToken<java.util.ArrayList<OrderDeliverToFieldRequest>>() {}.type
                        Gson().fromJson<ArrayList<OrderDeliverToFieldRequest>>(argsJson, type)
                    }

                    // The zero-cost path force-unwraps skuId and deliverTo, so a null in either
                    // throws here before any task is started.
                    if (isZeroCostProduct) {
                        val orderDeliverToFields = ZeroCostProductCheckoutVerifyRequest(
                            child.id,
                            true,
                            skuId!!,
                            deliverTo!!
                        )

                        // The Flutter result is answered exactly once per outcome, before the
                        // shared zero-cost handling runs, so the Dart side learns success or
                        // failure even if navigation follows.
                        var listener: CustomListener.StringListener = object : CustomListener.StringListener {
                            override fun onSuccess(response: String?, forUserId: Long) {
                                result.success(true);
                                zeroCostProductListener.onSuccess(response, forUserId)
                            }
                            override fun onUnauthorized() {
                                result.success(false);
                                zeroCostProductListener.onUnauthorized()
                            }
                            override fun onError(msg: String?) {
                                result.success(false);
                                zeroCostProductListener.onError(msg)
                            }
                        }

                        TaskExecutor.execute(
                            StoreTask.DynamicFieldsCheckOutTask(
                                context,
                                listener,
                                orderDeliverToFields,
                                AppRennonor.getLoggedInUserId(),
                                vendorId
                            )
                        )
                    } else {
                        // Mutates the shared cartCheckOut in place; if it is null these calls are
                        // skipped and null is passed to the task below.
                        cartCheckOut?.setDeliverToFields(deliverTo)
                        cartCheckOut?.setPostCheckout(false)
                        val listener = object : CustomListener.StringListener {
                            override fun onSuccess(response: String?, forUserId: Long) {
                                result.success(true);
                                checkCartProductListener.onSuccess(response, forUserId)
                            }
                            override fun onUnauthorized() {
                                result.success(false);
                                checkCartProductListener.onUnauthorized()
                            }
                            override fun onError(msg: String?) {
                                result.success(false);
                                checkCartProductListener.onError(msg)
                            }
                        }
                        TaskExecutor.execute(
                            StoreTask.checkOutCartCheckTask(
                                context,
                                listener,
                                cartCheckOut,
                                AppRennonor.getLoggedInUserId(),
                                vendorId
                            )
                        )
                    }
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // cancelChildren stops launched calls but leaves sJob active, so the plugin can handle
        // calls again after re-attaching.
        sJob.cancelChildren()
        channel.setMethodCallHandler(null)
    }

    // Handles cart-check responses by parsing them as CheckOut and passing the result to
    // onComplete; failures only show a toast and do not call onComplete.
    var checkCartProductListener: CustomListener.StringListener = object : CustomListener.StringListener {
        override fun onSuccess(response: String?, forUserId: Long) {
            val type = object : TypeToken<CheckOut?>() {}.type
            val checkOut: CheckOut = Gson().fromJson<CheckOut>(response, type)
            onComplete?.invoke(checkOut)
        }

        override fun onUnauthorized() {
            Toast.makeText(
                context,
                context.getResources().getString(R.string.unauthorized_access),
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onError(msg: String?) {
            // A null message falls back to the generic no-data string, so the user always sees a
            // toast.
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Handles zero-cost checkout responses; unlike the cart listener, it drives navigation itself
    // and never calls onComplete.
    var zeroCostProductListener: CustomListener.StringListener = object : CustomListener.StringListener {
        override fun onSuccess(response: String, forUserId: Long) {
            val type = object : TypeToken<CheckOut?>() {}.type
            val checkOut = Gson().fromJson<CheckOut>(response, type)
            // If the response has a non-empty message, navigation waits until the dialog is
            // dismissed; otherwise it happens at once.
            if (!checkOut.message.isNullOrEmpty()) {
                showDialog(checkOut)
            } else {
                navigate(checkOut)
            }
        }

        override fun onUnauthorized() {
            Toast.makeText(
                context,
                context.getResources().getString(R.string.unauthorized_access),
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onError(msg: String?) {
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The OK button has an empty handler, but pressing it dismisses the dialog and triggers the
    // dismiss listener. Any other dismissal, such as the back key, also leads to navigate.
    fun showDialog(checkOut: CheckOut) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Message")
        builder.setMessage(checkOut.message)
        builder.setOnDismissListener { navigate(checkOut) }
        builder.setPositiveButton("OK") { _, _ -> }
        builder.show()
    }

    // Maps CheckOut.statusCode to a screen or a toast. For example, 100 opens MyOrdersActivity, 0
    // opens payment gateway selection, and 7 falls through to the server-error toast.
    private fun navigate(checkOut: CheckOut)
    {
        when (checkOut.statusCode) {
            100 -> {
                val intent = Intent(context, MyOrdersActivity::class.java)
                intent.putExtra("child_details", child)
                intent.putExtra("vendorId", vendorId)
                // CLEAR_TOP with SINGLE_TOP reuses an existing MyOrdersActivity in the back stack
                // and removes the activities above it, rather than stacking a new copy.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
                onZeroCostComplete?.invoke(true)
            }
            0 -> {
                // Opens payment gateway selection
                val intent =
                    Intent(context, PaymentGatewaySelectionActivity::class.java)
                intent.putExtra("child_details", child)
                // The whole CheckOut object is passed on under this key for the payment screen.
                intent.putExtra("tag_ids", checkOut)
                intent.putExtra("isFromKit", false)
                intent.putExtra("vendorId", vendorId)
                context.startActivity(intent)
                onZeroCostComplete?.invoke(true)
            }
            // Status 1 sends the user back to the product list and explains with a cart-empty
            // toast.
            1 -> {
                val intent = Intent(context, StoreProductsListActivity::class.java)
                intent.putExtra("child_details", child)
                intent.putExtra("vendorId", vendorId)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.cart_is_empty),
                    Toast.LENGTH_SHORT
                ).show()
                onZeroCostComplete?.invoke(true)
            }
            // Statuses 2 and 3 only show a toast and stay on the current screen.
            2 -> {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.cart_items_has_been_changed),
                    Toast.LENGTH_SHORT
                ).show()
                onZeroCostComplete?.invoke(true)
            }
            3 -> {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.price_has_been_changed),
                    Toast.LENGTH_SHORT
                ).show()
                onZeroCostComplete?.invoke(true)
            }
            else -> {
                // Any status code not matched above shows the server error toast.
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.error_occured_At_server_please_try_again),
                    Toast.LENGTH_SHORT
                ).show()
                onZeroCostComplete?.invoke(true)
            }
        }
    }
}

package com.rennonor.SchoolDiary.activity

import android.content.Intent
import com.rennonor.SchoolDiary.activity.store.PaymentGatewaySelectionActivity
import com.rennonor.SchoolDiary.flutter.plugins.StoreManagerPlugin
import com.rennonor.SchoolDiary.flutter.plugins.UserInfoManagerPlugin
import com.rennonor.SchoolDiary.pojo.CartCheckOut
import com.rennonor.SchoolDiary.pojo.Child
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The store's deliver-to form (Flutter, route "/store-deliver-to"), opened by the zero-cost checkout
 * and by the cart's when the vendor's delivery fields are configurable. Its engine gets the user info channel and the
 * store channel, which hands the form the products ("productList") and sends the filled fields for
 * the child ("child_details") and vendor ("vendorId"): a zero-cost product's SKU travels as
 * "WhichScreen", a cart's checkout request likewise. The screen closes once the store channel has
 * routed the answer; a cart's checked order goes on to its summary and gateway.
 */
class FlutterStoreDynamicFieldsActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val loggedInUserId = intent.getLongExtra("user-id", 0)
        val productIds = intent.getSerializableExtra("productList") as ArrayList<Long>? ?: arrayListOf()
        val plugin = StoreManagerPlugin(
            this,
            productIds,
            intent.getSerializableExtra("child_details") as Child,
            intent.getLongExtra("vendorId", 0),
            intent.getSerializableExtra("WhichScreen") as? Long,
            intent.getBooleanExtra("isZeroCostProduct", false),
            intent.getSerializableExtra("WhichScreen") as? CartCheckOut
        )
        plugin.onZeroCostComplete = { finish() }
        plugin.onComplete = { checkOut ->
            startActivity(Intent(this, PaymentGatewaySelectionActivity::class.java).putExtra("child_details", plugin.child)
                .putExtra("tag_ids", checkOut).putExtra("vendorId", plugin.vendorId))
            finish()
        }
        flutterEngine.plugins.add(UserInfoManagerPlugin(loggedInUserId))
        flutterEngine.plugins.add(plugin)
    }

    companion object {
        /** The builder's intent names FlutterActivity; its starter points it at this class. */
        fun withNewEngine(): NewEngineIntentBuilder = FlutterActivity.withNewEngine()
    }
}

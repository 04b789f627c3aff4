/*
 * Runs the kit dialog's done action: it builds the cart request from the dialog's kit list and the
 * counts already stored for the cart, then sends it with modifyCart while a progress spinner shows
 * and the dialog can't be cancelled. Success calls the dialog's listener and closes it; any other
 * result leaves it open with an error toast. Building the request runs in the calling coroutine,
 * and the request and view updates run on the main dispatcher.
 */
package com.rennonor.SchoolDiary.fragments

import android.view.View
import android.widget.Toast

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.CartAdd
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.StoreService
import com.rennonor.SchoolDiary.services.awaitResultNullable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CartCustomizeKitListDialogFragmentOnDoneClickClosure(
    private val fragment: CartCustomizeKitListDialogFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cartSkuCount = fragment.storeQueries.getCartSkuCount(fragment.loggedInUserId, fragment.childId, fragment.vendorId)
        val retrofit = (AppRennonor.getAppContext() as AppRennonor).netComponent.retrofit

        // One cart entry per sku, with the number of kit items using it as quantity
        val modifiedCart =
            fragment.dataSource.groupBy { it.id }.map { skusOfId ->
                CartAdd().apply {
                    this.childId = fragment.childId
                    // Example: kit items with ids 7, 7 and 9 give sku 7 quantity 2 and sku 9
                    // quantity 1.
                    this.quantity = skusOfId.value.size.toInt()
                    this.skuId = skusOfId.key
                }
            }.toMutableList()

        // In CUSTOMIZE mode the selected sku still goes into the request, at quantity 0, when no
        // kit item uses it any more.
        if (fragment.mode == CartCustomizeKitListDialogFragment.Mode.CUSTOMIZE && !modifiedCart.any { it.skuId == fragment.selectedSkuId })
            modifiedCart.add(CartAdd().apply {
                this.childId = fragment.childId
                this.quantity = 0
                this.skuId = fragment.selectedSkuId
            })
        // Stored counts are added onto matching entries. In ADD mode every stored count adds, so
        // sku 7 at 2 with 3 stored is sent as 5. In CUSTOMIZE mode the selected sku's stored count
        // is skipped, so its new quantity replaces it. Stored skus with no entry here aren't sent.
        cartSkuCount.filter { fragment.mode == CartCustomizeKitListDialogFragment.Mode.ADD || it.skuId != fragment.selectedSkuId }.forEach { skuItem ->
            modifiedCart.find { it.skuId == skuItem.skuId }?.apply {
                this.quantity = this.quantity.plus(skuItem.count.toInt())
            }
        }
        withContext(Dispatchers.Main) {
            // The view may be gone by now; the progress steps are then skipped.
            fragment.view?.let {
                it.findViewById<ProgressView>(R.id.progressView).start()
                it.findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
            }
            val storeService = retrofit.create(StoreService::class.java)
            // Back and outside taps can't dismiss the dialog while the request is out.
            fragment.isCancelable = false
            val response = storeService.modifyCart(fragment.loggedInUserId, fragment.vendorId, modifiedCart).awaitResultNullable()
            fragment.isCancelable = true
            fragment.view?.let {
                it.findViewById<ProgressView>(R.id.progressView).stop()
                it.findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
            }
            // Only NullableResult.Ok counts as success; the listener may be null, in which case
            // the dialog just closes.
            when (response) {
                is NullableResult.Ok -> {
                    fragment.mListener?.onSuccess()
                    fragment.dismiss()
                }
                else ->
                    Toast.makeText(fragment.context, R.string.oops_something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

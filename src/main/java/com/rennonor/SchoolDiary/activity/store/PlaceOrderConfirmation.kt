/*
 * Callback a SummaryScreenActivityPlaceOrderClosure can run; it reuses that block's activity and request.
 */
package com.rennonor.SchoolDiary.activity.store

// Places the same order again with confirmation set.
internal class PlaceOrderConfirmation(private val outer: SummaryScreenActivityPlaceOrderClosure): () -> Unit {
    override fun invoke() {
        outer.activity.placeOrder(outer.request, true)
    }
}

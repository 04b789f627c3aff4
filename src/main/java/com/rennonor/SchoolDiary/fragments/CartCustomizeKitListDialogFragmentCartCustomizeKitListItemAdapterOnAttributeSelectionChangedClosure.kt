package com.rennonor.SchoolDiary.fragments

class CartCustomizeKitListDialogFragmentCartCustomizeKitListItemAdapterOnAttributeSelectionChangedClosure(
    private val adapter: CartCustomizeKitListDialogFragment.CartCustomizeKitListItemAdapter) : ((Int, Long, String) -> Unit) {
    override operator fun invoke(position: Int, attributeId: Long, attributeValue: String) {
        val existingSku = adapter.fragment.dataSource[position]
        val otherSelectedAttributes = adapter.fragment.attributes.filter { it.first.id != attributeId }

        // Prefer a sku that keeps the other selected attribute values and has the newly chosen one,
        // otherwise fall back to any sku with the newly chosen value
        val targetSku = adapter.fragment.skus.find {
            val matchesAll = otherSelectedAttributes.all { attr ->
                val skuAttr = existingSku.attributes.find {att ->
                    att.id == attr.first.id
                }?.value
                skuAttr != null && it.attributes.any { att -> att.id == attr.first.id && att.value == skuAttr }
            } && it.attributes.any { att -> att.id == attributeId && att.value == attributeValue }

            matchesAll
        } ?:
        adapter.fragment.skus.first {sku -> sku.attributes.any { attr -> attr.id == attributeId && attr.value == attributeValue } }

        adapter.fragment.dataSource[position] = targetSku
        adapter.notifyItemChanged(position)
    }
}

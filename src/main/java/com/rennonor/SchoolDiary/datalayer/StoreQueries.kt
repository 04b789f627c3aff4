/*
 * Reads and writes the store tables of the local database returned by getDb(forUserId): vendor
 * categories, kit products with their SKUs, cart quantities and delivery form fields. Each method
 * builds its SQL by string templates or ContentValues, walks the Cursor rows into model objects
 * and closes the cursor afterwards. Saving categories has to run its two deletes before the
 * inserts, because the vendor link rows are inserted with no duplicate check. The kit queries
 * left-join media and attribute tables, so they copy each row into a map and then group and
 * deduplicate those maps into one object per SKU or product.
 */
package com.rennonor.SchoolDiary.datalayer

import android.content.ContentValues
import com.rennonor.SchoolDiary.datalayer.models.StoreCartSkuCount
import com.rennonor.SchoolDiary.datalayer.models.StoreProductAttribute
import com.rennonor.SchoolDiary.datalayer.models.StoreProductV2
import com.rennonor.SchoolDiary.datalayer.models.StoreSku
import com.rennonor.SchoolDiary.datalayer.models.StoreSkuAttribute
import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.util.Logger

class StoreQueries : AppRennonorDbContext() {


    /**
     * Replaces the category set that vendorId shows for childId. Categories go into
     * Store_Category, and one Store_Vendor row per category links vendorId and childId to that
     * category id. Calling this twice with the same list leaves one link per category, because
     * removeVendors clears the old links first.
     */
    fun saveStoreCategoeries(forUserId: Long, storeCategoryList: ArrayList<StoreCategory>, vendorId: Long, childId: Long) {
        removeAllCategory(forUserId, vendorId)
        removeVendors(forUserId, childId, vendorId)
        var db = getDb(forUserId)
        for (storeCategory in storeCategoryList) {
            var initialValues = ContentValues();
            var initialValuesVendor = ContentValues();

            initialValues.put("id", storeCategory.id)
            initialValues.put("name", storeCategory.name)
            initialValues.put("priority", storeCategory.priority)
            initialValues.put("vendorId", vendorId)

            initialValuesVendor.put("categoryId", storeCategory.id)
            initialValuesVendor.put("childId", childId)
            initialValuesVendor.put("id", vendorId)


            // removeAllCategory only cleared rows tagged with this vendorId, so an id can still
            // exist under another vendor. In that case the existing row is kept unchanged,
            // including its vendorId, name and priority, and no second row is added.
            var qr = db.rawQuery("select * from Store_Category WHERE id  = " + storeCategory.id, null);
            if (qr.count <= 0) {
                db.insert("Store_Category", null, initialValues)
            }
            qr.close()

            // The link is inserted even when the category row already existed, so a category
            // stored under another vendor still appears for this vendor and child.
            db.insert("Store_Vendor", null, initialValuesVendor)
        }
    }

    fun getAllStoreCategory(forUserId: Long, vendorId: Long, childId: Long): ArrayList<StoreCategory> {

        var storeCategoryList = arrayListOf<StoreCategory>()

        // Categories are reached only through Store_Vendor links, so a category row with no link
        // for this vendor and child is not returned. Rows are sorted by priority ascending.
        var s = "Select c.* from Store_Category c, Store_Vendor v WHERE v.categoryId = c.id and v.id = " + vendorId + " and childId = " + childId + " order by priority"
        val db = getDb(forUserId)

        var c = db.rawQuery(s, null)

        Logger.logger("getAllStoreCategory = " + s)


        // With no matching rows, moveToFirst returns false and the method returns an empty list.
        if (c != null && c.moveToFirst())
            do {
                var storeCategory = StoreCategory()
                storeCategory.id = c.getLong(c.getColumnIndex("id"))
                storeCategory.name = c.getString(c.getColumnIndex("name"))
                storeCategory.priority = c.getInt(c.getColumnIndex("priority"))
                storeCategory.vendorId = c.getLong(c.getColumnIndex("vendorId"))

                storeCategoryList.add(storeCategory)

            } while (c.moveToNext())
        c?.close()

        Logger.logger("getAllStoreCategory = " + storeCategoryList.size)

        return storeCategoryList
    }


    fun removeAllCategory(forUserId: Long, vendorId: Long) {
        var db = getDb(forUserId)
        db.execSQL("delete from Store_Category where vendorId = $vendorId")

    }

    fun removeVendors(forUserId: Long, childId: Long, vendorId: Long) {
        var db = getDb(forUserId)
        // Only links for this child are removed; links that other children have to the same vendor
        // stay.
        db.execSQL("delete from Store_Vendor where childId = $childId and id = $vendorId")

    }

    fun getKitSkusForProduct(forUserId: Long, productId: Long): List<StoreSku> {
            // Each SKU row is joined to every one of its media rows and every one of its attribute
            // rows, so a SKU with m media URLs and a attributes produces m × a rows, or a single
            // row with null media and attribute columns when it has neither.
            var s="select Store_Kit_Product_Skus.id as skuId, \n" +
                    "    Store_Kit_Product_Skus.productId as productId, \n" +
                    "    Store_Kit_Product_Skus.price as price, \n" +
                    "    Store_Kit_Product_Skus.priceId as priceId, \n" +
                    "    Store_Kit_Product_Skus.type as skuType,\n"+
                    "    Store_Kit_Product_Skus_Media.url as mediaUrl,\n"+
                    "    Store_Kit_Product_Skus_Attributes.id as attributeId,\n"+
                    "    Store_Kit_Product_Skus_Attributes.value as attributeValue\n"+
                    "    from Store_Kit_Product_Skus\n"+
                   "   Left Outer Join Store_Kit_Product_Skus_Media\n"+
                   "   On Store_Kit_Product_Skus.id = Store_Kit_Product_Skus_Media.skuId\n"+
                   "   Left Outer Join Store_Kit_Product_Skus_Attributes\n"+
                   "   On Store_Kit_Product_Skus.id = Store_Kit_Product_Skus_Attributes.skuId\n"+
                   "   where Store_Kit_Product_Skus.productId = ${productId}"

        val db = getDb(forUserId)
        val c = db.rawQuery(s, null)

        Logger.logger("getKitSkusForProduct = $s")
        val list = arrayListOf<Map<String, Any?>>()

        // Nullable joined columns are read through isNull so a missing media or attribute comes
        // through as null, not as 0 or an empty value.
        if (c != null && c.moveToFirst()) {
            do {
                val item = mapOf("skuId" to c.getLong(c.getColumnIndex("skuId"))
                        , "productId" to c.getLong(c.getColumnIndex("productId")),
                        "price" to c.getDouble(c.getColumnIndex("price")),
                        "priceId" to c.getLong(c.getColumnIndex("priceId")),
                        "skuType" to c.getString(c.getColumnIndex("skuType")),
                        "mediaUrl" to if(c.isNull(c.getColumnIndex("mediaUrl"))) null else c.getString(c.getColumnIndex("mediaUrl")),
                        "attributeId" to if(c.isNull(c.getColumnIndex("attributeId"))) null else c.getLong(c.getColumnIndex("attributeId")),
                        "attributeValue" to if(c.isNull(c.getColumnIndex("attributeValue"))) null else c.getString(c.getColumnIndex("attributeValue"))
                )
                list.add(item)
            } while (c.moveToNext())
        }
        c?.close()
        // The joins yield one row per media/attribute combination; collapse them into one SKU each
        return list.groupBy { it["skuId"] }
                .map {
                    val properties = it.value.first()
                    // Worked example: a SKU with URLs u1 and u2 and attributes 7 and 8 arrives as
                    // four rows (u1/7, u1/8, u2/7, u2/8). Scalar fields come from the first row,
                    // the URLs reduce by distinct to [u1, u2], and distinctBy on attributeId gives
                    // attributes 7 and 8 once each. A SKU with no media or attributes gets two
                    // empty lists.
                    StoreSku(
                            properties["skuId"] as Long,
                            properties["productId"] as Long,
                            properties["price"] as Double,
                            properties["priceId"] as Long,
                            properties["skuType"] as String,
                            it.value.filter { it["mediaUrl"] != null }.map {it["mediaUrl"] as String}.distinct(),
                            it.value.filter {it["attributeId"] != null}.distinctBy { it["attributeId"] }.map {
                                // When the same attributeId appears with different values, only
                                // the value from the first row of that id is kept.
                                StoreSkuAttribute(it["attributeId"] as Long,
                                        it["attributeValue"] as String)
                            },
                    )
                }
    }


    /**
     * Builds one product from the same media × attribute row product as the SKU query, keeping
     * distinct URLs and one attribute per attributeId.
     */
    fun getKitProduct(forUserId: Long, productId: Long): StoreProductV2 {
        val s="select Store_Kit_Products.id as productId,\n"+
        "Store_Kit_Products.title as productTitle,\n"+
        "Store_Kit_Product_Media.url as mediaUrl,\n"+
        "Store_Kit_Product_Attributes.id as attributeId,\n"+
        "Store_Kit_Product_Attributes.type as attributeType,\n"+
        "Store_Kit_Product_Attributes.name as attributeName\n"+
        "from Store_Kit_Products\n"+
        "Left Outer Join Store_Kit_Product_Media\n"+
        "On Store_Kit_Products.id = Store_Kit_Product_Media.productId\n"+
        "Left Outer Join Store_Kit_Product_Attributes\n"+
        "On Store_Kit_Products.id = Store_Kit_Product_Attributes.productId\n"+
        "where Store_Kit_Products.id = $productId"


        val db = getDb(forUserId)
        val c = db.rawQuery(s, null)

        Logger.logger("getKitProduct = $s")
        val list = arrayListOf<Map<String, Any?>>()

        if (c != null && c.moveToFirst()) {
            do {
                val item = mapOf(
                        "productId" to c.getLong(c.getColumnIndex("productId")),
                        "productTitle" to c.getString(c.getColumnIndex("productTitle")),
                        "mediaUrl" to if(c.isNull(c.getColumnIndex("mediaUrl"))) null else c.getString(c.getColumnIndex("mediaUrl")),
                        "attributeId" to if(c.isNull(c.getColumnIndex("attributeId"))) null else c.getLong(c.getColumnIndex("attributeId")),
                        "attributeType" to if(c.isNull(c.getColumnIndex("attributeType"))) null else c.getString(c.getColumnIndex("attributeType")),
                        "attributeName" to if(c.isNull(c.getColumnIndex("attributeName"))) null else c.getString(c.getColumnIndex("attributeName")),
                )
                list.add(item)
            } while (c.moveToNext())
        }
        c?.close()
        // The product must exist: with no rows, list.first() throws NoSuchElementException. The id
        // and title are read from the first row because every row repeats them.
        return StoreProductV2(
                   list.first()["productId"] as Long,
                   list.first()["productTitle"] as String,
                   list.filter { it["mediaUrl"] != null }.map {it["mediaUrl"] as String}.distinct()
           ,
                   list.filter {it["attributeId"] != null}.distinctBy { it["attributeId"] }.map {
                       StoreProductAttribute(it["attributeId"] as Long,
                               it["attributeName"] as String,
                               it["attributeType"] as String
                       )
                   }
           )

    }

    /**
     * Returns one entry per Store_Cart row for the child and vendor, with no summing, so two rows
     * for the same skuId yield two entries.
     */
    fun getCartSkuCount(forUserId: Long,childId: Long,vendorId: Long): List<StoreCartSkuCount> {
        val s = "Select skuId, quantity from Store_Cart where childId = $childId and vendorId = $vendorId"
        val db = getDb(forUserId)
        val c = db.rawQuery(s, null)

        Logger.logger("getCartSkuCount = $s")

        val list = arrayListOf<StoreCartSkuCount>()

        if (c != null && c.moveToFirst())
            do {
                val skuId = c.getLong(c.getColumnIndex("skuId"))
                val quantity=c.getInt(c.getColumnIndex("quantity"))
                list.add(StoreCartSkuCount(skuId,quantity))

            } while (c.moveToNext())

        c?.close()
        return list
    }

    fun saveDeliverToFields(forUserId: Long,deliverToFields: ArrayList<StoreProduct.DeliverToFields>) {
        val db=getDb(forUserId)
        // All existing rows in StoreDeliverToFields are deleted, not only rows matching the new
        // names, so the table afterwards holds exactly the given fields; an empty list leaves it
        // empty.
        db.execSQL("delete from StoreDeliverToFields")
        for (deliverToField in deliverToFields)
        {
            var values=ContentValues()
            values.put("name", deliverToField.name)
            values.put("isOptional", deliverToField.isOptional)
            values.put("dataType", deliverToField.dataType)
            values.put("regex", deliverToField.regex)
            values.put("placeholder", deliverToField.placeHolder)
            values.put("maxLength", deliverToField.maxLength)
            values.put("minLength", deliverToField.minLength)
            values.put("value", deliverToField.value)
            db.insert("StoreDeliverToFields",null,values)
        }
    }

}

/*
 * Handles a store deep link by sending a user to a product, a vendor's grades or home. Only the
 * "user" role goes further; every other role is redirected home at once. A non-zero productid is
 * checked first, then vendorid. Only the product branch asks the view model for data. Its result
 * then picks a screen from how many children it lists.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.activity.HomeActivity
import com.rennonor.SchoolDiary.activity.v2.ChildActivity
import com.rennonor.SchoolDiary.activity.v2.GradesActivity
import com.rennonor.SchoolDiary.activity.v2.StoreLoadingActivity
import com.rennonor.SchoolDiary.pojo.StoreLink
import com.rennonor.SchoolDiary.viewmodels.StoreLinkViewModule

import kotlinx.android.synthetic.main.store_link_activity.*

class StoreLinkActivity: BaseActivity() {
    lateinit var viewModel : StoreLinkViewModule
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.store_link_activity)

        // The role is read for the logged-in user before anything else, so only the "user" role
        // reaches the link handling below.
        var userRole = UserPreferenceManager.forUser(loggedInUserId,this).userRole

        if(userRole!= "user"){
            var intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
            // The return skips all view model setup and observers for other roles.
            return
        }

        val intent = intent
        // The link's data URI as a string. The query parameters below are read from it.
        url = intent?.data.toString()

        val uri = Uri.parse(url)

        // An absent parameter gives null. A parameter of 0 is treated like an absent one by the
        // checks below.
        var productId=uri.getQueryParameter("productid")?.toLongOrNull()
        var vendorId=uri.getQueryParameter("vendorid")?.toLongOrNull()

        viewModel = ViewModelProviders.of(this).get(StoreLinkViewModule::class.java)

        // Product wins: a link with productid=5 and vendorid=7 fetches product 5 and ignores the
        // vendor.
        if(productId!=null && productId!=0L){
            viewModel.getStoreLinkData(loggedInUserId,productId)
        }else if(vendorId!=null && vendorId!=0L){

            var gradesActivityIntent = Intent(this, GradesActivity::class.java)
            gradesActivityIntent.putExtra("tag_ids","StoreLink")
            gradesActivityIntent.putExtra("vendorId",vendorId)
            // CLEAR_TOP with SINGLE_TOP reuses an existing GradesActivity and removes the
            // activities above it.
            gradesActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(gradesActivityIntent)
            finish()

        }else{
            var intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Observers are registered in every branch that reaches here, but only the product request
        // is started here.
        viewModel.loading.observe(this, androidx.lifecycle.Observer<Boolean> { loading ->
            if (loading) {
                // The message view is shown during loading as well as on error.
                progressBar.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
                message.visibility = View.GONE
            }
        })
        viewModel.error.observe(this, androidx.lifecycle.Observer<String> { error ->
            progressBar.visibility = View.GONE
            message.visibility = View.VISIBLE
            message.text = error
        })


        viewModel.data.observe(this, androidx.lifecycle.Observer<StoreLink> { data ->
            if(data.childrenIds.size>1){
                val intent = Intent(this, ChildActivity::class.java)
                intent.putExtra("storeLinkData",data)
                intent.putExtra("FROM","STORE_LINK")
                startActivity(intent)
            }else if(data.childrenIds.size == 1){
                val intent = Intent(this, StoreProductDetailsActivity::class.java)
                // With exactly one child, that child is looked up locally by id and opened with
                // the product.
                intent.putExtra("Child",db.getChildByID(data.childrenIds.get(0).toLong()))
                intent.putExtra("storeProduct",data.product)
                startActivity(intent)
            }else{
                val intent = Intent(this, StoreLoadingActivity::class.java)
                // With no children in the response, the logged-in parent's first local child is
                // used. If there is none, nothing is started and this screen stays open.
                var list = db.getChildrenByParent(loggedInUserId)
                if (list != null && list.isNotEmpty()) {
                    intent.putExtra("child_details", list[0])
                    startActivity(intent)
                }
            }
        })
    }
}

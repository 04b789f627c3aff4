/*
 * Shows a full-screen dialog that collects a star rating, optional topic tags and a note for an
 * order, then submits them through a background task. onCreateView loads the preferences of the
 * logged-in user before init wires the views, because init and onResume read the product name,
 * count and image URL from those preferences. Moving the rating bar enables Submit and changes the
 * prompt, and each of the five tag views toggles its own flag and adds or removes one label in
 * selectedText. Submit and Skip both go through callApi, which hands the stored order and rating
 * ids to TaskExecutor along with submitRatingListener. That listener clears the stored rating URL
 * and then, only while the fragment is still attached, shows a toast and may dismiss the sheet.
 */
package com.rennonor.SchoolDiary.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.async.UserTask
import com.rennonor.SchoolDiary.listener.CustomListener

class RatingSheetDialogFragments : DialogFragment() {
    private var product: TextView? = null
    private var image: ImageView? = null
    private var ratingBar: RatingBar? = null
    private var productName: TextView? = null
    private var productSize: TextView? = null
    private var submit: Button? = null
    private var tv_fit: TextView? = null
    private var tv_quality: TextView? = null
    private var tv_delivery: TextView? = null
    private var tv_order_experience: TextView? = null
    private var tv_payment: TextView? = null
    private var tv_skip: TextView? = null
    private var et_note: EditText? = null
    private var tv_thnx: TextView? = null
    private var tv_highLights: TextView? = null
    /**
     * Each flag is true while its tag is unselected, so the first tap selects the tag and the next
     * tap deselects it.
     */
    private var clickedFit = true
    private var clickedQuality = true
    private var clickedDelivery = true
    private var clickedOrderExp = true
    private var clickedOrderPayment = true
    /**
     * Holds the labels of the selected tags in the order they were tapped; the list itself is
     * passed to the task on submit.
     */
    private var selectedText = ArrayList<String>()
    /**
     * Keeps the bar's float value until submit truncates it to Int, so 3.5 stars is sent as 3.
     */
    private var ratingValue: Float? = 0f
    private var highLights = ""
    private var editNote: EditText? = null
    private var nestedScroll: NestedScrollView? = null
    private var note = ""
    private var prefs: UserPreferenceManager? = null
    /**
     * Read once when the fragment is constructed; it selects the preferences and is passed to the
     * submit task.
     */
    private var loggedInUserId = AppRennonor.getLoggedInUserId()
    private var isValidate: Boolean? = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout_2.rating_bar_bottomsheet, container, false)
        // Tapping outside does not close the sheet, so it closes through Skip, a successful submit
        // or other dialog dismissal.
        dialog!!.setCanceledOnTouchOutside(false)
        // The window resizes when the keyboard opens, so the note field can still be scrolled into
        // view.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // This must run before init, because init reads the product name and size from prefs.
        prefs = UserPreferenceManager.forUser(loggedInUserId, requireContext())
        init(view)
        return view
    }

    private fun init(view: View) {
        tv_fit = view.findViewById(R.id.tv_fit)
        tv_quality = view.findViewById(R.id.tv_quality)
        tv_delivery = view.findViewById(R.id.tv_delivery)
        tv_order_experience = view.findViewById(R.id.tv_order_experience)
        tv_payment = view.findViewById(R.id.tv_payment)
        tv_skip = view.findViewById(R.id.tv_skip)
        tv_highLights = view.findViewById(R.id.tv_highLights)
        ratingBar = view.findViewById(R.id.ratingBar)
        submit = view.findViewById(R.id.btn_submit)
        et_note = view.findViewById(R.id.addComment)
        tv_thnx = view.findViewById(R.id.tv_thnx)
        productSize = view.findViewById(R.id.tv_productSize)
        productName = view.findViewById(R.id.tv_productName)
        editNote = view.findViewById(R.id.addComment)
        image = view.findViewById(R.id.product)
        nestedScroll = view.findViewById(R.id.nestedScroll)
        product = view.findViewById(R.id.tv_product)
        // Submit starts dimmed at 40% opacity and becomes fully opaque once a rating is chosen.
        submit!!.setAlpha(0.4f)

        // The prompt switches on the float rating: 3.0 asks what could be improved, while 3.5 or
        // higher asks what was liked most.
        ratingBar!!.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            ratingValue = ratingBar.rating
            tv_thnx!!.setVisibility(View.VISIBLE)
            submit!!.setClickable(true)
            submit!!.setEnabled(true)
            tv_highLights!!.setVisibility(View.VISIBLE)
            submit!!.setAlpha(1f)
            if (ratingValue!! <= 3) {
                tv_highLights!!.setText("Please highlight what could be improved?")
            } else {
                tv_highLights!!.setText("Please highlight what you liked the most?")
            }
        }
        productName!!.setText(prefs!!.productName)
        // The stored size is parsed as an Int, so a null or non-numeric value throws here. For
        // example, "3" shows "  +2", and "1" hides both views.
        val productSizeFrom = prefs!!.productSize
        // Shows how many more products the order holds besides the first one
        if (Integer.parseInt(productSizeFrom!!) - 1 != 0) {
            productSize!!.setVisibility(View.VISIBLE)
            product!!.setVisibility(View.VISIBLE)
            productSize!!.setText("  +${(Integer.parseInt(productSizeFrom) - 1)}")
        } else {
            productSize!!.setVisibility(View.GONE)
            product!!.setVisibility(View.GONE)
        }
        // Every edit scrolls to the bottom so the note field stays visible while the user types
        // above the keyboard.
        editNote!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                nestedScroll!!.fullScroll(View.FOCUS_DOWN)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Skip sends an empty tag list, a rating of -1 and an empty note, then closes the sheet at
        // once without waiting for the result.
        tv_skip!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectedText?.clear()
                callApi(selectedText!!, -1, "")
                dismiss()
            }
        })

        // All five tag listeners share this pattern. The flag alternates between add and remove,
        // so a label is never in selectedText twice.
        tv_fit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (clickedFit) {
                    clickedFit = false
                    tv_fit!!.setBackgroundResource(R.drawable.product_size_selected_bg)
                    tv_fit!!.setTextColor(resources.getColor(R.color.white))
                    selectedText?.add("Fit")
                } else {
                    clickedFit = true
                    tv_fit!!.setBackgroundResource(R.drawable.product_size_bg)
                    tv_fit!!.setTextColor(resources.getColor(R.color.black))
                    selectedText?.remove("Fit")

                }
            }
        })
        tv_quality!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (clickedQuality) {
                    clickedQuality = false
                    tv_quality!!.setBackgroundResource(R.drawable.product_size_selected_bg)
                    tv_quality!!.setTextColor(resources.getColor(R.color.white))
                    selectedText?.add("Quality")

                } else {
                    clickedQuality = true
                    tv_quality!!.setBackgroundResource(R.drawable.product_size_bg)
                    tv_quality!!.setTextColor(resources.getColor(R.color.black))
                    selectedText?.remove("Quality")
                }
            }
        })
        tv_delivery!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (clickedDelivery) {
                    clickedDelivery = false
                    tv_delivery!!.setBackgroundResource(R.drawable.product_size_selected_bg)
                    tv_delivery!!.setTextColor(resources.getColor(R.color.white))
                    selectedText?.add("Delivery")

                } else {
                    clickedDelivery = true
                    tv_delivery!!.setBackgroundResource(R.drawable.product_size_bg)
                    tv_delivery!!.setTextColor(resources.getColor(R.color.black))
                    selectedText?.remove("Delivery")

                }
            }
        })
        tv_order_experience!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (clickedOrderExp) {
                    clickedOrderExp = false
                    tv_order_experience!!.setBackgroundResource(R.drawable.product_size_selected_bg)
                    tv_order_experience!!.setTextColor(resources.getColor(R.color.white))
                    selectedText?.add("Ordering experience")

                } else {
                    clickedOrderExp = true
                    tv_order_experience!!.setBackgroundResource(R.drawable.product_size_bg)
                    tv_order_experience!!.setTextColor(resources.getColor(R.color.black))
                    selectedText?.remove("Ordering experience")
                }
            }
        })
        tv_payment!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (clickedOrderPayment) {
                    clickedOrderPayment = false
                    tv_payment!!.setBackgroundResource(R.drawable.product_size_selected_bg)
                    tv_payment!!.setTextColor(resources.getColor(R.color.white))
                    selectedText?.add("Payment")

                } else {
                    clickedOrderPayment = true
                    tv_payment!!.setBackgroundResource(R.drawable.product_size_bg)
                    tv_payment!!.setTextColor(resources.getColor(R.color.black))
                    selectedText?.remove("Payment")
                }
            }
        })
        // Submit does not close the sheet itself; only a successful response does, so after an
        // error the user can tap again to retry.
        submit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callApi(selectedText, ratingValue!!.toInt(), editNote!!.text.toString())
            }
        })
    }

    /**
     * The image reloads on every resume from the URL in prefs and is sized to 170 by 180 pixels,
     * with a placeholder shown while it loads.
     */
    override fun onResume() {
        super.onResume()
        Glide.with(context)
                .load(
                        prefs!!.productUrl
                )
                .centerCrop()
                .fitCenter()
                .dontAnimate()
                .override(170, 180)
                .placeholder(R.drawable.no_media)
                .into(image!!)
    }

    /**
     * The parameters shadow the fields of the same name. The rating is sent as text, so 4 becomes
     * "4" and a skip becomes "-1".
     */
    private fun callApi(selectedText: java.util.ArrayList<String>, ratingValue: Int, note: String) {

        TaskExecutor.execute(UserTask.SubmitRatingTask(context, prefs!!.ratingOrderID, prefs!!.ratingId, ratingValue.toString(), note, selectedText, submitRatingListener, loggedInUserId))

    }

    /**
     * This runs after super.onStart, once the dialog exists, and stretches its window to fill the
     * screen in both directions.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * The ratingUrl preference is cleared before the isAdded check, so it is cleared even when the
     * callback arrives after Skip has closed the sheet.
     */
    var submitRatingListener: CustomListener.SubmitRatingListener = object : CustomListener.SubmitRatingListener {
        override fun onSuccess(response: String?) {
            prefs!!.ratingUrl = ""
            // After Skip the sheet is already dismissed: nothing more to show
            if (!isAdded) return
            Toast.makeText(requireContext(), "Thanks for your Rating", Toast.LENGTH_SHORT).show()
            dismiss()
        }

        // Unauthorized and error results only show a toast, and the sheet stays open.
        override fun onUnauthorized() {
            if (!isAdded) return
            Toast.makeText(context, context!!.resources.getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show()
        }

        override fun onError(msg: String) {
            if (!isAdded) return
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

}

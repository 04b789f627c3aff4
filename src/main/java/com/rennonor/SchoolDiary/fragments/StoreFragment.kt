/*
 * Shows one store product's detail page, with title, price, description, an image pager and
 * horizontal size and color pickers, and sends the chosen SKU either to the cart or to a zero-cost
 * checkout. onCreateView binds the views through init, onViewCreated gives both pickers horizontal
 * layout managers, and onResume reads the product's attributes. From there it either builds the
 * pickers through setUpProductPage or, when the product has none, fills the page from the first
 * SKU. The two pickers are linked through the adapter callbacks: a change in one rebuilds the
 * enabled values of the other, and then setUpMediaOfProduct recomputes the price, description,
 * images and cartTemp, the SKU that the button sends. After a successful add, the quantity is
 * written to the local database and the demo image flies to the cart badge.
 */
package com.rennonor.SchoolDiary.fragments

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.StoreZeroCostApiLoadingActivity
import com.rennonor.SchoolDiary.activity.v3.StoreProductDetailsActivity
import com.rennonor.SchoolDiary.adapter.ProductColorAdapter
import com.rennonor.SchoolDiary.adapter.ProductSizeAdapter
import com.rennonor.SchoolDiary.adapter.StoreProductImageAdapter
import com.rennonor.SchoolDiary.async.StoreTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.CartAdd
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.MediaStore
import com.rennonor.SchoolDiary.pojo.ProductSkus
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest
import com.rennonor.SchoolDiary.util.CircleAnimationUtil
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.view.CirclePageIndicator

import java.io.Serializable

import kotlin.jvm.JvmField

/**
 * Implements both picker callbacks so the size and color adapters can report a changed selection.
 * The host activity is cast to StoreProductDetailsActivity for its progress view and its badge
 * refresh.
 */
class StoreFragment : BaseFragmentKt,
        CustomListener.StoreSizeAdapterCallback,
        CustomListener.StoreColorAdapterCallback {

    private var viewPager: ViewPager? = null
    /**
     * Loaded with the first non-cover image and kept invisible by loadPicture; it is shown only
     * when a cart add succeeds, so that it can fly to the badge.
     */
    var imageDemo: ImageView? = null
    /**
     * Public getter, but set only by init.
     */
    var addToCartButtonView: Button? = null
        private set
    private var descriptionValue: TextView? = null
    private var descriptionText: TextView? = null
    private var titleText: TextView? = null
    private var totalPrice: TextView? = null
    private var titleIndicator: CirclePageIndicator? = null

    private var storeProductImageAdapter: StoreProductImageAdapter? = null
    private var storeProduct: StoreProduct? = null
    /**
     * Quantity sent in the last add request, which is the stored count plus one. onSuccess reuses
     * it to write that same quantity locally.
     */
    private var cartProductCount: Int = 0
    private var child: Child? = null
    /**
     * Badge view passed in by the host and used as the destination of the fly animation. Only the
     * full constructor sets it.
     */
    private var textCartItemCount: TextView? = null
    private var sizeHorizontalScrollView: RecyclerView? = null
    private var colorHorizontalScrollView: RecyclerView? = null
    private var no_media_layout: RelativeLayout? = null
    private var no_image_available: TextView? = null
    var db: SqliteHelper.DatabaseHandler? = null
    private var selectSizeText: TextView? = null
    private var selectColorText: TextView? = null
    /**
     * The size and color lists currently handed to the adapters. After setUpProductPage they
     * reference the same lists as the org fields, so a flag set through either name is seen by
     * both.
     */
    var sizeAttributes: List<ProductSkus.Attributes>? = null
    var colorAttributes: List<ProductSkus.Attributes>? = null
    /**
     * Every unique size and color value of the product. The list builders reset their flags and
     * start again from these.
     */
    var orgSizeAttributes: List<ProductSkus.Attributes>? = null
    var orgColorAttributes: List<ProductSkus.Attributes>? = null

    /**
     * Id of the product's "size" attribute, found by checkSize. Zero means the product has no size
     * attribute, and the builders and callbacks then skip the size list.
     */
    private var sizeId: Long = 0
    /**
     * Id of the "color" attribute, found by checkColor, with the same zero rule as sizeId.
     */
    private var colorId: Long = 0
    /**
     * Current picks, compared by value, not by identity. They keep their values across onResume,
     * so a rebuild starts from the previous choice.
     */
    var selectedSize: ProductSkus.Attributes? = null
    var selectedColor: ProductSkus.Attributes? = null
    /**
     * Gate for the cart button: while false, a click only shows a toast asking for a selection,
     * and the list builders clear every highlight. onResume sets it true when the product has no
     * attributes. It is a plain field so Java code can reach it.
     */
    @JvmField
    var attributeClicked = false
    private var sizeAdapter: ProductSizeAdapter? = null
    private var colorAdapter: ProductColorAdapter? = null
    /**
     * Every attribute of every SKU, each stamped with its own SKU's id, price and price id.
     * setUpMediaOfProduct scans it to find the SKU that matches both picks.
     */
    private var allProductAttributes: MutableList<ProductSkus.Attributes>? = null
    /**
     * Holds skuId, price and priceId of the SKU the button will add. It is either an attribute
     * taken from a picker or a synthetic attribute built from a SKU.
     */
    private var cartTemp: ProductSkus.Attributes? = null
    private var vendorId: Long = 0
    /**
     * The recommendedValue of the size and color attributes. When not empty, the matching value is
     * preselected on the first build.
     */
    private var recomandedSize: String? = null
    private var recomandedColor: String? = null
    private var recommandedText: TextView? = null
    private var recommandedBracketText: TextView? = null
    /**
     * Read once, when the fragment is created; used to open the user's database and to format
     * prices.
     */
    private val forUserId = AppRennonor.getLoggedInUserId()
    private var view1: View? = null
    private var layoutManager: LinearLayoutManager?=null
    private var colorLayoutManager:LinearLayoutManager?=null
    /**
     * Used when the system recreates the fragment. storeProduct stays null, which makes
     * onCreateView read the product from the intent.
     */
    constructor() : super()

    /**
     * Opening the database is wrapped so that a failure is only logged and db stays null.
     */
    constructor(context: Context?, storeProduct: StoreProduct?, child: Child?, textCartItemCount: TextView?, vendorId: Long) : super() {
        this.storeProduct = storeProduct
        this.child = child
        this.textCartItemCount = textCartItemCount
        this.vendorId = vendorId
        try {
            db = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Nothing is set up here unless storeProduct is known, since init reads it straight away.
        val view = inflater.inflate(R.layout_2.store_details_fragment, container, false)
        if (storeProduct == null) {
            // Recreated by the system through the empty constructor: the host screen's intent still holds the product and the child
            storeProduct = activity!!.intent.getSerializableExtra("storeProduct") as StoreProduct
            child = activity!!.intent.getSerializableExtra("Child") as Child?
            db = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        }
        // Needs storeProduct to be non-null, because init reads its title and flags at once.
        init(view)
        return view
    }

    /**
     * Binds the views, sizes the pager and chooses what the button does: a zero-cost product goes
     * to checkout without any selection check, and every other product goes through the cart flow.
     */
    fun init(view: View) {
        viewPager = view.findViewById<View>(R.id.pager) as ViewPager
        titleIndicator = view.findViewById<View>(R.id.titles) as CirclePageIndicator
        titleText = view.findViewById<View>(R.id.titleText) as TextView
        selectSizeText = view.findViewById<View>(R.id.selectSizeText) as TextView
        totalPrice = view.findViewById<View>(R.id.totalPrice) as TextView
        descriptionText = view.findViewById<View>(com.rennonor.R.id.descriptionText) as TextView
        descriptionValue = view.findViewById<View>(com.rennonor.R.id.descriptionValue) as TextView
        addToCartButtonView = view.findViewById<View>(R.id.addToCart) as Button
        selectColorText = view.findViewById<View>(R.id.selectColorText) as TextView
        sizeHorizontalScrollView = view.findViewById<View>(R.id.sizeHorizontalScrollView) as RecyclerView
        colorHorizontalScrollView = view.findViewById<View>(R.id.colorHorizontalScrollView) as RecyclerView
        imageDemo = view.findViewById<View>(com.rennonor.R.id.imageDemo) as ImageView
        recommandedText = view.findViewById<View>(R.id.recommandedText) as TextView
        recommandedBracketText = view.findViewById<View>(R.id.recommandedBracketText) as TextView
        no_media_layout = view.findViewById<View>(R.id.no_media_layout) as RelativeLayout
        no_image_available = view.findViewById(R.id.no_image_available)
        view1 = view.findViewById(R.id.view1)
        // The pager height is the screen height divided by 2.7 and truncated; for example, a 1920
        // px screen gives 711 px.
        val displayMetrics = context!!.resources.displayMetrics
        val height = displayMetrics.heightPixels
        viewPager!!.layoutParams.height = (height / 2.7).toInt()
        viewPager!!.requestLayout()
        FontUtils.setFont(context, titleText, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        FontUtils.setFont(context, selectSizeText, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        FontUtils.setFont(context, selectColorText, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        FontUtils.setFont(context, totalPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        FontUtils.setFont(context, recommandedBracketText, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        FontUtils.setFont(context, no_image_available, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        titleText!!.text = storeProduct!!.title


        // For a zero-cost product, the label comes from the product, and a click always uses the
        // first SKU, whatever the pickers show.
        if (storeProduct!!.isZeroCost) {
            addToCartButtonView!!.text = storeProduct!!.zeroCostText
            addToCartButtonView!!.setOnClickListener {
                val childId = child!!.id
                val skuId = storeProduct!!.skus!![0].id!!
                // The request carries the child id and the first SKU id. The loading activity
                // receives it together with the child, a one-item product id list and the vendor.
                val request = ZeroCostProductCheckoutRequest(childId, skuId)
                val productList = ArrayList<Long>().apply {
                    add(storeProduct!!.id!!)
                }
                val intent = Intent(context, StoreZeroCostApiLoadingActivity::class.java).apply {
                    putExtra("child_details", child as Serializable)
                    putExtra("checkoutRequest", request as Serializable)
                    putExtra("productList", productList as Serializable)
                    putExtra("vendorId", vendorId)
                }
                startActivity(intent)
            }
        } else {
            // Cart flow: a click resolves cartTemp, then either sends the add request or asks the
            // user to pick.
            addToCartButtonView!!.setOnClickListener { _ ->
                val temp = ProductSkus.Attributes()
                val skus = ArrayList<ProductSkus>()
                for (allSkusData in storeProduct!!.skus!!) {
                    if (allSkusData.type.equals("default", true)) {
                        skus.add(allSkusData)
                    }
                }
                if (skus.size == 1) {
                    temp.skuId = skus[0].id!!
                    temp.price = skus[0].price!!.price
                    temp.priceId = skus[0].price!!.id
                    cartTemp = temp
                }

                if (attributeClicked) {

                    // The progress view is started only while the host is alive; every listener
                    // callback stops it again.
                    if (activity != null && !activity!!.isFinishing) {
                        (activity as StoreProductDetailsActivity).progressView.start()
                        (activity as StoreProductDetailsActivity).progressView.visibility = View.VISIBLE
                    }
                    // The request sends an absolute quantity, not an increment. For example, 2
                    // already stored for this SKU, child and vendor gives a request quantity of 3.
                    cartProductCount = db!!.getCartProductCount(cartTemp!!.skuId, child!!.id, vendorId)
                    cartProductCount++
                    val cartAddList = ArrayList<CartAdd>()
                    val cartAdd = CartAdd()
                    cartAdd.childId = child!!.id
                    cartAdd.quantity = cartProductCount
                    cartAdd.skuId = cartTemp!!.skuId
                    cartAddList.add(cartAdd)
                    // Runs asynchronously; the outcome arrives at addToCartListener.
                    TaskExecutor.execute(StoreTask.AddProductToCartTask(context, addToCartListener, cartAddList, loggedInUserId, vendorId))

                } else {
                    // The message depends on which pickers have values: both, only color, or only
                    // size.
                    var toastMsg = ""
                    if (sizeAttributes!!.size > 0 && colorAttributes!!.size > 0) {
                        toastMsg = "Please select size and color"
                    } else if (colorAttributes!!.size > 0) {
                        toastMsg = "Please select color"
                    } else if (sizeAttributes!!.size > 0) {
                        toastMsg = "Please select size"
                    }
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Callbacks for the add task. Each of them hides the progress view only if the host is still
     * alive.
     */
    var addToCartListener: CustomListener.StringListener = object : CustomListener.StringListener {
        override fun onSuccess(response: String, forUserId: Long) {
            // The local cart is updated only after the server accepts the add. It uses
            // cartProductCount and cartTemp as they stand when the callback runs.
            db!!.addProductToCart(storeProduct!!.id, cartProductCount, cartTemp, child!!.id, vendorId)
            // Must be made visible first, since loadPicture left it invisible and the animation
            // moves this view.
            imageDemo!!.visibility = View.VISIBLE

            makeFlyAnimation(imageDemo)
            if (activity != null && !activity!!.isFinishing) {
                (activity as StoreProductDetailsActivity).progressView.stop()
                (activity as StoreProductDetailsActivity).progressView.visibility = View.GONE
            }
        }

        override fun onUnauthorized() {
            Toast.makeText(context, resources.getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show()
            if (activity != null && !activity!!.isFinishing) {
                (activity as StoreProductDetailsActivity).progressView.stop()
                (activity as StoreProductDetailsActivity).progressView.visibility = View.GONE
            }
        }

        override fun onError(msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            if (activity != null && !activity!!.isFinishing) {
                (activity as StoreProductDetailsActivity).progressView.stop()
                (activity as StoreProductDetailsActivity).progressView.visibility = View.GONE
            }
        }
    }

    /**
     * Runs after onCreateView, so init has already bound both RecyclerViews. Each needs its own
     * LinearLayoutManager, because a layout manager can be attached to only one RecyclerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        layoutManager = LinearLayoutManager(context)
        layoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
        sizeHorizontalScrollView!!.layoutManager = layoutManager

        colorLayoutManager = LinearLayoutManager(context)
        colorLayoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
        colorHorizontalScrollView!!.layoutManager = colorLayoutManager

    }

    /**
     * Rebuilds the page on every resume, from the stored product and the current picks.
     */
    override fun onResume() {
        super.onResume()
        // Default-type SKUs; only the dummy branch below reads them.
        val skus = ArrayList<ProductSkus>()
        for (allSkusData in storeProduct!!.skus!!) {
            if (allSkusData.type.equals("default", true)) {
                skus.add(allSkusData)
            }
        }
        val attributeList = storeProduct!!.attributes
        if (attributeList != null && attributeList.size > 0) {
            // checkSize also records sizeId, the recommendation and the label; the size row is
            // hidden when no size attribute exists.
            if (!checkSize(attributeList)) {
                selectSizeText!!.visibility = View.GONE
                sizeHorizontalScrollView!!.visibility = View.GONE
            }

            // checkColor does the same for color, and also hides the recommendation swatch when no
            // color attribute exists.
            if (!checkColor(attributeList)) {
                selectColorText!!.visibility = View.GONE
                colorHorizontalScrollView!!.visibility = View.GONE
                recommandedText!!.visibility = View.GONE
                recommandedBracketText!!.visibility = View.GONE
            }
            setUpProductPage()
        } else {
            // No attributes means there is nothing to pick, so the button adds directly.
            attributeClicked = true
            selectSizeText!!.visibility = View.GONE
            sizeHorizontalScrollView!!.visibility = View.GONE
            selectColorText!!.visibility = View.GONE
            recommandedText!!.visibility = View.GONE
            recommandedBracketText!!.visibility = View.GONE
            colorHorizontalScrollView!!.visibility = View.GONE
            // When the first SKU is of type "dummy", the shown price comes from the first default
            // SKU, so at least one default SKU must exist. A price of 0.0 hides the price view.
            if (storeProduct!!.skus!![0].type.equals("dummy", true)) {
                if (skus[0].price!!.price != 0.0) {
                    totalPrice!!.text = IOUtils.getFormatedAmount(context, skus[0].price!!.price, loggedInUserId)
                } else {
                    totalPrice!!.visibility = View.GONE
                }
            } else {
                if (storeProduct!!.skus!![0].price!!.price != 0.0) {
                    totalPrice!!.text = IOUtils.getFormatedAmount(context, storeProduct!!.skus!![0].price!!.price, loggedInUserId)
                } else {
                    totalPrice!!.visibility = View.GONE
                }
            }
            loadPicture(storeProduct!!.media)
            // cartTemp is built from the first SKU in the list.
            val temp = ProductSkus.Attributes()
            temp.skuId = storeProduct!!.skus!![0].id!!
            temp.price = storeProduct!!.skus!![0].price!!.price
            temp.priceId = storeProduct!!.skus!![0].price!!.id
            cartTemp = temp
            if (storeProduct!!.description != null) {
                // The flagged Html.fromHtml overload exists from API 24 (N); older devices use the
                // single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    descriptionValue!!.text = Html.fromHtml(storeProduct!!.description, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    descriptionValue!!.text = Html.fromHtml(storeProduct!!.description)
                }
            } else {
                descriptionValue!!.text = ""
            }
        }
    }


    /**
     * Handles only the first attribute whose type is exactly "size" (case-sensitive), records its
     * id and recommendation, writes the label and returns true. Any later size attributes are
     * ignored. With a recommendation the label reads like "<select> Size (<recommended> Size :
     * M)".
     */
    fun checkSize(attributesList: List<StoreProduct.Attributes>): Boolean {
        for (attr in attributesList) {
            if (attr.type == "size") {
                sizeId = attr.id
                recomandedSize = attr.recommendedValue
                if (recomandedSize != null && recomandedSize!!.length != 0) {
                    val context = context!!
                    selectSizeText!!.text = context.resources.getString(R.string.select_text) + " " + attr.name + " (" + context.resources.getString(R.string.recommended) + " " + attr.name + " : " + attr.recommendedValue + ")"
                } else {
                    val context = context!!
                    selectSizeText!!.text = context.resources.getString(R.string.select_text) + " " + attr.name
                }


                return true
            }
        }
        return false
    }

    /**
     * Same as checkSize for type "color". The recommended value goes through Color.parseColor, so
     * it must be a color string such as "#FF0000". It fills the GradientDrawable background of
     * recommandedText, and the label stops at the colon so that the swatch can follow.
     */
    fun checkColor(attributesList: List<StoreProduct.Attributes>): Boolean {
        for (attr in attributesList) {
            if (attr.type == "color") {
                colorId = attr.id
                recomandedColor = attr.recommendedValue
                if (recomandedColor != null && recomandedColor!!.length != 0) {
                    (recommandedText!!.background as GradientDrawable).setColor(Color.parseColor(attr.recommendedValue))

                    recommandedText!!.visibility = View.VISIBLE
                    recommandedBracketText!!.visibility = View.VISIBLE
                    val context = context!!
                    selectColorText!!.text = context.resources.getString(R.string.select_text) + " " + attr.name + " (" + context.resources.getString(R.string.recommended) + " " + attr.name + " : "
                } else {
                    recommandedText!!.visibility = View.GONE
                    recommandedBracketText!!.visibility = View.GONE
                    val context = context!!
                    selectColorText!!.text = context.resources.getString(R.string.select_text) + " " + attr.name
                }
                return true
            }
        }
        return false
    }


    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
    }

    /**
     * Moves the target view to the badge over 500 ms. When the animation ends, the host's badge is
     * refreshed with setUpBadge(true). Nothing happens if the host is gone or finishing.
     */
    private fun makeFlyAnimation(targetView: ImageView?) {
        if (activity != null && !activity!!.isFinishing) {
            CircleAnimationUtil().attachActivity(activity).setTargetView(targetView).setMoveDuration(500).setDestView(textCartItemCount).setAnimationListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    if (activity != null && !activity!!.isFinishing) {
                        (activity as StoreProductDetailsActivity).setUpBadge(true)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            }).startAnimation()
        }
    }

    /**
     * Flattens the attributes of every SKU into allProductAttributes and stamps each attribute
     * object in place with its SKU's id and price. It then builds the unique lists and the
     * pickers, sizes first so that setUpColorList can see a selectedSize chosen by setUpSizeList,
     * and finally the price and images.
     */
    fun setUpProductPage() {
        allProductAttributes = ArrayList()
        for (allSkusData in storeProduct!!.skus!!) {
            for (attributes in allSkusData.attributes!!) {
                attributes.skuId = allSkusData.id!!
                attributes.price = allSkusData.price!!.price
                attributes.priceId = allSkusData.price!!.id
                allProductAttributes?.add(attributes)
            }
        }
        sizeAttributes = findUniqueSize(allProductAttributes!!)
        orgSizeAttributes = sizeAttributes//keep all unique sizes of the product for later filtering
        colorAttributes = findUniqueColor(allProductAttributes!!)
        orgColorAttributes = colorAttributes//keep all unique colors of the product for later filtering

        // A picker is built only when its attribute exists and has at least one value.
        if (sizeId != 0L) {
            if (sizeAttributes!!.isNotEmpty()) {
                setUpSizeList()
            }
        }
        if (colorId != 0L) {
            if (colorAttributes!!.isNotEmpty()) {
                setUpColorList()
            }
        }
        setUpMediaOfProduct()
    }

    /**
     * Computes which sizes are enabled, chooses selectedSize and rebinds the size adapter. With a
     * color picked, only sizes of SKUs that contain that color are enabled. For example, SKUs
     * (S,red), (M,red) and (M,blue) with red picked enable S and M.
     */
    fun setUpSizeList() {
        var sizeAttributeEnableSelectedSizeSelectedColor: List<ProductSkus.Attributes> = ArrayList()
        //sizes that are available for the selected color
        if (selectedColor != null) {
            // Every SKU that carries the picked color must also carry an attribute with sizeId,
            // because first throws when none matches.
            sizeAttributeEnableSelectedSizeSelectedColor = storeProduct!!.skus!!.filter {
                it.attributes!!.any { attributes ->
                    attributes.id == colorId && attributes.value == selectedColor!!.value
                }
            }.map { skus ->
                skus.attributes!!.first {
                    it.id == sizeId
                }
            }


            // Flags live on the shared attribute objects, so they are cleared before they are
            // recomputed, to drop state from the previous pick.
            orgSizeAttributes!!.onEachIndexed { index, attributes ->
                attributes.isEnable = false
                attributes.isSelected = false
            }
            sizeAttributes = orgSizeAttributes//start again from all unique sizes of the product
            // Matching is by value, since the unique list holds only one attribute object per
            // value.
            sizeAttributes!!.onEachIndexed { i, attributes ->
                sizeAttributeEnableSelectedSizeSelectedColor.forEach { temp ->
                    if (orgSizeAttributes!![i].value == temp.value)
                        sizeAttributes!![i].isEnable = true
                }
            }
        }
        if (recomandedSize != null && recomandedSize!!.length != 0) {
            sizeAttributes!!.onEachIndexed { index, size ->
                if (recomandedSize == size.value) {
                    sizeAttributes!![index].isSelected = true
                } else {
                    sizeAttributes!![index].isSelected = false
                }
            }
        }



        // First build: pick the recommended size or else the first one, and enable every size. If
        // a recommendation matches no value, selectedSize stays null.
        if (selectedSize == null) {
            if (recomandedSize != null && recomandedSize!!.length != 0) {
                sizeAttributes!!.onEachIndexed { index, size ->
                    if (recomandedSize == size.value) {
                        sizeAttributes!![index].isSelected = true
                        selectedSize = sizeAttributes!![index]
                        sizeAttributes!![index].isSelected = true
                    } else {
                        sizeAttributes!![index].isSelected = false
                    }
                }
            } else {
                // The caller builds this list only when it is non-empty, so index 0 exists.
                selectedSize = sizeAttributes!![0]
                sizeAttributes!![0].isSelected = true
            }
            sizeAttributes!!.onEachIndexed { i, attributes ->
                sizeAttributes!![i].isEnable = true
            }
        } else {
            //if the selected size is not available for the color, select the first enabled one
            if (sizeAttributeEnableSelectedSizeSelectedColor.isNotEmpty()) {
                // Keeps the current size when the picked color offers it; otherwise it moves to
                // the first enabled size.
                val isExist = sizeAttributeEnableSelectedSizeSelectedColor.any { attr ->
                    attr.value == selectedSize!!.value
                }
                if (!isExist) {
                    for (index in sizeAttributes!!.indices) {
                        if (sizeAttributes!![index].isEnable) {
                            sizeAttributes!![index].isSelected = true
                            selectedSize = sizeAttributes!![index]
                            break
                        }
                    }
                }
            }
            // With no color attribute there is nothing to filter by, so every size is enabled.
            if (colorId == 0L) {
                sizeAttributes!!.onEachIndexed { index, size ->
                    sizeAttributes!![index].isEnable = true
                }
            }
            // Highlights only the entry whose value equals selectedSize.
            sizeAttributes!!.onEachIndexed { i, attributes ->
                if (selectedSize!!.value == sizeAttributes!![i].value) {
                    sizeAttributes!![i].isSelected = true
                } else {
                    sizeAttributes!![i].isSelected = false
                }
            }
        }
        // Until a selection counts, no size shows as highlighted, even though selectedSize is kept
        // and still drives price and media.
        if (!attributeClicked) {
            sizeAttributes!!.onEachIndexed { index, attributes ->
                sizeAttributes!![index].isSelected = false
            }
        }
        // A new adapter is created on every rebuild, with this fragment as its change callback.
        sizeAdapter = ProductSizeAdapter(context, sizeAttributes, this, true)
        sizeHorizontalScrollView!!.adapter = sizeAdapter
        sizeAdapter?.notifyDataSetChanged()

    }

    /**
     * Mirror of setUpSizeList for colors. Enabled colors are those of SKUs that contain the
     * selected size; for example, size M with SKUs (M,red) and (M,blue) enables red and blue.
     * Every SKU carrying that size must also carry an attribute with colorId.
     */
    fun setUpColorList() {
        var colorAttributeEnable: List<ProductSkus.Attributes> = ArrayList()
        if (selectedSize != null && selectedSize!!.value != null) {
            colorAttributeEnable = storeProduct!!.skus!!.filter {
                it.attributes!!.any { attributes ->
                    attributes.id == sizeId && attributes.value == selectedSize!!.value
                }
            }.map { skus ->
                skus.attributes!!.first {
                    it.id == colorId
                }
            }
        }
        // Unlike the size list, flags are reset even when no size is picked. Colors then stay
        // disabled unless sizeId is zero.
        orgColorAttributes!!.onEachIndexed { index, attributes ->
            attributes.isEnable = false
            attributes.isSelected = false
        }
        colorAttributes = orgColorAttributes//start again from all unique colors of the product
        colorAttributes!!.onEachIndexed { i, attributes ->
            colorAttributeEnable.forEach { temp ->
                if (orgColorAttributes!![i].value == temp.value)
                    colorAttributes!![i].isEnable = true
            }
        }
        // An existing color is kept when the selected size offers it; otherwise the first enabled
        // color replaces it.
        if (selectedColor != null) {
            val isExist = colorAttributeEnable.any { attr ->
                attr.value == selectedColor!!.value
            }
            if (!isExist) {
                for (index in colorAttributes!!.indices) {
                    if (colorAttributes!![index].isEnable) {
                        colorAttributes!![index].isSelected = true
                        selectedColor = colorAttributes!![index]
                        break
                    }
                }
            }
            colorAttributes!!.onEachIndexed { i, attributes ->
                if (selectedColor!!.value == colorAttributes!![i].value) {
                    colorAttributes!![i].isSelected = true
                } else {
                    colorAttributes!![i].isSelected = false
                }
            }

        } else {
            // First build: pick the recommended color when one is given, else the first color.
            if (recomandedColor != null && recomandedColor!!.length != 0) {
                colorAttributes!!.onEachIndexed { index, attributes ->
                    if (colorAttributes!![index].value == recomandedColor) {
                        colorAttributes!![index].isSelected = true
                        selectedColor = colorAttributes!![index]
                        colorAttributes!![index].isSelected = true
                    } else {
                        colorAttributes!![index].isSelected = false
                    }
                }
            } else {
                selectedColor = colorAttributes!![0]
                colorAttributes!![0].isSelected = true
            }
        }
        // With no size attribute, no filtering applies and every color is enabled.
        if (sizeId == 0L) {
            colorAttributes!!.onEachIndexed { index, size ->
                colorAttributes!![index].isEnable = true
            }
        }
        // Same rule as the size list: no highlight until attributeClicked is true.
        if (!attributeClicked) {
            colorAttributes!!.onEachIndexed { index, attributes ->
                colorAttributes!![index].isSelected = false
            }
        }
        colorAdapter = ProductColorAdapter(context, colorAttributes, this, true)
        colorHorizontalScrollView!!.adapter = colorAdapter
        colorAdapter?.notifyDataSetChanged()
    }

    /**
     * Keeps the first attribute seen for each size value, so its stamped SKU id and price come
     * from the first SKU holding that value. Values sort as numbers only if all of them parse as
     * Int, so "10", "8", "12" become 8, 10, 12 instead of the string order "10", "12", "8".
     * Otherwise they sort as case-sensitive strings.
     */
    fun findUniqueSize(attributes: List<ProductSkus.Attributes>): List<ProductSkus.Attributes> {
        val uniqueList = ArrayList<ProductSkus.Attributes>()
        val uniqueStringValueList = ArrayList<String>()
        for (attr in attributes) {
            if (sizeId == attr.id && !uniqueStringValueList.contains(attr.value)) {
                uniqueStringValueList.add(attr.value)
                uniqueList.add(attr)
            }
        }
        // sort numerically only when every size value is a number
        val sortedList: List<ProductSkus.Attributes>
        sortedList = if (uniqueList.all { it.value?.toIntOrNull() != null }) {
            uniqueList.sortedBy { it.value?.toIntOrNull() }
        } else {
            uniqueList.sortedBy { it.value }
        }
        return sortedList
    }

    /**
     * Same first-occurrence deduplication by value as for sizes, but the SKU order is kept and no
     * sort is applied.
     */
    fun findUniqueColor(attributes: List<ProductSkus.Attributes>): List<ProductSkus.Attributes> {
        val uniqueList = ArrayList<ProductSkus.Attributes>()
        val uniqueStringValueList = ArrayList<String>()
        for (attr in attributes) {
            if (colorId == attr.id && !uniqueStringValueList.contains(attr.value)) {
                uniqueStringValueList.add(attr.value)
                uniqueList.add(attr)
            }
        }
        return uniqueList
    }

    /**
     * Adapter callback after a size change: rebuilds the color list against the current
     * selectedSize when a color picker exists, then refreshes price, description and images.
     */
    override fun onSizeChangeCallback() {
        if (colorId != 0L) {
            setUpColorList()
        }
        setUpMediaOfProduct()
    }

    /**
     * Adapter callback after a color change: rebuilds the size list against the current
     * selectedColor when a size picker exists, then refreshes the rest of the page.
     */
    override fun onColorChangeCallback() {
        if (sizeId != 0L) {
            setUpSizeList()
        }
        setUpMediaOfProduct()
    }

    /**
     * Resolves cartTemp, price, description and images for the current picks. With both picks it
     * finds the SKU that holds both values; with one pick it uses that attribute's stamped SKU
     * data; with neither it uses the first SKU.
     */
    fun setUpMediaOfProduct() {
        // media to show for the current selection
        var mediaList = mutableListOf<MediaStore>()
        var description: String? = ""
        //find the sku matching the selected size and color
        if (selectedSize != null && selectedColor != null) {
            // For every attribute whose value equals the size value, scans the attributes of that
            // same SKU for the color value. Values are compared without checking the attribute
            // type, and a later match overwrites an earlier one. For example, M and red both on
            // SKU 7 set cartTemp to SKU 7's red attribute, priced from SKU 7.
            allProductAttributes!!.forEachIndexed { index, _ ->
                if (selectedSize!!.value == allProductAttributes!![index].value) {
                    allProductAttributes!!.forEachIndexed { j, attr ->
                        if (allProductAttributes!![index].skuId == attr.skuId) {
                            if (selectedColor!!.value == attr.value) {
                                if (attr.price != 0.0) {
                                    totalPrice!!.text = IOUtils.getFormatedAmount(context, attr.price, forUserId)

                                } else {
                                    totalPrice!!.visibility = View.GONE
                                }
                                cartTemp = attr
                                description = attr.description
                                // Only the product-wide media list is used; images do not change
                                // per SKU.
                                mediaList = storeProduct!!.media
                            }
                        }
                    }

                }

            }
        } else if (selectedSize != null && selectedColor == null) {
            // Only a size picker exists, so the size attribute carries the SKU data directly.
            if (selectedSize!!.price != 0.0) {
                totalPrice!!.text = IOUtils.getFormatedAmount(context, selectedSize!!.price, forUserId)
            } else {
                totalPrice!!.visibility = View.GONE
            }
            description = selectedSize!!.description
            cartTemp = selectedSize
            mediaList = storeProduct!!.media
        } else if (selectedSize == null && selectedColor != null) {
            if (selectedColor!!.price != 0.0) {
                totalPrice!!.text = IOUtils.getFormatedAmount(context, selectedColor!!.price, forUserId)
            } else {
                totalPrice!!.visibility = View.GONE
            }
            description = selectedColor!!.description
            cartTemp = selectedColor
            mediaList = storeProduct!!.media
        } else {
            // Neither pick is set: cartTemp comes from the first SKU, and the price text is left
            // as it was.
            val temp = ProductSkus.Attributes()
            temp.skuId = storeProduct!!.skus!![0].id!!
            temp.price = storeProduct!!.skus!![0].price!!.price
            temp.priceId = storeProduct!!.skus!![0].price!!.id
            cartTemp = temp
        }
        // The variant's description is preferred, then the product's, then empty text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (description != null && description?.length != 0) {
                descriptionValue!!.text = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
            } else if (storeProduct!!.description != null) {
                descriptionValue!!.text = Html.fromHtml(storeProduct!!.description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                descriptionValue!!.text = ""
            }
        } else {

            if (description != null && description?.length != 0) {
                descriptionValue!!.text = Html.fromHtml(description)
            } else if (storeProduct!!.description != null) {
                descriptionValue!!.text = Html.fromHtml(storeProduct!!.description)
            } else {
                descriptionValue!!.text = ""
            }
        }
        // Falls back to the product media when no case above assigned a list.
        if (mediaList.isEmpty()) {
            mediaList = storeProduct!!.media
        }
        loadPicture(mediaList)
    }

    /**
     * Removes cover images from the given list itself, not from a copy, because tempMediaList
     * refers to the same list. Passing storeProduct.media therefore removes them from the product.
     * It then loads the first remaining image into imageDemo and rebuilds the pager and indicator.
     */
    fun loadPicture(mediaList: MutableList<MediaStore>?) {
        val mediaListSize = mediaList!!.size
        var tempMediaList = mediaList
        // drop cover images, going backwards so removals do not shift unvisited items
        for (mediaIndex in mediaListSize - 1 downTo 0) {
            if (tempMediaList[mediaIndex].isCover) {
                tempMediaList.removeAt(mediaIndex)
            }
        }

        // With no images left, the no-media background and layout are shown, and Glide is given an
        // empty URL, with the placeholder set as its error image.
        var mediaUrl: String? = ""
        if (tempMediaList.size > 0) {
            mediaUrl = tempMediaList[0].url
        } else {
            imageDemo!!.setBackgroundResource(R.drawable.no_media)
            no_media_layout!!.visibility = View.VISIBLE
        }
        // Stays invisible until a successful add shows it for the fly animation.
        imageDemo!!.visibility = View.INVISIBLE
        Glide.with(context).load(mediaUrl).centerCrop().error(R.drawable.product_placeholder).into(imageDemo!!)
        // A new pager adapter on every call, so the indicator is attached again each time.
        storeProductImageAdapter = StoreProductImageAdapter(activity, tempMediaList, storeProduct!!.title, child)
        viewPager!!.adapter = storeProductImageAdapter
        titleIndicator!!.setViewPager(viewPager!!)
        // The page change listener does nothing on any event.
        titleIndicator!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}

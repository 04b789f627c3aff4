/*
 * A bottom sheet shows one row per unit of a kit product, where each unit's SKU (variant) is
 * chosen by size and color before the user confirms. onCreateView reads the arguments set by the
 * two factory methods. onViewCreated then loads the product and its SKUs, builds the
 * attribute-to-values table and fills dataSource with one SKU copy per unit. The inner adapter
 * binds each row from dataSource together with the shared attributes and skus. Picking a value
 * calls onAttributeSelectionChanged, which puts a matching SKU into that row and rebinds it. Done
 * launches a coroutine on the fragment's own job only when no row holds a "dummy" SKU, and
 * onDestroy cancels that job.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.StoreProductColorSelectorAdapter
import com.rennonor.SchoolDiary.adapter.StoreProductSizeSelectorAdapter
import com.rennonor.SchoolDiary.datalayer.StoreQueries
import com.rennonor.SchoolDiary.datalayer.models.StoreProductAttribute
import com.rennonor.SchoolDiary.datalayer.models.StoreProductV2
import com.rennonor.SchoolDiary.datalayer.models.StoreSku
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Bundle keys written by newInstanceForCustomize and newInstanceForAdd and read back in
 * onCreateView, so both sides must use the same keys.
 */
const val ARG_MODE = "mode"
const val ARG_PRODUCT_ID = "product_id"
const val ARG_CHILD_ID = "child_id"
const val ARG_VENDOR_ID = "vendor_id"
const val ARG_SKU_ID = "sku_id"
const val ARG_QUANTITY = "quantity"

/**
 * Being its own CoroutineScope lets onDoneClick call launch on sJob, which onDestroy cancels.
 */
class CartCustomizeKitListDialogFragment : BottomSheetDialogFragment(), CoroutineScope {

	/**
	 * Resolved in onAttach from the parent fragment first, then the host context, and cleared in
	 * onDetach.
	 */
	interface Listener {
		fun onSuccess()
	}

	/**
	 * In this class the mode only picks the title text, "Add" or "Customize".
	 */
	enum class Mode {
		ADD, CUSTOMIZE
	}

	private var productId: Long = 0
	internal var selectedSkuId: Long = 0
	/**
	 * Number of rows to show, one per unit; it defaults to 1.
	 */
	private var quantity = 1
	internal var vendorId: Long = 0
	internal var childId: Long = 0
	internal lateinit var storeProduct: StoreProductV2
	internal lateinit var skus: List<StoreSku>

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		arguments?.let {
			productId = it.getLong(ARG_PRODUCT_ID, 0)
			selectedSkuId = it.getLong(ARG_SKU_ID, 0)
			quantity = it.getInt(ARG_QUANTITY, 1)
			vendorId = it.getLong(ARG_VENDOR_ID, 0)
			childId = it.getLong(ARG_CHILD_ID, 0)
			// ARG_MODE must be present, because the cast of a missing value throws; both factory
			// methods set it.
			mode = it.getSerializable(ARG_MODE) as Mode
			Logger.logger("mode: $mode")
		}
		return inflater.inflate(
			R.layout_2.fragment_cartcustomizekitlistitem_list_dialog,
			container,
			false
		)
	}

	internal val storeQueries = StoreQueries()

	// The current user Id
	internal val loggedInUserId = AppRennonor.getLoggedInUserId()

	/**
	 * Each pair holds a product attribute and the distinct values that the SKUs actually use for
	 * it.
	 */
	internal lateinit var attributes: ArrayList<Pair<StoreProductAttribute, List<String>>>

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		storeProduct = storeQueries.getKitProduct(loggedInUserId, productId)
		skus = storeQueries.getKitSkusForProduct(loggedInUserId, productId)
		attributes = arrayListOf()
		// Example: SKUs (S, red) and (M, red) give the pairs sizeId→S, colorId→red, sizeId→M,
		// colorId→red, grouped into size [S, M] and color [red] after distinct(). Attribute ids
		// that are missing from storeProduct.attributes are dropped.
		val attrMapping = arrayListOf<Pair<Long, String>>()
		for(sku in skus) {
			for(attribute in sku.attributes) {
				attrMapping.add(Pair(attribute.id, attribute.value))
			}
		}
		val x = attrMapping.groupBy { it.first }
		for(product in x) {
			storeProduct.attributes.find { it.id == product.key }?.let {
				attributes.add(Pair(it, product.value.map { set -> set.second }.distinct()))
			}
		}

		// first() throws if no SKU has selectedSkuId, so the SKU id passed in must belong to this
		// product.
		selectedSku = skus.first { it.id == selectedSkuId }
		val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
		with (recyclerView) {
			layoutManager = LinearLayoutManager(context)
			adapter = CartCustomizeKitListItemAdapter(3)
		}

		dataSource = arrayListOf()
		// If exactly one SKU has type "default", every row starts from it and the passed SKU is
		// ignored; otherwise rows start from selectedSku. With quantity 3 there are three rows,
		// and with quantity 0 there are none. copy() gives each row its own object.
		if(skus.count { it.type == "default" } == 1) {
			val defaultSku = skus.first { it.type == "default" }
			for(i in 1..quantity) {
				dataSource.add(defaultSku.copy())
			}
		} else {
			for(i in 1..quantity) {
				dataSource.add(selectedSku.copy())
			}
		}

		view.findViewById<TextView>(R.id.title).text = if(mode == Mode.ADD) "Add" else "Customize"
		view.findViewById<MaterialButton>(R.id.doneButton).setOnClickListener {
			onDoneClick()
		}
		view.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
			dismiss()
		}
	}

	/**
	 * Views for one unit row; the two header and list pairs hold at most two selectable
	 * attributes.
	 */
	inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
		RecyclerView.ViewHolder(
			inflater.inflate(
				R.layout_2.fragment_cartcustomizekitlistitem_list_dialog_item,
				parent,
				false
			)
		) {
		internal val title: TextView = itemView.findViewById(R.id.skuTitle)
		internal val image: ImageView = itemView.findViewById(R.id.skuImage)
		internal val attributesHeader1: TextView = itemView.findViewById(R.id.attributesHeader1)
		internal val attributesRecyclerView1: RecyclerView = itemView.findViewById(R.id.attributesRecyclerView1)
		internal val attributesHeader2: TextView = itemView.findViewById(R.id.attributesHeader2)
		internal val attributesRecyclerView2: RecyclerView = itemView.findViewById(R.id.attributesRecyclerView2)
		internal val productPrice: TextView = itemView.findViewById(R.id.productPrice)
		internal val errorText: TextView = itemView.findViewById(R.id.errorText)
	}

	internal lateinit var dataSource: ArrayList<StoreSku>

	inner class CartCustomizeKitListItemAdapter(private val mItemCount: Int) :
		RecyclerView.Adapter<ViewHolder>() {

		// Lets the selection closure reach the fragment's dataSource, attributes and skus.
		internal val fragment get() = this@CartCustomizeKitListDialogFragment

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val inflater = LayoutInflater.from(parent.context)
			return ViewHolder(inflater, parent)
		}

		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			val sku = dataSource[position]
			(sku.media.firstOrNull() ?: storeProduct.media.firstOrNull())?.let {
				Glide.with(holder.image.context).load(it).into(holder.image)
			} ?: run {
				holder.image.setImageResource(R.drawable.no_media)
			}
			holder.productPrice.text = IOUtils.getFormatedAmount(context, sku.price, loggedInUserId)
			holder.title.text = storeProduct.title
			// A "dummy" SKU marks a row whose variant is still unchosen; onDoneClick also refuses
			// to proceed while one exists.
			if(sku.type == "dummy") {
				holder.errorText.text = errorTextForDummySku
				holder.errorText.visibility = View.VISIBLE
			} else {
				holder.errorText.visibility = View.GONE
			}
			// Holders are recycled, so each layout manager is created only on the first bind.
			if(holder.attributesRecyclerView1.layoutManager == null) {
				holder.attributesRecyclerView1.layoutManager = LinearLayoutManager(holder.attributesRecyclerView1.context, LinearLayoutManager.HORIZONTAL, false)
			}
			if(holder.attributesRecyclerView2.layoutManager == null) {
				holder.attributesRecyclerView2.layoutManager = LinearLayoutManager(holder.attributesRecyclerView1.context, LinearLayoutManager.HORIZONTAL, false)
			}
			// Only size and color attributes are shown, and at most the first two in attributes
			// order; index 0 fills slot 1 and index 1 fills slot 2.
			attributes.filter { it.first.type == "size" || it.first.type == "color" }.take(2).forEachIndexed { index, entry ->
				val selectedValue = sku.attributes.find { it.id == entry.first.id }?.value
				var disabledValues: List<String>? = null
				// A dummy row keeps disabledValues null, so it disables nothing. Example: for row
				// (S, red) and color values [red, blue], blue is disabled when no SKU has both
				// size S and color blue.
				if(sku.type != "dummy") {
					// Values for which no SKU matches the other attributes currently selected
					disabledValues = entry.second.filter { value ->
						skus.none { sku2 ->
							(attributes.filter { it.first.id != entry.first.id }.all {
								// Every other attribute counts here, not just size and color. If
								// the row's SKU lacks a value for any of them, the all() check
								// fails and every value of this entry ends up disabled.
								val selectedValue2 = sku.attributes.find { a -> a.id == it.first.id }?.value
								if(selectedValue2 != null) {
									sku2.attributes.any { a -> a.id == it.first.id && a.value == selectedValue2 }
								} else {
									false
								}
							}) && sku2.attributes.any { a -> a.id == entry.first.id && a.value == value }
						}
					}
				}
				if(index == 0) {
					holder.attributesHeader1.visibility = View.VISIBLE
					holder.attributesRecyclerView1.visibility = View.VISIBLE
					holder.attributesHeader1.text = entry.first.name
					if(entry.first.type == "size") {
						// adapterPosition becomes the productPos that the closure uses to index
						// dataSource. The adapter's shared scrollToPosition is applied to this
						// list and then reset to 0, so one value affects a single bind only.
						holder.attributesRecyclerView1.adapter = StoreProductSizeSelectorAdapter(holder.adapterPosition, entry.first.id, selectedValue, entry.second, onAttributeSelectionChanged, disabledValues)
						holder.attributesRecyclerView1.layoutManager?.scrollToPosition(StoreProductSizeSelectorAdapter.scrollToPosition)
						StoreProductSizeSelectorAdapter.scrollToPosition = 0
					} else {
						holder.attributesRecyclerView1.adapter = StoreProductColorSelectorAdapter(holder.adapterPosition, entry.first.id, selectedValue, entry.second, onAttributeSelectionChanged, disabledValues)
						holder.attributesRecyclerView1.layoutManager?.scrollToPosition(StoreProductColorSelectorAdapter.scrollToPosition)
						StoreProductColorSelectorAdapter.scrollToPosition = 0
					}
				} else if(index == 1) {
					holder.attributesHeader2.visibility = View.VISIBLE
					holder.attributesRecyclerView2.visibility = View.VISIBLE
					holder.attributesHeader2.text = entry.first.name
					if(entry.first.type == "size") {
						holder.attributesRecyclerView2.adapter = StoreProductSizeSelectorAdapter(holder.adapterPosition, entry.first.id, selectedValue, entry.second, onAttributeSelectionChanged, disabledValues)
						holder.attributesRecyclerView2.layoutManager?.scrollToPosition(StoreProductSizeSelectorAdapter.scrollToPosition)
						StoreProductSizeSelectorAdapter.scrollToPosition = 0
					} else {
						holder.attributesRecyclerView2.adapter = StoreProductColorSelectorAdapter(holder.adapterPosition, entry.first.id, selectedValue, entry.second, onAttributeSelectionChanged, disabledValues)
						holder.attributesRecyclerView2.layoutManager?.scrollToPosition(StoreProductColorSelectorAdapter.scrollToPosition)
						StoreProductColorSelectorAdapter.scrollToPosition = 0
					}
				}
			}
		}

		override fun getItemCount(): Int {
			return dataSource.size
		}

		// Looks for a SKU that keeps the row's other attribute values and has the new value.
		// Failing that, it takes the first SKU with the new value, which can change the other
		// values and throws if none exists. The result is written to dataSource[position] and that
		// row is rebound.
		val onAttributeSelectionChanged: (
			productPos: Int,
			attrId: Long,
			value: String
		) -> Unit = CartCustomizeKitListDialogFragmentCartCustomizeKitListItemAdapterOnAttributeSelectionChangedClosure(this)
	}

	companion object {
		fun newInstanceForCustomize(
			childId: Long,
			vendorId: Long,
			skuId: Long,
			productId: Long,
			quantity: Int
		): CartCustomizeKitListDialogFragment {
			val fragment = CartCustomizeKitListDialogFragment()
			val args = Bundle()
			args.putLong(ARG_CHILD_ID, childId)
			args.putLong(ARG_VENDOR_ID, vendorId)
			args.putLong(ARG_SKU_ID, skuId)
			args.putLong(ARG_PRODUCT_ID, productId)
			args.putInt(ARG_QUANTITY, quantity)
			args.putSerializable(ARG_MODE, Mode.CUSTOMIZE)
			fragment.arguments = args
			return fragment
		}
		/**
		 * Adding always starts with a quantity of 1, so the sheet shows a single row.
		 */
		fun newInstanceForAdd(
			childId: Long,
			vendorId: Long,
			skuId: Long,
			productId: Long
		): CartCustomizeKitListDialogFragment {
			val fragment = CartCustomizeKitListDialogFragment()
			val args = Bundle()
			args.putLong(ARG_CHILD_ID, childId)
			args.putLong(ARG_VENDOR_ID, vendorId)
			args.putLong(ARG_SKU_ID, skuId)
			args.putLong(ARG_PRODUCT_ID, productId)
			args.putInt(ARG_QUANTITY, 1)
			args.putSerializable(ARG_MODE, Mode.ADD)
			fragment.arguments = args
			return fragment
		}

	}

	internal lateinit var mode: Mode
	internal var mListener: Listener? = null

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// A parent fragment that implements Listener takes priority over the host activity.
		if (parentFragment is Listener) {
			mListener = parentFragment as Listener
		} else if (context is Listener) {
			mListener = context
		}
	}

	override fun onDetach() {
		mListener = null
		super.onDetach()
	}

	override fun onDestroy() {
		sJob.cancel()
		super.onDestroy()
	}

	private lateinit var selectedSku: StoreSku

	/**
	 * A SupervisorJob keeps one failed child from cancelling the others. The context runs on Main
	 * unless launch overrides the dispatcher.
	 */
	private val sJob = SupervisorJob()
	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main + sJob

	private fun onDoneClick() {
		// Returns without feedback if any row is still dummy; those rows already show
		// errorTextForDummySku.
		for (item in dataSource) {
			if(item.type == "dummy") {
				return
			}
		}
		// The done work runs on the IO dispatcher inside this fragment's scope.
		launch(Dispatchers.IO, block = CartCustomizeKitListDialogFragmentOnDoneClickClosure(this))
	}

	/**
	 * Computed once, on the first bind of a dummy row, from all attributes including those that
	 * are not size or color. Example: Size, Color and Style give "Please select Size, Color and
	 * Style".
	 */
	private val errorTextForDummySku by lazy {
		when {
			attributes.size == 0 -> {
				"Please select a variant"
			}
			attributes.size == 1 -> {
				"Please select ${attributes.first().first.name}"
			}
			else -> {
				val start = attributes.take(attributes.size - 1).map { it.first.name }
				"Please select ${TextUtils.join(", ", start)} and ${attributes.last().first.name}"
			}
		}
	}
}

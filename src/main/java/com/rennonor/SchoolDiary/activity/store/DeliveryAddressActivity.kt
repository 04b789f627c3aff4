/*
 * Collects a delivery address for a store cart checkout, or lets the user choose delivery to the
 * school, then asks the server to check the cart before moving on. init reads the intent extras,
 * fills the form from the logged-in user and any earlier address, and wires the view model's
 * LiveData to the state, city and pin spinners. A typed six-digit pin triggers a reverse lookup,
 * and picking a state or city fetches the next list down. The submit buttons validate the form,
 * verify the location, and then run checkout. checkout either returns the address to the caller,
 * opens a second instance of this screen for an alternate address, or posts the cart check, whose
 * status code decides where navigate goes next.
 */
package com.rennonor.SchoolDiary.activity.store

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.activity.v3.StoreProductsListActivity
import com.rennonor.SchoolDiary.async.StoreTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.ifElse
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.CartCheckOut
import com.rennonor.SchoolDiary.pojo.CartCheckOut.DeliveryAddress
import com.rennonor.SchoolDiary.pojo.CheckOut
import com.rennonor.SchoolDiary.pojo.CheckOut.AlternateAddressConfig
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreOrderDeliveryAddress
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.DeliveryAddressViewModel

import kotlinx.android.synthetic.main.delivery_address_activity.*

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset

/**
 * One screen class serves three cases: a primary address, an alternate address
 * (INTENT_IS_ALTERNATE set, with the primary passed as JSON), and exchange or return orders, where
 * the address is only handed back as an activity result.
 */
class DeliveryAddressActivity : BaseActivity() {
    private lateinit var child: Child
    var isFromKit: Boolean = false
    private lateinit var context: Context
    private var cartCheckOut: CartCheckOut? = null

    private var totalPrice: Double = 0.0
    private var tax: Double = 0.0
    private var storeId: Long = 0
    private var vendorId: Long = 0

    private var isAlternateAddress: Boolean = false
    private lateinit var alternateAddressConfig: AlternateAddressConfig

    private lateinit var viewModel: DeliveryAddressViewModel
    /**
     * True while the "school" radio option is active, and that is also the starting mode. In this
     * mode the submit buttons skip address validation and check the cart with isDeliverToAddress
     * false.
     */
    private var checkIsAddress: Boolean = true


    companion object {
        const val DELIVERY_ADDRESS: String = "DELIVERY_ADDRESS"
        val INTENT_PRIMARY_ADDRESS: String
            get() = "primaryAddress"
        val INTENT_IS_ALTERNATE: String
            get() = "alternate"

        val REQUEST_CODE_COUNTRY_PICKER
            get() = 562

        val intentAlternateAddressConfigOrdinal: String
            get() = "alternateAddressConfigOrdinal"

        const val INTENT_DELIVERY_ADDRESS_RESULT = "DELIVERY_ADDRESS_RESULT"

        const val IS_EXCHANGE_OR_RETURN_ORDER = "IS_EXCHANGE_OR_RETURN_ORDER"
    }

    /**
     * These hold the current selection. The spinner listeners, the pin TextWatcher, the view model
     * observers and clearPin write them, and isValidAddress and checkout read them.
     */
    private var pinCode: String = ""
    private var stateName: String? = ""
    private var cityName: String? = ""
    /**
     * Every state, city and pin lookup on this screen passes this country, and no code shown here
     * changes it.
     */
    private var countryName: String? = "India"
    private var states: ArrayList<String>? = null
    private var pins: ArrayList<String>? = null
    private var cities: ArrayList<String>? = null
    private var stateArrayAdapter: ArrayAdapter<String>? = null
    private var cityArrayAdapter: ArrayAdapter<String>? = null
    private var pinArrayAdapter: ArrayAdapter<String>? = null
    /**
     * Mirrors the view model's isFromApi flag. While it is true, the spinner listeners skip their
     * own lookups and the observers auto-pick the first real entry, because the lists came from a
     * reverse pin lookup rather than from the user.
     */
    var isFromApi: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.delivery_address_activity)
        context = this
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        init()
    }

    /**
     * The order here matters. The exchange flag and isAlternateAddress must be read before
     * addressListeners, which sets the button text from them. viewModel must exist before
     * addressListeners calls getStates. Observers registered afterwards still receive values
     * already posted, because LiveData delivers the current value once the owner is active.
     */
    fun init() {

        // When this flag is set, the saved zip is not auto-filled, the button reads "Confirm
        // Address", and checkout returns the address instead of starting a cart check.
        isExchangeOrReturnOrder = intent.getBooleanExtra(DeliveryAddressActivity.IS_EXCHANGE_OR_RETURN_ORDER, false)

        initForExchangeOrReturnOrder()

        isAlternateAddress = intent.getBooleanExtra(DeliveryAddressActivity.INTENT_IS_ALTERNATE, false)
        // A missing extra gives ordinal 0, which selects the first AlternateAddressConfig
        // constant. An ordinal outside the enum's range throws here.
        alternateAddressConfig = AlternateAddressConfig.values()[intent.getIntExtra(DeliveryAddressActivity.intentAlternateAddressConfigOrdinal, 0)]

        child = intent.getSerializableExtra("child_details") as Child
        totalPrice = intent.getDoubleExtra("total_price", 0.00)
        tax = intent.getDoubleExtra("tax", 0.00)
        storeId = intent.getLongExtra("tag_ids", 0)
        // postCheckout is set on the received copy, so every cart check sent from this screen
        // carries it.
        cartCheckOut = intent.getSerializableExtra("WhichScreen") as CartCheckOut?
        cartCheckOut?.postCheckout = true
        val deliverTo = intent.getStringExtra("deliverTo")
        vendorId = intent.getLongExtra("vendorId", 0)
        isFromKit = intent.getBooleanExtra("isFromKit", false)

        toolbar.title = isAlternateAddress.ifElse(context.resources.getString(R.string.alternate_delivery_address), context.resources.getString(R.string.delivery_address))
        toolbar.subtitle = child.fullName

        // The view model is scoped to this activity, so it keeps its LiveData across configuration
        // changes, and the observers below re-bind to it.
        viewModel = ViewModelProviders.of(this).get(DeliveryAddressViewModel::class.java)
        addressListeners()


        // Name, phone, email and street default to the logged-in user's profile. A
        // DELIVERY_ADDRESS extra read later overwrites name, flat, street and landmark.
        val user = UserPreferenceManager.forUser(loggedInUserId, context).currentUser

        nameText.setText(user!!.firstName + " " + user.lastName)
        textPhoneNumber.setText(user.phone.nationalNumber)
        textEmail.setText(user.email)

        if (user.address != null) {
            flatNoText.setText(user.address.street)
            // A saved zip is only auto-applied when it is exactly six characters after trimming,
            // for example " 560001 " becomes "560001".
            if (!isExchangeOrReturnOrder && !user.address.zip.isNullOrEmpty() && user.address.zip.trim().length == 6) {
                // After a delay, clearPin(false) switches to the text pin input without grabbing
                // focus and resets the state and city. Setting the six-character text then fires
                // the TextWatcher in addressListeners, which starts a reverse zip lookup.
                pinRv.postDelayed({
                    clearPin(false)
                    pinEdiText.setText(user.address.zip.trim())
                }, 1000)

            }
        }
        // Only name, flat, street and landmark are copied straight into fields. The state, city
        // and pin of existingAddress are applied later by the list observers, once the matching
        // entries arrive.
        if (intent.hasExtra(DELIVERY_ADDRESS)) {
            existingAddress = intent.getSerializableExtra(DELIVERY_ADDRESS) as StoreOrderDeliveryAddress
            existingAddress?.let {
                if (it.fullName != null) {
                    nameText.setText(it.fullName)
                }
                if (it.flat != null) {
                    flatNoText.setText(it.flat)
                }
                if (it.street != null) {
                    colonyText.setText(it.street)
                }
                if (it.landmark != null) {
                    landmarkText.setText(it.landmark)
                }
            }
        }

        // A negative id arrives when the group is cleared. That case is ignored, so the layout
        // stays as it was.
        radioCollection.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId < 0)
                return@setOnCheckedChangeListener
            val radioBtn = group.findViewById<View>(checkedId) as RadioButton
            // The radio buttons are told apart by their view tag. "school" centers the radio
            // block, hides the address form and shows the second submit button.
            if (radioBtn.tag.toString() == "school") {
                checkIsAddress = true
                val relativeBtn = radioBtnLayout.layoutParams as RelativeLayout.LayoutParams
                relativeBtn.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                relativeBtn.addRule(RelativeLayout.CENTER_IN_PARENT)
                radioBtnLayout.layoutParams = relativeBtn
                val animation = AnimationUtils.loadAnimation(context, R.anim.enter_bottom_top)
                radioBtnLayout.animation = animation
                deliveryAddressScroll.visibility = View.GONE
                deliveredAddress2.visibility = View.VISIBLE

            } else if (radioBtn.tag.toString() == "address") {
                checkIsAddress = false
                val animation = AnimationUtils.loadAnimation(context, R.anim.enter_top_bottom)
                deliveryAddressScroll.visibility = View.VISIBLE
                deliveredAddress2.visibility = View.GONE
                deliveryAddressScroll.animation = animation
                val relativeBtn = radioBtnLayout.layoutParams as RelativeLayout.LayoutParams
                relativeBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                radioBtnLayout.layoutParams = relativeBtn
                val animation1 = AnimationUtils.loadAnimation(context, R.anim.enter_top_bottom)
                radioBtnLayout.animation = animation1
            }
        }


        // Both submit buttons take the same two paths. In school mode they post the cart check
        // directly with no address. In address mode they validate locally, and then the
        // isAddressValid observer decides whether checkout runs.
        deliveredAddress.setOnClickListener {
            Log.d("DeliveryAddressActivity", "buttonClicked=2=");
            if (checkIsAddress) {
                deliveredAddress.isEnabled = false
                deliveredAddress2.isEnabled = false
                deliveredAddress.isClickable = false
                deliveredAddress2.isClickable = false
                progressView.start()
                progressView.visibility = View.VISIBLE
                cartCheckOut?.isDeliverToAddress = false
                TaskExecutor.execute(
                    StoreTask.checkOutCartCheckTask(
                        context,
                        checkCartProductListener, cartCheckOut, loggedInUserId, vendorId
                    )
                )
            } else {
                // isValidAddress fails whenever stateName or cityName is null or blank, so the
                // non-null assertions on the next line only run with both set.
                if (isValidAddress()) {
                    viewModel.addressVerification(loggedInUserId, vendorId, countryName!!, stateName!!, cityName!!, pinCode)
                }
            }
        }

        // This is the button shown in school mode. Its handler disables only deliveredAddress, and
        // the cart listener re-enables that same button on success.
        deliveredAddress2.setOnClickListener {
            Log.d("DeliveryAddressActivity", "buttonClicked=1=");
            if (checkIsAddress) {
                deliveredAddress.isEnabled = false
                deliveredAddress.isClickable = false
                progressView.start()
                progressView.visibility = View.VISIBLE
                cartCheckOut?.isDeliverToAddress = false
                TaskExecutor.execute(
                    StoreTask.checkOutCartCheckTask(
                        context,
                        checkCartProductListener,
                        cartCheckOut,
                        loggedInUserId, vendorId
                    )
                )
            } else {
                if (isValidAddress()) {
                    viewModel.addressVerification(loggedInUserId, vendorId, countryName!!, stateName!!, cityName!!, pinCode)
                }
            }
        }


        // Alternate-address screens, and callers passing deliverTo "address" in any letter case,
        // force the address option and hide the radio block, so school delivery cannot be chosen.
        // toggle only fires when the option is not already checked.
        if (isAlternateAddress || deliverTo.equals("address", true)) {
            if (!deliveredToAddress.isChecked) {
                deliveredToAddress.toggle()
                radioBtnLayout.visibility = View.GONE
            }
        }


        // Shows the primary address read-only above the form so the user can see what the
        // alternate address adds to. Each part is skipped when null or empty.
        if (isAlternateAddress) {
            val htmlText = StringBuilder()
            htmlText.append("<b>Primary Address:</b><br/>")
            htmlText.appendLine()
            val primaryAddressJson = intent.getStringExtra("primaryAddress")!!
            // The JSON comes from navigateToAlternateAddress on the primary screen. A missing
            // extra fails at the non-null assertion on the line above.
            val address = Gson().fromJson<DeliveryAddress>(primaryAddressJson, object : TypeToken<DeliveryAddress>() {}.type)
            if (!address.fullName.isNullOrEmpty()) {
                htmlText.append("<b>${address.fullName}</b><br/>")
                htmlText.appendLine()
            }
            if (!address.flat.isNullOrEmpty()) {
                htmlText.append("${address.flat}, ")
                htmlText.appendLine()
            }
            if (!address.street.isNullOrEmpty()) {
                htmlText.append("${address.street}, ")
                htmlText.appendLine()
            }
            if (!address.landmark.isNullOrEmpty()) {
                htmlText.append("<br/>${address.landmark}, ")
                htmlText.appendLine()
            }
            if (!address.state.isNullOrEmpty()) {
                htmlText.append("<br/>${address.state}, ")
                htmlText.appendLine()
            }
            if (!address.city.isNullOrEmpty()) {
                htmlText.append("${address.city} - ${address.pincode}<br/>")
                htmlText.appendLine()
            }
            if (!address.mobileNumber.isNullOrEmpty()) {
                htmlText.append("<b>${address.mobileNumber}</b>")
                htmlText.appendLine()
            }
            if (!address.email.isNullOrEmpty()) {
                htmlText.append("<b>${address.email}</b>")
                htmlText.appendLine()
            }
            // HTML rendering ignores the newlines added by appendLine, so line breaks come only
            // from the br tags. FROM_HTML_MODE_LEGACY is passed on API 24 and later, and the
            // one-argument overload is used below that.
            txtNote.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(htmlText.toString(), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(htmlText.toString())
            txtNote.visibility = View.VISIBLE
            txtNoteDivider.visibility = View.VISIBLE

        }

        // Any non-true value, including null, hides and stops the progress view.
        viewModel.loading.observe(this, Observer { b ->
            if (b == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView?.stop()
            }
        })
        // This is the second half of the address submit. addressVerification posts true here when
        // the server accepts the country, state, city and pin, and only then does checkout build
        // the address.
        viewModel.isAddressValid.observe(this, Observer { b ->
            if (b == true) {
                checkout()
            } else {
                Toast.makeText(this, "Please select valid state, city and pin.", Toast.LENGTH_SHORT).show()
                progressView.visibility = View.GONE
                progressView?.stop()
            }

        })
        // The adapter is bound to the states list from addressListeners, so clear and addAll
        // rewrite that backing list in place.
        viewModel.stateList.observe(this, Observer { list: ArrayList<String>? ->
            stateArrayAdapter?.clear()
            // The placeholder is inserted into the delivered list itself. A list that already
            // holds it has been handled before, so returning here stops a second placeholder from
            // being added.
            if (list == null || list.contains("Choose a State"))
                return@Observer
            list.add(0, "Choose a State")
            Logger.logger("states list: ${list.size}")
            stateArrayAdapter?.addAll(list)
            var sStateIdx = -1
            // A manually loaded state list resets the city and pin spinners to their placeholders.
            // A list from the pin lookup instead takes index 1, the first real state after the
            // placeholder, for example ["Choose a State", "Kerala"] gives "Kerala".
            if (!isFromApi) {
                citySpinner.setSelection(0)
                pincodeSpinner.setSelection(0)
                cityName = ""
            } else {
                stateName = list[1]
                stateSpinner.setSelection(1)
            }

            // Preselects the state of the address being edited when it is in the list. The
            // placeholder sits at 0, so any real match has an index of 1 or more, and -1 means no
            // match.
            if (existingAddress != null && existingAddress!!.state != null && list.contains(existingAddress!!.state)) {
                sStateIdx = list.indexOf(existingAddress!!.state)
                stateName = list[sStateIdx]
            }
            stateArrayAdapter?.notifyDataSetChanged()
            if (sStateIdx > 0) {
                stateSpinner.setSelection(sStateIdx)
            }
        })

        // This mirrors the state observer for cities. After a pin lookup, index 1 is both stored
        // and selected. Otherwise the city resets to the placeholder, and the pin spinner always
        // resets.
        viewModel.cityList.observe(this, Observer { list ->
            cityArrayAdapter?.clear()
            if (list == null || list.contains("Choose a City"))
                return@Observer
            list.add(0, "Choose a City")
            cityArrayAdapter?.addAll(list)

            if (isFromApi) {
                cityName = list[1]
                citySpinner.setSelection(1)
            } else {
                citySpinner.setSelection(0)
            }

            pincodeSpinner.setSelection(0)
            var sCityIdx = -1
            if (existingAddress != null && existingAddress!!.city != null && list.contains(existingAddress!!.city)) {
                sCityIdx = list.indexOf(existingAddress!!.city)
                cityName = list[sCityIdx]
            }

            cityArrayAdapter?.notifyDataSetChanged()
            if (sCityIdx > 0) {
                citySpinner.setSelection(sCityIdx)
            }
        })

        // Only an exact true enables API mode, so a null value counts as false.
        viewModel.isFromApi.observe(this, Observer { fromApi ->
            isFromApi = fromApi == true
        })

        viewModel.error.observe(this, Observer { s ->
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        })

        // A failed pin lookup returns to manual entry. The state and city spinners become
        // clickable, the typed pin is cleared, and the text input hides while pinView shows again.
        // addressListeners then rebuilds the adapters and fetches states again.
        viewModel.pinError.observe(this, Observer { s ->
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
            citySpinner.isClickable = true
            stateSpinner.isClickable = true
            isFromApi = false
            pinView.visibility = View.VISIBLE
            btnCancel.visibility = View.VISIBLE
            pinEdiText.setText("")
            pinCode = ""
            pinInputEditTextLayout.visibility = View.INVISIBLE
            addressListeners()
        })

        // The pin list gets the same placeholder guard and preselection as the state and city
        // lists. Here the matched pin from the address being edited is also written to pinCode.
        viewModel.pinList.observe(this, Observer { list ->
            pinArrayAdapter?.clear()
            if (list == null || list.contains("Select pin code"))
                return@Observer
            list.add(0, "Select pin code")
            pinArrayAdapter?.addAll(list)

            pincodeSpinner.setSelection(0)
            var sPinIdx = -1
            if (existingAddress != null && existingAddress!!.pincode != null && list.contains(existingAddress!!.pincode)) {
                sPinIdx = list.indexOf(existingAddress!!.pincode)
                pinCode = list[sPinIdx]
            }

            pinArrayAdapter?.notifyDataSetChanged()
            if (sPinIdx > 0) {
                pincodeSpinner.setSelection(sPinIdx)
            }
        })

    }

    /**
     * Runs only after isAddressValid reports true. Text fields lose surrounding whitespace and
     * then commas, so " 12B, " is stored as "12B". The state, city and pin come from the tracked
     * selection, not from the spinners.
     */
    private fun checkout() {
        cartCheckOut?.isDeliverToAddress = true
        var deliveryAddress = DeliveryAddress()
        deliveryAddress.fullName = nameText.text.toString().trim().trim(',')
        // isValidAddress already required this to parse as a Long with ten digits. The round trip
        // drops leading zeros, so "09876543210" is sent as "9876543210".
        deliveryAddress.mobileNumber = textPhoneNumber.text.toString().toLong().toString()
        deliveryAddress.flat = flatNoText.text.toString().trim().trim(',')
        deliveryAddress.street = colonyText.text.toString().trim().trim(',')
        deliveryAddress.landmark = landmarkText.text.toString().trim().trim(',')
        deliveryAddress.pincode = pinCode
        deliveryAddress.city = cityName
        deliveryAddress.state = stateName
        deliveryAddress.email = textEmail.text.toString()
        deliveryAddress.isHomeAddress = setHome.isChecked
        // Exchange and return orders stop here. The address goes back to the caller under
        // INTENT_DELIVERY_ADDRESS_RESULT with RESULT_OK, and no cart check is sent.
        if (isExchangeOrReturnOrder) {
            val data = Intent()
            data.putExtra(INTENT_DELIVERY_ADDRESS_RESULT, deliveryAddress)
            setResult(Activity.RESULT_OK, data)
            finish()
            return
        }
        // Only the primary screen consults alternateAddressConfig. MANDATORY always opens the
        // alternate screen, OPTIONAL asks the user, and any other value submits at once. The
        // alternate screen always submits directly.
        if (!isAlternateAddress) {
            when (alternateAddressConfig) {
                AlternateAddressConfig.MANDATORY -> {
                    navigateToAlternateAddress(deliveryAddress)
                }
                AlternateAddressConfig.OPTIONAL -> {
                    // The Material dialog theme is used from API 21 onwards. Choosing No submits
                    // the primary address alone.
                    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert) else AlertDialog.Builder(context)
                    builder.setTitle("ALTERNATE ADDRESS").setMessage("Do you want to provide an alternate delivery address?")
                        .setPositiveButton("Yes") { dialog, which ->
                            navigateToAlternateAddress(deliveryAddress)
                        }.setNegativeButton("No") { dialog, which ->
                            submitAddress(deliveryAddress)
                        }.show()
                }
                else -> {
                    submitAddress(deliveryAddress)
                }
            }
        } else {
            submitAddress(deliveryAddress)
        }
    }

    /**
     * This method is called from init, and again from the pinError observer, so each call rebuilds
     * fresh lists and adapters and fetches states again. The spinner listeners, button text,
     * cancel button and pin TextWatcher are attached again on each call.
     */
    private fun addressListeners() {
        // New lists always start empty, so each placeholder check below is true and each list
        // begins with exactly its placeholder.
        states = ArrayList()
        cities = ArrayList()
        pins = ArrayList()
        if (!states!!.contains("Choose a State")) {
            states!!.add("Choose a State")
        }
        if (!cities!!.contains("Choose a City")) {
            cities!!.add("Choose a City")
        }
        if (!pins!!.contains("Select pin code")) {
            pins!!.add(0, "Select pin code")
        }
        // This condition holds whenever stateName is not null, including the initial empty string.
        // The city and pin spinners then stay non-clickable until the state listener enables them.
        if (stateName == "" || stateName != null) {
            citySpinner?.isClickable = false
            pincodeSpinner?.isClickable = false
        }
        // The request starts before the adapters exist. Results arrive later through the stateList
        // observer, which fills the adapter created on the next line.
        viewModel.getStates(loggedInUserId, vendorId, countryName!!)
        // The adapters wrap the lists just built, so later clear and addAll calls on an adapter
        // change these lists as well.
        stateArrayAdapter = ArrayAdapter(this, R.layout_2.address_spinner_item, states!!)
        stateSpinner.adapter = stateArrayAdapter

        pinArrayAdapter = ArrayAdapter(this, R.layout_2.address_spinner_item, pins!!)
        pincodeSpinner?.adapter = pinArrayAdapter

        cityArrayAdapter = ArrayAdapter(this, R.layout_2.address_spinner_item, cities!!)
        citySpinner?.adapter = cityArrayAdapter

        // Spinner also reports its initial selection. At position 0 the placeholder skips the city
        // fetch, but city and pin still become clickable.
        val stateListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position >= 0) {

                    stateName = stateSpinner.getItemAtPosition(position) as String
                    // In API mode the pin lookup has already supplied the city list, so the manual
                    // city fetch is skipped. A real manual pick fetches cities and drops any
                    // earlier pin.
                    if (stateName != "Choose a State" && !isFromApi) {
                        viewModel.getCities(loggedInUserId, vendorId, countryName!!, stateName!!)
                        pinCode = ""
                    }

                    citySpinner.isClickable = true
                    pincodeSpinner.isClickable = true
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // When stateName is the placeholder or empty, a real city can still trigger getPinCodes
        // with that value. Choosing the placeholder city does nothing.
        val cityListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position >= 0) {
                    cityName = citySpinner.getItemAtPosition(position) as String
                    // A manual city choice fetches its pins and clears pinCode until a pin is
                    // picked.
                    if (cityName != "Choose a City" && !isFromApi) {
                        viewModel.getPinCodes(loggedInUserId, vendorId, countryName!!, stateName!!, cityName!!)
                        pinCode = ""

                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // In API mode pinCode already holds the typed value, so a spinner pick does not overwrite
        // it. Any real pin, from either source, shows the cancel button that returns to text
        // entry.
        val pincodeListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position >= 0) {
                    val textPinCode = pincodeSpinner.getItemAtPosition(position) as String
                    if (!textPinCode.equals("Select pin code", true) && !isFromApi)
                        pinCode = textPinCode
                    if (!textPinCode.equals("Select pin code", true))
                        btnCancel.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        stateSpinner?.onItemSelectedListener = stateListener
        citySpinner?.onItemSelectedListener = cityListener
        pincodeSpinner?.onItemSelectedListener = pincodeListener
        // The button text depends on the flags read in init before this call: "Confirm Address"
        // for exchange or return, "Continue" on the alternate screen, otherwise the
        // deliver-to-this-address string.
        if (isExchangeOrReturnOrder)
            deliveredAddress.setText("Confirm Address")
        else
            deliveredAddress.setText(isAlternateAddress.ifElse("Continue", resources.getString(R.string.deliver_to_this_address)))
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clearPin()
            }
        })

        // The six-character check runs after every edit. Typing "56000" does nothing, while
        // "560001" starts a reverse lookup and sets pinCode at the same time.
        pinEdiText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 6) {
                    viewModel.reverseZipCode(loggedInUserId, vendorId, countryName!!, s.toString())
                    pinCode = s.toString()
                    pinInputEditTextLayout.isErrorEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Switches the pin area from the spinner view to free-text entry and drops the state, city and
     * pin so none is left over from the previous pin. The state and city spinners go back to their
     * placeholders and stay non-clickable until a lookup or pinError enables them.
     */
    private fun clearPin(requestFocus: Boolean = true) {
        pinView.visibility = View.INVISIBLE
        btnCancel.visibility = View.INVISIBLE
        pinInputEditTextLayout.visibility = View.VISIBLE
        if (requestFocus) {
            pinEdiText.requestFocus()
        }
        pinCode = ""
        stateName = ""
        cityName = ""
        citySpinner.setSelection(0)
        stateSpinner.setSelection(0)
        citySpinner.isClickable = false
        stateSpinner.isClickable = false
    }

    /**
     * This listener is shared by every cart check: the school-mode buttons and submitAddress. A
     * response with a non-empty message shows it first and navigates on dismissal, and an empty
     * message navigates at once.
     */
    private var checkCartProductListener = object : CustomListener.StringListener {
        override fun onSuccess(response: String, forUserId: Long) {
            progressView.stop()
            progressView.visibility = View.GONE
            // The response body is parsed whole into CheckOut, and its statusCode drives navigate.
            val checkOutResponse: CheckOut = Gson().fromJson(response, object : TypeToken<CheckOut>() {}.type)
            if (!checkOutResponse.message.isNullOrEmpty()){
                showDialog(checkOutResponse)}
            else
                navigate(checkOutResponse)
            // Both buttons disable deliveredAddress before the request, so it is re-enabled here
            // after any successful response.
            deliveredAddress.isClickable = true
            deliveredAddress.isEnabled = true
        }

        // A null message falls back to the generic no-data string.
        override fun onError(msg: String?) {
            progressView.stop()
            progressView.visibility = View.GONE
            deliveredAddress.isClickable = true
            deliveredAddress.isEnabled = true
            deliveredAddress2.isClickable = true
            deliveredAddress2.isEnabled = true
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onUnauthorized() {
            progressView.stop()
            progressView.visibility = View.GONE
            Toast.makeText(context, resources.getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show()
            deliveredAddress.isClickable = true
            deliveredAddress.isEnabled = true
            deliveredAddress2.isClickable = true
            deliveredAddress2.isEnabled = true
        }
    }

    /**
     * navigate runs from the dismiss listener, which fires for OK, back or an outside tap, so
     * dismissing the dialog in any way continues the flow. The OK handler also calls navigate, and
     * the dismiss that follows it then skips navigate.
     */
    fun showDialog(checkOut: CheckOut){
        val materialAlertDialog = AlertDialog.Builder(context)
        materialAlertDialog.setTitle("Message")
        materialAlertDialog.setMessage(checkOut.message)
        var navigated = false
        materialAlertDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                if (!navigated)
                    navigate(checkOut)
            }
        })
        materialAlertDialog.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                navigated = true
                navigate(checkOut)
            }
        })
        materialAlertDialog.show()
    }

    /**
     * Routes on the server status: 0 opens payment with the CheckOut under "tag_ids", 1 empties
     * the local cart and returns to the product list, 2 and 3 refresh the local cart and close
     * this screen, and 100 opens My Orders. Any other code leaves the user on this screen.
     */
    private fun navigate(checkOutResponse: CheckOut) {

        if (checkOutResponse.statusCode == 0) {
            val intent = Intent(context, PaymentGatewaySelectionActivity::class.java)
            intent.putExtra("child_details", child)
            intent.putExtra("tag_ids", checkOutResponse)
            intent.putExtra("isFromKit", isFromKit)
            intent.putExtra("vendorId", vendorId)
            context.startActivity(intent)

        } else if (checkOutResponse.statusCode == 1) {
            // Status 1 means the cart is empty, so the local copy for this child and vendor is
            // cleared before returning to the product list, which is brought to the top.
            db.removeAllProductFromCart(child.id, vendorId)
            val intent = Intent(context, StoreProductsListActivity::class.java)
            intent.putExtra("child_details", child)
            intent.putExtra("vendorId", vendorId)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            Toast.makeText(context, resources.getString(R.string.cart_is_empty), Toast.LENGTH_SHORT).show()

        } else if (checkOutResponse.statusCode == 2) {
            //cart_updated
            if (checkOutResponse.cartProducts != null && checkOutResponse.cartProducts!!.size > 0) {
                // Statuses 2 and 3 sync the local cart with the server's products and close this
                // screen so the user sees the changed cart. An empty or missing product list only
                // shows the toast.
                db.updateProduct(checkOutResponse.cartProducts, child.id, vendorId)
                db.addAllProductToCart(checkOutResponse.cartProducts, child.id, vendorId)
            }
            Toast.makeText(context, context.resources.getString(R.string.cart_items_has_been_changed), Toast.LENGTH_SHORT).show()
            finish()


        } else if (checkOutResponse.statusCode == 3) {
            //price_changed
            if (checkOutResponse.cartProducts != null && checkOutResponse.cartProducts!!.size > 0) {
                db.updateProduct(checkOutResponse.cartProducts, child.id, vendorId)
                db.addAllProductToCart(checkOutResponse.cartProducts, child.id, vendorId)
            }
            Toast.makeText(context, context.resources.getString(R.string.price_has_been_changed), Toast.LENGTH_SHORT).show()
            finish()
        } else if (checkOutResponse.statusCode == 100) {
            // Clear-top with single-top reuses an existing My Orders instance and removes the
            // screens above it, and then this screen finishes.
            val intent = Intent(context, MyOrdersActivity::class.java)
            intent.putExtra("child_details", child)
            intent.putExtra("vendorId", vendorId)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            finish()
        }
    }

    private var checkPhoneNumber = false

    /**
     * Every menu item is reported as handled. Only the home arrow does anything, and it just
     * finishes without returning a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
        }
        return true
    }


    /**
     * Opens a new instance of this screen with the primary address as JSON and INTENT_IS_ALTERNATE
     * set. The original intent's extras are copied, but the config ordinal and exchange flag are
     * not. The alternate screen never reads the config, because its checkout always goes straight
     * to submitAddress.
     */
    private fun navigateToAlternateAddress(deliveryAddress: DeliveryAddress) {
        val intent = Intent(this, DeliveryAddressActivity::class.java)
        intent.putExtra("child_details", getIntent().getSerializableExtra("child_details"))
        intent.putExtra("total_price", getIntent().getDoubleExtra("total_price", 0.00))
        intent.putExtra("tax", getIntent().getDoubleExtra("tax", 0.00))
        intent.putExtra("tag_ids", getIntent().getLongExtra("tag_ids", 0))
        intent.putExtra("WhichScreen", getIntent().getSerializableExtra("WhichScreen"))
        intent.putExtra("deliverTo", getIntent().getStringExtra("deliverTo"))
        intent.putExtra(INTENT_IS_ALTERNATE, true)
        intent.putExtra("isFromKit", isFromKit)
        intent.putExtra("vendorId", vendorId)
        intent.putExtra(INTENT_PRIMARY_ADDRESS, deliveryAddress.toJson())
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The string is encoded with Kotlin's default UTF-8 and decoded with a strict US-ASCII
     * decoder. Any character at or above 0x80 produces bytes the decoder rejects, so "José"
     * returns false and "Jose" returns true.
     */
    fun isPureAscii(v: String): Boolean {
        val asciiEncoder = Charset.forName("US-ASCII").newDecoder()
        return try {
            asciiEncoder.decode(ByteBuffer.wrap(v.toByteArray())).toString()
            true
        } catch (e: CharacterCodingException) {
            false
        }
    }

    /**
     * The empty error string still makes the TextView show its error icon. The red prompt replaces
     * the spinner's displayed text until the next selection rebinds the view.
     */
    private fun setError(spinner: Spinner, from: String) {
        val error: TextView = spinner.selectedView as TextView
        error.error = ""
        error.setTextColor(Color.RED)
        error.text = "Please select a valid $from"
    }

    /**
     * Every field is checked rather than stopping at the first failure, so all errors show at
     * once, and fields that pass have their error cleared. The state, city and pin come from the
     * tracked selection variables, not from the views.
     */
    private fun isValidAddress(): Boolean {
        val fullName = nameText.text.toString()
        var valid = true
        // This trim drops every character up to and including space, so input made only of spaces
        // or control characters counts as empty.
        if (TextUtils.isEmpty(fullName.trim { it <= ' ' })) {
            nameInputLayout.error = resources.getString(R.string.please_enter_full_name)
            valid = false
        } else {
            if (!isPureAscii(nameText.text.toString())){
                nameInputLayout.error = "Invalid name"
                valid = false
            }else
            nameInputLayout.error = ""
        }

        if (TextUtils.isEmpty(textEmail.text.toString().trim { it <= ' ' }) || !IOUtils.isEmail(textEmail.text.toString())) {
            emailInputLayout.error = resources.getString(R.string.please_enter_valid_email)
            valid = false
        } else{
            if (!isPureAscii(textEmail.text.toString())){
                emailInputLayout.error = "Invalid email"
                valid = false
            }else
            emailInputLayout.error = ""
        }

        // A valid number must parse as a Long whose value has exactly ten digits. "0987654321"
        // parses to 987654321, which has nine digits, and is rejected.
        if (TextUtils.isEmpty(textPhoneNumber.text.toString()) || !(textPhoneNumber.text.toString().toLongOrNull() != null && textPhoneNumber.text.toString().toLong().toString().length == 10)) {
            phoneNumberInputLayout.error = resources.getString(R.string.please_enter_valid_phone_number)
            valid = false
        } else {
            if (!isPureAscii(textPhoneNumber.text.toString())){
                phoneNumberInputLayout.error = "Invalid phone number"
                valid = false
            }else {
                phoneNumberInputLayout.error = ""
                // Rewrites the field with the parsed value so leading zeros vanish before checkout
                // reads it again.
                textPhoneNumber.setText((textPhoneNumber.text.toString().toLongOrNull()?:textPhoneNumber.text.toString()).toString())
            }
        }

        // The pin is only required for the Euro and School_Diary flavors. It must parse as an Int
        // of six digits, so "012345" fails because it parses to 12345. Other flavors never flag
        // the pin.
        val isInvalidPinCode =if(Constants.APP_FLAVOR == Constants.AppFlavor.Euro || Constants.APP_FLAVOR == Constants.AppFlavor.School_Diary) {
            pinCode.toIntOrNull().let {
                pinCode.equals("Select pin code", true) || it == null || it.toString().length != 6 || pinCode == ""
        }} else false
        if (isInvalidPinCode) {
            setError(pincodeSpinner, "pin code")
            pinInputEditTextLayout.error = resources.getString(R.string.please_enter_pincode)
            valid = false
        }
        if (TextUtils.isEmpty(flatNoText.text.toString().trim().trim(','))) {
            flatInputLayout.error = resources.getString(R.string.please_enter_flat_house_no)
            valid = false
        } else {
            if (!isPureAscii(flatNoText.text.toString())){
                flatInputLayout.error = "Invalid flat or house no"
                valid = false
            }else
            flatInputLayout.error = ""

        }
        if (TextUtils.isEmpty(colonyText.text.toString().trim().trim(','))) {
            colonyInputLayout.error = resources.getString(R.string.please_enter_colony)
            valid = false
        } else{
            if (!isPureAscii(colonyText.text.toString())){
                colonyInputLayout.error = "Invalid colony or street"
                valid = false
            }else
            colonyInputLayout.error = ""

        }

        // Both the city and state checks treat null, blank and the placeholder (in any letter
        // case) as missing.
        if (cityName.isNullOrBlank() || cityName.equals("Choose a City", true) || cityName == "") {
            setError(citySpinner, "city")
            valid = false
        }

        if (stateName.equals("Choose a State", true) || stateName.isNullOrBlank() || stateName == "") {
            setError(stateSpinner, "state")
            valid = false
        }

        return valid
    }

    /**
     * On the alternate screen the primary address is rebuilt from the intent JSON and sent
     * together with the new one. Otherwise the address goes out alone. In both cases the cart
     * check result goes through checkCartProductListener.
     */
    private fun submitAddress(deliveryAddress: DeliveryAddress) {
        if (isAlternateAddress) {
            cartCheckOut?.deliveryAddress = Gson().fromJson<DeliveryAddress>(intent.getStringExtra(INTENT_PRIMARY_ADDRESS)!!, object : TypeToken<DeliveryAddress>() {}.type)
            cartCheckOut?.alternateDeliveryAddress = deliveryAddress
        } else {
            cartCheckOut?.deliveryAddress = deliveryAddress
        }
        deliveredAddress.isEnabled = false
        deliveredAddress.isClickable = false
        progressView.start()
        progressView.visibility = View.VISIBLE
        // Runs the same cart check as school mode, except that checkout has already set
        // isDeliverToAddress to true.
        TaskExecutor.execute(StoreTask.checkOutCartCheckTask(context, checkCartProductListener, cartCheckOut, loggedInUserId, vendorId))
    }

    /**
     * Read from the intent at the start of init and then consulted by addressListeners, the zip
     * auto-fill and checkout.
     */
    var isExchangeOrReturnOrder = false

    /**
     * Set only from the DELIVERY_ADDRESS extra. The state, city and pin list observers use its
     * values to preselect entries and fill the tracked selection.
     */
    private var existingAddress: StoreOrderDeliveryAddress? = null

    fun initForExchangeOrReturnOrder() {
    }

}

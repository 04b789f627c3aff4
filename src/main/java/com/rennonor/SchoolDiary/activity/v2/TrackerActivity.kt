package com.rennonor.SchoolDiary.activity.v2

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Property
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v3.RouteAlertRadiusSelectorActivity
import com.rennonor.SchoolDiary.network.NetworkUtils
import com.rennonor.SchoolDiary.observers.ITrackerLocationListener
import com.rennonor.SchoolDiary.observers.TrackerLocationListener
import com.rennonor.SchoolDiary.observers.TrackerLocationListenerState
import com.rennonor.SchoolDiary.pojo.RouteStopAlertDialogPojo
import com.rennonor.SchoolDiary.pojo.TripSubscription
import com.rennonor.SchoolDiary.util.LatLngInterpolator
import com.rennonor.SchoolDiary.viewmodels.TrackerActivityViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * The live bus map of a parent: the trips now on the road at their last known locations (trips/activeroutes),
 * then, once the tracking hub has given this device a connection id, the subscribed trips' stops, and each
 * location the hub sends moves its bus. Stop alerts lists the children's stops with their alert radius; a stop opens
 * its radius selector.
 */
class TrackerActivity : AppCompatActivity(), CoroutineScope {

    private val sJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val loggedInUserId: Long = AppRennonor.getLoggedInUserId()
    lateinit var trackerActivityViewModel: TrackerActivityViewModel
    lateinit var trackerLocationListener: ITrackerLocationListener

    private var googleMap: GoogleMap? = null
    /** The last position of each route's bus, by route id; shown as markers once the map is ready. */
    val busPositions = LinkedHashMap<Long, LatLng>()
    private val busTitles = HashMap<Long, String>()
    private val markers = HashMap<Long, Marker>()
    private var subscribedTrips: List<TripSubscription> = emptyList()

    private lateinit var txtNoTrip: TextView
    private lateinit var txtConnection: TextView
    private lateinit var progressBar: ProgressBar

    private val linearInterpolator = object : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng =
            LatLng((b.latitude - a.latitude) * fraction + a.latitude, (b.longitude - a.longitude) * fraction + a.longitude)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracker)
        txtNoTrip = findViewById(R.id.txtNoTrip)
        txtConnection = findViewById(R.id.txtConnection)
        progressBar = findViewById(R.id.progressBar)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_alert).setOnClickListener { trackerActivityViewModel.loadRouteStops(loggedInUserId) }

        trackerActivityViewModel = ViewModelProviders.of(this).get(TrackerActivityViewModel::class.java)
        trackerActivityViewModel.showProgress.observe(this, Observer { progressBar.visibility = if (it == true) View.VISIBLE else View.GONE })
        trackerActivityViewModel.activeTrips.observe(this, Observer { trips ->
            txtNoTrip.visibility = if (trips.isNullOrEmpty()) View.VISIBLE else View.GONE
            trips?.forEach { addOrUpdateMarker(it.lastKnownLocation.latitude, it.lastKnownLocation.longitude, it.routeId, it.name) }
        })
        trackerActivityViewModel.subscribedTrips.observe(this, Observer { trips ->
            subscribedTrips = trips
            drawSubscribedTrips()
        })
        trackerActivityViewModel.routeStops.observe(this, Observer { stops -> showRouteStops(stops) })
        trackerActivityViewModel.loadError.observe(this, Observer {
            Toast.makeText(this, getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show()
        })

        val prefs = UserPreferenceManager.forUser(loggedInUserId, this)
        trackerLocationListener = TrackerLocationListener(lifecycle, NetworkUtils.toServer(SIGNALR_URL))
        trackerLocationListener.onRouteUpdateCallback = TrackerActivityOnCreateRouteUpdateClosure(this)
        trackerLocationListener.onConnectionIdChangedCallback = TrackerActivityOnCreateConnectionIdClosure(this, prefs)
        trackerLocationListener.onStateChangedCallback = { state -> showState(state) }
        lifecycle.addObserver(trackerLocationListener as TrackerLocationListener)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync { map ->
            googleMap = map
            for ((routeId, position) in busPositions) {
                addOrUpdateMarker(position.latitude, position.longitude, routeId, null)
            }
            drawSubscribedTrips()
        }
        trackerActivityViewModel.loadActiveRoutes(loggedInUserId)
    }

    private fun showState(state: TrackerLocationListenerState) {
        txtConnection.setText(
            when (state) {
                TrackerLocationListenerState.Connected -> R.string.tracker_live
                TrackerLocationListenerState.Connecting, TrackerLocationListenerState.Reconnecting -> R.string.tracker_connecting
                TrackerLocationListenerState.Disconnected -> R.string.tracker_offline
            }
        )
    }

    private fun showRouteStops(stops: ArrayList<RouteStopAlertDialogPojo>) {
        if (stops.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_route_stops), Toast.LENGTH_SHORT).show()
            return
        }
        val items = stops.map { getString(R.string.route_stop_name, it.routeName, it.stopName) + "\n" + it.alertText }
        AlertDialog.Builder(this)
            .setTitle(R.string.choose_stop_alert)
            .setItems(items.toTypedArray()) { _, which ->
                startActivity(Intent(this, RouteAlertRadiusSelectorActivity::class.java)
                    .putExtra(RouteAlertRadiusSelectorActivity.ROUTE_STOP, Gson().toJson(stops[which])))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Puts the bus of the route at the location, or moves it there. */
    fun addOrUpdateMarker(latitude: Double, longitude: Double, routeId: Long, title: String?) {
        val position = LatLng(latitude, longitude)
        busPositions[routeId] = position
        if (title != null) busTitles[routeId] = title
        val map = googleMap ?: return
        val marker = markers[routeId]
        if (marker == null) {
            map.addMarker(MarkerOptions().position(position).title(busTitles[routeId]))?.let { markers[routeId] = it }
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
        } else {
            animateMarkerToICS(marker, position, linearInterpolator)
        }
    }

    private fun animateMarkerToICS(marker: Marker, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator) {
        val property = Property.of(Marker::class.java, LatLng::class.java, "position")
        ObjectAnimator.ofObject(marker, property, TrackerActivityAnimateMarkerToICSTypeEvaluatorClosure(latLngInterpolator), finalPosition)
            .setDuration(3000)
            .start()
    }

    private fun drawSubscribedTrips() {
        for (trip in subscribedTrips) {
            trip.lastKnownLocation?.let { addOrUpdateMarker(it.latitude, it.longitude, trip.routeId, trip.name) }
            val map = googleMap ?: continue
            val stops = trip.stops ?: continue
            for (stop in stops) {
                map.addMarker(MarkerOptions().position(LatLng(stop.latitude, stop.longitude)).alpha(0.6f))
            }
            map.addPolyline(PolylineOptions().addAll(stops.map { LatLng(it.latitude, it.longitude) }))
        }
    }

    override fun onDestroy() {
        sJob.cancelChildren()
        super.onDestroy()
    }

    companion object {
        /** The tracking hub; its path goes to the schooldiary.server setting where set, as every request's does. */
        const val SIGNALR_URL = "https://api.service.example/trackerhub"
    }
}

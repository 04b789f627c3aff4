package com.rennonor.SchoolDiary.activity.v3

import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.FocusView
import com.rennonor.SchoolDiary.models.ChildRouteDetails
import com.rennonor.SchoolDiary.pojo.RouteStopAlertDialogPojo
import kotlin.coroutines.CoroutineContext
import kotlin.math.cos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Chooses the alert radius of a bus stop of the parent's children (the stop comes from the tracker's list, as JSON
 * under ROUTE_STOP): the map shows the stop under the clear circle of a FocusView; zooming the map widens or narrows
 * the area in the circle, and Save posts that radius (child/routealert) for each child of the stop, on the stop's
 * direction of the route (the other direction is left as it is).
 */
class RouteAlertRadiusSelectorActivity : AppCompatActivity(), CoroutineScope {

    private val sJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    lateinit var routeStop: RouteStopAlertDialogPojo

    /** The stop's alert radius now, in metres: the circle shows it first. */
    val defaultDistance: Long
        get() = if (routeStop.isOutRoute) routeStop.outRouteAlertDistance else routeStop.inRouteAlertDistance

    /** The radius chosen, in metres (whole hundreds). */
    var chosenDistance: Long = 0
        private set

    private var googleMap: GoogleMap? = null
    private lateinit var txtRadius: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_alert_radius_selector)
        routeStop = Gson().fromJson(intent.getStringExtra(ROUTE_STOP), RouteStopAlertDialogPojo::class.java)
        findViewById<TextView>(R.id.txtStopName).text = getString(R.string.route_stop_name, routeStop.routeName, routeStop.stopName)
        txtRadius = findViewById(R.id.txtRadius)
        progressBar = findViewById(R.id.progressBar)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btnSave).setOnClickListener { saveRadius() }
        showDistance(defaultDistance)

        val stop = LatLng(routeStop.stopLocation.latitude, routeStop.stopLocation.longitude)
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync { map ->
            googleMap = map
            map.uiSettings.isScrollGesturesEnabled = false
            map.addMarker(MarkerOptions().position(stop).title(routeStop.stopName))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(stop, 15f))
            map.setOnCameraMoveListener(CameraMoveListener { txtRadius.text = radiusText(circleDistance(map)) })
            map.setOnCameraIdleListener(CameraIdleListener { showDistance(circleDistance(map)) })
        }
        findViewById<View>(R.id.circleOverlay).post(RevealRunnable(this))
    }

    /** Zooms the map so that the circle holds the stop's area of the given radius (metres); padding in pixels. */
    fun centerMap(distance: Long, padding: Int) {
        val map = googleMap ?: return
        val stop = routeStop.stopLocation
        val latitudeDelta = distance / METRES_PER_DEGREE
        val longitudeDelta = latitudeDelta / cos(Math.toRadians(stop.latitude))
        val bounds = LatLngBounds(
            LatLng(stop.latitude - latitudeDelta, stop.longitude - longitudeDelta),
            LatLng(stop.latitude + latitudeDelta, stop.longitude + longitudeDelta)
        )
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
    }

    /** The radius that the circle holds on the map now, in metres. */
    private fun circleDistance(map: GoogleMap): Long {
        val overlay = findViewById<FocusView>(R.id.circleOverlay)
        val centre = map.cameraPosition.target
        val edge = map.projection.fromScreenLocation(Point((overlay.width / 2 + overlay.circleRadius).toInt(), overlay.height / 2))
        val result = FloatArray(1)
        Location.distanceBetween(centre.latitude, centre.longitude, edge.latitude, edge.longitude, result)
        return result[0].toLong()
    }

    /** Takes the radius (metres, to the nearest hundred) as the one chosen and shows it. */
    fun showDistance(metres: Long) {
        chosenDistance = (metres + 50) / 100 * 100
        txtRadius.text = radiusText(chosenDistance)
    }

    private fun radiusText(metres: Long) = getString(R.string.alert_radius_km, ((metres + 50) / 100).toDouble() / 10)

    private fun saveRadius() {
        val alertTask = (application as AppRennonor).dataTasksComponent.childRouteServiceTask
        progressBar.visibility = View.VISIBLE
        launch {
            var saved = true
            for (childId in routeStop.childrenIds) {
                val details = if (routeStop.isOutRoute) ChildRouteDetails(childId, null, chosenDistance)
                else ChildRouteDetails(childId, chosenDistance, null)
                saved = alertTask.postAlertRequest(details) && saved
            }
            progressBar.visibility = View.GONE
            if (saved) {
                Toast.makeText(this@RouteAlertRadiusSelectorActivity, R.string.alert_radius_saved, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            } else {
                Toast.makeText(this@RouteAlertRadiusSelectorActivity, R.string.please_check_network_connection, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        sJob.cancelChildren()
        super.onDestroy()
    }

    companion object {
        /** The stop (a RouteStopAlertDialogPojo as JSON). */
        const val ROUTE_STOP = "route_stop"
        private const val METRES_PER_DEGREE = 111320.0
    }
}

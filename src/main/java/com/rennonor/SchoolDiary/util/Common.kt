/*
 * Turns an Android menu XML resource into a list of HomeMenu entries for one user, keeping only
 * the items that user's modules and permissions allow, and also holds small UI, image-loading and
 * form helpers. parseXml loads the user's modules and permission ids from UserPreferenceManager
 * into the two shared fields, then walks the XML and asks checkMenuItem and checkPermission about
 * each item. Those two checks read only the shared fields, so they return false until parseXml has
 * run and afterwards answer for whichever user was parsed last. The remaining helpers are
 * independent of that state, apart from isValidMenuItem, which builds on the same two checks.
 */
package com.rennonor.SchoolDiary.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest
import com.rennonor.SchoolDiary.pojo.HomeMenu
import com.rennonor.SchoolDiary.pojo.Module
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * XML to POJO parser helper class
 */

object Common {
    // PER user
    private var modules: List<Module>? = null
    /**
     * Permission ids of the user last passed to parseXml; null until then, which makes
     * checkPermission return false.
     */
    private var serverPermission: List<Int>? = null

    /**
     * Eight placeholder drawables; getPlaceholder's modulo 8 depends on this array holding exactly
     * eight entries.
     */
    private val resources = arrayOf(R.drawable.i1, R.drawable.i2, R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6, R.drawable.i7, R.drawable.i8)

    /**
     * Builds the menu list for forUserId from the menu resource id. Everything runs inside one try
     * block, so any failure, such as a missing current user or a bad attribute, is printed and the
     * items gathered so far are returned, possibly an empty list.
     */
    fun parseXml(context: Context, menu: Int,forUserId:Long): ArrayList<HomeMenu> {

        val homeMenus = ArrayList<HomeMenu>()
        try {
            //GET PERMISSION AND MODULE FOR USER
            val userPreferencesManager = UserPreferenceManager.forUser(forUserId,context)
            // currentUser!! throws before the assignment when there is no current user, so modules
            // then keeps the previous user's value while the method returns an empty list.
            modules = userPreferencesManager.currentUser!!.modules
            serverPermission = userPreferencesManager.permissions

            val parser = context.getResources().getXml(menu)
            // The parser starts at START_DOCUMENT; this step moves to the first real event before
            // the loop reads eventType.
            parser.next()

            var currentMenu: HomeMenu

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name
                    // Only item tags become menu entries; the enclosing menu tag and END_TAG
                    // events are passed over.
                    if (tag == "item") {
                        var title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title")
                        if (title.contains("/")) {
                            // A value of the form "type/name" is split on "/" and element 1 is
                            // taken as a field name of the generated R class, whose int value is
                            // read by reflection. For example, "@drawable/home" gives the token
                            // "home", and the field's id is stored as decimal text.
                            val tokens = title.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            title = R.string::class.java.getField(tokens[1]).getInt(null).toString()

                        }
                        var icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon")
                        if (icon.contains("/")) {
                            val tokens = icon.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            icon = R.drawable::class.java.getField(tokens[1]).getInt(null).toString()

                        }
                        var id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id")
                        if (id.contains("/")) {
                            val tokens = id.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            id = R.id::class.java.getField(tokens[1]).getInt(null).toString()

                        }

                        // Module key and colour are carried in titleCondensed and alphabeticShortcut
                        val key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "titleCondensed")
                        val color = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "alphabeticShortcut")


                        currentMenu = HomeMenu()
                        // The id attribute is either "@" plus a numeric id or the decimal text
                        // produced above; removing "@" lets both parse as an Int, and text that is
                        // not numeric throws NumberFormatException, which ends the whole parse.
                        val menuId =  id!!.replace("@", "").toInt();
                        currentMenu.setMenuId(menuId)
                        currentMenu.setTitle(resourceIdToString(context, title))

                        // Same "@" stripping as the id: the remaining digits are taken as a
                        // drawable resource id.
                        currentMenu.setIcon(context.getResources().getDrawable(Integer.valueOf(icon!!.replace("@", ""))))
                        currentMenu.setColor(resourceIdToString(context, color))
                        currentMenu.setKey(resourceIdToString(context, key))

                        // The downloads entry is recognised by its localized title text, compared
                        // ignoring case, and needs only the My_Downloads permission, with no
                        // module check.
                        if(currentMenu.getTitle().equals(AppRennonor.getAppContext()!!.resources.getString(R.string.my_downloads),true)){
                            if(checkPermission(Constants.Permission.My_Downloads.value))
                            homeMenus.add(currentMenu)

                        }
                        else if (currentMenu.getKey().equals("ECBA73",true)) {
                            // Each known key needs two things: a module with that key among the
                            // user's modules (compared ignoring case) and the matching permission
                            // id from the server list. Failing either one drops the item, and the
                            // branches that follow repeat this pattern key by key.
                            if (checkMenuItem("ECBA73") && checkPermission(Constants.Permission.Messages_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("4FA137",true)) {
                            if (checkMenuItem("4FA137") && checkPermission(Constants.Permission.NoticeBoard_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("FBF617",true)) {
                            if (checkMenuItem("FBF617") && checkPermission(Constants.Permission.Events_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("0FAA32",true)) {
                            if (checkMenuItem("0FAA32") && checkPermission(Constants.Permission.Attendance_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }

                        else if (currentMenu.getKey().equals("SKL7HJ2",true)) {
                            if (checkMenuItem("SKL7HJ2") && checkPermission(Constants.Permission.StaffAttendance_Update.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("8C5167",true)) {
                            if (checkMenuItem("8C5167") && checkPermission(Constants.Permission.Route_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("874134",true)) {
                            if (checkMenuItem("874134") && checkPermission(Constants.Permission.DayCare_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("384C07",true)) {
                            if (checkMenuItem("384C07") && checkPermission(Constants.Permission.Contacts_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("1694E2",true)) {
                            if (checkMenuItem("1694E2") && checkPermission(Constants.Permission.Fees_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("4D6S7U",true)) {
                            if (checkMenuItem("4D6S7U") && checkPermission(Constants.Permission.PerformanceReport_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("67THB25",true)) {
                            if (checkMenuItem("67THB25") && checkPermission(Constants.Permission.WeeklyPlanner_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("OTF0TQT",true)) {
                            if (checkMenuItem("OTF0TQT") && checkPermission(Constants.Permission.Library_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("KXNH8AZ",true)) {
                            if (checkMenuItem("KXNH8AZ") && checkPermission(Constants.Permission.Store_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("48FT54Y",true)) {
                            if (checkMenuItem("48FT54Y") && checkPermission(Constants.Permission.TransferCertificate_view.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("H85RXNQ",true)) {
                            if (checkMenuItem("H85RXNQ") && checkPermission(Constants.Permission.Observation_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("IM4SHKY",true)) {
                            if (checkMenuItem("IM4SHKY") && checkPermission(Constants.Permission.Vaccination_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }else if (currentMenu.getKey().equals("ECBA73",true)) {
                            if (checkMenuItem("ECBA73") && checkPermission(Constants.Permission.Messages_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("EX5LINK",true)) {
                            if (checkMenuItem("EX5LINK") && checkPermission(Constants.Permission.Cctv_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("EA9C8R",true)) {
                            if (checkMenuItem("EA9C8R") && checkPermission(Constants.Permission.Survey_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("1CD4BT",true)) {
                            if (checkMenuItem("1CD4BT") && checkPermission(Constants.Permission.Quiz_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("AA476B",true)) {
                            if (checkMenuItem("AA476B") && checkPermission(Constants.Permission.Approval_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("WHZ18D2",true)) {
                            if (checkMenuItem("WHZ18D2") && checkPermission(Constants.Permission.Whizzards_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("INC4DT6",true)) {
                            if (checkMenuItem("INC4DT6") && checkPermission(Constants.Permission.Incident_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("5VC4RA",true)) {
                            if (checkMenuItem("5VC4RA") && checkPermission(Constants.Permission.VirtualClassroom_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("GH7H67V",true)) {
                            if (checkMenuItem("GH7H67V") && checkPermission(Constants.Permission.ChildPickup_View.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                        else if (currentMenu.getKey().equals("48FT54Y",true)) {
                            if (checkMenuItem("48FT54Y") && checkPermission(Constants.Permission.TransferCertificate_view.getValue())) {
                                homeMenus.add(currentMenu)
                            }
                        } else {

                            //CHECK PER MENU
                            val moduleKeys = userPreferencesManager.moduleKeys
                            // Items whose key matches no branch above are checked against the
                            // user's module keys with a case-sensitive contains. An empty key list
                            // lets every such item through, so a user with no module keys sees all
                            // unlisted items.
                            if (moduleKeys.size == 0 || moduleKeys.contains(currentMenu.getKey())) {
                                homeMenus.add(currentMenu)
                            }
                        }
                    }
                }
                // Advancing at the end of every pass, whatever the event type, is what moves the
                // loop forward until END_DOCUMENT.
                eventType = parser.next()
            }
        } catch (e: Exception) {
            // The exception is only printed; callers cannot tell a failed parse from a user who
            // simply has no visible items.
            e.printStackTrace()
        }


        return homeMenus

    }


    /**
     * Convert resource id in to string
     *
     * @param context context used to read resources
     * @param text input string, a resource id when it contains "@"
     * @return string from resource
     */
    private fun resourceIdToString(context: Context, text: String): String {
        // Text without "@" is returned unchanged as a literal. Otherwise "@" is removed and the
        // rest is read as a string resource id, so "@2131755" looks up resource 2131755, and text
        // that is not numeric throws NumberFormatException.
        var text = text
        if (!text.contains("@")) {
            return text
        }

        text = text.replace("@", "")
        return context.getResources().getString(Integer.valueOf(text))
    }

    fun getDrwableByName(context: Context, name: String): Drawable {
        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
        // Resources.NotFoundException, so the name must exist in this package.
        var drawable = context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()))

        return drawable

    }

    /**
     * Downloads and decodes an image on the calling thread, so it has to run off the Android main
     * thread. It returns null on a malformed URL or an I/O error. The connection is closed in
     * finally whether or not decoding succeeds.
     */
    fun drawableFromUrl(url: String): Drawable? {
        val x: Bitmap
        var connection: HttpURLConnection
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connect()
                val input = connection.inputStream
                // use closes the input stream even if decodeStream throws.
                x = input.use { BitmapFactory.decodeStream(it) }
                return BitmapDrawable(x)
            } finally {
                connection.disconnect()
            }

        } catch (e: MalformedURLException) {
            e.printStackTrace()

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    // Task to retrieve a drawable from a URL
    class MyAsyncTask(val url: String) : AsyncTask<Void, Int, Drawable>() {


        /**
         * Runs the same fetch and decode as drawableFromUrl, but on the AsyncTask background
         * thread, and returns null on a malformed URL or an I/O error.
         */
        override fun doInBackground(vararg arg0: Void): Drawable? {
            val x: Bitmap
            val connection: HttpURLConnection
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connect()
                    val input = connection.inputStream
                    x = input.use { BitmapFactory.decodeStream(it) }
                    return BitmapDrawable(x)
                } finally {
                    connection.disconnect()
                }

            } catch (e: MalformedURLException) {
                e.printStackTrace()

            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Shows the up button and sets the title. supportActionBar!! throws if the activity has no
     * action bar. A null subtitle leaves any existing subtitle as it was; a non-null one is set
     * both on the action bar and through the activity's setSubTitle.
     */
    fun showActionBar(activity: BaseActivity, title: String?, subtitle: String?): ActionBar {
        val actionBar = activity.getSupportActionBar()
        // Enabling HomeButton.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        activity.title = title
        if (subtitle != null) {
            actionBar.subtitle = subtitle
            activity.setSubTitle(subtitle)

        }
        return actionBar
    }
    /**
     * Same steps as the BaseActivity overload, for BaseFragmentActivity.
     */
    fun showActionBar(activity: BaseFragmentActivity, title: String?, subtitle: String?): ActionBar {
        val actionBar = activity.supportActionBar
        // Enabling HomeButton.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        activity.title = title
        if (subtitle != null) {
            actionBar.subtitle = subtitle
            activity.setSubTitle(subtitle)

        }
        return actionBar
    }

    // Return placeholder image picked by position
    fun getPlaceholder(position: Int): Int {
        // Cycles through the eight placeholders by position. For example, position 10 gives 10 % 8
        // = 2, the third drawable. A negative position gives a negative remainder and throws
        // ArrayIndexOutOfBoundsException.
        return resources[position % 8]
    }

    fun setIndicatorTo(context: Context, textView: TextView) {

        var img = context.getResources().getDrawable(R.drawable.bluedot)
        // setCompoundDrawables draws using the bounds already set on the drawable, so without
        // these explicit 20 by 20 bounds the dot would not be sized.
        img.setBounds(0, 0, 20, 20)
        textView.setCompoundDrawables(null, null, img, null)

    }

    //set attendance Indicator
    fun setIndicatorTo(context: Context, textView: TextView, size: Int) {
        // Shows the present icon and a progress label built from the tag count plus one. For
        // example, a tag of 2 and a size of 5 gives the fill_for text followed by "3/5", and a
        // null tag gives "1/5". The tag itself is left unchanged; setTagTo is what advances it.
        var text = textView.text.toString()
        var img = context.getResources().getDrawable(R.drawable.present)
        img.setBounds(0, 0, 25, 25)
        textView.setCompoundDrawables(null, null, img, null)
        // The tag must hold an Int, otherwise the cast throws ClassCastException.
        val count = if ((textView.getTag() != null)) textView.getTag() as Int + 1 else 1
        textView.setText(context.getResources().getString(R.string.fill_for) + " " + (count) + "/" + size)


    }

    fun setTagTo(view: TextView) {
        // Starts the counter at 1 on the first call and adds 1 on each later call; this is the
        // same counter setIndicatorTo reads.
        if (view.getTag() == null)
            view.setTag(1)
        else
            view.setTag(view.getTag() as Int + 1)

    }

    //Navigates to the help section based on provided url string
    fun navigateToHelp(context: Context, url: String) {
        // Opens the URL in any app that handles ACTION_VIEW and also passes it as the "link"
        // extra. startActivity throws ActivityNotFoundException if no app can handle the URL.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        i.putExtra("link", url)
        context.startActivity(i)
    }

    //Method to check if any data field is visible or not
    fun checkDataFieldOrNot(requests: ArrayList<FieldEntryRequest>): Boolean {
        // Returns true if any request's first header has at least one field that is not hidden,
        // and false for an empty list. Only headers[0] of each request is checked, and a request
        // with no headers throws IndexOutOfBoundsException.
        var result = false

        for (fieldEntryRequest in requests) {
            val header = fieldEntryRequest.headers.get(0)

            for (entryRequest in header.fields) {
                if (!entryRequest.isHidden) {
                    result = true
                    // break leaves only the inner loop; the outer loop keeps going, but result
                    // stays true once set.
                    break
                }

            }
        }

        return result
    }

    //Manages visible entries for a field
    //If key is present in the visibleEntires array list,key will be set to visible true
    fun manageVisibleEntries(requests: ArrayList<FieldEntryRequest>,
        visibleEntries: ArrayList<String>): ArrayList<FieldEntryRequest> {

        // Changes the passed requests in place and returns the same list. Fields are only ever set
        // to visible, never hidden, and only those in the first header of each request.
        for (fieldEntryRequest in requests) {
            val header = fieldEntryRequest.headers[0]
            for (entryRequest in header.fields) {
                if (visibleEntries.contains(entryRequest.key)) {
                    entryRequest.isHidden = false
                }
            }
        }
        return requests
    }

    //Check module is there or not
    fun checkModule(context: Context, module: String,forUserId:Long): Boolean {

        // Loads the module keys of forUserId directly, without using the shared fields, and looks
        // for an exact, case-sensitive match; the loop goes through every key even after a match.
        val moduleKeys = UserPreferenceManager.forUser(forUserId,context).moduleKeys

        var isModulePresent = false
        for (key in moduleKeys) {
            if (key == module) {
                isModulePresent = true
            }
        }

        return isModulePresent
    }

    /**
     * Matches the key, ignoring case, against the modules cached by the last parseXml call, and
     * returns false before any call has cached them.
     */
    fun checkMenuItem(key: String): Boolean {
        if (modules == null)
            return false

        var isModulePresent = false
        for (module in modules!!) {
            if (module.key.equals(key, true)) {
                isModulePresent = true
                break
            }
        }

        return isModulePresent
    }


    /**
     * Returns true only if the id is in the permission list cached by the last parseXml call;
     * before that the list is null and the result is false.
     */
    fun checkPermission(localPermission: Int): Boolean {
        if (serverPermission == null)
            return false

        var isPermissionPresent = false
        for (permission in serverPermission!!) {
            if (permission == localPermission) {
                isPermissionPresent = true
                break
            }
        }

        return isPermissionPresent
    }

    internal fun isValidMenuItem(key: String, permissionId: Int): Boolean {
        // A permission id of 0 skips the permission check, so ("ECBA73", 0) depends only on the
        // module being present; any other id needs both the module and the permission.
        return checkMenuItem(key) && if (permissionId != 0) checkPermission(permissionId) else true

    }

}

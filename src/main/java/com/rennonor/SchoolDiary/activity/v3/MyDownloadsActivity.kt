/*
 * Lists locally stored attachments from several sources in a three-column grid, grouped under date
 * headers, with filters for media or document type, selected tags and file-name search. On start,
 * loadData either gathers items from the database, fee receipts and birthday images, or takes the
 * list passed in the intent; it then sorts them and calls finalizeData. finalizeData fills missing
 * timestamps, applies the chip type and tag filters, groups by day and installs a new adapter on
 * the main thread. originalMediaList, filteredMediaList, tagIds, selectedMediaType and the three
 * chip flags are shared by every path. Chip changes, search text and tag clicks each re-run
 * finalizeData or loadData.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.annotation.SuppressLint
import android.app.SearchManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.MyDownloadsAdapter
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet
import com.rennonor.SchoolDiary.pojo.AttachmentTag
import com.rennonor.SchoolDiary.pojo.FeesData
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.pojo.Payment
import com.rennonor.SchoolDiary.pojo.TagType
import com.rennonor.SchoolDiary.tasks.MediaTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Serves as its own coroutine scope and receives tag toggles from TagsBottomSheet through its
 * Listener callbacks.
 */
class MyDownloadsActivity : AppCompatActivity(), CoroutineScope, TagsBottomSheet.Listener {
    internal lateinit var adapter: MyDownloadsAdapter
    /**
     * Together with filterMediaState and filterAllState, this mirrors the checked chip; the chip
     * listener sets exactly one of the three to true.
     */
    internal var filterDocsState = false
    internal var filterMediaState = false
    private var isFromProfileDetails = false
    private var searchView: SearchView? = null
    internal var filterAllState = true
    /**
     * Holds the type last given to finalizeData, so a tag toggle re-filters without losing the
     * current chip choice.
     */
    private var selectedMediaType : MyDownloadsMediaType = MyDownloadsMediaType.ALL

    private val mediaTask = MediaTask()
    /**
     * A search replaces this with a narrowed copy, so later chip or tag changes filter only that
     * result until loadData rebuilds it.
     */
    private var originalMediaList = ArrayList<MediaDetails>()
    /**
     * Holds String day headers, each followed by that day's MediaDetails; the span lookup and the
     * adapter depend on this mix. finalizeData reassigns it, so older references keep the previous
     * list.
     */
    internal var filteredMediaList = ArrayList<Any>()

    /**
     * Passed by reference to the bottom sheet and toggled in onTagClicked; when it is empty, no
     * tag filter is applied.
     */
    private var tagIds: ArrayList<Long> = ArrayList()

    val loggedInUserId = AppRennonor.getLoggedInUserId()

    /**
     * As a SupervisorJob, a failing child coroutine does not cancel its siblings; children run on
     * Main unless they name another dispatcher.
     */
    val sJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = sJob + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_downloads)
        MediaTask()
        this.findViewById<Toolbar>(R.id.toolbar).title = "My Downloads"
        this.setSupportActionBar(findViewById(R.id.toolbar))
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        // When this boolean extra is true, the item list comes from the "all_path" extra and
        // loadData skips the database sources.
        isFromProfileDetails = intent.getBooleanExtra("tag_ids", false)
        if (isFromProfileDetails) {
            this.originalMediaList.clear()
            this.originalMediaList = intent.getSerializableExtra("all_path") as ArrayList<MediaDetails>
        }

        // Loading runs on Main; loadData reads its sources on the IO dispatcher and finalizeData
        // updates the RecyclerView on Main.
        launch {
            loadData()
        }

        // Starts with an empty list; finalizeData replaces this adapter once the data is ready.
        adapter = MyDownloadsAdapter(filteredMediaList, this, isFromProfileDetails)
        findViewById<RecyclerView>(R.id.mediaRecyclerView).adapter = adapter
        val gridLayoutManager = GridLayoutManager(this, 3)
        // Date headers span the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, with [header, a, b, c, d] the header fills a row of 3, a, b and c
                // share the next row, and d starts a new row.
                return if (filteredMediaList[position] is String)
                    3
                else
                    1
            }
        }

        findViewById<RecyclerView>(R.id.mediaRecyclerView).layoutManager = gridLayoutManager

        findViewById<Chip>(R.id.filterAll).isChecked = true
        buttonClickListeners()
    }

    /**
     * Re-applies the chip selection from the saved flags whenever the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (filterAllState)
            findViewById<Chip>(R.id.filterAll).isChecked = true
        else if (filterDocsState)
            findViewById<Chip>(R.id.filterDocs).isChecked = true
        else if (filterMediaState)
            findViewById<Chip>(R.id.filterMedia).isChecked = true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_media, menu)

        // The help item is hidden if the module check passes or the app flavor is either daycare
        // flavor.
        if (Common.checkModule(this, "EURO73",loggedInUserId) ||  Constants.APP_FLAVOR === Constants.AppFlavor.Daycarez ||  Constants.APP_FLAVOR === Constants.AppFlavor.Euro_Daycarez) {
            val menuItem = menu.findItem(R.id.action_help)
            menuItem.isVisible = false
        }

        val searchManager = this.getSystemService(SEARCH_SERVICE) as SearchManager

        val searchMenuItem = menu.findItem(R.id.action_search)

        searchView = searchMenuItem.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // Typing and submitting both filter right away, so results follow each keystroke.
        val queryTextListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                refreshList(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                refreshList(query)
                return true
            }
        }

        searchView!!.setOnQueryTextListener(queryTextListener)

        // The showcase is posted so it runs after the menu is laid out, since it points at the tag
        // menu item; in profile mode the tag filter item is hidden.
        if (!isFromProfileDetails) {
            Handler().post { tagShowcase() }
        } else {
            val menuItem = menu.findItem(R.id.action_media_tag)
            menuItem.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> this.finish()
            R.id.action_help -> Common.navigateToHelp(this, "https://www.youtube.com/watch?v=SAPTAHJ2AGk")
            R.id.action_media_tag -> {
                // The sheet gets the same tagIds list object, so toggles made in onTagClicked show
                // up there as well.
                val bottomSheetDialogFragment = TagsBottomSheet.newInstance(10)
                bottomSheetDialogFragment.show(supportFragmentManager, bottomSheetDialogFragment.tag)
                bottomSheetDialogFragment.filteredTagsId = tagIds
                bottomSheetDialogFragment.tagList =
                    TagQueries().getAllNoticeBoardTags(loggedInUserId)
                bottomSheetDialogFragment.tagType = TagType.TYPE_TAGS_FILTER
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the adapter on every resume from whatever filteredMediaList holds at that
        // moment.
        adapter = MyDownloadsAdapter(filteredMediaList, this, isFromProfileDetails)
        findViewById<RecyclerView>(R.id.mediaRecyclerView).adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // Closes the screen when no current user is stored for the logged-in id.
        if (UserPreferenceManager.forUser(loggedInUserId, this).currentUser == null) {
            this.finish()
        }
    }

    override fun onDestroy() {
        sJob.cancel()
        super.onDestroy()
    }

    internal suspend fun loadData() {
        if (!isFromProfileDetails) {
            // The helper's list becomes the base and is then extended in place with the other
            // sources; the sort below makes their order irrelevant.
            originalMediaList = withContext(Dispatchers.IO) {
                val helper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
                val mediaList = helper.allMediaPaths
                mediaList.addAll(helper.allChannelMediaPaths)
                mediaList.addAll(mediaFromFees)
                mediaList.addAll(helper.getExamReportMediaPaths())
                mediaList.addAll(helper.dayCareMediaPath())
                mediaList.addAll(birthdayInMedia)
                mediaList
            }
        }

        // Sorting comes before grouping because groupBy keeps the order of first occurrence, so
        // headers and items follow this comparator.
        Collections.sort(originalMediaList, DateUtils.DateComparatorForMedia())
        finalizeData(MyDownloadsMediaType.ALL)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun buttonClickListeners() {
        // Any other id, including no selection, maps to ALL.
        findViewById<ChipGroup>(R.id.filterGroup).setOnCheckedChangeListener(MyDownloadsActivityButtonClickListenersClosure(this))
    }

    internal suspend fun finalizeData(mediaType: MyDownloadsMediaType) {
        // A fresh list is built, so the adapter in use keeps showing the old one until it is
        // replaced.
        val groupedList = ArrayList<Any>()
        var sDate: String? = null
        val calendar = Calendar.getInstance()
        var dateNow = calendar.time

        try {
            // The current time, in this pattern, seeds the timestamp for leading items that have
            // none.
            sDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(dateNow)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Items without a timestamp take the previous item's timestamp (or now)
        for (file in originalMediaList) {
            if (file.timestamp == null) {
                if (sDate != null) {
                    file.timestamp = sDate
                } else {
                    // The fixed value is used only if formatting failed and no earlier item had a
                    // timestamp. For example, [null, T1, null] becomes [now, T1, T1]; these values
                    // are written into the shared objects and persist across calls.
                    file.timestamp = "2000-08-02T00:00:00Z"
                }
            } else {
                sDate = file.timestamp
            }
        }

        var filteredList : List<MediaDetails> = originalMediaList
        selectedMediaType = mediaType

        // Matching is case-insensitive and by substring: MEDIA keeps mp3 audio and jpg images;
        // DOCS keeps pdf, PowerPoint, Word, Excel and plain text; ALL keeps everything.
        if (mediaType == MyDownloadsMediaType.MEDIA) {
            filteredList = originalMediaList.filter { mediaDetails ->
                mediaDetails.type.contains("audio/mp3", true) ||
                        mediaDetails.type.contains("image/jpg", true)
            }

        } else if (mediaType == MyDownloadsMediaType.DOCS) {
            filteredList = originalMediaList.filter { mediaDetails ->
                mediaDetails.type.contains("application/pdf", true) ||
                        mediaDetails.type.contains("application/vnd.ms-powerpoint", true) ||
                        mediaDetails.type.contains("application/msword", true) ||
                        mediaDetails.type.contains("application/vnd.ms-excel", true) ||
                        mediaDetails.type.contains("text/plain", true)
            }
        }

        Logger.logger("originalMediaList "+ originalMediaList.toJson())
        if (tagIds.isNotEmpty()) {
            // Collects on IO the attachment URLs tagged with any selected id, then keeps only
            // items whose mediaUrl appears among them.
            val list = withContext(Dispatchers.IO) {
                ArrayList(TagQueries().getAttachmentsTagsForMyDownlaods(tagIds, loggedInUserId).distinct())
            }
            filteredList = filteredList.filter { mediaDetails ->
                list.contains(mediaDetails.mediaUrl)
            }
        }

        val groupedMap: Map<String, List<MediaDetails>> = filteredList.groupBy {
            // The key is the first ten characters of the timestamp, the yyyy-MM-dd part, so items
            // from the same day share one header whatever their time; timestamps need at least ten
            // characters.
            DateUtils.getMediaFormatedDate(it.timestamp.substring(0, 10))
        }
        // Each header is followed by its items, which gives the header-then-items layout the span
        // lookup expects.
        groupedMap.map { (mediaFormattedDate, items) ->
            groupedList.add(mediaFormattedDate)
            groupedList.addAll(items)
        }
        // The list and the adapter are swapped together on Main, so the span lookup always
        // matches the adapter in use.
        withContext(Dispatchers.Main) {
            filteredMediaList = groupedList
            adapter = MyDownloadsAdapter(filteredMediaList, this@MyDownloadsActivity, isFromProfileDetails)
            findViewById<RecyclerView>(R.id.mediaRecyclerView).adapter = adapter
        }

    }

    /**
     * Builds pdf entries from fee payments that have a local receipt path, taken from the fees
     * stored under child id 0; each fee's payments must be non-null.
     */
    private val mediaFromFees: ArrayList<MediaDetails>
        get() {
            val list = ArrayList<MediaDetails>()
            val current = UserPreferenceManager.forUser(loggedInUserId, this)
            val fees = current.getFeesChild(0L)
            if (fees != null) {
                for (fee: FeesData in fees) {
                    for (payment: Payment in fee.payments!!) {
                        if (payment.localFeeReceipt != null) {
                            val mediaDetails = MediaDetails()
                            mediaDetails.mediaPath = payment.localFeeReceipt
                            mediaDetails.mediaUrl = payment.feeReceipt
                            mediaDetails.timestamp = payment.paidDate
                            mediaDetails.type = "application/pdf"
                            list.add(mediaDetails)
                        }
                    }
                }
                return list
            } else {
                return list
            }
        }
    /**
     * Scans the images folder for files named with the BirthdayGreeting_ prefix. The timestamp
     * comes from the file's last-modified time and the id is the item's position in this list; a
     * missing folder yields an empty list.
     */
    private val birthdayInMedia: ArrayList<MediaDetails>
        get() {
            val listBirthdayImgList = ArrayList<MediaDetails>()

            val path = StorageUtil.getExternalFilesDir()
                .toString() + "/School Diary/Media/School Diary Images/"
            Log.d("Files", "Path: $path")
            val directory = File(path)
            val files = directory.listFiles() ?: arrayOf()
            Log.d("Files", "Size: " + files.size)
            UserPreferenceManager.forUser(loggedInUserId, this).currentUser
            for (file in files) {
                Log.d("Files", "FileName:" + file.name)
                if (file.name.startsWith("BirthdayGreeting_")) {
                    val mediaDetails = MediaDetails()
                    mediaDetails.mediaPath =
                        StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/" + file.name
                    mediaDetails.timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(
                        Date(
                            file.lastModified()
                        )
                    )
                    mediaDetails.type = "image/jpg"
                    mediaDetails.id = listBirthdayImgList.size
                    listBirthdayImgList.add(mediaDetails)
                }
            }
            return listBirthdayImgList
        }


    fun refreshList(searchText: String?) {
        Logger.logger("listFileName =$searchText")
        // Non-empty text keeps items whose file name contains it, ignoring case; empty or null
        // text reloads everything through loadData.
        if (searchText != null && searchText != "") {

            val listAfterFilter = ArrayList<MediaDetails>()
            for (file in originalMediaList) {
                if (IOUtils.getFileName(file.fileName).lowercase(Locale.getDefault())
                        .contains(searchText.lowercase(Locale.getDefault()))
                ) {
                    listAfterFilter.add(file)
                }
            }

            // When nothing matches, neither the list nor the display changes; otherwise the search
            // result replaces originalMediaList and the chips reset to All.
            if (listAfterFilter.size > 0) {
                originalMediaList = listAfterFilter
                filterAllState = true
                filterMediaState = false
                filterDocsState = false
                findViewById<Chip>(R.id.filterAll).isChecked = true
                findViewById<Chip>(R.id.filterDocs).isChecked = false
                findViewById<Chip>(R.id.filterMedia).isChecked = false
                launch {
                    finalizeData(MyDownloadsMediaType.ALL)
                }
            }
        } else {
            launch {
                loadData()
            }
        }
    }

    /**
     * Toggles the tag in the shared selection and re-filters with the current chip type.
     */
    override fun onTagClicked(tagId: Long) {
        if (tagIds.contains(tagId)) {
            tagIds.remove(tagId)
        } else {
            tagIds.add(tagId)
        }
        launch {
            finalizeData(selectedMediaType)
        }
    }

    override fun onTagAssigned(tag: AttachmentTag, adapterPosition: Int) {
        TODO("not implemented")
    }

    /**
     * The counter goes up on every menu creation, so the tag hint appears only when the stored
     * count was zero.
     */
    private fun tagShowcase() {
        val currentCount = PreferenceManagerKt.getAppResumeCountOfMyDownloads(this)
        PreferenceManagerKt.setAppResumeCountOfMyDownloads(currentCount + 1, this)
        // Show the tag hint only the first time
        if (currentCount + 1 > 1) {
            return
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        Logger.logger("Dev toolbar: " + toolbar.viewTreeObserver)

        val tagsShowCase = object : TapTargetSequence.Listener {
            override fun onSequenceFinish() {
            }

            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
            }

            override fun onSequenceCanceled(lastTarget: TapTarget) {
            }
        }
        // Runs a single-target sequence on the tag menu item, with an outer-circle tap treated as
        // cancel and the sequence continuing after cancel; the listener callbacks do nothing.
        TapTargetSequence(this)
            .targets(
                TapTarget.forToolbarMenuItem(
                    findViewById<Toolbar>(R.id.toolbar),
                    R.id.action_media_tag,
                    resources.getString(R.string.tag),
                    resources.getString(
                        R.string.filter_by_tags
                    )
                )
                    .dimColor(android.R.color.black)
                    .textColor(android.R.color.white)
                    .cancelable(true)
                    .descriptionTextColor(R.color.white)
                    .transparentTarget(true)
                    .id(R.id.action_media_tag)
            )
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .listener(tagsShowCase)
            .start()
    }
}

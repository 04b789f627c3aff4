/*
 * Shows a contact's profile, built from a MyContact passed in the intent: toolbar name and role,
 * role label, email, phone, children details and a strip of shared media. onCreate reads the
 * contact and asks ProfileDetailsViewModel to load media from the database, then observes the view
 * model's error, media and loading LiveData. Media updates are reversed, stripped of entries
 * without a path, and at most four are shown in a four-column grid, while the full list is kept
 * for the view-all screen. init must run before setListeners and onResume, because both rely on
 * the lateinit contact.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.MyDownloadsAdapter
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.ProfileDetailsViewModel

import java.io.Serializable

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.activity_profile_details.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ProfileDetailsActivity : AppCompatActivity() ,CoroutineScope {
    /**
     * A SupervisorJob means one failing child coroutine does not cancel the other coroutines in
     * this scope.
     */
    val sJob: CompletableJob = SupervisorJob()
    /**
     * This value is read once, when the activity is constructed, and the same id is used for every
     * media load.
     */
    private val loggedInUserId: Long = AppRennonor.loggedInUserId
    /**
     * The lazy delegate fetches the view model on first use, and ViewModelProviders returns the
     * same instance across configuration changes of this activity.
     */
    private val viewModel: ProfileDetailsViewModel by lazy {
        return@lazy ViewModelProviders.of(this).get(ProfileDetailsViewModel::class.java)
    }
    private lateinit var contact: MyContact
    /**
     * Holds the full filtered list from the latest media update and is handed to
     * MyDownloadsActivity by view-all; it is empty until the first update.
     */
    private  var mediaList: ArrayList<MediaDetails> = ArrayList()
    override val coroutineContext: CoroutineContext
        get() = sJob + Dispatchers.Main


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_details)
        init()
        setListeners()
    }


    private fun init() {
        // The cast throws if the "contact_details" extra is missing or is not a MyContact.
        contact = intent.getSerializableExtra("contact_details") as MyContact
        intent.getLongExtra("threadId", 0)

        viewModel.loadMediaFromDb(loggedInUserId, contact!!.id)
        // The name is built only from the parts that are present, so a contact with only a last
        // name gets a leading space before it.
        var name = ""

        if (contact.firstName != null) {
            name += "" + contact.firstName
        }
        if (contact.lastName != null) {
            name += " " + contact.lastName
        }
        toolbar.title = name
        toolbar.subtitle = contact.role
        // The toolbar becomes the action bar after its title and subtitle are set, and its back
        // indicator is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        // When a URL is present, the placeholder shows while the image loads; without a URL, the
        // placeholder itself is loaded.
        if (contact.imageUrl != null) {
            Picasso.get()
                .load(contact!!.imageUrl)
                .placeholder(R.drawable.no_profile_pic)
                .into(profilePic)
        } else {
            Picasso.get()
                .load(R.drawable.no_profile_pic)
                .into(profilePic)

        }
        // Children details appear only for role "user" with non-empty text; every other case hides
        // the card.
        if(contact.role == "user"){
            val childrenDetails = contact.childrenDetails
            if (!childrenDetails.isNullOrEmpty()) {
                childrenDetailsCardView.visibility = View.VISIBLE
                childrenDetailsText.text = contact.childrenDetails
            } else {
                childrenDetailsCardView.visibility = View.GONE
            }
        }else{
            childrenDetailsCardView.visibility = View.GONE
        }

        // Known role codes map to localized labels, and any other role string is shown as it is.
        when (contact.role) {
            "coordinator" -> {
                roleText!!.text = resources.getString(R.string.coordinator)
            }
            "user" -> {
                roleText!!.text = resources.getString(R.string.parent)
            }
            "branchAdmin" -> {
                roleText!!.text = resources.getString(R.string.branch_admin)
            }
            "teacher" -> {
                roleText!!.text = resources.getString(R.string.teacher)
            }
            else -> {
                roleText!!.text = contact.role
            }
        }

        // Linkify makes a present email or phone tappable, and an empty value shows "--" instead.
        if (!contact.email.isNullOrEmpty()) {
            emailTextView!!.text = contact!!.email
            Linkify.addLinks(emailTextView, Linkify.ALL)
        } else {
            emailTextView!!.text = "--"
        }

        if (!contact!!.phone.nationalNumber.isNullOrEmpty()) {
            phoneText!!.text = contact!!.phone.nationalNumber
            Linkify.addLinks(phoneText, Linkify.ALL)

        } else {
            phoneText!!.text = "--"

        }


    }

    /**
     * Every item returns true, so a menu event counts as handled even when it is not home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }

    /**
     * For example, 7 items show the first 4 and make viewAllImage visible, while mediaList keeps
     * all 7; 3 items show all 3 and hide the button.
     */
    private  fun setUpMedia(it: ArrayList<MediaDetails>) {
        val mediaSet = ArrayList<Any>()
        val mList = if (it.size <= 4){
            viewAllImage.visibility = View.GONE
            val visibleItems = it.take(it.size)
            ArrayList(visibleItems)
        }else {
            viewAllImage.visibility = View.VISIBLE
            val visibleItems = it.take(4)
            ArrayList(visibleItems)
        }



        mediaSet.addAll(mList)
        val myDownloadsAdapter = MyDownloadsAdapter(mediaSet, this@ProfileDetailsActivity,true)
        // The span lookup gives a String entry the whole row of four, but mediaSet here holds only
        // MediaDetails, so each item takes one cell.
        val imageCount = 4
        mediaGridView.layoutManager =
            GridLayoutManager(
                this@ProfileDetailsActivity,
                imageCount
            ).apply {
                spanSizeLookup = object :
                    GridLayoutManager.SpanSizeLookup() {
                    // String entries take the full row, media items a single cell
                    override fun getSpanSize(position: Int): Int {
                        return if (mediaSet[position] is String)
                            imageCount
                        else
                            1
                    }
                }
            }
        mediaGridView.adapter = myDownloadsAdapter
        myDownloadsAdapter.notifyDataSetChanged()
        mediaList = it
    }

    private fun setListeners() {
        // Every error message, whatever its text, shows the same generic toast and hides the
        // progress view.
        viewModel!!.error.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                Toast.makeText(
                    this@ProfileDetailsActivity,
                    resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                    Toast.LENGTH_SHORT
                ).show()
                progressView.stop()
                progressView.visibility = View.GONE
            }
        });
        viewModel.mediaList.observe(this, object : Observer<ArrayList<MediaDetails>> {
            override fun onChanged(it: ArrayList<MediaDetails>?) {
                if (it != null) {
                    Logger.logger("Media fetched " + it.size + " " + it.toJson())
                    // The list is reversed in place, so the list held by the LiveData is reordered
                    // too.
                    it.reverse()
                    // An empty list hides the media card, but a list holding only path-less items
                    // still reaches setUpMedia and shows an empty grid.
                    if (it.size <= 0) {
                        mediaCardView.visibility = View.GONE
                    } else {
                        mediaCardView.visibility = View.VISIBLE
                        val imagesList = ArrayList<MediaDetails>(it.filterNot {
                            it.mediaPath.isNullOrEmpty()
                        })
                        setUpMedia(imagesList)

                    }

                }
            }
        })
        viewModel.loading.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean?) {
                if (it == true) {
                    progressView.start()
                    progressView.visibility = View.VISIBLE
                } else {
                    progressView.visibility = View.GONE
                    progressView.stop()

                }
            }
        });
        // The button passes the whole filtered list, not only the four items shown.
        viewAllImage.setOnClickListener {
            val intent = Intent(this, MyDownloadsActivity::class.java)
            intent.putExtra("all_path", mediaList as Serializable)
            intent.putExtra("tag_ids", true)
            startActivity(intent)
        }
    }

    /**
     * Media reloads each time the screen returns to the foreground, so on first start it runs
     * after the load already requested in init.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadMediaFromDb(loggedInUserId, contact!!.id)

    }

}

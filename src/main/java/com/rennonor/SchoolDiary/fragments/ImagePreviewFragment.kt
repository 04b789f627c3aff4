/*
 * Shows a list of media items full screen in a ViewPager, starting at a given index. Back, the
 * counter text and cancel each stop audio through FullScreenImageAdapter, and the first two also
 * dismiss the dialog. When the starting item is audio, the first scroll callback clicks an audio
 * button once to start playback. Each page change updates the "n/total" counter, stops audio and
 * hides the forward button for application types. A dialog recreated from saved state closes
 * itself in onCreate.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.FullScreenImageAdapter
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger

class ImagePreviewFragment(private val position: Int, private val mediaList: List<MediaDetails>) : DialogFragment() {

    /**
     * Set true only when the starting item is audio, and cleared on the first onPageScrolled, so
     * the automatic click fires at most once.
     */
    private var initiate: Boolean = false
    private var adapter : FullScreenImageAdapter?=null

    // The system recreates a showing dialog through this constructor after a rotation or a
    // process restore. The media list isn't kept, so that dialog closes and the picture is opened again.
    constructor() : this(0, ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ActivityTheme)
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The dialog window exists only by onStart, so the full-screen size is applied here
            // rather than in onCreate.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back press or an outside touch cancels the dialog without passing through the buttons
        // below, so audio is stopped here too.
        adapter!!.resetAudio()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.activity_fullscreen_view, container, false)

        val viewPager = view.findViewById<ViewPager>(R.id.pager)
        val txtPicNumber = view.findViewById<TextView>(R.id.txtPicNumber)
        val lyHeader = view.findViewById<RelativeLayout>(R.id.lyHeader)

        lyHeader.visibility = View.GONE

        txtPicNumber.setOnClickListener {
            adapter!!.resetAudio()
            this.dismiss()
        }

        val btnBack = view.findViewById<ImageButton>(R.id.btnBack)
        IOUtils.buttonEffectWhite(view.findViewById<ImageButton>(R.id.btnBack))

        btnBack.setOnClickListener {
            adapter!!.resetAudio()
            this.dismiss()
        }


        if (mediaList.isNotEmpty()) {
            val aPosition = mediaList[position].type
            // Splitting "audio/mp3" on "/" leaves "audio", so any type containing it counts. For
            // example, "audio/mpeg" gives true and "image/png" gives false.
            initiate = aPosition.contains("audio/mp3".split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            Logger.logger("item.getMediaDetails().getId()" + mediaList[position].fileName)
        }

        adapter = FullScreenImageAdapter(activity, mediaList as ArrayList<MediaDetails>, initiate,true)

        viewPager.adapter = adapter
        viewPager.currentItem = position

        // When the list is not empty, the manual onPageSelected call below overwrites this text.
        // For position 2 of 5 items, the counter then shows "3/5".
        txtPicNumber.text =  position.toString() + "/" + mediaList.size
        val btnForword = view.findViewById<ImageButton>(R.id.btnForward)
        IOUtils.buttonEffectWhite(view.findViewById<ImageButton>(R.id.btnForward))
        IOUtils.buttonEffectWhite(view.findViewById<ImageButton>(R.id.btnShare))

        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

                if (initiate) {
                    initiate = false
                        // Clicks the btnAudio view in the pager's first child.
                        val imageView= viewPager.getChildAt(0).findViewById<ImageView>(R.id.btnAudio)
                        imageView.performClick()

                }
            }

            override fun onPageSelected(arg0: Int) {

                txtPicNumber.text = (arg0 + 1).toString() + "/" + mediaList.size
                // Stops any audio still playing from the page being left.
                adapter!!.resetAudio()

                val aPosition = mediaList[arg0].type

                // Splitting gives "application", so PDFs and any other application type hide the
                // forward button.
                if (aPosition.contains("application/pdf".split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])) {
                    btnForword.visibility = View.INVISIBLE
                } else {
                    btnForword.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(arg0: Int) {}

        }
        viewPager.setOnPageChangeListener(pageChangeListener)
        if (mediaList.isNotEmpty()) {
            // The listener is attached after currentItem is set, so it never heard about the start
            // page. It is called by hand to set the counter and the forward button.
            pageChangeListener.onPageSelected(position)
        }
        return view
    }
}

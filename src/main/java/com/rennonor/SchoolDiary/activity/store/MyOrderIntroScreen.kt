/*
 * Runs a four-page swipeable tutorial, then opens MyOrdersActivity with the same child and
 * vendorId extras this screen was started with. The activity is the view side of
 * IntroScreenPresenter. It builds the page items and hands them to the presenter, and its View
 * methods let the presenter set the pager, the buttons, the background, the page moves and the
 * exit. Clicks, page selections and page transforms are all forwarded to the presenter. Because of
 * this, init must create the presenter before any listener can fire.
 */
package com.rennonor.SchoolDiary.activity.store

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.IntroScreenAdapter
import com.rennonor.SchoolDiary.fragments.IntroScreenFragment
import com.rennonor.SchoolDiary.listener.IntroScreenContract
import com.rennonor.SchoolDiary.listener.IntroScreenPresenter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.IntroductionItem
import com.rennonor.SchoolDiary.view.CirclePageIndicator
import java.io.Serializable

class MyOrderIntroScreen : AppCompatActivity(), IntroScreenContract.View {

    /**
     * Stays 0 when the extra is absent, and is passed on unchanged at the end.
     */
    private var vendorId: Long = 0
    /**
     * Null when the extra is missing; forwarded as-is to the next screen.
     */
    private var child: Child? = null

    /**
     * Assigned in init before any listener is attached, so click and pager callbacks never reach
     * it uninitialised.
     */
    private lateinit var introScreenPresenter: IntroScreenPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_my_order_intro_screen)

        init()
    }

    private fun init() {

        // Extras are read first, so showEndTutorial has them even if the presenter finishes the
        // tutorial at once.
        child = intent.getSerializableExtra("child_details") as Child?
        vendorId = intent.getLongExtra("vendorId",0)

        introScreenPresenter = IntroScreenPresenter(this,this)

        setStatusBarColor()

        // This is the framework action bar, hidden only when the activity has one.
        if (actionBar != null) {
            actionBar!!.hide()
        }

        val btnSkip = findViewById<Button>(R.id.btn_skip)
        // Skip and Done share one listener, so both end the tutorial through doneOrSkipClick.
        btnSkip.setOnClickListener(finishTutorialClickListener)

        val btnDone = findViewById<Button>(R.id.btn_done)
        btnDone.setOnClickListener(finishTutorialClickListener)

        val btnNext = findViewById<ImageButton>(R.id.btn_next)
        btnNext.setOnClickListener { introScreenPresenter.nextClick() }

        // Insertion order is page order: screen1 is page 0 and screen4 is page 3.
        val introScreenFragments = ArrayList<IntroductionItem>()
        val introductionItem1 = IntroductionItem(R.drawable.eurokids_help_screen1)
        val introductionItem2 = IntroductionItem(R.drawable.eurokids_help_screen2)
        val introductionItem3 = IntroductionItem(R.drawable.eurokids_help_screen3)
        val introductionItem4 = IntroductionItem(R.drawable.eurokids_help_screen4)

        introScreenFragments.add(introductionItem1)
        introScreenFragments.add(introductionItem2)
        introScreenFragments.add(introductionItem3)
        introScreenFragments.add(introductionItem4)

        introScreenPresenter.loadViewPagerFragments(introScreenFragments)
    }


    private fun setStatusBarColor() {

        // Skips window changes when the activity is already closing.
        if (isFinishing) return

        // The status bar is made translucent only on API 21 and later; older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

    }

    override fun showNextTutorial() {
        // Moves ahead one page only while the current index is below numberOfTutorials; with index
        // 0 the pager goes to 1.
        if (this.findViewById<ViewPager>(R.id.myOrder_help_view_pager).currentItem < introScreenPresenter.numberOfTutorials)
            this.findViewById<ViewPager>(R.id.myOrder_help_view_pager).currentItem = this.findViewById<ViewPager>(R.id.myOrder_help_view_pager).currentItem + 1
    }

    override fun showEndTutorial() {
        val intent = Intent(this, MyOrdersActivity::class.java)
        intent.putExtra("child_details", child as Serializable?)
        intent.putExtra("vendorId",vendorId)
        // NEW_TASK with CLEAR_TASK makes MyOrdersActivity the root of a fresh task, so Back cannot
        // return to this tutorial.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        this.finish()
    }

    override fun setBackgroundColor(color: Int) {
        val introFrame = this.findViewById<RelativeLayout>(R.id.myOrder_help_root)
        introFrame.setBackgroundColor(color)
    }

    /**
     * Last-page state: Skip keeps its space but is hidden, Next is removed, and Done appears in
     * its place.
     */
    override fun showDoneButton() {
        val btnSkip = this.findViewById<Button>(R.id.btn_skip)
        btnSkip.visibility = View.INVISIBLE
        val btnNext = this.findViewById<ImageButton>(R.id.btn_next)
        btnNext.visibility = View.GONE
        val btnDone = this.findViewById<Button>(R.id.btn_done)
        btnDone.visibility = View.VISIBLE
    }

    /**
     * Opposite of showDoneButton: Skip and Next show and Done is removed.
     */
    override fun showSkipButton() {
        val btnSkip = this.findViewById<Button>(R.id.btn_skip)
        btnSkip.visibility = View.VISIBLE
        val btnNext = this.findViewById<ImageButton>(R.id.btn_next)
        btnNext.visibility = View.VISIBLE
        val btnDone = this.findViewById<Button>(R.id.btn_done)
        btnDone.visibility = View.GONE
    }

    override fun setViewPagerFragments(introScreenFragments: List<IntroScreenFragment>?) {
        val viewPager = this.findViewById<ViewPager>(R.id.myOrder_help_view_pager)
        val adapter = IntroScreenAdapter(supportFragmentManager, introScreenFragments)
        viewPager.adapter = adapter

        val indicator = this.findViewById<CirclePageIndicator>(R.id.activity_help_view_page_indicator)
        indicator.setViewPager(this.findViewById<ViewPager>(R.id.myOrder_help_view_pager))

        // Page changes are observed through the indicator attached to the pager. The presenter
        // gets the pager's currentItem, not the position argument.
        indicator.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                introScreenPresenter.onPageSelected(
                    this@MyOrderIntroScreen.findViewById<ViewPager>(R.id.myOrder_help_view_pager).currentItem
                )
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


        // The first argument is true, so pages are drawn in reverse order. The per-page animation
        // is left wholly to the presenter.
        this.findViewById<ViewPager>(R.id.myOrder_help_view_pager).setPageTransformer(
            true,
            object : ViewPager.PageTransformer {
                override fun transformPage(page: View, position: Float) {
                    introScreenPresenter.transformPage(page, position)
                }
            })
    }

    override fun setBackgroundImageRes(res: Int) {
        val introFrame = this.findViewById<RelativeLayout>(R.id.myOrder_help_root)
        introFrame.setBackgroundResource(res)
    }


    /**
     * Property initialisers run at construction, before onCreate calls init, so this listener
     * already exists when init attaches it.
     */
    private val finishTutorialClickListener = View.OnClickListener {
        introScreenPresenter.doneOrSkipClick()
    }
}

/*
 * Shows children's birthdays one month at a time, with a label for the month and a message when
 * there are none. A single Calendar holds the shown month, and the next and previous clicks move
 * it by one month. init and setList both query the children for that calendar and then call
 * getHashMap. getHashMap groups the children by a birthday header through createList, flattens the
 * groups into header and child rows, and installs a new adapter.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.BirthdayListAdapter
import com.rennonor.SchoolDiary.adapter.DateHeader
import com.rennonor.SchoolDiary.adapter.IChildrenBirthday
import com.rennonor.SchoolDiary.adapter.UserDetailsItem
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.dbflow.DBQuerys
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.FontUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class BirthdayListActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var db: SqliteHelper.DatabaseHandler
    /**
     * Starts at the current moment. It is shared by init, onClick and setList; month navigation
     * changes it in place, so every later query and label reads the moved value.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var children: ArrayList<Child>
    private lateinit var adapter: BirthdayListAdapter
    /**
     * Read once when the activity object is created and reused for every query.
     */
    private var loggedInUserId = AppRennonor.getLoggedInUserId()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_birthday_list)
        init()
    }

    private fun init() {

        db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper

        // The day and month of calendar.time fill the empty-list message.
        val dateFormat = SimpleDateFormat("dd MMM")
        val rlMonthSelector = findViewById<RelativeLayout>(R.id.rlMonthSelector)
        rlMonthSelector.visibility = View.VISIBLE
        val tvMonth = findViewById<TextView>(R.id.tvMonth)
        tvMonth.text = DateUtils.getMonthForInt(
            calendar.get(Calendar.MONTH)) + " " + calendar.get(
            Calendar.YEAR
        )

        FontUtils.setFont(this, findViewById(R.id.tvMonth), FontUtils.MYRIADPRO_SEMIBOLD, 0f)

        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar.title = resources.getString(R.string.birthday)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val mLayoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        FontUtils.setFont(
            this,
            findViewById(R.id.textNoBithday),
            FontUtils.MYRIADPRO_REGULAR,
            FontUtils.FONT_SIZE_LARGE
        )

        //Default current date
        children = DBQuerys.getAllChildrenForBirthday(db, calendar, this, loggedInUserId)

        if (children.size == 0) {
            findViewById<TextView>(R.id.textNoBithday).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textNoBithday).text =
                resources.getString(R.string.no_birthday_on)
                    .toString() + " " + dateFormat.format(
                    calendar.time
                )
        } else {
            findViewById<TextView>(R.id.textNoBithday).visibility = View.GONE
        }
        getHashMap(children)
    }

    override fun onClick(view: View?) {
        // Calendar.add carries into the year, so December plus one gives January of the next year.
        // It also clamps the day: 31 January plus one month gives the last day of February.
        when (view?.id) {
            R.id.btnNext -> {
                calendar.add(Calendar.MONTH, 1)
                setList()
            }
            R.id.btnPrevious -> {
                calendar.add(Calendar.MONTH, -1)
                setList()
            }
        }
    }

    private fun setList() {

        findViewById<TextView>(R.id.tvMonth).text =
            DateUtils.getMonthForInt(calendar.get(Calendar.MONTH)) + " " + calendar.get(
                Calendar.YEAR
            )
        // The posted block runs on a later message of this thread's looper, after the month label
        // above is set. The query and list rebuild then happen outside the click callback.
        Handler().post {

            // After navigation the calendar keeps its day of month, so moving from 15 Jan shows
            // "15 Feb" in the empty message.
            val df = SimpleDateFormat("dd MMM")
            children =
                DBQuerys.getAllChildrenForBirthday(db, calendar, this, loggedInUserId)

            if (children.size == 0) {
                findViewById<TextView>(R.id.textNoBithday).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textNoBithday).text =
                    resources.getString(R.string.no_birthday_on)
                        .toString() + " " + df.format(calendar.time)
            } else {
                findViewById<TextView>(R.id.textNoBithday).visibility = View.GONE
            }
            getHashMap(children)
        }
    }

    /**
     * Parses the JSON form of children into a new list of Child objects, then groups that list. It
     * emits one DateHeader row followed by that group's UserDetailsItem rows, and installs the
     * result in a fresh adapter.
     */
    private fun getHashMap(children: ArrayList<Child>): ArrayList<IChildrenBirthday> {
        val listType = object : TypeToken<List<Child?>?>() {}.type
        val hashmap: ArrayList<Child> = Gson().fromJson(children.toJson(), listType)
        val grouped = createList(ArrayList(hashmap))
        // Groups are ordered as strings by only the first two characters of their header. Groups
        // whose headers share those characters keep HashMap iteration order, which is not defined.
        val newList = grouped.toList().sortedBy { it.first.take(2) }
        val mList = ArrayList<IChildrenBirthday>()
        for (nl in newList) {
            val header = nl.first
            mList.add(DateHeader(header))
            for (trs in nl.second) {
                mList.add(UserDetailsItem(trs))
            }
        }

        // Each call replaces the adapter instead of updating the old one, so a month change always
        // shows a freshly built list.
        adapter = BirthdayListAdapter(this, mList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()
        return mList
    }

    /**
     * Each child is keyed by the string that DateUtils.getBirthday returns for its dateOfBirth.
     * Children with equal keys share one list in input order, so two children with the same header
     * give one group of two.
     */
    private fun createList(data: ArrayList<Child>): HashMap<String, ArrayList<Child>> {
        val newData = HashMap<String, ArrayList<Child>>()
        for (p in data) {
            val header: String = DateUtils.getBirthday(
                p.dateOfBirth
            )
            if (newData.containsKey(header)) {
                // The existing group is copied, extended and stored back; the result is the same
                // as appending to it.
                val oldList = ArrayList(newData[header])
                oldList.add(p)
                newData[header] = oldList
            } else {
                val newItems = ArrayList<Child>()
                newItems.add(p)
                newData[header] = newItems
            }
        }
        return newData
    }

    /**
     * Only the home item closes the activity, but true is returned for every item, so the
     * selection is always reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
        }
        return true
    }
}

/*
 * Lets the user pick children from groups passed in as JSON, with live search and a select-all
 * box, and returns the chosen ids to the caller. onCreate calls init, which reads the preselected
 * ids and the group JSON from the intent, builds the adapter around those ids and asks the view
 * model to load children. The view model's filteredData then refills the adapter, on the first
 * load and after every search keystroke. The update menu item sends the adapter's selectedChildIds
 * back as the result and refuses an empty selection.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.ChildSelectorAdapter
import com.rennonor.SchoolDiary.models.DayCareActivityModel
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.DayCareFilteredChildSelectorActivityViewModel
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class DayCareFilteredChildSelectorActivity : BaseActivity() {
    private lateinit var childAdapter: ChildSelectorAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var viewModel: DayCareFilteredChildSelectorActivityViewModel
    private lateinit var searchBar: EditText
    private lateinit var selectAllLayout: RelativeLayout
    private lateinit var selectAllCheckBox: CheckBox

    /**
     * Formats only the action bar subtitle, showing the current day and short month name.
     */
    internal val formatter = SimpleDateFormat("dd MMM")
    private lateinit var dateTime: Calendar
    private lateinit var searchChild: String
    /**
     * Read by the select-all click handler; while it is false, unchecking select-all clears every
     * selection.
     */
    private var checkBoxEnable: Boolean = false

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Every keystroke runs a new search; the results arrive through the filteredData observer
        // set up in init.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            viewModel.searchChildren(s?.toString())
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daycare_child_filter_activity)

        init()
    }

    private fun init() {
        dateTime = Calendar.getInstance()
        dateTime.timeZone = TimeZone.getDefault()

        //children already selected
        val selectedChildIds = intent.getSerializableExtra("child_list") as ArrayList<Long>
        // The !! throws if the caller omitted the "tag_ids" extra.
        searchChild = intent.getStringExtra("tag_ids")!!

        //settingActionbar
        Common.showActionBar(this, resources.getString(R.string.select_a_child), formatter.format(dateTime.time))

        //setting up recycler view
        recyclerView = findViewById(R.id.recyclerViewList)

        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        searchBar = findViewById(R.id.searchBar)
        searchBar.addTextChangedListener(textWatcher)
        selectAllCheckBox = findViewById(R.id.selectAllCheckBox)
        selectAllLayout = findViewById(R.id.selectAllLayout)

        val selectAll: TextView = findViewById(R.id.textSelectAll)

        searchBar.visibility = View.VISIBLE

        FontUtils.setFont(this, selectAll, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE)
        // An OnClickListener fires only on user clicks, so setting isChecked from the adapter
        // callback below does not run this handler and clear every child.
        selectAllCheckBox.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                Logger.logger("select all checked: " + selectAllCheckBox.isChecked() + " " + selectedChildIds.size)
                if (childAdapter != null) {
                    if (selectAllCheckBox.isChecked()) {
                        childAdapter!!.setAllChecked(true)
                    } else if (!checkBoxEnable) {
                        childAdapter!!.setAllChecked(false)
                    }
                }
            }
        })

        // The adapter starts empty and is filled by the observer. Its callback passes false when a
        // single child is deselected, and only the select-all box is then unticked.
        childAdapter = ChildSelectorAdapter(this, ArrayList(), selectedChildIds) { enableSelectAllCheckBox ->
            if (!enableSelectAllCheckBox) {
                selectAllCheckBox.isChecked = false
            }
        }

        recyclerView.adapter = childAdapter

        // The view model is scoped to this activity, and filteredData is observed before
        // loadChildren so the first result is delivered.
        viewModel = ViewModelProviders.of(this)[DayCareFilteredChildSelectorActivityViewModel::class.java]
        viewModel.getFilteredData().observe(this, Observer {
            // A null emission leaves the current list on screen.
            if (it == null) return@Observer

            childAdapter.dataSource = it
            childAdapter.notifyDataSetChanged()
        })

        val data = intent.getStringExtra("filteredData")
        // The TypeToken gives Gson the array element type, so each JSON entry becomes a
        // DayCareActivityGroup.
        val type = object : TypeToken<Array<DayCareActivityModel.DayCareActivityGroup>>() {}.type
        Logger.logger("Group $data")
        val group: Array<DayCareActivityModel.DayCareActivityGroup> = Gson().fromJson(data, type)
        Logger.logger("Group " + group.toJson())
        // Loads the children of these groups for the logged-in user; the result reaches the
        // adapter through filteredData.
        viewModel.loadChildren(loggedInUserId, group)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_loader, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // No result is set here, so the caller receives the default cancelled result.
            android.R.id.home -> finish()
            R.id.action_update -> {
                // With nothing selected, a toast is shown and the activity stays open.
                if (childAdapter.selectedChildIds.size == 0) {
                    Toast.makeText(this, resources.getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show()
                } else {
                    val returnIntent = Intent()
                    // The ids go back under the same "child_list" key they came in on. The
                    // Serializable cast selects that putExtra overload.
                    returnIntent.putExtra("child_list", childAdapter.selectedChildIds as Serializable)
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish()
                }
            }
        }
        // Returns true for every item, handled or not.
        return true
    }
}

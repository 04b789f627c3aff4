/*
 * Shows a searchable list of grades or contacts that the user can tick as recipients. newInstance
 * packs the list and two flags into arguments. onViewCreated reads them, picks the header text and
 * select-all visibility, and hands the list to SelectGradeOrContactAdapter inside a RecyclerView.
 * Typing in the search bar filters the adapter, and each row tap or select-all change pushes the
 * adapter's selected ids to the Listener found in onAttach. While the fragment is resumed, the
 * host SelectGradeOrContactActivity can clear the whole selection through its onFragmentChanged
 * callback.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v3.SelectGradeOrContactActivity
import com.rennonor.SchoolDiary.adapter.SelectGradeOrContactAdapter

import java.util.ArrayList

internal class SelectGradeOrContactFragment : Fragment(), TextWatcher {


    private var recipientList = ArrayList<Any>()
    /**
     * Stays true only until arguments are read; when arguments exist, a missing flag becomes
     * false.
     */
    private var isSchoolEvent = true
    private var listener: Listener? = null

    private var isContact = false

    lateinit var adapter: SelectGradeOrContactAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout_2.select_grade_or_contact_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            recipientList = getSerializable(RECIPIENTS_LIST) as ArrayList<Any>
            isSchoolEvent = getBoolean(IS_SCHOOL_EVENT, false)
            isContact = getBoolean(IS_CONTACT, false)
        }

        when {
            // School events hide select-all, so their recipients are picked one by one.
            isSchoolEvent -> {
                requireView().findViewById<TextView>(R.id.tv_selectrecipients).text = context?.resources?.getString(R.string.school_event)
                requireView().findViewById<CheckBox>(R.id.selectAll).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_selectrecipients).text = context?.resources?.getString(R.string.select_all)
                requireView().findViewById<CheckBox>(R.id.selectAll).visibility = View.VISIBLE
            }
        }

        // Reads the checkbox after the click has toggled it and applies that state to every row in
        // the adapter.
        requireView().findViewById<CheckBox>(R.id.selectAll).setOnClickListener {
            val state: Boolean = requireView().findViewById<CheckBox>(R.id.selectAll).isChecked
            if (state) {
                adapter.setAllChecked(true)
            } else {
                adapter.setAllChecked(false)
            }
        }


        requireView().findViewById<EditText>(R.id.searchBar).addTextChangedListener(this)

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listRecipients).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.listRecipients)
                .layoutManager = mLayoutManager
        adapter = SelectGradeOrContactAdapter(requireContext(), recipientList, isContact)
        requireView().findViewById<RecyclerView>(R.id.listRecipients)
                .adapter = adapter
        adapter.notifyDataSetChanged()

        // A row tap reports the full current selection, not just the tapped item.
        adapter.setOnClick {
            listener?.onOptionSelected(adapter.selectedContacts)
        }

        adapter.setOnSelectAllStateChanged { isChecked, _ ->
            listener?.onOptionSelected(adapter.selectedContacts)
            requireView().findViewById<CheckBox>(R.id.selectAll).apply {
                // Setting isChecked from code does not fire the click listener above, so syncing
                // the box here does not loop back into setAllChecked.
                if (this.isChecked != isChecked) {
                    this.isChecked = isChecked
                }
            }
        }
    }

    /**
     * Replaces the activity's callback on each resume, so the most recently resumed fragment owns
     * it; the cast requires the host to be SelectGradeOrContactActivity.
     */
    override fun onResume() {
        super.onResume()
        (context as SelectGradeOrContactActivity).onFragmentChanged = {
            if (it) {
                // When called with true, this unchecks select-all and empties the selection; any
                // exception, such as requireView throwing when no view exists, is ignored.
                try {
                    requireView().findViewById<CheckBox>(R.id.selectAll).isChecked = false
                    adapter.selectedContacts = arrayListOf()
                    adapter.notifyDataSetChanged()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parent != null && parent is Listener) {
            this.listener = parent
        } else if (context is Listener) {
            this.listener = context
        }
    }

    /**
     * Clears the adapter's selection together with the listener when the fragment leaves its host.
     */
    override fun onDetach() {
        super.onDetach()
        this.listener = null
        adapter.selectedContacts = arrayListOf()
    }

    interface Listener {
        fun onOptionSelected(selectedIds: ArrayList<Long>)
    }

    override fun afterTextChanged(s: Editable?) {
        // Each edit refilters using the whole current query text; the other two watcher callbacks
        // are left empty.
        adapter.filter.filter(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    companion object {
        fun newInstance(
                isContact: Boolean,
                isSchoolEvent: Boolean,
                recipientList: ArrayList<Any>
        ) =
                SelectGradeOrContactFragment().apply {
                    val args = Bundle().apply {
                        putSerializable(RECIPIENTS_LIST, recipientList)
                        putBoolean(IS_SCHOOL_EVENT, isSchoolEvent)
                        putBoolean(IS_CONTACT, isContact)

                    }
                    arguments = args
                }
    }
}

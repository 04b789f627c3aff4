/*
 * Feeds an expandable list in which each group is a header string and its children are the
 * UserViewMessage entries stored under that header in data. The order of groups comes from
 * headerItems, and the children of a group are found by looking up its header text as a key in
 * data. getChildView and getGroupView reuse the view passed in when there is one, and otherwise
 * inflate a layout. They then fill in the name and read time, or the header text.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.UserViewMessage
import com.rennonor.SchoolDiary.util.FontUtils

/**
 * Both collections are held by reference. A header in headerItems without a key in data breaks
 * getChildrenCount.
 */
class ViewedMessageAdapter(
    val context: Context,
    private var data: HashMap<String, ArrayList<UserViewMessage>>,
    var headerItems: ArrayList<String>
) : BaseExpandableListAdapter() {


    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        view: View?,
        parent: ViewGroup?
    ): View {
        val item = getChild(groupPosition, childPosition) as UserViewMessage
        // Reuses the recycled row when one is given; otherwise inflates a fresh one with no
        // parent.
        val viewInflate: View = view ?: let {
            val layoutInflator = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
                    LayoutInflater
            layoutInflator.inflate(R.layout.view_message_list_item, null)
        }
        val name: TextView = viewInflate.findViewById(R.id.nameValue)
        val viewedTime: TextView = viewInflate.findViewById(R.id.seenOnValue)
        name.text = item.fullName + " " + item.lastName
        viewedTime.text = item.readDate

        return viewInflate
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val headerItem = getGroup(groupPosition) as String
        var viewInflate: View = convertView ?: let {
            val layoutInflater =
                context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.child_selector_adapter_header, null)
        }
        val tvHeader: TextView = viewInflate.findViewById(R.id.tvHeader)
        // The font is applied again on every call, including on recycled header views.
        FontUtils.setFont(
            context,
            tvHeader,
            FontUtils.MYRIADPRO_SEMIBOLD,
            FontUtils.FONT_SIZE_LARGE
        )
        tvHeader.text = headerItem
        return viewInflate
    }

    override fun getGroup(groupPosition: Int): Any {
        return headerItems[groupPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Each header must have an entry in data; a missing key makes !! throw
        // NullPointerException.
        return data[headerItems[groupPosition]]!!.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): UserViewMessage? {
        // Unlike getChildrenCount, a header with no list gives null here instead of throwing.
        val childList = data[headerItems[groupPosition]]
        return childList?.get(childPosition)
    }

    override fun getGroupCount(): Int {
        return headerItems.size
    }

    /**
     * Ids are just positions, unique only within their own list; hasStableIds reports false, so
     * the list view does not rely on them across data changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Child rows take no selection; they only display who read the message and when.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}

/*
 * Shows daycare items in an expandable list. Each header string is a group, and its children are
 * the DayCareBase.Header entries stored in the map under that same string. Group rows show the
 * header in bold and child rows show each entry's name. Ids are plain positions and are declared
 * unstable. Every header in the list needs a map entry, or getChild and getChildrenCount throw
 * NullPointerException when they dereference the missing list.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.DayCareBase;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")

public class DaycareAdapter extends BaseExpandableListAdapter {
    protected long eventId;
    private Context _context;
    private ArrayList<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, ArrayList<DayCareBase.Header>> _listDataChild;
    /**
     * Read from the user's preferences once, when the adapter is built.
     */
    String ROLE;

    public DaycareAdapter(Context context, ArrayList<String> listDataHeader,
                          HashMap<String, ArrayList<DayCareBase.Header>> listChildData, CustomListener.DeleteEventListener callback, long loggedInUserId) {
        // The header list and the map are held as passed, not copied.
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        ROLE = UserPreferenceManager.Companion.forUser(loggedInUserId, _context).getUserRole();
    }

    @Override
    public DayCareBase.Header getChild(int groupPosition, int childPosititon) {
        // Looks up the group's header string first, then uses it as the map key to reach that
        // group's rows.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Child ids are positions within the group, so they repeat across groups; hasStableIds
        // returns false to match.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final DayCareBase.Header child = getChild(groupPosition, childPosition);

        // A recycled view is reused as is, and only its font and text are set again.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's XML layout params are not applied.
            convertView = infalInflater.inflate(R.layout_2.events_list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.birthdayDetails);
        FontUtils.setFont(_context,txtListChild, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        txtListChild.setText(child.getName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout_2.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Bold is applied on every call, so recycled group views stay bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}

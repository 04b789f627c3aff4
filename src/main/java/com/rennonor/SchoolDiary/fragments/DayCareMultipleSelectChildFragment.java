/*
 * Builds one checkbox per child in the container and keeps selectedChildIds in step with the
 * ticks. onCreateView picks the children and the first ticks from the launching intent,
 * showChildren draws them, and the checkbox listeners edit the same list that getSelectedChildIds
 * hands out. setSelectedChildIds replaces the ticks and redraws.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Child;

import java.util.ArrayList;
import java.util.List;

/**
 * The children a daycare entry is written for, each with a tick: the child the screen was opened for
 * (extra "child_details" or "child_id") comes ticked among its grade's daycare children; children handed in
 * as "child_list" all come ticked.
 */
public class DayCareMultipleSelectChildFragment extends Fragment {

    private ArrayList<Long> selectedChildIds = new ArrayList<>();
    private List<Child> children = new ArrayList<>();
    private Child defaultChild;
    private LinearLayout container;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daycare_multiple_select_child, parent, false);
        container = view.findViewById(R.id.selectChildContainer);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper;
        Intent intent = requireActivity().getIntent();
        // child_details wins over child_id, and 0 means neither was given; with only child_id 42,
        // the id is 42.
        long childId = intent.getLongExtra("child_details", intent.getLongExtra("child_id", 0));
        String childList = intent.getStringExtra("child_list");
        if (childId != 0) {
            defaultChild = db.getChildByID(childId);
            if (defaultChild != null && defaultChild.getGrade() != null) {
                children = db.getAllDaycareChildren(defaultChild.getGrade().getId());
            }
            // With no grade, no daycare children in it, or no stored child, the default child is
            // shown alone if it was found; its id is ticked even when the child isn't found.
            if (children.isEmpty() && defaultChild != null) children.add(defaultChild);
            selectedChildIds.add(childId);
        } else if (childList != null) {
            // Gson reads the JSON text as a list of Child.
            children = new Gson().fromJson(childList, new TypeToken<List<Child>>() { }.getType());
            for (Child child : children) selectedChildIds.add(child.getId());
        }
        showChildren();
        return view;
    }

    /**
     * Before onCreateView the container is null, so setSelectedChildIds then only stores the ids
     * and the next draw uses them.
     */
    private void showChildren() {
        if (container == null) return;
        container.removeAllViews();
        for (final Child child : children) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(child.getFullName() != null ? child.getFullName() : child.getFirstName());
            checkBox.setChecked(selectedChildIds.contains(child.getId()));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // Removing first and adding back only when ticked means a repeated tick doesn't
                // add a second copy.
                selectedChildIds.remove(child.getId());
                if (checked) selectedChildIds.add(child.getId());
            });
            container.addView(checkBox);
        }
    }

    /**
     * Returns the live list, so later ticks show through to the caller.
     */
    public ArrayList<Long> getSelectedChildIds() {
        return selectedChildIds;
    }

    /** The children of the entry's group, ticked in place of the ones before. */
    public void setSelectedChildIds(ArrayList<Long> selectedChildIds) {
        // A copy, so ticks here don't change the caller's list.
        this.selectedChildIds = new ArrayList<>(selectedChildIds);
        showChildren();
    }

    public Child getDefaultChild() {
        return defaultChild;
    }
}

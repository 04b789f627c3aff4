/*
 * Displays a list of ObservationHeader.Fields in a vertical RecyclerView whose rows
 * SummaryLOAndELAdapter binds. The constructor supplies the list. When the view is created, the
 * context is replaced by the host activity before init sets the layout manager and adapter. init
 * expects the inflated view that holds recyclerViewList.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.SummaryLOAndELAdapter;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;

import java.util.List;

public class SummaryLearningOutcomeFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerViewList;

    /**
     * Stays null when the fragment is built with the no-argument constructor.
     */
    List<ObservationHeader.Fields> L_O_Fields;

    public SummaryLearningOutcomeFragment() {
    }

    public SummaryLearningOutcomeFragment(Context context, List<ObservationHeader.Fields> L_O_Fields) {
        this.context = context;
        this.L_O_Fields = L_O_Fields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout_2.recycler_view_layout, container, false);
        // From here on the host activity, not the constructor's context, backs the layout manager
        // and adapter.
        context = getActivity();
        init(view);
        return view;
    }


    public void init(View view) {
        recyclerViewList = (RecyclerView) view.findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerViewList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewList.setLayoutManager(layoutManager);
        // With no rows the adapter is never set and the list stays blank.
        if (L_O_Fields != null && L_O_Fields.size() > 0) {
            SummaryLOAndELAdapter adapter = new SummaryLOAndELAdapter(context, L_O_Fields);
            recyclerViewList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

}

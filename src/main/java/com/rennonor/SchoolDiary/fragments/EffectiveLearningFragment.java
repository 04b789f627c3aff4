/*
 * Shows one tab of learning-outcome fields in a list through an EffectiveLearningAdapter, together
 * with views owned by the host: a text view, a bottom sheet and a selected-count label. The
 * constructor stores these. onCreateView inflates the layout and calls setListToAdaptor, which
 * chooses between the list and a header message.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.EffectiveLearningAdapter;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class EffectiveLearningFragment extends Fragment
{

    public Context context;
    List<ObservationHeader.Fields> fieldList;
    private TextView selectedCount;
    private RelativeLayout bottomSheet;
    private RecyclerView recyclerView;
    private EffectiveLearningAdapter adapter;
    TextView textView;
    int tabNumber;
    public TextView headerText;

    /**
     * Leaves fieldList null, so a fragment built this way shows the header text instead of the
     * list.
     */
    public EffectiveLearningFragment()
    {
    }

    /**
     * The views passed here belong to the host and go unchanged to the adapter, along with the tab
     * position.
     */
    public EffectiveLearningFragment(Context context, List<ObservationHeader.Fields> fieldList, TextView textView, int position, RelativeLayout bottomSheet, TextView selectedCount)
    {
        this.context = context;
        this.fieldList = fieldList;
        this.textView = textView;
        this.tabNumber = position;
        this.bottomSheet = bottomSheet;
        this.selectedCount = selectedCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.learning_outcome_fragment, container, false);
        // The stored context is replaced by the attached activity once the view is built.
        context = getActivity();
        headerText = (TextView) view.findViewById(R.id.headerText);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        FontUtils.setFont(context, headerText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        setListToAdaptor();
        return view;
    }

    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);
    }

    public void setListToAdaptor()
    {
        // A null list shows headerText and hides the list.
        if (fieldList != null)
        {
            headerText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A list holding one field whose text is null or empty leaves the list visible but
            // sets no adapter, so it shows no rows.
            if ((fieldList != null && fieldList.size() == 1 && (fieldList.get(0).getText() == null || fieldList.get(0).getText().equals(""))))
            {

            } else
            {
                adapter = new EffectiveLearningAdapter(context, fieldList, textView, tabNumber, bottomSheet, selectedCount);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
                adapter.notifyDataSetChanged();
            }
        } else
        {
            headerText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


    }
}

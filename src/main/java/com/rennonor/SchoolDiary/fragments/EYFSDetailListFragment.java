/*
 * Lists a child's EYFS observations from the local database, keeping only completed or only
 * incomplete ones according to the filter held in the arguments. The child id comes from the host
 * activity's intent. showData loads the first page, filters it, titles each entry through
 * getSortedList and hands the result to an ObservationsAdapter, and a scroll listener appends
 * later pages. onResume refreshes from the server, fetching headers first when none are stored.
 * The observation listener stores the response, saves its request timestamp and reloads the list
 * from the start.
 */
package com.rennonor.SchoolDiary.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.ObservationsAdapter;
import com.rennonor.SchoolDiary.async.ObservationTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.pojo.Observations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public class EYFSDetailListFragment extends BaseFragmentKt
{
    /**
     * Scroll metrics read from the layout manager on each downward scroll to tell when the last
     * row is in view.
     */
    int pastVisibleItems;
    int visibleItemCount;
    int totalItemCount;
    public ProgressBar progressBar;
    public SqliteHelper.DatabaseHandler db;
    private ProgressView progressView;
    /**
     * Database offset of the next page to read. showData resets it to 0 and then sets it to 10,
     * each non-empty appended page adds 10, and each entry marked complete in the Incomplete tab
     * takes one off.
     */
    private int offset = 0;
    /**
     * False while a page load runs. It stays false after an empty page, so scroll loading stops
     * until showData sets it back to true.
     */
    private boolean loading = true;
    private RecyclerView recyclerViewList;
    private long selectedChildId;
    private List<EYFSEntry> entryList;
    private FilterType filterType;
    private ObservationsAdapter observationAdapter;
    private long loggedInUserId;
    /**
     * Set by the host to receive the id of an observation marked complete; it is only wired up in
     * the Incomplete tab.
     */
    private Function1<Long, Object> onIsCompleted;

    public void setOnIsCompleted(Function1<Long, Object> onIsCompleted)
    {
        this.onIsCompleted = onIsCompleted;
    }

    public enum FilterType
    {
        Completed,
        Incomplete
    }

    /**
     * The filter is also put into the arguments, so a recreated fragment reads it back in init.
     */
    public EYFSDetailListFragment(FilterType filterType, long loggedInUserId)
    {
        this.filterType = filterType;
        this.loggedInUserId = loggedInUserId;
        Bundle arguments = new Bundle();
        arguments.putSerializable("filterType", filterType);
        setArguments(arguments);
    }

    // The system recreates a shown tab through this constructor; its filter comes back in the arguments kept for it
    public EYFSDetailListFragment()
    {
        this.loggedInUserId = AppRennonor.getLoggedInUserId();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // With an empty header table, getAllHeaders runs, and its listener stores the headers
        // before it requests observations.
        List<ObservationHeader.LearningOutcomeHeaders> headersList = db.getAllLearningOutcomeObservations();
        if (headersList == null || headersList.size() == 0)
        {
            progressView.start();
            progressView.setVisibility(View.VISIBLE);

            getAllHeaders();
        } else
        {
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            // Cached rows are shown at once while the observation request runs; its listener
            // rebuilds the list once the response is stored.
            showData();
            TaskExecutor.execute(new ObservationTask.GetAllObservationOfChild(getActivity(), getAllObservationListener, selectedChildId, getLoggedInUserId()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.eyfs_detail_list_layout, container, false);
        init(view);
        return view;
    }

    private void init(View view)
    {
        // The host activity must carry a Child under "child_details", or this line throws.
        selectedChildId = ((Child) getActivity().getIntent().getSerializableExtra("child_details")).getId();
        filterType = (FilterType) getArguments().getSerializable("filterType");

        try
        {
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        progressView = view.findViewById(R.id.progressView);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerViewList = view.findViewById(R.id.recyclerViewList);
        recyclerViewList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewList.setLayoutManager(layoutManager);

        //pagination
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls are checked, and the loading flag lets just one page load
                // run at a time.
                if (dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // The last row is in view when the first visible position plus the visible
                        // count reaches the total, e.g. 7 + 3 >= 10 triggers a load.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount)
                        {
                            loading = false;
                            progressBar.setVisibility(View.VISIBLE);
                            List<EYFSEntry> listChildData = db.getObservationsByChild(selectedChildId, offset, false, null);
                            // Filtering happens after the page is read, so a page of ten rows may
                            // add fewer entries, or none, and still advance offset by 10.
                            List<EYFSEntry> list = CollectionsKt.filter(listChildData, new Function1<EYFSEntry, Boolean>()
                            {
                                @Override
                                public Boolean invoke(EYFSEntry eyfsEntry)
                                {
                                    return filterType == FilterType.Completed ? eyfsEntry.isCompleted() : !eyfsEntry.isCompleted();
                                }
                            });
                            List<EYFSEntry> childData = getSortedList(list);

                            // The raw page size, not the filtered one, decides whether more data
                            // exists. An empty raw page shows the no-more-data toast and leaves
                            // loading false.
                            if (listChildData.size() > 0)
                            {
                                loading = true;
                                entryList.addAll(childData);
                                observationAdapter.notifyDataSetChanged();
                                offset = offset + 10;
                                progressBar.setVisibility(View.GONE);
                            }
                            if (listChildData.size() == 0)
                            {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data_available), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        showData();
    }

    /**
     * Reloads from the first page, replacing entryList rather than appending to it. The adapter is
     * created once, and on later calls it is only handed the new list.
     */
    public void showData()
    {
        offset = 0;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        db.getTotalObservationsCountByChild(selectedChildId);
        List<EYFSEntry> listChildData = db.getObservationsByChild(selectedChildId, offset, false, null);
        List<EYFSEntry> list = CollectionsKt.filter(listChildData, new Function1<EYFSEntry, Boolean>()
        {
            @Override
            public Boolean invoke(EYFSEntry eyfsEntry)
            {
                return filterType == FilterType.Completed ? eyfsEntry.isCompleted() : !eyfsEntry.isCompleted();
            }
        });
        entryList = getSortedList(list);
        // The next scroll load starts after the first ten rows.
        offset = 10;

        if (observationAdapter == null)
        {
            observationAdapter = new ObservationsAdapter(entryList, getActivity(), selectedChildId, getLoggedInUserId());
            // Only the Incomplete tab listens for completions. Each completion lowers offset by
            // one and passes the observation id on to onIsCompleted when the host has set it.
            if (filterType == FilterType.Incomplete)
                observationAdapter.setOnIsCompleted(new Function1<Long, Object>()
                {
                    @Override
                    public Object invoke(Long observationId)
                    {
                        offset--;
                        if (onIsCompleted != null)
                            onIsCompleted.invoke(observationId);
                        return null;
                    }
                });

            recyclerViewList.setAdapter(observationAdapter);
        } else observationAdapter.setEntryList(entryList);
        observationAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    public void getAllHeaders()
    {
        TaskExecutor.execute(new ObservationTask.GetAllHeaders(getActivity(), getAllHeaderListener, getLoggedInUserId()));
    }

    /**
     * Builds each entry's title from the header texts of its learning-outcome fields, joined with
     * ", " and skipping any text already contained in the title. It then sets the tracked flag
     * from the database and returns the same entry objects, in input order, in a new list.
     */
    public List<EYFSEntry> getSortedList(List<EYFSEntry> entryList)
    {
        List<EYFSEntry> entryList1 = new ArrayList<>();
        for (EYFSEntry entry : entryList)
        {
            String title = "";
            for (EYFSEntry.LearningOutcomeFields fields : entry.getLearningOutcomeFields())
            {
                String field = db.getHeaderTextOfLeraningOutcomes(fields);
                if (!title.contains(field))
                    title += field + ", ";
            }

            // With a single header text, e.g. "Reading, ", the trimmed title "Reading," splits
            // into one piece, so the trailing comma is cut to leave "Reading".
            if ((title.trim().split(",").length - 1) == 0 && title != null && !TextUtils.isEmpty(title))
                title = title.trim().substring(0, title.trim().length() - 1);

            entry.setTitle(title);
            entry.setTracked(db.checkIsTrackedEntry(entry.getEntryId()));
            entryList1.add(entry);
        }
        return entryList1;
    }


    /**
     * Handles the observations response by parsing it as Observations, storing it for the child,
     * saving its request timestamp for this cohort and child, then rebuilding the list. Each of
     * the three outcomes stops the progress view.
     */
    CustomListener.StringListener getAllObservationListener = new CustomListener.StringListener()
    {
        @Override
        public void onUnauthorized()
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(String response, long cohortId)
        {
            Type type = new TypeToken<Observations>()
            {
            }.getType();
            Observations observations = new Gson().fromJson(response, type);

            db.addObservationsByChild(selectedChildId, observations);
            UserPreferenceManager.Companion.forUser(cohortId, getActivity()).setObservationTimeNewerThan(selectedChildId, observations.getRequestTimestamp());
            offset = 0;
            showData();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onError(String error)
        {
            // A null error falls back to the no-data message.
            if (error != null)
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the headers response by storing the parsed ObservationHeader and then chaining the
     * observation request. On success the progress view keeps running until that request's
     * listener stops it; on failure it stops here.
     */
    CustomListener.StringListener getAllHeaderListener = new CustomListener.StringListener()
    {
        @Override
        public void onUnauthorized()
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(String response, long cohortId)
        {
            ObservationHeader header = new ObservationHeader();
            Type type = new TypeToken<ObservationHeader>()
            {
            }.getType();
            header = new Gson().fromJson(response, type);
            db.addOservations(header);
            TaskExecutor.execute(new ObservationTask.GetAllObservationOfChild(getActivity(), getAllObservationListener, selectedChildId, getLoggedInUserId()));
        }

        @Override
        public void onError(String error)
        {
            if (error != null)
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };
}

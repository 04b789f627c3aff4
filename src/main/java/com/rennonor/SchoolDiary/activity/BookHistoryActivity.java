/*
 * Shows the signed-in user's book history as a paged list, requesting page 1 when the screen opens
 * and the next page each time a downward scroll reaches the last item. Both requests report to the
 * same listener, which parses the JSON reply with Gson and then either builds the list and adapter
 * or appends to them. Three fields tie the steps together. pageCount advances only after a page
 * that has items. loading blocks a second request until the listener clears the flag.
 * newerThanCheck tells the listener whether the reply is the first page or a later one.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.BookHistoryAdapter;
import com.rennonor.SchoolDiary.async.LibraryTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.BookHistory;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class BookHistoryActivity extends BaseActivity {
    private Context context;
    private Toolbar toolbar;
    private ProgressView progressView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BookHistoryAdapter bookHistoryAdapter;
    private TextView txtNoData;
    /**
     * Stays false for the first request and becomes true on every scroll-triggered request, so
     * only the first reply replaces the list.
     */
    private boolean newerThanCheck;
    private int pageCount = 1;
    private List<BookHistory.Items> bookHistoryList = new ArrayList<>();
    /**
     * True means a new page may be requested. It is cleared when a request starts and set again on
     * a non-empty page or on error. An empty page leaves it false, so scrolling stops asking for
     * more.
     */
    private boolean loading = true;
    public ProgressBar progressBar;
    /**
     * Scroll measurements refreshed in onScrolled before the end-of-list test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.book_history_activity);
        context = this;
        init();
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // Fetches the first page (pageCount is 1 here) with the base activity's loggedInUserId;
        // the reply arrives in bookHistoryListener.
        new LibraryTask.GetBookHistoryTask(bookHistoryListener, pageCount, loggedInUserId).execute();
    }

    private void init() {
        appRennonor = (AppRennonor) getApplicationContext();
        toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.books));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        progressView = findViewById(com.rennonor.R.id.progressView);
        recyclerView = findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) findViewById(com.rennonor.R.id.progressBar);
        txtNoData = findViewById(com.rennonor.R.id.txtNoData);
        FontUtils.setFont(context, txtNoData, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        // Loading more data on scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger a load, so scrolling back up
                // never requests pages.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // True when the last item is on screen. For example, with 5 children
                        // visible, the first visible at position 15 and 20 items in all, 5 + 15 >=
                        // 20 starts the next page.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            loading = false;
                            newerThanCheck = true;
                            progressBar.setVisibility(View.VISIBLE);
                            new LibraryTask.GetBookHistoryTask(bookHistoryListener, pageCount, loggedInUserId).execute();
                        }
                    }
                }
            }
        });
    }

    CustomListener.StringListener bookHistoryListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String result, long id) {
            if (result != null) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The whole reply becomes a BookHistory, and its items list decides every case
                // below.
                BookHistory bookHistory = new Gson().fromJson(result, BookHistory.class);
                if (bookHistory.getItems().size() > 0) {
                    // The page counter only advances on a page with items, so the next scroll asks
                    // for the following page.
                    pageCount++;
                    loading = true;
                    if (newerThanCheck) {
                        bookHistoryList.addAll(bookHistory.getItems());
                    } else {
                        // On the first page the parsed list itself becomes bookHistoryList and is
                        // handed to a new adapter. Later pages are added into this same list
                        // object.
                        bookHistoryList = bookHistory.getItems();
                        bookHistoryAdapter = new BookHistoryAdapter(context, bookHistoryList, recyclerView);
                        recyclerView.setAdapter(bookHistoryAdapter);
                    }
                    // Runs for both branches, so the adapter redraws after either a replace or an
                    // append.
                    bookHistoryAdapter.notifyDataSetChanged();
                } else {
                    // A pageCount still at 1 means no page has ever returned items, so the
                    // empty-state text is shown. Otherwise a toast says there is nothing more.
                    if (pageCount == 1) {
                        txtNoData.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_data_available), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onUnauthorized() {

        }

        @Override
        public void onError(String errMsg) {
            // Both spinners are hidden and loading is set back to true, so the next scroll to the
            // end retries the same page.
            progressView.stop();
            progressView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loading = true;
            if (errMsg != null) {
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled: it closes the screen. Every item is reported as
        // consumed by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}

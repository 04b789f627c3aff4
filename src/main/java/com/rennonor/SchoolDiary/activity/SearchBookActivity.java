/*
 * Shows library books matching the word passed in the "search_word" extra, loaded page by page
 * through LibraryTask.GetSearchBookTask. onCreate requests the first page and the scroll listener
 * requests the next one when the list reaches its end. pageCount, loading and newerThanCheck are
 * shared by the scroll listener and searchBookListener: loading blocks overlapping requests,
 * pageCount advances only on a non-empty page, and newerThanCheck chooses between building a fresh
 * adapter and appending. Each page is saved to the user's preferences and read back before
 * display. Up and back both open LibraryActivity and close this screen.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.SearchBookAdapter;
import com.rennonor.SchoolDiary.async.LibraryTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

public class SearchBookActivity extends BaseActivity {
    private Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressView progressView;
    private SearchBookAdapter searchBookAdapter;
    private ArrayList<LibrarySearchBook.Items> searchBookList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * False for the first page, so its response builds the adapter; set true once scrolling asks
     * for more, after which pages are appended.
     */
    private boolean newerThanCheck;
    /**
     * Page number for the next request; starts at 1 and increments only after a page with at least
     * one item.
     */
    private int pageCount = 1;
    /**
     * True means a page may be requested; cleared when a scroll request starts and set again on a
     * non-empty page or on error.
     */
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    public ProgressBar progressBar;
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_book_activity);
        context = this;
        init();

        searchText = getIntent().getStringExtra("search_word");
        // Without the extra no first request is made, the list stays empty and there is nothing to
        // scroll.
        if (searchText != null) {
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            new LibraryTask.GetSearchBookTask(searchBookListener, searchText, pageCount, loggedInUserId).execute();
        }

    }

    private void init() {
        toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.books));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        recyclerView = (RecyclerView) findViewById(com.rennonor.R.id.recyclerViewList);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        progressBar = (ProgressBar) findViewById(com.rennonor.R.id.progressBar);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls count; dy is the vertical scroll delta in pixels.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // End reached when first visible position plus visible count covers all
                        // items, e.g. first visible 15 + 5 visible = 20 >= 20 total triggers the
                        // next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            Logger.logger("Last Item Wow ! ////////////////////////////////////////////");

                            newerThanCheck = true;
                            progressBar.setVisibility(View.VISIBLE);
                            new LibraryTask.GetSearchBookTask(searchBookListener, searchText, pageCount, loggedInUserId).execute();

                        }
                    }
                }
            }
        });

    }

    CustomListener.StringListener searchBookListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {

            if (response != null) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // A page with items advances pageCount and re-enables loading; an empty page after
                // a scroll leaves loading false, so later scrolls request nothing more.
                LibrarySearchBook searchBookObj = new Gson().fromJson(response, LibrarySearchBook.class);
                if (searchBookObj.getItemses().size() > 0) {
                    Logger.logger("SearchBookObj =" + new Gson().toJson(searchBookObj));
                    pageCount++;
                    loading = true;
                    UserPreferenceManager pref = UserPreferenceManager.Companion.forUser(userId, context);

                    // The page round-trips through preferences: it is stored, read back, and the
                    // read copy's items are what get displayed.
                    if (newerThanCheck) {
                        pref.setLibrarySearchBook(searchBookObj);
                        LibrarySearchBook librarySearchBook = pref.getLibrarySearchBook();
                        searchBookList.addAll(librarySearchBook.getItemses());

                    } else {
                        pref.setLibrarySearchBook(searchBookObj);
                        LibrarySearchBook librarySearchBook = pref.getLibrarySearchBook();
                        // The list field is replaced by the stored copy's item list and handed to
                        // a new adapter that later appends will refresh.
                        searchBookList = librarySearchBook.getItemses();
                        searchBookAdapter = new SearchBookAdapter(SearchBookActivity.this,
                                searchBookList, loggedInUserId);
                        recyclerView.setAdapter(searchBookAdapter);

                    }
                    // Runs for both branches and relies on the adapter built by the first-page
                    // branch.
                    searchBookAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_data_available), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String error) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Re-enabling loading lets the next scroll retry the same pageCount, since it was not
            // advanced.
            loading = true;
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onUnauthorized() {

        }
    };

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts LibraryActivity and closes this screen rather than just popping back.
                Intent intent = new Intent(context, LibraryActivity.class);
                startActivityForResult(intent, 1);
                finish();
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; LibraryActivity is then started
        // explicitly so the user lands on it.
        super.onBackPressed();
        Intent intent = new Intent(context, LibraryActivity.class);
        startActivityForResult(intent, 1);
        finish();
    }
}

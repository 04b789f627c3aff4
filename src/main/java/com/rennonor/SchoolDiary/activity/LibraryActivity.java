/*
 * Shows the user's issued and reserved library books as two cover-flow carousels, with a search
 * box and a link to borrowing history. Loading is chained: the issued-books request starts in
 * onCreate, and its success or error callback starts the reserved-books request. Each successful,
 * non-empty reply fills a book list plus a parallel list of placeholder drawables of the same
 * length, and the matching pager adapter reads both lists by position. An empty reply or an error
 * shows that section's "no books" text instead.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.LibraryTask;
import com.rennonor.SchoolDiary.fragments.LibraryIssuedReservedFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

public class LibraryActivity extends BaseActivity {
	private Context context;
	private ProgressView progressView;
	private EditText search_books;
	private android.widget.Button btnSearch;
	private Button btnHistory;
	private TextView txtNoIssuedBook,txtNoReservedBook;
	/**
	 * Placeholder drawable ids, one per issued book; its size is the issue pager's page count. For
	 * example, 3 books give 3 gray entries and 3 pages.
	 */
	private List<Integer> issuedList = new ArrayList<Integer>();
	private List<Integer> reservedList = new ArrayList<Integer>();
	private List<LibrarySearchBook.Items> issuedBookList = new ArrayList<LibrarySearchBook.Items>();
	private List<LibrarySearchBook.Items> reservedBookList = new ArrayList<LibrarySearchBook.Items>();
	private ViewPager reserveViewPager;
	private PagerContainer reserve_pager_container,issue_pager_container;
	private ReservePagerAdapter reservePagerAdapter;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.library_activity);
		context = this;
		init();
		progressView.start();
		progressView.setVisibility(View.VISIBLE);
		// The spinner started here covers only the issued-books request; the issued callbacks hide
		// it.
		new LibraryTask.GetIssuedBooksTask(issuedBooksListener, loggedInUserId).execute();
	}

	private void init() {
		toolbar = findViewById(com.rennonor.R.id.toolbar);
		toolbar.setTitle(context.getResources().getString(R.string.my_readings));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

		search_books = findViewById(R.id.search_books);
		btnSearch = findViewById(com.rennonor.R.id.btnSearch);
		btnHistory = findViewById(R.id.btnHistory);
		progressView = findViewById(com.rennonor.R.id.progressView);
		txtNoIssuedBook = findViewById(R.id.txtNoIssuedBook);
		txtNoReservedBook = findViewById(R.id.txtNoReservedBook);
		FontUtils.setFont(context, txtNoIssuedBook, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(context, txtNoReservedBook, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		btnSearch.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Empty input is ignored. Otherwise the search screen opens with the query and
				// this screen finishes, so back does not return here.
				if(!TextUtils.isEmpty(search_books.getText().toString())){
					Logger.logger("SearchTextOnClick = "+search_books.getText().toString());
					Intent intent = new Intent(context,SearchBookActivity.class);
					intent.putExtra("search_word",search_books.getText().toString());
					startActivity(intent);
					finish();
				}
			}
		});
		btnHistory.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			Intent	intent = new Intent(context,BookHistoryActivity.class);
			startActivity(intent);
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		// Always reports the item as handled, even when it is not the home button.
		return true;
	}

	/**
	 * Fills the reserved carousel from the second request in the chain. The placeholder list gets
	 * one gray entry per book before the pager is built, so the adapter's count and indexes line
	 * up.
	 */
	CustomListener.StringListener reservedBooksListener = new CustomListener.StringListener() {
		@Override
		public void onSuccess(String Response,long userId) {
			if (Response != null){
				Gson gson = new Gson();
				LibrarySearchBook librarySearchBook = gson.fromJson(Response, LibrarySearchBook.class);
				if(librarySearchBook.getItemses().size() > 0){
					reservedBookList = librarySearchBook.getItemses();
					Logger.logger("reservedBookListSize = "+reservedBookList.size());
					for(int list = 0;list < reservedBookList.size();list++){
						reservedList.add(R.drawable.gray);
					}
					reservedBookFunction();
				}else{
					txtNoReservedBook.setVisibility(View.VISIBLE);
				}
			}

		}
		// Runs when the reserved-books request fails and shows only the empty-reserved text.
		public void onError(String errorResponse){
			txtNoReservedBook.setVisibility(View.VISIBLE);
		}

		@Override
		public void onUnauthorized() {

		}
	};

	/**
	 * Builds the issued carousel. It must be called only after both issued lists are filled,
	 * because the adapter reads their current sizes.
	 */
	private void issuedBookFunction(){
		issue_pager_container = (PagerContainer)findViewById(R.id.issue_pager_container);
		issue_pager_container.setOverlapEnabled(true);
		final ViewPager issueViewPager = issue_pager_container.getViewPager();
		IssuePagerAdapter issuePagerAdapter = new IssuePagerAdapter(getSupportFragmentManager());
		// Keeping as many offscreen pages as there are books keeps every card's fragment alive, so
		// the cover-flow scaling applies to all cards rather than only those near the current one.
		issueViewPager.setOffscreenPageLimit(issuePagerAdapter.getCount());
		issueViewPager.setAdapter(issuePagerAdapter);
		new CoverFlow.Builder()
				.with(issueViewPager)
				.scale(0.3f)
				.pagerMargin(getResources().getDimensionPixelSize(R.dimen.overlap_pager_margin))
				.spaceSize(0f)
				.build();
		// Posted so it runs after the pager has laid out and created its pages; instantiateItem
		// then returns the fragment already at position 0, and the first card is raised above its
		// overlapping neighbours.
		issueViewPager.post(new Runnable() {
			@Override public void run() {
				Fragment fragment = (Fragment) issueViewPager.getAdapter().instantiateItem(issueViewPager,0);
				ViewCompat.setElevation(fragment.getView(), 8f);
			}
		});

	}
	/**
	 * Builds the reserved carousel in the same way as the issued one, using the reserved lists and
	 * a pager kept in a field.
	 */
	private void reservedBookFunction(){
		reserve_pager_container = (PagerContainer)findViewById(R.id.reserve_pager_container);
		reserve_pager_container.setOverlapEnabled(true);
		reserveViewPager = reserve_pager_container.getViewPager();
		reservePagerAdapter = new ReservePagerAdapter(getSupportFragmentManager());
		reserveViewPager.setOffscreenPageLimit(reservePagerAdapter.getCount());
		reserveViewPager.setAdapter(reservePagerAdapter);
		new CoverFlow.Builder()
				.with(reserveViewPager)
				.scale(0.3f)
				.pagerMargin(getResources().getDimensionPixelSize(R.dimen.overlap_pager_margin))
				.spaceSize(0f)
				.build();
		reserveViewPager.post(new Runnable() {
			@Override public void run() {
				Fragment fragment = (Fragment) reserveViewPager.getAdapter().instantiateItem(reserveViewPager,0);
				ViewCompat.setElevation(fragment.getView(), 8f);
			}
		});

	}

	private class IssuePagerAdapter extends FragmentPagerAdapter {
		public IssuePagerAdapter(FragmentManager fm) {super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pairs the placeholder at this position with the book at the same index, which relies
			// on the two lists having equal length.
			return LibraryIssuedReservedFragment.newInstanceWithData(issuedList.get(position),issuedBookList.get(position));
		}

		@Override
		public int getCount() {
			return issuedList.size();
		}
	}

	private class ReservePagerAdapter extends FragmentPagerAdapter {
		public ReservePagerAdapter(FragmentManager fm) {super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return LibraryIssuedReservedFragment.newInstanceWithData(reservedList.get(position),reservedBookList.get(position));
		}

		@Override
		public int getCount() {
			return reservedList.size();
		}
	}
	/**
	 * First link of the loading chain. The reserved request starts at once with the user id from
	 * the callback, whatever this reply holds, and the spinner is then hidden.
	 */
	CustomListener.StringListener issuedBooksListener=new CustomListener.StringListener() {

		@Override
		public void onSuccess(String Response,long userId) {
			new LibraryTask.GetReservedBooksTask(reservedBooksListener, userId).execute();
			progressView.stop();
			progressView.setVisibility(View.GONE);
			if (Response != null){
				Gson gson = new Gson();
				LibrarySearchBook librarySearchBook = gson.fromJson(Response, LibrarySearchBook.class);
				// A reply with items fills the issued lists and builds the carousel; a reply with
				// none shows the empty-issued text.
				if(librarySearchBook.getItemses().size() > 0) {
					Logger.logger("issuedBookList ="+gson.toJson(librarySearchBook.getItemses()));
					issuedBookList = librarySearchBook.getItemses();
					Logger.logger("issuedBookListSize ="+ issuedBookList.size());
					for(int list = 0;list < issuedBookList.size();list++){
						issuedList.add(R.drawable.gray);
					}
					issuedBookFunction();
				}else{
					txtNoIssuedBook.setVisibility(View.VISIBLE);
				}
			}else{
				txtNoIssuedBook.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError(String errorResponse) {
			progressView.stop();
			progressView.setVisibility(View.GONE);
			txtNoIssuedBook.setVisibility(View.VISIBLE);
			// The reserved request still runs after an issued failure, this time using the
			// logged-in user id.
			new LibraryTask.GetReservedBooksTask(reservedBooksListener, loggedInUserId).execute();
		}

		@Override
		public void onUnauthorized() {

		}
	};
}

/*
 * Shows the details of one library book. Title, author and type are filled at once from the book
 * passed in the launching intent, then the full record is fetched by bookId and written over them
 * when the reply arrives. init decides between two launch modes. If the intent's "tag_ids" extra
 * is a string, one serialized book is read from "title". Otherwise "tag_ids" holds the result
 * list, with "position" and "search_word" giving the chosen index and id. init must run before the
 * task starts, because it sets bookId. The listener hides the spinner and fills the remaining
 * fields from the parsed JSON, leaving optional fields blank when they are absent.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.LibraryTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.BookInfo;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

public class BookInformationActivity extends BaseActivity {
    private Context context;
    private Toolbar toolbar;
    private ProgressView progressView;
    /**
     * The search results passed in list mode. It stays null in single-book mode, which is how the
     * later fill from the list is skipped.
     */
    private ArrayList<LibrarySearchBook.Items> items;
    /**
     * The one book passed in single-book mode, read from the "title" extra.
     */
    private LibrarySearchBook.Items issuedReservedBook;
    /**
     * A non-null value selects single-book mode. getStringExtra gives null when "tag_ids" holds
     * something other than a String, such as the list in list mode.
     */
    private String screen;
    private int position;
    /**
     * The id sent to GetBookInfoTask. In list mode it falls back to 0 when "search_word" is
     * missing.
     */
    private long bookId;


    //TextViews
    TextView txtTitle, txtAuthor, txtType, txtPages, txtIsbn, txtPlaceOfPublication,
            txtDateOfPublication, txtPublisher, titleValue, authorValue, typeValue, pagesValue,
            isbnValue, placeOfPublication, dateOfPublication, publisherValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.book_information_activity);
        context = this;
        init();
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // bookId was set inside init above, so this call has to come after init.
        new LibraryTask.GetBookInfoTask(context, bookInfoListener, bookId, loggedInUserId).execute();
    }

    private void init() {
        progressView = findViewById(com.rennonor.R.id.progressView);
        toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.book_information));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        screen = getIntent().getStringExtra("tag_ids");
        txtTitle = findViewById(R.id.txtTitle);
        txtAuthor = findViewById(R.id.txtAuthor);
        txtType = findViewById(R.id.txtType);
        txtPages = findViewById(R.id.txtPages);
        txtIsbn = findViewById(R.id.txtIsbn);
        txtPlaceOfPublication = findViewById(R.id.txtPlaceOfPublication);
        txtDateOfPublication = findViewById(R.id.txtDateOfPublication);
        txtPublisher = findViewById(R.id.txtPublisher);
        titleValue = findViewById(R.id.titleValue);
        authorValue = findViewById(R.id.authorValue);
        typeValue = findViewById(R.id.typeValue);
        pagesValue = findViewById(R.id.pagesValue);
        isbnValue = findViewById(R.id.isbnValue);
        placeOfPublication = findViewById(R.id.placeOfPublication);
        dateOfPublication = findViewById(R.id.dateOfPublication);
        publisherValue = findViewById(R.id.publisherValue);


        FontUtils.setFont(context, txtTitle, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtAuthor, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtType, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtPages, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtIsbn, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtPlaceOfPublication, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtDateOfPublication, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, txtPublisher, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        FontUtils.setFont(context, titleValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, authorValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, typeValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, pagesValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, isbnValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, placeOfPublication, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, dateOfPublication, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, publisherValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        if (screen != null) {
            // The extra is cast straight to LibrarySearchBook.Items, so the caller must put a
            // serialized item under "title" whenever "tag_ids" is a string.
            issuedReservedBook = (LibrarySearchBook.Items) getIntent().getSerializableExtra("title");
            titleValue.setText(issuedReservedBook.getTitle());
            authorValue.setText(issuedReservedBook.getAuthor());
            typeValue.setText(issuedReservedBook.getType());
            bookId = issuedReservedBook.getBookId();
        } else {
            // The same "tag_ids" key is read again, this time as the serialized ArrayList of
            // search results.
            items = (ArrayList<LibrarySearchBook.Items>) getIntent().getSerializableExtra("tag_ids");
            // position defaults to 0, so a missing extra shows the first book in the list.
            position = getIntent().getIntExtra("position", 0);
            bookId = getIntent().getLongExtra("search_word", 0);
            Logger.logger("items =" + new Gson().toJson(items));
            Logger.logger("itemSize =" + items.size());
            Logger.logger("position =" + position);
            Logger.logger("bookId =" + bookId);
        }

        // Only true in list mode. The entry at position fills the three header fields, so position
        // must be within the list: for example, position 2 shows the third result.
        if (items != null) {
            titleValue.setText(items.get(position).getTitle());
            authorValue.setText(items.get(position).getAuthor());
            typeValue.setText(items.get(position).getType());
        }
    }

    CustomListener.StringListener bookInfoListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String result, long id) {
            if (result != null) {

                progressView.stop();
                progressView.setVisibility(View.GONE);

                // The fetched record replaces the title, author and type shown from the intent.
                BookInfo bookInfo = new Gson().fromJson(result, BookInfo.class);
                titleValue.setText(bookInfo.getTitle());
                authorValue.setText(bookInfo.getAuthor());
                typeValue.setText(bookInfo.getType());
                // Appending an empty string turns the page count into text before it is set on the
                // view.
                pagesValue.setText(bookInfo.getPages() + "");
                // Place, publisher, date and ISBN are written only when present, so a missing
                // value leaves its field as it was.
                if (bookInfo.getPlaceOfPublication() != null) {
                    placeOfPublication.setText(bookInfo.getPlaceOfPublication());
                }
                if (bookInfo.getPublisher() != null) {
                    publisherValue.setText(bookInfo.getPublisher());
                }
                if (bookInfo.getDateOfPublication() != null) {
                    String bookDate = bookInfo.getDateOfPublication();
                    // The raw publication date is reformatted through DateUtils before it is
                    // shown.
                    String date = DateUtils.getFeesDate(bookDate);
                    Logger.logger("Date =" + date);
                    dateOfPublication.setText(date);
                }
                if (bookInfo.getIsbn() != null) {
                    isbnValue.setText(bookInfo.getIsbn());
                }
            }
        }

        @Override
        public void onUnauthorized() {
            // Authorization failures stop the spinner and show a fixed message instead of the
            // server text.
            progressView.stop();
            progressView.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String errMsg) {
            // Error text is shown only when it is non-null. The spinner stops in either case.
            progressView.stop();
            progressView.setVisibility(View.GONE);
            if (errMsg != null) {
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. Every menu item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}

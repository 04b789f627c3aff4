/*
 * Shows one book: newInstanceWithData stores a drawable resource id and the book in the fragment's
 * arguments, and onViewCreated reads both back to fill the image, title and author and to wire the
 * tap. Keeping them in arguments lets a recreated fragment rebuild the same page.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BookInformationActivity;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;

/** One book of the library's issued or reserved cover flow: its cover and title; a tap opens the book's information. */
public class LibraryIssuedReservedFragment extends Fragment {
    private static final String IMAGE = "image";
    private static final String BOOK = "book";

    public static LibraryIssuedReservedFragment newInstanceWithData(int image, LibrarySearchBook.Items book) {
        LibraryIssuedReservedFragment fragment = new LibraryIssuedReservedFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE, image);
        // putSerializable stores the book by serialization; onViewCreated casts it back to
        // LibrarySearchBook.Items.
        args.putSerializable(BOOK, book);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; the views are filled in onViewCreated once the layout exists.
        return inflater.inflate(R.layout.library_issued_reserved_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LibrarySearchBook.Items book = (LibrarySearchBook.Items) getArguments().getSerializable(BOOK);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(getArguments().getInt(IMAGE));
        ((TextView) view.findViewById(R.id.txtTitle)).setText(book.getTitle());
        ((TextView) view.findViewById(R.id.txtAuthor)).setText(book.getAuthor());
        // The whole page is the tap target; the book goes to BookInformationActivity under the
        // "title" extra, with "tag_ids" set to "library".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookInformationActivity.class);
                intent.putExtra("tag_ids", "library");
                intent.putExtra("title", book);
                startActivity(intent);
            }
        });
    }
}

/*
 * Lists the files under the app's external files directory whose names end in ".pdf" or ".mp3",
 * depending on the requested document type, so the user can pick some of them. onCreateView
 * settles the type, builds the list view and starts GetAllDocs. GetAllDocs walks the directory
 * tree on a background thread to fill the shared docs list, then binds an adapter on the UI thread
 * and stops the spinner. getAllSelectedFile reads that same list, and docs stays null until
 * loadAllDocs has run.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.CustomDocsListAdapter;
import com.rennonor.SchoolDiary.pojo.DocsDetails;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to show all pdf or audio files
 */
public class CustomDocsFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CustomDocsListAdapter adapter;
    private List<DocsDetails> docs;
    private ProgressView progressView;
    /**
     * Any docType other than "PDF" or "Audio" keeps this default, so such a screen lists PDFs.
     */
    private String patternMatch = ".pdf";
    private String docType;

    public CustomDocsFragment() {

    }

    public CustomDocsFragment(Context context, String docType) {
        this.context = context;
        this.docType = docType;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (docType == null) // recreated by the system through the empty constructor: the picker's intent still names the type
            docType = getActivity().getIntent().getStringExtra("tag_ids");
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
        init(view);
        // The type has to be resolved before GetAllDocs starts, because the background scan reads
        // patternMatch.
        if (docType.equals("PDF")) {
            patternMatch = ".pdf";
        } else if (docType.equals("Audio")) {
            patternMatch = ".mp3";
        }
        new GetAllDocs().execute();
        return view;
    }

    public void init(View view) {
        recyclerView = view.findViewById(com.rennonor.R.id.recyclerViewList);
        progressView = view.findViewById(com.rennonor.R.id.progressView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void loadAllDocs() {
        // A fresh list on each load, so a rerun does not append duplicates to an earlier result.
        docs = new ArrayList<>();
        search_Dir(StorageUtil.INSTANCE.getExternalFilesDir());
    }

    public List<DocsDetails> getAllSelectedFile() {
        List<DocsDetails> selectedDocsDetails = new ArrayList<DocsDetails>();
        for (DocsDetails docsDetails : docs) {
            if (docsDetails.isSelected()) {
                selectedDocsDetails.add(docsDetails);
            }
        }
        return selectedDocsDetails;

    }

    public void search_Dir(File dir) {
        // listFiles gives null when the path is not a readable directory, and such a path is then
        // skipped without error.
        File FileList[] = dir.listFiles();
        if (FileList != null) {
            // newest files first
            Arrays.sort(FileList, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = 0; i < FileList.length; i++) {
                if (FileList[i].isDirectory()) {
                    search_Dir(FileList[i]);
                } else {
                    // endsWith is case-sensitive, so "Notes.PDF" is not matched by ".pdf".
                    if (FileList[i].getName().endsWith(patternMatch)) {
                        String size = FileUtils.getFileSizeInUnit(FileList[i]);
                        docs.add(new DocsDetails(FileList[i].getName(), size, FileList[i]));
                    }
                }
            }
        }
    }

    class GetAllDocs extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.start();

        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs off the main thread because the recursive scan and the size lookups touch
            // storage.
            loadAllDocs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A new adapter is built from the filled list on each load. docType is passed along so
            // each row can show the matching kind.
            adapter = new CustomDocsListAdapter(context, docs, docType);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressView.stop();
        }
    }
}

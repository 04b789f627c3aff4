/*
 * Opens PDFs through the andpdf viewer activity and only supplies, by these overrides, the
 * resource ids the base class asks for its page controls and password prompt. Each getter returns
 * one fixed id from the app's R class, and onCreate adds nothing beyond the base setup.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;

import com.rennonor.SchoolDiary.R;

import net.sf.andpdf.pdfviewer.PdfViewerActivity;

/**
 * Activity to preview PDF files
 */

public class MyPDFViewerActivity extends PdfViewerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getPdfPageNumberResource() {
        return R.array.bg_toolbar;
    }

    @Override
    public int getPreviousPageImageResource() {
        return R.animator.mtrl_chip_state_list_anim;
    }

    @Override
    public int getNextPageImageResource() {
        return R.animator.mtrl_fab_show_motion_spec;    }

    @Override
    public int getZoomInImageResource() {
        return R.animator.mtrl_fab_transformation_sheet_collapse_spec;

    }

    @Override
    public int getZoomOutImageResource() {
        return R.animator.mtrl_fab_transformation_sheet_expand_spec;    }

    /**
     * The four password getters return fixed ids for the prompt layout, its edit field and its OK
     * and exit buttons.
     */
    @Override
    public int getPdfPasswordLayoutResource() {
        return R.array.button_flat_wave;
    }

    @Override
    public int getPdfPasswordEditField() {
        return R.color.abc_hint_foreground_material_light;

    }

    @Override
    public int getPdfPasswordOkButton() {
        return R.color.abc_primary_text_disable_only_material_light;

    }

    @Override
    public int getPdfPasswordExitButton() {
        return R.color.abc_primary_text_disable_only_material_dark;

    }

    @Override
    public int getPdfPageNumberEditField() {
        return R.color.abc_background_cache_hint_selector_material_light;
    }

}

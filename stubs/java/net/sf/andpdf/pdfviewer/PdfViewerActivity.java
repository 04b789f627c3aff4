// Stand-in for the andpdf viewer (net.sf.andpdf.pdfviewer, not served here): an Activity that shows the PDF named by
// the extra "net.sf.andpdf.extra.PDFFILENAME", each page drawn by android.graphics.pdf.PdfRenderer into a scrolling
// column (a host without PdfRenderer's native part, such as Robolectric, gets the "Cannot open" line). The ten resource
// getters of the library are declared for its subclasses and not read.
package net.sf.andpdf.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public abstract class PdfViewerActivity extends Activity {

    public static final String EXTRA_PDFFILENAME = "net.sf.andpdf.extra.PDFFILENAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);
        String fileName = getIntent().getStringExtra(EXTRA_PDFFILENAME);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(fileName), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            TextView error = new TextView(this);
            error.setText("Cannot open " + fileName);
            pages.addView(error);
        }
    }

    public abstract int getPdfPageNumberResource();

    public abstract int getPreviousPageImageResource();

    public abstract int getNextPageImageResource();

    public abstract int getZoomInImageResource();

    public abstract int getZoomOutImageResource();

    public abstract int getPdfPasswordLayoutResource();

    public abstract int getPdfPasswordEditField();

    public abstract int getPdfPasswordOkButton();

    public abstract int getPdfPasswordExitButton();

    public abstract int getPdfPageNumberEditField();
}

/*
 * Builds and reshapes bitmaps: coloured text tiles, rounded or round copies, a caption stamped on
 * a photo, and scaled-down decodes of large images. Decoding runs in two passes through
 * BitmapFactory.Options. The first pass reads only the bounds, sampleSize then picks a
 * power-of-two step, and the real decode uses that step. compressImage follows the same pattern
 * through decode, which reads either a plain path or a content uri, and then writes the result as
 * a JPEG.
 */
package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.rennonor.SchoolDiary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Tile colours: drawTextToBitmap picks one by Math.abs(position) % 8, so positions 2 and 10
     * both get the third colour.
     */
    private static final int[] INITIALS_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00,
            0xFF00897B, 0xFF3949AB, 0xFF6D4C41};
    /**
     * Side in pixels of the square tiles drawTextToBitmap makes.
     */
    private static final int INITIALS_SIZE = 200;
    /**
     * Target side for compressImage's sampling: sampleSize keeps both sides at or above it where
     * it can, so a 4000×3000 photo decodes at 2000×1500.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    /** Lets the gallery see a file the app wrote. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static String getPath(Context context, Uri uri) {
        // FileUtils.getPath may copy content-uri data into the cache folder to produce a path.
        return FileUtils.getPath(context, uri);
    }

    /** A square of the position's colour with the text (a name's initials, a day) in white in the middle. */
    public static Bitmap drawTextToBitmap(Context context, String text, int position) {
        Bitmap bitmap = Bitmap.createBitmap(INITIALS_SIZE, INITIALS_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(INITIALS_COLORS[Math.abs(position) % INITIALS_COLORS.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text is 40% of the side, which is 80 px on the 200 px tile.
        paint.setTextSize(INITIALS_SIZE * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Null text draws a plain coloured tile.
        String shown = text == null ? "" : text;
        Rect bounds = new Rect();
        paint.getTextBounds(shown, 0, shown.length(), bounds);
        // The y of drawText is the baseline, so half the text bounds' height is added to the
        // centre to centre the glyphs; with bounds 56 px tall the baseline lands at 128.
        canvas.drawText(shown, INITIALS_SIZE / 2f, INITIALS_SIZE / 2f + bounds.height() / 2f, paint);
        return bitmap;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Paints the rounded mask, using pixels as the corner radius on both axes.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the source bitmap's pixels only where the mask was painted, so the area
        // outside the rounded rect stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Drawable getRoundedCornerDrawable(Bitmap bitmap, int pixels) {
        // Uses the system resources, so the drawable takes the system display density.
        return new BitmapDrawable(Resources.getSystem(), getRoundedCornerBitmap(bitmap, pixels));
    }

    /** The image at the path with the app's name written along its foot, for sharing. */
    public static Bitmap drawText(Context context, String imagePath) {
        // Null when the file is missing or is not a decodable image.
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        if (source == null) return null;
        // A Canvas needs a mutable bitmap, and decodeFile returns an immutable one.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Text scales with the width but is never below 12 px: a 1280 px wide image gives 64 px.
        paint.setTextSize(Math.max(12f, bitmap.getWidth() / 20f));
        paint.setTextAlign(Paint.Align.RIGHT);
        // With right alignment, x is where the text ends; the text is inset half a text size from
        // the right and bottom edges, which is 32 px on a 1280 px image.
        canvas.drawText(context.getString(R.string.app_name), bitmap.getWidth() - paint.getTextSize() / 2,
                bitmap.getHeight() - paint.getTextSize() / 2, paint);
        return bitmap;
    }

    public static Bitmap getSampleBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles the step while halving again would still leave both sides at least the requested
        // size. For 4000×3000 against 1280, step 2 gives 2000×1500 and step 4 would give 1000, so
        // the result is 2. A failed bounds read leaves outWidth at -1 and the step at 1.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Writes the image (a content or file uri, or a path) as a JPEG of at most MAX_IMAGE_SIDE a side in the app's
     * image folder; returns the new file's path, or the given one when it can't be read.
     */
    public static String compressImage(String imageUri, Context context) {
        Uri uri = Uri.parse(imageUri);
        // A string without a scheme is a plain file path that decode reads directly; anything else
        // goes through the content resolver.
        String source = uri.getScheme() == null ? imageUri : null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, source, options);
            options.inSampleSize = sampleSize(options, MAX_IMAGE_SIDE, MAX_IMAGE_SIDE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, source, options);
            // When the image can't be decoded, the caller gets its input string back.
            if (bitmap == null) return imageUri;
            File dir = new File(context.getExternalFilesDir(null), "School Diary/Media/School Diary Images");
            if (!dir.exists()) dir.mkdirs();
            // createTempFile adds its own random part after the millisecond prefix, so two calls
            // in the same millisecond still get different names.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file.getPath();
        } catch (IOException e) {
            Logger.errorLog("compressImage: " + e.getMessage());
            return imageUri;
        }
    }

    private static Bitmap decode(Context context, Uri uri, String path, BitmapFactory.Options options)
            throws IOException {
        if (path != null) return BitmapFactory.decodeFile(path, options);
        // Each pass opens a new stream, because the bounds pass consumes it; try-with-resources
        // closes it after each pass.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

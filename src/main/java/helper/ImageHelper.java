/*
 * Reads a photo from a file path or, failing that, a content Uri. It either base64-encodes the raw
 * bytes or decodes the photo as a screen-sized, upright Bitmap. Both public methods go through
 * open, which picks the source again on every call, so the bitmap path opens the photo twice.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
    /** The photo's bytes as a base64 string for upload; empty when it can't be read. */
    public static String encodeBase64String(Context context, Uri uri, String path) {
        // Any IOException, including the FileNotFoundException open throws when neither source can
        // be opened, ends in an empty string rather than a thrown error.
        try (InputStream in = open(context, uri, path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            // NO_WRAP keeps the result on one line, with no inserted line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The photo scaled down to the screen's size and turned upright by its EXIF orientation. */
    public static Bitmap resizeAndRotateBitmap(Context context, Uri uri, String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; that stream is used up, so the real decode opens a new one.
        try (InputStream in = open(context, uri, path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves the longer side at least
        // maxSize. Example: a 4000x3000 photo on a 1080x1920 screen gives maxSize 1920; 4000/2 =
        // 2000 passes, 4000/4 = 1000 fails, so inSampleSize is 2 and the decode comes out at about
        // 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = open(context, uri, path)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("Unreadable image: " + uri);

        int degrees = 0;
        // Only the three plain rotations are mapped; any other orientation value leaves degrees at
        // 0 and returns the bitmap as decoded.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static InputStream open(Context context, Uri uri, String path) throws IOException {
        // The path wins when that file exists; the Uri is tried only otherwise.
        if (path != null && new File(path).exists()) return new FileInputStream(path);
        InputStream in = uri == null ? null : context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    }
}

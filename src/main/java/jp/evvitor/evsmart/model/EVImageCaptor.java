/*
 * Lets the user pick a JPEG or take a camera photo, then turns the chosen image into a compressed
 * byte array. createIntent builds a chooser that offers a content picker plus each camera
 * activity, with the camera told to write into a timestamped file under the public DCIM directory,
 * and saves that file's name in shared preferences. When the result comes back, the
 * getImageBufferAsync overloads resolve a URI, map it to a file path or a content stream, and read
 * the image's rotation. copyImageToAsync then caps the longest side at 640 pixels, applies the
 * rotation and re-encodes as JPEG, all on the calling thread, with the result or null handed to
 * the callback.
 */
package jp.evvitor.evsmart.model;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.util.CallbackFactory;
import jp.evvitor.util.CallbackFunction;

import org.apache.commons.io.IOUtils;

public class EVImageCaptor
{
    //region Fields

    private final String KEY_CAPTURE_IMAGE_PATH = "IMAGE_URI_STRING";

    /**
     * Output URI for the camera, set by createIntent and used as the default by the two-argument
     * result overload; it lives only as long as this instance.
     */
    Uri ImageUri;
    /**
     * Completion callback stored by createIntent and run only through complete.
     */
    CallbackFunction<byte[]> callback;

    //endregion


    //region Public Methods

    public void complete(byte[] result)
    {
        // Does nothing when createIntent was never called.
        if (callback != null) callback.run(result);
    }

    public Intent createIntent(final Context context, final CallbackFunction<byte[]> completionCallback)
    {
        AlphaDebug.log(Log.DEBUG);
        // A fresh file URI is made on every call, so each capture targets a new file name.
        ImageUri = createImageOutputFileUri();
        if (ImageUri != null)
        {
            // The file name is persisted so the result handler can rebuild the path through the
            // preference fallback when ImageUri is null.
            final SharedPreferences.Editor editPrefs = EVServiceBase.getInstance().getSharedPreferences().edit();
            editPrefs.putString(KEY_CAPTURE_IMAGE_PATH, ImageUri.getLastPathSegment());
            editPrefs.apply();
        }

        callback = completionCallback;
        return createImageCaptureIntent(context, ImageUri);
    }

    public Uri createImageOutputFileUri()
    {
        AlphaDebug.log(Log.DEBUG);
        // Files go into a fixed subfolder of the public DCIM directory, created on first use; the
        // result of mkdirs is not checked.
        final File dcimFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final File mitsubishiFileDir = new File(dcimFileDir, "EVsmart");
        if (!mitsubishiFileDir.exists()) {
            mitsubishiFileDir.mkdirs();
        }

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
        // Names use second precision, e.g. IMG_20240101_093005.jpg, so two calls within the same
        // second produce the same file name.
        final String imageFileName = "IMG_" + sdf.format(Calendar.getInstance().getTime()) + ".jpg";
        final File imageFile = new File(mitsubishiFileDir, imageFileName);
        AlphaDebug.log(Log.DEBUG, imageFile.getAbsolutePath());

        return Uri.fromFile(imageFile);
    }

    /**
     * Rebuilds the URI for a file name saved by createIntent, in the same folder as
     * createImageOutputFileUri() uses.
     */
    public Uri createImageOutputFileUri(final String imageFileName)
    {
        AlphaDebug.log(Log.DEBUG);
        final File dcimFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final File mitsubishiFileDir = new File(dcimFileDir, "EVsmart");
        if (!mitsubishiFileDir.exists()) {
            mitsubishiFileDir.mkdirs();
        }

        // The parsed string has no scheme, so getPath on the result returns the absolute file path
        // used by the preference fallback.
        return Uri.parse(mitsubishiFileDir + "/" + imageFileName);
    }

    public Intent createImageCaptureIntent(Context context, Uri ImageUri)
    {
        AlphaDebug.log(Log.DEBUG);
        // Chooser title comes from the merged language dictionary under the key "Select Photo".
        final String title = EVServiceBase.getInstance().getMergedLang().get("Select Photo");
        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/jpeg");
        final Intent chooserIntent = Intent.createChooser(getContentIntent, title);
        // The camera intents are added as extra initial entries, so the chooser lists the JPEG
        // picker and the cameras together.
        addExtraInitialIntents(context, chooserIntent, createCameraCaptureIntent(ImageUri));
        return chooserIntent;
    }

    public Intent createCameraCaptureIntent(final Uri imageUri)
    {
        AlphaDebug.log(Log.DEBUG);
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Camera apps honouring EXTRA_OUTPUT write the full-size photo to this URI instead of
        // returning it in the result intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return captureIntent;
    }

    public void addExtraInitialIntents(Context context, Intent chooserIntent, Intent captureIntent)
    {
        AlphaDebug.log(Log.DEBUG);
        ArrayList<Intent> cameraIntents = new ArrayList<Intent>();
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // getExtras is non-null here for intents from createCameraCaptureIntent, since that method
        // always puts EXTRA_OUTPUT.
        Parcelable uri = captureIntent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);

        for (ResolveInfo res : listCam)
        {
            // Each matching camera activity gets its own explicit copy of the capture intent,
            // pinned by component and package; no matches leaves an empty array.
            Intent intent = new Intent(captureIntent);
            ActivityInfo activityInfo = res.activityInfo;
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            intent.setPackage(activityInfo.packageName);
            if (uri != null)
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            cameraIntents.add(intent);
        }
        //offer every camera app next to the content picker
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
    }

    /**
     * Uses the ImageUri set by createIntent as the fallback when the result intent carries no data
     * URI.
     */
    public void getImageBufferAsync(final Context context, final Intent data, final CallbackFunction<byte[]> completionCallback) throws IOException
    {
        AlphaDebug.log(Log.DEBUG);
        getImageBufferAsync(context, data, ImageUri, completionCallback);
    }

    public void getImageBufferAsync(final Context context, final Intent data, Uri imageUri, final CallbackFunction<byte[]> completionCallback) throws IOException {
        AlphaDebug.log(Log.DEBUG);
        if (context == null)
        {
            throw new IllegalArgumentException("context");
        }

        // Source precedence: the result intent's data URI, then the imageUri argument, then the
        // file named in preferences.
        if (data != null && data.getData() != null)
            imageUri = data.getData();

        if (imageUri == null)
        {
            // Only reached when no URI is known, e.g. a camera result with no data and a null
            // ImageUri.
            SharedPreferences sp = EVServiceBase.getInstance().getSharedPreferences();
            if (sp.contains(KEY_CAPTURE_IMAGE_PATH))
            {
                final String path = sp.getString(KEY_CAPTURE_IMAGE_PATH, "");
                if (!path.equals(""))
                {
                    Uri uri = createImageOutputFileUri(path);
                    File file = new File(uri.getPath());
                    // The stored name is used only if that file still exists; otherwise imageUri
                    // stays null and the next call throws IllegalArgumentException.
                    if (file.exists())
                        imageUri = Uri.fromFile(file);
                }

                // The key is removed whenever it is consulted, so a stale name is never reused by
                // a later result.
                final SharedPreferences.Editor editPrefs = sp.edit();
                editPrefs.remove(KEY_CAPTURE_IMAGE_PATH);
                editPrefs.apply();
            }
        }

        getImageBufferAsync(context, imageUri, completionCallback);
    }

    public void getImageBufferAsync(final Context context, final Uri uri, final CallbackFunction<byte[]> completionCallback) throws IOException {
        AlphaDebug.log(Log.DEBUG);
        if (uri == null)
            throw new IllegalArgumentException("uri");
        // A readable file path allows EXIF orientation and FileInputStream; otherwise the image is
        // read through the content resolver.
        final String filePath = tryGetFilePath(context, uri);
        if (filePath != null)
        {
            getImageBufferOfFileAsync(filePath, completionCallback);
        }
        else
        {
            // Content URIs take rotation from the MediaStore ORIENTATION column, which reads as 0
            // when the query yields nothing.
            final int orientation = getImageOrientationUsingContentResolver(context, uri);
            getImageBufferAsync(new CallbackFactory<InputStream>()
            {
                @Override
                public InputStream run() throws Exception
                {
                    // The factory reopens the stream on each call, as the bounds pass consumes the
                    // first stream.
                    return context.getContentResolver().openInputStream(uri);
                }
            }, orientation, completionCallback);
        }
    }

    public void getImageBufferOfFileAsync(final String filePath, final CallbackFunction<byte[]> completionCallback) throws IOException
    {
        AlphaDebug.log(Log.DEBUG);
        // EXIF is read before any stream is opened; an unreadable file throws here, before the
        // callback is reached.
        int orientation = getImageOrientationOfFile(filePath);
        getImageBufferAsync(new CallbackFactory<InputStream>()
        {
            @Override
            public InputStream run() throws Exception {
                return new FileInputStream(new File(filePath));
            }
        }, orientation, completionCallback);
    }

    /**
     * Returns a filesystem path for the URI, or null when none can be found.
     */
    public String tryGetFilePath(final Context context, final Uri uri)
    {
        AlphaDebug.log(Log.DEBUG);
        // file: URIs map directly to their path with no query.
        if (uri.getScheme().toLowerCase().equals("file"))
            return uri.getPath();

        if (Build.VERSION.SDK_INT >= 19)
        {
            final String path = tryGetFilePathKitKat(context, uri);
            if (path != null)
                return path;
        }

        // Last resort: the DATA column of the URI itself, null when the provider has no such row
        // or column.
        return queryStringFirstOrDefault(context.getContentResolver(), uri, MediaStore.Images.Media.DATA, null, null);
    }

    public String tryGetFilePathKitKat(final Context context, final Uri uri) {
        AlphaDebug.log(Log.DEBUG);
        if (DocumentsContract.isDocumentUri(context, uri))
        {
            final String docId = DocumentsContract.getDocumentId(uri);
            if (docId != null)
            {
                // Document ids are split at the first colon and the rest is taken as the
                // MediaStore _ID, e.g. "image:42" queries external images with _ID = 42.
                final int i = docId.indexOf(':');
                if (i >= 0)
                {
                    final String[] selectionArgs = {docId.substring(i+1)};
                    return queryStringFirstOrDefault(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID + "=?", selectionArgs);
                }
            }
        }
        return null;
    }

    /**
     * Reads only the first row; returns 0 when the query yields no cursor, no rows or no such
     * column.
     */
    public static int queryIntFirstOrDefault(ContentResolver resolver, Uri uri, String columnName)
    {
        AlphaDebug.log(Log.DEBUG);
        final String[] projection = {columnName};
        int result = 0;
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(columnName);
                if (colIndex >= 0)
                    result = cursor.getInt(colIndex);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads only the first row; returns null when the query yields no cursor, no rows or no such
     * column.
     */
    public static String queryStringFirstOrDefault(final ContentResolver resolver, final Uri contentUri, String columnName, String selection, String[] selectionArgs)
    {
        AlphaDebug.log(Log.DEBUG);
        final String[] projection = {columnName};
        String result = null;
        Cursor cursor = resolver.query(contentUri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(columnName);
                if (colIndex >= 0)
                    result = cursor.getString(colIndex);
            }
            cursor.close();
        }
        return result;
    }

    public int getImageOrientationUsingContentResolver(final Context context, final Uri uri)
    {
        AlphaDebug.log(Log.DEBUG);
        return queryIntFirstOrDefault(context.getContentResolver(), uri, MediaStore.Images.Media.ORIENTATION);
    }

    /**
     * Turns the EXIF orientation tag into clockwise degrees for copyImageToAsync.
     */
    public int getImageOrientationOfFile(final String filePath) throws IOException {
        AlphaDebug.log(Log.DEBUG);
        final ExifInterface exifInterface = new ExifInterface(filePath);
        final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch(orientation)
        {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Flip and transpose codes are logged and treated as no rotation.
            default:
                AlphaDebug.logRaw(Log.ERROR, "evsmart", "GetImageOrientationOfFile::Orientation=" + Integer.toString(orientation));
                return 0;
        }
    }

    /**
     * Runs synchronously; the callback fires before this returns. When the image cannot be
     * opened, the exception is printed and the callback gets null.
     */
    static void getImageBufferAsync(CallbackFactory<InputStream> streamFactory, int orientation, CallbackFunction<byte[]> completionCallback)
    {
        AlphaDebug.log(Log.DEBUG);
        // Bounds are decoded from one stream and pixels from a second, because decoding consumes
        // the stream.
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream stream = null;
        try
        {
            stream = streamFactory.run();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in; no bitmap is
            // allocated.
            BitmapFactory.decodeStream(stream, null, options);
            if (stream != null)
                stream.close();
            stream = streamFactory.run();
            // The second stream is closed by the finally block after the inner call returns.
            getImageBufferAsync(stream, options, orientation, completionCallback);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure opening or sizing the image gives the callback null.
            completionCallback.run(null);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    static void getImageBufferAsync(InputStream inputStream, BitmapFactory.Options options, int orientation, CallbackFunction<byte[]> completionCallback)
    {
        AlphaDebug.log(Log.DEBUG);
        ByteArrayOutputStream outputStream = null;
        try
        {
            outputStream = new ByteArrayOutputStream();
            copyImageToAsync(inputStream, outputStream, options, orientation);
            // The callback receives the whole re-encoded or copied image as one array.
            completionCallback.run(outputStream.toByteArray());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            completionCallback.run(null);
        }
        finally
        {
            if (outputStream != null)
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Upper bound in pixels on the longest side of the output image.
     */
    private static final int MAX_IMAGE_SIZE = 640;

    static void copyImageToAsync(InputStream inputStream, OutputStream outputStream, BitmapFactory.Options options, int orientation)
            throws Exception
    {
        AlphaDebug.log(Log.DEBUG);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int imageSize = Math.max(outWidth, outHeight);
        // Example: 4000x3000 gives imageSize 4000, ratio 640/4000 = 0.16, target 640x480; 600x400
        // leaves shouldResize false.
        boolean shouldResize = MAX_IMAGE_SIZE < imageSize;
        if (shouldResize)
        {
            double ratio = (double)MAX_IMAGE_SIZE/imageSize;
            outWidth = (int)(outWidth * ratio);
            outHeight = (int)(outHeight * ratio);
        }

        //リサイズしなくてよく回転も要らないならデコードせずにそのままコピーする
        if (!shouldResize && orientation == 0)
        {
            // Small upright images keep their original bytes and format, with no JPEG re-encode.
            IOUtils.copy(inputStream, outputStream);
            return;
        }

        //最初にざっくりリサイズしてから、さらにresize & rotateする
        double ratioW = (double)options.outWidth/outWidth;
        double ratioH = (double)options.outHeight/outHeight;
        double ratio = Math.min(ratioW, ratioH);
        options.inSampleSize = (int) Math.floor(ratio);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // Sampling alone rarely reaches the target, so exact scaling happens here: 1000 wide
            // against 640 gives factor 0.64.
            boolean realResize = bitmap.getWidth() > outWidth || bitmap.getHeight() > outHeight;
            if (realResize || orientation != 0)
            {
                Matrix matrix = new Matrix();
                if (realResize)
                {
                    // One factor from the width keeps the aspect ratio; the scale is applied
                    // before the rotation, so it refers to the unrotated width.
                    float factor = (float)outWidth/bitmap.getWidth();
                    matrix.postScale(factor, factor);
                }

                if (orientation != 0)
                {
                    matrix.postRotate(orientation);
                }

                Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source bitmap is freed at once; temp becomes the bitmap the finally block
                // recycles.
                bitmap.recycle();
                bitmap = temp;
            }
            // Re-encoded output is always JPEG at quality 50, even when the input was another
            // format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        }
        finally
        {
            if (bitmap != null)
                bitmap.recycle();
        }
    }

    public String toDataUrl(final byte[] imageData)
    {
        AlphaDebug.log(Log.DEBUG);
        // NO_WRAP keeps the Base64 on one line, e.g. bytes FF D8 FF give
        // "data:image/jpeg;base64,/9j/".
        return "data:image/jpeg;base64,"+ Base64.encodeToString(imageData, Base64.NO_WRAP);
    }

    //endregion
}

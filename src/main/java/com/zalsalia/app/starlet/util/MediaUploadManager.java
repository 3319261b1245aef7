/*
 * Builds intents for picking or capturing photos and videos, then reads the chosen file back,
 * Base64-encodes it on a background thread and exposes the result as JSON. A caller gets the
 * shared instance with a callback and launches the intent from startToSnap. It then passes the
 * activity result to handleMediaResult and reads getStream once the callback's on_afterEncode has
 * run. mCurrentPhotoPath carries the camera output path from dispatchTakePictureIntent to the
 * result handling. mediaData carries the encoded result from the worker thread to getStream.
 */
package com.zalsalia.app.starlet.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MediaUploadManager {
    /**
     * Request types: getHandleIntent stores the chosen value in the intent as its "type" extra,
     * and because VIDIO_SNAP is private, outside callers name only the other three.
     */
    public static final int PIC = 0;
    public static final int SNAP = 1;
    public static final int VIDIO_SELECT = 2;
    private static final int VIDIO_SNAP = 3;
    private static final long MAX_FILESIZE = 1024 * 256;// 256K
    private static MediaUploadManager instance = null;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String CAMERA_DIR = "/dcim/";
    private static final String TAG = "MediaUploadManager";
    private final String[] typeforHash = {"pic", "video", "snap",};
    final int RESULT_OK = Activity.RESULT_OK;
    final int RESULT_SIZETOOBIG = 0;
    String mCurrentPhotoPath;
    Uri photoUri;
    UpLoadCallBackller callback;
    private JSONObject mediaData;

    private MediaUploadManager(UpLoadCallBackller _callback) {
        callback = _callback;
    }

    /**
     * A non-null callback always builds a fresh instance, which drops any camera path or result
     * held by the old one. A null callback returns the existing instance.
     */
    public static MediaUploadManager getInstance(UpLoadCallBackller _callback) {
        if (instance == null || _callback != null) {
            Log.d(TAG, "initial MediaUploadManager:" + _callback.getClass().getSimpleName());
            instance = new MediaUploadManager(_callback);
        }

        return instance;
    }

    private String getAlbumName() {
        return callback.getContext().getString(R.string.album_name);
    }

    public Intent startToSnap(int snapetype) {
        return getHandleIntent(snapetype);
    }

    private Intent getHandleIntent(int snaper) {
        Intent intent;
        switch (snaper) {
            case PIC:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Log.d(TAG, "going to select a image");
                break;

            case SNAP:
                // Also records the camera output path in mCurrentPhotoPath, which
                // getFileByIntentFile reads when the result intent carries no data.
                intent = dispatchTakePictureIntent();
                break;

            case VIDIO_SNAP:

                intent = dispatchTakeVideoIntent();
                break;

            case VIDIO_SELECT:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                Log.d(TAG, "going to select a video");
                break;

            default:
                Log.e(TAG, "Manager didn't initial");
                return null;
        }
        intent.putExtra("type", snaper);
        return intent;
    }

    /**
     * Resolves the file on the calling thread, then encodes it on a new thread. on_afterEncode
     * runs on that worker thread both after success, with mediaData filled, and after an
     * exception, with mediaData null, which getStream replaces with an empty object. Photo or
     * video is chosen by comparing resultCode against the request constants, and a gallery scan is
     * sent only when requestCode is SNAP.
     */
    public void handleMediaResult(Intent data, int requestCode, int resultCode) {
        // The cast requires the callback's context to be an Activity.
        final File file = getFileByIntentFile((Activity) callback.getContext(), data);

        if (file == null) {
            Log.d(TAG, "didn't choose a file");
        } else {
            Log.d(TAG, "handling:requestCode:" + requestCode);
            Thread thread = new Thread(new Runnable() {
                File _file = file;

                @Override
                public void run() {

                    try {
                        // isNotAllow returns RESULT_OK unconditionally, so the else branch below
                        // does not run.
                        int indicator = isNotAllow(file);
                        if (indicator == RESULT_OK) {
                            String encodedfileBytes = mediaEncoder(_file);
                            JSONObject data = new JSONObject();
                            if (resultCode == PIC || resultCode == SNAP) {
                                if (requestCode == SNAP)
                                    galleryAddPic();
                                data.put("type", "photo");
                                data.put("data", encodedfileBytes);
                            } else if (resultCode == VIDIO_SELECT
                                    || resultCode == VIDIO_SNAP) {
                                data.put("type", "video");
                                data.put("data", encodedfileBytes);
                            }

                            mediaData = new JSONObject();
                            mediaData.put("data", data);
                            // On success result is Activity.RESULT_OK, which is -1.
                            mediaData.put("result", RESULT_OK);

                            Log.i(TAG, "encodedFile toString:"
                                    + encodedfileBytes);

                        } else {
                            mediaData = new JSONObject();
                            // Here data is the string "{}" instead of a nested object.
                            mediaData.put("data", new JSONObject().toString());
                            mediaData.put("result", indicator);
                        }
                        callback.on_afterEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaData = null;
                        callback.on_afterEncode();
                    }
                }
            });
            thread.start();

        }
    }

    /**
     * A null intent means a camera capture into the file prepared by dispatchTakePictureIntent, so
     * the stored path is used once and then cleared. Otherwise the content URI is resolved to a
     * file-system path through the media store's DATA column, and an intent without a URI yields
     * null.
     */
    public File getFileByIntentFile(Activity activity, Intent data) {

        File file;
        if (data == null) {
            Log.d(TAG, "getting file by specific path");
            file = new File(mCurrentPhotoPath);
            galleryAddPic();
            mCurrentPhotoPath = null;
            Log.d(TAG, "size is:" + file.getTotalSpace());

        } else {
            Uri uri = data.getData();
            if (uri == null)
                file = null;
            else {
                Log.d(TAG, "media uri:" + uri);
                String[] proj = new String[]{MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = activity.managedQuery(uri, proj,
                        null, null, null);

                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                actualimagecursor.moveToFirst();
                String img_path = actualimagecursor
                        .getString(actual_image_column_index);
                file = new File(img_path);
            }
        }
        return file;
    }

    private int isNotAllow(File file) {

        Log.d(TAG, "file path" + file.getAbsolutePath());
        Log.d(TAG, "RESULT_OK");
        return RESULT_OK;
    }

    /**
     * Uses available() on a freshly opened stream as the byte count, and a file that does not
     * exist gives 0.
     */
    public long getFileSizes(File f) throws Exception {
        long s = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            s = fis.available();
            fis.close();
        }
        return s;
    }

    /**
     * Creates a uniquely named JPEG in the album folder and asks the camera app to write to it. If
     * the file cannot be created, the intent is still returned, but with no output extra and
     * mCurrentPhotoPath null.
     */
    public Intent dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {

            File f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(f));

        } catch (IOException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        return takePictureIntent;
    }

    /**
     * No output file is set, so the camera app decides where the video is stored.
     */
    public Intent dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return takeVideoIntent;
    }

    private File setUpPhotoFile() throws IOException {

        File f = createImageFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX);
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Broadcasts a media-scanner request so the file at mCurrentPhotoPath appears in gallery apps,
     * which requires that path to be non-null.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        Log.d(TAG, "adding media to public storage");
        callback.getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * The name is IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile then
     * adds random digits before .jpg, so two captures in the same second still get different
     * files. A null album folder makes createTempFile use the default temporary directory.
     */
    private File createImageFile(String preffix, String suffix)
            throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, suffix, albumF);
        return imageF;
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be made. mkdirs also
     * returns false for a folder that already exists, hence the exists check.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        }

        return storageDir;
    }

    /**
     * Gives <external storage>/dcim/<album name>, where the album name comes from the album_name
     * string resource.
     */
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory()
                + CAMERA_DIR + albumName);
    }

    /**
     * Reads the file into one array sized from file.length() and returns its Base64 text.
     * Base64.DEFAULT breaks lines every 76 characters, and the string is about a third larger than
     * the file.
     */
    public String mediaEncoder(File file) throws Exception {
        String encodedFile = null;
        FileInputStream inputFile = new FileInputStream(file);
        Log.d(TAG, "file bytes=" + file.length());
        byte[] buffer = new byte[(int) file.length()];
        Log.d(TAG, "buffer length=" + buffer.length);
        try {
            inputFile.read(buffer);
        } finally {
            inputFile.close();
        }
        encodedFile = Base64.encodeToString(buffer, Base64.DEFAULT);
        return encodedFile;
    }

    @SuppressWarnings("unused")
    private String translateKey(int key) {
        return typeforHash[key];
    }

    /**
     * Never returns null: a missing result is replaced by an empty object, which is also stored
     * back in mediaData.
     */
    public JSONObject getStream() {
        if (mediaData == null)
            mediaData = new JSONObject();
        return mediaData;
    }

}

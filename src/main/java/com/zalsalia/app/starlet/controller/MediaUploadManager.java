/*
 * Drives picking or capturing an image or video and turns the chosen file into Base64 JPEG text
 * for upload. A caller gets the singleton with a callback, asks startToSnap for the Intent of a
 * request code, and passes the activity result to handleMediaResult. That method resolves the
 * file, checks its size and encodes it on a worker thread into mediaData, then notifies the
 * callback. getStream wraps the text as {"data": ...}, and release clears it. mCurrentPhotoPath
 * carries the camera's target file from dispatchTakePictureIntent to getFileByIntentFile across
 * the activity round trip.
 */
package com.zalsalia.app.starlet.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.zalsalia.app.starlet.R;
import com.zalsalia.app.starlet.interfac.UpLoadCallBackller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploadManager {
	/**
	 * Request codes; tagToInt maps page tags to them and getHandleIntent switches on them.
	 */
	public static final int CODE_PIC = 0;
	public static final int CODE_SNAP = CODE_PIC + 1;
	public static final int CODE_VIDIO_SELECT = CODE_SNAP + 1;
	private static final int CODE_VIDIO_SNAP = CODE_VIDIO_SELECT + 1;
	/**
	 * Activity.RESULT_OK is -1, so it stays distinct from RESULT_SIZETOOBIG's 0; isNotAllow
	 * returns one of the two.
	 */
	final int RESULT_OK = Activity.RESULT_OK;
	final int RESULT_SIZETOOBIG = 0;

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String TAG = "MediaUploadManager";
	/**
	 * Upper bound in bytes on files that get encoded.
	 */
	private static final long MAX_FILESIZE = 4194304;// 4*1024*1024
	private final String[] typeforHash = new String[] { "pic", "video", "snap" };
	private static MediaUploadManager instance;

	private static final String CAMERA_DIR = "/dcim/";

	UpLoadCallBackller callback;
	private String mediaData;

	private MediaUploadManager(UpLoadCallBackller _callback) {
		callback = _callback;
	}

	/**
	 * A non-null callback always builds a fresh instance, dropping the mediaData and
	 * mCurrentPhotoPath held by the previous one.
	 */
	public static MediaUploadManager getInstance(UpLoadCallBackller _callback) {
		if (instance == null || _callback != null) {
			Log.d(TAG, "initial MediaUploadManager:"+_callback.getClass().getSimpleName());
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

	Uri photoUri;

	/**
	 * Each returned intent carries its request code as the "type" extra; an unknown code returns
	 * null instead.
	 */
	private Intent getHandleIntent(int snaper) {
		Intent intent;
		switch (snaper) {
		case CODE_PIC:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Log.d(TAG, "going to select a image");
			break;
		// Building this intent also records mCurrentPhotoPath, which the null-data branch of
		// getFileByIntentFile reads after the camera returns.
		case CODE_SNAP:
			intent = dispatchTakePictureIntent();
			break;
		case CODE_VIDIO_SELECT:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			Log.d(TAG, "going to select a video");
			break;
		case CODE_VIDIO_SNAP:
			intent = dispatchTakeVideoIntent();
			break;
		default:
			Log.e(TAG, "Manager didn't initial");
			return null;
		}
		intent.putExtra("type", snaper);
		return intent;

	}

	String mCurrentPhotoPath;

	/**
	 * Runs on a new thread; callback.on_afterEncode() is called from that thread, not the UI
	 * thread. A file that is too large, or that fails to encode, skips encoding but still fires the
	 * callback, with mediaData unchanged.
	 */
	public void handleMediaResult(Intent data, final int requestCode,
			int resultCode) {

		// The callback's context is cast to Activity because the URI lookup queries through it.
		final File file = getFileByIntentFile((Activity) callback.getContext(),
				data);
		if (file == null) {
			Log.d(TAG, "didn't choose a file");
			return;
		}
		Log.d(TAG, "handling:requestCode:" + requestCode);

		Thread thread = new Thread(new Runnable() {
			File _file = file;

			@Override
			public void run() {
				try {

					if (isNotAllow(file) == RESULT_OK) {
						mediaData = mediaEncoder(_file);
					}
					callback.on_afterEncode();
				} catch (Exception e) {
					Log.e(TAG, "fail to encode/putJSON");
					callback.on_afterEncode();
				}

			}

		});
		thread.start();

	}

	public File getFileByIntentFile(Activity activity, Intent data) {
		File file = null;
		// A null intent means the camera wrote to mCurrentPhotoPath (set by
		// dispatchTakePictureIntent); with no path set either, nothing was chosen.
		if (data == null) {
			if (mCurrentPhotoPath == null) {
				return null;
			}
			Log.d(TAG, "getting file by specific path");
			file = new File(mCurrentPhotoPath);
			// galleryAddPic reads mCurrentPhotoPath, so it must run before the path is cleared
			// below.
			galleryAddPic();
			// 释放原地址
			mCurrentPhotoPath = null;

			try {
				Log.d(TAG, "size is:" + getFileSizes(file));
			} catch (Exception e) {
			}

		} else {
			Uri uri = data.getData();
			if (uri == null) {
				// no file selected, keep null
			} else {
				Log.d(TAG, "media uri:" + uri);
				// The path comes from the DATA column of the first row the query returns for the
				// chosen URI.
				String[] proj = { MediaStore.Images.Media.DATA };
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

	/**
	 * Returns RESULT_OK only when the size can be measured and is at most MAX_FILESIZE; a file of
	 * exactly 4194304 bytes passes, and one byte more is rejected.
	 */
	private int isNotAllow(File file) {
		Log.d(TAG, "file path" + file.getAbsolutePath());
		try {
			long fileSizes = getFileSizes(file);
			if (MAX_FILESIZE < fileSizes) {
				Log.d(TAG, "RESULT_SIZETOOBIG:" + MAX_FILESIZE + "<"
						+ fileSizes);
				return RESULT_SIZETOOBIG;
			}

		} catch (Exception e) {
			Log.e(TAG, "can not count the size");
			return RESULT_SIZETOOBIG;
		}
		Log.d(TAG, "RESULT_OK");
		return RESULT_OK;
	}

	/**
	 * The size is read with available() on a fresh stream; a file that does not exist gives 0.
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

	public Intent dispatchTakePictureIntent() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// Create the File where the photo should go
		File f;
		try {
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));

		} catch (IOException e) {
			e.printStackTrace();
			// Clearing the path makes a later null result count as nothing chosen; the intent is
			// still returned, without EXTRA_OUTPUT.
			mCurrentPhotoPath = null;

		}

		return takePictureIntent;
	}

	public Intent dispatchTakeVideoIntent() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		return takeVideoIntent;
	}

	private void galleryAddPic() {
		// Asks the media scanner to index the captured photo so it appears in the gallery.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		Log.d(TAG, "adding media to public storage");
		callback.getContext().sendBroadcast(mediaScanIntent);

	}

	/**
	 * Returns null when external storage is not mounted or the directory cannot be created. A
	 * false return from mkdirs on a directory that already exists is not treated as failure.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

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

	private File createImageFile(String preffix, String suffix)
			throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, suffix,
				albumF);
		return imageF;
	}

	public File getAlbumStorageDir(String albumName) {
		// For example, the external storage root followed by "/dcim/" and the album_name string.
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR
				+ albumName);
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX);
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	/**
	 * Decodes the file as a bitmap, re-encodes it as JPEG at quality 70, and returns it as Base64
	 * without line breaks. A file BitmapFactory cannot decode gives a null bitmap and the call
	 * throws; handleMediaResult catches this.
	 */
	public String mediaEncoder(File file) throws Exception {
		// 结果字符串
		StringBuffer string = new StringBuffer();
		FileInputStream inputFile = new FileInputStream(file);
		Bitmap bitmap = BitmapFactory.decodeStream(inputFile);
		inputFile.close();
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bStream);
			bStream.flush();
			bStream.close();
			string.append(Base64.encodeToString(bStream.toByteArray(),
					Base64.NO_WRAP));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return string.toString();
	}

	private String translateKey(int key) {
		return typeforHash[key];
	}

	/**
	 * Returns null until an encode has stored data, and again after release.
	 */
	public JSONObject getStream() {
		if (mediaData == null) {
			return null;
		}

		try {
			JSONObject putJson = new JSONObject().put("data", mediaData);
			Log.d(TAG, putJson.toString());
			return putJson;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Maps page tags to request codes; an unknown tag gives -1, which getHandleIntent turns into a
	 * null intent.
	 */
	public int tagToInt(String type) {
		if (type.equals("photo")) {
			return CODE_PIC;
		} else if (type.equals("snap")) {
			return CODE_SNAP;
		} else if (type.equals("dv")) {
			return CODE_VIDIO_SELECT;
		} else if (type.equals("dvr")) {
			return CODE_VIDIO_SNAP;
		} else {
			return -1;
		}

	}

	/**
	 * Drops the encoded text so getStream returns null until the next encode.
	 */
	public void release() {
		mediaData = null;
	}

}

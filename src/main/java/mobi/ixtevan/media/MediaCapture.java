/*
 * Wraps the camera and the gallery picker behind one object, so a host can capture or choose an
 * image or video and get a CaptureResult back through a ResultListener. A Builder collects the
 * host, listeners, file factory and FileProvider authority. captureImage and pickImage register
 * with CallbackDispatcher, ask for runtime permissions where needed, then launch an intent with a
 * request code (112–115). handleResult maps the returned code to a CaptureResult, and images first
 * pass through compressImage on an AsyncTask. The pending flag, photoPath and instance id are
 * written by saveState and read back by the constructor, so an operation survives activity
 * recreation.
 */
package mobi.ixtevan.media;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.ixtevan.framework.ActivityCallbacks;
import mobi.ixtevan.framework.CallbackDispatcher;
import mobi.ixtevan.logging.Logger;

/**
 * This class encapsulates the camera and gallery api so that a developer can use them the same way
 * they would perform any other startActivityForResult.
 * It also handles the setting up and copying to files.
 *
 * @see android.media.ExifInterface
 * @see android.graphics.BitmapFactory
 * @see android.graphics.BitmapFactory.Options
 * @see android.graphics.Bitmap
 * @see ActivityHost
 * @see mobi.ixtevan.framework.CallbackDispatcher
 */
public class MediaCapture implements ActivityCallbacks {
	/**
	 * Contains the results of the operations.
	 */
	public static class CaptureResult {
		/**
		 * Set together with failed when the user backs out, so a cancelled result also reads as
		 * failed.
		 */
		boolean cancelled;
		boolean failed;
		/**
		 * True only for camera results; gallery picks, failures and cancels leave it false.
		 */
		boolean fromCapture;
		/**
		 * Holds typeImage (1) or typeVideo (2); the cancel result never sets it, so it stays 0
		 * there.
		 */
		int requestType;
		/**
		 * Null on every failed or cancelled result.
		 */
		String path;
		Exception error;
		/**
		 * The MediaCapture that produced this result, the same object passed as the listener's
		 * source.
		 */
		MediaCapture owner;

		/**
		 * True if the operation was cancelled.
		 */
		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * True if the operation failed to retrieve an image.
		 */
		public boolean isFailed() {
			return failed;
		}

		/**
		 * The file path of the image chosen or captured.
		 */
		public String getPath() {
			return path;
		}

		/**
		 * If there was an exception it is stored here.
		 */
		public Exception getError() {
			return error;
		}
	}

	/**
	 * Receives every outcome: successes and failures from handleResult, and failures raised
	 * synchronously in the launch methods' catch blocks.
	 */
	public interface ResultListener {
		void onResult(MediaCapture source, CaptureResult result);
	}

	/**
	 * onStart runs before a background copy or compress and onFinish after it, just before
	 * onResult; the video-capture path (113 aside, code 115) calls neither.
	 */
	public interface StatusListener {
		void onStart();
		void onFinish();
	}

	/**
	 * Factory for creating destination files.
	 *
	 * @see JpegFileCreator
	 */
	public static interface FileFactory {
		/**
		 * Thrown by createFile when a destination file cannot be made; launchCapture catches it
		 * with any other exception and reports a failed result.
		 */
		class FileCreateException extends Exception {
			public FileCreateException() {
			}

			public FileCreateException(Exception e) {
			}
		}

		/**
		 * launchCapture passes a null extension; the returned file's absolute path becomes
		 * photoPath and the camera's output target.
		 */
		public File createFile(Context context, String extension) throws FileCreateException;
	}

	/**
	 * Builds a MediaCapture.
	 */
	public static class Builder {
		/**
		 * Wraps the FragmentActivity so launches and results go through one interface.
		 */
		private ActivityHost host;
		private ResultListener resultListener;
		private FileFactory fileFactory;
		/**
		 * -1 means no limit in that dimension; compressImage then uses the image's own width or
		 * height.
		 */
		private int width = -1;
		private int height = -1;
		/**
		 * -1 skips the quality-reduction loop in compressImage.
		 */
		private long maxFileSize = -1;
		/**
		 * With an empty authority launchCapture falls back to Uri.fromFile instead of
		 * FileProvider.
		 */
		private String authority = "";
		/**
		 * Saved state from the host, or null on a first start; the constructor restores from it
		 * when present.
		 */
		private Bundle bundle;
		private StatusListener statusListener;

		/**
		 * The bundle should be the activity's savedInstanceState so a pending capture can resume
		 * after recreation.
		 */
		public Builder(android.support.v4.app.FragmentActivity activity, Bundle bundle) {
			host = ActivityHost.ActivityHostFactory.wrap(activity);
			this.bundle = bundle;
		}

		public Builder setResultListener(ResultListener listener) {
			resultListener = listener;
			return this;
		}

		public Builder setFileFactory(FileFactory fileFactory) {
			this.fileFactory = fileFactory;
			return this;
		}

		public Builder setAuthority(String authority) {
			this.authority = authority;
			return this;
		}

		public MediaCapture build() {
			if (resultListener == null) {
				// Without an explicit listener the host's own callback receives results.
				resultListener = host.getCallback();
			}
			return new MediaCapture(
					bundle,
					host,
					resultListener,
					fileFactory,
					statusListener,
					width, height,
					maxFileSize,
					authority);
		}
	}

	/**
	 * Prefixed with the class name so these entries do not collide with other keys in the host's
	 * Bundle.
	 */
	private static final String countKey = MediaCapture.class.getName() + "count";
	private static final String identifierKey = MediaCapture.class.getName() + "mIdentifier";
	private static final String photoPathKey = MediaCapture.class.getName() + "mCurrentPhotoPath";
	private static final String pendingKey = MediaCapture.class.getName() + "mPending";

	/**
	 * Shared by all instances and keyed by instanceId; release removes the entry.
	 */
	private static SparseArray instances = new SparseArray(); //Our list of live objects.
	/**
	 * Highest id handed out so far; restored from state so new ids stay above saved ones.
	 */
	private static int nextId = 0;
	private static int typeImage = 1;
	private static int typeVideo = 2;


	private ActivityHost host; //Our interface with the activity.
	private ResultListener resultListener; //Our callback for finished work.
	private StatusListener statusListener; //Our status callback for in progress work.

	public Context context;
	private FileFactory fileFactory; //Our file provider for creating destination files.
	/**
	 * Destination of the current camera capture, or the copied file of a gallery pick; also the
	 * path reported on success.
	 */
	private String photoPath; //The path to the current operation.
	private Point requestedSize;
	private long maxFileSize;
	private int requestType; //The type of operation being performed.
	/**
	 * Set just before an intent launches; handleResult ignores results while it is false.
	 */
	private boolean pending; //If an operation is occurring.
	private int instanceId;
	/**
	 * Request codes for ActivityCompat.requestPermissions, matched in onRequestPermissionsResult.
	 */
	private final int cameraPermissionRequest = 626;
	private final int storagePermissionRequest = 627;
	private String authority;

	/**
	 * Restores id, photoPath and pending from state if given, otherwise takes a fresh id; either
	 * way the object is registered in instances under its id.
	 */
	private MediaCapture(Bundle state,
						 ActivityHost host,
						 ResultListener resultListener,
						 FileFactory fileFactory,
						 StatusListener statusListener,
						 int width,
						 int height,
						 long maxFileSize,
						 String authority) {
		this.host = host;
		this.resultListener = resultListener;
		this.fileFactory = fileFactory;
		this.authority = authority;
		context = host.getContext();

		if (state != null) {
			// Raising nextId to the saved count keeps an instance created later from reusing an id
			// that was already saved.
			int savedNextId = state.getInt(countKey, 0);
			if (savedNextId > nextId) {
				nextId = savedNextId;
			}
			instanceId = state.getInt(identifierKey, 0);
			photoPath = state.containsKey(photoPathKey) ? state.getString(photoPathKey) : null;
			pending = state.getBoolean(pendingKey, false);
			// A capture still pending listens again, so its result reaches this instance.
			if (pending) {
				CallbackDispatcher.getInstance().addActivityCallbacks(this);
			}
		}
		else {
			// Pre-increment, so the first instance gets id 1 and id 0 only comes from a missing
			// saved key.
			instanceId = ++nextId;
			photoPath = null;
			pending = false;
		}

		this.statusListener = statusListener;
		this.requestedSize = new Point(width, height);
		this.maxFileSize = maxFileSize;

		instances.put(instanceId, this);
	}

	/**
	 * Keeps what the constructor reads back from a saved state. Hosts call it from their
	 * onSaveInstanceState.
	 */
	public void saveState(Bundle outState) {
		// Writes nextId too, so after process recreation the counter resumes from at least this
		// value.
		outState.putInt(countKey, nextId);
		outState.putInt(identifierKey, instanceId);
		// A null photoPath is stored as a null entry, and the constructor reads it back as null.
		outState.putString(photoPathKey, photoPath);
		outState.putBoolean(pendingKey, pending);
	}

	/**
	 * Captures an image with the camera.
	 */
	public void captureImage() {
		// Registering before the permission request lets onRequestPermissionsResult and
		// onActivityResult reach this instance.
		CallbackDispatcher.getInstance().addActivityCallbacks(this);
		requestCapturePermissions(typeImage);
	}

	/**
	 * Picks an image from the gallery.
	 */
	public void pickImage() {
		CallbackDispatcher.getInstance().addActivityCallbacks(this);
		requestPickPermissions(typeImage);
	}

	/**
	 * Handles the onActivityResult.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return True if the result was handled / false otherwise.
	 */
	@SuppressLint("StaticFieldLeak")
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		// Every result ends the listening, whatever its code, so a later operation must register
		// again.
		CallbackDispatcher.getInstance().removeActivityCallbacks(this);
		//If we're not pending then don't bother
		if (!pending) {
			return false;
		}

		//If the user cancelled, report it.
		if (resultCode == Activity.RESULT_CANCELED) {
			// No return after this report: the switch below still runs, and for codes 112–115 the
			// inner switch has no case for a cancel, so it returns true without a second report.
			CaptureResult result = new CaptureResult();
			result.owner = this;
			result.failed = true;
			result.cancelled = true;
			result.path = null;
			resultListener.onResult(this, result);
		}
		switch (requestCode) {
			case 112: //From gallery
				switch (resultCode) {
					case Activity.RESULT_OK:
						// The Uri returned by the picker, copied to a local file by UriToFileTask.
						final Uri selectedImage = data.getData();
						AsyncTask task = new UriToFileTask(
								host.getContext(),
								fileFactory == null ? new mobi.ixtevan.media.JpegFileCreator() : fileFactory) {
							@Override
							protected String copyToFile(Uri... params) {
								// Compression runs inside the copy step, so the reported file is
								// already resized, rotated and size-limited.
								String value = super.copyToFile(params);
								// A failed copy gives null, which finishPick reports as a failure.
								if (value != null) {
									compressImage(value);
								}
								return value;
							}

							@Override
							protected void onPostExecute(String o) {
								finishPick(o);
							}

							@Override
							protected void onPreExecute() {
								if (statusListener != null) {
									statusListener.onStart();
								}
							}

							protected void finishPick(String selectedPath) {
								// finishPick takes over from onPostExecute and still calls the
								// base version first.
								super.onPostExecute(selectedPath);
								if (statusListener != null) {
									statusListener.onFinish();
								}
								// A null path leaves photoPath as it was; the result fails only if
								// photoPath is null too.
								if (selectedPath != null) {
									photoPath = selectedPath;
								}
								if (photoPath != null) {
									CaptureResult result = new CaptureResult();
									result.owner = MediaCapture.this;
									result.failed = false;
									result.cancelled = false;
									result.path = photoPath;
									result.error = null;
									result.fromCapture = false;
									result.requestType = typeImage;
									resultListener.onResult(MediaCapture.this, result);
								}
								else {
									CaptureResult result = new CaptureResult();
									result.owner = MediaCapture.this;
									result.failed = true;
									result.cancelled = false;
									result.path = null;
									// Uses the copy task's own exception when it recorded one,
									// otherwise a generic one.
									result.error = exception != null ? exception : new Exception("Unable to extract selected image.");
									result.requestType = typeImage;
									resultListener.onResult(MediaCapture.this, result);
								}
							}
						};

						task.execute(new Uri[]{selectedImage});
						return true;
				}
				return true;
			case 113: //From camera
				switch (resultCode) {
					case Activity.RESULT_OK:
						// The camera already wrote to photoPath, so this task only compresses in
						// place: doInBackground runs compressImage off the main thread and
						// onPostExecute reports on it.
						AsyncTask compressTask = new AsyncTask() {
							@Override
							protected void onPostExecute(Object o) {
								finishCapture((String) o);
							}

							@Override
							protected void onPreExecute() {
								if (statusListener != null) {
									statusListener.onStart();
								}
							}

							protected String compressPhoto(String... params) {
								String value = params[0];
								compressImage(value);
								return value;
							}

							protected void finishCapture(String path) {
								super.onPostExecute(path);
								if (statusListener != null) {
									statusListener.onFinish();
								}
								// compressPhoto returns its input, so path is photoPath itself
								// here.
								if (path != null) {
									photoPath = path;
								}

								CaptureResult result = new CaptureResult();
								result.owner = MediaCapture.this;
								result.failed = false;
								result.cancelled = false;
								// Reported as a success with no check that the camera actually
								// wrote the file.
								result.path = photoPath;
								result.error = null;
								result.requestType = typeImage;
								result.fromCapture = true;
								resultListener.onResult(MediaCapture.this, result);
							}

							@Override
							protected Object doInBackground(Object[] params) {
								return compressPhoto((String[]) params);
							}
						};

						// photoPath was set by launchCapture or restored from saved state before
						// the camera returned.
						compressTask.execute(new String[]{photoPath});
						return true;
				}
				return true;
			case 114: //From gallery
				switch (resultCode) {
					case Activity.RESULT_OK:
						final Uri selectedVideo = data.getData();
						AsyncTask videoTask = new UriToFileTask(
								host.getContext(),
								fileFactory == null ? new mobi.ixtevan.media.Mp4FileCreator() : fileFactory) {
							@Override
							protected void onPostExecute(String o) {
								finishPick(o);
							}

							@Override
							protected void onPreExecute() {
								if (statusListener != null) {
									statusListener.onStart();
								}
							}

							protected void finishPick(String path) {
								super.onPostExecute(path);
								if (statusListener != null) {
									statusListener.onFinish();
								}
								if (path != null) {
									photoPath = path;
								}
								if (photoPath != null) {
									CaptureResult result = new CaptureResult();
									result.owner = MediaCapture.this;
									result.failed = false;
									result.cancelled = false;
									result.path = photoPath;
									result.error = null;
									result.fromCapture = false;
									result.requestType = typeVideo;
									resultListener.onResult(MediaCapture.this, result);
								}
								else {
									CaptureResult result = new CaptureResult();
									result.owner = MediaCapture.this;
									result.failed = true;
									result.cancelled = false;
									result.path = null;
									result.error = exception != null ? exception : new Exception("Unable to extract selected image.");
									result.requestType = typeVideo;
									resultListener.onResult(MediaCapture.this, result);
								}

							}
						};
						videoTask.execute(new Uri[]{selectedVideo});
						return true;
				}
				return true;
			case 115: //From camera
			{
				switch (resultCode) {
					case Activity.RESULT_OK:
						// The video file already sits at photoPath via EXTRA_OUTPUT, so no
						// background work or status callbacks are needed.
						CaptureResult result = new CaptureResult();
						result.owner = this;
						result.failed = false;
						result.cancelled = false;
						result.path = photoPath;
						result.error = null;
						result.requestType = typeVideo;
						result.fromCapture = true;
						resultListener.onResult(this, result);
						return true;
				}
				return true;
			}
		}
		// Request codes other than 112–115 are left to other handlers.
		return false;
	}

	/**
	 * This is going to test for Marshmallow and up and trigger the request for permissions.
	 * @param requestType The type of operation being performed.
     */
	private void requestCapturePermissions(int requestType) {
		this.requestType = requestType;
		// Below Marshmallow permissions are granted at install, so the camera launches at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			launchCapture();
		} else {
			int checkWP = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int checkC = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
			if(checkWP!= PackageManager.PERMISSION_GRANTED
					||checkC!=PackageManager.PERMISSION_GRANTED){
				// Assumes the host context is an Activity; the grant result arrives later in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
						cameraPermissionRequest);
			}else{
				launchCapture();
			}
		}
	}
	/**
	 * Launches the camera to capture an image or a video.
	 */
	protected void launchCapture() {
		// requestType was stored by requestCapturePermissions or requestPickPermissions before any
		// permission round trip, so it survives until this runs.
		if (requestType == typeImage) {
			try {
				Intent capture_image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File dest;
				if (fileFactory == null) {
					dest = new mobi.ixtevan.media.JpegFileCreator().createFile(context, null);
				} else {
					dest = fileFactory.createFile(context, null);
				}
				photoPath = dest.getAbsolutePath();
				// FileProvider content Uris are used only with a non-empty authority above KitKat;
				// otherwise a file Uri goes to the camera.
				Uri photoURI = !TextUtils.isEmpty(authority) && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
						FileProvider.getUriForFile(context, authority, dest) :
						Uri.fromFile(dest);
				capture_image.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				// Set before launching so handleResult accepts the returned result.
				pending = true;
				host.startForResult(capture_image, 113);
			}
			catch (Exception ex) {
				//We return immediately with an exception.
				CaptureResult result = new CaptureResult();
				result.owner = this;
				result.failed = true;
				result.cancelled = false;
				result.path = null;
				result.requestType = requestType;
				result.error = ex;
				resultListener.onResult(this, result);
			}
		}
		else if (requestType == typeVideo) {
			try {
				Intent capture_video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Quality 0 asks for low-quality video; the duration limit is 30 seconds.
				capture_video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				capture_video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

				File dest;
				if (fileFactory == null) {
					dest = new mobi.ixtevan.media.Mp4FileCreator().createFile(context, null);
				} else {
					dest = fileFactory.createFile(context, null);
				}
				photoPath = dest.getAbsolutePath();
				Uri photoURI = !TextUtils.isEmpty(authority) && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
						FileProvider.getUriForFile(context, authority, dest) :
						Uri.fromFile(dest);
				capture_video.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				pending = true;
				host.startForResult(capture_video, 115);
			}
			catch (Exception ex) {

				//We return immediately with an exception.
				CaptureResult result = new CaptureResult();
				result.owner = this;
				result.failed = true;
				result.cancelled = false;
				result.path = null;
				result.error = ex;
				result.requestType = requestType;
				resultListener.onResult(this, result);
			}
		}
	}

	private void requestPickPermissions(int requestType) {
		this.requestType = requestType;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			launchPick();
		} else {
			// A gallery pick needs only storage access, not the camera.
			int checkPWP = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkPWP != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						storagePermissionRequest);
			} else {
				launchPick();
			}
		}
	}
	/**
	 * Opens the user's local gallery.
	 */
	protected void launchPick() {
		if (requestType == typeImage) {
			try {
				// ACTION_GET_CONTENT lets any app that serves images answer, so the result is a
				// Uri rather than a file path.
				Intent pick_image = new Intent(Intent.ACTION_GET_CONTENT);
				pick_image.setType("image/*");
				pending = true;
				host.startForResult(pick_image, 112);
			}
			catch (Exception ex) {

				//We return immediately with an exception.
				CaptureResult result = new CaptureResult();
				result.owner = this;
				result.failed = true;
				result.cancelled = false;
				result.requestType = requestType;
				result.error = ex;
				result.path = null;
				resultListener.onResult(this, result);
			}
		}
		else if (requestType == typeVideo) {
			try {
				Intent pick_video = new Intent(Intent.ACTION_GET_CONTENT);
				pick_video.setType("video/*");
				pending = true;
				host.startForResult(pick_video, 114);
			}
			catch (Exception ex) {

				//We return immediately with an exception.
				CaptureResult result = new CaptureResult();
				result.owner = this;
				result.failed = true;
				result.requestType = requestType;
				result.cancelled = false;
				result.path = null;
				result.error = ex;
				resultListener.onResult(this, result);
			}
		}
	}

	/**
	 * @param filename The filename to read
	 */
	private void compressImage(String filename) {
		// Rewrites the JPEG in place through three optional steps in this order: power-of-two
		// downsampling, Exif rotation, then lowering quality until the file fits maxFileSize.
		int outHeight, outWidth, orientation;
		int increment = 0;

		BitmapFactory.Options options = new BitmapFactory.Options(); //First we just get the information.
		// Reads only the dimensions, so no pixel memory is allocated for the first pass.
		options.inJustDecodeBounds = true; //Because JustDecode is on this will return null but populate the
		//options with the properties.
		BitmapFactory.decodeFile(filename, options);

		outHeight = options.outHeight;
		outWidth = options.outWidth;
		orientation = -1;

		try {
			Log.v("media-helper", "Getting Exif orientation param.");

			// Orientation is read before any rewrite, since Bitmap.compress writes no Exif data
			// and the tag would otherwise be gone.
			ExifInterface exif = new ExifInterface(filename);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			Log.v("media-helper", "Exif orientation param: " + orientation + ".");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// -1 is the default given when the tag is absent or the file could not be read.
		boolean skipDash = orientation == ExifInterface.ORIENTATION_NORMAL || orientation == -1; //Skip orientation section if marked normal, unknown or N/A (-1).

		// With no limits set the method returns here, so even a rotated image is left untouched.
		if (requestedSize.x == -1 && requestedSize.y == -1 && maxFileSize == -1) //No parameters specified, so skip this routine.
		{
			return;
		}

		int reqWidth;
		int reqHeight;

		if (requestedSize.x == -1) //No width specified.
		{
			reqWidth = outWidth; //Use native width.
		}
		else {
			reqWidth = requestedSize.x; //Otherwise use requested width.
		}

		if (requestedSize.y == -1) //No height specified.
		{
			reqHeight = outHeight;
		}
		else {
			reqHeight = requestedSize.y;
		}

		int inSampleSize = 1; //The power of two sample density.

		Log.v("media-helper", "Sample Size intially: " + inSampleSize);

		//Halve the dimensions until the image fits the requested size.
		if (outHeight > reqHeight || outWidth > reqWidth) {
			Log.v("media-helper", "Size Requested(" + outWidth + ", " + outHeight + ".");

			// For a 4000x3000 image with 1000x1000 requested: 2000x1500 at 2, then 1000x750 at 4,
			// so inSampleSize ends at 4.
			while ((outHeight > reqHeight) || (outWidth > reqWidth)) {
				inSampleSize *= 2;
				outWidth /= 2;
				outHeight /= 2;
			}
		}
		else {
			Log.v("media-helper", "No Size requested.");
		}

		if (inSampleSize > 1) {
			Log.v("media-helper", "Sample Size changed (" + inSampleSize + "): Recompressing.");

			options.inJustDecodeBounds = false; //This time return a decoded bitmap.
			options.inSampleSize = inSampleSize;
			// Decodes at the reduced size and overwrites the same file at full JPEG quality.
			Bitmap temp = BitmapFactory.decodeFile(filename, options);

			try {
				temp.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filename)));
				temp.recycle();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Log.v("media-helper", "Sample Size still " + inSampleSize);
		}

		// Runs after scaling and decodes at inSampleSize 1, because the file on disk is already
		// the reduced image.
		if (!skipDash) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			try {
				Bitmap temp = BitmapFactory.decodeFile(filename, options);
				temp = rotateBitmap(temp, orientation);
				temp.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filename)));
				temp.recycle();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (maxFileSize > -1) {
			Log.v("media-helper", "Max file size specified: " + maxFileSize + ".");

			File file = new File(filename);
			long size = file.length();
			Log.v("media-helper", "File size: " + size + ".");


			while (size > maxFileSize) {
				// The quality is the size ratio as a percent minus increment: a limit of 200000 on
				// a 500000-byte file gives quality 40 on the first pass.
				double diff = (((double) maxFileSize / (double) size) - increment) * 100; //Difference as a percentage.

				Log.v("media-helper", "Decrementing quality to: " + ((int) diff) + " (" + increment + ").");

				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;

				// Each pass decodes the file as last written, so quality losses compound.
				Bitmap temp = BitmapFactory.decodeFile(filename, options);

				try {
					temp.compress(Bitmap.CompressFormat.JPEG, (int) diff, new FileOutputStream(new File(filename)));
					temp.recycle();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				file = new File(filename);
				size = file.length();
				increment++;
			}
		}
		else {
			Log.v("media-helper", "Max file size not specified.");
		}
	}

	/**
	 * Where possible rotate image
	 *
	 * @param original The bitmap to rotate.
	 * @param reading  The Exif orientation compatible flag.
	 * @return If error, the original is returned otherwise a rotated replacement.
	 */

	private Bitmap rotateBitmap(Bitmap original, int reading) {
		// Builds a Matrix for the Exif orientation and returns a new transformed bitmap, recycling
		// the input; on an unknown orientation or failure the input comes back unchanged.
		Bitmap finalOutput;

		if (reading != ExifInterface.ORIENTATION_NORMAL) {
			try {
				Matrix m = new Matrix();


				switch (reading) {
					case ExifInterface.ORIENTATION_ROTATE_90: //Rotated 90 degrees clockwise (tall).
						m.setRotate(90);
						break;
					case ExifInterface.ORIENTATION_ROTATE_180: //rotated upside down.
						m.setRotate(180);
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						// -90 degrees is the same turn as 270 degrees clockwise.
						m.setRotate(-90);
						break;
					case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
						m.setScale(-1, 1);
						break;
					case ExifInterface.ORIENTATION_FLIP_VERTICAL:
						// A 180-degree turn followed by a horizontal mirror gives a vertical flip.
						m.setRotate(180); //Flip vertical ends up being 180.
						m.postScale(-1, 1);
						break;
					case ExifInterface.ORIENTATION_TRANSPOSE:
						m.setRotate(90);
						m.postScale(-1, 1);
						break;
					case ExifInterface.ORIENTATION_TRANSVERSE:
						m.setRotate(-90);
						m.postScale(-1, 1);
						break;
					default: //If unknown.
						return original; //bail out prematurely.
				}

				try {
					// Filtering is on so rotated or scaled pixels are smoothed rather than
					// sampled.
					Bitmap rotatedBitmap = Bitmap.createBitmap(original,
							0,
							0,
							original.getWidth(),
							original.getHeight(),
							m,
							true);

					// The source is recycled only after the new bitmap exists, so the caller never
					// gets a recycled bitmap.
					original.recycle();
					original = rotatedBitmap;
				}
				catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}


		finalOutput = original; //Return rotated or not.

		return finalOutput;
	}

	/**
	 * Lifecycle hooks from ActivityCallbacks are left empty; only permission and activity results
	 * matter here.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.debug("request permission-->"+requestCode);
		switch (requestCode) {
			case cameraPermissionRequest:{
				// Only the first entry is checked, which is storage in both requests; a denied
				// camera alone still reaches launchCapture.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCapture();
				}else{
					// A denial unregisters without calling the result listener, so the caller
					// hears nothing.
					CallbackDispatcher.getInstance().removeActivityCallbacks(this);
				}
				break;
			}
			case storagePermissionRequest:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchPick();
				} else {
					CallbackDispatcher.getInstance().removeActivityCallbacks(this);
				}
				return;
			}
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// forward to result delegate
		handleResult(requestCode, resultCode, data);
	}

	/**
	 * Our clean up that releases references.
	 */
	public void release() {
		// Clears references and leaves the shared instances map; the object should not launch
		// anything afterwards since context is null.
		host = null;
		fileFactory = null;
		statusListener = null;
		context = null;
		instances.remove(instanceId);

	}
}

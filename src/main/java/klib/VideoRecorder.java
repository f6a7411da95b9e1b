/*
 * Starts the system camera to record a video into a temporary file, then reports that file's path
 * to native code, or an empty string on failure or cancel. The path travels from openCamera to
 * onActivityResult through a static field, and the result listener is registered once on the first
 * call.
 */
package klib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import org.axmol.lib.AxmolEngine;

/**
 * Records a video with the camera and passes the file path to native code.
 */
public class VideoRecorder
	implements PreferenceManager.OnActivityResultListener
{
	private static final int RC_VIDEO = 3001;
	private static String m_strVideoFile = "";
	private static boolean initialized = false;

	public static void openCamera(String authority, int duration, long size, int quality)
	{
		if (!initialized) {
			initialized = true;
			AxmolEngine.addOnActivityResultListener(new VideoRecorder());
		}

		Activity activity = AxmolEngine.getActivity();

		// Create the capture video intent
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// With no app to handle the capture intent, nothing is started and no result is reported.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			File file = null;
			try {
				file = File.createTempFile(
					"REC_" + System.currentTimeMillis(),
					".mp4",
					activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
				m_strVideoFile = file.getAbsolutePath();
			} catch (Exception ex) {
				ex.printStackTrace();
				new VideoRecorder().videoRecorderResult("");
			}

			if (file != null) {
				Uri videoURI = FileProvider.getUriForFile(activity, authority, file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
				if (duration > 0) {
					// The duration limit is in seconds and the size limit in bytes; zero or a
					// negative value leaves the recorder's default.
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);
				}
				if (size > 0) {
					intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, size);
				}
				// 0 asks for low quality; any other value asks for high quality.
				if (quality == 0) {
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				} else {
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				}
				activity.startActivityForResult(intent, RC_VIDEO);
			}
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode) {
			case RC_VIDEO: {
				// Only RESULT_OK passes the path; a cancel or an error both yield an empty string.
				videoRecorderResult((resultCode == Activity.RESULT_OK) ? m_strVideoFile : "");
				return true;
			}
		}
		return false;
	}

	public native void videoRecorderResult(String filePath);
}

/*
 * Lets native code ask for a photo from the gallery or a fresh camera shot, then hands it back
 * through a native callback as JPEG bytes, or null when nothing usable came back. openImagePicker
 * registers one result listener on its first call and starts the picking activity.
 * onActivityResult later decodes the picture, scales it so neither side exceeds 2048 pixels,
 * compresses it at quality 85 and passes the bytes on. The camera path carries the temporary file
 * path from one call to the other in a static field, so starting a second capture before the first
 * returns overwrites it.
 */
package klib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.axmol.lib.AxmolEngine;

/**
 * Picks an image from the gallery or the camera and passes it to native code as JPEG data.
 */
public class ImagePicker implements PreferenceManager.OnActivityResultListener
{
    /**
     * Request codes that let onActivityResult claim only its own results and return false for all
     * others.
     */
    private static final int RC_PICKIMAGE   = 0x7d1;
    private static final int RC_CAMERA      = 0x7d2;
    private static final int K_MAX_PICTURE_SIZE = 2048;
    private static String m_strPictureFile = "";
    private static boolean initialized = false;

    @SuppressWarnings("deprecation")
    public static void openImagePicker(String authority, boolean fromGallery)
    {
        // The static flag makes the listener register once per process, however often the picker
        // is opened.
        if (!initialized) {
            initialized = true;
            AxmolEngine.addOnActivityResultListener(new ImagePicker());
        }

        Activity activity = AxmolEngine.getActivity();
        if (fromGallery) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, RC_PICKIMAGE);
        } else {
            // Create the capture image intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File file = null;
                try {
                    // The camera app writes its photo into this file under the app's external
                    // pictures directory; the path is kept for onActivityResult.
                    file = File.createTempFile(
                        "IMG_" + System.currentTimeMillis(),
                        ".jpg",
                        activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) );
                    m_strPictureFile = file.getAbsolutePath();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The native callback is an instance method, so a fresh instance is enough to
                    // report the failure; file stays null and no camera is started.
                    new ImagePicker().ImagePickerResult(null);
                }

                if (file != null) {
                    // The file is shared with the camera app through the FileProvider named by
                    // authority, which has to match a provider declared by the app.
                    Uri photoURI = FileProvider.getUriForFile(activity, authority, file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activity.startActivityForResult(intent, RC_CAMERA);
                }
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode) {
            case RC_PICKIMAGE: {
                // A cancelled pick, a missing URI or any exception while decoding all fall through
                // to the null result below, so native code still gets an answer.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    final Uri uri = intent.getData();
                    if (uri != null) {
                        try (InputStream is = AxmolEngine.getActivity().getContentResolver().openInputStream(uri)) {
                            Bitmap bitmap = ensureImageSize( BitmapFactory.decodeStream(is) );
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                            byte[] buf = bos.toByteArray();
                            ImagePickerResult(buf);
                            bitmap.recycle();
                            bos.close();
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                ImagePickerResult(null);
                return true;
            }
            case RC_CAMERA: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(m_strPictureFile);
                        // The temporary file is deleted as soon as it has been decoded; on cancel
                        // or error it is deleted below instead.
                        new File(m_strPictureFile).delete();
                        bitmap = ensureImageSize(bitmap);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                        byte[] buf = bos.toByteArray();
                        ImagePickerResult(buf);
                        bitmap.recycle();

                        bos.close();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                new File(m_strPictureFile).delete();
                ImagePickerResult(null);
                return true;
            }
        }
        return false;
    }

	/**
	 * Scales both sides by one factor chosen so the larger overflow fits: a 4000×3000 image gives
	 * min(0.512, 0.683) = 0.512 and becomes 2048×1536. Images within 2048 on both sides come back
	 * unchanged; otherwise the input bitmap is recycled and must not be used afterwards.
	 */
	private Bitmap ensureImageSize(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
		if (w > K_MAX_PICTURE_SIZE || h > K_MAX_PICTURE_SIZE) {
			float scale = Math.min((float) K_MAX_PICTURE_SIZE / w, (float) K_MAX_PICTURE_SIZE / h);
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (scale * w), (int) (scale * h), false);
			bitmap.recycle();
            bitmap = newBitmap;
		}
		return bitmap;
	}

	public native void ImagePickerResult(byte[] jpg);
}

/*
 * Fetches an image from a URL and turns it into a Bitmap, either by blocking until a worker thread
 * finishes or on a background thread that reports to a Delegate. The blocking path reads the whole
 * body into memory first, so it can try it as an animated image and, if that decodes, render one
 * frame into a new bitmap; otherwise it decodes it as a normal image. The async path decodes
 * straight from a buffered stream.
 */
package klib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility class to download an image from web.
 */
public class KImageDownloader
{
	public interface Delegate
	{
        /**
         * Holds arbitrary caller values that are handed back unchanged with the result, so one
         * delegate can tell several requests apart.
         */
        class Data
        {
            public String str1, str2;
            public long long1, long2;
            public double double1, double2;
            public int int1, int2;
            public Object obj1, obj2;
        }

        void onDownloadComplete(Data data, Bitmap image);
        void onDownloadError(Data data, Exception exception);
	};

	private BitmapFactory.Options m_BmpOpt;

	/**
	 * Constructor method.
	 */
	public KImageDownloader()
	{
		m_BmpOpt = new BitmapFactory.Options();
	}

	/**
	 * This is a synchronous routine - do NOT call from UI thread.
	 * @param url location of the image
	 * @return an instance of Bitmap
	 */
	public Bitmap download(final String url)
	{
		// A one-element array lets the worker thread store its result where this method can read
		// it after join; it stays null on any failure.
		final Bitmap[] image = new Bitmap[1];
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URLConnection conn = (new URL(url)).openConnection();
						conn.connect();

						//
						// Read from the input stream
						//
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						InputStream is = null; 
						try {
							is = conn.getInputStream();
							byte[] data = new byte[4096];
							int nRead; 
							// read returns -1 at end of stream, which ends the loop.
							while ( (nRead = is.read(data)) > 0 ) {
								baos.write(data, 0, nRead);  
							}
						} catch (IOException ex) {
							ex.printStackTrace();
							return;
						} finally {
							if (is != null) {
								is.close();
							}
						}

						//
						// create Bitmap object from written data
						//
						byte[] bytearray = baos.toByteArray();

						// try to determine if it is an GIF file
						Movie movie = Movie.decodeByteArray(bytearray, 0, bytearray.length);
						if (movie != null) {
							m_BmpOpt.inScaled = false;
							// Only the dimensions are read into outWidth and outHeight, with no
							// pixels, to size the target bitmap.
							m_BmpOpt.inJustDecodeBounds = true;  
							BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length, m_BmpOpt);
							Bitmap bitmap = Bitmap.createBitmap(m_BmpOpt.outWidth, m_BmpOpt.outHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							// Draws the frame at the movie's current time, which is never set
							// here.
							movie.draw(canvas, 0.0f, 0.0f);

							image[0] = bitmap;
						} else {
							image[0] = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, "IconDownloader");
			thread.setDaemon(true);
			thread.start();
			try {
				// Blocking on join makes the method synchronous, while the network work still runs
				// on its own daemon thread.
				thread.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return image[0];
	}

    public void downloadAsync(final String url, final Delegate delegate, final Delegate.Data data)
    {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection urlConnection = (new URL(url)).openConnection();
                    urlConnection.connect();

                    BufferedInputStream stream = new BufferedInputStream(urlConnection.getInputStream(), 256 * 1024);
                    // A body that does not decode gives null, which still goes to
                    // onDownloadComplete rather than onDownloadError.
                    Bitmap result = BitmapFactory.decodeStream(stream);
                    stream.close();

                    // Both callbacks run on this worker thread, not on the UI thread.
                    if (delegate != null)
                        delegate.onDownloadComplete(data, result);
                } catch (Exception ex) {
                    if (delegate != null)
                        delegate.onDownloadError(data, ex);
                }
            }
        }, "KImageDownloaderAsyncTask");
        worker.setDaemon(true);
        worker.start();
    }
}

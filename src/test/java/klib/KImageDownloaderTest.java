/*
 * Tests KImageDownloader against a loopback HTTP server started before each test. The server
 * answers every path with a small PNG, or with a GIF when the path ends in .gif. Synchronous
 * download must decode both at their real sizes. The asynchronous download must hand the caller's
 * data object back through the delegate. A URL on a port with no listener must reach
 * onDownloadError and make the synchronous call return null.
 */
package klib;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KImageDownloaderTest {
    private HttpServer server;
    private String base;

    private static byte[] image(int w, int h, int type, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, type);
        // Sets only the top-left pixel, to opaque red, so the test can check decoded content and
        // not just the size.
        img.setRGB(0, 0, 0xFFFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    @Before
    public void startServer() throws Exception {
        byte[] png = image(4, 2, BufferedImage.TYPE_INT_ARGB, "png"), gif = image(5, 3, BufferedImage.TYPE_BYTE_INDEXED, "gif");
        // Port 0 lets the system pick a free port, and the base URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().endsWith(".gif") ? gif : png;
            // Sends the exact body length as Content-Length before writing the body.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String closedPortUrl() throws Exception {
        // Binds a free loopback port and releases it when the try block ends. The returned URL
        // then points at a port with nothing listening, so connecting fails.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/a.png";
        }
    }

    @Test
    public void downloadGivesThePngAndTheGifsFirstFrameAtTheirSizes() {
        KImageDownloader downloader = new KImageDownloader();
        Bitmap png = downloader.download(base + "a.png");
        assertEquals(4, png.getWidth());
        assertEquals(2, png.getHeight());
        assertEquals(0xFFFF0000, png.getPixel(0, 0));
        // The GIF decodes to its first frame at 5×3.
        Bitmap gif = downloader.download(base + "b.gif");
        assertEquals(5, gif.getWidth());
        assertEquals(3, gif.getHeight());
    }

    @Test
    public void downloadAsyncHandsTheDataBackAndUnreachableUrlsFail() throws Exception {
        KImageDownloader downloader = new KImageDownloader();
        KImageDownloader.Delegate.Data data = new KImageDownloader.Delegate.Data();
        CompletableFuture<Object[]> done = new CompletableFuture<>(), failed = new CompletableFuture<>();
        KImageDownloader.Delegate delegate = new KImageDownloader.Delegate() {
            // The callbacks complete futures so the test thread can wait for a background delivery
            // with a timeout instead of hanging.
            @Override public void onDownloadComplete(Data d, Bitmap image) { done.complete(new Object[] {d, image}); }
            @Override public void onDownloadError(Data d, Exception e) { failed.complete(new Object[] {d, e}); }
        };
        downloader.downloadAsync(base + "a.png", delegate, data);
        Object[] got = done.get(10, TimeUnit.SECONDS);
        // The delegate must get back the very Data object that was passed in.
        assertSame(data, got[0]);
        assertEquals(4, ((Bitmap) got[1]).getWidth());
        assertFalse(failed.isDone());

        String closed = closedPortUrl();
        downloader.downloadAsync(closed, delegate, data);
        // The failure callback also carries the same Data object.
        assertSame(data, failed.get(10, TimeUnit.SECONDS)[0]);
        assertNull(downloader.download(closed));
    }
}

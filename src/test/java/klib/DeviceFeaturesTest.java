/*
 * Robolectric tests for the device features the game calls from Java: alarm notifications, gallery
 * and camera image picking, video recording, text to speech, and native views over the engine
 * layout. Shadows replace the three result callbacks so that whatever they are handed is appended
 * to a shared list instead. The tests drive each feature, fake the other side (a camera app, a
 * content stream, an activity result, the speech engine's init), then check the launched intents
 * and the list. Before each test, a fresh AppActivity is set up and the speech engine and
 * FileProvider state are cleared.
 */
package klib;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.axmol.cpp.AppActivity;
import org.axmol.lib.AxmolEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceFeaturesTest.ShadowImagePicker.class, DeviceFeaturesTest.ShadowVideoRecorder.class, DeviceFeaturesTest.ShadowSpeechText.class})
public class DeviceFeaturesTest {
    // Static because Robolectric calls the shadow methods on shadow instances it creates itself.
    // Cleared before each test, so its order is the order of results within one test.
    static final List<Object> heard = new ArrayList<>();

    @Implements(ImagePicker.class) public static class ShadowImagePicker {
        /**
         * Receives the JPEG bytes, or null on cancel, in place of ImagePicker's own handler.
         */
        @Implementation protected void ImagePickerResult(byte[] jpg) { heard.add(jpg); }
    }
    @Implements(VideoRecorder.class) public static class ShadowVideoRecorder {
        /**
         * Receives the recorded file path, or an empty string on cancel.
         */
        @Implementation protected void videoRecorderResult(String path) { heard.add(path); }
    }
    @Implements(SpeechText.class) public static class ShadowSpeechText {
        @Implementation protected static void nativeSpeechTextCompleted(String id) { heard.add(id); }
    }

    // The FileProvider authority passed to the pickers. The camera tests check that the output
    // URIs use it.
    static final String AUTH = "com.velvalix.pinball.fileprovider";
    Application app = RuntimeEnvironment.getApplication();
    AppActivity activity;

    @Before public void start() {
        // setup() runs the activity through create, start and resume. This makes it the activity
        // that the pickers launch from and that holds the engine layout.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        heard.clear();
        // Drops any speech engine left from an earlier test, so each init creates its own
        // instance.
        ReflectionHelpers.setStaticField(SpeechText.class, "s_TextToSpeech", null);
        // Clears FileProvider's cached path strategies, so a strategy built for an earlier test's
        // application directories is not reused.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    // Runs everything posted to the main looper. Broadcast delivery, speech callbacks and UIView
    // changes only take effect after this.
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    // Takes the next activity started for a result, or null if none was started. Each call
    // consumes one entry.
    ShadowActivity.IntentForResult started() { return shadowOf(activity).getNextStartedActivityForResult(); }

    // Registers a fake activity with a default-category filter for the action, so the camera
    // intent resolves. Without it, the camera pick test shows that nothing is started.
    void cameraApp(String action) {
        ComponentName c = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    // Encodes a blank ARGB bitmap of the given size at quality 90. PNG is used for the gallery
    // source and JPEG for the camera photo.
    static byte[] image(int w, int h, Bitmap.CompressFormat format) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, bos);
        return bos.toByteArray();
    }

    static void assertJpeg(int w, int h, Object data) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without building pixels.
        o.inJustDecodeBounds = true;
        byte[] jpg = (byte[]) data;
        BitmapFactory.decodeByteArray(jpg, 0, jpg.length, o);
        // Compares the first two bytes (the JPEG start marker FFD8) and the size in one string, so
        // a failure shows both at once.
        assertEquals("FFD8 " + w + "x" + h, String.format("%02X%02X %dx%d", jpg[0], jpg[1], o.outWidth, o.outHeight));
    }

    Intent alarm(int code, String title) {
        // The request code doubles as the notification id, and the text extra is always the title
        // plus " text".
        return new Intent(app, BaseBroadcastReceiver.class).putExtra("notification_request_code", code)
                .putExtra("notification_title", title).putExtra("notification_text", title + " text");
    }

    @Test public void notificationOpensTheAppAndReplacesOneWithTheSameCode() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(alarm(7, "Hi").putExtra("notification_color", 0xFF123456));
        idle();
        Notification n = shadowOf(nm).getNotification(7);
        // A single broadcast must produce exactly one notification, stored under id 7.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0xFF123456, n.color);
        assertEquals("NotificationChannel", n.getChannelId());
        // Tapping the notification must open AppActivity through an activity PendingIntent.
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(n.contentIntent).isActivity());

        // Same code 7 with a new title and no color: the old notification is replaced, not added
        // to.
        app.sendBroadcast(alarm(7, "Again"));
        idle();
        n = shadowOf(nm).getNotification(7);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Again", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Without a color extra, the notification gets 0xFF00FF00 instead of keeping the earlier
        // 0xFF123456.
        assertEquals(0xFF00FF00, n.color);
    }

    @Test public void galleryPickReportsAJpegAtMost2048PxOrNullWhenCanceled() {
        // With true the picker opens the gallery, and an ACTION_GET_CONTENT intent for any image
        // type is expected.
        ImagePicker.openImagePicker(AUTH, true);
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Makes the resolver return a 4096×3072 PNG for the picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(image(4096, 3072, Bitmap.CompressFormat.PNG)));
        shadowOf(activity).receiveResult(pick.intent, RESULT_OK, new Intent().setData(uri));
        assertEquals(1, heard.size());
        // The longest side is capped at 2048 with the aspect kept: 4096×3072 halves to 2048×1536,
        // re-encoded as JPEG.
        assertJpeg(2048, 1536, heard.get(0));

        ImagePicker.openImagePicker(AUTH, true);
        shadowOf(activity).receiveResult(started().intent, RESULT_CANCELED, null);
        // A canceled pick appends null after the first result.
        assertEquals(Arrays.asList(heard.get(0), null), heard);
    }

    @Test public void cameraPickStartsOnlyWithACameraAppAndReportsThePhoto() throws Exception {
        ImagePicker.openImagePicker(AUTH, false);
        // With no app that handles image capture, the picker must not launch anything.
        assertNull(started());

        cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        ImagePicker.openImagePicker(AUTH, false);
        ShadowActivity.IntentForResult shot = started();
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera is told to write into a content URI under the app's own provider authority.
        assertEquals("content://" + AUTH, out.getScheme() + "://" + out.getAuthority());
        // Writes the photo where the provider maps the URI's last segment in the app's external
        // Pictures directory, standing in for the camera app.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        try (FileOutputStream fos = new FileOutputStream(photo)) {
            fos.write(image(640, 480, Bitmap.CompressFormat.JPEG));
        }
        // The result carries no data intent, so the picker has to read the photo from the file it
        // handed out.
        shadowOf(activity).receiveResult(shot.intent, RESULT_OK, null);
        assertEquals(1, heard.size());
        // 640×480 is under the 2048 cap, so the size comes back unchanged.
        assertJpeg(640, 480, heard.get(0));
    }

    @Test public void videoRecorderStartsTheCameraWithLimitsAndReportsThePath() {
        cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
        // Duration 30 seconds, size limit 5000000 bytes and quality 0 must all appear as
        // MediaStore extras.
        VideoRecorder.openCamera(AUTH, 30, 5000000L, 0);
        Intent rec = started().intent;
        Uri out = rec.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTH, out.getAuthority());
        assertEquals(30, rec.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
        assertEquals(5000000L, rec.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, -1));
        assertEquals(0, rec.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        shadowOf(activity).receiveResult(rec, RESULT_OK, null);
        File movie = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), out.getLastPathSegment());
        // On success the callback gets the absolute path of the file in the external Movies
        // directory that the output URI names.
        assertEquals(Arrays.asList(movie.getAbsolutePath()), heard);
    }

    @Test public void videoRecorderLeavesOutUnsetLimitsAndReportsEmptyOnCancel() {
        cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
        // A duration of 0 and a size of -1 leave those extras out, and quality 2 arrives as 1.
        VideoRecorder.openCamera(AUTH, 0, -1, 2);
        Intent rec = started().intent;
        assertFalse(rec.hasExtra(MediaStore.EXTRA_DURATION_LIMIT));
        assertFalse(rec.hasExtra(MediaStore.EXTRA_SIZE_LIMIT));
        assertEquals(1, rec.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        shadowOf(activity).receiveResult(rec, RESULT_CANCELED, null);
        // Cancel reports an empty string rather than null.
        assertEquals(Arrays.asList(""), heard);
    }

    // Starts SpeechText with a language code, then fires the engine's init listener with the given
    // status, as the real engine would when ready or failed.
    static TextToSpeech initSpeech(int code, int status) {
        SpeechText.init(code);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(status);
        return tts;
    }

    @Test public void speechSpeaksAfterInitReportsCompletionAndReleases() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        TextToSpeech tts = initSpeech(2, TextToSpeech.SUCCESS);
        assertTrue(SpeechText.speak("hello"));
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        // Speech is queued with QUEUE_ADD, so a new text waits behind earlier ones.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        idle();
        // The completion callback arrives only after the main looper runs, and here it carries
        // "hello".
        assertEquals(Arrays.asList("hello"), heard);
        SpeechText.release();
        assertTrue(shadowOf(tts).isShutdown());
    }

    // For each code, init first runs with no voice available and must shut the engine down. It
    // runs again once that voice is available and must keep the engine. Codes 0 to 3 pick the four
    // locales, and an unknown code, 9, falls back to Traditional Chinese. Code 2 sets ENGLISH
    // although the available voice is Locale.US.
    @Test public void speechPicksEachLanguageOrShutsDownAndSpeakBeforeInitOnlyStarts() {
        Locale[] locales = {Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.JAPANESE, Locale.TRADITIONAL_CHINESE};
        Locale[] voices = {Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.US, Locale.JAPANESE, Locale.TRADITIONAL_CHINESE};
        int[] codes = {0, 1, 2, 3, 9};
        for (int i = 0; i < codes.length; i++) {
            // reset clears the voices added in the previous round, so the first init of each round
            // finds none.
            ShadowTextToSpeech.reset();
            assertTrue(shadowOf(initSpeech(codes[i], TextToSpeech.SUCCESS)).isShutdown());
            ShadowTextToSpeech.addLanguageAvailability(voices[i]);
            TextToSpeech tts = initSpeech(codes[i], TextToSpeech.SUCCESS);
            assertFalse(shadowOf(tts).isShutdown());
            assertEquals(locales[i], shadowOf(tts).getCurrentLanguage());
            SpeechText.release();
        }
        // An init reporting ERROR also shuts the engine down.
        assertTrue(shadowOf(initSpeech(2, TextToSpeech.ERROR)).isShutdown());

        // speak before any init returns false and starts an engine without speaking. Once that
        // engine's init succeeds it is set to Traditional Chinese, the voice the last loop round
        // left available.
        assertFalse(SpeechText.speak("early"));
        TextToSpeech started = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(started).getLastSpokenText());
        shadowOf(started).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.TRADITIONAL_CHINESE, shadowOf(started).getCurrentLanguage());
    }

    @Test public void nativeViewsGetIncreasingTagsAndAreHiddenShownAndRemoved() {
        FrameLayout layout = AxmolEngine.getLayout();
        View a = new View(activity), b = new View(activity);
        // Tags are handed out in increasing order: the second view's tag is the first plus 1. Null
        // params are accepted, and given params are kept, hence the height of 20.
        int ta = UIView.addView(a, null), tb = UIView.addView(b, new FrameLayout.LayoutParams(10, 20));
        idle();
        assertEquals(ta + 1, tb);
        assertSame(layout, a.getParent());
        assertSame(layout, b.getParent());
        assertEquals(20, b.getLayoutParams().height);

        // Hiding uses GONE rather than INVISIBLE.
        UIView.setVisible(ta, false);
        idle();
        assertEquals(View.GONE, a.getVisibility());
        UIView.setVisible(ta, true);
        // A tag that was never handed out is ignored by both setVisible and removeView, so the
        // layout keeps its two children.
        UIView.setVisible(tb + 1, false);
        UIView.removeView(tb + 1);
        idle();
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(2, layout.getChildCount());

        // Removing by tag detaches only that view, and the other stays in the layout.
        UIView.removeView(ta);
        idle();
        assertNull(a.getParent());
        assertSame(layout, b.getParent());
    }
}

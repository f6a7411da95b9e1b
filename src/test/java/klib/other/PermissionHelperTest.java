package klib.other;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.axmol.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionHelperTest.ShadowPermissionHelper.class)
public class PermissionHelperTest {
    static final List<String> heard = new ArrayList<>();

    @Implements(PermissionHelper.class) public static class ShadowPermissionHelper {
        @Implementation protected static void nativeRequirePermissionResult(String permission, boolean result) {
            heard.add(permission + "=" + result);
        }
    }

    AppActivity activity;

    @Before public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        heard.clear();
    }

    @Test public void requestAsksAndroidAndTheAnswerReachesTheGameThroughTheActivity() {
        PermissionHelper.requestPermission(POST_NOTIFICATIONS);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3001, asked.requestCode);
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, asked.requestedPermissions);
        assertTrue(heard.isEmpty());
        activity.onRequestPermissionsResult(3001, asked.requestedPermissions, new int[] {PERMISSION_DENIED});
        assertEquals(Arrays.asList(POST_NOTIFICATIONS + "=false"), heard);
    }

    @Test public void listsManifestAndUngrantedPermissionsAndAnswersGrantedOrMismatchedAtOnce() {
        assertEquals(INTERNET + "\u0001" + POST_NOTIFICATIONS, PermissionHelper.checkPermissionsNeed());
        assertEquals(INTERNET + "\u0001" + POST_NOTIFICATIONS, PermissionHelper.getPermissionsNoGrant());
        shadowOf(activity.getApplication()).grantPermissions(INTERNET);
        assertEquals(POST_NOTIFICATIONS, PermissionHelper.getPermissionsNoGrant());

        PermissionHelper.requestPermission(INTERNET);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(3001, new String[] {INTERNET, POST_NOTIFICATIONS}, new int[] {PERMISSION_GRANTED});
        assertEquals(Arrays.asList(INTERNET + "=true", "=false"), heard);
    }

    @Test public void showPermissionSettingOpensTheAppDetails() {
        PermissionHelper.showPermissionSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velvalix.pinball", settings.getDataString());
    }
}

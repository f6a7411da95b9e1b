/*
 * Starts the game's Android activity and connects it to the Java helpers. The engine layout goes
 * to UIView when the activity is created. Resume and pause go to IronSourceHelper. Permission
 * answers go to PermissionHelper. Each override calls the superclass first.
 */
package org.axmol.cpp;

import android.os.Bundle;

import klib.UIView;
import klib.other.PermissionHelper;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.lanmetix.IronSourceHelper;

/**
 * The game's activity: the engine runs in AxmolActivity; this hands the Java helpers what they
 * need from it.
 */
public class AppActivity extends AxmolActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands UIView the engine's layout. AppActivityTest shows that views added through UIView
        // end up as children of this layout.
        UIView.init(AxmolEngine.getLayout());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IronSourceHelperTest shows that this only reaches the ad SDK once IronSourceHelper.init
        // has run; before that, pause and resume have no effect.
        IronSourceHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSourceHelper.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw arrays through unchanged. PermissionHelper then reports each answer back
        // to the game.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

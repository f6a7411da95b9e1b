// Stand-in for the Axmol engine's root layout (the engine is not rebuilt here): a plain FrameLayout
// that holds the game's surface and the views the Java side places over it.
package org.axmol.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}

// Stand-in for the Axmol engine's activity (the engine and its GL renderer are not rebuilt here):
// its content is a ResizeLayout standing where the game's surface would be.
package org.axmol.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AxmolActivity extends Activity {
    private ResizeLayout m_Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Layout = new ResizeLayout(this);
        setContentView(m_Layout);
        AxmolEngine.init(this, m_Layout);
    }

    /** The surface fills the layout: its width and height in pixels. */
    public void getSurfaceViewResolution(int[] resolution) {
        resolution[0] = m_Layout.getWidth();
        resolution[1] = m_Layout.getHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AxmolEngine.onActivityResult(requestCode, resultCode, data);
    }
}

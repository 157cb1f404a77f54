// Stand-in for the camera behind zxing-android-embedded's CameraPreview: resume turns it on, pause turns it off.
package com.galvolix.sendo.stubs;

import com.journeyapps.barcodescanner.CameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * No camera device is opened; the preview is on between resume and pause.
 */
@Implements(CameraPreview.class)
public class ShadowCameraPreview extends ShadowViewGroup {
    boolean mPreviewing;

    @Implementation
    protected void resume() {
        mPreviewing = true;
        onPreviewChanged();
    }

    @Implementation
    protected void pause() {
        mPreviewing = false;
        onPreviewChanged();
    }

    void onPreviewChanged() {
    }
}

// Stand-in for the camera frames that zxing-android-embedded's BarcodeView decodes: the frame is a bitmap put before the camera.
package com.galvolix.sendo.stubs;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.SourceData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * While its camera is on and it is asked to decode, the view takes the frame before the camera as
 * an NV21 preview frame, decodes it with its own zxing decoder and hands a found code to the
 * callback on the main thread, once for decodeSingle, for each new frame for decodeContinuous.
 */
@Implements(BarcodeView.class)
public class ShadowBarcodeView extends ShadowCameraPreview {
    private static final List<ShadowBarcodeView> sPreviewing = new ArrayList<>();
    private static Bitmap sFrame;

    @RealObject
    private BarcodeView mView;
    private BarcodeCallback mCallback;
    private boolean mSingle;

    /**
     * Puts the picture before the camera of every view.
     */
    public static void showFrame(Bitmap frame) {
        sFrame = frame;
        for (ShadowBarcodeView view : new ArrayList<>(sPreviewing)) {
            view.scan();
        }
    }

    /**
     * Takes the frame away and forgets the views; Robolectric does not reset a test's own shadows.
     */
    public static void reset() {
        sPreviewing.clear();
        sFrame = null;
    }

    @Implementation
    protected void decodeSingle(BarcodeCallback callback) {
        mCallback = callback;
        mSingle = true;
        scan();
    }

    @Implementation
    protected void decodeContinuous(BarcodeCallback callback) {
        mCallback = callback;
        mSingle = false;
        scan();
    }

    @Implementation
    protected void stopDecoding() {
        mCallback = null;
    }

    @Override
    void onPreviewChanged() {
        sPreviewing.remove(this);
        if (mPreviewing) {
            sPreviewing.add(this);
            scan();
        }
    }

    private void scan() {
        final Bitmap frame = sFrame;
        if (mPreviewing && mCallback != null && frame != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    decode(frame);
                }
            });
        }
    }

    private void decode(Bitmap frame) {
        if (!mPreviewing || mCallback == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // NV21: a luminance byte per pixel, then the chroma plane at half resolution (grey here).
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            nv21[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        SourceData source = new SourceData(nv21, width, height, ImageFormat.NV21, 0);
        source.setCropRect(new Rect(0, 0, width, height));
        Decoder decoder = ReflectionHelpers.callInstanceMethod(mView, "createDecoder");
        Result result = decoder.decode(source.createSource());
        if (result != null) {
            BarcodeCallback callback = mCallback;
            if (mSingle) {
                mCallback = null;
            }
            callback.barcodeResult(new BarcodeResult(result, source));
        }
    }
}

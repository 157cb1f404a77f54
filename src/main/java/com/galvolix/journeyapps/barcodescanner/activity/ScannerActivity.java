/*
 * Binds a CaptureManager to the barcode view of activity_scanner and passes the activity's
 * lifecycle, state saving and permission results to it, so a subclass only implements onScan.
 * onCreate builds the manager, lets it read its settings from the launching intent and starts one
 * decode. Each later callback calls the parent first and then the manager's matching method.
 */
package com.galvolix.journeyapps.barcodescanner.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.sendo.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * A camera scanner screen with an up button. Each decoded code reaches onScan; the camera keeps
 * previewing, and getCapture().decode() scans again.
 */
public abstract class ScannerActivity extends AppCompatActivity {

    private DecoratedBarcodeView mBarcodeView;
    private CaptureManager mCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mBarcodeView = findViewById(R.id.barcode_scanner);
        // The anonymous subclass overrides returnResult, so a decoded code goes to onScan instead
        // of to the manager's own result handling; it uses mBarcodeView, which is assigned on the
        // line above.
        mCapture = new CaptureManager(this, mBarcodeView) {
            @Override
            protected void returnResult(BarcodeResult result) {
                // The manager paused the camera for this result.
                mBarcodeView.resume();
                onScan(result.getText(), result.getBitmap());
            }
        };
        // Must run before decode, because the manager takes its scan settings from the intent and
        // may read the saved state.
        mCapture.initializeFromIntent(getIntent(), savedInstanceState);
        mCapture.decode();
    }

    /**
     * Called once for each decoded code, after the preview has been resumed, with the code's text
     * and the result's bitmap.
     */
    protected abstract void onScan(String text, Bitmap bitmap);

    /**
     * Returns null until onCreate has assigned the manager.
     */
    public CaptureManager getCapture() {
        return mCapture;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCapture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCapture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCapture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mCapture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCapture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

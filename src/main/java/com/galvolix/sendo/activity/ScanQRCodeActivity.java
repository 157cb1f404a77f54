/*
 * Opens the QR scanner right away and sends a non-empty "url" result to ConnectionActivity under
 * the "c_url" extra. A cancel, missing data or an empty URL just closes the screen, so the
 * activity only lasts for one scan round trip.
 */
package com.galvolix.sendo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class ScanQRCodeActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks before reading the scanner's data.
     */
    private static final int SCAN_QR_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen waits for the scanner it already opened.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, ReceiveQRCodeActivity.class), SCAN_QR_REQUEST_CODE);
        }
    }

    private void goToConnectionScreen(String url) {
        Intent intent = new Intent(this, ConnectionActivity.class);
        intent.putExtra("c_url", url);
        startActivity(intent);
        // Finishing here means back navigation from ConnectionActivity does not return to this
        // screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_QR_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                goToConnectionScreen(url);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}

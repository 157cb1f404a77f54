/*
 * Scans QR codes and accepts only texts of one fixed link form, returning the scanned link to the
 * caller. Each decoded text from the ScannerActivity base goes through parseUrl. It checks the
 * fixed prefix, a non-empty ssid query parameter and, when andvers is below Android O, an ssid
 * starting with "CLOG_". A valid code ends the activity with RESULT_OK and the full text under the
 * "url" extra. An invalid one opens an error dialog from which scanning resumes or the screen
 * closes.
 */
package com.galvolix.sendo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.journeyapps.barcodescanner.activity.ScannerActivity;
import com.galvolix.sendo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReceiveQRCodeActivity extends ScannerActivity {

    @Override
    protected void onScan(String text, Bitmap bitmap) {
        parseUrl(text);
    }

    private void returnResultAndFinish(String url) {
        Intent result = new Intent();
        result.putExtra("url", url);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void parseUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http://www.qrshare.example/sendo?")) {
            showQRCodeError();
            return;
        }

        // Query values are copied into a map. For a repeated name Uri.getQueryParameter yields its
        // first value.
        Map<String, String> queryParams = new HashMap<>();
        Uri uri = Uri.parse(url);
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            queryParams.put(name, uri.getQueryParameter(name));
        }

        String ssid = queryParams.get("ssid");
        if (TextUtils.isEmpty(ssid)) {
            showQRCodeError();
            return;
        }
        String andvers = queryParams.get("andvers");
        // A missing or non-numeric andvers throws NumberFormatException and skips this check
        // entirely. For example, andvers=25, below O which is 26, passes with ssid "CLOG_x" but is
        // rejected with ssid "home".
        try {
            int version = Integer.parseInt(andvers);

            if (version < Build.VERSION_CODES.O && !ssid.startsWith("CLOG_")) {
                showQRCodeError();
                return;
            }
        } catch (NumberFormatException ignored) {
        }

        returnResultAndFinish(url);
    }

    private void showQRCodeError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.invalid_qrcode)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // getCapture().decode() restarts decoding, so the next code scanned
                        // reaches onScan again. The cancel listener below does the same.
                        getCapture().decode();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        getCapture().decode();
                    }
                })
                .setCancelable(true);
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the scanner; no result is set on this path.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }
}

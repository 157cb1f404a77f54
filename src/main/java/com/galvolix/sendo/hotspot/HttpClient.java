/*
 * Sends HTTP GET requests to the sharing device's web server through one shared AsyncHttpClient:
 * it fetches the shared file list, downloads one file to a local path, and asks the server to
 * stop. Results come back only as events posted on the event bus, never as return values. Each
 * method first resets the retry policy and the device name, IP and id headers on the shared
 * client, then sends its request. It tags the request handle with its endpoint, so cancelAll can
 * cancel list and download requests by tag.
 */
package com.galvolix.sendo.hotspot;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galvolix.sendo.hotspot.eventbus.EventBusUtils;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveComplete;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveFail;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveProgress;
import com.galvolix.sendo.hotspot.eventbus.receiver.FileReceiveStart;
import com.galvolix.sendo.hotspot.eventbus.receiver.ListFileReceiveFail;
import com.galvolix.sendo.hotspot.eventbus.receiver.ListFileReceiveSuccess;
import com.galvolix.sendo.hotspot.eventbus.receiver.StopServerResponse;
import com.galvolix.sendo.hotspot.server.SimpleWebServer;
import com.galvolix.sendo.model.ShareItem;
import com.galvolix.sendo.utils.WifiHotspotUtils;
import com.galvolix.sendo.utils.WifiShareFilesHelper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

public class HttpClient {

    private static final String FILE_LIST_END_POINT = SimpleWebServer.getRequestFilesEndPoint();
    private static final String DOWNLOAD_FILE_END_POINT = SimpleWebServer.getDownloadFileEndPoint();
    private static final String STOP_SERVER_END_POINT = SimpleWebServer.getStopServerEndPoint();
    public static final String HEADER_DEVICE_NAME = "client_device_name";
    public static final String HEADER_CLIENT_IP = "client_ip";
    public static final String HEADER_CLIENT_ID = "client_id";
    public static final String PARAM_REQUEST_ID = "request_id";
    /**
     * Lazily created singleton; the Context given on the first getInstance call fixes mClientId,
     * and contexts passed later are not used for it.
     */
    private static HttpClient sInstance = null;
    /**
     * One client is shared by every request, so retry settings and headers set on it stay in
     * effect for every later request it sends.
     */
    private AsyncHttpClient mClient = new AsyncHttpClient();
    private String mClientId;
    private String mDeviceName;

    public static HttpClient getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new HttpClient(context);
        }

        return sInstance;
    }

    /**
     * Device name and id are read once here and then sent as headers on every request.
     */
    private HttpClient(Context context) {

        this.mDeviceName = WifiHotspotUtils.getDeviceName();
        this.mClientId = WifiHotspotUtils.getDeviceId(context);
    }

    /**
     * Reports start, progress, completion and failure as events that carry id, so subscribers can
     * match each event to one transfer.
     */
    public void downloadFile(Context context,
                             final int id,
                             final String download_url,
                             final String target_path) {

        if (mClient == null)
            mClient = new AsyncHttpClient();

        final File targetFile = new File(target_path);
        final String target_name = targetFile.getName();

        //escape # so it is not parsed as a url fragment
        String escapedUrl = (download_url + "?" + PARAM_REQUEST_ID + "=" + id).replace("#", "@$HASH_CHAR@$");
        // Uri.parse sees the marker instead of '#', which in a URI would start the fragment and
        // cut the rest of the path and the query off the request.
        final Uri uri = Uri.parse(escapedUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        // appendQueryParameter encodes the value and adds it after the query already in the
        // string, so for id 7 the final URL ends in ?request_id=7&request_id=7.
        uriBuilder.appendQueryParameter(PARAM_REQUEST_ID, String.valueOf(id));

        // Allows up to 5 retries with 10000 ms between them; because this is set on the shared
        // client, it also governs any other request sent before another method resets it.
        mClient.setMaxRetriesAndTimeout(5, 10000);
        // addHeader sets client-wide headers, so these three go out with every later request, and
        // calling it again replaces the earlier value.
        mClient.addHeader(HEADER_DEVICE_NAME, this.mDeviceName);
        mClient.addHeader(HEADER_CLIENT_IP, WifiHotspotUtils.getLocalIpAddress(context));
        mClient.addHeader(HEADER_CLIENT_ID, mClientId);

        RequestHandle requestHandle = mClient.get(context,
                uriBuilder.build().toString(),
                new FileAsyncHttpResponseHandler(targetFile) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // getMessage may return null, and that null is then carried in the event.
                        String errMessage = throwable.getMessage();
                        EventBusUtils.post(new FileReceiveFail(target_name, download_url, id, target_path, errMessage));
                        //delete file
                        FileUtils.deleteFile(target_path);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // file.length() is the size as written to disk, not a size announced by
                        // the server.
                        EventBusUtils.post(new FileReceiveComplete(target_name, id, target_path, file.length()));
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        // Percentage as a double: 512 of 2048 bytes gives 25.0, and with total 0
                        // the double division yields NaN or Infinity instead of throwing.
                        EventBusUtils.post(new FileReceiveProgress(progress, total, ((double) progress / (double) total) * 100, target_name, id));
                    }

                    @Override
                    public void onStart() {
                        EventBusUtils.post(new FileReceiveStart(target_name, id));
                    }
                }
        );

        // The tag lets cancelAll cancel downloads as a group.
        requestHandle.setTag(DOWNLOAD_FILE_END_POINT);
    }

    //get to REQUEST Files
    public void requestFiles(Context context) {

        if (mClient == null)
            mClient = new AsyncHttpClient();

        mClient.setMaxRetriesAndTimeout(5, 10000);
        mClient.addHeader(HEADER_DEVICE_NAME, mDeviceName);
        mClient.addHeader(HEADER_CLIENT_IP, WifiHotspotUtils.getLocalIpAddress(context));
        mClient.addHeader(HEADER_CLIENT_ID, mClientId);
        // The body is decoded as UTF-8; parseResponse below returns null, so the parsed Object is
        // always null and only the raw string is used.
        RequestHandle handle = mClient.get(context, FILE_LIST_END_POINT, new BaseJsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

                // Fallback name used when the server sends no server-device-name header.
                String serverDeviceName = "User";

                for (Header header : headers) {
                    String headerName = header.getName();
                    // The header name must match exactly, with case, and the first matching header
                    // wins.
                    if (!TextUtils.isEmpty(headerName) && headerName.equals("server-device-name")) {
                        serverDeviceName = header.getValue();
                        break;
                    }
                }

                ArrayList<ShareItem> list = WifiShareFilesHelper.getFileListFromJson(rawJsonResponse);
                // A body that parses to null or to an empty list counts as a failure, so a success
                // event always holds at least one item.
                if (list == null || list.isEmpty())
                    EventBusUtils.post(new ListFileReceiveFail());
                else
                    EventBusUtils.post(new ListFileReceiveSuccess(list, rawJsonResponse, serverDeviceName));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                // Any failure, after retries, yields the same empty event, with no status code or
                // cause.
                EventBusUtils.post(new ListFileReceiveFail());
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // the raw response is parsed in onSuccess instead
                return null;
            }
        });
        handle.setTag(FILE_LIST_END_POINT);
    }


    //send ending to server
    public void sendEndForServer(Context context) {

        if (mClient == null)
            mClient = new AsyncHttpClient();

        // No retries for the stop request; this also leaves the shared client at 0 retries until
        // the next list or download call resets it.
        mClient.setMaxRetriesAndTimeout(0, 10000);
        mClient.addHeader(HEADER_DEVICE_NAME, mDeviceName);
        mClient.addHeader(HEADER_CLIENT_IP, WifiHotspotUtils.getLocalIpAddress(context));
        mClient.addHeader(HEADER_CLIENT_ID, mClientId);
        RequestHandle handle = mClient.get(context, STOP_SERVER_END_POINT, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response body is ignored: false on any failure, true on any success status.
                EventBusUtils.post(new StopServerResponse(false));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                EventBusUtils.post(new StopServerResponse(true));
            }
        });

        handle.setTag(STOP_SERVER_END_POINT);
    }

    //cancel file list and download requests to server
    public void cancelAll() {

        if (mClient != null) {
            // true lets running requests be interrupted; the stop-server request carries another
            // tag and is not cancelled here.
            mClient.cancelRequestsByTAG(FILE_LIST_END_POINT, true);
            mClient.cancelRequestsByTAG(DOWNLOAD_FILE_END_POINT, true);
        }
    }
}

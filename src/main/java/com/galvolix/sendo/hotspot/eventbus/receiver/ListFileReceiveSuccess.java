/*
 * Event posted by HttpClient after a file list request when the parsed list is non-empty. It
 * carries that list, the raw JSON body and the server's device name, which defaults to User when
 * the header is absent. The list and the JSON can be replaced through setters.
 */
package com.galvolix.sendo.hotspot.eventbus.receiver;

import com.galvolix.sendo.model.ShareItem;

import java.util.ArrayList;

public class ListFileReceiveSuccess {

    private ArrayList<ShareItem> list;
    private String jsonResponse;
    private String serverDeviceName;

    public ListFileReceiveSuccess(ArrayList<ShareItem> list, String jsonResponse, String serverDeviceName) {
        this.list = list;
        this.jsonResponse = jsonResponse;
        this.serverDeviceName = serverDeviceName;
    }

    public ArrayList<ShareItem> getList() {
        return list;
    }

    public void setList(ArrayList<ShareItem> list) {
        this.list = list;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public String getServerDeviceName() {
        return serverDeviceName;
    }
}

package com.galvolix.sendo.hotspot.eventbus.receiver;

/**
 * Failed to Download list of files
 */
public class ListFileReceiveFail {

    //empty keeper object

    public ListFileReceiveFail() {

    }
}

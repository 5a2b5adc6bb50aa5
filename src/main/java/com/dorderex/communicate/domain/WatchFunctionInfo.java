/*
 * Pairs a display name for a watch function with an integer picture id.
 */
package com.dorderex.communicate.domain;

public class WatchFunctionInfo {

    public int pic_id;
    public String watch_name;

    /**
     * Arguments come name first, then picture id.
     */
    public WatchFunctionInfo(String watch_name, int pic_id) {
        this.watch_name = watch_name;
        this.pic_id = pic_id;
    }
}

/*
 * Holds one icon URL in urls; GroupAdapter reads one per entry to build a group avatar.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

public class IconList {

    private String urls;

    public String getUrls() {
        return urls;
    }
}

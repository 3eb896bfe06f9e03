/*
 * Holds a marker's text, title and subtitle, each defaulting to empty.
 */
package com.bridetro.convoy.android.phone.scenes.map;

public class MapData {
    String markerText = "";
    String title = "";
    String subTitle = "";
}

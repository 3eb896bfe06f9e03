/*
 * Serializable stop on a map: its index, kind, and name.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;

public class MapStop implements Serializable {
    public int stopIndex;
    public MapStopType type;
    public String name;
}

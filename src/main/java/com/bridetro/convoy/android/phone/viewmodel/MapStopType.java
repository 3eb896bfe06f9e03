/*
 * Stop kinds with integer codes; fromStatusValue maps 1, 2 and 3 to Origin, Stop and Destination.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;

public enum MapStopType implements Serializable {
    Origin(1), Stop(2), Destination(3), Unknown(-1);

    private int code;

    MapStopType(int code) {
        this.code = code;
    }

    /**
     * Any other value, including -1, gives Unknown. So every code maps back to its own constant.
     */
    public static MapStopType fromStatusValue(int value) {
        switch (value) {
            case 1:

                return Origin;
            case 2:

                return Stop;
            case 3:

                return Destination;
            default:
                return Unknown;
        }
    }

    public int getCode() {
        return this.code;
    }
}

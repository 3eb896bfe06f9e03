/*
 * Serializable name and value pair shown as one line of info.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;

public class ShipmentDetailInfoProps implements Serializable {
    public String name;
    public String value;
}

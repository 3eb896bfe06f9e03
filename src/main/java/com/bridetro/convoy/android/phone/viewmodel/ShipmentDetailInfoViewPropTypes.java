/*
 * Serializable list of name and value pairs for one info view.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class ShipmentDetailInfoViewPropTypes implements Serializable {
    public ArrayList<ShipmentDetailInfoProps> infoObjects;
}

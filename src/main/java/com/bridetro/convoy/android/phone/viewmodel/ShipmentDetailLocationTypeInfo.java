/*
 * Location detail kind that carries groups of name and value info props.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class ShipmentDetailLocationTypeInfo implements ShipmentDetailLocationType, Serializable {
    public ArrayList<ShipmentDetailInfoViewPropTypes> props;
}

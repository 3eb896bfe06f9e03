/*
 * Converts a list of queue models into ShipmentsViewModel objects, one per entry in input order,
 * kept in a public list.
 */
package com.bridetro.convoy.android.phone.scenes.shipments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShipmentsViewModelList implements Serializable {

    public ArrayList<ShipmentsViewModel> shipmentsViewModelList = new ArrayList<>();

    public ShipmentsViewModelList(List<com.bridetro.convoy.android.phone.model.ShipmentQueueModel> shipmentQueueModelList){
        // An empty input leaves the list empty; a null input throws NullPointerException here.
        for (com.bridetro.convoy.android.phone.model.ShipmentQueueModel shipment: shipmentQueueModelList) {
            ShipmentsViewModel shipmentsViewModel = new ShipmentsViewModel(shipment);
            shipmentsViewModelList.add(shipmentsViewModel);
        }
    }
}

/*
 * Links the screen to the shipment service. It supplies the order list from ActiveShipment,
 * decides whether Save is allowed, and turns entered counts into an update request. Each save
 * rebuilds deliveredList and sends it through ShipmentService under this class's TAG.
 */
package com.bridetro.convoy.android.phone.scenes.delivered_qty

import com.bridetro.convoy.android.phone.entities.OrderToUpdate
import com.bridetro.convoy.android.phone.entities.UpdateDeliveredPieceCountBody
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment
import com.bridetro.convoy.android.phone.service.ShipmentService

import java.util.ArrayList

class DeliveredQuantityWorker {

    private var TAG = "DeliveredQuantityWorker"
    var deliveredList = mutableListOf<OrderToUpdate>()

    /**
     * Returns true once any order has a non-null count, 0 included; a null or empty list gives
     * false. For example, counts [null, 0] give true.
     */
    fun shouldSaveButtonBeActive(viewModel: List<OrderWithDeliveredQty>?): Boolean {
        var allowSubmit = false

        viewModel?.let {
            for (order in viewModel) {
                if (order.NewPieceCount != null) {
                    allowSubmit = true
                }
            }
        }

        return allowSubmit
    }

    fun getViewModel(): ArrayList<OrderWithDeliveredQty> {
        return ActiveShipment.getInstance().ordersWithDeliveredQuantity
    }

    /**
     * Clearing first keeps a repeated save from resending earlier entries; orders missing a count
     * or a guid are left out.
     */
    fun saveOrdersWithDeliveredQuantity(list: ArrayList<OrderWithDeliveredQty>) {
        deliveredList.clear()
        for (order in list) {
            val newPieceCount = order.NewPieceCount
            val orderCommodityGuid = order.OrderCommodityGuid
            if (newPieceCount != null && orderCommodityGuid != null)
                addOrderToUpdate(OrderToUpdate(orderCommodityGuid, newPieceCount))
        }

        updateDeliveredPieceCount(UpdateDeliveredPieceCountBody(deliveredList))
    }

    fun addOrderToUpdate(orderToUpdate: OrderToUpdate) {
        deliveredList.add(orderToUpdate)
    }

    fun updateDeliveredPieceCount(body: UpdateDeliveredPieceCountBody) {
        // The request is always built from deliveredList, not from the passed body
        val requestBody: UpdateDeliveredPieceCountBody = UpdateDeliveredPieceCountBody(deliveredList)
        ShipmentService.getInstance().updateDeliveredPieceCount(TAG, requestBody)

    }

}

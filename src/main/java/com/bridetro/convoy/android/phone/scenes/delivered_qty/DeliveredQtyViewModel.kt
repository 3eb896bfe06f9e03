/*
 * Holds the order list the delivered-quantity screen edits. It turns stored counts of 0 into null
 * on construction and copies edited counts into matching entries.
 */
package com.bridetro.convoy.android.phone.scenes.delivered_qty

import java.io.Serializable
import java.util.ArrayList

class DeliveredQtyViewModel(
        orderList: ArrayList<OrderWithDeliveredQty>): Serializable {

    init {
        // A stored count of 0 is treated as "not entered yet"
        for ((index, order) in orderList.withIndex()) {
            order.NewPieceCount?.let {
                if (order.NewPieceCount == 0)
                    orderList[index].NewPieceCount = null
            }
        }
    }

    /**
     * The same list that was passed in and altered by init.
     */
    var orderList: ArrayList<OrderWithDeliveredQty> = orderList

    fun getList() = orderList

    /**
     * Matching uses OrderCommodityGuid equality, so duplicates all change and a null guid matches
     * other null guids.
     */
    fun updateOrder(order: OrderWithDeliveredQty) {
        for ((index, listOrder) in orderList.withIndex()) {
            if (listOrder.OrderCommodityGuid == order.OrderCommodityGuid)
                orderList[index].NewPieceCount = order.NewPieceCount
        }
    }
}

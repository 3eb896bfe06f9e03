/*
 * Holds one commodity identifier and its piece count, listed inside UpdateDeliveredPieceCountBody.
 */
package com.bridetro.convoy.android.phone.entities

data class OrderToUpdate(
    val OrderCommodityGuid: String,
    val PieceCount: Int
)

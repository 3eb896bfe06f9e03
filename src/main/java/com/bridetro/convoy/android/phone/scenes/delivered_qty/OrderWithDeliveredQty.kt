/*
 * Carries one order commodity's details for display, together with the delivered count the user
 * edits.
 */
package com.bridetro.convoy.android.phone.scenes.delivered_qty

import java.io.Serializable

/**
 * Only StopName and NewPieceCount can change. NewPieceCount stays null until a count is entered,
 * and OrderCommodityGuid keys both updates and the save request.
 */
class OrderWithDeliveredQty(
        var StopName: String?,

        val OrderID: Int?,

        val CommodityName: String?,

        val PieceDescription: String?,

        val PieceCount: Int?,

        val PieceUnit: Int?,

        val WeightAmount: Int?,

        val WeightUnit: Int?,

        val Length: Int?,

        val Width: Int?,

        val Height: Int?,

        val LinearUnit: Int?,

        val Volume: Int?,

        val VolumeUnit: Int?,

        val IsHazardous: Boolean?,

        val IsStackable: Boolean?,

        val PurchaseOrderNumber: String?,

        val ProductLine: String?,

        val ProductBrand: String?,

        val AllowDeliveredQuantity: Boolean?,

        val OrderCommodityGuid: String?,

        var NewPieceCount: Int?): Serializable

/*
 * Wraps a replaceable list of OrderToUpdate entries as one request body object.
 */
package com.bridetro.convoy.android.phone.entities

class UpdateDeliveredPieceCountBody(var deliveredList: List<OrderToUpdate>)

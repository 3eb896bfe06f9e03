/*
 * Passes a tag and a Status response straight to BaseRequestEvent's constructor.
 */
package com.bridetro.convoy.android.phone.service.event

import com.bridetro.convoy.android.phone.model.Status

class UpdateDeliveredPieceCountEvent(tag: String, responseObject: Status) : BaseRequestEvent<Status>(tag, responseObject)

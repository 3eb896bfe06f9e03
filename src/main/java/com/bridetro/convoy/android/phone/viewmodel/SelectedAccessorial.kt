package com.bridetro.convoy.android.phone.viewmodel

import java.io.Serializable

/**
 * A class used to track an Accessorial that has been selected, along with its note.
 */
class SelectedAccessorial(
    var AccessorialType: Int,
    var AccessorialName: String?,
    var AccessorialDescription: String?,
    var AccessorialNote: String?,
    var FreightOrderAccessorialGUID: String?,
    var DeleteAccessorial: Boolean,
    ): Serializable

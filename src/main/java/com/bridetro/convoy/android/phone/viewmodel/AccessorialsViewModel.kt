package com.bridetro.convoy.android.phone.viewmodel

import com.bridetro.convoy.android.phone.model.AccessorialType

import java.io.Serializable
import java.util.ArrayList

/**
 * A class used to track which Accessorials have been selected.
 *
 * If an Accessorial is selected then an object will exist for it here
 */
class AccessorialsViewModel(
    var freightOrderId: Int,
    val selectedAccessorialList: ArrayList<SelectedAccessorial>,
) : Serializable {

    /**
     * Returns the SelectedAccessorial based on looking up the name
     */
    fun getAccessorial(accessorialType:AccessorialType ): SelectedAccessorial? {
        // No break, so if two items share a name the last one wins. Returns null when none match.
        var selectedAccessorial: SelectedAccessorial? = null
        for (item in selectedAccessorialList) {
            // Matches on name, not on the AccessorialType id.
            if (item.AccessorialName == accessorialType.accessorialName) {
                selectedAccessorial = item
            }
        }
        return selectedAccessorial
    }

    /**
     * Returns True or False based on whether an AccessorialItem is in the List
     */
    fun isAccessorialSelected(accessorialType:AccessorialType ): Boolean {
        var found = false
        for (item in selectedAccessorialList) {
            if (item.AccessorialName == accessorialType.accessorialName) {
                found = true
            }
        }
        return found
    }

    /**
     * Adds a SelectedAccessorial to the list, or updates the note and delete flag
     * of an item with the same name.
     */
    fun addSelection (selection: SelectedAccessorial) {
        var found = 0
        // Updates every item with a matching name.
        for ((index, item) in selectedAccessorialList.withIndex()) {
            if (item.AccessorialName == selection.AccessorialName) {
                // Changes the stored item in place; its GUID, description and type are kept, and
                // the passed object is not stored.
                selectedAccessorialList[index].AccessorialNote = selection.AccessorialNote
                selectedAccessorialList[index].DeleteAccessorial = selection.DeleteAccessorial
            found = 1
            }
        }

        if (found == 0) {
            //only add new items that aren't marked for deletion
            if (selection.DeleteAccessorial == false) {
                selectedAccessorialList.add(selection)
            }
        }
    }
}

/*
 * Holds string constants used as event names; CoPilotAppList, for one, appends a package name to
 * CO_PILOT and posts the result through ShipmentService.postEventToFirebase. Every member is a
 * const val, so Kotlin inlines each value into its callers at compile time, and a changed value
 * reaches a caller only after that caller is recompiled. The text that gets posted is the value,
 * not the constant's name. Renaming a constant leaves the event unchanged, but editing a string
 * changes the event name that is sent.
 */
package com.bridetro.convoy.android.phone.service.event

object AnalyticEvents {

    const val ERROR_EVENT = "ErrorEvent"
    const val ERROR_EVENT_LOCATION = "ErrorEventLocation"
    const val RESUME_TRACKING_AFTER_REBOOT = "ResumeTrackingAfterReboot"
    const val SPLASH_SCREEN_RENDERED = "SplashScreenRendered"

    /**
     * Several names and values differ here and below, such as SHIPMENT_QUEUE_LOADED holding
     * "ShipmentQueueViewed" and SHIPMENT_OPTIONS_LOADED holding "ShipmentOptionsSelected", so
     * search callers by constant name rather than by event text.
     */
    const val SHIPMENT_QUEUE_LOADED = "ShipmentQueueViewed"
    const val SHIPMENT_DETAILS_LOADED = "ShipmentDetailsViewed"
    const val UNHANDLED_RETURN = "UnhandledReturn"
    const val UNHANDLED_RETURN_LOCATION = "UnhandledReturnLocation"
    const val NETWORK_CONNECTION_ERROR = "NetworkConnectionError"
    /**
     * These two hold the flag names as text, not the integer start flags that Android passes to a
     * Service's onStartCommand.
     */
    const val START_FLAG_RETRY = "START_FLAG_RETRY"
    const val START_FLAG_REDELIVERY = "START_FLAG_REDELIVERY"
    const val INITIAL_SHIPMENT_FETCHED_VIA_MANUAL_ENTRY = "InitialShipmentFetchedViaManualEntry"
    const val INITIAL_SHIPMENT_FETCHED_VIA_LINK = "InitialShipmentFetchedViaLink"


    /**
     * Values mix PascalCase and upper snake case; each is sent exactly as written, because the
     * string itself is the event name.
     */
    const val START_TRACKING_SELECTED = "START_TRACKING_SELECTED"
    const val PAUSE_TRACKING = "TrackingPaused"
    const val PAUSE_TRACKING_DISMISSED = "PauseTrackingDismissed"
    const val RESUME_TRACKING = "TrackingResumed"
    const val SHIPMENT_EXITED = "ShipmentExited"
    const val SHIPMENT_EXIT_DISMISSED = "ShipmentExitDismissed"
    const val GET_DOCUMENT_TYPES = "GetDocumentTypes"

    const val SAT_BUTTON = "SAT_BUTTON"
    const val PLACES_BUTTON = "PLACES_BUTTON"
    const val TRAFFIC_BUTTON = "TRAFFIC_BUTTON"

    /**
     * Used as a prefix rather than a whole event name: CoPilotAppList joins it to an installed
     * package name with no separator, so each installed package yields its own distinct event.
     */
    const val CO_PILOT = "CoPilot"
    const val COMPASS_BUTTON = "COMPASS_BUTTON"
    const val ROUTING_VIA_GOOGLE_MAPS = "RoutingViaGoogleMaps"
    const val ROUTING_VIA_GOOGLE_MAPS_FAILURE = "RoutingViaGoogleMapsFailure"
    const val ROUTING_VIA_COPILOT = "RoutingViaCoPilot"
    const val ROUTING_VIA_COPILOT_FAILURE = "RoutingViaCoPilotFailure"

    const val SHIPMENT_OPTIONS_LOADED = "ShipmentOptionsSelected"
    const val END_SHIPMENT_PRESSED = "EndShipmentPressed"
    const val TRACKING_EDIT_ONLY = "TrackingEditOnlySelected"
    const val COMPLETE_SHIPMENT_PRESSED = "ShipmentCompleted"
    const val COMPLETE_SHIPMENT_DISMISSED = "ShipmentCompletionDismissed"
    const val BAD_SHIPMENT_PAYLOAD = "BadShipmentPayload"

    const val NAVIGATE_FROM_LIST = "ShipmentPageDirectionsSelected"
    const val NAVIGATE_FROM_DETAILS = "StopPageDirectionsSelected"
    const val NAVIGATE_FROM_NOTES = "NotesDirectionsSelected"
    const val NAVIGATE_FROM_MAP_MARKER = "MapMarkerDirectionsSelected"
    const val UPDATE_STOP_ARRIVED = "ArrivalTimeEdited"
    const val UPDATE_STOP_DEPARTED = "DepartureTimeEdited"
    const val CREATE_STOP_NOTE = "NoteAdded"
    const val PHONE_NUMBER_SELECTED = "PhoneNumberSelected"
    const val START_TRACKING_AUTO_START = "StartTracking"
    const val STOP_DETAILS_SCREEN_LOADED = "StopDetailsViewed"
    const val NOTES_SCREEN_LOADED = "NotesViewed"
    /**
     * From here to FOUR_ZERO_TWO the constants come in pairs: a base event and a _LOCATION event
     * whose value is the base value with "Location" appended, the same pattern as ERROR_EVENT and
     * UNHANDLED_RETURN above.
     */
    const val FOUR_SIXTY_RETURN = "FourSixtyReturn"
    const val FOUR_SIXTY_RETURN_LOCATION = "FourSixtyReturnLocation"
    const val FIVE_HUNDRED_RETURN = "FiveHundredReturn"
    const val FIVE_HUNDRED_RETURN_LOCATION = "FiveHundredReturnLocation"
    const val FOUR_SIXTY_TWO_RETURN = "FourSixtyTwoReturn"
    const val FOUR_SIXTY_TWO_RETURN_LOCATION = "FourSixtyTwoReturnLocation"
     const val FOUR_ZERO_ONE_RETURN = "FourZeroOneReturn"
     const val FOUR_ZERO_ONE_RETURN_LOCATION = "FourZeroOneReturnLocation"

     const val FOUR_ZERO_TWO_RETURN = "FourZeroTwoReturn"
     const val FOUR_ZERO_TWO_RETURN_LOCATION = "FourZeroTwoReturnLocation"

    const val MAP_MARKER_SELECTED = "MapMarkerSelected"
    const val STOP_TRACKING = "StopTracking"
    const val TRACKING_PROBLEM_DIALOG = "TrackingProblemDialog"
    const val TRACKING_PROBLEM_SETTINGS = "TrackingProblemSettingsSelected"
    const val TRACKING_FAILURE_DIALOG = "TrackingFailureDialog"
    const val TRACKING_FAILURE_LOCATION_OFF = "TrackingFailureLocationOff"
    const val TRACKING_RECOVERED_FROM_LOCATION_OFF = "TrackingRecoveredLocationOff"
    const val MAP_VIEW_LOADED = "MapViewed"
    const val START_SHIPMENT_FROM_QUEUE = "StartShipmentFromQueue"
    const val EXCEPTION_SCREEN_LOADED = "ExceptionViewed"
    const val CREATE_ORDER_EXCEPTION = "ExceptionCreated"
    const val EDIT_ORDER_EXCEPTION = "ExceptionEdited"
    const val CREATE_ORDER_FILE= "CreateExceptionFile"
    const val DELETE_ORDER_EXCEPTION_FILE = "DeleteExceptionFile"
    const val DELETE_ORDER_EXCEPTION= "DeleteException"
    /**
     * The three upload constants differ only in their suffix, which names the source of the added
     * document: library, camera or signature.
     */
    const val UPLOAD_STOP_DOCUMENT_LIBRARY = "DocumentAddedViaLibrary"
    const val UPLOAD_STOP_DOCUMENT_CAMERA = "DocumentAddedViaCamera"
    const val UPLOAD_SIGNATURE_CAPTURE = "DocumentAddedViaSignature"
    const val UPDATE_RESTING_STATUS = "UpdateRestStatus"
    const val UPDATE_LOAD_STATUS_PRESSED = "UPDATE_LOAD_STATUS_PRESSED"
}

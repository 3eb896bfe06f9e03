/*
 * Declares top-level string constants, sorted by the comments into buttons, pages, stop details,
 * errors, shipment options and misc. Each is a const val, so Kotlin copies its value into every
 * caller at compile time, and a changed value only reaches other modules once they are rebuilt.
 * Callers pass these names rather than literals, so one edit here renames a tag everywhere.
 */
package com.bridetro.convoy.android.phone.networking

// Buttons
const val COMPASS_BUTTON = "COMPASS_BUTTON"
/**
 * In this group each value repeats its constant name exactly, so the name and the stored string
 * match.
 */
const val PLACES_BUTTON = "PLACES_BUTTON"
const val SAT_BUTTON = "SAT_BUTTON"
const val START_TRACKING_SELECTED = "START_TRACKING_SELECTED"
const val START_TRACKING_AUTO_START = "START_TRACKING_AUTO_START"
const val TRAFFIC_BUTTON = "TRAFFIC_BUTTON"
const val UPDATE_LOAD_STATUS_PRESSED = "UPDATE_LOAD_STATUS_PRESSED"
const val END_SHIPMENT_PRESSED = "END_SHIPMENT_PRESSED"

// Pages
const val MAP_VIEW_LOADED = "MapViewed"
/**
 * From this group on, values differ from the constant names, for example SHIPMENT_DETAILS_LOADED
 * holds OrderDetailsSelected, so search for the string value, not the name, when matching recorded
 * tags.
 */
const val SHIPMENT_DETAILS_LOADED = "OrderDetailsSelected"
const val STOP_DETAILS_SCREEN_LOADED = "StopDetailsViewed"
const val SHIPMENT_OPTIONS_LOADED = "ShipmentOptionsSelected"
const val EXCEPTION_SCREEN_LOADED = "ExceptionViewed"
const val NOTES_SCREEN_LOADED = "NotesViewed"
const val COMPLETE_SHIPMENT_DISMISSED = "ShipmentCompletionDismissed"
const val COMPLETE_SHIPMENT_PRESSED = "ShipmentCompleted"
const val CO_PILOT = "CoPilot"

// Stop Details
const val UPDATE_STOP_ARRIVED = "ArrivalTimeEdited"
const val UPDATE_STOP_DEPARTED = "DepartureTimeEdited"
const val UPLOAD_STOP_DOCUMENT_LIBRARY = "DocumentAddedViaLibrary"
const val UPLOAD_STOP_DOCUMENT_CAMERA = "DocumentAddedViaCamera"
const val UPLOAD_SIGNATURE_CAPTURE = "DocumentAddedViaSignature"
const val CREATE_STOP_NOTE = "NoteAdded"

// Errors
const val BAD_SHIPMENT_PAYLOAD = "BadShipmentPayload"
const val RESUME_TRACKING_AFTER_REBOOT = "ResumeTrackingAfterReboot"
const val FOUR_ZERO_ONE_RETURN = "401Return"
/**
 * These values begin with digits, so they are not valid identifiers; treat them only as plain
 * strings.
 */
const val FOUR_SIXTY_RETURN = "460Return"
const val FOUR_SIXTY_TWO_RETURN = "462Retuen"
const val FOUR_ZERO_TWO_RETURN = "402Return"
const val FIVE_HUNDRED_RETURN = "500Return"

// Shipment Options
const val CREATE_ORDER_EXCEPTION = "ExceptionCreated"
const val GET_DOCUMENT_TYPES = "GetDocumentTypes"
/**
 * The name says order file but the value says exception file; match on the value.
 */
const val CREATE_ORDER_FILE = "CreateExceptionFile"
const val DELETE_ORDER_EXCEPTION = "DeleteException"
const val DELETE_ORDER_EXCEPTION_FILE = "DeleteExceptionFile"
const val EDIT_ORDER_EXCEPTION = "ExceptionEdited"

// Misc
const val MAP_MARKER_SELECTED = "MapMarkerSelected"
const val NAVIGATE_FROM_MAP_MARKER = "MapMarkerDirectionsSelected"
const val NAVIGATE_FROM_NOTES = "NotesDirectionsSelected"
const val NAVIGATE_FROM_DETAILS = "StopPageDirectionsSelected"
const val PAUSE_TRACKING = "TrackingPaused"
const val RESUME_TRACKING = "TrackingResumed"
const val SHIPMENT_EXITED = "ShipmentExited"
const val SHIPMENT_EXIT_DISMISSED = "ShipmentExitDismissed"
const val PAUSE_TRACKING_DISMISSED = "PauseTrackingDismissed"
const val NAVIGATE_FROM_LIST = "ShipmentPageDirectionsSelected"
const val PHONE_NUMBER_SELECTED = "PhoneNumberSelected"
const val UPDATE_RESTING_STATUS = "UpdateRestStatus"
/**
 * This pair tells apart the two routing choices; keep both values distinct.
 */
const val ROUTING_VIA_COPILOT = "RoutingViaCoPilot"
const val ROUTING_VIA_GOOGLE_MAPS = "RoutingViaGoogleMaps"
/**
 * This pair records which of two entry paths fetched the first shipment, by link or by manual
 * entry.
 */
const val INITIAL_SHIPMENT_FETCHED_VIA_LINK = "InitialShipmentFetchedViaLink"
const val INITIAL_SHIPMENT_FETCHED_VIA_MANUAL_ENTRY = "InitialShipmentFetchedViaManualEntry"
const val SPLASH_SCREEN_RENDERED = "SplashScreenRendered"

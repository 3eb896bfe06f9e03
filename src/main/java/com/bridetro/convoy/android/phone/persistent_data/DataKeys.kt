package com.bridetro.convoy.android.phone.persistent_data

//Keys used as a double dip:
//      1)  they are the key values used to save and retrieve data
//      2)  they document the exact values in play, instead of magic strings
//Make sure to delete any stale data in AppData
enum class DataKeys(val key: String) {
    /**
     * Each string is the name the value is stored under. Renaming a string strands data already
     * saved under the old name, while renaming the constant does not.
     */
    IsTrackingPermissionComplete("isTrackingPermissionComplete"),
    AccessToken("accessToken"),
    WasTrackShipmentCalled("wasTrackShipmentCalled"),
    IsLocationServicesRunning("isLocationServicesRunning"),
    IsTrackingPaused("isTrackingPaused"),
    McLogin("mcLogin"),
    IdLogin("idLogin"),
    McDeepLink("mcDeepLink"),
    IdDeepLink("idDeepLink"),
    RootUrl("rootUrl"),
    UnsentPoints("unsentPoints"),
    DevUrl("devUrl"),
    LastDisplayedAppUpdateBuild("lastDisplayedAppUpdateBuild"),
    LoginTimeStamp("loginTimeStamp");
}

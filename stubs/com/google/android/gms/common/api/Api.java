// Stand-in for Google Play services: names a Play services API (only LocationServices.API here)
// for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}

// Stand-in for Google Play services' ConnectionResult (not served here): only named by the failure callback.
package com.google.android.gms.common;

public class ConnectionResult {
}

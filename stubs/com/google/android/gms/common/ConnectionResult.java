// Stand-in for Google Play services (renders nothing, no device): only the members this app calls.
package com.google.android.gms.common;

public class ConnectionResult {
}

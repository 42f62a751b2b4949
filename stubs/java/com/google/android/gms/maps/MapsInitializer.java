// Stand-in for Google Play services' MapsInitializer (not served here): nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}

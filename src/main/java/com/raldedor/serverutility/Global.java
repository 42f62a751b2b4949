package com.raldedor.serverutility;

/**
 * A static field keeps the screen it points to until it is reset.
 */
public class Global {
    // the map screen while it is up; the messaging service hands it push messages
    public static Open openmsg;
}

package com.renveto.easyvpnfree.util;

/**
 * The app's connection settings.
 */
public class PropertiesService {

    /**
     * Seconds the connection watchdog waits for a tunnel before it switches to another server.
     */
    private static final long AUTOMATIC_SWITCHING_SECONDS = 15;

    public static long getAutomaticSwitchingSeconds() {
        return AUTOMATIC_SWITCHING_SECONDS;
    }
}

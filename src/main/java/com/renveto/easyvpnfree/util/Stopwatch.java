package com.renveto.easyvpnfree.util;

/**
 * Records when a connection was started.
 */
public class Stopwatch {

    private final long start = System.currentTimeMillis();
}

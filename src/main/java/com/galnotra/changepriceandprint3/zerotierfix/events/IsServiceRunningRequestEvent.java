package com.galnotra.changepriceandprint3.zerotierfix.events;

/**
 * Asks whether the private-network service runs.
 */
public class IsServiceRunningRequestEvent {
}

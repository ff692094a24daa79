package com.google.ads;

/**
 * Stand-in for the old AdMob SDK (not served by any registry here): an ad the listener hears of.
 */
public interface Ad {
}

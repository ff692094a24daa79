package com.google.ads;

/**
 * Stand-in for the old AdMob SDK: a request for an ad; it carries nothing here.
 */
public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}

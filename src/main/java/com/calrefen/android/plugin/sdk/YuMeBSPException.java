package com.calrefen.android.plugin.sdk;

/**
 * Raised by the BSP service.
 */
public class YuMeBSPException extends Exception {

	private static final long serialVersionUID = 1L;

	public YuMeBSPException(String message) {
		super(message);
	}
}

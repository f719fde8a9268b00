/* Stand-in for the ad SDK (com.calrefen.android.sdk), which no registry serves: only the members this project calls. */
package com.calrefen.android.sdk;

public class YuMeCustomHandlerException extends Exception {
	public YuMeCustomHandlerException(String message) {
		super(message);
	}
}

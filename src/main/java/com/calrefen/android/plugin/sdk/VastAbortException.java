package com.calrefen.android.plugin.sdk;

import org.xml.sax.SAXException;

/**
 * Stops the parse of a VAST playlist at its second Ad; what was parsed before stays.
 */
final class VastAbortException extends SAXException {

	private static final long serialVersionUID = 1L;

	VastAbortException() {
		super("Parsing stopped at the second Ad of the playlist.");
	}
}

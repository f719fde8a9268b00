/*
 * Reads and writes the AdParameters element and its optional xmlEncoded attribute through
 * TextElement's shared logic.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class AdParameters extends TextElement {

	public AdParameters() {
		super("AdParameters", "xmlEncoded");
	}

	public static AdParameters fromXML(Element item) {
		return read(new AdParameters(), item);
	}
}

/*
 * Reads and writes the AdSystem element and its version attribute through TextElement.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class AdSystem extends TextElement {

	public AdSystem() {
		super("AdSystem", "version");
	}

	public static AdSystem fromXML(Element item) {
		return read(new AdSystem(), item);
	}
}

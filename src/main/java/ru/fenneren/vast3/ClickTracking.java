/*
 * Reads and writes the ClickTracking element and its id attribute through TextElement's shared
 * logic.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class ClickTracking extends TextElement {

	public ClickTracking() {
		super("ClickTracking", "id");
	}

	public static ClickTracking fromXML(Element item) {
		return read(new ClickTracking(), item);
	}
}

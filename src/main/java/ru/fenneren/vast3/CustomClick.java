/*
 * Reads and writes the CustomClick element and its id attribute through TextElement's shared
 * logic.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class CustomClick extends TextElement {

	public CustomClick() {
		super("CustomClick", "id");
	}

	public static CustomClick fromXML(Element item) {
		return read(new CustomClick(), item);
	}
}

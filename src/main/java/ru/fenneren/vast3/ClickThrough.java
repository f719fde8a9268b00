/*
 * Reads and writes ClickThrough with its id attribute through TextElement; getValue exposes the
 * entity-decoded element text.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class ClickThrough extends TextElement {

	public ClickThrough() {
		super("ClickThrough", "id");
	}

	public String getValue() {
		return value;
	}

	public static ClickThrough fromXML(Element item) {
		return read(new ClickThrough(), item);
	}
}

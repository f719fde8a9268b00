/*
 * Reads and writes an Extension element through TextElement, with getType returning its type
 * attribute and getValue its entity-decoded text.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class Extension extends TextElement {

	public Extension() {
		super("Extension", "type");
	}

	public String getType() {
		return attribute;
	}

	public String getValue() {
		return value;
	}

	public static Extension fromXML(Element item) {
		return read(new Extension(), item);
	}
}

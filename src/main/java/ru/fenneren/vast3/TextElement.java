package ru.fenneren.vast3;

import org.w3c.dom.Element;

/**
 * An element whose text is its value, with one optional attribute: AdParameters, AdSystem,
 * ClickThrough, ClickTracking, CustomClick and Extension.
 */
public abstract class TextElement {

	final String tagName;
	final String attributeName;

	protected String attribute;
	protected String value;

	protected TextElement(String tagName, String attributeName) {
		this.tagName = tagName;
		this.attributeName = attributeName;
	}

	/**
	 * The element text becomes value after entity decoding. The attribute stays null when it is
	 * absent.
	 */
	static <T extends TextElement> T read(T element, Element item) {
		if (item.hasAttribute(element.attributeName)) {
			element.attribute = item.getAttribute(element.attributeName);
		}

		element.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return element;
	}

	/**
	 * A null or empty attribute is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element element = Util.createXMLElement(tagName);

		if (this.attribute != null && this.attribute.length() > 0) {
			element.setAttribute(attributeName, this.attribute);
		}
		element.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return element;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

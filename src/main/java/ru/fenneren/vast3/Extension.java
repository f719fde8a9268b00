package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class Extension {

	protected String type;
	protected String value;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The element text becomes value after entity decoding. type stays null when its attribute is
	 * absent.
	 */
	public static Extension fromXML(Element item) {
		Extension extension = new Extension();

		if (item.hasAttribute("type")) {
			extension.type = item.getAttribute("type");
		}

		extension.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return extension;
	}

	/**
	 * A null or empty type is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element extension = Util.createXMLElement("Extension");

		if (this.type != null && this.type.length() > 0) {
			extension.setAttribute("type", this.type);
		}
		extension.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return extension;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class ClickThrough {

	protected String id;
	protected String value;

	public String getValue() {
		return value;
	}

	/**
	 * The element text becomes value after entity decoding. id stays null when its attribute is
	 * absent.
	 */
	public static ClickThrough fromXML(Element item) {
		ClickThrough clickThrough = new ClickThrough();

		if (item.hasAttribute("id")) {
			clickThrough.id = item.getAttribute("id");
		}

		clickThrough.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return clickThrough;
	}

	/**
	 * A null or empty id is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element clickThrough = Util.createXMLElement("ClickThrough");

		if (this.id != null && this.id.length() > 0) {
			clickThrough.setAttribute("id", this.id);
		}
		clickThrough.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return clickThrough;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

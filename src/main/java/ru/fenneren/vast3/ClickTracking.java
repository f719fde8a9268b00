package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class ClickTracking {

	protected String id;
	protected String value;

	/**
	 * The element text becomes value after entity decoding. id stays null when its attribute is
	 * absent.
	 */
	public static ClickTracking fromXML(Element item) {
		ClickTracking clickTracking = new ClickTracking();

		if (item.hasAttribute("id")) {
			clickTracking.id = item.getAttribute("id");
		}

		clickTracking.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return clickTracking;
	}

	/**
	 * A null or empty id is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element clickTracking = Util.createXMLElement("ClickTracking");

		if (this.id != null && this.id.length() > 0) {
			clickTracking.setAttribute("id", this.id);
		}
		clickTracking.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return clickTracking;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class CustomClick {

	protected String id;
	protected String value;

	/**
	 * The element text becomes value after entity decoding. id stays null when its attribute is
	 * absent.
	 */
	public static CustomClick fromXML(Element item) {
		CustomClick customClick = new CustomClick();

		if (item.hasAttribute("id")) {
			customClick.id = item.getAttribute("id");
		}

		customClick.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return customClick;
	}

	/**
	 * A null or empty id is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element customClick = Util.createXMLElement("CustomClick");

		if (this.id != null && this.id.length() > 0) {
			customClick.setAttribute("id", this.id);
		}
		customClick.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return customClick;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

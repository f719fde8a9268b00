package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class AdParameters {

	protected String xmlEncoded;
	protected String value;

	/**
	 * The element text becomes value after entity decoding. xmlEncoded stays null when its attribute is
	 * absent.
	 */
	public static AdParameters fromXML(Element item) {
		AdParameters adParameters = new AdParameters();

		if (item.hasAttribute("xmlEncoded")) {
			adParameters.xmlEncoded = item.getAttribute("xmlEncoded");
		}

		adParameters.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return adParameters;
	}

	/**
	 * A null or empty xmlEncoded is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element adParameters = Util.createXMLElement("AdParameters");

		if (this.xmlEncoded != null && this.xmlEncoded.length() > 0) {
			adParameters.setAttribute("xmlEncoded", this.xmlEncoded);
		}
		adParameters.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return adParameters;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

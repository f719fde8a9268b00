package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class AdSystem {

	protected String version;
	protected String value;

	/**
	 * The element text becomes value after entity decoding. version stays null when its attribute is
	 * absent.
	 */
	public static AdSystem fromXML(Element item) {
		AdSystem adSystem = new AdSystem();

		if (item.hasAttribute("version")) {
			adSystem.version = item.getAttribute("version");
		}

		adSystem.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return adSystem;
	}

	/**
	 * A null or empty version is left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element adSystem = Util.createXMLElement("AdSystem");

		if (this.version != null && this.version.length() > 0) {
			adSystem.setAttribute("version", this.version);
		}
		adSystem.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return adSystem;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

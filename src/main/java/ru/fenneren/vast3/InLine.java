/*
 * Reads and writes one InLine element. fromXML calls Wrapper.fromXML on the same element, copies
 * the children the two share from its getters, then reads AdTitle itself; toXml writes them back
 * in a fixed order, entity-encoding each text into CDATA.
 */
package ru.fenneren.vast3;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InLine {

	protected AdSystem adSystem;

	protected String adTitle;

	protected String impression;

	protected String error;

	protected List<Creative> creatives;

	/**
	 * A LinkedHashMap, so extensions keep their insertion order when written. The constructor
	 * starts it empty; fromXML replaces it with the map from the Wrapper reading.
	 */
	private LinkedHashMap<String, Extension> extensions;

	public String getError() {
		return error;
	}

	public String getImpression() {
		return impression;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	public LinkedHashMap<String, Extension> getExtensions() {
		return extensions;
	}

	public InLine() {
		this.extensions = new LinkedHashMap<String, Extension>();
	}

	public static InLine fromXML(Element item) {
		InLine inLine = new InLine();

		// AdSystem, Error, Impression, Creatives and Extensions are the children a Wrapper has too,
		// and are read as Wrapper reads them.
		Wrapper shared = Wrapper.fromXML(item);
		inLine.adSystem = shared.getAdSystem();
		inLine.error = shared.getError();
		inLine.impression = shared.getImpression();
		inLine.creatives = shared.getCreatives();
		inLine.extensions = shared.getExtensions();

		NodeList adTitle = item.getElementsByTagName("AdTitle");
		if (adTitle.getLength() > 0) {
			// getElementsByTagName searches every descendant, so the first AdTitle anywhere below
			// is used, entity-decoded. With none, adTitle stays null and toXml leaves it out.
			inLine.adTitle = HTMLEntities.unhtmlentities(adTitle.item(0).getTextContent());
		}

		return inLine;
	}

	/**
	 * Children are written in this order: AdSystem, AdTitle, Error, Impression, Creatives,
	 * Extensions. Null or empty strings and empty collections are left out.
	 */
	public Element toXml() {
		Element inLine = Util.createXMLElement("InLine");

		if (this.adSystem != null) {
			inLine.appendChild(adSystem.toXml());
		}

		appendText(inLine, "AdTitle", this.adTitle);
		appendText(inLine, "Error", this.error);
		appendText(inLine, "Impression", this.impression);

		if (this.creatives != null && this.creatives.size() > 0) {
			Element creativesElement = Util.createXMLElement("Creatives");

			for (Creative creative : this.creatives) {
				creativesElement.appendChild(creative.toXml());
			}
			inLine.appendChild(creativesElement);
		}

		if (extensions.size() > 0) {
			Element extensionsElement = Util.createXMLElement("Extensions");

			// Only the map's values are written, in insertion order; the keys never appear in the
			// XML.
			for (Map.Entry<String, Extension> ext : getExtensions().entrySet()) {
				extensionsElement.appendChild(ext.getValue().toXml());
			}
			inLine.appendChild(extensionsElement);
		}

		return inLine;
	}

	/**
	 * Writes nothing for a null or empty value. Otherwise "a&b" is stored as "a&amp;b", which
	 * unhtmlentities in fromXML turns back into "a&b".
	 */
	private static void appendText(Element parent, String name, String value) {
		if (value != null && value.length() > 0) {
			Element element = Util.createXMLElement(name);
			element.appendChild(Util.createCDATA(HTMLEntities.htmlentities(value)));
			parent.appendChild(element);
		}
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

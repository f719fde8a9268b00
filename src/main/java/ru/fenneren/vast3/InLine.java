package ru.fenneren.vast3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InLine {

	protected AdSystem adSystem;

	protected String adTitle;

	protected String impression;

	protected String error;

	protected List<Creative> creatives;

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

	/**
	 * extensions must stay non-null, because toXml calls size() on it without a null check.
	 */
	public InLine() {
		this.extensions = new LinkedHashMap<String, Extension>();
	}

	public static InLine fromXML(Element item) {
		InLine inLine = new InLine();

		NodeList adSystem = item.getElementsByTagName("AdSystem");
		if (adSystem.getLength() > 0) {
			inLine.adSystem = AdSystem.fromXML((Element) adSystem.item(0));
		}

		NodeList adTitle = item.getElementsByTagName("AdTitle");
		if (adTitle.getLength() > 0) {
			inLine.adTitle = HTMLEntities.unhtmlentities(adTitle.item(0).getTextContent());
		}

		// As in Wrapper, only the last Error and Impression in document order are kept.
		NodeList error = item.getElementsByTagName("Error");
		for (int i = 0; i < error.getLength(); i++) {
			if (error.item(i).getNodeType() == Node.ELEMENT_NODE) {
				inLine.error = HTMLEntities.unhtmlentities(((Element) error.item(i)).getTextContent());
			}
		}

		NodeList impression = item.getElementsByTagName("Impression");
		for (int i = 0; i < impression.getLength(); i++) {
			if (impression.item(i).getNodeType() == Node.ELEMENT_NODE) {
				inLine.impression = HTMLEntities.unhtmlentities(((Element) impression.item(i)).getTextContent());
			}
		}

		// Only direct element children of the first Creatives element are parsed. creatives is
		// always set, even when empty.
		NodeList creatives = item.getElementsByTagName("Creatives");
		inLine.creatives = new ArrayList<Creative>();
		if (creatives.getLength() > 0) {
			NodeList childs = creatives.item(0).getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
					inLine.creatives.add(Creative.fromXML((Element) childs.item(i)));
				}
			}
		}

		// Extensions are keyed by type; a repeated type replaces the earlier value in place.
		NodeList extensions = item.getElementsByTagName("Extensions");
		if (extensions.getLength() > 0) {
			NodeList childs = extensions.item(0).getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Extension extension = Extension.fromXML((Element) childs.item(i));
					inLine.extensions.put(extension.getType(), extension);
				}
			}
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

			for (Map.Entry<String, Extension> ext : getExtensions().entrySet()) {
				extensionsElement.appendChild(ext.getValue().toXml());
			}
			inLine.appendChild(extensionsElement);
		}

		return inLine;
	}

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

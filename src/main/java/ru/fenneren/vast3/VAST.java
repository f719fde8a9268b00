/*
 * Top of the model: parses a VAST document into its version and an ordered map of ads keyed by
 * sequence, and writes it back out. fromXML turns each Ad element into an Ad through Ad.fromXML.
 * toXml appends each ad's element in map order.
 */
package ru.fenneren.vast3;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Root of a VAST XML document.
 */
public class VAST {

	/**
	 * Insertion order follows document order. An ad whose sequence equals an earlier one's
	 * replaces that ad's value but keeps the earlier position.
	 */
	private LinkedHashMap<BigInteger, Ad> ads;
	protected String version;

	public VAST() {
		this.ads = new LinkedHashMap<BigInteger, Ad>();
	}

	public LinkedHashMap<BigInteger, Ad> getAds() {
		return this.ads;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public static VAST fromXML(final Document document) {
		VAST vast = new VAST();
		Element vastElement = document.getDocumentElement();

		// Read before the root name check, so a non-VAST root still yields its version. DOM
		// returns an empty string when the attribute is missing.
		vast.version = vastElement.getAttribute("version");

		if (vastElement.getNodeName().compareTo("VAST") != 0) {
			return vast;
		}

		// Matches Ad elements at any depth below the root.
		NodeList nodeList = vastElement.getElementsByTagName("Ad");

		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Ad ad = Ad.fromXML((Element) nodeList.item(i));
				vast.ads.put(ad.getSequence(), ad);
			}
		}

		return vast;
	}

	public Element toXml() {
		Element vast = Util.createXMLElement("VAST");
		
		// An empty version, as parsed from a missing attribute, writes no version attribute.
		if (getVersion() != null && !getVersion().isEmpty()) {
			vast.setAttribute("version", getVersion());
		}
		
		for (Map.Entry<BigInteger, Ad> ad : getAds().entrySet()) {
			vast.appendChild(ad.getValue().toXml());
		}

		return vast;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

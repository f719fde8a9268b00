/*
 * Models a VAST Wrapper ad, which points to another VAST tag and carries its ad system, error and
 * impression URLs, creatives and extensions. fromXML finds each tag by name among all descendants
 * and fills the fields, passing AdSystem, Creative and Extension elements to their own fromXML.
 * toXml writes the fields back, escaping URL text and wrapping it in CDATA. Extensions live in a
 * map keyed by type, which the constructor creates.
 */
package ru.fenneren.vast3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Wrapper {

	protected AdSystem adSystem;

	protected String vastAdTagURI;

	protected String impression;

	protected String error;

	protected List<Creative> creatives;

	/**
	 * Keyed by Extension.getType(). The LinkedHashMap keeps document order, and a later extension
	 * with the same type replaces the earlier value while keeping the earlier position.
	 */
	private LinkedHashMap<String, Extension> extensions;

	public AdSystem getAdSystem() {
		return adSystem;
	}

	public void setAdSystem(AdSystem adSystem) {
		this.adSystem = adSystem;
	}

	public String getVASTAdTagURI() {
		return vastAdTagURI;
	}

	public void setVASTAdTagURI(String vastAdTagURI) {
		this.vastAdTagURI = vastAdTagURI;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public String getImpression() {
		return impression;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}

	public void setCreatives(List<Creative> creatives) {
		this.creatives = creatives;
	}

	public LinkedHashMap<String, Extension> getExtensions() {
		return extensions;
	}

	public void setExtensions(LinkedHashMap<String, Extension> extensions) {
		this.extensions = extensions;
	}


	/**
	 * Only extensions is created here; creatives stays null until fromXML or setCreatives sets it.
	 */
	public Wrapper() {
		this.extensions = new LinkedHashMap<String, Extension>();
	}

	public static Wrapper fromXML(Element item){
		Wrapper wrapper = new Wrapper();

		// Only the first AdSystem match is used.
		NodeList adSystem = item.getElementsByTagName("AdSystem");
		if (adSystem.getLength() > 0) {
			Element element = (Element) adSystem.item(0);
			wrapper.setAdSystem(AdSystem.fromXML(element));
		}

		NodeList vastAdTagUri = item.getElementsByTagName("VASTAdTagURI");
		if (vastAdTagUri.getLength() > 0) {
			// Each match overwrites the field, so when several VASTAdTagURI elements exist the
			// last in document order wins. The same holds for Error and Impression. Because the
			// search covers all descendants, a matching element nested at any depth can be the one
			// kept.
			for (int i = 0; i < vastAdTagUri.getLength(); i++) {
				if (vastAdTagUri.item(i).getNodeType() == Node.ELEMENT_NODE) {
					// Text is unescaped with HTMLEntities.unhtmlentities here, and toXml escapes
					// it again.
					wrapper.setVASTAdTagURI(HTMLEntities.unhtmlentities(((Element) vastAdTagUri.item(i)).getTextContent()));
				}
			}
		}

		NodeList error = item.getElementsByTagName("Error");
		if (error.getLength() > 0) {
			for (int i = 0; i < error.getLength(); i++) {
				if (error.item(i).getNodeType() == Node.ELEMENT_NODE) {
					wrapper.setError(HTMLEntities.unhtmlentities(((Element) error.item(i)).getTextContent()));
				}
			}
		}

		NodeList impression = item.getElementsByTagName("Impression");
		if (impression.getLength() > 0) {
			for (int i = 0; i < impression.getLength(); i++) {
				if (impression.item(i).getNodeType() == Node.ELEMENT_NODE) {
					wrapper.setImpression(HTMLEntities.unhtmlentities(((Element) impression.item(i)).getTextContent()));
				}
			}
		}

		NodeList creatives = item.getElementsByTagName("Creatives");
		// creatives is always a list after fromXML, empty when no Creatives container exists. Only
		// the direct element children of the first container are read.
		wrapper.creatives = new ArrayList<Creative>();
		if (creatives.getLength() > 0) {
			NodeList childs = creatives.item(0).getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Creative creative = Creative.fromXML((Element) childs.item(i));
					wrapper.creatives.add(creative);
				}
			}
		}

		NodeList extensions = item.getElementsByTagName("Extensions");
		if(extensions.getLength() > 0) {
			NodeList childs = extensions.item(0).getChildNodes();
			for (int i = 0; i < childs.getLength(); i ++) {
				if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Extension extension = Extension.fromXML((Element) childs.item(i));
					wrapper.extensions.put(extension.getType(), extension);
				}
			}
		}

		return wrapper;
	}

	/**
	 * Elements are written in the order AdSystem, VASTAdTagURI, Error, Impression, Creatives,
	 * Extensions. Null or empty strings and empty collections produce no element.
	 */
	public Element toXml() {
		Element wrapper = Util.createXMLElement("Wrapper");

		if (this.adSystem != null) {
			wrapper.appendChild(adSystem.toXml());
		}

		if( this.vastAdTagURI != null && this.vastAdTagURI.length() > 0 ) {
			Element vastAdTagUriElement = Util.createXMLElement("VASTAdTagURI");
			vastAdTagUriElement.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.vastAdTagURI)));
			wrapper.appendChild(vastAdTagUriElement);
		}

		if( this.error != null && this.error.length() > 0 ) {
			Element errorElement = Util.createXMLElement("Error");
			errorElement.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.error)));
			wrapper.appendChild(errorElement);
		}

		if( this.impression != null && this.impression.length() > 0 ) {
			Element impressionElement = Util.createXMLElement("Impression");
			impressionElement.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.impression)));
			wrapper.appendChild(impressionElement);
		}

		if( this.creatives != null && this.creatives.size() > 0 ) {
			Element creativesElement = Util.createXMLElement("Creatives");

			for (Creative creative : this.creatives) {
				creativesElement.appendChild(creative.toXml());
			}
			wrapper.appendChild(creativesElement);
		}

		// extensions is read without a null check, so it must not have been set to null before
		// toXml runs.
		if( extensions.size() > 0 ) {
			Element extensionsElement = Util.createXMLElement("Extensions");

			for (Map.Entry<String, Extension> ext : getExtensions().entrySet()) {
				extensionsElement.appendChild(ext.getValue().toXml());
			}
			wrapper.appendChild(extensionsElement);
		}

		return wrapper;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

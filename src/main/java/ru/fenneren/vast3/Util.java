/*
 * Builds DOM nodes for the model's toXml methods from a single lazily created document, and turns
 * an element into a string with an identity transformer.
 */
package ru.fenneren.vast3;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML helpers for toXml. Every node is created by one shared document, so elements built by
 * different classes can be appended to each other.
 */
public class Util {

	/**
	 * Created on first use; the nodes it creates are never attached to it, only appended to one
	 * another.
	 */
	private static Document document;

	/**
	 * Synchronized so that two first calls on different threads cannot create two documents, whose
	 * nodes could not then be appended to each other.
	 */
	private static synchronized Document getDocument() {
		if (document == null) {
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e) {
				// The field is still null here, so a later call tries to create the document
				// again.
				throw new IllegalStateException(e);
			}
		}
		return document;
	}

	public static Element createXMLElement(String name) {
		return getDocument().createElement(name);
	}

	public static CDATASection createCDATA(String value) {
		return getDocument().createCDATASection(value);
	}

	/**
	 * Serializes the element without an XML declaration.
	 */
	public static String convertToString(Element element) {
		try {
			// A new transformer is made per call; newTransformer() with no stylesheet copies the
			// tree unchanged.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			// Serializing the element rather than the document yields just that element's subtree.
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}

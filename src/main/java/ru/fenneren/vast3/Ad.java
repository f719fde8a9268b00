package ru.fenneren.vast3;

import java.math.BigInteger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One Ad element, holding either an InLine or a Wrapper.
 */
public class Ad {

	protected String id;
	protected BigInteger sequence;
	protected InLine inLine;
	protected Wrapper wrapper;

	/**
	 * Null when the Ad element has no sequence attribute.
	 */
	public BigInteger getSequence() {
		return sequence;
	}

	public InLine getInLine() {
		return inLine;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	/**
	 * A sequence that is not an integer makes BigInteger throw NumberFormatException.
	 */
	public static Ad fromXML(Element item) {
		Ad ad = new Ad();

		if (item.hasAttribute("id")) {
			ad.id = item.getAttribute("id");
		}
		if (item.hasAttribute("sequence")) {
			ad.sequence = new BigInteger(item.getAttribute("sequence").trim());
		}

		NodeList inLine = item.getElementsByTagName("InLine");
		if (inLine.getLength() > 0) {
			ad.inLine = InLine.fromXML((Element) inLine.item(0));
		}

		NodeList wrapper = item.getElementsByTagName("Wrapper");
		if (wrapper.getLength() > 0) {
			ad.wrapper = Wrapper.fromXML((Element) wrapper.item(0));
		}

		return ad;
	}

	/**
	 * Children are written in this order: InLine, Wrapper. A null id or sequence is left out.
	 */
	public Element toXml() {
		Element ad = Util.createXMLElement("Ad");

		if (this.id != null && this.id.length() > 0) {
			ad.setAttribute("id", this.id);
		}
		if (this.sequence != null) {
			ad.setAttribute("sequence", this.sequence.toString());
		}
		if (this.inLine != null) {
			ad.appendChild(this.inLine.toXml());
		}
		if (this.wrapper != null) {
			ad.appendChild(this.wrapper.toXml());
		}

		return ad;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

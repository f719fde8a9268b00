package ru.fenneren.vast3;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One Creative element. Only its Linear part is read; companion and non-linear parts are
 * skipped.
 */
public class Creative {

	protected String id;
	protected String sequence;
	protected String adId;
	protected Linear linear;

	/**
	 * Null when the creative has no Linear element.
	 */
	public Linear getLinear() {
		return linear;
	}

	public static Creative fromXML(Element item) {
		Creative creative = new Creative();

		if (item.hasAttribute("id")) {
			creative.id = item.getAttribute("id");
		}
		if (item.hasAttribute("sequence")) {
			creative.sequence = item.getAttribute("sequence");
		}
		if (item.hasAttribute("AdID")) {
			creative.adId = item.getAttribute("AdID");
		}

		NodeList linear = item.getElementsByTagName("Linear");
		if (linear.getLength() > 0) {
			creative.linear = Linear.fromXML((Element) linear.item(0));
		}

		return creative;
	}

	/**
	 * Null or empty attributes are left out, and so is a null Linear.
	 */
	public Element toXml() {
		Element creative = Util.createXMLElement("Creative");

		if (this.id != null && this.id.length() > 0) {
			creative.setAttribute("id", this.id);
		}
		if (this.sequence != null && this.sequence.length() > 0) {
			creative.setAttribute("sequence", this.sequence);
		}
		if (this.adId != null && this.adId.length() > 0) {
			creative.setAttribute("AdID", this.adId);
		}
		if (this.linear != null) {
			creative.appendChild(this.linear.toXml());
		}

		return creative;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

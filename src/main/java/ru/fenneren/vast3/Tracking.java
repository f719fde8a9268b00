/*
 * Represents one tracking URL with its event name and optional offset. fromXML unescapes the
 * element's text through HTMLEntities.unhtmlentities. toXml escapes it again with
 * HTMLEntities.htmlentities and wraps it in CDATA, so the stored value is always the unescaped
 * form.
 */
package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class Tracking {

	protected String event;
	protected String value;
	protected String offset;

	/**
	 * Arguments come in the order value, event, offset, which differs from the field order.
	 */
	public Tracking(String value, String event, String offset) {
		this.value = value;
		this.event = event;
		this.offset = offset;
	}

	/**
	 * Used by fromXML, which then fills the fields directly.
	 */
	private Tracking() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public static Tracking fromXML(Element item) {
		Tracking tracking = new Tracking();

		if (item.hasAttribute("offset")) {
			tracking.offset = item.getAttribute("offset");
		}

		if (item.hasAttribute("event")) {
			tracking.event = item.getAttribute("event");
		}

		// getTextContent joins all descendant text, including CDATA sections and any surrounding
		// whitespace, before unescaping.
		tracking.value = HTMLEntities.unhtmlentities(item.getTextContent());

		return tracking;
	}

	public Element toXml() {
		Element tracking = Util.createXMLElement("Tracking");

		// A null or empty event or offset is left out of the output.
		if (this.event != null && this.event.length() > 0) {
			tracking.setAttribute("event", this.event);
		}
		if (this.offset != null && this.offset.length() > 0) {
			tracking.setAttribute("offset", this.offset);
		}
		tracking.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return tracking;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

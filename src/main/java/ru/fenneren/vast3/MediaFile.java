package ru.fenneren.vast3;

import org.w3c.dom.Element;

public class MediaFile {

	protected String id;
	protected String delivery;
	protected String type;
	protected String bitrate;
	protected String width;
	protected String height;
	protected String value;

	/**
	 * The media URL, entity-decoded.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Attributes absent from the element stay null. The element text becomes value after entity
	 * decoding and trimming, since media URLs often come with surrounding whitespace.
	 */
	public static MediaFile fromXML(Element item) {
		MediaFile mediaFile = new MediaFile();

		if (item.hasAttribute("id")) {
			mediaFile.id = item.getAttribute("id");
		}
		if (item.hasAttribute("delivery")) {
			mediaFile.delivery = item.getAttribute("delivery");
		}
		if (item.hasAttribute("type")) {
			mediaFile.type = item.getAttribute("type");
		}
		if (item.hasAttribute("bitrate")) {
			mediaFile.bitrate = item.getAttribute("bitrate");
		}
		if (item.hasAttribute("width")) {
			mediaFile.width = item.getAttribute("width");
		}
		if (item.hasAttribute("height")) {
			mediaFile.height = item.getAttribute("height");
		}

		mediaFile.value = HTMLEntities.unhtmlentities(item.getTextContent().trim());

		return mediaFile;
	}

	/**
	 * Null or empty attributes are left out. value is entity-encoded again and wrapped in CDATA.
	 */
	public Element toXml() {
		Element mediaFile = Util.createXMLElement("MediaFile");

		setAttribute(mediaFile, "id", this.id);
		setAttribute(mediaFile, "delivery", this.delivery);
		setAttribute(mediaFile, "type", this.type);
		setAttribute(mediaFile, "bitrate", this.bitrate);
		setAttribute(mediaFile, "width", this.width);
		setAttribute(mediaFile, "height", this.height);
		mediaFile.appendChild(Util.createCDATA(HTMLEntities.htmlentities(this.value)));

		return mediaFile;
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null && value.length() > 0) {
			element.setAttribute(name, value);
		}
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

/*
 * Holds a video's click-through target plus its click-tracking and custom-click lists. fromXML
 * searches all descendants of the VideoClicks element by tag name and builds each part through
 * that part's own fromXML. toXml writes the parts back grouped by kind. The list getters create
 * empty lists on first call, so instances made with new can be filled through them.
 */
package ru.fenneren.vast3;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoClicks {

	protected ClickThrough clickThrough;

	protected List<ClickTracking> clickTrackings;

	protected List<CustomClick> customClicks;

	public ClickThrough getClickThrough() {
		return clickThrough;
	}

	public void setClickThrough(ClickThrough clickThrough) {
		this.clickThrough = clickThrough;
	}

	public List<ClickTracking> getClickTrackings() {
		if (clickTrackings == null) {
			clickTrackings = new ArrayList<ClickTracking>();
		}
		return clickTrackings;
	}

	public List<CustomClick> getCustomClicks() {
		if (customClicks == null) {
			customClicks = new ArrayList<CustomClick>();
		}
		return customClicks;
	}

	public static VideoClicks fromXML(Element item) {
		VideoClicks videoClicks = new VideoClicks();

		// Only the first ClickThrough found is used.
		NodeList clickThrough = item.getElementsByTagName("ClickThrough");
		if (clickThrough.getLength() > 0) {
			Element element = (Element) clickThrough.item(0);
			videoClicks.setClickThrough(ClickThrough.fromXML(element));
		}

		NodeList clickTrackings = item.getElementsByTagName("ClickTracking");
		// Assigned directly, so the list is non-null after parsing even when no ClickTracking
		// exists. Each match at any depth is added in document order.
		videoClicks.clickTrackings = new ArrayList<ClickTracking>();
		if (clickTrackings.getLength() > 0) {
			for(int i=0; i < clickTrackings.getLength(); i++){
				if(clickTrackings.item(i).getNodeType() == Node.ELEMENT_NODE) {
					ClickTracking ct = ClickTracking.fromXML((Element) clickTrackings.item(i));
					videoClicks.clickTrackings.add(ct);
				}
			}
		}

		NodeList customClicks = item.getElementsByTagName("CustomClick");
		// The same rule holds for CustomClick: the list is always created, and matches are added
		// in document order.
		videoClicks.customClicks = new ArrayList<CustomClick>();
		if (customClicks.getLength() > 0) {
			for(int i=0; i < customClicks.getLength(); i++){
				if(customClicks.item(i).getNodeType() == Node.ELEMENT_NODE) {
					CustomClick customClick = CustomClick.fromXML((Element) customClicks.item(i));
					videoClicks.customClicks.add(customClick);
				}
			}
		}

		return videoClicks;
	}

	public Element toXml() {
		Element videoClicks = Util.createXMLElement("VideoClicks");

		// Output order is ClickThrough, then all ClickTracking, then all CustomClick, so any
		// interleaving in the source is not kept.
		if (this.clickThrough != null) {
			videoClicks.appendChild(this.clickThrough.toXml());
		}

		if (this.clickTrackings != null && this.clickTrackings.size() > 0) {
			for (ClickTracking clickTracking : this.clickTrackings) {
				videoClicks.appendChild(clickTracking.toXml());
			}
		}

		if (this.customClicks != null && this.customClicks.size() > 0) {
			for (CustomClick customClick : this.customClicks) {
				videoClicks.appendChild(customClick.toXml());
			}
		}

		return videoClicks;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

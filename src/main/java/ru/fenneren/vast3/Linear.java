/*
 * Maps a VAST Linear creative element to and from a plain object holding a skip offset, a duration
 * in milliseconds, ad parameters, video clicks, tracking events and media files. fromXML looks up
 * each child tag by name among all descendants, takes the first container found, and hands each
 * element to that type's own fromXML. toXml does the reverse: it asks each child object for its
 * element and appends them. Duration is held as milliseconds in between, so the text "00:01:30"
 * becomes 90000 and is written back as "00:01:30.000".
 */
package ru.fenneren.vast3;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Linear {

	/**
	 * Duration in milliseconds. Zero means unset, and toXml then writes no Duration element.
	 */
	protected long duration;
	protected AdParameters adParameters;
	/**
	 * Kept as the raw attribute text, with no parsing.
	 */
	protected String skipoffset;
	protected List<CreativeExtension> creativeExtensions;
	protected List<Icon> icons;
	protected List<MediaFile> mediaFiles;
	protected List<Tracking> trackingEvents;
	protected VideoClicks videoClicks;

	public List<CreativeExtension> getCreativeExtensions() {
		return creativeExtensions;
	}

	public void setCreativeExtensions(List<CreativeExtension> creativeExtensions) {
		this.creativeExtensions = creativeExtensions;
	}

	public List<Icon> getIcons() {
		return icons;
	}

	public void setIcons(List<Icon> icons) {
		this.icons = icons;
	}

	public List<Tracking> getTrackingEvents() {
		return trackingEvents;
	}

	public void setTrackingEvents(List<Tracking> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public void setVideoClicks(VideoClicks videoClicks) {
		this.videoClicks = videoClicks;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public AdParameters getAdParameters() {
		return adParameters;
	}

	public void setAdParameters(AdParameters adParameters) {
		this.adParameters = adParameters;
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public void setMediaFiles(List<MediaFile> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}

	public String getSkipoffset() {
		return skipoffset;
	}

	public void setSkipoffset(String skipoffset) {
		this.skipoffset = skipoffset;
	}

	/**
	 * Builds a Linear from its element. trackingEvents and mediaFiles always end up as lists,
	 * empty when their containers are absent. The other fields stay null or zero when their tags
	 * or the skipoffset attribute are missing; icons and creativeExtensions are not read.
	 */
	public static Linear fromXML(Element item) {
		Linear linear = new Linear();

		if (item.hasAttribute("skipoffset")) {
			linear.setSkipoffset(item.getAttribute("skipoffset"));
		}

		linear.trackingEvents = new ArrayList<Tracking>();
		// getElementsByTagName searches all descendants, so item(0) is the first TrackingEvents
		// container in document order. Only its direct element children become Tracking entries;
		// text and comment nodes, such as whitespace between tags, are skipped.
		NodeList trackingEvent = item.getElementsByTagName("TrackingEvents");
		if (trackingEvent != null && trackingEvent.getLength() > 0) {
			trackingEvent = trackingEvent.item(0).getChildNodes();
			for (int i = 0; i < trackingEvent.getLength(); i++) {
				if (trackingEvent.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) trackingEvent.item(i);
					linear.trackingEvents.add(Tracking.fromXML(element));
				}
			}
		}

		// Only the first VideoClicks element is read; any further ones are ignored.
		NodeList videoClicks = item.getElementsByTagName("VideoClicks");
		if (videoClicks != null && videoClicks.getLength() > 0) {
			Element videoClickItem = (Element) videoClicks.item(0);
			linear.setVideoClicks(VideoClicks.fromXML(videoClickItem));
		}

		NodeList durationList = item.getElementsByTagName("Duration");
		if (durationList != null && durationList.getLength() > 0) {
			String value = durationList.item(0).getTextContent();

			// The test is on the raw text content, so lengths 8 and 12 are the only ones parsed.
			// Any other length, including text padded with whitespace, leaves duration at 0.
			if (value.length() == 8 || value.length() == 12) {
				// hh:mm:ss or hh:mm:ss.mmm converted to milliseconds
				String[] parts = value.split("[:.]");
				// Example: "00:01:30" splits into [00, 01, 30], giving (0*3600 + 1*60 + 30) * 1000
				// = 90000. "00:00:15.500" adds the fourth part, giving 15000 + 500 = 15500. A
				// non-numeric part makes Long.parseLong throw NumberFormatException, which
				// propagates out of fromXML.
				if (parts.length >= 3) {
					long millis = (Long.parseLong(parts[0]) * 3600L + Long.parseLong(parts[1]) * 60L
							+ Long.parseLong(parts[2])) * 1000L;
					if (parts.length > 3) {
						// The fourth part is added as a whole count of milliseconds, not as a
						// decimal fraction.
						millis += Long.parseLong(parts[3]);
					}
					linear.setDuration(millis);
				}
			}
		}

		NodeList adParameters = item.getElementsByTagName("AdParameters");
		if (adParameters != null && adParameters.getLength() > 0) {
			Element element = (Element) adParameters.item(0);
			linear.setAdParameters(AdParameters.fromXML(element));
		}

		// Same pattern as TrackingEvents: the direct element children of the first MediaFiles
		// container each become a MediaFile, in document order.
		linear.mediaFiles = new ArrayList<MediaFile>();
		NodeList mediaFiles = item.getElementsByTagName("MediaFiles");
		if (mediaFiles != null && mediaFiles.getLength() > 0) {
			mediaFiles = mediaFiles.item(0).getChildNodes();
			for (int i = 0; i < mediaFiles.getLength(); i++) {
				if (mediaFiles.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) mediaFiles.item(i);
					linear.mediaFiles.add(MediaFile.fromXML(element));
				}
			}
		}

		return linear;
	}

	/**
	 * A non-empty skipoffset is written as an attribute. Children are written in this order:
	 * TrackingEvents, VideoClicks, Duration, AdParameters, MediaFiles. String.format uses
	 * Locale.ROOT, so the digits are ASCII whatever the device's locale.
	 */
	public Element toXml() {
		Element linear = Util.createXMLElement("Linear");

		if (this.skipoffset != null && this.skipoffset.length() > 0) {
			linear.setAttribute("skipoffset", this.skipoffset);
		}

		if (this.trackingEvents != null && this.trackingEvents.size() > 0) {
			Element trackingEventsElement = Util.createXMLElement("TrackingEvents");

			for (Tracking trackingEvent : this.trackingEvents) {
				trackingEventsElement.appendChild(trackingEvent.toXml());
			}
			linear.appendChild(trackingEventsElement);
		}

		if (this.videoClicks != null) {
			linear.appendChild(this.videoClicks.toXml());
		}

		// A zero or negative duration writes no Duration element.
		if (this.duration > 0) {
			Element durationElement = Util.createXMLElement("Duration");

			// Example: 90000 ms gives millis 0, seconds 90 % 60 = 30, minutes 1 and hours 0,
			// formatted as "00:01:30.000". Hours wrap at 24, so 25 hours (90000000 ms) is written
			// as "01:00:00.000".
			long millis = (this.duration % 1000);
			long seconds = (this.duration / 1000) % 60;
			long minutes = (this.duration / (1000 * 60)) % 60;
			long hours = (this.duration / (1000 * 60 * 60)) % 24;

			String durationStr = String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);

			durationElement.setTextContent(durationStr);

			linear.appendChild(durationElement);
		}

		if (this.adParameters != null) {
			linear.appendChild(this.adParameters.toXml());
		}

		if (this.mediaFiles != null && this.mediaFiles.size() > 0) {
			Element mediaFilesElement = Util.createXMLElement("MediaFiles");

			for (MediaFile mediaFile : this.mediaFiles) {
				mediaFilesElement.appendChild(mediaFile.toXml());
			}
			linear.appendChild(mediaFilesElement);
		}

		return linear;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}

/*
 * Parses one VAST response with SAX and writes what it finds into a shared AdContext: the single
 * Ad, linear creatives keyed by creative sequence, tracking and error URLs, the wrapper redirect
 * URI and, inside the proprietary Extension, slates, custom elements, macros, surveys, viewability
 * and fill or retry settings. startElement sets position flags and reads attributes, characters()
 * gathers text while collectingText is on, and endElement routes the trimmed text by those flags,
 * then clears the buffer and the pending tracking event. The yumeExtension flag, raised by an
 * Extension's type attribute, changes what Linear, MediaFile, Duration, Tracking and click
 * elements mean until that Extension closes. startDocument resets the per-document state, while
 * the context keeps its values between parses, so many context fields are written only while still
 * unset.
 */
package com.calrefen.android.plugin.sdk;

import android.graphics.Color;

import com.calrefen.android.sdk.YuMeAdSlotType;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that parses a VAST playlist into the current ad context.
 */
final class VastXmlHandler extends DefaultHandler {

	/** Flag indicating we should collect characters received in the
	 * {@link #characters(char[], int, int)} method call.*/
	private boolean collectingText = false;

	/**
	 * Holds the character data of the element being parsed. startElement does not clear it, so
	 * text before a child's start tag is carried into the child's text, where the trim drops plain
	 * whitespace. collectingText goes false on every end tag, so text a parent has after its last
	 * child is never gathered.
	 */
	private StringBuffer textBuffer = null;

	/****************************************************************************
	 * flags for significant xml elements seen so far
	 ****************************************************************************/

	boolean vastSeen = false;

	/**
	 * adSeen is what turns a second Ad into an abort; inlineSeen and wrapperSeen record which
	 * response shape this document has and steer linear capture.
	 */
	boolean adSeen = false;
	boolean inlineSeen = false;
	boolean wrapperSeen = false;
	/**
	 * Only the first VASTAdTagURI text of the document is kept; later ones are ignored.
	 */
	String adTagUri = null;

	/**
	 * These presence flags are set when the element opens and are cleared only by startDocument,
	 * so each records whether the element appeared anywhere in the document.
	 */
	boolean creativesSeen = false;
	boolean creativeSeen = false;
	/**
	 * Set only for a standard MediaFile that opens after an InLine element has been seen.
	 */
	boolean inlineMediaFileSeen = false;
	boolean nonLinearSeen = false;
	boolean linearSeen = false;

	/****************************************************************************
	 * Processing variables
	 ****************************************************************************/

	private AdContext context = null;
	/**
	 * True between the start and end of a standard Linear that is being captured. Duration,
	 * AdParameters, Tracking, ClickThrough, ClickTracking and MediaFile text reach currentLinear
	 * only while this holds.
	 */
	private boolean inLinear = false;
	/**
	 * Lower-cased event attribute of the open Tracking element. It is reset to empty after every
	 * end tag, so a Tracking element without a usable event attribute has its URL dropped.
	 */
	private String trackingEvent = "";
	private String mediaType = "";
	private String mediaDelivery = "";
	private boolean yumeExtension = false;
	/**
	 * Stays null when the MediaFile type is missing or not supported; endElement stores only a
	 * non-null file, so a rejected file never reaches a creative.
	 */
	private MediaFile currentMediaFile = null;
	/**
	 * A MediaFile already stored in an earlier standard Linear, found by id while inside the
	 * extension's Linear, so that extension attributes update the stored object in place.
	 */
	private MediaFile currentInteractiveFile = null;
	private LinearCreative currentLinear = null;
	/**
	 * The stored linear creative whose adId matches the AdID of the extension's enclosing
	 * Creative; null when none matches, which turns off the media-file refinement.
	 */
	private LinearCreative matchedLinear = null;
	/**
	 * Key under which the captured linear is stored. Integer.MAX_VALUE stands in when the Creative
	 * has no sequence attribute, so creatives without one share that key and only the first is
	 * kept.
	 */
	private Integer sequence = Integer.MAX_VALUE;
	private String creativeAdId = "";
	/**
	 * Set when the first Linear of a wrapper closes; from then on later Linear elements in the
	 * wrapper are skipped at their start tag.
	 */
	private boolean wrapperLinearFinished = false;
	private boolean inYumeLinear = false;

	/**
	 * Name from the most recent Macro start tag, used when that Macro closes. It is not cleared
	 * per macro, so a Macro without a name reuses the previous one.
	 */
	private String macroName = "";

	/**
	 * Media kind flags set as media files are accepted and not cleared until the next document, so
	 * more than one can be true at once.
	 */
	boolean imageMedia = false;
	boolean videoMedia = false;
	boolean interactiveMedia = false;

	/**
	 * Id attribute of this document's Ad, kept even when adContent already holds an earlier id; it
	 * is the ad id passed to Macros.addMacro.
	 */
	String adId = "";
	boolean hasMediaFile = false;
	/**
	 * Text of the last standard ClickThrough inside a captured Linear.
	 */
	String clickThroughUrl = "";
	String clickType = "";

	private Slate currentSlate = null;
	private CustomElement currentElement = null;
	/**
	 * inElement marks an Element inside a slate and inCustomElement a CustomElement under
	 * CustomElements. Several branches accept either, but ClickAction, StartTime and the
	 * element-close handling look at inElement alone.
	 */
	private boolean inElement = false;
	private boolean inCustomElement = false;

	/**
	 * Stays empty when the Vast element has no attributes, because the attribute block is skipped;
	 * it can become null when attributes exist but version is not among them.
	 */
	String vastVersion = "";

	/**
	 * Counts non-empty Impression URLs in this document only.
	 */
	int impressionCount = 0;

	private Survey currentSurvey = null;
	// Viewability Tracker
	private ViewabilityInfo viewability = null;

	/**
	 * Base constructor for the new VastXmlHandler object.
	 *
	 * @param context The current request context for this VAST runtime.
	 */
	public VastXmlHandler(AdContext context) {
		super();

		// The context must not be null: startDocument and every element handler dereference it.
		this.context = context;
	}

	/**
	 * Receive notification of the beginning of the document.
	 *
	 * @throws SAXException Never.
	 */
	@Override
	public final void startDocument() throws SAXException {

		// Each parse gets a fresh buffer; endDocument drops it again.
		textBuffer = new StringBuffer();

		// Every per-document flag is cleared so that values from an earlier parse with this
		// handler do not carry over; currentSlate, currentElement and inElement are left as they
		// were.
		vastSeen = false;

		adSeen = false;
		inlineSeen = false;
		wrapperSeen = false;
		adTagUri = null;

		yumeExtension = false;

		currentLinear = null;
		sequence = Integer.MAX_VALUE;
		wrapperLinearFinished = false;
		inLinear = false;
		nonLinearSeen = false;
		linearSeen = false;
		currentMediaFile = null;
		trackingEvent = "";
		mediaType = "";
		mediaDelivery = "";

		currentInteractiveFile = null;
		matchedLinear = null;
		creativeAdId = "";
		inYumeLinear = false;

		macroName = "";

		creativesSeen = false;
		creativeSeen = false;
		inlineMediaFileSeen = false;

		imageMedia = false;
		videoMedia = false;
		interactiveMedia = false;
		adId = "";
		hasMediaFile = false;
		clickThroughUrl = "";
		clickType = "";
		vastVersion = "";

		impressionCount = 0;

		currentSurvey = null;
		viewability = null;

		inCustomElement = false;

		// For prefetch requests the fill configuration is built once from fillParams. When an
		// earlier document already built it, it is kept, so the first-wins setters for filled,
		// unfilled and retry values keep the earlier values.
		if (context.isPrefetchRequest) {
			if (context.fillConfig == null) {
				context.fillConfig = new AdFillConfig();
				context.fillConfig.initialize(context.fillParams);
			}
		}
	}

	/**
	 * Receive notification of the end of the document
	 *
	 * @throws SAXException Never.
	 */
	@Override
	public final void endDocument() throws SAXException {
		// Releases the buffer; characters() checks for null before appending.
		textBuffer = null;
	}

	/**
	 * Receive notification of the start of an element.
	 *
	 * @param uri The Namespace URI, or the empty string if the element
	 * has no Namespace URI or if Namespace processing is not
	 * being performed.
	 * @param localName The local name (without prefix), or the
	 * empty string if Namespace processing is not being
	 * performed.
	 * @param qName The qualified name (with prefix), or the
	 * empty string if qualified names are not available.
	 * @param attributes The attributes attached to the element.  If
	 * there are no attributes, it shall be an empty
	 * Attributes object.
	 * @throws SAXException Any SAX exception, possibly
	 * wrapping another exception.
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Start collecting the text from the DOM TEXT node for this tag
		collectingText = true;

		/****************************************************************
		 * Document Structure - getting high level elements
		 ***************************************************************/
		if (qName.equalsIgnoreCase("vast")) {
			// Only a flag; the version attribute is read in the attribute block further down.
			vastSeen = true;
		} else if (qName.equalsIgnoreCase("ad")) {

			// check that we are only receiving the 1st Ad
			if (adSeen) {
				// Only the first Ad of a document is used: the throw ends the whole parse, and
				// what was already written to the context stays there.
				context.log.warn("Ignoring 2nd Ad onwards received in VAST playlist.");
				throw new VastAbortException();
			}

			adSeen = true;

			// only create the ad once
			if (context.ad == null) {
				// The Ad is created only when the context has none, so a later document parsed
				// with the same context adds to the same Ad.
				context.ad = new Ad();
				// Roll and banner slots number their ads from separate counters; any other slot
				// type leaves the id unset here.
				if (context.settings.adSlotType == YuMeAdSlotType.ROLL) {
					context.ad.id = ++context.idCounter;
				} else if (context.settings.adSlotType == YuMeAdSlotType.BANNER) {
					context.ad.id = ++context.bannerIdCounter;
				}
				// Records whether the ad came from a prefetch request.
				context.ad.isPF = context.isPrefetchRequest;
			}

		} else if (qName.equalsIgnoreCase("inline")) {
			// Marks that linears in this document come from an InLine response, which lets an
			// InLine Linear without media be discarded at its end tag.
			inlineSeen = true;
		} else if (qName.equalsIgnoreCase("wrapper")) {

			wrapperSeen = true;
			// Counts Wrapper elements over every document parsed with this context, not just this
			// one.
			context.wrapperCount += 1;
		} else if (qName.equalsIgnoreCase("linear")) {

			// Recorded for every Linear, whether or not the Linear is captured.
			linearSeen = true;

			// we ought only fetch the first linear creative and media file available
			if (!yumeExtension) {
				// In a wrapper, only the first Linear is captured; the early return also skips
				// attribute processing for this tag.
				if (wrapperSeen && wrapperLinearFinished) {
					return;
				}

				// Opens a new linear creative tagged with the AdID read from the enclosing
				// Creative's attributes.
				inLinear = true;
				currentLinear = new LinearCreative();
				currentLinear.adId = creativeAdId;

			} else {
				// Inside the extension a Linear does not create a creative; it points at one
				// already stored from the standard part of the response.
				inYumeLinear = true;

				// find the already parsed linear creative with the same ad id
				LinearCreative found = null;
				// Searches stored linears in insertion order and takes the first whose adId
				// matches the enclosing Creative's AdID, ignoring case.
				if (context.linearSequences != null && context.linearCreatives != null) {
					int size = context.linearSequences.size();
					for (int i = 0; i < size; i++) {
						Integer key = context.linearSequences.get(i);
						LinearCreative linear = context.linearCreatives.get(key);
						if (linear != null && linear.adId.equalsIgnoreCase(creativeAdId)) {
							found = linear;
							break;
						}
					}
				}
				// Null when nothing matches, so the extension's MediaFile entries then find no
				// file to update.
				matchedLinear = found;
			}

		} else if (qName.equalsIgnoreCase("nonlinear") || qName.equalsIgnoreCase("nonlinearads")) {
			nonLinearSeen = true;
		} else if (qName.equalsIgnoreCase("slates")) {

			// YuMe slates extension
			if (yumeExtension) {

				// A new Slates container replaces any previous one each time Slates opens; the Ad
				// exists by now because it is created at the Ad start tag.
				context.ad.slates = new Slates();
				context.resetSlates();
				context.ad.isSlate = true;

				// Extension Slates/CustomElements are mutually exclusive
				if (context.ad.customElements != null) {
					// Slates and custom elements exclude each other: custom elements parsed
					// earlier are dropped, and overlays, the timer display and more-info are
					// turned off.
					context.ad.overlaysEnabled = false;
					context.ad.adContent.active = false;
					context.ad.adContent.setDisplayMoreInfo(false);
					context.ad.customElements = null;
				}
			}

		} else if (qName.equalsIgnoreCase("customelements")) {

			// Cleared even outside the extension, so any CustomElements tag discards earlier
			// custom elements.
			context.ad.customElements = null;

			// we support custom elements only when slates is not supported
			if (yumeExtension && !context.ad.isSlate) {
				// initialize CustomElements array
				context.ad.customElements = new CustomElements();
				context.ad.overlaysEnabled = true;
			}

		} else if (qName.equalsIgnoreCase("element")) {

			// Element entries belong to the current slate; ids come from elementIdCounter, which
			// CustomElement entries share.
			currentElement = null;
			if (yumeExtension) {

				// create new Custom element
				currentElement = new CustomElement();
				currentElement.id = ++context.elementIdCounter;
				// Routes ClickAction, Duration, ClickThrough, ClickTracking and StartTime to this
				// element instead of the slate.
				inElement = true;

			}

		} else if (qName.equalsIgnoreCase("CustomElement")) {

			// CustomElement entries belong to the ad's CustomElements container rather than to a
			// slate.
			currentElement = null;
			// custom element inside customelements

			if (yumeExtension) {
				// create new Custom element
				currentElement = new CustomElement();
				currentElement.id = ++context.elementIdCounter;
				// Lets Region, StaticResource, FontStyle, Name and Type fill this element.
				inCustomElement = true;

			}

		} else if (qName.equalsIgnoreCase("creatives")) {
			creativesSeen = true;

		} else if (qName.equalsIgnoreCase("creative")) {
			creativeSeen = true;

		} else if (qName.equalsIgnoreCase("mediafile") && !yumeExtension) {

			// Only counts media files that open after an InLine element.
			if (inlineSeen) {
				inlineMediaFileSeen = true;
			}
		}

		/****************************************************************
		 * Process element attributes
		 ***************************************************************/
		if (attributes.getLength() > 0) {

			// VAST spec version
			if (qName.equalsIgnoreCase("vast")) {

				// Retrieve VAST version
				this.vastVersion = attributes.getValue("version");
			}

			// Ad id
			else if (qName.equalsIgnoreCase("ad")) {

				// Ensure the ad info exists
				AdContext.ensureAdInfo(context.ad);

				// The id is written to adContent only while it has none, so the first document's
				// id becomes the ad id, placement and tag.
				adId = attributes.getValue("id");

				// Only grab the ad id if none set yet
				if (context.ad.adContent.getAdId() == null) {

					// set ad id
					context.ad.adContent.setAdId(adId);
					// Placement and tag both reuse the Ad id.
					context.ad.adContent.setPlacement(adId);

					// set ad id
					context.ad.adContent.setTag(adId);
				}
			}

			// creative tracking pixel url
			else if (qName.equalsIgnoreCase("tracking")) {

				// The event is recorded only for a captured standard Linear or anywhere in the
				// extension; otherwise trackingEvent stays empty and endElement drops the URL.
				if ((inLinear && !wrapperLinearFinished) || yumeExtension) {

					trackingEvent = "";
					String value = attributes.getValue("event");
					if (StringUtils.isNotEmpty(value)) {
						trackingEvent = value.toLowerCase();
					}
				}
			}

			// video url
			else if (qName.equalsIgnoreCase("mediafile")) {

				// only for the active linear, or inside the yume extension
				if ((inLinear && (!wrapperLinearFinished)) || yumeExtension) {

					// This branch handles standard media files and extension media files outside
					// the extension's Linear, such as slate media.
					if (!inYumeLinear) {

						// Reset first so that an unsupported file leaves currentMediaFile null and
						// is not stored at its end tag.
						mediaDelivery = "";
						mediaType = "";
						currentMediaFile = null;

						String value = attributes.getValue("delivery");
						if (StringUtils.isNotEmpty(value)) {
							mediaDelivery = value;
						}

						value = attributes.getValue("type");
						if (StringUtils.isNotEmpty(value)) {
							mediaType = value.toLowerCase();

							// detect a potential mistake with the type
							if (mediaType.equalsIgnoreCase("video3gpp")) {
								// A type written as video3gpp is rewritten to video/3gpp before
								// the support check.
								mediaType = "video/3gpp";
							}

							// only keep supported media types and javascript
							if (context.settings.mediaSupport.isSupported(mediaType) || mediaType.equalsIgnoreCase("application/x-javascript")) {
								hasMediaFile = true;
								currentMediaFile = new MediaFile();
								currentMediaFile.setDelivery(mediaDelivery);
								currentMediaFile.setType(mediaType);

								value = attributes.getValue("bitrate");
								if (StringUtils.isNotEmpty(value)) {
									currentMediaFile.setBitrate(StringUtils.toInt(value));
								}

								value = attributes.getValue("id");
								if (StringUtils.isNotEmpty(value)) {
									currentMediaFile.setId(value);
								}

								value = attributes.getValue("size");
								if (StringUtils.isNotEmpty(value)) {
									currentMediaFile.setSize(StringUtils.toInt(value));
								}

								value = attributes.getValue("width");
								if (StringUtils.isNotEmpty(value)) {
									currentMediaFile.setWidth(StringUtils.toInt(value));
								}

								value = attributes.getValue("height");
								if (StringUtils.isNotEmpty(value)) {
									currentMediaFile.setHeight(StringUtils.toInt(value));
								}

								value = attributes.getValue("scalable");
								if (StringUtils.isNotEmpty(value)) {
									// Only the text true, in any case, enables scaling; any other
									// non-empty value sets false.
									currentMediaFile.setScalable(value.equalsIgnoreCase("true"));
								}

								value = attributes.getValue("maintainAspectRatio");
								if (StringUtils.isNotEmpty(value)) {
									currentMediaFile.setMaintainAspectRatio(value.equalsIgnoreCase("true"));
								}

								value = attributes.getValue("apiFramework");
								// MRAID and VPAID files mark the ad as interactive and return
								// before the image or video check, so they set neither imageMedia
								// nor videoMedia.
								if (StringUtils.isNotEmpty(value) && value.equalsIgnoreCase("mraid")) {

									context.ad.isMraid = true;
									interactiveMedia = true;

									currentMediaFile.setApiFramework("mraid");
									return;
								} else if (StringUtils.isNotEmpty(value) && value.equalsIgnoreCase("vpaid")) {

									context.ad.isVpaid = true;
									interactiveMedia = true;

									currentMediaFile.setApiFramework("vpaid");
									return;
								}

								// detect if the asset is an image or video
								if (mediaType.contains("image/")) {
									imageMedia = true;
									return;
								}

								// Every other kept type counts as video, including
								// application/x-javascript without an apiFramework.
								videoMedia = true;
							}
						}
					} else {

						// Inside the extension's Linear a MediaFile names a stored file by id; the
						// match uses the first file in matchedLinear's creative with the same id,
						// ignoring case. When the id is empty the previous match in this Linear
						// stays in effect.
						String value = attributes.getValue("id");
						if (StringUtils.isNotEmpty(value)) {
							currentInteractiveFile = null;

							if (matchedLinear != null && matchedLinear.creative != null) {
								ArrayList<MediaFile> mediaFiles = matchedLinear.creative.getMediaFiles();

								if (mediaFiles != null) {
									int size = mediaFiles.size();
									for (int i = 0; i < size; i++) {
										MediaFile file = mediaFiles.get(i);
										if (file != null && file.getId().equalsIgnoreCase(value)) {
											currentInteractiveFile = file;
											break;
										}
									}
								}
							}
						}

						// Size and displayPlacementType overwrite the values on the stored file,
						// and only when a file was matched.
						value = attributes.getValue("size");
						if (StringUtils.isNotEmpty(value) && currentInteractiveFile != null) {
							currentInteractiveFile.setSize(StringUtils.toInt(value));
						}

						value = attributes.getValue("displayPlacementType");
						if (StringUtils.isNotEmpty(value) && currentInteractiveFile != null) {
							currentInteractiveFile.setPlacementType(value);
						}

					}
				}
			}

			/************************************************************
			 * Extension elements & slates
			 ***********************************************************/
			// YuMe Extension Attribute Format
			else if (qName.equalsIgnoreCase("extension")) {

				// Only an Extension whose type equals the recognised extension name, ignoring
				// case, turns on extension parsing; other Extension blocks are read as standard
				// VAST.
				String value = attributes.getValue("type");
				if (value != null && value.equalsIgnoreCase("yume")) {
					yumeExtension = true;
				}
			}

			// Macros
			else if (qName.equalsIgnoreCase("macros")) {

				// Macro support comes from this attribute and needs extended features; absent or
				// empty, the ad's earlier setting stays.
				if (yumeExtension && context.extendedFeatures) {
					String value = attributes.getValue("support");
					if (StringUtils.isNotEmpty(value)) {
						context.ad.macrosSupported = value.equalsIgnoreCase("true");
					}
				}

				// Macro
			} else if (qName.equalsIgnoreCase("macro")) {

				// check the macros tag has support as true
				if (yumeExtension && context.extendedFeatures && context.ad.macrosSupported) {
					// Remembers the macro name for the text handled in endElement.
					String name = attributes.getValue("name");
					if (StringUtils.isNotEmpty(name)) {
						macroName = name;
					}
				}

				// Creative
			} else if (qName.equalsIgnoreCase("creative")) {
				// Sequence and AdID are reset for each Creative with attributes. Because this
				// block runs only for elements with at least one attribute, a Creative with none
				// keeps the sequence and AdID of the one before it.
				sequence = Integer.MAX_VALUE;

				String value = attributes.getValue("sequence");
				if (StringUtils.isNotEmpty(value)) {
					// For example, sequence="2" stores this creative's linear under key 2.
					sequence = StringUtils.toInt(value);
				}

				creativeAdId = "";

				value = attributes.getValue("AdID");
				if (StringUtils.isNotEmpty(value)) {
					creativeAdId = value;
				}

				// Slates
			} else if (qName.equalsIgnoreCase("slate")) {

				// A slate is built only inside the extension; its internal id comes from
				// idCounter, the same counter roll ads use.
				currentSlate = null;
				// we support slates only when proprietary extension active
				if (yumeExtension) {

					currentSlate = new Slate();
					currentSlate.id = ++context.idCounter;

					String value = attributes.getValue("id");
					if (StringUtils.isNotEmpty(value)) {
						currentSlate.setSlateId(value);
					}

					value = attributes.getValue("next");
					if (StringUtils.isNotEmpty(value)) {
						currentSlate.setTarget(value);
					}

					// The slate is registered both in the ordered id list and in the map keyed by
					// its slate id attribute.
					String slateId = currentSlate.getSlateId();

					// add to slates array and map
					context.ad.slates.addSlateId(slateId);
					context.ad.slates.putSlate(currentSlate, slateId);
				}

				// Click Action
			} else if (qName.equalsIgnoreCase("clickaction")) {

				// we support slates only when proprietary extension enabled
				if (yumeExtension) {

					// ClickAction attributes go to the Element when inElement is set and to the
					// current slate otherwise, including inside a CustomElement.
					String value = attributes.getValue("slateId");
					if (StringUtils.isNotEmpty(value)) {
						if (!inElement) {
							currentSlate.setLinkedSlateId(value);
						} else {
							currentElement.setLinkedSlateId(value);
						}
					}

					value = attributes.getValue("transitionEffect");
					if (StringUtils.isNotEmpty(value)) {
						if (!inElement) {
							currentSlate.setTransitionEffect(parseTransitionEffect(value));
						} else {
							currentElement.setEffect(parseTransitionEffect(value));
						}
					}

					/***********************************************************
					 * Relative Properties
					 **********************************************************/

					if (inElement) {
						// PhoneNumber property
						value = attributes.getValue("phoneNumber");
						// Only an Element takes a phone number, for its call action.
						if (StringUtils.isNotEmpty(value)) {
							currentElement.setCallNumber(value);
						}
					}

				}

				// Custom Elements Position of elements
			} else if (qName.equalsIgnoreCase("region")) {

				// Region attributes position an element as percentages of the view, plus z-index
				// and position within the region.
				if (yumeExtension && (inElement || inCustomElement)) {

					/***********************************************************
					 * Relative Properties
					 **********************************************************/

					// Retrieve region for Custom elements
					String value = attributes.getValue("xPercentage");
					if (StringUtils.isNotEmpty(value)) {
						currentElement.setXPercent(StringUtils.toInt(value));
					}

					value = attributes.getValue("yPercentage");
					if (StringUtils.isNotEmpty(value)) {
						currentElement.setYPercent(StringUtils.toInt(value));
					}

					value = attributes.getValue("heightPercentage");
					if (StringUtils.isNotEmpty(value)) {
						currentElement.setHeightPercent(StringUtils.toInt(value));
					}

					value = attributes.getValue("widthPercentage");
					if (StringUtils.isNotEmpty(value)) {
						currentElement.setWidthPercent(StringUtils.toInt(value));
					}

					value = attributes.getValue("zIndex");
					if (StringUtils.isNotEmpty(value)) {
						currentElement.setZIndex(StringUtils.toInt(value));
					}

					value = attributes.getValue("position");
					if (StringUtils.isNotEmpty(value)) {

						currentElement.setPositionInRegion(StringUtils.toInt(value));
					}

				}

			} else if (qName.equalsIgnoreCase("staticresource")) {

				if (yumeExtension && (inElement || inCustomElement)) {
					/***********************************************************
					 * Relative Properties
					 **********************************************************/

					// Retrieve staticResource File Size info
					String value = attributes.getValue("creativeType");
					// The creative type is stored only when mediaSupport accepts it. An element
					// without a creative type gets no URL from its StaticResource text and is
					// discarded at its end tag.
					if (StringUtils.isNotEmpty(value) && context.settings.mediaSupport.isSupported(value)) {
						currentElement.setCreativeType(value);

						value = attributes.getValue("size");
						if (StringUtils.isNotEmpty(value)) {
							currentElement.setSize(StringUtils.toInt(value));
						}

					}

				}

			} else if (qName.equalsIgnoreCase("fontstyle")) {

				if (yumeExtension && (inElement || inCustomElement)) {
					/***********************************************************
					 * Relative Properties
					 **********************************************************/

					// Retrieve fontStyle info
					String value = attributes.getValue("color");
					// Color.parseColor reads forms such as #RRGGBB or #AARRGGBB; when it throws,
					// the error is logged and a fixed fallback colour is used.
					if (StringUtils.isNotEmpty(value)) {
						int color;
						try {
							color = Color.parseColor(value);
						} catch (Exception pe) {
							context.log.error("Exception while Parsing Color - Invalid Color String.");
							color = 0xFFFFFFFF;
						}

						currentElement.setTextColor(color);
					}
				}

			} else if (qName.equalsIgnoreCase("survey")) {
				// A survey is built only inside the extension, with extended features and a survey
				// manager; the recognised provider name is normalised to lower case, other
				// providers are stored as written.
				if (yumeExtension && context.extendedFeatures && context.settings.surveyManager != null) {
					currentSurvey = null;
					currentSurvey = new Survey();
					if (attributes.getValue("provider") != null) {
						if (attributes.getValue("provider").equalsIgnoreCase("yume")) {
							currentSurvey.provider = "yume";
						} else {
							currentSurvey.provider = attributes.getValue("provider");
						}
					}

					// pread and postad select the pre-ad or post-ad survey id; any other position
					// leaves the id as Survey sets it.
					if (attributes.getValue("position") != null) {
						if (attributes.getValue("position").equalsIgnoreCase("pread")) {
							currentSurvey.id = AdPlaybackManager.PRE_AD_TYPE;
						} else if (attributes.getValue("position").equalsIgnoreCase("postad")) {
							currentSurvey.id = AdPlaybackManager.POST_AD_TYPE;
						}

					}

					// A timeout that fails to parse is logged and stays 0; only a positive value
					// becomes completeInterval.
					if (attributes.getValue("timeout") != null) {
						int timeout = 0;
						try {
							timeout = Integer.parseInt(attributes.getValue("timeout"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							context.log.error(" Log :  NumberFormatException ");
						}

						if (timeout > 0) {
							currentSurvey.completeInterval = timeout;
						}

					}
				}

			} else if (qName.equalsIgnoreCase("viewabilitytracker")) {

				// Viewability needs the extension and extended features; the object is attached to
				// the ad only at the end tag when tracker text exists.
				if (yumeExtension && context.extendedFeatures) {
					viewability = null;

					viewability = new ViewabilityInfo();
					String value = attributes.getValue("ycpv");
					// For example, ycpv="50" gives 50, while a missing value, 0 or -1 falls back
					// to the context default.
					int minimumMRCPercent = context.defaultMrcPercentage;
					if (StringUtils.isNotEmpty(value)) {
						minimumMRCPercent = StringUtils.toInt(value);
						if (minimumMRCPercent == -1 || minimumMRCPercent == 0) {
							minimumMRCPercent = context.defaultMrcPercentage;
						}
					}

					viewability.setMinReqMRCPercentage(minimumMRCPercent);

					// ycpd follows the same rule: a missing value, 0 or -1 uses the context
					// default duration.
					int minimumMRCTime = context.defaultMrcDurationSecs;
					value = attributes.getValue("ycpd");
					if (StringUtils.isNotEmpty(value)) {
						minimumMRCTime = StringUtils.toInt(value);
						if (minimumMRCTime == -1 || minimumMRCTime == 0) {
							minimumMRCTime = context.defaultMrcDurationSecs;
						}
					}

					viewability.setMinReqMRCDurationSecs(minimumMRCTime);

				}
			} // attribute checks

		} // attributes length check

	} // start element

	/**
	 * Receive notification of the end of an element. Collect any text contents
	 *
	 * @param uri The Namespace URI, or the empty string if the element
	 * has no Namespace URI or if Namespace processing is not
	 * being performed.
	 * @param localName The local name (without prefix), or the
	 * empty string if Namespace processing is not being
	 * performed.
	 * @param qName The qualified name (with prefix), or the
	 * empty string if qualified names are not available.
	 *
	 * @throws SAXException Any SAX exception, possibly
	 * wrapping another exception.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {

		// We have now exited the Dom TEXT node on this tag
		collectingText = false;

		// obtain the text for the current tag
		String sBuffer = null;
		// Text is trimmed, so whitespace-only content counts as no text and falls through to the
		// no-text closures below.
		if (textBuffer != null && textBuffer.length() > 0) {
			sBuffer = textBuffer.toString().trim();
		}

		// Is there text to process?
		if (StringUtils.isNotEmpty(sBuffer)) {

			// only process once an ad exists
			if (context.ad != null) {

				// wrapper redirect url
				if (qName.equalsIgnoreCase("vastadtaguri")) {
					// First VASTAdTagURI wins; a wrapper normally carries one redirect URI.
					if (adTagUri == null) {
						adTagUri = sBuffer;
					}
				}

				/****************************************************************
				 * basic elements
				 ***************************************************************/

				// duration in seconds from hh:mm:ss
				else if (qName.equalsIgnoreCase("duration")) {
					// A standard Duration applies only to the captured Linear, converted from
					// hh:mm:ss to seconds.
					if (!yumeExtension) {
						if (inLinear && (!wrapperLinearFinished)) {

							if (currentLinear != null && currentLinear.duration == null) {
								currentLinear.duration = new Duration();
							}
							// A Duration object is created on first use.
							currentLinear.duration.setSeconds(parseDuration(sBuffer));
						}
					} else {
						// In the extension, Duration times the current Element when inElement is
						// set, else the current slate.
						if (!inElement) {
							currentSlate.setDuration(parseDuration(sBuffer));
						} else {
							currentElement.setDuration(parseDuration(sBuffer));
						}
					}
				}
				// ad parameters
				else if (qName.equalsIgnoreCase("adparameters")) {

					// AdParameters of the captured standard Linear becomes the ad's creative data.
					if (!yumeExtension && inLinear && (!wrapperLinearFinished)) {
						AdContext.ensureAdInfo(context.ad);
						context.ad.adContent.setCreativeData(sBuffer);
					}
				}

				// ad error url
				else if (qName.equalsIgnoreCase("error")) {

					// With extended features only the first error URL is kept, on the context and
					// as the landing URL; otherwise every Error URL is appended as an error
					// tracker.
					AdContext.ensureAdTracking(context.ad);
					TrackingEvents trackingEvents = context.ad.trackingEvents;

					if (context.extendedFeatures) {

						if (context.errorUrl == null) {
							context.errorUrl = sBuffer;

							trackingEvents.setLandingUrl(sBuffer);
						}
					} else {

						// add to error events collection
						trackingEvents.addUrl(TrackerEvent.ERROR, sBuffer);
					}

				} else if (qName.equalsIgnoreCase("survey")) {

					// Only a survey from the recognised provider is stored; its URL can override
					// timings through query parameters, and it is keyed by position id, so a later
					// survey at the same position replaces the earlier one.
					if (yumeExtension && context.extendedFeatures) {
						if (context.settings.surveyManager != null && currentSurvey.provider != null && currentSurvey.provider.toLowerCase().equals("yume")) {
							currentSurvey.url = sBuffer;
							// Each query value found is parsed as an integer and overrides the
							// value set at the start tag.
							String value = StringUtils.getQueryParameter(currentSurvey.url, "yume_request_timeout");
							if (value != null)
								currentSurvey.timeout = Integer.parseInt(value);
							value = StringUtils.getQueryParameter(currentSurvey.url, "yume_load_timeout");
							if (value != null)
								currentSurvey.shownInterval = Integer.parseInt(value);
							value = StringUtils.getQueryParameter(currentSurvey.url, "yume_interaction_timeout");
							if (value != null)
								currentSurvey.interactionInterval = Integer.parseInt(value);

							if (context.ad.surveys == null) {
								context.ad.surveys = new HashMap<>();
							}
							context.ad.surveys.put(currentSurvey.id, currentSurvey);
						}
					} else {
						// Survey text outside the extension, or without extended features, is
						// treated as a survey tracking URL instead.
						AdContext.ensureAdTracking(context.ad);
						context.ad.trackingEvents.addUrl(TrackerEvent.SURVEY, sBuffer);
					}
				} else if (qName.equalsIgnoreCase("impression")) {
					// Every Impression URL is appended, from wrappers and inline documents alike.
					impressionCount++;
					AdContext.ensureAdTracking(context.ad);
					context.ad.trackingEvents.addUrl(TrackerEvent.IMPRESSION, sBuffer);
				} else if (qName.equalsIgnoreCase("tracking")) {
					// A Tracking element with no recognised-context event attribute leaves
					// trackingEvent empty, and its URL is skipped.
					if (!trackingEvent.equals("")) {

						TrackingEvents trackingEvents = null;

						// Standard tracking goes to the captured linear; extension tracking goes
						// to the current slate and is dropped when there is none.
						if (!yumeExtension) {
							if ((inLinear) && (!wrapperLinearFinished) && (currentLinear != null)) {
								AdContext.ensureLinearTracking(currentLinear);
								trackingEvents = currentLinear.trackingEvents;
							}
						} else {
							AdContext.ensureSlateTracking(currentSlate);
							if (currentSlate != null) {
								trackingEvents = currentSlate.trackingEvents;
							}
						}

						if (trackingEvents != null) {
							// Event names map to tracker slots: start to ZERO, firstQuartile to
							// TWENTYFIVE, midpoint to FIFTY, thirdQuartile to SEVENTYFIVE,
							// complete to HUNDRED. Any event name not listed here is dropped.
							if (trackingEvent.equalsIgnoreCase("creativeview")) {
								trackingEvents.addUrl(TrackerEvent.CREATIVEVIEW, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("start")) {
								trackingEvents.addUrl(TrackerEvent.ZERO, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("firstquartile")) {
								trackingEvents.addUrl(TrackerEvent.TWENTYFIVE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("midpoint")) {
								trackingEvents.addUrl(TrackerEvent.FIFTY, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("thirdquartile")) {
								trackingEvents.addUrl(TrackerEvent.SEVENTYFIVE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("complete")) {
								trackingEvents.addUrl(TrackerEvent.HUNDRED, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("expand")) {
								trackingEvents.addUrl(TrackerEvent.EXPAND, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("collapse")) {
								trackingEvents.addUrl(TrackerEvent.COLLAPSE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("fullscreen")) {
								trackingEvents.addUrl(TrackerEvent.FULLSCREEN, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("close")) {
								trackingEvents.addUrl(TrackerEvent.CLOSE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("pause")) {
								trackingEvents.addUrl(TrackerEvent.PAUSE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("resume")) {
								trackingEvents.addUrl(TrackerEvent.RESUME, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("acceptInvitation")) {
								trackingEvents.addUrl(TrackerEvent.ACCEPTINVITATION, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("mute")) {
								trackingEvents.addUrl(TrackerEvent.MUTE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("unmute")) {
								trackingEvents.addUrl(TrackerEvent.UNMUTE, sBuffer);

							} else if (trackingEvent.equalsIgnoreCase("skip")) {
								trackingEvents.addUrl(TrackerEvent.SKIP, sBuffer);

							}
						}
					}
				}

				/****************************************************************
				 * Custom elements / Slates
				 ***************************************************************/

				// landing page, click through/call to action url
				else if (qName.equalsIgnoreCase("clickthrough")) {

					// ClickThrough sets the click URL of the captured linear or the current slate;
					// inside an Element it instead becomes the element's own click URL.
					TrackingEvents trackingEvents = null;
					if (!yumeExtension) {
						if (inLinear && !wrapperLinearFinished) {
							AdContext.ensureLinearTracking(currentLinear);
							trackingEvents = currentLinear.trackingEvents;
							// The URL is also kept on the handler for the standard case.
							clickThroughUrl = sBuffer;
						}
					} else {
						if (!inElement) {
							AdContext.ensureSlateTracking(currentSlate);
							trackingEvents = currentSlate.trackingEvents;
						} else {
							currentElement.setClickUrl(sBuffer);
						}
					}

					if (!inElement) {
						if (trackingEvents != null) {
							trackingEvents.setClickUrl(sBuffer);
						}
					}

				}
				// Click Tracking
				else if (qName.equalsIgnoreCase("clicktracking")) {

					// ClickTracking URLs are appended as click trackers to the linear or slate;
					// inside an Element they go to the element's own list.
					TrackingEvents trackingEvents = null;
					if (!yumeExtension) {
						if (inLinear && (!wrapperLinearFinished)) {
							AdContext.ensureLinearTracking(currentLinear);
							trackingEvents = currentLinear.trackingEvents;
						}
					} else {

						if (!inElement) {
							AdContext.ensureSlateTracking(currentSlate);

							if (currentSlate != null) {
								trackingEvents = currentSlate.trackingEvents;
							}
						} else {
							currentElement.addClickTracker(sBuffer);
						}
					}

					if (!inElement) {
						if (trackingEvents != null) {
							trackingEvents.addUrl(TrackerEvent.CLICK, sBuffer);
						}
					}

				}

				// creative media url
				else if (qName.equalsIgnoreCase("mediafile")) {

					// A standard MediaFile with text is stored on the captured linear, creating
					// its creative on first use.
					if (!yumeExtension) {
						if (inLinear && (!wrapperLinearFinished) && currentMediaFile != null) {
							AdContext.ensureLinearCreative(currentLinear);
							currentMediaFile.setUrl(sBuffer);
							currentLinear.creative.addMediaFile(currentMediaFile);
						}
					} else {
						// In the extension, a kept media file goes to the current slate's
						// creative, which is created on first use.
						if (currentMediaFile != null) {

							if (currentSlate != null && currentSlate.creative == null) {
								currentSlate.creative = new AdCreative();
							}
							currentMediaFile.setUrl(sBuffer);

							currentSlate.creative.addMediaFile(currentMediaFile);

						}
					}
				}

				/************************************************************
				 * YuMe Extensions
				 ***********************************************************/

				else if (qName.equalsIgnoreCase("filled")) {

					// Filled and unfilled URLs need a fill configuration, which startDocument
					// builds for prefetch requests; the first URL set wins.
					if (yumeExtension) {

						if (context.fillConfig != null) {

							if (context.fillConfig.getFilledUrl() == null) {
								context.fillConfig.setFilledUrl(sBuffer);
							}
						}
					}

				} else if (qName.equalsIgnoreCase("unfilled")) {

					if (yumeExtension) {

						if (context.fillConfig != null) {

							if (context.fillConfig.getUnfilledUrl() == null) {
								context.fillConfig.setUnfilledUrl(sBuffer);
							}
						}
					}

				} else if (qName.equalsIgnoreCase("viewabilitytracker")) {

					// The viewability object is attached to the ad only here, once tracker text is
					// present.
					if(yumeExtension && viewability!=null) {
						viewability.setMRCTracker(sBuffer);
						context.ad.viewability = viewability;
					}

				} else if (qName.equalsIgnoreCase("maxtrackers")) {

					if (yumeExtension) {

						// -1 means not set; a value already set, or a limit marked fixed, is not
						// overridden by the response.
						if (context.maxTrackers == -1 && !context.isMaxTrackersFixed()) {
							context.maxTrackers = StringUtils.toInt(sBuffer);
						}

					}

				} else if (qName.equalsIgnoreCase("maxwrappers")) {

					if (yumeExtension) {

						if (context.maxWrappers == -1 && !context.isMaxWrappersFixed()) {
							context.maxWrappers = StringUtils.toInt(sBuffer);
						}

					}
				} else if (qName.equalsIgnoreCase("maxwrapperretry")) {

					if (yumeExtension) {

						// Unlike the tracker and wrapper limits, the retry count has no fixed
						// check, only the -1 unset test.
						if (context.maxWrapperRetry == -1) {
							context.maxWrapperRetry = StringUtils.toInt(sBuffer);
						}

					}

				} else if (qName.equalsIgnoreCase("prefetchcallbackinterval")) {

					if (yumeExtension) {

						if (context.fillConfig != null) {

							// A negative interval means unset; the hh:mm:ss text becomes seconds.
							if (context.fillConfig.getPrefetchCallbackInterval() < 0) {
								context.fillConfig.setPrefetchCallbackInterval(parseDuration(sBuffer));
							}
						}
					}

				} else if (qName.equalsIgnoreCase("expirationtime")) {
					if (yumeExtension) {
						AdContext.ensureAdInfo(context.ad);

						// The expiration time is set only while still negative, so the first
						// document that carries one decides it.
						if (context.ad.adContent.getExpirationTime() < 0) {
							context.ad.adContent.setExpirationTime(parseDuration(sBuffer));
						}
					}

				} else if (qName.equalsIgnoreCase("creativeretryinterval")) {
					if (yumeExtension) {
						if (context.fillConfig != null) {
							// Retry interval and retry attempts follow the same first-wins rule on
							// the fill configuration.
							if (context.fillConfig.getCreativeRetryInterval() < 0) {
								context.fillConfig.setCreativeRetryInterval(parseDuration(sBuffer));
							}
						}
					}

				} else if (qName.equalsIgnoreCase("creativeretryattempts")) {
					if (yumeExtension) {
						if (context.fillConfig != null) {
							if (context.fillConfig.getCreativeRetryAttempts() < 0) {
								context.fillConfig.setCreativeRetryAttempts(StringUtils.toInt(sBuffer));
							}
						}
					}
				}

				/****************************************************************
				 * Slates
				 ***************************************************************/
				else if (qName.equalsIgnoreCase("controlbaractivetime")) {

					if (yumeExtension) {
						// The control bar active time of the current slate, in seconds.
						currentSlate.setCbInterval(parseDuration(sBuffer));

					}

				} else if (qName.equalsIgnoreCase("orientation")) {

					// Orientation applies to the current slate when one exists, else to the whole
					// ad.
					if (yumeExtension) {
						if (currentSlate != null) {
							currentSlate.orientation = parseOrientation(sBuffer);
						} else {
							AdContext.ensureAdInfo(context.ad);
							context.ad.adContent.orientation = parseOrientation(sBuffer);
						}
					}

				} else if (qName.equalsIgnoreCase("useraction")) {

					if (yumeExtension) {
						// UserAction text is stored as the slate's trigger.
						currentSlate.setTrigger(sBuffer);
					}

				} else if (qName.equalsIgnoreCase("clickaction")) {

					// ClickAction text names the action; at the Element end tag it can override
					// the action derived from the element name.
					if (yumeExtension) {
						if (!inElement) {
							currentSlate.setAction(sBuffer);
						} else {
							currentElement.setClickAction(sBuffer);
						}
					}

					// Custom Elements

					// Name of the custom Element
				} else if (qName.equalsIgnoreCase("name")) {

					// The name later decides the element's action through parseElementAction.
					if (yumeExtension && (inElement || inCustomElement)) {
						currentElement.setName(sBuffer);

					}

					// Type of the element
				} else if (qName.equalsIgnoreCase("type")) {
					if (yumeExtension && (inElement || inCustomElement)) {

						// Unrecognised type text falls back to ZONE_OVERLAY, the same as custom
						// overlay banner.
						ElementType elementType = ElementType.ZONE_OVERLAY;
						if (StringUtils.isNotEmpty(sBuffer)) {
							if (sBuffer.equalsIgnoreCase("custom overlay banner")) {
								elementType = ElementType.ZONE_OVERLAY;
							} else if (sBuffer.equalsIgnoreCase("timer")) {
								elementType = ElementType.TIMER;
							} else if (sBuffer.equalsIgnoreCase("flip action")) {
								elementType = ElementType.FLIP_ACTION;
							} else if (sBuffer.equalsIgnoreCase("buttons/icons")) {
								elementType = ElementType.BUTTONS_ICONS;
							} else if (sBuffer.equalsIgnoreCase("display")) {
								elementType = ElementType.DISPLAY;
							} else if (sBuffer.equalsIgnoreCase("control")) {
								elementType = ElementType.CONTROL;
							}
						}

						currentElement.setType(elementType);

					}

					// Position of the Element
				} else if (qName.equalsIgnoreCase("region")) {
					if (yumeExtension && (inElement || inCustomElement)) {

						// Retrieve region for Custom elements
						ElementPosition position = ElementPosition.NONE;
						if (StringUtils.isNotEmpty(sBuffer)) {
							if (sBuffer.equalsIgnoreCase("top_left")) {
								position = ElementPosition.TOP_LEFT;
							} else if (sBuffer.equalsIgnoreCase("top_right")) {
								position = ElementPosition.TOP_RIGHT;
							} else if (sBuffer.equalsIgnoreCase("bottom_left")) {
								position = ElementPosition.BOTTOM_LEFT;
							} else if (sBuffer.equalsIgnoreCase("bottom_right")) {
								position = ElementPosition.BOTTOM_RIGHT;
							}
						}

						currentElement.position = position;

					}

					// Static Resource
				} else if (qName.equalsIgnoreCase("staticresource")) {

					if (yumeExtension && (inElement || inCustomElement)) {
						// Retrieving text for this tag
						if (currentElement.getCreativeType() != null) {
							currentElement.setUrl(sBuffer);
						}

					}

					// Element StartTime
				} else if (qName.equalsIgnoreCase("starttime")) {
					// StartTime applies to slate Elements only, not to CustomElement entries.
					if (yumeExtension && inElement) {
						currentElement.setStartTime(parseDuration(sBuffer));

					}

				} else if (qName.equalsIgnoreCase("displaymoreinfo")) {
					// More-info display is on only for the text true, ignoring case.
					if (yumeExtension) {
						AdContext.ensureAdInfo(context.ad);
						context.ad.adContent.setDisplayMoreInfo(sBuffer.equalsIgnoreCase("true"));
					}

				} else if (qName.equalsIgnoreCase("displaytimer")) {
					// Any non-empty DisplayTimer text turns the timer display on; the value itself
					// is not read.
					if (yumeExtension) {
						AdContext.ensureAdInfo(context.ad);
						context.ad.adContent.active = true;
					}

					// check if the macro tag is enabled through macros support - for every macro
				} else if (qName.equalsIgnoreCase("macro")) {

					// Macros are registered with the remembered name, the text as value and this
					// document's Ad id.
					if (yumeExtension && context.extendedFeatures && context.ad.macrosSupported) {
						Macros.addMacro(macroName, sBuffer, adId);

					}
				} else if (qName.equalsIgnoreCase("clicktype")) {
					// ClickType text is stored both before and after the Ad exists.
					if (yumeExtension)
						clickType = sBuffer;

				}

				/****************************************************************
				 * no ad created yet
				 ***************************************************************/

			} else if (qName.equalsIgnoreCase("error")) {

				// store the first error url
				if (context.errorUrl == null) {
					// Before any Ad exists, the first error URL still goes to the context.
					context.errorUrl = sBuffer;
				}
			} else if (qName.equalsIgnoreCase("clicktype")) {
				if (yumeExtension)
					clickType = sBuffer;

			}

		} // buffer check

		/********************************************************************
		 * Element closures (no associated text)
		 *******************************************************************/
		else if (qName.equalsIgnoreCase("extension")) {

			// Ends extension mode, so elements after the Extension are read as standard VAST
			// again.
			if (yumeExtension) {
				yumeExtension = false;
			}
		}

		// video url
		else if (qName.equalsIgnoreCase("mediafile")) {

			// A captured MediaFile with no text is still added to the linear, carrying that empty
			// or null URL.
			if (inLinear && (!wrapperLinearFinished) && currentMediaFile != null) {
				AdContext.ensureLinearCreative(currentLinear);
				currentMediaFile.setUrl(sBuffer);
				currentLinear.creative.addMediaFile(currentMediaFile);
			}
		} else if (qName.equalsIgnoreCase("linear")) {

			// The first Linear of a wrapper marks the wrapper's linear as finished, so later
			// wrapper linears are skipped.
			if (!yumeExtension) {

				if (wrapperSeen && (!wrapperLinearFinished)) {
					wrapperLinearFinished = true;
				}

				// In an InLine response a Linear that gathered no media file has no creative and
				// is discarded.
				if (inlineSeen && currentLinear.creative == null) {
					currentLinear = null;
				}

				if (currentLinear != null) {

					if (context.linearCreatives == null) {
						// creative list
						context.linearCreatives = new HashMap<>();
					}

					// The first linear for each sequence wins. For example, two Creative entries
					// with sequence 1 leave only the first, and the sequence list keeps insertion
					// order for the extension lookup.
					if (!context.linearCreatives.containsKey(sequence)) {
						context.linearCreatives.put(sequence, currentLinear);
						if (context.linearSequences == null) {
							// sequence list
							context.linearSequences = new ArrayList<>();
						}

						context.linearSequences.add(sequence);
					}
				}

				// Closing the Linear stops tracking, duration and media text from reaching
				// currentLinear.
				inLinear = false;

			} else {
				// The end of the extension's Linear clears the match, so a later extension Linear
				// starts its search again.
				inYumeLinear = false;
				matchedLinear = null;
				currentInteractiveFile = null;
			}
		} else if (qName.equalsIgnoreCase("customelements")) {

			// custom elements are present, so enable the timer display
			if (context.ad.customElements != null && context.ad.customElements.getElements() != null) {

				AdContext.ensureAdInfo(context.ad);
				context.ad.adContent.active = true;
			}

		} else if (qName.equalsIgnoreCase("element")) {

			// elements belong to a slate
			if (yumeExtension && (inElement)) {

				// An Element is added to the current slate only when it has a creative type;
				// otherwise it is dropped.
				if (currentElement != null) {

					if (currentSlate != null) {

						if (currentElement.getCreativeType() != null) {
							// The action starts from the element name; for example, moreinfo gives
							// MOREINFO.
							currentElement.action = parseElementAction(currentElement.getName());

							// the click action overrides the action from the name
							String clickAction = currentElement.getClickAction();
							ElementAction action = currentElement.action;
							if (StringUtils.isNotEmpty(clickAction)) {
								// ClickAction overrides the name-based action, except that
								// link_to_slate applies only when the name gave NONE. For example,
								// name moreinfo with link_to_slate stays MOREINFO, while go_to_url
								// always gives GOTOURL.
								if (clickAction.equalsIgnoreCase("go_to_url")) {
									action = ElementAction.GOTOURL;
								} else if (clickAction.equalsIgnoreCase("link_to_slate")) {
									if (action == ElementAction.NONE) {
										action = ElementAction.LINKTOSLATE;
									}
								} else if (clickAction.equalsIgnoreCase("close_ad")) {
									action = ElementAction.CLOSEAD;
								} else if (clickAction.equalsIgnoreCase("call")) {
									action = ElementAction.CALL;
								} else if (clickAction.equalsIgnoreCase("calendar")) {
									action = ElementAction.CALENDAR;
								}
							}
							currentElement.action = action;

							currentSlate.addElement(currentElement.id, currentElement);

						} else {
							currentElement = null;
						}

					} else {
						currentElement = null;
					}
				}
				// Leaving the Element sends later ClickAction and Duration data back to the slate.
				inElement = false;
			}
		} else if (qName.equalsIgnoreCase("CustomElement")) {

			// custom elements belong to the ad's custom elements
			if (yumeExtension && (inCustomElement)) {

				// A CustomElement is kept only when the container exists and it has a creative
				// type; its action comes from the name alone.
				if (currentElement != null) {

					if (context.ad.customElements != null) {

						if (currentElement.getCreativeType() != null) {
							currentElement.action = parseElementAction(currentElement.getName());

							context.ad.customElements.addElement(currentElement.id, currentElement);
							// A more-info custom element also turns on the ad's more-info display.
							if (currentElement.action == ElementAction.MOREINFO) {
								AdContext.ensureAdInfo(context.ad);
								context.ad.adContent.setDisplayMoreInfo(true);
							}

						} else {
							currentElement = null;
						}

					} else {
						currentElement = null;
					}
				}
				inCustomElement = false;
			}
		} else if (qName.equalsIgnoreCase("type") && yumeExtension) {
			// An empty Type inside a slate Element sets ZONE_OVERLAY, the same fallback as unknown
			// text.
			if (inElement) {
				currentElement.setType(ElementType.ZONE_OVERLAY);
			}

		}

		// Clearing the buffer and the event after every end tag stops text and events from leaking
		// into the next element.
		textBuffer.setLength(0);
		trackingEvent = "";
	} // end element

	/**
	 * Receive notification of character data inside an element.
	 *
	 * @param ch The characters.
	 * @param start The start position in the character array.
	 * @param length The number of characters to use from the
	 * character array.
	 *
	 * @throws SAXException Any SAX exception, possibly
	 * wrapping another exception.
	 */
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {

		// SAX may deliver one text node over several calls, so the pieces are appended.
		if (collectingText) {
			String buffer = new String(ch, start, length);
			if (textBuffer != null)
				textBuffer.append(buffer);
		}
	}

	/**
	 * Utility method to convert an hh:mm:ss duration
	 * string according to Vast into an integer as the
	 * number of seconds.
	 *
	 * @param sDuration The duration as HH:MM:SS.
	 * @return the equivalent seconds.
	 */
	private static int parseDuration(String sDuration) {
		// Empty input, or text without exactly three colon-separated parts, gives 0.
		int nDuration = 0;

		// sanity check
		if (!StringUtils.isNotEmpty(sDuration)) {
			return nDuration;
		}

		// "21:03:58" -> "21","03","58"
		String[] split = sDuration.split(":");

		// sanity check - expect hh:mm:ss
		if (split == null || split.length != 3) {
			return nDuration;
		}

		int nHours = StringUtils.toInt(split[0]);
		int nMin = StringUtils.toInt(split[1]);
		int nSec = StringUtils.toInt(split[2]);

		// For example, 01:02:03 gives 1 × 3600 + 2 × 60 + 3 = 3723 seconds.
		nDuration = nHours * 60 * 60 + nMin * 60 + nSec;
		return nDuration;
	}

	/**
	 * Parses the input string and returns the TransitionEffect
	 *
	 * @param sTransitionEffect The transition effect string
     *
	 * @return the transition effect enumeration value (default is none)
	 */
	private static YuMeTransitionEffect parseTransitionEffect(String sTransitionEffect) {

		// Only flip selects a flip transition; anything else, including null, gives none.
		if (StringUtils.isNotEmpty(sTransitionEffect)) {
			if (sTransitionEffect.equalsIgnoreCase("none")) {
				return YuMeTransitionEffect.NONE;

			} else if (sTransitionEffect.equalsIgnoreCase("flip")) {
				return YuMeTransitionEffect.FLIP;
			}
		}

		return YuMeTransitionEffect.NONE;
	}

	/**
	 * Parses the input string and returns the Orientation
	 *
	 * @param sOrientation The orientation string
	 * @return the orientation enumeration value (default is portrait and landscape)
	 */
	private static YuMeOrientation parseOrientation(String sOrientation) {

		// none and any unrecognised value both allow portrait and landscape; portrait and
		// landscape restrict to one.
		if (StringUtils.isNotEmpty(sOrientation)) {
			if (sOrientation.equalsIgnoreCase("none")) {
				return YuMeOrientation.PORTRAIT_LANDSCAPE;

			} else if (sOrientation.equalsIgnoreCase("portrait")) {
				return YuMeOrientation.PORTRAIT_ONLY;
			} else if (sOrientation.equalsIgnoreCase("landscape")) {
				return YuMeOrientation.LANDSCAPE_ONLY;
			}
		}

		return YuMeOrientation.PORTRAIT_LANDSCAPE;
	}

	/**
	 * Parses the input string and returns the ElementAction
	 *
	 * @param sParentElementId The element name
	 * @return the Element Action
	 */
	private static ElementAction parseElementAction(String sParentElementId) {

		// tap and swipe both map to FLIP; names not listed here give NONE.
		if (StringUtils.isNotEmpty(sParentElementId)) {
			if (sParentElementId.equalsIgnoreCase("replay")) {
				return ElementAction.REPLAY;
			} else if (sParentElementId.equalsIgnoreCase("play")) {
				return ElementAction.PLAY;
			} else if (sParentElementId.equalsIgnoreCase("pause")) {
				return ElementAction.PAUSE;
			} else if (sParentElementId.equalsIgnoreCase("tap")) {
				return ElementAction.FLIP;
			} else if (sParentElementId.equalsIgnoreCase("swipe")) {
				return ElementAction.FLIP;
			} else if (sParentElementId.equalsIgnoreCase("moreinfo")) {
				return ElementAction.MOREINFO;
			} else if (sParentElementId.equalsIgnoreCase("timer")) {
				return ElementAction.TIMER;
			}
		}

		return ElementAction.NONE;
	}
} // VastXmlHandler class

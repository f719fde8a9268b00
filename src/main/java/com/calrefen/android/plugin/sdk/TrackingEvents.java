/*
 * Collects tracking URLs for one ad, with one UrlList per tracker event type, plus a click-through
 * URL and a landing URL. addUrl and addTracker create lists lazily, so getTracker returns null for
 * an event that has had nothing added. Each list has a fired flag that callers set on the list
 * they get back. clearFlags resets every existing flag and leaves the URLs in place.
 */
package com.calrefen.android.plugin.sdk;

final class TrackingEvents
{
	/**
	 * Each list stays null until its event first receives a URL or a tracker.
	 */
	private UrlList zero;
	private UrlList twentyFive;
	private UrlList fifty;
	private UrlList seventyFive;
	private UrlList hundred;
	private UrlList impression;
	private UrlList error;
	private UrlList survey;
	private UrlList click;
	private UrlList creativeView;
	private UrlList expand;
	private UrlList collapse;
	private UrlList fullscreen;
	private UrlList close;
	private UrlList acceptInvitation;
	private UrlList mute;
	private UrlList unmute;
	private UrlList pause;
	private UrlList resume;
	private UrlList skip;
	/**
	 * These two are plain values behind the accessors at the end; none of the tracker methods
	 * touch them.
	 */
	private String	clickUrl;
	private String	landingUrl;

	/**
	 * Chooses the list whose event matches eventType, creates it if needed, and appends url. A
	 * null url still creates an empty list, because UrlList ignores it, so getTracker then returns
	 * a list whose getUrls is null.
	 */
	public final void addUrl(TrackerEvent eventType, String url)
	{
		if(eventType == TrackerEvent.ZERO)
		{
			// The same check-create-append pattern repeats in each branch below; a new event type
			// needs a field plus a branch here, in addTracker, in getTracker and in clearFlags.
			if(zero == null)
			{
				zero = new UrlList();
			}

			zero.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.TWENTYFIVE)
		{
			if(twentyFive == null)
			{
				twentyFive = new UrlList();
			}

			twentyFive.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.FIFTY)
		{
			if(fifty == null)
			{
				fifty = new UrlList();
			}

			fifty.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.SEVENTYFIVE)
		{
			if(seventyFive == null)
			{
				seventyFive = new UrlList();
			}

			seventyFive.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.HUNDRED)
		{
			if(hundred == null)
			{
				hundred = new UrlList();
			}

			hundred.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.IMPRESSION)
		{
			if(impression == null)
			{
				impression = new UrlList();
			}

			impression.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.ERROR)
		{
			if(error == null)
			{
				error = new UrlList();
			}

			error.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.SURVEY)
		{
			if(survey == null)
			{
				survey = new UrlList();
			}

			survey.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.CLICK)
		{
			if(click == null)
			{
				click = new UrlList();
			}

			click.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.CREATIVEVIEW)
		{
			if(creativeView == null)
			{
				creativeView = new UrlList();
			}

			creativeView.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.EXPAND)
		{
			if(expand == null)
			{
				expand = new UrlList();
			}

			expand.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.COLLAPSE)
		{
			if(collapse == null)
			{
				collapse = new UrlList();
			}

			collapse.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.FULLSCREEN)
		{
			if(fullscreen == null)
			{
				fullscreen = new UrlList();
			}

			fullscreen.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.CLOSE)
		{
			if(close == null)
			{
				close = new UrlList();
			}

			close.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.ACCEPTINVITATION)
		{
			if(acceptInvitation == null)
			{
				acceptInvitation = new UrlList();
			}

			acceptInvitation.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.MUTE)
		{
			if(mute == null)
			{
				mute = new UrlList();
			}

			mute.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.UNMUTE)
		{
			if(unmute == null)
			{
				unmute = new UrlList();
			}

			unmute.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.PAUSE)
		{
			if(pause == null)
			{
				pause = new UrlList();
			}

			pause.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.RESUME)
		{
			if(resume == null)
			{
				resume = new UrlList();
			}

			resume.addUrl(url);
		}
		else
		if(eventType == TrackerEvent.SKIP)
		{
			// There is no final else, so a null type or an unmatched type falls through and the
			// URL is dropped.
			if(skip == null)
			{
				skip = new UrlList();
			}

			skip.addUrl(url);
		}
	}

	/**
	 * Merges the URLs of trackerObject into this object's own list for the event. The fired flag
	 * is not carried over. A null tracker does nothing, while a tracker without URLs still creates
	 * an empty list.
	 */
	public final void addTracker(TrackerEvent eventType, UrlList trackerObject)
	{
		if(trackerObject == null) {
			return;
		}

		if(eventType == TrackerEvent.ZERO)
		{
			if (zero == null) {
				zero = new UrlList();
			}

			// addUrls copies the elements, so later changes to trackerObject do not show here.
			// Merging the same tracker twice doubles its URLs.
			zero.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.TWENTYFIVE)
		{
			if (twentyFive == null) {
				twentyFive = new UrlList();
			}

			twentyFive.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.FIFTY)
		{
			if (fifty == null) {
				fifty = new UrlList();
			}

			fifty.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.SEVENTYFIVE)
		{
			if (seventyFive == null) {
				seventyFive = new UrlList();
			}

			seventyFive.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.HUNDRED)
		{
			if (hundred == null) {
				hundred = new UrlList();
			}

			hundred.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.IMPRESSION)
		{
			if (impression == null) {
				impression = new UrlList();
			}

			impression.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.ERROR)
		{
			if (error == null) {
				error = new UrlList();
			}

			error.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.SURVEY)
		{
			if (survey == null) {
				survey = new UrlList();
			}

			survey.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.CLICK)
		{
			if (click == null) {
				click = new UrlList();
			}

			click.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.CREATIVEVIEW)
		{
			if (creativeView == null) {
				creativeView = new UrlList();
			}

			creativeView.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.EXPAND)
		{
			if (expand == null) {
				expand = new UrlList();
			}

			expand.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.COLLAPSE)
		{
			if (collapse == null) {
				collapse = new UrlList();
			}

			collapse.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.FULLSCREEN)
		{
			if (fullscreen == null) {
				fullscreen = new UrlList();
			}

			fullscreen.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.CLOSE)
		{
			if (close == null) {
				close = new UrlList();
			}

			close.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.ACCEPTINVITATION)
		{
			if (acceptInvitation == null) {
				acceptInvitation = new UrlList();
			}

			acceptInvitation.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.MUTE)
		{
			if (mute == null) {
				mute = new UrlList();
			}

			mute.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.UNMUTE)
		{
			if (unmute == null) {
				unmute = new UrlList();
			}

			unmute.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.PAUSE)
		{
			if (pause == null) {
				pause = new UrlList();
			}

			pause.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.RESUME)
		{
			if (resume == null) {
				resume = new UrlList();
			}

			resume.addUrls(trackerObject.getUrls());
		}
		else
		if(eventType == TrackerEvent.SKIP)
		{
			if (skip == null) {
				skip = new UrlList();
			}

			skip.addUrls(trackerObject.getUrls());
		}
	}

	/**
	 * Returns the stored list itself, not a copy, so setFired on the result changes the state kept
	 * here. The result is null for an untouched event or an unmatched type.
	 */
	public final UrlList getTracker(TrackerEvent eventType)
	{
		if(eventType == TrackerEvent.ZERO)
		{
			return zero;
		}
		else
		if(eventType == TrackerEvent.TWENTYFIVE)
		{
			return twentyFive;
		}
		else
		if(eventType == TrackerEvent.FIFTY)
		{
			return fifty;
		}
		else
		if(eventType == TrackerEvent.SEVENTYFIVE)
		{
			return seventyFive;
		}
		else
		if(eventType == TrackerEvent.HUNDRED)
		{
			return hundred;
		}
		else
		if(eventType == TrackerEvent.IMPRESSION)
		{
			return impression;
		}
		else
		if(eventType == TrackerEvent.ERROR)
		{
			return error;
		}
		else
		if(eventType == TrackerEvent.SURVEY)
		{
			return survey;
		}
		else
		if(eventType == TrackerEvent.CLICK)
		{
			return click;
		}
		else
		if(eventType == TrackerEvent.CREATIVEVIEW)
		{
			return creativeView;
		}
		else
		if(eventType == TrackerEvent.EXPAND)
		{
			return expand;
		}
		else
		if(eventType == TrackerEvent.COLLAPSE)
		{
			return collapse;
		}
		else
		if(eventType == TrackerEvent.FULLSCREEN)
		{
			return fullscreen;
		}
		else
		if(eventType == TrackerEvent.CLOSE)
		{
			return close;
		}
		else
		if(eventType == TrackerEvent.ACCEPTINVITATION)
		{
			return acceptInvitation;
		}
		else
		if(eventType == TrackerEvent.MUTE)
		{
			return mute;
		}
		else
		if(eventType == TrackerEvent.UNMUTE)
		{
			return unmute;
		}
		else
		if(eventType == TrackerEvent.PAUSE)
		{
			return pause;
		}
		else
		if(eventType == TrackerEvent.RESUME)
		{
			return resume;
		}
		else
		if(eventType == TrackerEvent.SKIP)
		{
			return skip;
		}

		return null;
	}

	/**
	 * Lists never created are skipped. URLs stay, and only the fired flags go back to false.
	 */
	public final void clearFlags()
	{
		if(zero != null)
		{
			zero.setFired(false);
		}
		
		if(twentyFive != null)
		{
			twentyFive.setFired(false);
		}
		
		if(fifty != null)
		{
			fifty.setFired(false);
		}
		
		if(seventyFive != null)
		{
			seventyFive.setFired(false);
		}
		
		if(hundred != null)
		{
			hundred.setFired(false);
		}
		
		if(impression != null)
		{
			impression.setFired(false);
		}
		
		if(error != null)
		{
			error.setFired(false);
		}
		
		if(survey != null)
		{
			survey.setFired(false);
		}
		
		if(click != null)
		{
			click.setFired(false);
		}
		
		if(creativeView != null)
		{
			creativeView.setFired(false);
		}
		
		if(expand != null)
		{
			expand.setFired(false);
		}
		
		if(collapse != null)
		{
			collapse.setFired(false);
		}
		
		if(fullscreen != null)
		{
			fullscreen.setFired(false);
		}
		
		if(close != null)
		{
			close.setFired(false);
		}
		
		if(acceptInvitation != null)
		{
			acceptInvitation.setFired(false);
		}
		
		if(mute != null)
		{
			mute.setFired(false);
		}
		
		if(unmute != null)
		{
			unmute.setFired(false);
		}
		
		if(pause != null)
		{
			pause.setFired(false);
		}
		
		if(resume != null)
		{
			resume.setFired(false);
		}
		
		if(skip != null)
		{
			skip.setFired(false);
		}
	}

	/**
	 * The click and landing URLs are stored as given, with no validation; null is allowed.
	 */
	public final String getClickUrl()
	{
		return clickUrl;
	}

	public final void setClickUrl(String clickUrl)
	{
		this.clickUrl = clickUrl;
	}

	public final String getLandingUrl()
	{
		return landingUrl;
	}

	public final void setLandingUrl(String landingUrl)
	{
		this.landingUrl = landingUrl;
	}
}

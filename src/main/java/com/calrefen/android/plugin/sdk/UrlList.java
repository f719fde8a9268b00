/*
 * Holds the URLs for one tracking event and a fired flag. The list is created on the first
 * non-null add, and getUrls returns it directly, or null while it is empty.
 */
package com.calrefen.android.plugin.sdk;

import java.util.ArrayList;

final class UrlList
{
	private ArrayList<String>	urls	= null;
	private boolean				fired	= false;

	final void addUrl(String url)
	{
		if(url != null)
		{
			if(urls == null)
			{
				urls = new ArrayList<String>();
			}

			urls.add(url);
		}
	}

	final void addUrls(ArrayList<String> list)
	{
		if(list != null)
		{
			if(urls == null)
			{
				// Copies the incoming list so this list and the caller's never share storage.
				urls = new ArrayList<String>(list);
			}
			else
			{
				urls.addAll(list);
			}
		}

	}

	public final ArrayList<String> getUrls()
	{
		return urls;
	}

	public final boolean isFired()
	{
		return fired;
	}

	public final void setFired(boolean fired)
	{
		this.fired = fired;
	}
}

/*
 * Describes one channel: its texts and URLs, its preroll and pauseroll ad lists, and flags for
 * schedule, library, radio and which screen opens first. intent packs every field into extras for
 * a target screen, and the Parcelable methods let the whole item travel between components. The
 * private constructor reads the fields back in the same order that writeToParcel writes them.
 */
package ru.fenneren.androidapp;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** One channel of the channel list (channels_v2.xml). */
public class ConfigItem implements Parcelable {
	public int id;
	public String name;
	public String description;
	public String imageUrl;
	public String streamUrl;
	public ArrayList<AdBlock> prerolls;
	public ArrayList<AdBlock> pauserolls;
	public boolean showSchedule;
	public boolean showMedia;
	public boolean isRadio;
	public boolean showMediaByDefault;

	public ConfigItem(int id, String name, String description, String imageUrl, String streamUrl, ArrayList<AdBlock> prerolls,
			ArrayList<AdBlock> pauserolls, boolean showSchedule, boolean showMedia, boolean isRadio, boolean showMediaByDefault) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.imageUrl = imageUrl;
		this.streamUrl = streamUrl;
		this.prerolls = prerolls;
		this.pauserolls = pauserolls;
		this.showSchedule = showSchedule;
		this.showMedia = showMedia;
		this.isRadio = isRadio;
		this.showMediaByDefault = showMediaByDefault;
	}

	/** An intent that opens the given screen on this channel, with the extras StreamActivity and MediaActivity read. */
	public Intent intent(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.putExtra("channelId", id);
		intent.putExtra("name", name);
		intent.putExtra("description", description);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("streamUrl", streamUrl);
		// Ad blocks go in as parcelables; only each block's URL is written, and its type is
		// rebuilt from that URL on arrival.
		intent.putParcelableArrayListExtra("prerolls", prerolls);
		intent.putParcelableArrayListExtra("pauserolls", pauserolls);
		intent.putExtra("showSchedule", showSchedule);
		intent.putExtra("showMedia", showMedia);
		intent.putExtra("isRadio", isRadio);
		intent.putExtra("showMediaByDefault", showMediaByDefault);
		return intent;
	}

	private ConfigItem(Parcel in) {
		// Arguments are evaluated left to right, so the reads follow writeToParcel's order; each
		// flag arrives as an int, with any nonzero value meaning true.
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.createTypedArrayList(AdBlock.CREATOR),
				in.createTypedArrayList(AdBlock.CREATOR), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt() != 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeString(name);
		parcel.writeString(description);
		parcel.writeString(imageUrl);
		parcel.writeString(streamUrl);
		// A null list is written as a length of -1, which createTypedArrayList reads back as null.
		parcel.writeTypedList(prerolls);
		parcel.writeTypedList(pauserolls);
		parcel.writeInt(showSchedule ? 1 : 0);
		parcel.writeInt(showMedia ? 1 : 0);
		parcel.writeInt(isRadio ? 1 : 0);
		parcel.writeInt(showMediaByDefault ? 1 : 0);
	}

	public static final Parcelable.Creator<ConfigItem> CREATOR = new Parcelable.Creator<ConfigItem>() {
		@Override
		public ConfigItem createFromParcel(Parcel in) {
			return new ConfigItem(in);
		}

		@Override
		public ConfigItem[] newArray(int size) {
			return new ConfigItem[size];
		}
	};
}

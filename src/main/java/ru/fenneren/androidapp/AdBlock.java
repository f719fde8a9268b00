package ru.fenneren.androidapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad provider of a channel's or a video's ad list: a VAST tag URL or a marker. "$yume$" is
 * played by AdController through the YuMe SDK and counts as VAST_URL; "$yandex$" and
 * "$yandex_api$" name the Yandex ad blocks, which AdController does not play.
 */
public class AdBlock implements Parcelable {
	public enum Type {
		VAST_URL, YANDEX, YANDEX_API
	}

	private String url;
	private Type type;

	public AdBlock(String url) {
		this.url = url;
		if ("$yandex$".equals(url))
			type = Type.YANDEX;
		else if ("$yandex_api$".equals(url))
			type = Type.YANDEX_API;
		else
			type = Type.VAST_URL;
	}

	public String getUrl() {
		return url;
	}

	public Type getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(url);
	}

	public static final Parcelable.Creator<AdBlock> CREATOR = new Parcelable.Creator<AdBlock>() {
		@Override
		public AdBlock createFromParcel(Parcel in) {
			return new AdBlock(in.readString());
		}

		@Override
		public AdBlock[] newArray(int size) {
			return new AdBlock[size];
		}
	};
}

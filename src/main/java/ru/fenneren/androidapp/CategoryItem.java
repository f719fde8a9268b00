/*
 * Holds a category title and id and carries them between screens as a Parcelable.
 */
package ru.fenneren.androidapp;

import android.os.Parcel;
import android.os.Parcelable;

/** A category of a channel's media library; the spinner shows its title. */
public class CategoryItem implements Parcelable {
	public String Title;
	public int Id;

	public CategoryItem(String title, int id) {
		Title = title;
		Id = id;
	}

	@Override
	public String toString() {
		return Title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write order must match createFromParcel, which reads the string before the int because
		// Java evaluates arguments left to right.
		parcel.writeString(Title);
		parcel.writeInt(Id);
	}

	public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
		@Override
		public CategoryItem createFromParcel(Parcel in) {
			return new CategoryItem(in.readString(), in.readInt());
		}

		@Override
		public CategoryItem[] newArray(int size) {
			return new CategoryItem[size];
		}
	};
}

/*
 * Holds one video entry and makes it Parcelable, so lists of entries can be stored in a saved
 * instance bundle and restored. writeToParcel and the private Parcel constructor must keep the
 * same field order: Id, Title, File, ImageLocation, date in milliseconds, Age, Duration. CREATOR
 * is the hook Android uses to rebuild entries.
 */
package ru.fenneren.androidapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MediaItem implements Parcelable {
	public int Id;
	public String Title;
	public String ImageLocation;
	public String File;
	public Date CreateDate;
	public int Age;
	public int Duration;
	
	public MediaItem(int id, String title, String image, String file, Date date, int age, int duration) {
		this.Id = id;
		this.Title = title;
		this.ImageLocation = image;
		this.File = file;
		this.CreateDate = date;
		this.Age = age;
		this.Duration = duration;
	}
	
	@Override
	public int describeContents() {
        return 0;
    }
	
	public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in); 
        }
 
        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
 
    /**
     * Reads fields in the exact order writeToParcel writes them; note that File comes before
     * ImageLocation here, the reverse of the public constructor's parameters.
     */
    private MediaItem(Parcel parcel) {
    	Id = parcel.readInt();
    	Title = parcel.readString();
    	File = parcel.readString();
    	ImageLocation = parcel.readString();
    	CreateDate = new Date(parcel.readLong());
    	Age = parcel.readInt();
    	Duration = parcel.readInt();
    }

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(Id);
		parcel.writeString(Title);
		parcel.writeString(File);
		parcel.writeString(ImageLocation);
		// getTime needs a non-null CreateDate; items built by MediaLoaderTask always have one,
		// because SimpleDateFormat.parse either returns a date or throws.
		parcel.writeLong(CreateDate.getTime());
		parcel.writeInt(Age);
		parcel.writeInt(Duration);
	}
	
}

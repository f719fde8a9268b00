/*
 * Holds one schedule entry (id, title, start and end timestamps as strings, file, preview image
 * location, age and duration) and lets it travel in a Parcel. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, because a Parcel is read back strictly in
 * sequence. CREATOR is what Android uses to rebuild entries.
 */
package ru.fenneren.androidapp;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleItem implements Parcelable {
    public int Id;
    public String Title;
    /**
     * ScheduleAdapter parses Start in the form "yyyy-MM-dd HH:mm:ss", so other formats keep a row
     * from being built.
     */
    public String Start;
    public String End;
    public String File;
    public String ImageLocation;
    public int Age;
    public int Duration;

    public ScheduleItem(int nId, String sTitle, String sStart, String sEnd, String sFile, String sImageLocation, int iAge, int iDuration) {
        Id = nId;
        Title = sTitle;
        Start = sStart;
        End = sEnd;
        File = sFile;
        ImageLocation = sImageLocation;
        Age = iAge;
        Duration = iDuration;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field,
        // or values shift into the wrong fields.
        parcel.writeInt(Id);
        parcel.writeString(Title);
        parcel.writeString(Start);
        parcel.writeString(End);
        parcel.writeString(File);
        parcel.writeString(ImageLocation);
        parcel.writeInt(Age);
        parcel.writeInt(Duration);
    }

    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        public ScheduleItem createFromParcel(Parcel in) {
            return new ScheduleItem(in);
        }

        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    private ScheduleItem(Parcel parcel) {
        Id = parcel.readInt();
        Title = parcel.readString();
        Start = parcel.readString();
        End = parcel.readString();
        File = parcel.readString();
        ImageLocation = parcel.readString();
        Age = parcel.readInt();
        Duration = parcel.readInt();
    }
}

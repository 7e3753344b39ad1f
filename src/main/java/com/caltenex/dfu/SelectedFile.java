/*
 * Holds a name, a Uri and an integer type, and carries them across Android Parcels. The Creator
 * rebuilds each instance through the Parcel constructor.
 */
package com.caltenex.dfu;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SelectedFile implements Parcelable {
    public static final Creator<SelectedFile> CREATOR = new Creator<SelectedFile>() {
        @Override
        public SelectedFile createFromParcel(Parcel in) {
            return new SelectedFile(in);
        }

        @Override
        public SelectedFile[] newArray(int size) {
            return new SelectedFile[size];
        }
    };
    private String name;
    private Uri uri;
    private int type;

    /**
     * This reads the fields in the order writeToParcel writes them: string, then Uri, then int.
     * Reordering either side breaks unmarshalling.
     */
    protected SelectedFile(Parcel in) {
        name = in.readString();
        // Uri's own class loader is passed so the Parcel can recreate the Uri object.
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
    }

    public SelectedFile(String name, Uri uri, int fileType) {
        this.name = name;
        this.uri = uri;
        this.type = fileType;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
        dest.writeInt(type);
    }
}

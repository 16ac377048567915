/*
 * A group known only by its name: identity, hashing and parcelling all use that one string, and
 * setName can change it after creation.
 */
package ng.cloudware.client.sms4all.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of numbers kept by the service, known by its name.
 */
public class Group implements Recipient {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, as SmsFragment sends it. */
    @Override public String toString() {
        return name;
    }

    @Override public boolean equals(Object o) {
        // Only another Group with the same name is equal; a Contact or Number whose text matches
        // is not.
        return o instanceof Group && name.equals(o.toString());
    }

    @Override public int hashCode() {
        // The hash follows the current name, so a rename changes it.
        return name.hashCode();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            Group group = new Group();
            // The no-argument constructor leaves the name null, so it is set straight from the
            // parcel.
            group.name = source.readString();
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}

/*
 * An immutable name-and-number pair that travels between screens as a Parcelable. Identity rests
 * on the number alone, so the same number under two different names gives equal objects with equal
 * hashes, and they collapse to one element in a HashSet.
 */
package ng.cloudware.client.sms4all.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A number picked from the phonebook or the call log, with the name it stands under there.
 */
public class Contact implements Recipient {
    private final String name;
    private final String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /** The number, as SmsFragment sends it. */
    @Override public String toString() {
        return number;
    }

    @Override public boolean equals(Object o) {
        // A Contact's toString is its number, so this compares numbers and ignores names.
        return o instanceof Contact && number.equals(o.toString());
    }

    @Override public int hashCode() {
        return number.hashCode();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the two strings back in this same order: name, then number.
        dest.writeString(name);
        dest.writeString(number);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source.readString(), source.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}

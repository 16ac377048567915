/*
 * Wraps one phone number string as a Recipient; that string is its text, its identity and its
 * parcel content, with no checking here.
 */
package ng.cloudware.client.sms4all.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A typed or imported phone number; it is sent as it is.
 */
public class Number implements Recipient {
    private final String number;

    public Number(String number) {
        this.number = number;
    }

    @Override public String toString() {
        return number;
    }

    @Override public boolean equals(Object o) {
        // Equal only to another Number with the identical string, so +2348031234567 and
        // 2348031234567 stay distinct.
        return o instanceof Number && number.equals(o.toString());
    }

    @Override public int hashCode() {
        return number.hashCode();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // A single string is written, and createFromParcel reads it back into a new Number.
        dest.writeString(number);
    }

    public static final Parcelable.Creator<Number> CREATOR = new Parcelable.Creator<Number>() {
        @Override
        public Number createFromParcel(Parcel source) {
            return new Number(source.readString());
        }

        @Override
        public Number[] newArray(int size) {
            return new Number[size];
        }
    };
}

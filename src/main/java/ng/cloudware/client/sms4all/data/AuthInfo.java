/*
 * Holds a login's id, hash and email and passes them between components as a Parcelable.
 * writeToParcel writes three strings in the order id, hash, email, and fromParcel reads them back
 * in the same order, so the two methods must change together.
 */
package ng.cloudware.client.sms4all.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {
    private String id;
    private String hash;
    private String email;

    /**
     * Used only by fromParcel, which fills the fields directly.
     */
    private AuthInfo(){

    }

    public AuthInfo(String id, String hash, String email) {
        this.id = id;
        this.hash = hash;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public String getEmail() {
        return email;
    }


    @Override public int describeContents() {
        // 0 means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(hash);
        dest.writeString(email);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and newArray gives it typed
     * arrays of the requested size.
     */
    public static Parcelable.Creator<AuthInfo> CREATOR = new Parcelable.Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(Parcel source) {
            return AuthInfo.fromParcel(source);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };

    private static AuthInfo fromParcel(Parcel src){
        AuthInfo authInfo = new AuthInfo();

        authInfo.id = src.readString();
        authInfo.hash = src.readString();
        authInfo.email = src.readString();

        return authInfo;
    }
}

package ng.cloudware.client.sms4all.data;

import android.os.Parcelable;

/**
 * Recipient Model
 */
public interface Recipient extends Parcelable{
}

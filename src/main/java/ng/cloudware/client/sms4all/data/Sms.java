/*
 * A message record stored through SugarRecord and also passed between screens as a Parcelable. A
 * new one starts as a non-bulk, unscheduled PENDING message stamped with its creation time, and
 * setters change it afterwards. writeToParcel and CREATOR must keep the same field order. Only the
 * seven fields declared here are written to a parcel.
 */
package ng.cloudware.client.sms4all.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * A message as the list shows it: new ones are PENDING and stamped now, until the send result
 * marks them.
 */
public class Sms extends SugarRecord implements Parcelable {
    /**
     * PENDING is the starting value; SENT and NOT_SENT are set afterwards through setStatus.
     */
    public enum Status {PENDING, SENT, NOT_SENT}

    private boolean bulk;
    private String message;
    private boolean scheduled;
    private Date scheduleDate;
    private String senderId;
    private Status status = Status.PENDING;
    private Date timeStamp = new Date();

    public Sms() {
    }

    public boolean isBulk() {
        return bulk;
    }

    public void setBulk(boolean bulk) {
        this.bulk = bulk;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Booleans go as ints, 1 for true and 0 for false, and are read back as value == 1.
        dest.writeInt(bulk ? 1 : 0);
        dest.writeString(message);
        dest.writeInt(scheduled ? 1 : 0);
        // -1 marks a missing schedule date, and createFromParcel turns it back into null.
        dest.writeLong(scheduleDate == null ? -1 : scheduleDate.getTime());
        dest.writeString(senderId);
        // The status travels by name and returns through Status.valueOf, which throws on a name
        // that no constant has.
        dest.writeString(status.name());
        // timeStamp is written without a null check, so it must be set whenever the message is
        // parcelled.
        dest.writeLong(timeStamp.getTime());
    }

    public static final Parcelable.Creator<Sms> CREATOR = new Parcelable.Creator<Sms>() {
        @Override
        public Sms createFromParcel(Parcel src) {
            Sms sms = new Sms();
            sms.bulk = src.readInt() == 1;
            sms.message = src.readString();
            sms.scheduled = src.readInt() == 1;
            // Reads follow the write order exactly, so a change to one side must be made to the
            // other.
            long date = src.readLong();
            sms.scheduleDate = date == -1 ? null : new Date(date);
            sms.senderId = src.readString();
            sms.status = Status.valueOf(src.readString());
            sms.timeStamp = new Date(src.readLong());
            return sms;
        }

        @Override
        public Sms[] newArray(int size) {
            return new Sms[size];
        }
    };
}

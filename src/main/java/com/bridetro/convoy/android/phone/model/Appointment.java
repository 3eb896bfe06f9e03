/*
 * Holds one appointment's type code and its date, start-time and end-time strings, and is
 * Parcelable so Android can pass it between components. The Parcel constructor must read the four
 * fields in the order writeToParcel writes them: the int type first, then the date, start and end
 * strings. Android rebuilds instances through CREATOR.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class Appointment implements Parcelable {
    private int AppointmentType;
    private String AppointmentDatePart;
    private String AppointmentStartTimePart;
    private String AppointmentEndTimePart;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(AppointmentType);
        dest.writeString(AppointmentDatePart);
        dest.writeString(AppointmentStartTimePart);
        dest.writeString(AppointmentEndTimePart);
    }

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /**
     * Mirrors writeToParcel's order exactly; reordering either side shifts every later value.
     */
    protected Appointment(Parcel source) {
        AppointmentType = source.readInt();
        AppointmentDatePart = source.readString();
        AppointmentStartTimePart = source.readString();
        AppointmentEndTimePart = source.readString();
    }
}

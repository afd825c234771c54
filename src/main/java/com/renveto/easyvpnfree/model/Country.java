/*
 * Parcelable value for one country: name, code and score are fixed at construction, while priority
 * is set afterwards and is 0 until setPriority runs. writeToParcel writes name, code, score,
 * priority, and the Parcel constructor reads them back in that order, so ListCountryActivity can
 * return a Country as an Intent extra.
 */
package com.renveto.easyvpnfree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the server list. A score of -54 marks a super-VIP country; priority orders the
 * plain ones (2 for the countries the app puts first, 1 for the others).
 */
public class Country implements Parcelable {

    private final String countryName;
    private final String countryCode;
    private final long score;
    private int priority;

    public Country(String countryName, String countryCode, long score) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.score = score;
    }

    protected Country(Parcel in) {
        // Reads must follow writeToParcel's order exactly. Name and code are both strings, so
        // swapping those two reads would still run but would exchange their values.
        this(in.readString(), in.readString(), in.readLong());
        priority = in.readInt();
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getScore() {
        return score;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryName);
        dest.writeString(countryCode);
        dest.writeLong(score);
        dest.writeInt(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}

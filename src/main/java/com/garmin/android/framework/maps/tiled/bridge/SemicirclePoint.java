/*
 * Stores a position as two int semicircle values and builds it either from decimal degrees or from
 * raw semicircles. It can also be written to a Parcel and rebuilt from one.
 */
package com.garmin.android.framework.maps.tiled.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.math.SemicircleMath;

/**
 * A point that is actually described in semicircles, a measure that
 * subdivides the Earth surface into 2^32 values on each orthogonal axis.
 */
public class SemicirclePoint implements Parcelable {

    int mSemiLat;
    int mSemiLon;

    public SemicirclePoint(double lat, double lon) {
        mSemiLat = SemicircleMath.decmalToSemicircle(lat);
        mSemiLon = SemicircleMath.decmalToSemicircle(lon);
    }

    /**
     * Overload choice matters: new SemicirclePoint(1, 2) with int literals lands here as raw
     * semicircles, while 1.0 and 2.0 go through the degree conversion.
     */
    public SemicirclePoint(int mSemiLat, int mSemiLon) {
        super();
        this.mSemiLat = mSemiLat;
        this.mSemiLon = mSemiLon;
    }

    public void setLat(int mSemiLat) {
        this.mSemiLat = mSemiLat;
    }

    public void setLon(int mSemiLon) {
        this.mSemiLon = mSemiLon;
    }

    /**
     * Returns semicircles, not degrees, so the spans ItemizedOverlayBridge computes from these
     * values are in semicircles too.
     */
    public int getLat() {
        return mSemiLat;
    }

    public int getLon() {
        return mSemiLon;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, and createFromParcel reads them back in the same
        // order.
        dest.writeInt(mSemiLat);
        dest.writeInt(mSemiLon);
    }

    public static final Parcelable.Creator<SemicirclePoint> CREATOR = new Parcelable.Creator<SemicirclePoint>() {

        public SemicirclePoint createFromParcel(Parcel source) {
            int lat = source.readInt();
            int lon = source.readInt();
            return new SemicirclePoint(lat, lon);
        }

        public SemicirclePoint[] newArray(int size) {
            return new SemicirclePoint[size];
        }
    };
}

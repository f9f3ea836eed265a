/*
 * Container for a form, a history list, a disclaimer list and a detail, parcelled in that order by
 * writeToParcel and read back in the same order by the Parcel constructor. New instances start
 * with fresh empty objects and lists instead of nulls. An instance rebuilt from a Parcel holds
 * null wherever null was written.
 */
package com.q2.app.ws.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RdcDataEntity implements Parcelable {

    public RdcFormEntity form = new RdcFormEntity();
    public List<RdcHistoryEntity> history = new ArrayList<>();
    public List<RdcDisclaimerEntity> disclaimers = new ArrayList<>();
    public RdcDetailEntity detail = new RdcDetailEntity();

    public RdcDataEntity() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.form, flags);
        // Typed lists store elements without class names, so reading depends on passing the
        // matching CREATOR in the constructor.
        dest.writeTypedList(this.history);
        dest.writeTypedList(this.disclaimers);
        dest.writeParcelable(this.detail, flags);
    }

    protected RdcDataEntity(Parcel in) {
        // The class loader lets the Parcel resolve the written class name to its CREATOR.
        this.form = in.readParcelable(RdcFormEntity.class.getClassLoader());
        this.history = in.createTypedArrayList(RdcHistoryEntity.CREATOR);
        this.disclaimers = in.createTypedArrayList(RdcDisclaimerEntity.CREATOR);
        this.detail = in.readParcelable(RdcDetailEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<RdcDataEntity> CREATOR = new Parcelable.Creator<RdcDataEntity>() {
        public RdcDataEntity createFromParcel(Parcel source) {
            return new RdcDataEntity(source);
        }

        public RdcDataEntity[] newArray(int size) {
            return new RdcDataEntity[size];
        }
    };
}

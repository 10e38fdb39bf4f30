// Stand-in for the freerun SDK's curve-graph packet: start time and its 10-minute records.
package com.gnc.bledevice.freerun;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SportsDataCurveGraphResponse implements Parcelable {
    private final long date;
    private final List<ActivityRecord> records;

    public SportsDataCurveGraphResponse(long date, List<ActivityRecord> records) {
        this.date = date;
        this.records = records;
    }

    public long getDate() {
        return date;
    }

    public List<ActivityRecord> getRecords() {
        return records;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeInt(records == null ? -1 : records.size());
        if (records != null) {
            for (ActivityRecord r : records) {
                dest.writeInt(r.getMode().ordinal());
                dest.writeInt(r.getSteps());
            }
        }
    }

    public static final Creator<SportsDataCurveGraphResponse> CREATOR = new Creator<SportsDataCurveGraphResponse>() {
        @Override
        public SportsDataCurveGraphResponse createFromParcel(Parcel in) {
            long date = in.readLong();
            int n = in.readInt();
            List<ActivityRecord> records = n < 0 ? null : new ArrayList<ActivityRecord>();
            for (int i = 0; i < n; i++) {
                records.add(new ActivityRecord(ActivityRecord.ActivityMode.values()[in.readInt()], in.readInt()));
            }
            return new SportsDataCurveGraphResponse(date, records);
        }

        @Override
        public SportsDataCurveGraphResponse[] newArray(int size) {
            return new SportsDataCurveGraphResponse[size];
        }
    };
}

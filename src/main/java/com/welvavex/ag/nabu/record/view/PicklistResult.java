/*
 * Carries a picklist selection across Android Parcel boundaries: an ids array, a names array, an
 * optional extraIds array and a score that defaults to -1. writeToParcel writes each array as a
 * length followed by its contents, with a length of 0 for null or empty, and then writes the
 * score. readFromParcel reads them back in the same order, so the two methods must change
 * together. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.welvavex.ag.nabu.record.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PicklistResult implements Parcelable {

	private long[] ids = null;
	private String[] names = null;
	/**
	 * Stays -1 when a constructor without a score is used.
	 */
	private double score = -1;
	private long[] extraIds = null;

	public PicklistResult(long[] ids, String[] names){
		this.ids = ids;
		this.names = names;
	}
	
	public PicklistResult(long[] ids, String[] names, long[] extraIds){
		this.ids = ids;
		this.names = names;
		this.extraIds = extraIds;
	}
	
	public PicklistResult(long[] ids, String[] names, double score){
		this(ids, names);
		this.score = score;
	}
	
	public PicklistResult(long[] ids, String[] names, double score, long[] extraIds){
		this(ids, names, extraIds);
		this.score = score;
	}

	public PicklistResult(Parcel in) {
		readFromParcel(in);
	}

	public long[] getIds() {
		return ids;
	}
	
	public long[] getExtraIds() {
		return extraIds;
	}

	public String[] getNames() {
		return names;
	}

	public double getScore() {
		return score;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		if (ids != null && ids.length > 0) {
			dest.writeInt(ids.length);
			dest.writeLongArray(ids);
		} else {
			// Null and empty arrays both write only 0, so an empty array comes back as null after
			// a round trip.
			dest.writeInt(0);
		}
		
		if (names != null && names.length > 0) {
			dest.writeInt(names.length);
			dest.writeStringArray(names);
		} else {
			dest.writeInt(0);
		}
		
		if (extraIds != null && extraIds.length > 0){
			dest.writeInt(extraIds.length);
			dest.writeLongArray(extraIds);
		} 
		else {
		   dest.writeInt(0);	
		}
		
		dest.writeDouble(score);

    }

    /**
     * Reads follow writeToParcel's order: ids, names, extraIds, then score. A length of 0 skips
     * the array, so the field keeps its null initial value.
     */
    public void readFromParcel(Parcel in) {
    	int len = in.readInt();
		if (len > 0) {
			// The array is sized from the length written before it so that readLongArray, which
			// checks its own length prefix, matches it.
			ids = new long[len];
			in.readLongArray(ids);
		}
		len = in.readInt();
		if (len > 0) {
			names = new String[len];
			in.readStringArray(names);
		}
		len = in.readInt();
		if (len > 0){
			extraIds = new long[len];
			in.readLongArray(extraIds);
		}
		score = in.readDouble();
    }

    public static final Parcelable.Creator<PicklistResult> CREATOR
            = new PicklistResultCreator();

    private static class PicklistResultCreator implements Parcelable.Creator<PicklistResult> {
        @Override
        public PicklistResult createFromParcel(Parcel in) {
            return new PicklistResult(in);
        }

        @Override
        public PicklistResult[] newArray(int size) {
            return new PicklistResult[size];
        }

    }

	public boolean hasThirdId() {
		 // Compares the third element of ids with -1, so ids must hold at least three entries.
		 return ids[2] != -1;
	}
	
	public String toString(){
		// Only ids and names are printed; score and extraIds are left out.
		return Arrays.toString(ids) + " ," + Arrays.toString(names);
	}

}

package com.welvavex.ag.nabu.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One nutrient row of a fertilizer material: the nutrient's name, its id (kept in the timestamp
 * field, -1 when none is chosen) and its percentage (-1 when unset). Parcelable, so the add
 * material screen keeps its rows across a restart.
 */
public class NutrientData implements Parcelable {

	private long id = -1;
	private String name;
	private long timestamp;
	private double amount;

	public NutrientData(String name, long timestamp, double amount) {
		this.name = name;
		this.timestamp = timestamp;
		this.amount = amount;
	}

	public NutrientData(String name, double amount) {
		this(name, -1, amount);
	}

	private NutrientData(Parcel in) {
		id = in.readLong();
		name = in.readString();
		timestamp = in.readLong();
		amount = in.readDouble();
	}

	public static final Parcelable.Creator<NutrientData> CREATOR = new Parcelable.Creator<NutrientData>() {
		@Override
		public NutrientData createFromParcel(Parcel in) {
			return new NutrientData(in);
		}

		@Override
		public NutrientData[] newArray(int size) {
			return new NutrientData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeLong(timestamp);
		out.writeDouble(amount);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}

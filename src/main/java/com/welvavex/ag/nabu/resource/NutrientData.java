package com.welvavex.ag.nabu.resource;

/**
 * One nutrient row of a fertilizer material: the nutrient's name, its id (kept in the timestamp
 * field, -1 when none is chosen) and its percentage (-1 when unset).
 */
public class NutrientData {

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

package com.welvavex.ag.nabu.country;

/**
 * Country record whose natural order is by name.
 */
public class CountryInfo implements Comparable<Object> {

	/**
	 * Country ID.
	 */
	private int id = -1;

	/**
	 * Country Name.
	 */
	private String name = null;

	/**
	 * Region.
	 */
	private int region = -1;

	/**
	 * IsoCode code.
	 */
	private String isoCode = null;

	/**
	 * The argument must be a CountryInfo, or a ClassCastException is thrown.
	 */
	@Override
	public int compareTo(Object another) {
		CountryInfo user = (CountryInfo) another;
		return this.compareByName(user);
	}

	/**
	 * Constructor with id, name, IsoCode code and region.
	 * 
	 * @param id
	 *            ID of country
	 * @param name
	 *            country name
	 * @param isoCode
	 *            IsoCode code of country
	 * @param region
	 *            country region
	 */
	public CountryInfo(int id, String name, String isoCode, int region) {
		this.id = id;
		this.name = name;
		this.isoCode = isoCode;
		this.region = region;
	}

	public int getRegion() {
		return region;
	}

	/**
	 * Get IsoCode code.
	 * 
	 * @return IsoCode code
	 */
	public String getIsoCode() {
		return isoCode;
	}

	/**
	 * Get country name.
	 * 
	 * @return country name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get country ID.
	 * 
	 * @return country ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * String conversion shows the country name.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Compare two country by country name.
	 * 
	 * @param another
	 *            another {@link CountryInfo}
	 * @return zero if country name is equal, less than zero if country name is
	 *         less than another one, greater than zero if country name is
	 *         greater than another one
	 */
	public int compareByName(CountryInfo another) {
		// The order is case-sensitive, so "a" sorts after "Z". A null name on either side throws
		// NullPointerException.
		return this.getName().compareTo(another.getName());
	}

}

/*
 * Holds address parts read from a TypedDataInput record and builds display text from them.
 * readFrom fills the fields in a fixed order. getDisplayAddress prefers a separately set formatted
 * address, then locality and district, then the coordinates.
 */
package com.welvavex.geo.request;

import com.welvavex.geo.TypedDataInput;
import com.welvavex.mobile.datetime.CoordinateFormatter;

import java.io.IOException;

public class PostalAddress
{
	private String addressLine;
	private String postalTown;
	private String adminDistrict;
	private String dist;
	private String locality;
	private String postalCode;
	private double lat;
	private double lon;
	/**
	 * Set only through setFormattedAddress; readFrom and toString never touch it. When non-null it
	 * replaces the composed text in getDisplayAddress.
	 */
	private String formattedAddress;
	private String timezone;

	public String getAddressLine()
	{
		return addressLine;
	}

	public void setAddressLine(String addressLine)
	{
		this.addressLine = addressLine;
	}

	public String getAdminDistrict()
	{
		return adminDistrict;
	}

	public void setAdminDistrict(String adminDistrict)
	{
		this.adminDistrict = adminDistrict;
	}

	public String getDist()
	{
		return dist;
	}

	public void setDist(String dist)
	{
		this.dist = dist;
	}

	public double getLat()
	{
		return lat;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public String getLocality()
	{
		return locality;
	}

	public void setLocality(String locality)
	{
		this.locality = locality;
	}

	public double getLon()
	{
		return lon;
	}

	public void setLon(double lon)
	{
		this.lon = lon;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	public String getPostalTown()
	{
		return postalTown;
	}

	public void setPostalTown(String postalTown)
	{
		this.postalTown = postalTown;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}
	
	/**
	 * Read this object and its members from the given stream.
	 * @param r the TypedDataInput
	 */
	public void readFrom(TypedDataInput r) throws IOException
	{
		// Fields are read in this fixed order, each only when hasField reports it. A missing field
		// keeps its earlier value, so a reused object can mix two records, and lat and lon stay
		// 0.0 on a fresh object.
		r.beginRecord();
		if (r.hasField()) { setAddressLine(r.readUTF()); }
		if (r.hasField()) { setLocality(r.readUTF()); }
		if (r.hasField()) { setPostalTown(r.readUTF()); }
		if (r.hasField()) { setAdminDistrict(r.readUTF()); }
		if (r.hasField()) { setDist(r.readUTF()); }
		if (r.hasField()) { setPostalCode(r.readUTF()); }
		if (r.hasField()) { setLat(r.readDouble()); }
		if (r.hasField()) { setLon(r.readDouble()); }
		if (r.hasField()) { setTimezone(r.readUTF()); }
		r.endRecord();
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		// Null strings show as "null" in this text.
		return new StringBuffer()
		.append("addressLine: " + getAddressLine())
		.append(" locality: " + getLocality())
		.append(" postalTown: " + getPostalTown())
		.append(" adminDist: " + getAdminDistrict())
		.append(" Dist: " + getDist())
		.append(" postalCode: " + getPostalCode())
		.append(" lat: " + getLat())
		.append(" lon: " + getLon())
		.append(" tz: " + getTimezone())
		.toString();
	}
	
	public void setFormattedAddress(String address)
	{
		formattedAddress = address;
	}
	
	public String getDisplayAddress()
	{
		String displayAddress = null;
		if (formattedAddress != null)
		{
			displayAddress = formattedAddress;
		}
		else
		{
			StringBuffer buf = new StringBuffer();
			// A null locality or district is left out. For example, locality "Springfield" and
			// district "IL" give "Springfield, IL".
			if (getLocality() != null)
			{
				buf.append(getLocality());
			}
			// The district must be non-empty, while locality only needs to be non-null. An empty
			// locality appends nothing and leaves buf empty.
			if(getAdminDistrict() != null && getAdminDistrict().length() > 0)
			{
				// The separator is added only after a locality, so district "IL" alone gives "IL".
				if (buf.length() > 0)
				{
					buf.append(", ");
				}
				buf.append(getAdminDistrict());
			}
			
			// Reached when locality is null or empty and district is null or empty. The
			// coordinates are then each passed with 3 to CoordinateFormatter.format and joined
			// with ", ".
			if (buf.length() == 0)
			{
				buf.append(CoordinateFormatter.format(lat, 3) + ", " + CoordinateFormatter.format(lon, 3));
			}
			displayAddress = buf.toString();

		}
		return displayAddress;
	}
}

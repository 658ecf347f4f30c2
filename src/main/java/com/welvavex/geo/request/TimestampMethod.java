/*
 * Requests the server timestamp without params, body, auth or encryption. handleResponseBytes
 * parses the reply into an ISO timestamp string, and getHost returns it. Parse errors are logged
 * instead of thrown.
 */
package com.welvavex.geo.request;

import com.welvavex.geo.PositionTrackingInputStream;
import com.welvavex.geo.TypedDataInput;
import com.welvavex.geo.WireFormat;
import com.welvavex.mobile.datetime.DateTimeUtils;
import com.welvavex.mobile.log.Logger;

import java.util.Hashtable;

/** 
 * This class requests the server timestamp.
 */
public class TimestampMethod extends RestMethod 
{
	/** The timestamp */
	private String timestamp;
	
	/**
	 * Constructor
	 * 
	 * @param listener The callback
	 */
	public TimestampMethod(RestMethodListener listener) 
	{
		super(listener);
	}

	/**
	 * Returns the timestamp parsed from the last handled response, or null if none was parsed.
	 * AnonymousAuthMethod reads it right after starting the request.
	 */
	public String getHost()
	{
		return this.timestamp;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getMethodName() 
	{
		return "Account.GetTimestamp";
	}

	
	/**
	 * {@inheritDoc}
	 */
	protected Hashtable getRequestParams()
	{ 
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	protected byte[] getRequestBody()
	{
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean requiresAuth()
	{
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean usesEncryption()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void handleResponseBytes(byte[] bytes) throws Exception
	{
		PositionTrackingInputStream msg = null;
		TypedDataInput reader = null;
		if (bytes != null) 
		{
			try 
			{
				msg = new PositionTrackingInputStream(bytes);
				reader = new TypedDataInput(msg);
				// The first byte is read and discarded before the record starts.
				reader.readByte();
				reader.beginRecord();
				if (reader.hasField()) 
				{
					// The int from the server is converted with WireFormat.fromSeconds, then
					// formatted as an ISO timestamp.
					timestamp = new DateTimeUtils(WireFormat.fromSeconds(reader.readInt())).getIsoTimestamp(true);
				}
				reader.endRecord();
			} 
			catch (Exception e) 
			{
				// The exception is logged and swallowed, so a bad response leaves timestamp
				// unchanged (null on a new object) instead of reaching the caller.
				Logger.log("GT:: IO exception deserializing private message: " + e);				
			} 
			finally 
			{
				try
				{
					// Reader is null here if stream construction failed; the resulting exception
					// is ignored.
					reader.close();
				}
				catch (Exception e2)
				{
					
				}
				
				try
				{
					msg.close();
				}
				catch(Exception e)
				{
					
				}
		
			}
		}
	}
	

}

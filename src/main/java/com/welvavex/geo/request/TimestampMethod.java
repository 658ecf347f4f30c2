package com.welvavex.geo.request;

import com.welvavex.geo.ByteSource;
import com.welvavex.geo.TaggedReader;
import com.welvavex.geo.Timestamps;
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

	public String getHost()
	{
		// Null until handleResponseBytes reads a field. AnonymousAuthMethod relies on this to fall
		// back to the local clock.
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
		ByteSource msg = null;
		TaggedReader reader = null;
		if (bytes != null) 
		{
			try 
			{
				msg = new ByteSource(bytes);
				reader = new TaggedReader(msg);
				reader.readByte();
				reader.startRecord();
				if (reader.hasNext()) 
				{
					// The int from the server is converted with Timestamps.toMillis, then
					// formatted as an ISO timestamp.
					timestamp = new DateTimeUtils(Timestamps.toMillis(reader.readInt())).getIsoTimestamp(true);
				}
				reader.endRecord();
			} 
			catch (Exception e) 
			{
				// Errors only log. timestamp keeps its previous value, null on a first call.
				Logger.log("GT:: IO exception deserializing private message: " + e);				
			} 
			finally 
			{
				try
				{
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

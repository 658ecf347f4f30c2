/*
 * Requests an anonymous auth token through RestMethod without auth or encryption. The constructor
 * first takes a timestamp from a TimestampMethod request, or from the device clock when that gives
 * none. getRequestParams joins the timestamp and device details into one string, then encrypts and
 * encodes it. handleResponseBytes reads the token from the reply and stores it in the settings
 * along with a session key. encryptQuery must be called before the params are built for its value
 * to be sent.
 */
package com.welvavex.geo.request;

import android.os.Build;

import com.welvavex.ag.nabu.util.crypto.ByteEncoder;
import com.welvavex.ag.nabu.util.crypto.DataCipher;
import com.welvavex.geo.CacheCleaner;
import com.welvavex.geo.PositionTrackingInputStream;
import com.welvavex.geo.TypedDataInput;
import com.welvavex.mobile.android.DeviceInfo;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.datetime.DateTimeUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class requests an anonymous auth token
 * and stores it in the settings.
 */
public class AnonymousAuthMethod extends RestMethod 
{
	
	/** the settings */
	private CacheCleaner settings = null;
	private WelvavexBaseApplication application2 = null;
	private String timestamp;

	public AnonymousAuthMethod(RestMethodListener listener, final CacheCleaner settings, final WelvavexBaseApplication application2) 
	{
		super(listener);
		this.settings = settings;
		this.application2 = application2;
		// The TimestampMethod has no listener. Its timestamp is read through getHost right after
		// startRequest(false) returns, and a null value falls back to the device clock below.
		TimestampMethod method = new TimestampMethod(null);
		method.startRequest(false);
		
		this.timestamp = method.getHost();
		
		if (this.timestamp == null)
		{
			DateTimeUtils dt = new DateTimeUtils(System.currentTimeMillis());
			this.timestamp = dt.getIsoTimestamp(true);			
		}
	}

	
	/**
	 * {@inheritDoc}
	 */
	protected String getMethodName() 
	{
		return "Account.GetAnonymousAuthToken";
	}
	
	static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	protected Hashtable<String, String> getRequestParams()
	{ 
		Hashtable params = new Hashtable();
		params.put("timestamp", this.timestamp);
		
		DeviceInfo dIDevice = this.application2.getDeviceInfo();
		
		// The "" + prefix turns a null value into the text "null". Manufacturer has no such
		// prefix, so a null manufacturer makes Hashtable.put throw NullPointerException.
		params.put("hardwareID", "" + dIDevice.getHardwareId());
		params.put("appName", "WelvavexOutdoorsBP");
		params.put("appVersion", "5.3.5");
		params.put("manufacturer", dIDevice.getManufacturer());
		params.put("model", "" + dIDevice.getModel());
		params.put("carrier", "" + dIDevice.getCarrierName());
		params.put("firmware", Build.VERSION.RELEASE);
		params.put("drmInfo", "android");
				
		Enumeration keys = params.keys();
		
		// Each entry adds "&key=value", so the text starts with "&". Entries follow Hashtable
		// enumeration order, not the order in which they were put.
		String plaintext = "";
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			plaintext += "&" + key + "=" + params.get(key);
		}
		
		Hashtable h = new Hashtable();
		
		String httpContent = null;
		DataCipher encryptedString = new DataCipher();
		// If encryption throws, the trace is printed and httpContent stays null. The put below
		// then throws NullPointerException, because Hashtable rejects null values.
		try
		{
			httpContent = ByteEncoder.encode(encryptedString.encrypt(plaintext));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		h.put("encryptedDeviceInfo", httpContent);
		// Sends the text "null" when encryptQuery was never called.
		h.put("formethod", formMethod + "");
		return h;
	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. For example, -1 gives "FF". A
	 * null array returns null and an empty array returns "".
	 */
	public static String toHex(byte[] buf) 
	{
	     if (buf == null)
	     {
	    	 return null;
	     }
	     
	     String hex = "";
	     for (int i = 0; i < buf.length; i++) 
	     {
	         // Masking with 0xF0 widens the byte to an int without its sign bits, so the shift
	         // yields 0 to 15. For example, 0xA7 gives 10, which is 'A', and the next line gives
	         // '7'.
	         hex += HEX_DIGITS.charAt((buf[i] & 0xF0) >> 4);
	         hex += HEX_DIGITS.charAt((buf[i] & 0x0F));
	     }
	     
	     return hex;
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
		// A null body leaves authToken and the settings unchanged.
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
					authToken = reader.readUTF();
					settings.setAuthToken(authToken);
					// The session key is set to the current time in milliseconds, in the same step
					// that stores the token.
					settings.setSessionKey(System.currentTimeMillis());
				}
				reader.endRecord();
			} 
			catch (Exception e) 
			{
				// Parse errors reach the caller, but only after the finally block has closed both
				// streams.
				throw e;
			} 
			finally 
			{
				try
				{
					// If PositionTrackingInputStream construction failed, reader is still null;
					// the NullPointerException here is swallowed.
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
	
	/**
	 * {@inheritDoc}
	 */
	public String getDefaultResult()
	{
		// Null until a response carrying the token field has been handled.
		return authToken;
	}
	
	private String authToken;
	
	private String formMethod;
	
	public void encryptQuery(String encryptedMethod){
		this.formMethod = encryptedMethod;
	} 
}

package com.welvavex.ag.nabu.calculator;

import java.util.List;

/**
 * Represents a value to be converted. Examples are inches, feet, yards...
 */
public class UnitConversion {
	/** Unit code. **/
	private String code = null;
	
	/** Unique id. **/
	private long id = -1;

	/** formula to convert this unit. **/
	private String forwardFormat = null;
	
	/** formula to convert back to this unit. **/
	private String reverseFormat = null;
	
	/** Children of this unit conversion. **/
	private List<UnitConversion> children = null;
	
	/**
	 * Create an instance of this class.
	 * 
	 * @param code
	 * @param id
	 */
	public UnitConversion(String code, long id, String forwardformat, String reverseFormat, List<UnitConversion> children) {
		this.code = code;
		this.id = id;
		// children is kept as passed, not copied. It is null for to units, which are leaves.
		forwardFormat = forwardformat;
		this.reverseFormat = reverseFormat;
		this.children = children;
	}
	
	/**
	 * Get the formula to convert this unit conversion.
	 * 
	 * @return The formula string to convert this value.
	 */
	public String getForwardFormat() {
		return this.forwardFormat;
	}
	
	/**
	 * Get the code for the UnitConversion.
	 * 
	 * @return The code for the UnitConversion.
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Get the unique id for this UnitConversion.
	 * 
	 * @return The id for this UnitConversion.
	 */
	public long getId() {
		return this.id;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Spinners and logs show the raw unit code. The adapters localize it for display
		// themselves.
		return this.code;
	}

	/**
	 * For a from unit, these are its target units. Leaves return null.
	 */
	public List<UnitConversion> getChildren() {
		return children;
	}

	public String getReverseFormat() {
		return this.reverseFormat;
	}

}

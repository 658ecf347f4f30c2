/*
 * Holds one calculator unit entry: its id, name, sort order and conversion list, all set in the
 * constructor and only read afterwards. toString returns the name.
 */
package com.welvavex.ag.nabu.calculator;

import java.util.List;

public class UnitItem {

    private String name = null;
    private long id = -1;
    private long sortOrder = -1;
    private List<UnitConversion> units = null;

    /**
     * The sort order is the last argument, after the units.
     */
    public UnitItem(long id, String name, List<UnitConversion> units,long so) {
        this.id = id;
        this.name = name;
        this.units = units;
        this.sortOrder = so;
    }
    
    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public List<UnitConversion> getUnits() {
        return units;
    }

    public String toString() {
        return this.name;
    }

	public long getSortOrder() {
		return sortOrder;
	}       
}

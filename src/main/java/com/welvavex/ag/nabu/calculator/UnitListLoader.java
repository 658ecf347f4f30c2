/*
 * Imports the bundled calculator/unit_list.json into the data store through DataManager, and skips
 * the work when a marker resource already records the file's version. Each unit type in the JSON
 * is inserted, and its conversions are built with a forward format and a derived reverse format,
 * then collected into one list. That list is inserted in one call and its ids are refreshed from
 * the stored rows. Rows outside the list are then deleted, and the marker is saved last with the
 * new version. reverseFormat inverts a linear formula for the reverse direction.
 */
package com.welvavex.ag.nabu.calculator;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.entity.Resource;
import com.welvavex.ag.nabu.entity.UnitConversion;
import com.welvavex.ag.nabu.entity.UnitType;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import math.expression.parser.ExpressionException;
import math.expression.parser.ExpressionParser;

import org.json.JSONException;

public class UnitListLoader {

    private static final String VERSION_KEY = "version";
    private static final String UNIT_LIST_KEY = "unit_List";

    private static final String UNIT_TYPE_KEY = "unit_type_key";
    private static final String UNIT_TYPE_ID_KEY = "unit_type_id";

    private static final String UNITS_KEY = "units";
    private static final String FROM_UNIT_KEY = "FromUnit_key";
    private static final String TO_UNIT_KEY = "ToUnit_key";
    private static final String FORMULA_KEY = "Formula";

    private static final String PATH_FORMAT = "calculator/%s";
    private static final String UNIT_LIST_FILE = "unit_list.json";

    private static final String TAG = UnitListLoader.class.getSimpleName();

    /**
     * The inverse of a unit formula, as a format with one %f: the formulas convert linearly
     * (y = a*x + b), so the inverse is (y - b) / a, with a and b found by evaluating the formula
     * at x = 0 and x = 1. "x*2.54" gives "(%f-(0))/(2.54)". Null when the formula cannot be
     * evaluated or does not depend on x.
     */
    static String reverseFormat(String formula) {
        try {
            ExpressionParser parser = new ExpressionParser();
            // b is the formula's value at x = 0; every x is replaced, so "x*2.54" becomes
            // "(0)*2.54", giving b = 0.
            double b = Double.parseDouble(parser.evaluate(formula.replace("x", "(0)")));
            // a is the slope, the value at x = 1 minus the value at x = 0; here 2.54 - 0 = 2.54.
            double a = Double.parseDouble(parser.evaluate(formula.replace("x", "(1)"))) - b;
            // A zero slope means the result does not change with x, so there is no inverse; NaN or
            // infinity from evaluation would produce an unusable format.
            if (a == 0 || Double.isNaN(a) || Double.isInfinite(a) || Double.isNaN(b) || Double.isInfinite(b)) {
                return null;
            }
            // toPlainString keeps the numbers out of exponent form, so a slope of 1.0E-4 is
            // written as 0.00010.
            return "(%f-(" + BigDecimal.valueOf(b).toPlainString() + "))/("
                    + BigDecimal.valueOf(a).toPlainString() + ")";
        } catch (ExpressionException e) {
            Log.e(TAG, "no reverse for formula " + formula, e);
            return null;
        } catch (NumberFormatException e) {
            Log.e(TAG, "no reverse for formula " + formula, e);
            return null;
        }
    }

    /**
     * Runs the whole import. It returns early on an unchanged version and only logs when the file
     * is missing or its JSON cannot be read.
     */
    public void loadUnits(Context context) {
        ResourceStore ras = ResourceStore.getInstance(context);
        String jsonPath = String.format(PATH_FORMAT, UNIT_LIST_FILE);

        if (ras.hasResource(jsonPath)) {
            String data = ras.load(200, jsonPath).content;

            DataManager dm = DataManager.getInstance(context);
            
            try {
                JsonObjectWrapper jobj = new JsonObjectWrapper(data);
               
                int version = Integer.parseInt(jobj.getString(VERSION_KEY));
                // Resource 1000 is the marker, and its sort order holds the version of the last
                // completed import.
                Resource resource = dm.getResource(1000);
                if(resource != null) {
                	// Unit list already imported for this version
                	if(resource.getSortOrder() == version) {
                		Log.i(TAG, " same resource version");
                		return;
                	}
                	resource.setSortOrder(version);
                } else {
                	// The marker resource is saved only after the unit data is written.
                	resource = new Resource();
                	resource.setSortOrder(version);                	
                	resource.setId(1000L);
                	resource.setDescription("unit_list.json");
                }
                
                JsonArrayWrapper unitList = jobj.getArray(UNIT_LIST_KEY);

                int len = unitList.length();
                
                List<UnitConversion> ucList = new ArrayList<UnitConversion>(len);
                
                for (int i = 0; i < len; ++i) {
                	
                	JsonObjectWrapper unitType = unitList.getObject(i);
                	
                    JsonArrayWrapper units = unitType.getArray(UNITS_KEY);
                    
                    UnitType ut = new UnitType();
                    
                    ut.setName(unitType.getString(UNIT_TYPE_KEY));
                    ut.setId(unitType.getLong(UNIT_TYPE_ID_KEY));
                    
                    // The id returned by insertUnitType, not the JSON id, links this type's
                    // conversions to it.
                    long uid = dm.insertUnitType(ut);
                    
                    int len2 = units.length();
                    for (int j = 0; j < len2; ++j) {
                        JsonObjectWrapper unit = units.getObject(j);

                        String fromUnitKey = unit.getString(FROM_UNIT_KEY);
                        String toUnitKey = unit.getString(TO_UNIT_KEY);
                        String formula = unit.getString(FORMULA_KEY);

                        UnitConversion uc = new UnitConversion();
                        // Each x becomes %f, so "x*2.54" becomes "%f*2.54".
                        uc.setForwardFormat(formula.replace("x", "%f"));
                        // This is null when the formula has no linear inverse.
                        uc.setReverseConversionFactor(reverseFormat(formula));
                        uc.setCode(fromUnitKey);
                        uc.setToUnit(toUnitKey);
                        uc.setUnitTypeId(uid);
                        
                        ucList.add(uc);
                    }                    
                }

                dm.insertUnitConversions(ucList);
                
                // Each conversion is looked up again by forward format and from-unit code to copy
                // in its stored id. One with no match keeps the id it had before the list decides
                // which rows to delete.
                for(UnitConversion uc:ucList) {
                	UnitConversion uc2 = dm.getUnitConversion(uc.getForwardFormat(), uc.getCode());
                	if(uc2 != null)
                		uc.setId(uc2.getId());
                }
                
                dm.deleteUnitConversionsNotIn(ucList);
                dm.saveResource(resource);
            } catch (JSONException e) {
                // On a JSON error the marker is not saved, so the next call finds the old or
                // missing version and imports again.
                Log.e("ACDC", e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "file not found" + jsonPath);
        }
    }
}

/*
 * Holds one material as plain fields, where -1 or null means unset, and turns it into other forms.
 * toJson builds the server payload: common keys first, then keys chosen by typeId, with some
 * optional values left out while they are -1. The to*Info methods split the record into entity
 * objects: the shared Material row, plus Lime, Seed, Chemical, Fertilizer and NutrientFertilizer
 * details. toIdJson sends only recordId. The label field doubles as the org id, and each
 * nutrient's timestamp stands in for its nutrient id.
 */
package com.welvavex.ag.nabu.sync.model;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Chemical;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Lime;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.NutrientFertilizer;
import com.welvavex.ag.nabu.entity.Seed;
import com.welvavex.ag.nabu.resource.NutrientData;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialRecord {
	private static final String LOG_TAG = "ACDC";

    private String label = null ;	
	private String name = null;	
	/**
	 * -1 is the unset marker for the numeric fields. toJson leaves out targetRate, unitCost,
	 * density and the two mesh percentages while they are -1, but it writes the other numbers as
	 * they stand, so an unset conversionFactor or purity goes out as -1.
	 */
	private long formId = -1;	
	private long typeId = -1; 
	private long purchaseUofmId = -1;
	private long appliedUofmId = -1;
	private double conversionFactor = -1;
	private double unitCost = -1 ;
	private double targetRate = -1;
	private long masterCropId = -1;
	private String epaNumber = null;
	private String brandName = null;
	private String masterCropName = null;
    private String activeIngredient = null;
    private List<NutrientData> nutrients = null ;
    private long purity = -1;
    private long abnormalMeshPercentage = -1;
    private long normalMeshPercentage = -1;
    private long subTypeId = -1;
    private long localId = -1;
    private long serverId = -1 ;
    private boolean isSubType = false ;
    private double density = -1 ;
    private long recordId = -1;
    private int category = -1 ;
    private long detailId = -1;
    private long classId = -1;
    private long seedTypeId = -1;
    private String jsonData = null;


    /**
     * Builds a record known only by its local id and category. Every other field keeps its unset
     * default until a setter fills it.
     */
    public MaterialRecord (long localId, int category){
        this.localId = localId;
        this.category = category;
    }
    
	/**
	 * The parameters are not in field order: formId comes before the two unit ids, and typeId
	 * comes near the end. materialId is stored as localId. conversionFactor, density and all
	 * type-specific fields stay unset.
	 */
	public MaterialRecord(String label, String name, long formId, long purchaseUofmId, long appliedUofmId, 
			double unitCost, double targetRate, long typeId, long materialId, int category){
		this.label = label;
		this.name = name;	
		this.typeId = typeId;
		this.formId = formId ;
		this.appliedUofmId = appliedUofmId ;
		this.targetRate = targetRate ;			
		this.purchaseUofmId = purchaseUofmId ;			
		this.unitCost = unitCost ;			
        this.localId = materialId;//id in material table of local db
        this.category = category;
	}
    
	/**
	 * ctx is read only for the density conversion. A JSONException is logged, not thrown, and the
	 * text built up to that point is returned.
	 */
	public String toJson(Context ctx, Session session)throws UnknownHostException, IOException{
        JSONObject json = new JSONObject();
        try {
            json.put("TypeID", this.typeId);
            json.put("Name", this.name);
            json.put("appliedUofMID", this.appliedUofmId);
            if (this.targetRate != -1) {
                // The rate is sent scaled by 10000. For example, a targetRate of 2.5 goes out as
                // 25000.0.
                json.put("DefaultTargetRate", this.targetRate * 10000);
            }
            json.put("FormID", this.formId);
            json.put("purchaseUofMID", this.purchaseUofmId);
            // Units cost
            if (this.unitCost != -1) {
                json.put("UnitCost", this.unitCost);
            }
            json.put("ConversionFactor", this.conversionFactor);
            // The type codes follow the inline notes: 2 fertilizer, 3 lime, 1 seed, 4 chemical.
            // Any other typeId gets only the common keys above.
            if(this.typeId == 2){ // Fertilizer json
                JSONArray nutrientsArray = buildNutrientsArray();
                json.put("nutrients", nutrientsArray);
                // Density is sent only for formId 1 and only once it is set. It goes out divided
                // by the settings density factor, not as stored.
                if(this.formId == 1){
                    if(this.density != -1){
                        json.put("density", getDensityInUnits(ctx));
                    }
                }
            } else if(this.typeId == 3) { // LimeResponse json
                if(this.abnormalMeshPercentage != -1){
                    json.put("AbnormalMeshPercentage", this.abnormalMeshPercentage);
                }
                if(this.normalMeshPercentage != -1){
                    json.put("NormalMeshPercentage", this.normalMeshPercentage);
                }
                // Unlike the mesh percentages, Purity is written even while it is -1.
                json.put("Purity", this.purity);
                json.put("SubType", getSubTypeCode());
            } else if(this.typeId == 1) { // Seed json
                json.put("masterCropID", this.masterCropId);
            } else if(this.typeId == 4){ // Chemical json
                json.put("ActiveIngredient", this.activeIngredient);
                json.put("EPANumber", this.epaNumber);
            }
            Log.i(LOG_TAG, "json = " + json.toString());
        } catch (JSONException e) {
        	Log.e(LOG_TAG, "paser error", e);
        }         
        return json.toString();
	}

	/**
	 * Copies only the common fields. The type-specific parts come from the other to*Info methods.
	 * The label copied here may hold the org id, since setOrgId writes to it.
	 */
	public Material toMaterialInfo() {
		Material material = new Material();
		material.setName(this.name);
		material.setTypeId(this.typeId);
		material.setAppliedUofmId(this.appliedUofmId);
		material.setTargetRate(this.targetRate);
		material.setFormId(this.formId);
		material.setTypeId(this.typeId);
		material.setPurchaseUofmId(this.purchaseUofmId);
		material.setUnitCost(this.unitCost);
		material.setConversionFactor(this.conversionFactor);
        material.setLabel(this.label);
		return material;
	}

    /**
     * Lime gets the isSubType flag as a boolean, not the 0/1 code that toJson sends.
     */
    public Lime toLimeInfo() {
        Lime lime = new Lime();
        lime.setAbnormalMeshPercentage(this.abnormalMeshPercentage);
        lime.setNormalMeshPercentage(this.normalMeshPercentage);
        lime.setPurity(this.purity);
        lime.setSubTypeId(this.subTypeId);
        lime.setSubType(this.isSubType);
        return lime;
    }

    /**
     * The master crop id becomes the Seed's site id, and the crop name becomes its label.
     */
    public Seed toCropInfo() {
        Seed crop = new Seed();
        crop.setSiteId(this.masterCropId);
        crop.setLabel(this.masterCropName);
        return crop;
	}  
	
    /**
     * The fields cross names: activeIngredient becomes the description, brandName the code and
     * epaNumber the name.
     */
    public Chemical toChemicalInfo() {
        Chemical chemical = new Chemical();
        chemical.setDescription(this.activeIngredient);
        chemical.setCode(this.brandName);
        chemical.setName(this.epaNumber);
        return chemical;
	}   

	/**
	 * The rate is the density as stored, without the density-factor division that toJson applies.
	 */
	public Fertilizer toFertilizerInfo() {
        Fertilizer fertilizer = new Fertilizer();
        fertilizer.setRate(this.density);
        return fertilizer;
	}
	
    /**
     * Returns null, not an empty list, when nutrients is null or empty. Unlike
     * buildNutrientsArray, it keeps entries whose amount or nutrient id is -1.
     */
    public List<NutrientFertilizer> toNutrientInfos() {
    	List<NutrientFertilizer> nutrientFertilizers = null;
    	if( null != this.nutrients && this.nutrients.size() != 0){
    		nutrientFertilizers = new ArrayList<NutrientFertilizer>(this.nutrients.size());
	    	for(NutrientData nutrient : this.nutrients){
	        	NutrientFertilizer nutrientFertilizer = new NutrientFertilizer();
	        	// The id carries the local database id. -1 leaves the id unset so the row is
	        	// treated as new.
	        	long dbId = nutrient.getId() ;
	        	if(dbId != -1){
	        		nutrientFertilizer.setId(dbId);
	        	}
	            nutrientFertilizer.setAmount(nutrient.getAmount());
				nutrientFertilizer.setNutrientId(nutrient.getTimestamp() /* work as nutrientId*/);
				nutrientFertilizers.add(nutrientFertilizer);		
	    	}
    	}
    	return nutrientFertilizers;
    }
    
    public void setLabel (String label){
        this.label = label;
    }
    
    public void setMasterCropId(long masterCropId) {
        this.masterCropId = masterCropId;
    }

    public double getTargetRate(){
    	return this.targetRate;
    }
    
    public double getUnitCost(){
    	return this.unitCost;
    }
    
    public long getMasterCropId(){
    	return this.masterCropId;
    }
    
    public String getName(){
    	return this.name;
    }	

    public String getLabel() {
        return this.label;
    }

    public long getAppliedUofmId(){
    	return this.appliedUofmId;
    }
	
    public double getConversionFactor(){
    	return this.conversionFactor;
    }
    
    public long getPurchaseUofmId(){
    	return this.purchaseUofmId;
    }

    public void setNutrients(List<NutrientData> nutrients) {
        this.nutrients = nutrients;
    }

    public void setAbnormalMeshPercentage(long abnormalMeshPercentage) {
        this.abnormalMeshPercentage = abnormalMeshPercentage;
    }

    public void setActiveIngredient(String activeIngredient){
        this.activeIngredient = activeIngredient ;
    }

    public void setBrandName(String brandName){
        this.brandName = brandName ;
    }

    public void setEpaNumber(String epaNumber){
        this.epaNumber = epaNumber ;
    }

    public void setMasterCropName(String masterCropName) {
        this.masterCropName = masterCropName;
    }

    public void setNormalMeshPercentage(long normalMeshPercentage) {
        this.normalMeshPercentage = normalMeshPercentage;
    }

    public void setPurity(long purity) {
        this.purity = purity;
    }

    public void setSubTypeId(long subTypeId) {
        this.subTypeId = subTypeId;
    }
    
    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setLocalId(long localId){
        this.localId = localId;
    }

    public void setTargetRate(double targetRate) {
        this.targetRate = targetRate;
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }
    
    public void setAppliedUofmId(long appliedUofmId) {
        this.appliedUofmId = appliedUofmId;
    }

    public void setPurchaseUofmId(long purchaseUofmId) {
        this.purchaseUofmId = purchaseUofmId;
    }

    /**
     * The Double is unboxed, so passing null throws NullPointerException.
     */
    public void setConversionFactor(Double conversionFactor) {
        this.conversionFactor = conversionFactor.doubleValue();
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
    
    public long getTypeId(){
    	return this.typeId;
    }
    
    public long getLocalId(){
    	return this.localId;
    }
    
    public long getServerId(){
    	return this.serverId;
    }

	public void setSubType(boolean isSubType) {
		this.isSubType = isSubType;
	}

	public void setDensity(double density) {
		this.density = density;
	}
	
    public double getDensity(){
    	return this.density;
    }

	public long getFormId() {
		return this.formId;
	}

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getRecordId() {
        return this.recordId;
    }

    /**
     * Returns an empty array when there are no nutrients. Entries whose nutrient id or amount is
     * -1 are skipped. For example, (id 5, amount 10.0) and (id -1, amount 3.0) give
     * [{"nutrientID":5,"percentage":10.0}]. A JSONException ends the loop, and the entries added
     * before it are kept.
     */
    private JSONArray buildNutrientsArray() {
        JSONArray nutrients = new JSONArray();
        if( null != this.nutrients && this.nutrients.size() != 0){
            try {
                for(NutrientData ft: this.nutrients){
                	long id = ft.getTimestamp() /* work as nutrientId*/;
                	if(id != -1 && ft.getAmount() != -1){//not empty
	                    JSONObject nutrient = new JSONObject();
	                    nutrient.put("nutrientID",  id);
	                    nutrient.put("percentage",  ft.getAmount());	
	                    nutrients.put(nutrient);
	                }
                }
            } catch (JSONException e) {
            	Log.e(LOG_TAG, "paser error", e);
            }        	
        }
        return nutrients;
    }    
    
    /**
     * toJson sends this code as SubType for lime records.
     */
    public int getSubTypeCode(){
    	return this.isSubType ? 1 : 0; // Sub Type : 0 = no or 1 = yes
    }

	/**
	 * Divides the stored density by the factor from settings. For example, a density of 100 with a
	 * factor of 2 gives 50.
	 */
	public double getDensityInUnits(Context ctx) {
		return this.density / NabuSettingsActivity.getDensityFactor(ctx);
	}
	
	/**
	 * Unlike toJson, this method lets a JSONException reach the caller. A recordId of 42 gives
	 * {"ID":42}, and an unset record gives {"ID":-1}.
	 */
	public String toIdJson() throws JSONException{
        JSONObject json = new JSONObject();
        json.put("ID", recordId);
        return json.toString();
	}

    /**
     * Both constructors already set category. This setter replaces that value.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return this.category;
    }

    /** The organisation travels in label, which becomes the material row's ORG_ID. */
    public void setOrgId(String orgId) {
        this.label = orgId;
    }

    /**
     * Reads label, so setLabel and setOrgId overwrite each other's value.
     */
    public String getOrgId() {
        return this.label;
    }

    /**
     * Id of the type-specific row (fertilizer, lime or chemical) of this material in the local db.
     */
    public void setDetailId(long detailId) {
        // Starts at -1, and no conversion method here reads it, so callers must keep it in step
        // with the local row themselves.
        this.detailId = detailId;
    }

    public long getDetailId() {
        return this.detailId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getClassId() {
        return this.classId;
    }

    public void setSeedTypeId(long seedTypeId) {
        this.seedTypeId = seedTypeId;
    }

    public long getSeedTypeId() {
        return this.seedTypeId;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return this.jsonData;
    }
}

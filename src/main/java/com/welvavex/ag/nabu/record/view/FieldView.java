package com.welvavex.ag.nabu.record.view;

import android.widget.EditText;

import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.RecordAttribute;

import java.util.HashMap;
import java.util.List;

/**
 * In-memory node of a record's field tree: one RecordAttribute (the stored key or text) with the
 * settings of its InputField, its child fields and its place in the tree (level, row among its
 * siblings, sibling count). RecordManager builds these and resolves the display values;
 * the editors read and write them, and RecordManager writes them back through DataManager.
 * <p>
 * Three texts are kept apart: the key text (the stored key, e.g. a field id, set with
 * setDisplayValue), the value (a resolved name or the typed text) and the text shown in the
 * editor (e.g. a unit-converted number).
 */
public class FieldView {

    /** Flag bits of an input field (InputFieldParser ORs them from the template). */
    public static final int FLAG_MANDATORY = 1;
    public static final int FLAG_READ_ONLY = 2;
    public static final int FLAG_HIDDEN = 4;

    private static final String FORMULA_SEPARATORS = "[;|\\n]";
    private static final String PAIR_SEPARATORS = "[,;|]";

    private long id = -1;
    private long fieldTypeId = -1;
    private long parentTypeId = -1;
    private long ownerKey = -1;
    private long recordKey = -1;
    private long categoryId = -1;
    private long templateId = -1;
    private int level;
    private int row;
    private int column;

    private String name;
    private String hint;
    private int inputType = -1;
    private int flags;
    private long picklistId = -1;
    private long dependencyId = -1;
    private int unitType = -1;
    private int precision = 2;
    private String allowedCharacters;
    private String[] formulas;
    private HashMap<String, Integer> letterMap;
    private String defaultValue;

    private String value;
    private String keyText;
    private String text;
    private String previousValue;
    private String extraValue;
    private boolean changed;
    private boolean enabled = true;
    private boolean parentEnabled = true;
    private boolean locked;

    private String unit;
    private double amount = -1;
    private long cropId = -1;
    private long unitTypeId = -1;
    private String[] names;
    private long[] ids;
    private String selection;
    private EditText editText;
    private List<FieldView> children;

    public FieldView() {
    }

    /**
     * @param attribute the stored attribute (its input field must be attached)
     * @param children the child fields, or null
     * @param level depth in the tree (1 for a category's own fields)
     * @param row index among the attributes of the same input field
     * @param column number of those attributes
     * @param defaultValue the template's default value for the input field
     * @param categoryId category the field is shown in
     * @param templateId template of the record
     */
    public FieldView(RecordAttribute attribute, List<FieldView> children, int level, int row,
            int column, String defaultValue, long categoryId, long templateId) {
        this.children = children;
        this.level = level;
        this.row = row;
        this.column = column;
        this.defaultValue = defaultValue;
        this.categoryId = categoryId;
        this.templateId = templateId;
        if (attribute != null) {
            id = toLong(attribute.getKey(), -1);
            fieldTypeId = toLong(attribute.getEntryKey(), -1);
            ownerKey = toLong(attribute.getParentKey(), -1);
            recordKey = toLong(attribute.getRecordKey(), -1);
            // the stored flag is the lock flag (IS_LOCKED)
            enabled = attribute.getEnabled() == null || !attribute.getEnabled().booleanValue();
            value = attribute.getValue();
            keyText = value;
            previousValue = value;
            bind(attribute.getCachedEntry());
        }
    }

    /** Reads the settings of the input field; a null field keeps the defaults. */
    private void bind(InputField field) {
        if (field == null) {
            return;
        }
        if (fieldTypeId == -1 && field.getId() != null) {
            fieldTypeId = field.getId().longValue();
        }
        parentTypeId = toLong(field.getParentId(), -1);
        // the parser keeps the input name key under StringKey and the description hint under Desc
        name = field.getStringKey();
        hint = field.getDesc();
        inputType = toInt(field.getDataType(), -1);
        flags = toInt(field.getFlags(), 0);
        picklistId = toLong(field.getListId(), -1);
        dependencyId = toLong(field.getDependencyMappingId(), -1);
        unitType = toInt(field.getUnitType(), -1);
        allowedCharacters = field.getMaxAllowedChars();
        // "19.2" allows 19 digits with 2 decimals
        if (allowedCharacters != null && allowedCharacters.indexOf('.') != -1) {
            precision = toInt(allowedCharacters.substring(allowedCharacters.indexOf('.') + 1), precision);
        }
        formulas = parseFormulas(field.getDependentRelation());
        letterMap = parseLetterMap(field.getDependentFields());
        locked = (flags & FLAG_READ_ONLY) != 0;
    }

    private static long toLong(Object o, long fallback) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o != null) {
            try {
                return Long.parseLong(o.toString().trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    private static int toInt(Object o, int fallback) {
        return (int) toLong(o, fallback);
    }

    /** "A=B*C;D=A/2" gives {"A=B*C", "D=A/2"}; null or blank gives null. */
    private static String[] parseFormulas(String relation) {
        if (relation == null || relation.trim().length() == 0) {
            return null;
        }
        String[] parts = relation.trim().split(FORMULA_SEPARATORS);
        int count = 0;
        for (String part : parts) {
            if (part.indexOf('=') > 0) {
                parts[count++] = part.trim();
            }
        }
        String[] result = new String[count];
        System.arraycopy(parts, 0, result, 0, count);
        return result;
    }

    /** "A:13,B:26" (or "A=13;B=26") maps each letter to an input field id. */
    private static HashMap<String, Integer> parseLetterMap(String fields) {
        if (fields == null || fields.trim().length() == 0) {
            return null;
        }
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (String pair : fields.split(PAIR_SEPARATORS)) {
            String[] kv = pair.split("[:=]");
            if (kv.length == 2) {
                try {
                    map.put(kv[0].trim(), Integer.valueOf(kv[1].trim()));
                } catch (NumberFormatException e) {
                    // not a field reference
                }
            }
        }
        return map;
    }

    /**
     * Copies every setting and value of the other field but its attribute key; the children list
     * is shared.
     */
    public void copyFrom(FieldView other) {
        fieldTypeId = other.fieldTypeId;
        parentTypeId = other.parentTypeId;
        ownerKey = other.ownerKey;
        recordKey = other.recordKey;
        categoryId = other.categoryId;
        templateId = other.templateId;
        level = other.level;
        row = other.row;
        column = other.column;
        name = other.name;
        hint = other.hint;
        inputType = other.inputType;
        flags = other.flags;
        picklistId = other.picklistId;
        dependencyId = other.dependencyId;
        unitType = other.unitType;
        precision = other.precision;
        allowedCharacters = other.allowedCharacters;
        formulas = other.formulas;
        letterMap = other.letterMap;
        defaultValue = other.defaultValue;
        value = other.value;
        keyText = other.keyText;
        text = other.text;
        previousValue = other.previousValue;
        extraValue = other.extraValue;
        changed = other.changed;
        enabled = other.enabled;
        parentEnabled = other.parentEnabled;
        locked = other.locked;
        unit = other.unit;
        amount = other.amount;
        cropId = other.cropId;
        unitTypeId = other.unitTypeId;
        names = other.names;
        ids = other.ids;
        selection = other.selection;
        children = other.children;
    }

    /** The attribute key (also the tag of the field's editor view). */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The input field id, e.g. 8 field, 7 farm, 6 client, 14 crop season. */
    public long getFieldTypeId() {
        return fieldTypeId;
    }

    /** The input field id of the parent field, -1 at the top level. */
    public long getItemId() {
        return parentTypeId;
    }

    /** The attribute key of the parent attribute, -1 at the top level. */
    public long getOwnerKey() {
        return ownerKey;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public int getLevel() {
        return level;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public List<FieldView> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    /** The editor type: 1/3/4/17/21 text, 2 text area, 6 date, 9/19 picklist, 15 lookup, 16 check box... */
    public int getInputType() {
        return inputType;
    }

    public long getPicklistId() {
        return picklistId;
    }

    public long getDependencyId() {
        return dependencyId;
    }

    /** The unit type of the value (for unit conversion), -1 when it has none. */
    public int getUnitType() {
        return unitType;
    }

    public int getPrecision() {
        return precision;
    }

    public String getAllowedCharacters() {
        return allowedCharacters;
    }

    public String[] getFormulas() {
        return formulas;
    }

    public HashMap<String, Integer> getLetterMap() {
        return letterMap;
    }

    public boolean isMandatory() {
        return (flags & FLAG_MANDATORY) != 0;
    }

    public boolean isEditable() {
        return !locked && (flags & FLAG_READ_ONLY) == 0;
    }

    /** True when the value was set to something other than the template's default. */
    public boolean hasCustomValue() {
        return value != null && value.trim().length() != 0
                && (defaultValue == null || !defaultValue.equals(value));
    }

    /**
     * Index of the selected key among the picklist ids, or of a non-blank value (0); -1 when the
     * field carries no value.
     */
    public int getValueIndex() {
        if (ids != null && keyText != null && keyText.trim().length() != 0) {
            for (int i = 0; i < ids.length; i++) {
                if (String.valueOf(ids[i]).equals(keyText.trim())) {
                    return i;
                }
            }
        }
        return value != null && value.trim().length() != 0 ? 0 : -1;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The stored key (e.g. an entity id), or the stored text for plain fields. */
    public String getKeyText() {
        return keyText;
    }

    public void setDisplayValue(String keyText) {
        this.keyText = keyText;
    }

    /** The text shown in the editor; the value when no separate text was set. */
    public String getText() {
        return text != null ? text : value;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The value the field had when it was loaded. */
    public String getPreviousValue() {
        return previousValue;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isEnabled() {
        return enabled && parentEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setParentEnabled(boolean parentEnabled) {
        this.parentEnabled = parentEnabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** A factor for the value: the material rate conversion or the crop factor. -1 when unset. */
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getCropId() {
        return cropId;
    }

    public void setCropId(Long cropId) {
        this.cropId = cropId != null ? cropId.longValue() : -1;
    }

    public long getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(long unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public long[] getIds() {
        return ids;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }

    /** The selected text of a multi-line editor; null clears it. */
    public String getSelectedValue() {
        return selection != null ? selection : value;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public String toString() {
        return "FieldView[" + fieldTypeId + "/" + id + "=" + value + "]";
    }
}

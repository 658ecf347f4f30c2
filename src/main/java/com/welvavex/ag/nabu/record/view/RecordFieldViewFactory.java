package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.util.NumberUtils;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.Date;
import java.util.List;

/**
 * Builds the Android views for one FieldView and, recursively, its children. Instance state such
 * as childContainer changes during that recursion, so one instance should build only one tree at a
 * time.
 */
public class RecordFieldViewFactory
{
	/**
	 * Marker for "no unit". Unit captions and unit conversion are skipped when getUnitId() equals
	 * it.
	 */
	public static final int NO_ID = -1;

	public static final String FIELD_ID_EXTRA = "input_field_id";

	public static final String FIELD_TYPE_EXTRA = "input_field_type";

	/**
	 * Prefix of the tag set on the container of the child fields
	 */
	private static final String TAG_CHILD_PREFIX = "child";

	// Padding per nesting level of the time rows.
	private static final int ITEM_PADDING_DP = 12;

	private FieldView field = null;

	private LayoutInflater inflater = null;

	private NabuBaseActivity activity = null;

	/**
	 * Handler of the clicks on the generated views
	 */
	private transient CategoryListAdapter actionHandler = null;

	/**
	 * Whether the fields are shown readonly.
	 */
	private transient boolean readOnly = false;

	/**
	 * Group container of the field currently generating the view
	 */
	private LinearLayout childContainer = null;

	/**
	 * Creates a factory for the given field and activity.
	 * @param nabuActivity when it is a {@link CategoryListActivity} it tells
	 *			   whether the field is readonly.
	 * @param handler {@link CategoryListAdapter} to handle interactions
	 * @param fieldView the field to create the view for
	 */
	public RecordFieldViewFactory(NabuBaseActivity nabuActivity, CategoryListAdapter handler, FieldView fieldView)
	{
		// Read-only mode comes from the activity only when it is a CategoryListActivity. For any
		// other activity, fields stay editable.
		activity = nabuActivity;
		actionHandler = handler;
		if (nabuActivity instanceof CategoryListActivity) {
			readOnly = (( CategoryListActivity) nabuActivity).isPreview();
		}

		inflater = (LayoutInflater) nabuActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		field = fieldView;
	}

	/**
	 * Creates a factory for the given field and activity without an action handler.
	 * @param nabuActivity
	 * @param fieldView
	 */
	public RecordFieldViewFactory(NabuBaseActivity nabuActivity, FieldView fieldView)
	{
		// This constructor leaves actionHandler null and readOnly false, so any listener created
		// by the views gets a null handler.
		activity = nabuActivity;
		inflater = (LayoutInflater) nabuActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		field = fieldView;
	}

	/**
	 * Creates the view of the field of this factory.
	 * @param viewGroup component where to create the view
	 * @return the view generated for the field.
	 */
	public View createView(ViewGroup viewGroup)
	{
		return createFieldView(field, viewGroup);
	}

	/**
	 * Sets the value of a field from another field, only when the linked field
	 * of the given type is found and registered.
	 * @param field field to set the value to
	 * @param propertyFieldType type of the field to copy the value from
	 * @param linkedFieldType type of the linked field to look for
	 */
	private void applyLinkedFieldValue(FieldView field, int propertyFieldType, int linkedFieldType )
	{
		// The value is copied only when the linked field (the entry the field belongs to) exists
		// and its key resolves to a registered id (-1 means not found).
		RecordManager d = RecordManager.getInstance(activity);
		FieldView f = null;

		f = d.getFieldByKey(field.getOwnerKey(), false, linkedFieldType);

		/* Retrieved linked field has been already created ? */
		if ((f != null) && (d.parseRecordKey(f.getKeyText()) != -1)) {
			applyFieldValue(field, propertyFieldType);
		}
	}

	/**
	 * Copies the value of the field of the given type into the field.
	 * @param field
	 * @param fieldType
	 */
	private void applyFieldValue(FieldView field, int fieldType)
	{
		// When no field of that type exists, the target keeps its current value and text.
		FieldView extraField = RecordManager.getInstance(activity).getFieldById(fieldType);
		if (extraField != null) {
			String value = extraField.getValue();
			field.setValue(value);
			field.setText(value);
		}
	}

	/**
	 * Tells if the field is editable.
	 * @param f
	 * @see #createFieldView(FieldView, ViewGroup)
	 */
	private boolean isEditable(FieldView f) {
		// Both the factory-wide read-only flag and the field's own flag must allow editing.
		return (! readOnly ) && f.isEditable();
	}

	/**
	 * Tells if unit configuration is properly set.
	 */
	public static boolean isUnitConfigured(Context c, boolean checkLandUnit)
	{
		RecordManager record = RecordManager.getInstance(c);
		boolean configured = false;
		// Unit configuration is read from settings field 14. It counts as set only when its value
		// is non-empty and not "-1".
		FieldView f = record.getFieldById(14L);
		if (f != null) {
			String val = f.getValue();
			configured = ((val != null) && (! val.isEmpty()) && (! val.equals("-1")) );
			// the land unit needs to also be configured
			if (checkLandUnit && configured) {
				// When checkLandUnit is true, a land unit id of -1 also makes the configuration
				// incomplete.
				configured = (f.getUnitTypeId() != -1);
			}
		}
		return configured;
	}

	/**
	 * Tells if the field type is one of the quantity (unit related) field types
	 * so if they can be input/shown if the unit of measure is set properly.
	 * @param field
	 * @return
	 */
	private boolean isQuantityField(FieldView field) {
		// Fields of these types are drawn disabled while units, including the land unit, are not
		// configured.
		long fieldType = field.getFieldTypeId();
		return ((fieldType == 51L)
				|| (fieldType == 50L)
				|| (fieldType == 52L) );
	}

	/**
	 * Tells if the field type is one of the special field types whose value
	 * is taken from another field.
	 * @param field
	 * @return
	 */
	private boolean isSpecialTypeField(FieldView field) {
		// An editable field of one of these types with no custom value takes its value from the
		// type 13 field. Its formula watcher also gets the container of the linked fields.
		long fType = field.getFieldTypeId();
		return (fType == 28L)
				|| (fType == 55L)
				|| (fType == 58L)
				|| (fType == 61L)
				|| (fType == 72L);
	}

	/**
	 * Generates a {@link View} for a field and attaches its children
	 * to a {@link ViewGroup}
	 * @param f {@link FieldView} with the value to show
	 * @param viewGroup {@link ViewGroup} to attach the new {@link View}
	 * @return the UI {@link View} for the {@link FieldView}
	 */
	private View createFieldView(FieldView f, ViewGroup viewGroup)
	{
		int dataType = f.getInputType();
		View view = null;
		TextView fLabel = null;
		TextView fInput = null;
		boolean enabled = f.isEnabled();
		boolean specialField = isSpecialTypeField(f);
		// This can only turn enabling off. Otherwise f.isEnabled() decides.
		if (isQuantityField(f) && ! RecordFieldViewFactory.isUnitConfigured(activity.getApplicationContext(), true)) {
			/* Unit preferences has not been properly setted */
			enabled = false;
		}

		switch (dataType) {
		// numeric and time range fields
		case 1:
		case 3:
		case 4:
		case 17:
		case 21:
			if (isEditable(f)) {
				/* Inflate the ui view and find it's components */
				view = inflater.inflate(R.layout.input_edittext, viewGroup, false);
				fInput = (TextView) view.findViewById(R.id.edit_value);

				if ( (dataType == 3)
						|| (dataType == 17)
						|| (dataType == 4)
						|| (dataType == 21)
						) {
					/* the unit of measure representation */
					showUnitLabel(view, f);
				}

				// Each prefill below runs only without a custom value, so a value the user entered
				// is never overwritten by a linked or source field.
				if ( (f.getFieldTypeId() == 16L)
						&&  (! f.hasCustomValue()) /* don't override custom value if any */
						){
					applyLinkedFieldValue(f, 12, 15);
				}

				if (f.getFieldTypeId() == 46L
						&&  (! f.hasCustomValue()) /* don't override custom value if any */
						){
					applyLinkedFieldValue(f, 12, 19);
				}

				if ( (f.getFieldTypeId() == 50L)
						&&  (! f.hasCustomValue()) /* don't override custom value if any */
						){
					applyFieldValue(f, 13);
				}

				if ( (f.getFieldTypeId() == 18L)
						&&  (! f.hasCustomValue()) /* don't override custom value if any */
						){
					applyFieldValue(f, 13);
				}

				if (specialField
						&&  (! f.hasCustomValue()) /* don't override custom value if any */
						){
					applyFieldValue(f, 13);
				}

				// Computed after the prefill, so copied values are shown converted to the field's
				// unit.
				String text = getDisplayValue(f);
				f.setText(text);
				fInput.setText(text);
				String acceptedChars = f.getAllowedCharacters();
				// The character limit applies only when the layout provides a
				// KeyboardDetectorEditText.
				if ( (acceptedChars != null) && (fInput instanceof KeyboardDetectorEditText) ) {
					((KeyboardDetectorEditText) fInput).setMaxAllowedCharacter(acceptedChars, dataType);
				}
				// The editable numeric branch requires the activity to be a CategoryListActivity,
				// or this cast throws.
				CategoryListActivity cla = (CategoryListActivity) activity;
				/* if the activity is running in multiselect mode we register for taps */
				if (cla.isMultiSelectMode()) {
					AttributeViewListener attrListener = new AttributeViewListener(activity, actionHandler, f);
					TextView title = (TextView) view.findViewById(R.id.edit_title);
					title.setOnClickListener(attrListener);
					LinearLayout clickableValue = (LinearLayout) view.findViewById(R.id.field_value_layout);
					if (clickableValue != null)
						clickableValue.setOnClickListener(attrListener);
					clickableValue.setEnabled(enabled);
				}
				fLabel = ((TextView) view.findViewById(R.id.edit_title));

				/* set the enabled state of the selectable fields */
				TextView unitLabel = (TextView) view.findViewById(R.id.unit_label);
				unitLabel.setEnabled(enabled);
				fInput.setEnabled(enabled);
				fLabel.setEnabled(enabled);
				view.setEnabled(enabled);
			} else {
				view = inflater.inflate(R.layout.input_textview, viewGroup, false);
				fInput = (TextView) view.findViewById(R.id.edit_value);
				fInput.setText(getDisplayValue(f));
			}

			// The field id is used as the tag so the value view can be matched back to its field.
			fInput.setTag(f.getId());
			fLabel = (TextView) view.findViewById(R.id.edit_title);
			fLabel.setText(activity.localize(f.getName()));
			// A time range builds start/end rows instead of generic child views, and its value is
			// derived from those rows.
			if (dataType == 17) {
				/* Time Range (inflate different view-set, child views contains pairs of time entered */
				addTimeRows(f, (ViewGroup) view);
				double hoursBetween = 0d;

				String fVal = f.getValue();
				// The stored value goes through sanitizeNumber before parsing. An empty value
				// counts as 0 hours.
				if ((fVal != null) && (fVal.trim().length() != 0)) {
					fVal = AndroidUtils.sanitizeNumber(fVal);
					hoursBetween = Double.parseDouble(fVal);
				}

				/* recalculate the hours from the time ranges */
				if (! readOnly ) {
					double totalHours = totalHours(f);
					if (!f.hasCustomValue()) {
						/* Only set the calculated time when the field it's not set custom */
						hoursBetween = totalHours;
					}
				}

				// Both value and text are written back, so the model matches what is displayed.
				String valString = AndroidUtils.formatDecimal(f.getPrecision(), hoursBetween);
				f.setValue(valString);
				f.setText(valString);
				if ((fInput != null) && (fInput instanceof EditText)) {
					EditText editText = (EditText) fInput;
				}
				fInput.setText(getDisplayValue(f));
			} else {
				addChildFields(f, (ViewGroup) view);
			}

			if (isEditable(f) && (fInput instanceof EditText)) {
				EditText editable = (EditText) fInput;
				FormulaInputWatcher w = new FormulaInputWatcher(f, activity);
				// Linked-field watchers need the group holding the related views. That is the
				// group being filled for top-level fields, or the child container while a parent's
				// children are being built.
				if (specialField
						|| (f.getFieldTypeId() == 50L) ) {
					/* Set the container where the linked fields are found */
					if (childContainer == null) {
						w.setContainer((ViewGroup) viewGroup);
					} else {
						w.setContainer((ViewGroup) childContainer);
					}
				}
				editable.addTextChangedListener(w);
				editable.setHint(activity.localize(f.getHint()));
				f.setEditText(editable);
				showMandatoryMarker(view, f);
			}

			break;
		// memo
		case 2:
			// Read-only memos show only the text, without a label.
			if (readOnly) {
				view = inflater.inflate(R.layout.input_textview, viewGroup, false);
				fInput = (TextView) view.findViewById(R.id.edit_value);
				fLabel = (TextView) view.findViewById(R.id.edit_title);
				fLabel.setVisibility(View.GONE);
			} else {
				view = inflater.inflate(R.layout.input_textarea, viewGroup, false);
				EditText field = (EditText) view.findViewById(R.id.edit_notes);
				field.setHint(activity.localize(f.getHint()));
		
				/* On API level 10 the input type is set explicitly to make the view multi-line */
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) 
					&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ) {
					field.setInputType(InputType.TYPE_CLASS_TEXT | 0x000A0000);
				}
		
				/* Add formula inspection  */
				FormulaInputWatcher w = new FormulaInputWatcher(f, activity);
				field.addTextChangedListener(w);
		
				/* Avoids double restore due multiple recreation when orientation changes */
				field.setSaveEnabled(false);
				fInput = field;
			}

			fInput.setText(getDisplayValue(f));
			fInput.setTag(f.getId());
			addChildFields(f, (ViewGroup) view);
			break;
		// date
		case 6:
			if (readOnly) {
				view = inflater.inflate(R.layout.input_textview, viewGroup, false);
				fInput = (TextView) view.findViewById(R.id.edit_value);
			} else {
				AttributeViewListener attrListener = new AttributeViewListener(activity, actionHandler, f);
				view = inflater.inflate(R.layout.input_date, viewGroup, false);
				/* Register click on the date picker */
				View datePickerBt = view.findViewById(R.id.updated_time_date_picker);
				datePickerBt.setOnClickListener(attrListener);
				datePickerBt.setVisibility(View.VISIBLE);

				/* register click on the entire layout to display the datepicker */
				view.setOnClickListener(attrListener);
				fInput = (TextView) view.findViewById(R.id.updated_date_value);
				/* The inner value and surrounding container take the click event from outer layout */
				ViewGroup updatedDate = (ViewGroup) view.findViewById(R.id.updated_date);
				fInput.setOnClickListener(attrListener);
				updatedDate.setOnClickListener(attrListener);
			}

			fLabel = (TextView) view.findViewById(R.id.edit_title);
			fLabel.setText(activity.localize(f.getName()));
			String v = f.getValue();

			// Dates are stored as epoch milliseconds in the value string. An empty value gives a
			// null date, and a non-numeric value throws NumberFormatException.
			Date d =(((v == null) || (v.trim().length() == 0) ? null : new Date(Long.parseLong(v)) ) );
			v = AndroidUtils.formatDisplayDate(d, activity);
			f.setText(v);
			fInput.setText(getDisplayValue(f));
			addChildFields(f, (ViewGroup) view);
			break;
		// lookup
		case 15:
			if (readOnly) {
				view = inflater.inflate(R.layout.input_textview, viewGroup, false);
			} else {
				view = inflater.inflate(R.layout.input_lookup_noedit, viewGroup, false);
				fLabel = (TextView) view.findViewById(R.id.edit_title);
				fInput = (TextView) view.findViewById(R.id.edit_value);
				view.setEnabled(enabled);
				fLabel.setEnabled(enabled);
				fInput.setEnabled(enabled);
				/* the unit of measure representation */
				showUnitLabel(view, f);
			}

			// Looked up again because the read-only layout branch does not set fLabel or fInput.
			fLabel = (TextView) view.findViewById(R.id.edit_title);
			fInput = (TextView) view.findViewById(R.id.edit_value);
			fInput.setTag(f.getId());
			String fieldTitle = activity.localize(f.getName());
			String saveVal = f.getText();

			String val;
			/* Fields of type 30 hold a date as long value, show it as readable date */
			if ( (f.getFieldTypeId() == 30L) 
					&& (saveVal != null) && (saveVal.trim().length() != 0)) {
				d = new Date(Long.parseLong(saveVal));
				val = AndroidUtils.formatDisplayDate(d, activity);
			} else {
				val = getDisplayValue(f);
			}

			fInput.setText(val);
			fLabel.setText(fieldTitle);
			addChildFields(f, (ViewGroup) view);
			break;
		// picklists
		case 9:
		case 19:
			if (readOnly) {
				view = inflater.inflate(R.layout.input_textview, viewGroup, false);
				fInput = (TextView) view.findViewById(R.id.edit_value);
			} else {
				AttributeViewListener attrListener = new AttributeViewListener(activity, actionHandler, f);
				view = inflater.inflate(R.layout.input_picklist, viewGroup, false);
				//Set the red mark if a given field is mandatory
				showMandatoryMarker(view, f);
				view.setEnabled(enabled);
				view.setOnClickListener(attrListener);
				fInput = ((TextView)view.findViewById(R.id.picklist_value));
				ViewGroup picklist = (ViewGroup)view.findViewById(R.id.picklist);
				View disclosureIndicator = (View)view.findViewById(R.id.disclosure_indicator);
				picklist.setEnabled(enabled);
				fInput.setEnabled(enabled);
				disclosureIndicator.setEnabled(enabled);
				disclosureIndicator.setOnClickListener(attrListener);
				fInput.setOnClickListener(attrListener);
				picklist.setOnClickListener(attrListener);
				fInput.setHint(activity.localize(f.getHint()));
				if (dataType == 19) {
					/* entries of a multi-pick list: add another; delete one while it has siblings */
					View addEntry = view.findViewById(R.id.add_another_picklist);
					addEntry.setVisibility(View.VISIBLE);
					addEntry.setOnClickListener(attrListener);
					View deleteEntry = view.findViewById(R.id.delete_attribute);
					deleteEntry.setVisibility(f.getColumn() > 1 ? View.VISIBLE : View.GONE);
					deleteEntry.setOnClickListener(attrListener);
				}
			}
			fLabel = (TextView) view.findViewById(R.id.edit_title);
			fLabel.setEnabled(enabled);
			fLabel.setText(activity.localize(f.getName()));
			fInput.setText(getDisplayValue(f));
			// Children of a picklist are built only when it counts as enabled. A data type 19
			// field with an empty value hides them.
			if (isFieldEnabled(f)) {
				addChildFields(f, (ViewGroup) view);
			}
			break;
		// label
		case 22:
			view = inflater.inflate(R.layout.input_label, viewGroup, false);
			fLabel = (TextView) view.findViewById(R.id.edit_title);
			fLabel.setText(activity.localize(f.getName()));
			// Labels stay in the hierarchy but are hidden in read-only mode.
			view.setVisibility(readOnly ? View.GONE : View.VISIBLE);
			break;
		// checkbox
		case 16:
			view = inflater.inflate(R.layout.input_checkbox, viewGroup, false);
			CheckBox box = (CheckBox) view.findViewById(R.id.check_box);
			String checkBoxValue = f.getText();
			// The checkbox state is kept in the field text as "true"/"false". Null or any other
			// string means unchecked.
			boolean dataValue = (checkBoxValue != null) ? Boolean.parseBoolean(checkBoxValue) : false;
			addChildFields(f, (ViewGroup) view); // add child to ViewGroup with Tag TAG_CHILD_PREFIX+f.getId()
			// The tagged container exists only when the field has at least one child.
			View children = ((ViewGroup) view).findViewWithTag(TAG_CHILD_PREFIX+f.getId());
			if (children != null) {
				children.setVisibility(dataValue ? View.VISIBLE : View.GONE);
			}

			if (readOnly) {
				box.setVisibility(View.GONE); // Hide the Checkbox 
			}else {
				box.setTag(f.getId());
				String localizedBoxName = activity.localize(f.getName());
				/* uses the field title if no localized label is found */
				box.setText( (localizedBoxName == null) ? f.getName() : localizedBoxName );

				/* The listener needs to be enabled after the children are added */
				CheckedVisibilityListener listener = new CheckedVisibilityListener(children, f); 
				box.setOnCheckedChangeListener(listener);

				// Called after the listener is attached. Checking the box fires the listener,
				// which writes the text and shows the children. An unchanged false state fires
				// nothing.
				box.setChecked(dataValue);
			}
			break;
		// button
		case 18:
			view = inflater.inflate(R.layout.input_button, viewGroup, false);
			Button btnCurrent = (Button) view.findViewById(R.id.btn_current);
			if (readOnly) {
				btnCurrent.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else {
				String buttonName = f.getName();
				btnCurrent.setText(activity.localize(buttonName));
				btnCurrent.setOnClickListener(new AttributeViewListener(activity, actionHandler, f));
			}
			break;
		default:
			/* Generic fields a label and a value view */
			if (readOnly || ! f.isEditable()) {
				view = inflater.inflate(R.layout.input_textview, viewGroup, false);
			} else {
				view = inflater.inflate(R.layout.input_edittext, viewGroup, false);
			}

			fLabel = (TextView) view.findViewById(R.id.edit_title);
			fInput = (TextView) view.findViewById(R.id.edit_value);
			fInput.setTag(f.getId());
			String friendlyName = activity.localize(f.getName());
			fLabel.setText((friendlyName == null) ? f.getName(): friendlyName);
			fInput.setText(getDisplayValue(f));
			if (fInput instanceof EditText) {
				EditText editable = (EditText) fInput;
				if (!f.isEditable()) {
					// A non-editable EditText gets TYPE_NULL, so no keyboard opens for it.
					editable.setInputType(InputType.TYPE_NULL);
				} else {
					FormulaInputWatcher w = new FormulaInputWatcher(f, activity);
					editable.addTextChangedListener(w);
				}
			}
			addChildFields(f, (ViewGroup) view);
			break;
		}
		return view;
	}

	/**
	 * Displays a red mark if the given FieldView is mandatory {@link R.id#id_mandatory}
	 */
	private void showMandatoryMarker(View container, FieldView f) {
		if ((container == null) || (f == null)) {
			return;
		}
		boolean showMark = f.isMandatory();
		TextView mandatoryMark = (TextView) container.findViewById(R.id.id_mandatory);
		if (mandatoryMark != null)
			mandatoryMark.setVisibility(showMark ? View.VISIBLE : View.GONE);
	}

	private boolean isDateField(FieldView f) {
		long fType = f.getFieldTypeId();
		return ((fType == 6L)
				|| (fType == 7L)
				|| (fType == 8L) );
	}
	/**
	 * Returns a String for displaying the combined value/unit if exists.
	 * @param value data to apply the unit of measure and convert it to readable string
	 * @param f {@link FieldView} with the unit of measure
	 * @return the combined value, eg "-2.7 °C"
	 */
	private String formatWithUnit(String value, FieldView f) {
		// For an empty value, date-typed fields (6, 7, 8) show "Not Assigned" and other fields
		// return null.
		if ((value == null) || (value.trim().length() == 0)) {
			if ( isDateField(f) ) {
				/* show "not assigned" */
				return activity.getString(R.string.Not_Assigned);
			}
			return null;
		}
		int unitId = f.getUnitType();
		StringBuilder fieldValue = new StringBuilder();
		if (unitId != NO_ID) {
			fieldValue.append(value);
			fieldValue.append(" ");
			fieldValue.append(NabuSettingsActivity.formatUnitLabel(activity, unitId, f.getUnit(), f.getAmount()));
		} else {
			fieldValue.append(value);
		}
		return fieldValue.toString();
	}

	/**
	 * Shows a caption if the field needs to show the unit of measure.
	 * @param view root {@link View} holding the elements to set the label
	 * @param f {@link FieldView} with the unit of measure
	 */
	private void showUnitLabel(View view, FieldView f){
		// Without a unit, the label keeps the visibility set in the layout.
		if (f.getUnitType() == NO_ID) {
			/* No label preference setted */
			return;
		}

		TextView tv = (TextView) view.findViewById(R.id.unit_label);
		tv.setVisibility(View.VISIBLE);
		/* Set the unit caption */
		tv.setText(NabuSettingsActivity.formatUnitLabel(activity, f.getUnitType(), f.getUnit(), f.getAmount()));
	}

	/**
	 * Returns the value to display in the screen, converted to the unit
	 * of the field.
	 * @param field used to convert depending on the unit the value should be displayed.
	 * @return the corresponding value shown for the given field
	 */
	private String getDisplayValue(FieldView field) {
		String value = field.getText();
		String fieldValue = field.getValue();

		// Localizable types are translated and never unit-converted. Conversion needs a unit and a
		// non-empty stored value. Unit 2 converts the display text instead of the stored value.
		if (DataManager.getInstance(activity).isLocalizable((int) field.getFieldTypeId())) {
			//special case to localize
			value = activity.localize(value);
		} else if  ( (field.getUnitType() != NO_ID)
				&& (fieldValue != null) && (fieldValue.trim().length() != 0) ) {
			value = AndroidUtils.formatDecimal(field.getPrecision(),
					NabuSettingsActivity.parseConvertedValue(
							activity,
							field.getUnitType(),
							// Use the stored value unless the unit is 2
							(field.getUnitType() != 2) ? fieldValue : value, 
							field.getPrecision(), field.getAmount()
							)
					);
		}

		/* show the unit at the right of the stored value */
		if (readOnly)
			value = formatWithUnit(value, field);
		return value;
	}

	/**
	 * Tells if the passed field should be enabled.
	 * @param f Field
	 * @return boolean f should be enabled
	 */
	private boolean isFieldEnabled(FieldView f) {
		// A null field counts as enabled.
		boolean enabled = true;
		if(f!=null){
			enabled = f.isEnabled();
			String fieldValue = f.getValue();
			/* Editable picklist fields which value is empty should have 
			 * the disabled look field */
			if ( (f.getInputType() == 19)
					&&  ((fieldValue == null) || (fieldValue.trim().length() == 0))
					) {
				enabled = false;
			}
		}

		return enabled;
	}

	/**
	 * Add the views of the child fields of an {@link FieldView}
	 * @param f
	 * @param group
	 * @return the last child view created
	 */
	private View addChildFields(FieldView f, ViewGroup group) {
		List<FieldView> childFields;
		View firstChild = null;
		/*Create a new layout of child views*/
		LinearLayout linear = null;
		// A null child list adds nothing and returns null. Children go into a vertical
		// LinearLayout tagged child+id, which is appended after all children are built.
		if((childFields =f.getChildren()) != null){
			if(childFields.size() > 0){
				linear = new LinearLayout(group.getContext());
				linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setTag(TAG_CHILD_PREFIX+f.getId());

				// Set while the children are built, so nested formula watchers search this group.
				// A nested parent with children resets it to null when it finishes, so later
				// siblings fall back to the group passed to createFieldView.
				childContainer = linear;
			}

			boolean isParentEnabled = isFieldEnabled(f);
			for(FieldView childField :childFields ){
				childField.setParentEnabled(isParentEnabled);
				if((firstChild = createFieldView(childField, group)) != null){
					int d = childField.getLevel();
					// The indent grows with the nesting level. For example, level 2 with a 8px
					// margin gives left padding 16 and top padding 8.
					int p = (int)(activity.getResources().getDimension(R.dimen.input_field_margin));
					firstChild.setPadding(d*p, p, 0, 0);
					if(linear != null){
						linear.addView(firstChild);
					}else{
						group.addView(firstChild);
					}
				}
			}

			if(linear != null) {
				group.addView(linear);

				/* the top level was generated and added. Return to original group view */
				childContainer = null;
			}

		}

		return firstChild;
	}

	/**
	 * Creates the child of a Time field. 
	 * Time fields have their child as start-end pairs 
	 * @param f
	 * @param group
	 * @return
	 */
	private View addTimeRows(FieldView f, ViewGroup group) {
		// Children are read as start, end, start, end. A row is built at each even position, using
		// the previous child as its start. A trailing odd child gets no row.
		List<FieldView> childFields = f.getChildren();

		int idx = 0;
		FieldView prevChild = null;

		/*Create a new layout of child views*/
		LinearLayout childGroup = new LinearLayout(group.getContext());		
		childGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		childGroup.setOrientation(LinearLayout.VERTICAL);
		childGroup.setTag(TAG_CHILD_PREFIX+f.getId());


		final int padding = (int) (ITEM_PADDING_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
		final int childCount = childFields.size();
		for (FieldView childField : childFields) {
			++idx;
			/* Works in pairs, a row is inflated for every start and end pair */
			if (idx %2 == 0) {
				View tRow = inflater.inflate(R.layout.input_record_time, group, false);

				TextView ps = (TextView) tRow.findViewById(R.id.start_date);
				TextView pt = (TextView) tRow.findViewById(R.id.start_time);
				TextView es = (TextView) tRow.findViewById(R.id.end_date);
				TextView et = (TextView) tRow.findViewById(R.id.end_time);
				TextView hoursWorked = (TextView) tRow.findViewById(R.id.hours_worked);
				View disclosureInput = tRow.findViewById(R.id.date_inputs);

				/* Start and end date and time */
				bindDateTime(ps, pt, prevChild);
				bindDateTime(es, et, childField);
				bindHoursWorked(hoursWorked, prevChild, childField);
				if (! readOnly ) {
					AttributeViewListener listener = new AttributeViewListener(activity, actionHandler, prevChild, childField);
					ps.setOnClickListener(listener);
					pt.setOnClickListener(listener);
					es.setOnClickListener(listener);
					et.setOnClickListener(listener);
					disclosureInput.setOnClickListener(listener);
					hoursWorked.setOnClickListener(listener);

					GeneralFontTextView datePicker = (GeneralFontTextView) tRow.findViewById(R.id.date_picker);
					datePicker.setOnClickListener(listener);
					datePicker.setVisibility(View.VISIBLE);

					/* If is the last row the option should be add a time,
					 * if is not the last row the option should be remove row */
					View deleteRowAction;
					// Only the row ending at the last child gets the add action; the others get
					// delete. With an odd child count, no row shows add.
					if ((childCount == idx)) {
						deleteRowAction = tRow.findViewById(R.id.add_another);
						deleteRowAction.setVisibility(View.VISIBLE);
					} else {
						deleteRowAction = tRow.findViewById(R.id.delete_time_attribute);
						deleteRowAction.setVisibility(View.VISIBLE);
					}

					deleteRowAction.setOnClickListener(listener);
				} else {
					// Read-only rows drop the input background.
					disclosureInput.setBackgroundDrawable(null);
				}

				int d = childField.getLevel();
				// Padding is level × 12dp on the left, top and right. For example, level 1 gives 12dp.
				tRow.setPadding(d*padding, d*padding, d*padding, 0);

				childGroup.addView(tRow);
			}
			prevChild = childField;
		}

		if(childGroup != null) {
			group.addView(childGroup);
		}

		return null;
	}

	/**
	 * Display the time of day and the date in date/time view
	 * @param dateView Date value
	 * @param timeView Time value for the given value
	 */
	private void bindDateTime(TextView dateView, TextView timeView, FieldView f) {
		// A null field or empty text leaves both views unchanged. The text holds epoch
		// milliseconds.
		if (f == null) {
			return;
		}
		// only when a value is set
		String value;
		Date d;	
		if ( (f == null)|| ( (value = f.getText()) == null) || (value.trim().length() == 0) )
			return;
		d = new Date(Long.parseLong(value));
		dateView.setText(AndroidUtils.formatDate(d, activity));
		timeView.setText(AndroidUtils.formatTime(d, activity));
	}

	/**
	 * Returns the total hours for the passed field
	 * @param field field with the child fields
	 * @return number of hours worked
	 */
	private double totalHours(FieldView field) {
		double hoursBetween = 0;

		int idx = 0;
		FieldView prevChild = null;
		List<FieldView> childFields = field.getChildren();
		for (FieldView childField : childFields) {
			++idx;
			/* Works in pairs of start and end */
			if (idx %2 == 0) {
				hoursBetween += hoursBetween(prevChild, childField);
				// Resetting the counter keeps the pairing in twos: 1st with 2nd, 3rd with 4th.
				idx = 0;
			}
			
			prevChild = childField;
		}
		
		return hoursBetween;
	}

	/**
	 * Returns the hours between the values of two fields, rounded to two decimals
	 * @param start start field
	 * @param end end field
	 * @return number of hours worked
	 */
	private double hoursBetween(FieldView start, FieldView end) {
		double hoursBetween = 0d;
		if ((start == null) || (end == null))
			return 0d;
		// only when both values are set
		String firstVal = start.getText();
		String lastVal = end.getText();
		if ( (firstVal != null)
				&& (firstVal.trim().length() != 0) 
				&& (lastVal != null)
				&& (lastVal.trim().length() != 0) ) {
			Date dFirst = new Date(Long.parseLong(firstVal));
			Date dLast = new Date(Long.parseLong(lastVal));
			// The millisecond difference is divided by 3,600,000. For example, 5,400,000 ms gives
			// 1.5, and 20 minutes rounds to 0.33. An end before the start gives a negative result.
			hoursBetween = (dLast.getTime() - dFirst.getTime())/(double)DateUtils.HOUR_IN_MILLIS;
		}
		return NumberUtils.round(hoursBetween, 2);
	}

	/**
	 * Shows the number of hours between the dates of a time range.
	 * @param view view showing the hours
	 * @param start start field
	 * @param end   end field
	 */
	private void bindHoursWorked(TextView view, FieldView start, FieldView end) {
		view.setText(AndroidUtils.formatDecimal(2, hoursBetween(start, end))
		+ " " + activity.getString(R.string.Hours));
	}

}

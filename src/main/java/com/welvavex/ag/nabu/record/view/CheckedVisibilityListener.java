package com.welvavex.ag.nabu.record.view;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps a checkbox's field text and the visibility of its child group in sync.
 */
public class CheckedVisibilityListener implements CompoundButton.OnCheckedChangeListener{
	final View v;
	final FieldView field;
	
	public CheckedVisibilityListener(View toBeToggled, FieldView field){
		this.v =toBeToggled;
		this.field = field;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		
		/* Save the value of the Checkbox as String in the field */
		field.setText(Boolean.toString(isChecked));
		field.setValue(Boolean.toString(isChecked));
		/* Toggle visibility of the checked view group*/ 
		if(v == null){
			return;
		}
		if(isChecked){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.GONE);
		}
	}

}

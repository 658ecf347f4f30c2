/*
 * Spinner adapter for Templates. The closed view shows the localized display name in the colour
 * given to the constructor. Dropdown rows use template_spinner_item and show the localized name
 * plus a font icon looked up from the template's lookup key through the application object. Both
 * views read from the list passed at construction.
 */
package com.welvavex.ag.nabu.record.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.List;

public class TemplateSpinnerAdapter extends ArrayAdapter<Template> {

	private transient List<Template> templates = null;
	private LayoutInflater inflater= null;
	private NabuBaseActivity activity = null;
	/**
	 * A colour int applied with setTextColor, and only to the closed view.
	 */
	private int textColor = 0;

	public TemplateSpinnerAdapter(NabuBaseActivity ctx, int resource,
			List<Template> objects, int textColor) {
		super(ctx, resource, objects);
		this.inflater = LayoutInflater.from(ctx);
		this.activity = ctx;
		this.templates = objects;
		this.textColor = textColor;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {

			view = inflater.inflate(R.layout.template_spinner_item, parent,
					false);
		}

		// An index past the end of the list throws IndexOutOfBoundsException from List.get.
		Template template = templates.get(position);

		if (template != null) {
			String label = template.getDisplayName();
			label = activity.localize(label);
			// A null template or a null localized label leaves a recycled row showing its earlier
			// name and icon.
			if (label != null) {
				TextView labelText = (TextView) view
						.findViewById(R.id.template_name);
				labelText.setText(label);

				// The icon is set only when a label exists, so it always changes together with the
				// name.
				String iconSymbol = ((NabuApplication) activity
						.getApplicationContext()).getStringByName(template
						.getLookupKey());
				GeneralFontTextView fontIcon = (GeneralFontTextView) view
						.findViewById(R.id.template_icon);
				fontIcon.setText(iconSymbol);
			}
		}

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			 
			view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}

		Template template = templates.get(position);

		// A null template or a null localized name leaves a recycled view's earlier text and
		// colour as they were.
		if (template != null) {
			String name = template.getDisplayName();
			name = activity.localize(name);
			if (name != null) {
				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				textView.setText(name);
				//Set the color of the text here
				textView.setTextColor(textColor);
			}
		}

		return view;
	}
	
	

}

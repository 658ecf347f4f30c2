/*
 * Registration screen that collects first and last name, an optional company, an email, a password
 * entered twice and a country. It checks them locally, then sends an account request on a
 * background thread. On success it hands the email and password back to the calling activity as
 * its result. The country list is loaded on a background thread when the view is created, from the
 * server when the network is up and otherwise from Locale's ISO country list. updateCountrySpinner
 * then builds spinner labels with a "Select" entry first and preselects the detected country.
 * Spinner position p maps to countries index p - 1, which is kept in selectedCountryPos and saved.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.country.CountryIsoCodeFetcher;
import com.welvavex.ag.nabu.country.CountryInfo;
import com.welvavex.ag.nabu.country.CountryListFetcher;
import com.welvavex.ag.nabu.record.view.StringSpinnerAdapter;
import com.welvavex.ag.nabu.sso.SsoAccountClient;
import com.welvavex.ag.nabu.sso.request.SsoAccountRequest;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.android.dialog.ProgressDialogFragment;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupFragment extends NabuBaseFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Returns false, so the field's default handling of the action still runs after register().
	 */
	private class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN && event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				register();
			}
			return false;
		}
	}

	/**
	 * Local part of letters, digits, _, - and +, optionally in dot-separated pieces, then @ and
	 * domain labels, and a last label of at least two letters.
	 */
	private static final String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	// 8 to 20 characters with a digit, a lower case letter, an upper case letter and one of @#$%
	private static final String passwordRegex = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{8,20})";
	private static final String selectedCountryPosKey = "SELECTED_COUNTRY_POS";
	/**
	 * Both thread names are checked with AndroidUtils.isThreadRunning, so a second fetch or
	 * registration is not started while one with the same name still runs.
	 */
	private static final String registerThreadName = "register sso account";
	private static final String fetchCountriesThreadName = "fetch country list";
	private Pattern emailPattern;
	private Pattern passwordPattern;

	/**
	 * Written by the fetch thread and read on the UI thread. It stays null until a list has been
	 * loaded.
	 */
	private volatile List<CountryInfo> countries = null;
	/**
	 * ISO code returned by the server, which detectCountryCode prefers. It stays null while
	 * offline or before the fetch ends.
	 */
	private String countryCode = null;
	private CountryInfo selectedCountry = null;
	/**
	 * Index into countries of the chosen country, or -1 for none; the spinner position is this
	 * plus one. The detected country is picked automatically only while this is negative, so an
	 * explicit choice is not overridden.
	 */
	private int selectedCountryPos = -1;
	GeneralFontTextView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so countries, countryCode and the selection outlive a
		// configuration change without a new fetch.
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save the spinner selection
		outState.putInt(selectedCountryPosKey, selectedCountryPos);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_signup, container, false);
		if (savedInstanceState != null) {
			selectedCountryPos = savedInstanceState.getInt(selectedCountryPosKey);
		}
		// isValidEmail and isValidPassword use these patterns, so they need onCreateView to have
		// run first.
		emailPattern = Pattern.compile(emailRegex);
		passwordPattern = Pattern.compile(passwordRegex);
		return root;
	}

	/**
	 * Fallback list with names in the default locale's language, ordered by CountryInfo's own
	 * ordering; its other two fields are 0.
	 */
	private void loadCountries() {
		String[] ISOCountries = Locale.getISOCountries();
		List<CountryInfo> list = new ArrayList<CountryInfo>(ISOCountries.length);
		for (String ISCcode : ISOCountries) {
			Locale locale = new Locale("", ISCcode);
			CountryInfo ci = new CountryInfo(0, locale.getDisplayCountry(), locale.getCountry(), 0);
			list.add(ci);
		}
		Collections.sort(list); // list the countries in alphabetical order
		// Published only after sorting, so the UI thread never reads a list that is half built.
		countries = list;
	}

	@Override
	public void onDestroyView() {
		View view = getView();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeAllViewsInLayout();
			((ViewGroup) view).removeAllViews();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Register the listener when the user touches the button signup
		((Button) getView().findViewById(R.id.signup)).setOnClickListener(this);
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setPadding(0, getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
		findAndSetText(R.id.tv_titletext, R.string.registration_title_submit);
		GeneralFontTextView iv = (GeneralFontTextView) toolbar.findViewById(R.id.btn_right);
		iv.setVisibility(View.GONE);
		setTextClickListener(R.id.btn_left, R.string.f_cancel_btn, this);

		final TextView registrationText = (TextView) getView().findViewById(R.id.txt_registration);
		registrationText.setText(Html.fromHtml(String.format(getString(R.string.registration_message_terms),
				"<a href=\"https://www.portal.example/EULA\">", "</a>",
				"<a href=\"https://www.portal.example/DataUse/\">", "</a>")));
		registrationText.setLinkTextColor(Color.BLUE);
		registrationText.setMovementMethod(LinkMovementMethod.getInstance());

		// Setup IME Action for the password field
		EditText verifiedPassword = (EditText) getView().findViewById(R.id.verify_et_password);
		verifiedPassword.setOnEditorActionListener(new EditorActionListener());

		final WelvavexBaseActivity activity = ((WelvavexBaseActivity) getActivity());
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(R.string.Loading);
		// When a fetch thread with this name is already running, for example after recreation,
		// this dialog is hidden at once and no second thread starts.
		progressDialog.show(ft, "dialogFragment");
		if (AndroidUtils.isThreadRunning(fetchCountriesThreadName)) {
			// hide progressDialog
			progressDialog.hide();
		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
					// The fetch runs only while the fragment is still added; the finally block
					// closes the dialog whether or not the fetch throws.
					if (isAdded()) {
						try {
							fetchCountries(activity);
						} finally {
							progressDialog.dismiss();
						}
					}
				}
			};
			thread.setName(fetchCountriesThreadName);
			thread.start();
		}

	}

	/**
	 * Runs on the fetch thread. It asks for the list first and then for the ISO code, and falls
	 * back to the static list when the list comes back null or the network is down.
	 */
	private void fetchCountries(WelvavexBaseActivity activity) {
		try {
			if (AndroidUtils.isNetworkAvailable(getActivity())) {
				Session session = Session.getInstance(getActivity().getApplicationContext());
				CountryListFetcher countryListFetcher = new CountryListFetcher();
				CountryIsoCodeFetcher countryCodeFetcher = new CountryIsoCodeFetcher();
				List<CountryInfo> fetched = countryListFetcher.fetchCountries(session,
						getActivity().getApplicationContext());
				countryCode = countryCodeFetcher.fetchCountryIsoCode(session, getActivity().getApplicationContext());
				if (fetched != null) {
					Collections.sort(fetched);
					countries = fetched;
				} else { // fall back to the static list
					loadCountries();
				}
			} else {
				loadCountries();
			}
		} catch (UnknownHostException e) {
			// load a static list
			e.printStackTrace();
			loadCountries();
			activity.showErrorMessage(R.string.No_Network);
		} catch (IOException e) {
			// load a static list
			e.printStackTrace();
			loadCountries();
			activity.showErrorMessage(R.string.No_Network);
		} finally {
			// Runs on every path, so the spinner is filled even after a failure.
			updateCountrySpinner();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a fetch that ended while the view was not resumed; while countries is still null
		// this does nothing.
		updateCountrySpinner();
	}

	private void updateCountrySpinner() {
		if (isAdded()) {
			final WelvavexBaseActivity activity = (WelvavexBaseActivity) getActivity();
			final List<CountryInfo> list = countries;
			if (list != null) {
				final List<String> countryList = new ArrayList<String>(list.size() + 1);
				// The placeholder takes spinner position 0, so countries entry i sits at spinner
				// position i + 1.
				countryList.add(0, getString(R.string.Select));
				final String isoCode = detectCountryCode(getActivity());
				for (int i = 0; i < list.size(); i++) {
					// Only the first case-insensitive ISO match is taken. The position is read
					// before the name is added, so it equals i. Example: a match at i = 4 leaves
					// the placeholder plus four names, giving position 4 and spinner selection 5.
					if (selectedCountryPos < 0 && isoCode.equalsIgnoreCase(list.get(i).getIsoCode())) {
						selectedCountry = list.get(i);
						selectedCountryPos = countryList.size() - 1;
					}
					countryList.add(list.get(i).getName());
				}
				// May run on the fetch thread, so the view work is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setupSpinner(countryList);
					}
				});
			}

		}

	}

	/**
	 * @return The fetched country code, else the country of the SIM or the network, else the
	 *         country of the current locale.
	 */
	public String detectCountryCode(Context context) {
		String countryIso = null;
		// Fetched code first, then SIM or network, and a blank result falls through to the locale.
		if (countryCode != null) {
			countryIso = countryCode;
		} else {
			countryIso = detectSimOrNetworkCountry(context);
			if (countryIso == null || countryIso.trim().length() == 0) {
				countryIso = getLocaleCountry(context);
			}
		}
		return countryIso;
	}

	/**
	 * @return The lower case ISO country code of the SIM or the network. May be {@code null} if
	 *         a country is not detected.
	 */
	private String detectSimOrNetworkCountry(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				// First retrieve the country iso from the Sim Card.
				String iso = manager.getSimCountryIso();
				// Only a two-character code is accepted, lowercased with Locale.US so the result
				// does not depend on the device locale.
				if (iso != null && (iso.length() == 2)) {
					return iso.toLowerCase(Locale.US);
				} else {
					// The network country is not used on CDMA phones.
					if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
						// Second, retrieve the country iso from
						// telephone network.
						iso = manager.getNetworkCountryIso();
						if (iso != null && (iso.length() == 2)) {
							return iso.toLowerCase(Locale.US);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception here is logged and the method returns null, which hands detection to
			// the locale.
			e.printStackTrace();
		}
		return null;
	}

	private String getLocaleCountry(Context context) {

		Configuration config = getActivity().getResources().getConfiguration();
		Locale locale = config.locale;
		// May be an empty string when the locale has no country, which then matches no list entry.
		return locale.getCountry();
	}

	private void setupSpinner(final List<String> countryList) {
		if (isAdded()) {
			Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_country_list);
			StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(getActivity(),
					R.layout.spinner_item, countryList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			spinner.setOnItemSelectedListener(this);
			// Adding one maps the stored index to a spinner position; -1 lands on the placeholder.
			spinner.setSelection(selectedCountryPos + 1); // select the detected country, if any
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signup:
				register();
				break;
			case R.id.btn_left:
				// Cancel closes the activity without setting a result.
				getActivity().finish();
				break;
			default:
				break;
		}
	}

	private void register() {
		final String firstname = getFieldText(R.id.et_firstname, R.id.tv_firstname);
		final String lastname = getFieldText(R.id.et_lastname, R.id.tv_lastname);
		// An error id of -1 matches no view, so no label is colored for the optional company
		// field.
		final String companyname = getFieldText(R.id.et_companyname, -1);
		final String email = getFieldText(R.id.signup_email, R.id.tv_emailid);
		final String password = getFieldText(R.id.et_password, R.id.tv_password);
		final String verifiedPassword = getFieldText(R.id.verify_et_password,
				R.id.tv_verified_password);
		if (selectedCountry == null) {
			// With -1 as the edit id only the country label is touched, and it turns red.
			getFieldText(-1, R.id.tv_countryname);
		}
		// Short name of the default time zone without daylight saving, sent with the request.
		final String zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT); // short time zone name
		final WelvavexBaseActivity activity = ((WelvavexBaseActivity) getActivity());
		// Validate the User Inputs
		if (isEmpty(firstname) || isEmpty(lastname) || isEmpty(email) || isEmpty(password)
				|| isEmpty(verifiedPassword) || (selectedCountry == null)) {
			activity.showErrorMessage(R.string.registration_error_missing_fields);
		} else {
			// Stays true unless every check passes. The checks run in order and only the first
			// failure is reported.
			boolean error = true;
			if (!isValidEmail(email)) {
				activity.showErrorMessage(R.string.registration_error_invalid_email_format);
			} else if (!isValidPassword(password)) {
				activity.showErrorMessage(R.string.registration_error_passwords_not_strong);
			} else if (!password.equals(verifiedPassword)) {
				activity.showErrorMessage(R.string.registration_error_passwords_mismatch);
			} else if (!AndroidUtils.isNetworkAvailable(getActivity())) {
				activity.showErrorMessage(R.string.registration_error_nonetwork);
			} else {
				error = false;
			}

			if (!error) {
				activity.showProgressMessage(R.string.registration_message_registration_progress);
				final SsoAccountRequest request = new SsoAccountRequest(email, password, firstname,
						lastname, companyname, selectedCountry.getIsoCode(), null, zone, true);

				// Send the register request to web service

				if (!AndroidUtils.isThreadRunning(registerThreadName)) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							Session session = Session.getInstance(getActivity().getApplicationContext());
							SsoAccountClient client = new SsoAccountClient();
							try {
								final String response = client.createSsoAccount(session,
										getActivity().getApplicationContext(), request);
								// The call may return after the fragment is detached; nothing more
								// is done then.
								if (!isAdded() || (getActivity() == null)) {
									return;
								}
								if (response != null) {
									// Has the response succeeded
									if (response.equals(email)) {
										// Send the analytics
										activity.trackEvent(R.string.AnalyticsCategory_Login,
												R.string.CommonAction_Register);
										Intent data = new Intent();
										// set the intent data.
										data.putExtra("user_name", email);
										// The caller receives the credentials as the user_name and
										// password extras.
										data.putExtra("password", password);
										getActivity().setResult(Activity.RESULT_OK, data);
										getActivity().finish();
									} else {
										activity.trackEventWithLabel(getString(R.string.AnalyticsCategory_Login),
												getString(R.string.CommonAction_Error),
												getString(R.string.Event_Login_RegisterFailure) + response);
										String alertFormats = getString(R.string.registration_error_server);
										String alertMessage = String.format(alertFormats, response);
										activity.showAlertMessage(alertMessage);
									}
								}
								activity.hideProgressMessage();
							} catch (IOException e) {
								activity.showErrorMessage(R.string.No_Network);
								e.printStackTrace();
							} finally {
								activity.hideProgressMessage();
							}
						}
					};
					thread.setName(registerThreadName);
					thread.start();
				} else {
					activity.hideProgressMessage();
				}

			}
		}
	}

	private boolean isEmpty(String text) {
		// Expects non-null text; getFieldText returns null only when the edit field is not in the
		// layout.
		return text.length() == 0;
	}

	// Get the text of the given edit text and error text fields
	private String getFieldText(int editFieldResourceId, int errorResourceId) {
		EditText editText = (EditText) getView().findViewById(editFieldResourceId);
		String text = (editText == null) ? null : editText.getText().toString().trim();
		TextView errorTextView = (TextView) getView().findViewById(errorResourceId);
		if (errorTextView != null) {
			if ((text == null) || (text.length() == 0)) {
				errorTextView.setTextColor(Color.RED);
			} else {
				errorTextView.setTextColor(Color.BLACK);
			}
		}
		return text;
	}

	public boolean isValidEmail(String email) {
		Matcher matcher = emailPattern.matcher(email);
		return matcher.matches();
	}

	public boolean isValidPassword(String password) {
		// matches() checks the whole string, so the 8 to 20 length and every lookahead apply to
		// all of it.
		Matcher matcher = passwordPattern.matcher(password);
		return matcher.matches();
	}

	// AdapterView.OnItemSelectedListener implementation

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.spinner_country_list) {
			// Picking the placeholder clears the country and sets the index to -1, so a later
			// updateCountrySpinner may preselect the detected country again.
			if (position == 0) {
				selectedCountry = null;
			} else {
				selectedCountry = countries.get(position - 1);
			}
			selectedCountryPos = position - 1;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}

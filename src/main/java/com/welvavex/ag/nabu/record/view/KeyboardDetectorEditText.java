package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that keeps its text watcher at hand (so a caller can set the text without triggering
 * it), drops the focus when the soft keyboard is closed with Back, and limits what can be typed
 * with setMaxAllowedCharacter.
 */
public class KeyboardDetectorEditText extends EditText {

    private TextWatcher textWatcher = null;

    public KeyboardDetectorEditText(Context context) {
        super(context);
    }

    public KeyboardDetectorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Remembers the last watcher added, so getTextWatcher can hand it back. */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        textWatcher = watcher;
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    /** The keyboard was closed with Back: the field gives up the focus. */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * "19.2" allows a number of at most 19 whole digits and 2 decimals (with one '.' or ','
     * and a leading '-'); a plain count such as "40" allows that many characters. The data type
     * is the input field's type (4 = decimal number); a spec it cannot read leaves the text free.
     */
    public void setMaxAllowedCharacter(String spec, int dataType) {
        if (spec == null || spec.trim().length() == 0) {
            return;
        }
        String s = spec.trim();
        try {
            int dot = s.indexOf('.');
            if (dot != -1) {
                int whole = Integer.parseInt(s.substring(0, dot));
                int decimals = Integer.parseInt(s.substring(dot + 1));
                setFilters(new InputFilter[] { new DecimalFilter(whole, decimals) });
            } else {
                setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(s)) });
            }
        } catch (NumberFormatException e) {
            // unreadable spec: no limit
        }
    }

    /** Accepts a text only while it stays a number within the whole/decimal digit limits. */
    private static final class DecimalFilter implements InputFilter {
        private final int whole;
        private final int decimals;

        DecimalFilter(int whole, int decimals) {
            this.whole = whole;
            this.decimals = decimals;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            return isAllowed(result) ? null : "";
        }

        private boolean isAllowed(String text) {
            int wholeDigits = 0;
            int decimalDigits = 0;
            boolean separator = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '-' && i == 0) {
                    continue;
                }
                if (c == '.' || c == ',') {
                    if (separator || decimals == 0) {
                        return false;
                    }
                    separator = true;
                } else if (Character.isDigit(c)) {
                    if (separator) {
                        decimalDigits++;
                    } else {
                        wholeDigits++;
                    }
                } else {
                    return false;
                }
            }
            return wholeDigits <= whole && decimalDigits <= decimals;
        }
    }
}

package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.welvavex.ag.nabu.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.view.GeneralFontTextView;
import com.welvavex.mobile.view.TypefaceLoader;

/**
 * DialogFragment that displays the layer selection available to the user.
 */
public class LayersSelectFragment extends DialogFragment
{
    /** The constant used to locate the layer selection in the shared preferences */
    public static final String PREFS_KEY = "NABU_LAYERS_SELECT";

    /** The bit for the first layer. */
    public static final int LAYER_FIRST = 0x01;

    /** The bit for the second layer. */
    public static final int LAYER_SECOND = 0x02;

    /** The default layers. */
    public static final int DEFAULT_LAYERS = LAYER_FIRST;

    /** The listener for changes to the layer selection. */
    private transient LayersChangeListener listener = null;

    /**
     * Kept from onCreateView so bindLayersClick can find the apply button.
     */
    private transient View rootView = null;

    /**
     * Gets the saved layers.
     *
     * @param ctx the CTX
     * @return the saved layers
     */
    public static int getSavedLayers(Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The saved value is a bit mask. Bit 1<<i matches the toggle tagged String.valueOf(i).
        // When nothing is saved, only LAYER_FIRST (0x01) is on.
        return prefs.getInt(PREFS_KEY, DEFAULT_LAYERS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.nabu_layersbtn, container, false);

        // getDialog() is null when this is shown as an embedded fragment rather than as a dialog.
        if (getDialog() != null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Reposition the dialog next to the layer button before each draw.
        final View view = getView();

        // onPreDraw returns true so the draw goes ahead. The listener is never removed, so the
        // window is repositioned on every draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                final int height = view.getMeasuredHeight();
                positionWindow(height);
                return true;
            }
        });
        initToggles();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof LayersChangeListener)
        {
            listener = (LayersChangeListener) activity;
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(LayersChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Orient window container and dialog to popup relative to target button.
     *
     * @param dlgHeight the dialog height
     */
    private void positionWindow(int dlgHeight)
    {
        if (getDialog() != null)
        {

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();

            // The host activity must contain R.id.layer_button, or myButton is null and this
            // throws.
            ToggleButton myButton = (ToggleButton) getActivity().findViewById(R.id.layer_button);

            int[] loc = new int[2];
            myButton.getLocationOnScreen(loc);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenHeight = displaymetrics.heightPixels;
            int screenWidth = displaymetrics.widthPixels;
            // The x and y offsets are measured from the screen centre. For example, with
            // screenHeight 1000, dlgHeight 400, button top 100 and height 50, y = -(500 - (100 +
            // 100 + 50)) = -250.
            wl.y = -(screenHeight / 2 - (dlgHeight / 4 + loc[1] + myButton.getHeight()));
            // For example, with screenWidth 800, button left 20, width 60 and margin 10, x = -400
            // + 20 + 60 + 10 = -310.
            wl.x = -screenWidth / 2 + loc[0] + myButton.getWidth() + getResources().getDimensionPixelSize(R.dimen.margin_left);

            window.setAttributes(wl);

        }
    }

    /**
     * Initializes the toggle buttons corresponding to the layers from the saved selection and
     * gives them the application font.
     */
    private void initToggles()
    {
        bindLayersClick();

        int layers = getSavedLayers(getActivity());
        // len must equal the number of layer bits and of toggles tagged "0" and "1". A missing tag
        // gives a null button here.
        int len = 2;
        ToggleButton button;
        for (int i = 0; i < len; i++)
        {
            int flag = (1 << i);
            button = (ToggleButton) getView().findViewWithTag(String.valueOf(i));
            button.setChecked((flag & layers) != 0);

            Typeface tf = TypefaceLoader.getTypeface(WelvavexBaseApplication.defaultFont, getActivity());
            button.setTypeface(tf);
        }
    }

    /**
     * Sets up the layers button so that the user may apply the selection and close the dialog.
     */
    private void bindLayersClick()
    {
        GeneralFontTextView layersBtn = (GeneralFontTextView) rootView.findViewById(R.id.nabu_layers);

        layersBtn.setOnClickListener(new View.OnClickListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v)
            {
                // Reading the toggles also saves them, so the listener always gets a value that is
                // already persisted.
                int changedLayers = readSelectedLayers();
                if (listener != null)
                {
                    listener.onLayersChanged(changedLayers);
                }
                getDialog().dismiss();
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView()
    {
        // This reports the saved mask, not the current toggle states. Toggle changes not applied
        // via the layers button are not passed on.
        super.onDestroyView();
        int layers = getSavedLayers(getActivity());
        if (listener != null)
        {
            listener.onLayersChanged(layers);
        }
    }

    /**
     * Read selected layers from toggles and save to shared preferences.
     *
     * @return the int
     */
    private int readSelectedLayers()
    {
        int cLayer = 0;
        int len = 2;
        ToggleButton button;
        for (int i = 0; i < len; i++)
        {
            button = (ToggleButton) getView().findViewWithTag(String.valueOf(i));
            // Each checked toggle sets its bit. For example, both checked give 0x03, only the
            // second gives 0x02, and none gives 0.
            cLayer |= (button.isChecked()) ? (1 << i) : 0;
        }

        saveLayers(cLayer, getActivity());
        return cLayer;
    }

    /**
     * Save layers.
     *
     * @param newLayers the new layers
     * @param ctx       the CTX
     */
    public static void saveLayers(int newLayers, Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREFS_KEY, newLayers);

        // commit writes synchronously, so getSavedLayers right after this sees the new mask.
        edit.commit();
    }

    /**
     * Reset layers.
     *
     * @param ctx the CTX
     */
    public static void resetLayers(Context ctx)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREFS_KEY, LayersSelectFragment.DEFAULT_LAYERS);

        edit.commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The toggles are reset from the saved mask, which discards any unapplied changes.
        initToggles();
    }

    /**
     * The Interface LayersChangeListener.
     */
    public static interface LayersChangeListener
    {

        /**
         * On layers changed.
         *
         * @param layerMask the layer mask
         */
        public void onLayersChanged(int layerMask);
    }
}

/*
 * Loads one dealer by the id passed in its intent and fills the name, position and favorite mark
 * of the details layout.
 */
package com.welvavex.dealer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welvavex.dealer.Dealer;
import com.welvavex.dealer.R;
import com.welvavex.dealer.data.DealerStore;
import com.welvavex.mobile.datetime.CoordinateFormatter;

/**
 * Details of one dealer from the dealer database; the dealer's id comes in extra EXTRA_DEALER_ID.
 * An unknown id closes the screen.
 */
public class DealerDetailsActivity extends AppCompatActivity {

    public static final String EXTRA_DEALER_ID = "dealerID";

    private Dealer dealer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealer_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // -1 marks a missing extra, and that id is never looked up.
        long id = getIntent().getLongExtra(EXTRA_DEALER_ID, -1L);
        dealer = (id == -1L) ? null : DealerStore.getInstance(this).getDealer(id);
        if (dealer == null) {
            // finish does not stop onCreate, so the return is needed; without it, the lines below
            // would dereference a null dealer.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(dealer.getName());
        ((TextView) findViewById(R.id.dealer_name)).setText(dealer.getName());
        // When either coordinate is missing, the position view keeps whatever the layout gives it.
        if (dealer.getLatitude() != null && dealer.getLongitude() != null) {
            ((TextView) findViewById(R.id.dealer_position)).setText(CoordinateFormatter.format(dealer.getLatitude(), 5)
                    + ", " + CoordinateFormatter.format(dealer.getLongitude(), 5));
        }
        // GONE, not INVISIBLE, so a non-favorite leaves no empty gap.
        findViewById(R.id.dealer_favorite).setVisibility(dealer.isFavorite() ? View.VISIBLE : View.GONE);
    }

    /**
     * @return the dealer shown, or null
     */
    public Dealer getDealer() {
        // Null before onCreate runs and after an early finish.
        return dealer;
    }
}

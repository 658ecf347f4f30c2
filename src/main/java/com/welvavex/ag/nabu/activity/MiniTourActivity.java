/*
 * Shows a swipeable tour of TOUR_PAGE_COUNT pages with a skip button that finishes with RESULT_OK.
 * A ViewPager gets one MiniTourFragment per position from MiniTourPagerAdapter, passing the
 * 1-based page index and the page count as arguments. Each MiniTourFragment adds a child
 * TourPageFragment that inflates the layout for that index, then appends a row of dots with the
 * current page's dot in white. The second page also starts a frame animation.
 */
package com.welvavex.ag.nabu.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.view.TypefaceLoader;

/**
 * Shows the mini tour pages.
 */

public class MiniTourActivity extends NabuBaseActivity implements View.OnClickListener {

    /** The content pager adapter, provides the pages to the view pager widget. */
    MiniTourPagerAdapter pagerAdapter;

    /** The view pager widget, which handles animation and allows swiping horizontally to access previous and next wizard steps. */
    ViewPager pager;

    /**
     * Used both as the adapter's count and for comparisons in MiniTourFragment. It has to match
     * the five entries in LAYOUT_IDS, because pages index that array by page index minus one.
     */
    private static final int TOUR_PAGE_COUNT = 5;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvavex.ag.nabu.activity.NabuBaseActivity#onCreate(android.os.Bundle
     * )
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_tour_demo);
        // Check the padding,if it work for whole puspose and check on other
        // phones
        findViewById(R.id.title_bar).setPadding(0, getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);

        // The adapter uses the support fragment manager, so the tour pages are fragments managed
        // by this activity.
        pagerAdapter = new MiniTourPagerAdapter(getSupportFragmentManager());
        findViewById(R.id.mini_tour_bg);

        /* add listener for skip buton */
        TextView discardBtn = (TextView) findViewById(R.id.discard_btn);
        discardBtn.setOnClickListener(this);
        discardBtn.setTypeface(TypefaceLoader.getTypeface(WelvavexBaseApplication.defaultFont, this));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mini_tour_bg);

        /* Used to change alpha value */
        Drawable draw = getResources().getDrawable(R.drawable.app_bg_screen);
        // Alpha runs from 0 to 255, so 70 draws the background at about 27% opacity.
        draw.setAlpha(70);
        linearLayout.setBackgroundDrawable(draw);
        pager = (ViewPager) findViewById(R.id.pager);
        // Setting the adapter creates the first pages through getItem.
        pager.setAdapter(pagerAdapter);
    }

    /*
     * (non-Javadoc) all share the onClick
     * 
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.discard_btn:
                // Skipping reports RESULT_OK to the caller before closing. Other view ids are
                // ignored.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The Class MiniTourPagerAdapter.
     */
    public static class MiniTourPagerAdapter extends FragmentPagerAdapter {

        public MiniTourPagerAdapter(FragmentManager fm) {
            // FragmentPagerAdapter keeps fragments it has created in the manager, so getItem is
            // called only when a position has no fragment yet.
            super(fm);
        }

        @Override
        public Fragment getItem( int i ) {
            // Position i becomes page index i + 1. For example, position 0 gets index 1 and count
            // 5.
            Fragment fragment = new MiniTourFragment();
            Bundle args = new Bundle();

            // This would change based on the page view, for each page we need
            // to show whats the next thing and how
            args.putInt(MiniTourFragment.EXTRA_PAGE_INDEX, i + 1);
            args.putInt(MiniTourFragment.EXTRA_PAGE_COUNT, getCount());
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return TOUR_PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            // Titles are 1-based as well, so position 2 is titled "OBJECT 3".
            return ("OBJECT " + (position + 1));
        }

        /**
         * Inflates the tour layout for its 1-based page index, and on page 2 starts a frame
         * animation in the image view.
         */
        public static class TourPageFragment extends Fragment {

            /**
             * Ordered by page index: index 1 uses the first entry, and index 5 uses the last.
             */
            private static final int[] LAYOUT_IDS = { R.layout.mini_tour_one, R.layout.mini_tour_second, R.layout.mini_tour_third, R.layout.mini_tour_fourth,
                    R.layout.mini_tour_fifth };

            private int pageIndex = 0;

            public TourPageFragment() {

            }

            public TourPageFragment(int pageIndex) {
                // The index goes into the arguments rather than a field, because the framework
                // recreates fragments through the empty constructor and restores only the
                // arguments.
                Bundle args = new Bundle();

                // This would change based on the page view, for each page we
                // need to show whats the next thing and how
                args.putInt(MiniTourFragment.EXTRA_PAGE_INDEX, pageIndex);
                setArguments(args);
            }

            @Override
            public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
                this.pageIndex = getArguments().getInt(MiniTourFragment.EXTRA_PAGE_INDEX);
                // Any index outside 1–5 throws ArrayIndexOutOfBoundsException. Index 5, for
                // example, reads LAYOUT_IDS[4].
                View tourForm = inflater.inflate(LAYOUT_IDS[this.pageIndex - 1], container, false);
                return tourForm;
            }

            @Override
            public void onActivityCreated( Bundle savedInstanceState ) {
                super.onActivityCreated(savedInstanceState);
                // Every tour layout has to contain txt_mini_img, since the image is looked up on
                // all pages before the page check.
                final ImageView image = (ImageView) getView().findViewById(R.id.txt_mini_img);
                if (this.pageIndex == 2) {

                    (image).setBackgroundResource(R.drawable.task_start_animation);
                    // Starting the AnimationDrawable is posted to the view's queue, so it runs
                    // after the view is attached rather than during creation.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) image.getBackground()).start();
                        }
                    });
                }
            }
        }

        /**
         * Holds one tour page. It sizes dots from screen density, adds a TourPageFragment for its
         * index into a child frame, and appends a dot row that marks the current page.
         */
        public static class MiniTourFragment extends Fragment {
            public static final String EXTRA_PAGE_INDEX = "page_index";
            public static final String EXTRA_PAGE_COUNT = "page_count";
            private Drawable activeDot;
            private Drawable inactiveDot;

            private int pageCount = 0;
            private int pageIndex = 0;
            private LinearLayout dotsLayout = null;
            /**
             * The tag lets onCreateView detect a TourPageFragment already kept by the child
             * manager, so the page is not added twice.
             */
            private static final String FRAGMENT_TAG = "mini_tour_info";

            /** The dot size. */
            private float dotSize;

            /** The density. */
            private static float density;

            // Now creates the dot drawables
            private void createDotDrawables() {
                // Both dots are ovals of dotSize pixels, white for the active page and dark gray
                // for the rest, each with its own Shape instance. It must run after dotSize is
                // set.
                activeDot = new ShapeDrawable();
                inactiveDot = new ShapeDrawable();
                activeDot.setBounds(0, 0, (int) dotSize, (int) dotSize);
                inactiveDot.setBounds(0, 0, (int) dotSize, (int) dotSize);

                /*
                 * Acquires the attribute values of the secondary text colors
                 */
                getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary, android.R.attr.textColorSecondaryInverse }).recycle();
                Shape oShape = new OvalShape();
                oShape.resize(dotSize, dotSize);
                Shape oShape1 = new OvalShape();
                oShape1.resize(dotSize, dotSize);

                /* For the active dot which is the fragment itself */
                ((ShapeDrawable) activeDot).getPaint().setColor(Color.WHITE);
                /* For the other unselected ones */
                ((ShapeDrawable) inactiveDot).getPaint().setColor(Color.DKGRAY);

                ((ShapeDrawable) activeDot).setShape(oShape);
                ((ShapeDrawable) inactiveDot).setShape(oShape1);
            }

            @Override
            public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
                density = getResources().getDisplayMetrics().density;
                // Dots are 7 dp: density 2.0 gives 14 px, and density 1.5 gives 10.5, which the
                // int casts truncate to 10.
                dotSize = 7 * density;
                this.createDotDrawables();
                Bundle args = getArguments();
                pageIndex = args.getInt(EXTRA_PAGE_INDEX);
                pageCount = args.getInt(EXTRA_PAGE_COUNT);

                View root = inflater.inflate(R.layout.fragment_mini_tour, container, false);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // A fresh child transaction is committed only when no page fragment exists yet,
                // for example on first creation but not after a restore.
                if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
                    WelvavexBaseActivity activity = (WelvavexBaseActivity) getActivity();
                    if (pageIndex == TOUR_PAGE_COUNT) {

                    }

                    // The page index passed here is the same 1-based value read from the
                    // arguments.
                    transaction.add(R.id.mini_tour_farme, new TourPageFragment(pageIndex), FRAGMENT_TAG);
                    transaction.commit();
                }

                // Add Dot ON the bottom..
                ViewGroup viewGroup = (ViewGroup) root;
                // The dot row is appended as the last child of the inflated root, which must be a
                // ViewGroup for the cast to succeed.
                viewGroup.addView(createDotsLayout());

                return root;
            }

            private LinearLayout createDotsLayout() {
                dotsLayout = new LinearLayout(getActivity());

                // Width fills the parent. Height is 0 with weight 0.1, so its height comes from
                // the weighted share when the parent is a LinearLayout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.1);
                dotsLayout.setLayoutParams(params);
                dotsLayout.setOrientation(LinearLayout.HORIZONTAL);

                dotsLayout.setGravity(Gravity.CENTER);
                dotsLayout.setBackgroundColor(Color.TRANSPARENT);

                // Dots are created against the argument-supplied page count, so pageCount must be
                // read before this call.
                return addDots(this.pageCount, dotsLayout);
            }

            @Override
            public void onActivityCreated( Bundle savedInstanceState ) {
                // Replaces the default first-dot highlight from addDots. Page 3, for example,
                // highlights dot index 2.
                this.highlightDot(pageIndex - 1);
                super.onActivityCreated(savedInstanceState);
            }

            @SuppressWarnings("deprecation")
            public void highlightDot( int index ) {
                // Needs dotsLayout to have been built in onCreateView with at least pageCount
                // children, otherwise getChildAt returns null.
                for (int i = 0; i < pageCount; i++) {

                    ImageView dotView = (ImageView) dotsLayout.getChildAt(i);
                    if (i == index)
                        dotView.setBackgroundDrawable(activeDot);
                    else
                        dotView.setBackgroundDrawable(inactiveDot);
                }
            }

            /**
             * Adds count dots to the given layout, all inactive except the first, and returns the
             * same layout.
             */
            private LinearLayout addDots( int count, LinearLayout dots ) {
                int l_i;

                for (l_i = 0; l_i < count; l_i++) {

                    ImageView dotControl = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dotSize, (int) dotSize);
                    // Each dot gets half its size as left and right margins and its full size
                    // above and below. For a 14 px dot that is 7 px at each side and 14 px at top
                    // and bottom.
                    params.setMargins((int) dotSize / 2, (int) dotSize, (int) dotSize / 2, (int) dotSize);
                    dotControl.setLayoutParams(params);

                    // Check this line keep chaning the backround of currently
                    // cklick one, if we have to maintpain a change or not
                    dotControl.setBackgroundDrawable(inactiveDot);

                    if (l_i == 0)
                        dotControl.setBackgroundDrawable(activeDot);

                    dots.addView(dotControl);
                }
                return dots;
            }

        }
    }
}

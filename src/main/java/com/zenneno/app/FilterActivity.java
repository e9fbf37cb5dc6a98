/*
 * Hosts the filter screen: a toolbar whose back button closes the activity, and a container into
 * which a FilterProfessionFragment is added. setupTabs can instead place a profession page and an
 * others page in a ViewPager with a styled TabLayout. The activity implements both fragment
 * listener interfaces so its fragments can cast it when attached. It also passes a Places
 * autocomplete result on to the FilterOthersFragment on the current pager page.
 */
package com.zenneno.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.common.ui.GooglePlacesAutoCompleteHandler;
import com.zenneno.app.settingsFeature.ProfileSettingsFragment;
import com.zenneno.app.util.TypefaceUtil;

public class FilterActivity extends AppCompatActivity implements FilterOthersFragment.OnFragmentInteractionListener,FilterProfessionFragment.OnListFragmentInteractionListener {

    public static final int ACTIVITY_REQUEST_CODE = 101;
    public static final String INTENT_KEY_CHECKED_PROFESSIONS = "checkedProfessions";

    public ViewPager viewPager;

    private String TAG_PROFESSION = "Profession";
    private String TAG_OTHERS = "Others";

    private FilterProfessionFragment filterProfessionFragment;

    private RelativeLayout filterFragmentLayout;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TextView title;
    private ImageButton backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setupToolbar();
        filterFragmentLayout = (RelativeLayout) findViewById(R.id.filter_fragment_container);
        filterProfessionFragment = new FilterProfessionFragment();

        // The transaction is committed asynchronously, so the fragment's views do not exist yet
        // when onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.filter_fragment_container, filterProfessionFragment).commit();
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.filter_toolbar);
        setSupportActionBar(toolbar);

        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Filter");

        TypefaceUtil.applyRobotoFont(title, FilterActivity.this);

        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so a caller waiting for a result receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.filter_viewpager);
        setupViewPager(viewPager);
        // With two pages, a limit of 4 keeps both fragments alive however the user swipes.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.filter_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setBackgroundResource(R.color.crafterRed);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.crafterGreyDark), ContextCompat.getColor(this, R.color.crafterWhite));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.crafterYellow));

        setupTabLayout();

        // Moves to page 1 and back, so the pager ends on the first tab, Profession.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    private void setupTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Walks the TabLayout's own view tree: child 0 is the tab strip, each of its children
            // is a tab, and child 1 of a tab is its text; a different tree makes these casts fail.
            LinearLayout tab = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView tv = (TextView) tab.getChildAt(1);
            tv.setAllCaps(false);
            // Size is in sp, the default unit of setTextSize.
            tv.setTextSize(14);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        HomeViewPagerAdapter homeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        // Add order sets the pager positions: Profession is 0 and Others is 1.
        homeViewPagerAdapter.addFrag(new FilterProfessionFragment(), TAG_PROFESSION);
        homeViewPagerAdapter.addFrag(new FilterOthersFragment(), TAG_OTHERS);

        viewPager.setAdapter(homeViewPagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful Places autocomplete results are handled; every other result is ignored.
        if(resultCode == RESULT_OK && requestCode == GooglePlacesAutoCompleteHandler.PLACE_AUTOCOMPLETE_REQUEST_CODE){
            // Finds the page fragment under the tag form "android:switcher:<pager id>:<position>",
            // so for position 1 the tag ends in ":1". It needs viewPager to have been set by
            // setupTabs and the current page to be the Others one, or viewPager is null or the
            // cast fails.
            FilterOthersFragment settings =  (FilterOthersFragment)getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.filter_viewpager + ":" + viewPager.getCurrentItem());
            settings.onLocationSelected(requestCode,resultCode,data);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(ProfessionItem item) {
    }
}

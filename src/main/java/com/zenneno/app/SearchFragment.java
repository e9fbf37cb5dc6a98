/*
 * Provides a search page with its own toolbar, holding a text field, a filter icon and a child
 * people-search fragment placed in a container. Each edit of the field switches between an
 * empty-state layout and the results container and, for non-empty text, asks the child to search.
 * The filter icon opens a filter screen whose result clears the text and is passed on to the
 * child. Visibility changes swap the host activity's toolbar for this fragment's one and place a
 * tooltip. onCreateView must run before the text and result handlers, since they use the views it
 * finds.
 */
package com.zenneno.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.common.ui.TooltipUtil;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.HashMap;

public class SearchFragment extends Fragment
{
    private Toolbar toolbar;
    private TabLayout tabLayout;
    /**
     * Used both as a tab title in setupViewPager and as the log tag.
     */
    private String TAG_PEOPLES = "People";
    private String TAG_POSTS = "Posts";
    private EditText searchEditText;
    private TextView filter_icon, searchIcon;
    private Typeface robotoMedium, crafterIconFont;
    /**
     * Set in onCreateView; the text and result handlers check it for null before using it.
     */
    SearchPeopleFragment searchPeopleFragment;
    private RelativeLayout noProfilesLayout, searchFragmentContainer;
    public ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_search, container, false);
        robotoMedium = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
        crafterIconFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/crafter-icon-font.ttf");

        toolbar  = (Toolbar)rootView.findViewById(R.id.search_toolbar);
        searchIcon = (TextView) toolbar.findViewById(R.id.search_icon);
        searchEditText = (EditText) toolbar.findViewById(R.id.search_edit_text);
        searchEditText.setTypeface(robotoMedium);
        filter_icon = (TextView) toolbar.findViewById(R.id.filter_icon);
        filter_icon.setTypeface(crafterIconFont);

        noProfilesLayout = (RelativeLayout) rootView.findViewById(R.id.no_users_layout);

        searchFragmentContainer = (RelativeLayout) rootView.findViewById(R.id.search_fragment_container);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Edits that arrive before the child fragment exists are ignored entirely,
                // including the layout switch.
                if (searchPeopleFragment != null) {
                    final String searchString = s != null ? s.toString() : "";
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNoProfilesView(searchString);
                        }
                    });

                    // Typing "a" shows the results container and searches for "a"; deleting back
                    // to "" shows the empty-state layout and sends no request.
                    if (!searchString.equals("")) {
                        searchPeopleFragment.searchUsersREST(searchString);
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

       // The filter screen's request code is the same number as the id of the filter tooltip
       filter_icon.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               startActivityForResult(new Intent(getActivity(),FilterActivity.class),FilterActivity.ACTIVITY_REQUEST_CODE);
               // Opening the filter also dismisses the search bar tooltip.
               TooltipUtil.removeTooltip(TooltipUtil.TOOLTIP_FOR_SEARCHBAR);
           }
       });

        // A child of this fragment, so its view follows this fragment's; one kept from before is
        // reused.
        searchPeopleFragment = (SearchPeopleFragment) getChildFragmentManager().findFragmentById(R.id.search_fragment_container);
        // A new child is added only when none is found in the container, so a recreated view does
        // not stack a second copy.
        if (searchPeopleFragment == null) {
            searchPeopleFragment = SearchPeopleFragment.newInstance(3, null, HomeActivity.class.getSimpleName());
            getChildFragmentManager().beginTransaction().add(R.id.search_fragment_container, searchPeopleFragment).commit();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Empty text shows the empty-state layout and hides the results; any other text, even a single
     * space, does the reverse.
     */
    private void setNoProfilesView(String searchString) {
        if (searchString.equals("")) {
            noProfilesLayout.setVisibility(View.VISIBLE);
            searchFragmentContainer.setVisibility(View.GONE);
        } else {
            noProfilesLayout.setVisibility(View.GONE);
            searchFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While this page is visible, the activity toolbar is hidden in favour of this fragment's own
     * toolbar. The search bar tooltip is anchored to the filter icon.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null){
            // The activity toolbar is looked up on each call, and the two null checks skip the
            // work when the fragment is not attached or the layout has no such view.
            View toolbar = getActivity().findViewById(R.id.toolbar);
            if (toolbar != null){
                toolbar.setVisibility(isVisibleToUser ? View.GONE : View.VISIBLE);
                if (isVisibleToUser){
		   if (getUserVisibleHint()){
		      TooltipUtil.createToolTip(getActivity(), TooltipUtil.TOOLTIP_FOR_SEARCHBAR, R.string.tooltip_for_searchbar, filter_icon, Tooltip.Gravity.BOTTOM);
		   } else {
			TooltipUtil.removeTooltip(TooltipUtil.TOOLTIP_FOR_SEARCHBAR);
		   }
                }
            }
        }
     }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment brings the activity toolbar back, if the layout has one. A shown
        // fragment hides it.
        View toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(hidden ? View.VISIBLE : View.GONE);
        }
        Log.i(TAG_PEOPLES, "onHiddenCHanged" + hidden);
        // Here the search bar tooltip is anchored to the search field and is created on every visibility
        // change.
        TooltipUtil.createToolTip(getActivity(), TooltipUtil.TOOLTIP_FOR_SEARCHBAR, R.string.tooltip_for_searchbar, searchEditText);
    }

    private void setupTabLayout() {
        // Relies on the tab strip being the TabLayout's first child and on each tab's text view
        // being that tab's second child; a different view hierarchy breaks these casts or lookups.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            LinearLayout relativeLayout = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView tabTextView = (TextView) relativeLayout.getChildAt(1);
            tabTextView.setAllCaps(false);
            // The size 14 is in scaled pixels, the default unit of setTextSize(float).
            tabTextView.setTextSize(14);
        }
    }

    private void setupViewPager(ViewPager viewPager)
    {
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getChildFragmentManager());
        // Replaces any child found in onCreateView, so the text and result handlers then talk to
        // the pager's people page.
        searchPeopleFragment = SearchPeopleFragment.newInstance(3, null, HomeActivity.class.getSimpleName());
        adapter.addFrag(searchPeopleFragment, TAG_PEOPLES);
        adapter.addFrag(new SearchPostFragment(), TAG_POSTS);
        viewPager.setAdapter(adapter);
    }

    private void noUsersNotification() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before the people fragment exists are dropped.
        if (requestCode == FilterActivity.ACTIVITY_REQUEST_CODE&&searchPeopleFragment!=null) {
            // Clearing the text runs onTextChanged with an empty string, which on the main thread
            // shows the empty-state layout at once; a non-empty profession map then switches back
            // to the results container by passing "some", which works because setNoProfilesView
            // only tests for emptiness.
            searchEditText.setText("");
            if (data != null) {
                HashMap checkedProfessionMap = (HashMap) data.getSerializableExtra("checkedProfessions");
                if (checkedProfessionMap != null && checkedProfessionMap.size() > 0) {
                    setNoProfilesView("some");
                }
                // The child receives the result whenever data is present, even when the profession
                // map is empty or missing; with no data nothing is passed on.
                searchPeopleFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

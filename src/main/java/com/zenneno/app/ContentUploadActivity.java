/*
 * Hosts a three-page pager of image, video and audio upload fragments under a tab strip, plus a
 * toolbar whose back button closes the screen. onCreate builds the pager first because the tab
 * layout takes its tabs from the pager's adapter, and setupTabLayout then swaps those tabs' views
 * by index. Two date-picker methods each write a "from" or "to" date as text, then parse both
 * texts back to recompute an inclusive day count.
 */
package com.zenneno.app;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.common.ui.AuthenticatedActivity;
import com.zenneno.app.common.ui.SecureActivity;
import com.zenneno.app.util.TypefaceUtil;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The one empty onFragmentInteraction(Uri) override serves as the fragment callback, so anything
 * the fragments send through it is ignored.
 */
public class ContentUploadActivity extends AuthenticatedActivity implements UploadImageContentFragment.OnFragmentInteractionListener,
        UploadVideoContentFragment.OnFragmentInteractionListener,UploadAudioContentFragment.OnFragmentInteractionListener{

    private TabLayout tabLayout;
    /**
     * These strings are the page titles handed to addFrag in pager order image, video, audio,
     * which the tab indices 0, 1 and 2 in setupTabLayout rely on.
     */
    private String TAG_IMAGE_CONTENT="IMAGE",TAG_VIDEO_CONTENT="VIDEO",TAG_AUDIO_CONTENT="AUDIO";
    public ViewPager viewPager;
    private Toolbar toolbar;
    private TextView title;
    private ImageButton BackIcon;
    ImageButton backIcon;
    EditText desc;
    TextView daysCount;
    TextView titleIcon,descIcon,location,fromDate,toDate;
    /**
     * After a pick the month fields hold the zero-based month the picker uses, so the next dialog
     * reopens on the chosen date.
     */
    private int to_year,to_month,to_day,from_year,from_month,from_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_project);
        viewPager = (ViewPager) findViewById(R.id.new_project_viewpager);
        setupViewPager(viewPager);
        // A limit of 4 is above the two neighbours a three-page pager needs, so all three
        // fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        SecureActivity.makeActivitySecure(this);
        tabLayout = (TabLayout) findViewById(R.id.new_project_tab_layout);
        // setupWithViewPager makes one tab per adapter page, so setupTabLayout must run after it
        // or getTabAt finds no tabs.
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();
        setupToolbar();
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.crafterRedLight));
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        title = (TextView) findViewById(R.id.title);
        TypefaceUtil.applyRobotoFont(title, this);
        title.setText("Upload Content");
        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupTabLayout()
    {
        // Each tab inflates its own copy of custom_tab, because one view can have only one parent.
        // The tab_icon text is set from a string resource.
        RelativeLayout imageTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabImage = (TextView)imageTab.findViewById(R.id.tab_icon);
        tabImage.setText(R.string.ic_image_content);

        RelativeLayout videoTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabVideo = (TextView)videoTab.findViewById(R.id.tab_icon);
        tabVideo.setText(R.string.ic_video_content);

        RelativeLayout audioTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabAudio = (TextView) audioTab.findViewById(R.id.tab_icon);
        tabAudio.setText(R.string.ic_audio_content);
        // getTabAt returns null for an index that has no tab. The resulting exception is only
        // printed, and any later tabs keep their default views.
        try {
            tabLayout.getTabAt(0).setCustomView(imageTab);
            tabLayout.getTabAt(1).setCustomView(videoTab);
            tabLayout.getTabAt(2).setCustomView(audioTab);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFrag fixes the page indices: 0 is image, 1 is video and 2 is audio.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new UploadImageContentFragment(), TAG_IMAGE_CONTENT);
        adapter.addFrag(new UploadVideoContentFragment(), TAG_VIDEO_CONTENT);
        adapter.addFrag(new UploadAudioContentFragment(), TAG_AUDIO_CONTENT);

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Opens a picker at the stored "from" date and, on confirmation, stores the date, shows it,
     * and recomputes the day count against the "to" text.
     */
    public void showFromDate()
    {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                from_year = year;
                // monthOfYear is zero-based. It is raised by one for display and lowered again as
                // the array index, so picking the third month gives monthOfYear 2, from_month 3
                // and getShortMonths()[2].
                from_month = monthOfYear + 1;
                from_day = dayOfMonth;
                String shortMonth = new DateFormatSymbols().getShortMonths()[from_month - 1];
                String date = shortMonth+" " + from_day + ", " + from_year;
                fromDate.setText(date);
                // Restores the zero-based month, which the DatePickerDialog constructor expects
                // when the dialog is opened again.
                from_month = monthOfYear;
                // The pattern matches the text just written ("MMM d, yyyy" text still parses with
                // "dd"). DateFormatSymbols and SimpleDateFormat both use the default locale, so
                // the month name written is the one parsed back.
                SimpleDateFormat myFormat = new SimpleDateFormat("MMM dd, yyyy");
                Date d = null;
                try {
                    d = myFormat.parse(fromDate.getText().toString());
                    // If the "to" text has not been set yet, the parse throws ParseException and
                    // the count is left unchanged.
                    Date d2  = myFormat.parse(toDate.getText().toString());
                    // When the "to" date is before the "from" date the difference is negative: one
                    // day earlier gives days -1 and shows "0 Days".
                    long diff = d2.getTime() - d.getTime();
                    long days = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                    // The count includes both ends, so the same day on both sides gives "1 Days".
                    // Both dates are midnights, so the difference is rounded to whole days and a
                    // daylight-saving hour takes none away.
                    daysCount.setText((days+1)+" Days");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, from_year, from_month, from_day).show();
    }

    /**
     * Mirror of showFromDate for the "to" date; both recompute from the two texts in the same way.
     */
    public void showToDate()
    {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                to_year = year;
                to_month = monthOfYear + 1;
                to_day = dayOfMonth;
                String shortMonth = new DateFormatSymbols().getShortMonths()[to_month - 1];
                String date = shortMonth+" " + to_day + ", " + to_year;
                toDate.setText(date);
                to_month = monthOfYear;
                SimpleDateFormat myFormat = new SimpleDateFormat("MMM dd, yyyy");
                Date d = null;
                try {
                    // The "from" text is parsed first, so until a "from" date is picked this
                    // throws and no count is shown.
                    d = myFormat.parse(fromDate.getText().toString());
                    Date d2  = myFormat.parse(toDate.getText().toString());
                    long diff = d2.getTime() - d.getTime();
                    long days = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                    // For example, a "from" day of 10 and a "to" day of 12 in the same month give
                    // a diff of two days, days 2 and "3 Days".
                    daysCount.setText((days+1)+" Days");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, to_year, to_month, to_day).show();
    }
}

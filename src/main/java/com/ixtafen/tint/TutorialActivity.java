/*
 * Runs a three-page tutorial pager that plays one looping raw video per page, with a page title
 * and a page indicator in skin colours. The adapter inflates a VideoView per page and records it
 * in videoViews by position. Page 0's video starts on its first creation and becomes currentVideo;
 * each page selection pauses that video and starts the new page's one. onResume, onStop and
 * onDestroy resume, pause and release the videos. Leaving by back or by click turns tips off and
 * returns RESULT_OK when the box is checked.
 */
package com.ixtafen.tint;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixtafen.common.widget.PagerAdapter;
import com.ixtafen.tint.prefs.AppPrefs;
import com.zhy.changeskin.SkinManager;

public class TutorialActivity extends BaseActivity {

    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.text)
    TextView text;
    @Bind(R.id.checkbox)
    CheckBox checkBox;
    @Bind(R.id.pageIndicator)
    CirclePageIndicator pageIndicator;

    /**
     * Indexed by page position, in step with videoResIds and videoViews; all three arrays have
     * three entries, matching getCount.
     */
    private final static int[] pageTitles = new int[]{
            R.string.coloring,
            R.string.brush,
            R.string.pick_color
    };

    private final static int[] videoResIds = new int[]{
            R.raw.color,
            R.raw.brush,
            R.raw.pick_color
    };

    /**
     * Filled as instantiateItem creates pages; an entry stays null until its page exists.
     */
    private VideoView[] videoViews = new VideoView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);
        // Callers can hide the check box by passing false; it is shown by default.
        boolean showCheck = getIntent().getBooleanExtra("EXTRA_SHOW_CHECK", true);
        checkBox.setVisibility(showCheck ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(new PagerAdapter() {

            // Limits the autostart to the first creation of page 0, not to later re-creations by
            // the pager.
            boolean started;

            @Override
            public int getCount() {
                return videoViews.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = getLayoutInflater().inflate(R.layout.item_video, container, false);
                VideoView videoView = (VideoView) view.findViewById(R.id.video);
                // Places the video surface above the window, so it draws over the other views.
                videoView.setZOrderOnTop(true);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Each tutorial clip repeats until it is paused or stopped.
                        mp.setLooping(true);
                    }
                });
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoResIds[position]));
                if (position == 0 && !started) {
                    videoView.start();
                    currentVideo = videoView;
                    container.setSelected(true);
                    started = true;
                }
                container.addView(view);
                // Overwrites any earlier view for this position, so onPageSelected uses the latest
                // one.
                videoViews[position] = videoView;
                return view;
            }
        });
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pauses the video that is playing, then starts the one for the newly selected
                // page; one that still plays goes on.
                if (currentVideo != null && currentVideo.isPlaying()) {
                    currentVideo.pause();
                }
                currentVideo = videoViews[position];
                if (!currentVideo.isPlaying()) {
                    currentVideo.start();
                }
                // The title follows the page, for example pick_color on the third page.
                text.setText(pageTitles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The indicator colours are looked up by name in the active skin.
        pageIndicator.setFillColor(SkinManager.getInstance().getResourceManager().getColor("indicator_fill"));
        pageIndicator.setPageColor(SkinManager.getInstance().getResourceManager().getColor("indicator_normal"));
    }

    /**
     * The first page's video once it autostarts, then the selected page's; null before that.
     */
    private VideoView currentVideo;

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until page 0 has autostarted and set currentVideo.
        if (currentVideo != null) {
            currentVideo.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paused rather than stopped, so onResume can carry on from the same video.
        if (currentVideo != null) {
            currentVideo.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases each created video's player; pages never created are null and
        // skipped.
        for (VideoView videoView : videoViews) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as onClick: a checked box turns tips off and tells the caller through
        // RESULT_OK before closing.
        if (checkBox.isChecked()) {
            AppPrefs.setShowTips(this, false);
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        // Disables the close animation.
        overridePendingTransition(0, 0);
    }

    public void onClick(View view) {
        // Any click closes the tutorial, saving the check box choice first.
        if (checkBox.isChecked()) {
            AppPrefs.setShowTips(this, false);
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}

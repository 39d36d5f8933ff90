/*
 * Runs the coloring editor for one stored work: it loads the work's pattern and painted layer off
 * the main thread into the tint view, then wires undo, redo and reset, a two-page pager with
 * recent colors and the workbench, a sliding brush panel and a mode radio group. Colors picked on
 * the workbench arrive through perform or onPenSelected and are added to the recent-color strip,
 * and tapping a color in the strip makes it the tint view's color again. Leaving with changes
 * opens an in-layout save dialog behind a mask that swallows clicks. Saving writes the files on a
 * worker thread, updates the work and the MyWork category in the database, then finishes.
 * startWorkEditor and startWorkEditorWithHint start the editor for a result, passing the work id
 * and a tutorial flag.
 */
package com.ixtafen.tint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ew.sdk.SDKAgent;
import com.ixtafen.common.ViewAction;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.Interpolators;
import com.ixtafen.common.util.ListUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.widget.PagerAdapter;
import com.ixtafen.common.widget.RevealFrameLayout;
import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.CopyHistoryManager;
import com.ixtafen.paintboard.PaintBoard;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.BackgroundTask;
import com.ixtafen.tint.prefs.DaoAccess;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;

import org.ixtafen.lib.AppAgent;

/**
 * Handles clicks for the ids listed in onClick, receives picked colors as the ViewAction, and
 * receives pen choices as a pen-select listener.
 */
public class TintActivity extends AdActivity implements View.OnClickListener, ViewAction, PenSetLayout.PenSelectListener {
    @Bind(R.id.forward)
    View forward;
    @Bind(R.id.viewPager)
    ViewPager viewPager;
    @Bind(R.id.action)
    View action;
    @Bind(R.id.reset)
    View reset;
    @Bind(R.id.indicator)
    Indicator indicator;
    @Bind(R.id.tintView)
    TintView tintView;
    @Bind(R.id.mask)
    View mask;
    @Bind(R.id.progress)
    View progressBar;
    @Bind(R.id.backward)
    View backward;
    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;
    @Bind(R.id.reveal)
    RevealFrameLayout revealFrameLayout;
    @Bind(R.id.end_padder)
    View endPadder;
    @Bind(R.id.ad_view_holder)
    View adViewHolder;
    @Bind(R.id.ok)
    View saveDialogButton;
    @Bind(R.id.help)
    View help;
    @Bind(R.id.paintBoard)
    PaintBoard paintBoard;
    @Bind(R.id.brushContainer)
    View brushContainer;

    /**
     * Static, so every editor instance shares one banner view and its loaded flag; adReady stays
     * false until the first load succeeds, and pause and resume are skipped until then.
     */
    static AdView adView;
    static boolean adReady;

    /**
     * Both fields point at the workbench page view once the pager instantiates page 1, and are
     * null before that.
     */
    private ActionHandler workBenchHandler;
    private WorkBench workBench;
    /**
     * Created when the pager instantiates page 0; perform adds each picked color to it.
     */
    private HistoryAdpater historyAdapter;
    /**
     * True while the workbench's own inner page 1 is showing; it decides whether the action button
     * saves or leaves, or hands off to workBenchHandler.
     */
    private boolean workBenchShown = true;
    private Work work;
    /**
     * Set when a work in the MyWork category is reset, so leaving still counts as a change and the
     * cleared painting gets saved.
     */
    private boolean myWorkReset;
    private Timer timer;
    /**
     * -1 until a brush is chosen.
     */
    private int brushIndex = -1;
    private View selectedBrush;
    /**
     * True from the start of saveAndFinish until a save fails; onBackPressed ignores presses
     * meanwhile.
     */
    private boolean saving;
    private int imageWidth;
    private int imageHeight;

    /**
     * Ids of the brush buttons inside brushContainer; index i pairs with the i-th entry returned
     * by Brush.loadAll.
     */
    private static final int[] brushIds = new int[]{
            R.id.brush1,
            R.id.brush2,
            R.id.brush3,
            R.id.brush4,
            R.id.brush5,
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the superclass sets
        // itself up.
        bannerEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tint);
        // Must come after setContentView and before any use of the bound fields below.
        ButterKnife.bind(this);
        AppAgent.onCreate(this);
        // Undo and redo start disabled, and the tint view receives both buttons below.
        backward.setEnabled(false);
        forward.setEnabled(false);
        endPadder.setVisibility(AppPrefs.isPremium(this) ? View.GONE : View.VISIBLE);
        help.setVisibility(AppPrefs.isShowTips(this) ? View.VISIBLE : View.GONE);
        tintView.setColor(AppPrefs.getLastColor(this));
        // A missing extra gives id 0, which is passed to the lookup as it is.
        long id = getIntent().getLongExtra(EXTRA_WORK_ID, 0);
        work = DaoAccess.findWork(this, id);

        tintView.setPaintBoard(paintBoard);
        // Without step history, undo/redo are hidden and the alternate reset button is used
        if(paintBoard.getHistoryManager() instanceof CopyHistoryManager){
            backward.setVisibility(View.INVISIBLE);
            forward.setVisibility(View.INVISIBLE);
            reset.setVisibility(View.GONE);
            // Reassigning the field means setButtons and the rest of onCreate use the alternate
            // reset button; onClick treats both reset ids alike.
            reset = findViewById(R.id.reset2);
            reset.setVisibility(View.VISIBLE);
        }

        tintView.setButtons(backward, forward, reset);
        // The bitmaps are decoded off the main thread, and the spinner stays visible until
        // onPostExecute.
        new BackgroundTask<Void, Void, Bitmap[]>() {

            @Override
            protected Bitmap[] doInBackground(Void... params) {
                // Mutable decoding lets the painted layer be drawn on directly on Honeycomb and
                // later; older versions get a mutable copy further down.
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    options.inMutable = true;
                }
                Bitmap bitmapOriginal = AndroidUtils.loadAssetBitmap(getApplicationContext(),
                        work.getPatternPath());
                imageWidth = bitmapOriginal.getWidth();
                imageHeight = bitmapOriginal.getHeight();
                Bitmap bitmap;
                final String path = work.getPaintPath();
                // An unmodified work starts from a blank ARGB_8888 layer the size of the pattern,
                // while a modified one reloads its saved painting from its file.
                if (work.isHasModified()) {
                    bitmap = AndroidUtils.decodeFileSafely(path, options);
                } else {
                    bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                }
                // A decode that yields null falls back to the same blank layer, so a painted
                // bitmap is always returned.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                }
                // inMutable is unavailable before Honeycomb, so the bitmap is copied into a
                // mutable ARGB_8888 one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // The pattern is resized to match the painted layer, not the other way round: a
                // 1024x1024 pattern with a saved 512x512 painting becomes 512x512, scaled without
                // filtering.
                if (bitmapOriginal.getWidth() != bitmap.getWidth() || bitmapOriginal.getHeight() != bitmap.getHeight()) {
                    bitmapOriginal = Bitmap.createScaledBitmap(bitmapOriginal, bitmap.getWidth(), bitmap
                            .getHeight(), false);
                }
                // loadBitmaps relies on this order: the pattern first, the painted layer second.
                return new Bitmap[]{bitmapOriginal, bitmap};
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                progressBar.setVisibility(View.GONE);
                // Only a work that already has paint gets the reveal animation.
                if (work.isHasModified()) {
                    revealFrameLayout.startReveal();
                }
                tintView.loadBitmaps(bitmaps [0], bitmaps [1], work.isHasModified());
            }

        }.execute();
        reset.setEnabled(work.isHasModified());
        // Page 0 is the recent-color strip and page 1 is the workbench; each page's view is
        // created when it is first instantiated and stored in the fields the rest of the activity
        // uses.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (position == 0) {
                    view = getLayoutInflater().inflate(R.layout.color_history, container,
                            false);
                    RecyclerView penSet = (RecyclerView) view.findViewById(R.id.penSet);
                    // With reverse layout on, the horizontal strip lays its items out from the end
                    // toward the start.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TintActivity
                            .this, LinearLayoutManager
                            .HORIZONTAL, true);
                    penSet.setLayoutManager(layoutManager);
                    historyAdapter = new HistoryAdpater(TintActivity.this);
                    penSet.setAdapter(historyAdapter);
                } else {
                    view = getLayoutInflater().inflate(R.layout.workbench, container,
                            false);
                    // The workbench layout's root view must implement both ActionHandler and
                    // WorkBench, or these casts fail.
                    workBenchHandler = (ActionHandler) view;
                    workBench = (WorkBench) view;
                    workBench.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Listens to the workbench's own pages, not to the outer pager: its
                            // page 1 makes the action button save or leave, and any other page
                            // marks the action button selected and routes it to workBenchHandler.
                            workBenchShown = position == 1;
                            action.setSelected(!workBenchShown);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    workBench.setTintView(tintView);
                    workBench.setIndicator(indicator);
                }
                container.addView(view);
                return view;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the outer pager.
                indicator.setSelectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The editor opens on the workbench page.
        viewPager.setCurrentItem(1);
        reset.setEnabled(true);

        // Each brush button hides the panel, applies its brush, and moves the selected state from
        // the previously chosen button to itself, so at most one button stays selected.
        for (int i = 0; i < brushIds.length; i++) {
            final View brush = brushContainer.findViewById(brushIds[i]);
            final Brush[] brushes = Brush.loadAll(this);
            final int brushPosition = i;
            brush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideBrushContainer(brushContainer.getHeight());
                    selectBrush(brushes[brushPosition], brushPosition);
                    if(selectedBrush != null) {
                        selectedBrush.setSelected(false);
                    }
                    selectedBrush = v;
                    selectedBrush.setSelected(true);
                }
            });
        }

        // Runs once, after the first layout, when the panel's height is known, and pushes the
        // panel down by that height so it starts hidden; the listener removes itself first so
        // later layouts don't hide the panel again.
        brushContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                brushContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewCompat.setTranslationY(brushContainer, brushContainer.getHeight());
            }
        });
        // Before Honeycomb the panel can't be translated, so it starts gone and
        // slideBrushContainer toggles its visibility instead.
        brushContainer.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? View.VISIBLE : View
                .GONE);
        // The tutorial shows only on the first run and only when the caller didn't pass false for
        // the hint; the flag is cleared before launch so it appears once.
        if (AppPrefs.isFirstTime(this) && getIntent().getBooleanExtra(EXTRA_SHOW_HINT, true)) {
            AppPrefs.setFirstTime(this, false);
            startActivityForResult(new Intent(this, TutorialActivity.class), 0);
        }
        // The result is OK by default, whichever way the editor is left.
        setResult(Activity.RESULT_OK);
        setupAds();
        initSaveDialog();
    }

    /**
     * Routes the save dialog's ok and no buttons to onClick.
     */
    void initSaveDialog() {
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
        // Swallow clicks so the views behind the save dialog stay inactive
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels any pending timer, then resumes the shared banner only once it has loaded.
        if (timer != null) {
            timer.cancel();
        }
        // Boolean.parseBoolean treats anything but a case-insensitive "true", including null, as
        // false, so the ad stays off unless the online value says true.
        String saveAd = OnlineConfigAgent.getInstance().getConfigParams(this, "show_save_ad");
        if (!AppPrefs.isPremium(this) && Boolean.parseBoolean(saveAd)) {
            showSaveAd(this);
        }
        if (adReady && adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the shared banner is paused only if it exists and has loaded.
        if (adReady && adView != null) {
            adView.pause();
        }
    }

    public static void showSaveAd(Context context) {
    }

    /**
     * Creates the banner shared by every editor once; adReady is set when it has loaded.
     */
    private void setupAds() {
        if (adView == null) {
            // Built on the application context because the view is static and outlives each editor
            // instance.
            adView = new AdView(getApplicationContext());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adReady = true;
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending timer when the editor leaves the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    // A translation of 0 shows the brush panel, its own height hides it
    private void slideBrushContainer(float position) {
        if (AndroidUtils.isHoneycombOrLater()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(brushContainer, "translationY",
                    position);
            animator.setInterpolator(Interpolators.decelerate);
            animator.start();
        } else {
            // Before Honeycomb any nonzero position hides the panel and 0 shows it.
            brushContainer.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
        }
        // While the panel is open, the first touch-down on the tint view closes it and checks the
        // radio button for the current mode; returning false lets the touch still reach the tint
        // view. Closing the panel removes this listener.
        if (position == 0) {
            tintView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        slideBrushContainer(brushContainer.getHeight());
                        if (tintView.getMode() == TintView.Mode.COLOR) {
                            radioGroup.check(R.id.bucket);
                        } else if (tintView.getMode() == TintView.Mode.ERASE) {
                            radioGroup.check(R.id.eraser);
                        }
                    }
                    return false;
                }
            });
        } else {
            tintView.setOnTouchListener(null);
        }
    }

    /**
     * Records each picked color in the history strip, and if the eraser was active, switches back
     * to coloring so the new color can be used right away; other modes are left as they are.
     */
    @Override
    public void perform(View view, int color) {
        historyAdapter.addColor(color);
        switch (tintView.getMode()) {
            case ERASE:
                radioGroup.check(R.id.bucket);
                tintView.setMode(TintView.Mode.COLOR);
                break;
        }
    }

    @Override
    public void onPenSelected(PenSetLayout penSet, int index, boolean sameAsLast) {
        // Forwards the color at the chosen index of the pen set to perform.
        perform(penSet, penSet.getPenColor(index));
    }

    /**
     * Applies the brush to the tint view, remembers its index, and reports an analytics event
     * named brush_ followed by the brush name.
     */
    public void selectBrush(Brush brush, int brushIndex) {
        tintView.setBrush(brush);
        this.brushIndex = brushIndex;
        MobclickAgent.onEvent(this, "brush_" + brush.name);
        Logger.debug("brush_" + brush.name);
    }

    /**
     * Holds recently picked colors without duplicates, oldest first and capped at maxColors;
     * tapping one makes it the current color.
     */
    class HistoryAdpater extends RecyclerView.Adapter<HistoryAdpater.ViewHolder> {
        ArrayList<Integer> colors = ListUtils.newArrayList();
        /**
         * Vertical offset of every pen except the picked one, which sits at 0.
         */
        float pickTranslateY;
        int maxColors;
        View selectedView;

        public HistoryAdpater(Context context) {
            pickTranslateY = context.getResources().getDimension(R.dimen.no_pick_translate_y);
            // maxColors is the number of pens that fit in 1/1.6 of the screen width, minus one:
            // with a 1080 px screen and 60 px pens, 1080/60 = 18 and 18/1.6 = 11.25, which
            // truncates to 11, minus 1 gives 10; a tablet then gets (int)(10/1.2) = 8.
            maxColors = (int) ((context.getResources().getDisplayMetrics().widthPixels / TintActivity
                    .this.getResources().getDimension(R.dimen.pen_width)) / 1.6) - 1;
            if (getResources().getBoolean(R.bool.tablet)) {
                maxColors = (int) (maxColors / 1.2);
            }
            Logger.info("history selected color count:" + maxColors);
        }

        /**
         * A new color is appended, and once the list passes maxColors the oldest entry at index 0
         * is dropped, so with maxColors 10 the eleventh color pushes out the first. A repeated
         * color leaves the list unchanged, but the previously picked pen is still lowered.
         */
        public void addColor(int color) {
            if (selectedView != null) {
                ViewHelper.setTranslationY(selectedView, pickTranslateY);
            }
            if (!colors.contains(color)) {
                colors.add(color);
                if (colors.size() > maxColors) {
                    colors.remove(0);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindColorToHolder(holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_pen,
                    parent, false);
            return new ViewHolder(view);
        }

        /**
         * The listener reads colors.get(position) at click time, using the position from bind
         * time; notifyDataSetChanged after each change rebinds the rows so the position matches
         * again.
         */
        public void bindColorToHolder(final ViewHolder holder, final int position) {
            holder.im.setColor(colors.get(position));
            holder.im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the previous pick, applies this color in bucket mode, raises this pen
                    // to 0, and clears the workbench's pen selection, so only the history pick
                    // shows as chosen.
                    if (selectedView != null) {
                        ViewHelper.setTranslationY(selectedView, pickTranslateY);
                    }
                    tintView.setColor(colors.get(position));
                    radioGroup.check(R.id.bucket);
                    tintView.setMode(TintView.Mode.COLOR);
                    ViewHelper.setTranslationY(holder.im, 0);
                    selectedView = holder.im;
                    workBench.clearPens();
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.im)
            PenView im;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Ignored while a save runs. With changes, it shows the mask and the save dialog instead of
     * leaving, and the dialog's buttons decide what happens; without changes, it frees the bitmaps
     * and leaves.
     */
    @Override
    public void onBackPressed() {
        if(saving) {
            return;
        }
        setResult(Activity.RESULT_OK);
        if (myWorkReset || tintView.hasPendingChanges()) {
            mask.setVisibility(View.VISIBLE);
            String saveAd = OnlineConfigAgent.getInstance().getConfigParams(this, "show_save_ad");
            // The native ad needs all three conditions: the user is not premium, the online flag
            // is true, and AppAgent reports a native ad available.
            boolean showAd = !AppPrefs.isPremium(this) && Boolean.parseBoolean(saveAd) && AppAgent
                    .isNativeAdsAvailable();
            if (showAd) {
                AppAgent.hideBanner(this, 0);
                AppAgent.hideBanner(this, 0);
                // The ad box is 300x280 dp converted to pixels, so at density 2 it is 600x560 px;
                // the holder takes that height to make room.
                float density = getResources().getDisplayMetrics().density;
                final int adWidth = (int) (300 * density);
                final int adHeight = (int) (280 * density);
                ViewGroup.LayoutParams layoutParams = adViewHolder.getLayoutParams();
                layoutParams.height = adHeight;
                adViewHolder.setLayoutParams(layoutParams);
                // Place the native ad above the save dialog once its buttons are laid out
                saveDialogButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                        .OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Waits until the ok button has a non-empty on-screen rectangle, then
                        // removes itself so the ad is shown once. The last argument is the screen
                        // height minus the button's bottom minus 90% of the ad height, for example
                        // 1920 - 1200 - 0.9*560 = 216 px.
                        Rect targetRect = new Rect();
                        saveDialogButton.getGlobalVisibleRect(targetRect);
                        if (!targetRect.isEmpty()) {
                            saveDialogButton.getViewTreeObserver().removeGlobalOnLayoutListener
                                    (this);
                            SDKAgent.showNative(TintActivity.this, adWidth, adHeight, -1,
                                    (int) (getResources().getDisplayMetrics()
                                    .heightPixels - targetRect.bottom - adHeight * 0.9f));
                        }
                    }
                });
            }
        } else {
            // With nothing to save, the bitmaps are recycled before leaving.
            tintView.recycleBitmaps();
            super.onBackPressed();
        }
    }

    /**
     * Writes the painted layer and thumbnail on a worker thread, marks the work as the user's own
     * and visible, and makes its thumbnail the "my work" category cover; then leaves on the main
     * thread. A file that cannot be written leaves the editor open with nothing recorded.
     */
    private void saveAndFinish() {
        setResult(Activity.RESULT_OK);
        // saving blocks onBackPressed until the worker fails or the activity leaves; the save
        // count is raised before the write, so a failed attempt is counted too.
        saving = true;
        LoadingDialog.showLoading(this, getString(R.string.saving));
        AppPrefs.setSaveCount(this, AppPrefs.getSaveCount(this) + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                final String myWorkPath = work.getPaintPath();
                // The painted layer reuses its previous file when that file exists; otherwise it
                // gets a new random name in the app's files directory.
                if (TextUtils.isEmpty(myWorkPath) || !new File(myWorkPath).exists()) {
                    file = new File(getFilesDir(), UUID.randomUUID().toString());
                } else {
                    file = new File(myWorkPath);
                }
                File f = new File(work.getSnapshotPath());
                // Same rule for the thumbnail, except that a new path is set on the work right
                // away, before the write is known to succeed.
                if (!f.exists()) {
                    f = new File(getFilesDir(), UUID.randomUUID().toString());
                    work.setSnapshotPath(f.getAbsolutePath());
                }
                // The thumbnail bound is a fraction of the screen width: a 1080 px screen with a
                // 30% fraction gives 324 px.
                int thumbnailMaxSize = (int) (getResources().getDisplayMetrics().widthPixels *
                        getResources().getFraction(R.fraction.my_work_width_percent, 1, 1));
                if (!tintView.saveBitmaps(file, f, thumbnailMaxSize)) {
                    // Nothing is recorded; the editor stays with the painting to try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.hideLoading(TintActivity.this);
                            saving = false;
                            Toast.makeText(TintActivity.this, R.string.operate_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The database writes run on this worker thread, and each DAO's database is closed
                // after its single update.
                WorkDao workDao = DaoAccess.getWorkDao(getApplicationContext());
                work.setHasModified(true);
                // Stores the path actually written, which may be the new random one chosen above.
                work.setPaintPath(file.getAbsolutePath());
                work.setShow(true);
                work.setUpdatedAt(new Date());
                workDao.update(work);
                workDao.getDatabase().close();
                CategoryDao categoryDao = DaoAccess.getCategoryDao(getApplicationContext());
                Category myWorkCat = DaoAccess.findMyWorkCategory(categoryDao);
                // Makes this thumbnail the cover of the MyWork category and turns on the
                // category's show flag.
                myWorkCat.setCoverPath(f.getAbsolutePath());
                myWorkCat.setShow(true);
                myWorkCat.setUpdatedAt(new Date());
                categoryDao.update(myWorkCat);
                categoryDao.getDatabase().close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.hideLoading(TintActivity.this);
                        // Calls the superclass's onBackPressed, which skips this class's save
                        // prompt.
                        TintActivity.super.onBackPressed();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the editor's button clicks by view id.
        switch (v.getId()) {
            case R.id.action:
                // On the workbench's page 1, the action button saves when there are changes or a
                // reset MyWork, and otherwise leaves directly; on other pages it hands off to the
                // workbench handler if that page exists yet.
                if (workBenchShown) {
                    if (myWorkReset || tintView.hasPendingChanges()) {
                        saveAndFinish();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    if (workBenchHandler != null) {
                        workBenchHandler.perform();
                    }
                }
                break;
            case R.id.backward:
                tintView.undo();
                break;
            case R.id.forward:
                tintView.redo();
                break;
            case R.id.reset2:
            case R.id.reset:
                // The reset dialog is inflated fresh on every click and skinned before it is
                // shown.
                final View resetView = getLayoutInflater().inflate(R.layout.dialog_reset,
                        null);
                com.zhy.changeskin.SkinManager.getInstance().injectSkin(resetView);
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(resetView);
                resetView.findViewById(R.id.ok).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // For any work outside the MyWork category, reset drops its saved state:
                        // the thumbnail file is deleted, the thumbnail path is pointed at
                        // res-low/<category>/<pattern file name>, the show flag is cleared, and
                        // the work is updated. A MyWork entry keeps its files and only sets
                        // myWorkReset, so the cleared canvas is saved on leaving.
                        if (!work.getCategory().equals("MyWork")) {
                            work.setHasModified(false);
                            org.apache.commons.io.FileUtils.deleteQuietly(new File
                                    (work.getSnapshotPath()));
                            work.setSnapshotPath("res-low" + File.separator + work
                                    .getCategory() + File.separator + work
                                    .getPatternFileName());
                            work.setUpdatedAt(new Date());
                            work.setShow(false);
                            WorkDao workDao = DaoAccess.getWorkDao(getApplicationContext());
                            workDao.update(work);
                            workDao.getDatabase().close();
                        } else {
                            myWorkReset = true;
                        }
                        // The canvas is cleared in both cases.
                        tintView.clearBitmap();
                    }
                });
                resetView.findViewById(R.id.cancel).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Transparent window background, so only the inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            // Bucket and eraser close the brush panel and switch the tint view's mode.
            case R.id.bucket:
                slideBrushContainer(brushContainer.getHeight());
                MobclickAgent.onEvent(this, "click_color");
                tintView.setMode(TintView.Mode.COLOR);
                break;
            case R.id.pen:
                MobclickAgent.onEvent(this, "click_brush");
                // Pen toggles the panel, treating translation 0 as open.
                if (ViewHelper.getTranslationY(brushContainer) == 0) {
                    slideBrushContainer(brushContainer.getHeight());
                } else {
                    slideBrushContainer(0);
                }
                break;
            case R.id.eraser:
                slideBrushContainer(brushContainer.getHeight());
                MobclickAgent.onEvent(this, "click_eraser");
                tintView.setMode(TintView.Mode.ERASE);
                break;
            // In the save dialog, ok hides the native ad and the mask and then saves, while no
            // hides the ad, frees the bitmaps and leaves without saving.
            case R.id.ok:
                AppAgent.hideNative(this);
                mask.setVisibility(View.GONE);
                saveAndFinish();
                break;
            case R.id.no:
                AppAgent.hideNative(this);
                tintView.recycleBitmaps();
                super.onBackPressed();
                break;
            case R.id.help:
                startActivityForResult(new Intent(this, TutorialActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result hides the help button, whether it comes from the first-run tutorial or the
        // help tutorial, since both use request code 0.
        if (resultCode == Activity.RESULT_OK) {
            help.setVisibility(View.GONE);
        }
    }

    /**
     * Intent extra keys read in onCreate and written by startWorkEditorWithHint.
     */
    private static final String EXTRA_WORK_ID = "EXTRA_WORK_ID";
    private static final String EXTRA_SHOW_HINT = "EXTRA_SHOW_HINT";

    /**
     * Implemented by the workbench page view; perform runs when the action button is pressed while
     * the workbench is away from its page 1.
     */
    interface ActionHandler {
        void perform();
    }

    /**
     * Starts the editor with the first-run tutorial allowed.
     */
    public static void startWorkEditor(Activity activity, long workId) {
        startWorkEditorWithHint(activity, workId, true);
    }

    /**
     * The caller receives the result under request code 8888; passing false for hint suppresses
     * the first-run tutorial.
     */
    public static void startWorkEditorWithHint(Activity activity, long workId, boolean hint) {
        activity.startActivityForResult(new Intent(activity, TintActivity.class)
                .putExtra(EXTRA_WORK_ID, workId)
                .putExtra(EXTRA_SHOW_HINT, hint), 8888);
    }
}

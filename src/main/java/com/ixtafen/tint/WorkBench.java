/*
 * Two-page pager that links the color pickers, a pen set and a TintView. Page 0 holds color groups
 * and a gradient strip that report picks both to this class and to the hosting context; page 1
 * holds the pen set. Picking a pen pushes its color into the TintView, and picking the same pen
 * twice opens page 0. Picking the same color twice while a pen is selected saves that color into
 * the pen and returns to page 1. The indicator view follows page 1 as it scrolls, so setIndicator
 * must be called before any paging happens.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ViewSwitcher;

import com.ixtafen.common.ViewAction;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.widget.PagerAdapter;
import com.ixtafen.common.widget.ColorGroup;
import com.ixtafen.common.widget.DirectionalViewPager;
import com.ixtafen.common.widget.GradientColorStrip;
import com.ixtafen.common.widget.TintView;

public class WorkBench extends DirectionalViewPager implements ViewAction, PenSetLayout.PenSelectListener, TintActivity.ActionHandler {
    private PenSetLayout penSetLayout;
    private TintView tintView;
    /**
     * Last color chosen without a long press; a repeated pick is detected by comparing against
     * this value.
     */
    private int currentColor;
    /**
     * Index of the chosen pen, or -1 while none is chosen; the -1 value stops perform from
     * recoloring a pen.
     */
    private int selectedPen = -1;

    private View indicator;

    public WorkBench(Context context) {
        super(context);
        init(context);
    }

    public WorkBench(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The hosting context must implement ViewAction, and for page 1 also
        // PenSetLayout.PenSelectListener, or these casts throw ClassCastException.
        final ViewAction viewAction = (ViewAction) context;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View itemView;
                if (position == 0) {
                    itemView = inflater.inflate(R.layout.workbench_item_upper, container, false);

                    ColorGroup upperColorGroup = (ColorGroup) itemView.findViewById(R.id.colorGroup);
                    upperColorGroup.addListener(WorkBench.this);
                    upperColorGroup.addListener(viewAction);

                    ColorGroup middleColorGroup = (ColorGroup) itemView.findViewById(R.id.gradientColorGroup);
                    middleColorGroup.addListener(WorkBench.this);
                    middleColorGroup.addListener(viewAction);

                    GradientColorStrip lowerColorGroup = (GradientColorStrip) itemView.findViewById(R.id.gradientColorStrip);
                    lowerColorGroup.addListener(WorkBench.this);
                    lowerColorGroup.addListener(viewAction);
                    // Seeds the strip with the middle group's first color; the listener added on
                    // the next line keeps the strip in step with later picks there.
                    lowerColorGroup.selectColor(middleColorGroup.getColorAt(0));
                    middleColorGroup.addListener(lowerColorGroup);

                    final View up = itemView.findViewById(R.id.up);
                    final View down = itemView.findViewById(R.id.down);
                    // Down starts selected, and each click on either button flips the switcher and
                    // swaps both selected states, so exactly one button stays selected.
                    down.setSelected(true);
                    final ViewSwitcher switcher = (ViewSwitcher) itemView.findViewById(R.id.viewSwitcher);
                    up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switcher.showNext();
                            up.setSelected(!up.isSelected());
                            down.setSelected(!down.isSelected());
                        }
                    });
                    down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switcher.showNext();
                            up.setSelected(!up.isSelected());
                            down.setSelected(!down.isSelected());
                        }
                    });
                } else {
                    itemView = inflater.inflate(R.layout.workbench_item_bottom, container, false);

                    View colorButton = itemView.findViewById(R.id.colorButton);
                    colorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCurrentItem(0);
                        }
                    });

                    // Keeps the indicator following the bottom page while it scrolls
                    itemView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        int[] location = new int[2];
                        int baseY;

                        @Override
                        public void onScrollChanged() {
                            itemView.getLocationInWindow(location);
                            if (baseY == 0) {
                                baseY = location[1];
                            }
                            // The first nonzero window y becomes the base, and the indicator moves
                            // by the offset from it: a base of 800 and a current y of 600 give a
                            // translation of -200. A y of 0 counts as unset, so the base is taken
                            // again on the next scroll.
                            ViewCompat.setTranslationY(indicator, location[1] - baseY);
                        }
                    });

                    // penSetLayout is assigned only once this page is instantiated, so clearPens
                    // and pen recoloring depend on it.
                    penSetLayout = (PenSetLayout) itemView.findViewById(R.id.penset);
                    penSetLayout.addListener(WorkBench.this);
                    penSetLayout.addListener((PenSetLayout.PenSelectListener) getContext());
                }
                container.addView(itemView);
                return itemView;
            }
        });

        // The pager opens on the pen page.
        setCurrentItem(1);
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((View) getParent()).setEnabled(position != 0);
                if (!AndroidUtils.isHoneycombOrLater()) {
                    // Before Honeycomb the indicator is hidden on the color page rather than left
                    // to track it.
                    indicator.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setIndicator(View indicator) {
        this.indicator = indicator;
    }

    public void setTintView(TintView tintView) {
        this.tintView = tintView;
        tintView.setListener(this);
    }

    @Override
    public void onPenSelected(PenSetLayout penSetLayout, int position, boolean sameAsLast) {
        if (tintView != null) {
            int color = penSetLayout.getPenColor(position);
            tintView.setColor(color);
        }
        selectedPen = position;
        if (sameAsLast) {
            setCurrentItem(0);
        }
    }

    @Override
    public void perform(View v, int color) {
        // Tapping the current color again while a pen is selected writes that color into the pen.
        if (penSetLayout != null && color == currentColor && selectedPen >= 0) {
            penSetLayout.setPenColor(selectedPen, color);
        }

        if (tintView != null) {
            tintView.setColor(color);
            // During a long press the color is only previewed, with no change to currentColor or
            // to the page. Otherwise, a repeated pick on Honeycomb or later returns to the pen
            // page.
            if (!tintView.isLongPressed()) {
                if (currentColor == color && AndroidUtils.isHoneycombOrLater()) {
                    setCurrentItem(1);
                }
                currentColor = color;
            }
        }
    }

    public void clearPens() {
        // Throws NullPointerException if page 1 has not been instantiated yet.
        penSetLayout.resetSelection();
    }

    @Override
    public void perform() {
        // Returns to the pen page.
        setCurrentItem(1);
    }
}

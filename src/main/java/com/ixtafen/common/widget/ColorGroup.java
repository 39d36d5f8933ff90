/*
 * Shows a horizontally scrolling grid of color swatches built from array resources, and reports
 * taps to registered actions. init reads either a list of color arrays, flattened into one list
 * with divider positions at set boundaries, or a single color array. colors must be filled before
 * the adapter is built, because the adapter sizes its state arrays from it. Each tap moves the
 * selection to the tapped swatch. A second tap on the already selected swatch moves the check mark
 * there when checking is enabled. Every tap passes the swatch color to every listener.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixtafen.common.R;
import com.ixtafen.common.ViewAction;
import com.ixtafen.common.util.ListUtils;
import com.ixtafen.common.util.Logger;

import java.util.ArrayList;
import java.util.Set;

public class ColorGroup extends RecyclerView {

  private int[] colors;
  /**
   * Listeners sit in a Set, so adding the same action twice registers it once.
   */
  private Set<ViewAction> listeners = ListUtils.newHashSet();
  private SwatchAdapter adapter;
  private boolean checkable;

  public ColorGroup(Context context) {
    super(context);
    init(context, null);
  }

  public ColorGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ColorGroup(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorGroup, 0, 0);
    int rowCount = ta.getInt(R.styleable.ColorGroup_rowCount, 1);

    checkable = ta.getBoolean(R.styleable.ColorGroup_checkable, true);

    // rowCount becomes the span count of a horizontal grid, so it sets how many rows the swatches
    // fill before the grid scrolls sideways. The default is 1.
    setLayoutManager(new GridLayoutManager(context, rowCount, GridLayoutManager.HORIZONTAL, false));

    int colorSetsId = ta.getResourceId(R.styleable.ColorGroup_colorSetsId, -1);
    Logger.log("res id:" + colorSetsId + ", row count:" + rowCount);
    if (colorSetsId != -1) {
      // The attribute array is recycled before ta is replaced. The single recycle at the end then
      // releases whichever array ta holds last.
      ta.recycle();
      ta = getResources().obtainTypedArray(colorSetsId);
      int[] lengths = new int[ta.length()];
      ArrayList<Integer> combinedColors = ListUtils.newArrayList();
      for (int i = 0; i < lengths.length; i++) {
        // Each entry of the outer array is the id of an array of colors. All entries are appended
        // in order into one list, and each set's size goes into lengths for placing dividers.
        int colorsId = ta.getResourceId(i, -1);
        TypedArray tmp = getResources().obtainTypedArray(colorsId);
        lengths[i] = tmp.length();
        for (int j = 0; j < tmp.length(); j++) {
          combinedColors.add(tmp.getColor(j, 0));
        }
        tmp.recycle();
      }

      colors = new int[combinedColors.size()];
      for (int i = 0; i < colors.length; i++) {
        colors[i] = combinedColors.get(i);
      }

      // Dividers go on the last two positions of every color set except the final one
      Set<Integer> positionSet = ListUtils.newHashSet();
      int lengthSum = 0;
      // For set sizes 4, 3 and 5 this yields positions 3, 2, 6 and 5; the last set gets none.
      for (int i = 0; i < lengths.length - 1; i++) {
        positionSet.add(lengths[i] + lengthSum - 1);
        positionSet.add(lengths[i] + lengthSum - 2);
        lengthSum += lengths[i];
      }

      adapter = new SwatchAdapter(positionSet);
    } else {
      // This path is used only when no list of sets is given. Its adapter has no divider set, so
      // divider visibility is left as the layout has it. If neither attribute is set, no colors
      // are read and the adapter stays null.
      int colorsId = ta.getResourceId(R.styleable.ColorGroup_colorSetId, -1);
      if (colorsId != -1) {
        ta.recycle();
        ta = getResources().obtainTypedArray(colorsId);
        colors = new int[ta.length()];
        for (int i = 0; i < colors.length; i++) {
          colors[i] = ta.getColor(i, 0);
        }

        adapter = new SwatchAdapter();

        Logger.log("length:" + colors.length);
      }
    }

    setAdapter(adapter);

    ta.recycle();
  }

  public void addListener(ViewAction action) {
    listeners.add(action);
  }

  /**
   * id is a position in the flattened color list, the same index the adapter binds.
   */
  public int getColorAt(int id) {
    return colors[id];
  }

  class SwatchAdapter extends Adapter<SwatchAdapter.SwatchHolder> {

    //region Variables
    boolean[] selected = new boolean[colors.length];
    /**
     * These per-position flags are sized from colors when the adapter is constructed. The two
     * position fields track the one true entry in each, or -1 when there is none.
     */
    boolean[] checked = new boolean[colors.length];
    int selectedPosition = -1;
    int checkedPosition = -1;

    Set<Integer> groupSet;
    //endregion

    //region Constructors
    public SwatchAdapter() {

    }

    public SwatchAdapter(Set<Integer> groupSet) {
      this.groupSet = groupSet;
    }
    //endregion

    //region Override Methods
    @Override public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_button, parent,
              false);
      return new SwatchHolder(view);
    }

    @Override public void onBindViewHolder(final SwatchHolder holder, final int position) {
      // Rebinding restores the selection, check mark and color from the flags, because item views
      // are reused across positions.
      holder.colorButton.setSelected(selected[position]);
      holder.check.setVisibility(checked[position] ? View.VISIBLE : View.GONE);
      holder.colorButton.setColor(colors[position]);

      holder.colorButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Clears the previous selection first. selectedPosition still holds the old value for
          // the repeat-tap test below.
          if (selectedPosition >= 0) {
            selected[selectedPosition] = false;
          }

          // A second tap on the selected swatch checks it and clears any earlier check. Tapping 2
          // selects it, tapping 2 again checks it, and tapping 5 then selects 5 while 2 stays
          // checked.
          if (selectedPosition == position && checkable) {
            if (checkedPosition >= 0) {
              checked[checkedPosition] = false;
            }

            checked[position] = true;
            checkedPosition = position;
          }

          // Listeners run before this tap's selection is recorded, and they receive the color read
          // from the tapped button.
          for (ViewAction listener : listeners) {
            listener.perform(ColorGroup.this, ((ColorButton) v).getColor());
          }

          selected[position] = true;
          selectedPosition = position;
          // Rebinds every item so the old and new selection and check visuals refresh.
          notifyDataSetChanged();
        }
      });

      if (groupSet != null) {
        holder.divider.setVisibility(groupSet.contains(position) ? View.VISIBLE : View.GONE);
      }
    }

    @Override public int getItemCount() {
      return colors.length;
    }
    //endregion

    class SwatchHolder extends RecyclerView.ViewHolder {
      ColorButton colorButton;
      View divider;
      View check;

      public SwatchHolder(View item) {
        super(item);
        // Views are looked up by id in the item layout, and the swatch view must be a ColorButton
        // for the cast to succeed.
        colorButton = (ColorButton) ButterKnife.findById(item, R.id.colorButton);
        divider = ButterKnife.findById(item, R.id.divider);
        check = ButterKnife.findById(item, R.id.check);
      }
    }
  }
}

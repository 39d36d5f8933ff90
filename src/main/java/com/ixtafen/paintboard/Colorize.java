/*
 * Holds one target hue and saturation and applies them to single ARGB colours through the HSV
 * model. It can be written to a Parcel as those two floats and rebuilt from them.
 */
package com.ixtafen.paintboard;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recolours a colour to one hue and saturation, keeping its alpha and brightness, so light and
 * dark parts of a picture become light and dark shades of that hue.
 */
public class Colorize implements Parcelable {

  private final float hue;

  private final float saturation;

  /**
   * Scratch array reused by every apply call, so one instance must not be used from two threads at
   * once.
   */
  private final float[] hsv = new float[3];

  /**
   * @param hue in degrees, 0 to 360
   * @param saturation 0 to 1
   */
  public Colorize(float hue, float saturation) {
    this.hue = hue;
    this.saturation = saturation;
  }

  public int apply(int color) {
    Color.colorToHSV(color, hsv);
    hsv[0] = hue;
    hsv[1] = saturation;
    // Value and alpha come from the input. With hue 0 and saturation 1, mid grey 0xFF808080
    // becomes 0xFF800000, a dark red with the same value.
    return Color.HSVToColor(Color.alpha(color), hsv);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeFloat(hue);
    out.writeFloat(saturation);
  }

  public static final Parcelable.Creator<Colorize> CREATOR = new Parcelable.Creator<Colorize>() {

    @Override
    public Colorize createFromParcel(Parcel in) {
      // Java evaluates arguments left to right, so hue is read before saturation, in the order
      // writeToParcel wrote them.
      return new Colorize(in.readFloat(), in.readFloat());
    }

    @Override
    public Colorize[] newArray(int size) {
      return new Colorize[size];
    }

  };

}

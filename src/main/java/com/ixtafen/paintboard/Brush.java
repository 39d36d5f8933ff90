/*
 * Describes a brush as a set of public tuning fields read for each stroke, and builds the fixed
 * brushes: five for the panel and one eraser. Each brush keeps the size it was built with in
 * brushSize. size is the adjustable drawing size that setScaledSize changes, and getBrushSize
 * returns brushSize, so callers can scale relative to it.
 */
package com.ixtafen.paintboard;

import android.content.Context;
import android.graphics.Color;

/**
 * The settings PaintBoard draws a stroke with. Sizes are in board pixels; fractions such as
 * spacing, scatter and minSize are relative to the size.
 */
public class Brush {

  public String name;

  /**
   * ARGB colour int; every brush starts out black.
   */
  public int color = Color.BLACK;

  /** The size dabs are drawn at; setScaledSize changes it within the brush's own size. */
  public float size;

  /** Distance between dabs as a fraction of the size. */
  public float spacing = 0.1f;

  /**
   * Fraction of full opacity; the default 1 is opaque, marker lowers it to 0.5 and spray to 0.2.
   */
  public float opacity = 1f;

  /** Tip images; a dab takes the shape of one of them, picked at random. */
  public int[] tipResIds;

  /** Angle of the tip in turns, and a random extra of up to half this many turns each way. */
  public float angle;
  /**
   * Crayon's value of 1 allows up to half a turn either way, so its tip may land at any angle.
   */
  public float angleJitter;

  /** Turns the tip with the direction of the stroke. */
  public boolean followDirection;

  /** Moves each dab by up to this fraction of the size in a random direction. */
  public float scatter;

  /** How much of the paper texture is cut out of each dab. */
  public float textureStrength;

  /** Faster strokes draw smaller and fainter dabs, down to minSize and minAlpha. */
  public float speedSensitivity;
  /**
   * The defaults of 1 mean no reduction. Calligraphy's 0.4 and 0.8 let fast strokes shrink its
   * dabs to 0.4 of the size and fade them to minAlpha 0.8.
   */
  public float minSize = 1f;
  public float minAlpha = 1f;

  /**
   * Crayon sets valueJitter to 0.1; all other brushes leave the three jitters at 0.
   */
  public float hueJitter;
  public float saturationJitter;
  public float valueJitter;
  public boolean jitterOncePerStroke;

  /** 0: the drawing colour; 1: the background under each dab; 2: the background at the start. */
  public int colorSource;

  /** Blends the colour under the previous dab into the next one. */
  public boolean smudge;
  public float smudgeStrength;

  /** Removes paint instead of adding it. */
  public boolean eraser;

  /** Ramp of pressure over the first moves of a stroke; 0 draws at full pressure. */
  public int pressureSteps;

  /** Fades a stroke out over fadeLength dabs from dab fadeStart on; 0 never fades. */
  public int fadeStart;
  public int fadeLength;

  /** Stamps trails that follow similar background colours instead of drawing strokes. */
  public boolean stampMode;
  public int stampCount;
  public float stampSpread;
  public int trailLength;
  public float trailStep;
  public float trailInertia;

  /**
   * The size given at construction; unlike size, nothing ever changes it.
   */
  private final float brushSize;

  /**
   * Private, so brushes come only from loadAll and createEraser. size starts equal to brushSize.
   */
  private Brush(String name, float size, int... tipResIds) {
    this.name = name;
    this.brushSize = size;
    this.size = size;
    this.tipResIds = tipResIds;
  }

  /** The five brushes of the brush panel, in its order. */
  public static Brush[] loadAll(Context context) {
    // Each brush starts from the field defaults and sets only what differs. Sizes run from 12 for
    // the pen to 48 for the spray.
    Brush pen = new Brush("pen", 12, R.drawable.pen_1);

    Brush marker = new Brush("marker", 36, R.drawable.pen_3);
    marker.opacity = 0.5f;
    marker.spacing = 0.15f;

    Brush crayon = new Brush("crayon", 24, R.drawable.pen_4);
    crayon.textureStrength = 0.6f;
    crayon.angleJitter = 1f;
    crayon.valueJitter = 0.1f;

    Brush spray = new Brush("spray", 48, R.drawable.pen_5);
    spray.opacity = 0.2f;
    spray.spacing = 0.25f;
    spray.scatter = 0.5f;

    Brush calligraphy = new Brush("calligraphy", 30, R.drawable.pen_6);
    calligraphy.followDirection = true;
    calligraphy.speedSensitivity = 1f;
    calligraphy.minSize = 0.4f;
    calligraphy.minAlpha = 0.8f;
    calligraphy.spacing = 0.05f;

    return new Brush[] {pen, marker, crayon, spray, calligraphy};
  }

  /**
   * Built apart from the panel brushes. It uses the pen's tip at size 40, and the eraser flag is
   * its only other setting.
   */
  public static Brush createEraser(Context context) {
    Brush eraser = new Brush("eraser", 40, R.drawable.pen_1);
    eraser.eraser = true;
    return eraser;
  }

  /** The brush's own size, the largest it draws at. */
  public static float getBrushSize(Brush brush) {
    // Static, and reads the private field of the brush passed in.
    return brush.brushSize;
  }

  /** Sets the size dabs are drawn at, at least 1 px; returns whether it changed. */
  public boolean setScaledSize(float size) {
    // Sizes below 1 are raised to 1, e.g. 0.3 becomes 1, so a dab never shrinks to zero.
    size = Math.max(1f, size);
    // Exact float comparison: setting the current value again reports no change, so the caller can
    // skip redrawing.
    if (this.size == size) return false;
    this.size = size;
    return true;
  }

  public float getScaledSize() {
    return size;
  }

}

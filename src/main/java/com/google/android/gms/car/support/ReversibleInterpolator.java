/*
 * Holds two TimeInterpolators and maps an animation fraction through one of them, so a caller can
 * pick one curve for forward playback and another for reverse.
 */
package com.google.android.gms.car.support;

import android.animation.TimeInterpolator;

/*
 * Pairs a forward and reverse interpolation from the specified interpolators.
 */
public class ReversibleInterpolator {
  private final TimeInterpolator mReverseInterpolator;
  private final TimeInterpolator mForwardInterpolator;

  /**
   * Neither argument is null-checked here; a null interpolator only fails with a
   * NullPointerException when its getter is called.
   */
  public ReversibleInterpolator(TimeInterpolator forwardInterpolator,
      TimeInterpolator reverseInterpolator) {
    mForwardInterpolator = forwardInterpolator;
    mReverseInterpolator = reverseInterpolator;
  }

  public float getForwardInterpolation(float input) {
    return mForwardInterpolator.getInterpolation(input);
  }

  public float getReverseInterpolation(float input) {
    return mReverseInterpolator.getInterpolation(input);
  }
}

/*
 * Supplies size-dependent fling tuning plus small list and velocity helpers. Each size getter is
 * linear in the window area, width times height, and returns its base value exactly at area
 * 1339200, moving away from it as the area differs. Friction bases and axis factors come from
 * SpringSettings once at class load, falling back to the drag_ constants and 1.0.
 */
package com.vivo.springkit.waterslide;

import com.vivo.springkit.log.SpringLog;
import com.vivo.springkit.utils.SpringSettings;

import java.util.ArrayList;

public class WaterSlideUtils {
  static final float drag_friction = 1.93f;
  static final float drag_frictionfactor = 11.1f;
  static final float drag_scale_factor = 0.1f;
  static final String TAG_ANIM = "WaterSlideAnimCallbackHelper";
  static final String TAG_MAIN = "WaterSlideUtils";
  /**
   * Read once when the class loads; changing the setting later does not affect these fields.
   */
  protected static final float friction = SpringSettings.getFloat("persist.debug.test_calculate_friction", drag_friction);
  protected static final float frictionFactor = SpringSettings.getFloat("persist.debug.test_calculate_frictionfactor", drag_frictionfactor);
  protected static final float frictionFactorScale = SpringSettings.getFloat("persist.debug.test_calculate_frictionfactor_factor", drag_scale_factor);
  protected static final float yFactor = SpringSettings.getFloat("persist.debug.test_calculate_Y_factor", 1.0f);
  protected static final float xFactor = SpringSettings.getFloat("persist.debug.test_calculate_X_factor", 1.0f);

  /**
   * At area 1339200 returns the configured friction, 1.93 by default; larger areas lower it.
   */
  public static float getFriction(int screenWidth, int screenHeight) {
    SpringLog.debug(TAG_MAIN, "friction=" +  friction);
    float factorH = (screenWidth * screenHeight - 1339200) * (-9.23403E-7f);
    return factorH + friction;
  }

  /**
   * Returns (frictionFactor + area offset) * frictionFactorScale, which is 11.1 * 0.1 = 1.11 at
   * the reference area with defaults.
   */
  public static float getFrictionFactor(int screenWidth, int screenHeight) {
    SpringLog.debug(TAG_MAIN, "frictionfactor=" + frictionFactor + " , frictionfactor_factor=" + frictionFactorScale);
    float factorH = (screenWidth * screenHeight - 1339200) * (3.633061E-6f);
    return (frictionFactor + factorH) * frictionFactorScale;
  }

  /**
   * Nulls the first match in place instead of removing it, keeping other indices stable; compact
   * later drops the nulls.
   */
  public static <T> void clearItem(ArrayList<T> array, T item) {
    int index = array.indexOf(item);
    if (index >= 0) {
      array.set(index, null);
    }
  }

  public static <T> void compact(ArrayList<T> items) {
    // Walks backwards so a removal does not shift elements not yet visited.
    for (int i = items.size() - 1; i >= 0; i--) {
      if (items.get(i) == null) {
        items.remove(i);
      }
    }
  }

  /**
   * Zeroes speeds below the threshold and caps the magnitude at maxVelocity, keeping the sign;
   * with 50 and 7800, 30 gives 0, -9000 gives -7800 and 400 stays 400.
   */
  public static float clampWithDeadZone(float velocity, float minThresholdVelocity, float maxVelocity) {
    float absVel = Math.abs(velocity);
    if (absVel < minThresholdVelocity) {
      return 0.0f;
    }
    if (absVel > maxVelocity) {
      float clamped;
      if (velocity > 0.0f) {
        clamped = maxVelocity;
      } else {
        clamped = -maxVelocity;
      }
      return clamped;
    }
    return velocity;
  }

  public static float getMinEscapeVelocity(int screenWidth, int screenHeight) {
    int area = screenWidth * screenHeight;
    float factor = (area - 1339200) * 2.270663e-05f;
    return 50.0f + factor;
  }

  /**
   * Decreases as area grows, returning 7800 at the reference area.
   */
  public static float getMaxVelocity(int screenWidth, int screenHeight) {
    int area = screenWidth * screenHeight;
    float factor = (area - 1339200) * (-0.00075688766f);
    return 7800.0f + factor;
  }

  public static float getMinVelocity(int screenWidth, int screenHeight) {
    int area = screenWidth * screenHeight;
    float factor = (area - 1339200) * 1.51377535e-05f;
    return 50.0f + factor;
  }
}

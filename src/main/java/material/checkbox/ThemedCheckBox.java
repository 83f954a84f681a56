package material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import color.ThemeColors;

import com.google.android.material.internal.i_2;

import overlay.ThemeOverlay;

import resource.ResourceColors;

import styling.StyleAttrs;
import styling.StyleResources;
import styling.StyleableAttrs;

/**
 * Checkbox whose button tint can be built from the theme's surface, primary and onSurface colors
 * when useMaterialThemeColors is set.
 */
public class ThemedCheckBox extends g_2 {

  private static final int defaultStyleRes = StyleResources.checkBoxDefaultStyle;

  private ColorStateList themeColorsTintList;
  private boolean useMaterialThemeColors;

  public ThemedCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, StyleAttrs.checkBoxStyle);
  }

  /**
   * Row order must match the color indices in getMaterialThemeColorsTintList. A negated attribute
   * matches a view where that state is absent.
   */
  private static final int[][] checkedStates =
          new int[][]{
                          new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                          new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                          new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                          new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
                  };

  public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(ThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);

    // Re-read so attributes and colors resolve against the context wrapped by ThemeOverlay, not
    // the caller's.
    context = getContext();

    TypedArray typedArray =
            i_2.h(
                    context,
                    attrs,
                    StyleableAttrs.checkBox,
                    defStyleAttr,
                    defaultStyleRes);

    // The tint from attributes is applied only when that attribute is present.
    if (typedArray.hasValue(StyleableAttrs.checkBoxButtonTint)) {
      androidx.core.widget.c_2.c( this, ResourceColors.getColorStateList(context, typedArray, StyleableAttrs.checkBoxButtonTint));
    }

    useMaterialThemeColors = typedArray.getBoolean(StyleableAttrs.checkBoxUseMaterialThemeColors, false);

    typedArray.recycle();
  }

  /**
   * Built once and cached, so the colors reflect the theme at first use. Both disabled rows share
   * the 0.38 value, so checked and unchecked look alike when disabled.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (themeColorsTintList == null) {
      final int    [][] checkedStates1 = checkedStates;
      final int []checkBoxColorIntArray = new int[checkedStates1.length];



      int surfaceColor = ThemeColors.getColor(this, StyleAttrs.colorSurface);
      int primaryColor = ThemeColors.getColor(this, StyleAttrs.colorPrimary);
      int onSurfaceColor = ThemeColors.getColor(this, StyleAttrs.colorOnSurface);

      checkBoxColorIntArray[0] = ThemeColors.layer(primaryColor, surfaceColor, 1.0F);
      checkBoxColorIntArray[1] =
              ThemeColors.layer(primaryColor, onSurfaceColor, 0.54F);
      checkBoxColorIntArray[2] =
              ThemeColors.layer(primaryColor, onSurfaceColor, 0.38F);
      checkBoxColorIntArray[3] =
              ThemeColors.layer(primaryColor, onSurfaceColor, 0.38F);
      themeColorsTintList = new ColorStateList(checkedStates, checkBoxColorIntArray);
    }
    return themeColorsTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Acts only when the flag is set and c_2.b(this) returns null; otherwise what is already set
    // stays.
    if (useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    // Turning the flag off passes null, but the cached list is kept for a later switch back on.
    this.useMaterialThemeColors = useMaterialThemeColors;
    androidx.core.widget.c_2.c(
            this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }


}

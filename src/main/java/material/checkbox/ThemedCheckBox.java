/*
 * A checkbox whose attributes resolve through a theme overlay and whose box tint can follow the
 * theme's surface, primary and on-surface colors. The constructor applies an explicit buttonTint
 * from XML and stores the useMaterialThemeColors flag. onAttachedToWindow applies the theme tint
 * only if no tint list is set by then. setUseMaterialThemeColors installs or clears the tint; the
 * theme-based list is built once and cached in a field.
 */
package material.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedCheckBox extends AppCompatCheckBox {

  /**
   * Fallback style used both for the overlay wrap and when reading the MaterialCheckBox
   * attributes.
   */
  private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

  private ColorStateList themeColorsTintList;
  private boolean useMaterialThemeColors;

  public ThemedCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, androidx.appcompat.R.attr.checkboxStyle);
  }

  /**
   * Rows are matched in order, and a negative attribute means that state must be absent; the four
   * rows cover each enabled/checked combination once, and their indexes line up with the color
   * array built in getMaterialThemeColorsTintList.
   */
  private static final int[][] checkedStates =
          new int[][]{
                          new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                          new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                          new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                          new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
                  };

  public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);

    // Re-read so attributes and colors resolve against the context wrapped by
    // MaterialThemeOverlay, not the caller's.
    context = getContext();

    TypedArray typedArray =
            ThemeEnforcement.obtainStyledAttributes(
                    context,
                    attrs,
                    R.styleable.MaterialCheckBox,
                    defStyleAttr,
                    defaultStyleRes);

    // Only an explicit buttonTint is applied here; once set, getButtonTintList is non-null, so
    // onAttachedToWindow leaves it alone even when the flag is true.
    if (typedArray.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList( this, MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialCheckBox_buttonTint));
    }

    useMaterialThemeColors = typedArray.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

    typedArray.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Built once per view, so the colors are those of the theme at the first call and are not
    // refreshed later.
    if (themeColorsTintList == null) {
      final int    [][] checkedStates1 = checkedStates;
      final int []checkBoxColorIntArray = new int[checkedStates1.length];



      int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
      int primaryColor = MaterialColors.getColor(this, R.attr.colorPrimary);
      int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);

      // Enabled and checked gets primary at full alpha, which is plain primary. Enabled and
      // unchecked gets on-surface at 54% over surface. Both disabled rows get on-surface at 38%,
      // so a disabled box looks the same checked or not.
      checkBoxColorIntArray[0] = MaterialColors.layer(surfaceColor, primaryColor, 1.0F);
      checkBoxColorIntArray[1] =
              MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54F);
      checkBoxColorIntArray[2] =
              MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38F);
      checkBoxColorIntArray[3] =
              MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38F);
      themeColorsTintList = new ColorStateList(checkedStates, checkBoxColorIntArray);
    }
    return themeColorsTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Acts only when the flag is set and CompoundButtonCompat.getButtonTintList(this) returns
    // null; otherwise what is already set stays.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      // Builds the cached list on first attach; the flag it stores is already true.
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false sets the tint to null, which also drops any buttonTint that came from XML.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(
            this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }


}

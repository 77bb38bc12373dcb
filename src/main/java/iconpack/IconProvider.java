/*
 * Contract for an icon source: applying a theme, mapping a component to an icon name, and loading
 * or tinting icon drawables.
 */
package iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IconProvider {
   void applyTheme(Context ctx, String theme);

   String getIconName(ComponentName componentName);

   String getPackageName();

   Drawable loadIcon(Context ctx, String iconName, String appName);

   Drawable tintIcon(Context ctx, Drawable icon, String name);
}

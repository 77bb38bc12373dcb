/*
 * Typed references to the theme preview's views, filled once by a subclass constructor and never
 * reassigned. The subclass maps the views from the layout and passes them in one argument list.
 * The argument order must match the parameters exactly, because three are Buttons and a swap would
 * compile without error.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.theme.store.DownloadProgressButton;

/**
 * Data-binding base of the theme preview (layout theme_preview): the theme's wallpaper, name,
 * icon grid and its buttons.
 */
public abstract class ThemePreviewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView wallpaperImage;
  @NonNull
  public final TextView themeNameText;
  @NonNull
  public final RecyclerView iconList;
  @NonNull
  public final Button previewButton;
  @NonNull
  public final Button applyButton;
  @NonNull
  public final Button deleteButton;
  /**
   * The state button, whose own state and progress set its text.
   */
  @NonNull
  public final DownloadProgressButton downloadButton;
  @NonNull
  public final ProgressBar progressBar;

  protected ThemePreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView wallpaperImage, TextView themeNameText, RecyclerView iconList, Button previewButton,
      Button applyButton, Button deleteButton, DownloadProgressButton downloadButton,
      ProgressBar progressBar) {
    // The field count goes to the data-binding base, which uses it to track observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.wallpaperImage = wallpaperImage;
    this.themeNameText = themeNameText;
    this.iconList = iconList;
    this.previewButton = previewButton;
    this.applyButton = applyButton;
    this.deleteButton = deleteButton;
    this.downloadButton = downloadButton;
    this.progressBar = progressBar;
  }
}

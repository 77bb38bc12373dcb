/*
 * Binds clock_free_style_text_clock_layout. inflate builds the view tree without attaching it,
 * adds it to the parent if asked, then hands it to bind. bind looks up two ImageView and two
 * TextClock children by id and wraps them, together with the ConstraintLayout root, in a new
 * binding. A missing child makes bind throw a NullPointerException that names that id's resource,
 * so a binding is only ever built with all four views present.
 */
package com.soltalor.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltalor.launcher.R;

public final class ClockFreeStyleTextClockLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextClock firstClock;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final TextClock secondClock;

  @NonNull
  public final ImageView secondImage;

  /**
   * Private, so instances come only from bind, which has already checked each view for null.
   */
  private ClockFreeStyleTextClockLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView firstImage, @NonNull TextClock firstClock, @NonNull ImageView secondImage,
      @NonNull TextClock secondClock) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.firstClock = firstClock;
    this.secondImage = secondImage;
    this.secondClock = secondClock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockFreeStyleTextClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so the new root is returned rather than the parent;
    // passing true for attachToParent needs a non-null parent, because addView is then called on
    // it directly.
    View root = inflater.inflate(R.layout.clock_free_style_text_clock_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockFreeStyleTextClockLayoutBinding bind(@NonNull View rootView) {
    // Falls through to the error below with the id of the first missing child view.
    int id;
    missingId: {
      // The lookups run in the order H4, I4, J4, K4, and id always holds the last one tried, so
      // the error names the first view that was not found.
      id = R.id.H4;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.I4;
      TextClock firstClock = ViewBindings.findChildViewById(rootView, id);
      if (firstClock == null) {
        break missingId;
      }

      id = R.id.J4;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.K4;
      TextClock secondClock = ViewBindings.findChildViewById(rootView, id);
      if (secondClock == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ClockFreeStyleTextClockLayoutBinding((ConstraintLayout) rootView, firstImage,
          firstClock, secondImage, secondClock);
    }
    // getResourceName gives the full package:type/entry form, for example one ending in id/J4 when
    // the third lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

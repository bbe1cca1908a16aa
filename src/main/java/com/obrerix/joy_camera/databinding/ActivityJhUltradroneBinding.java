/*
 * Wraps the activity_jh_ultradrone layout so callers reach its image view, text view, six buttons
 * and nested toolbar ConstraintLayout through typed final fields rather than repeated lookups.
 * Both inflate overloads build the view tree and pass its root to bind, which resolves every child
 * and is the only caller of the private constructor. bind can also be used alone on a tree
 * inflated elsewhere, and getRoot hands back the outer ConstraintLayout that bind received.
 */
package com.obrerix.joy_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obrerix.joy_camera.R;

public final class ActivityJhUltradroneBinding implements ViewBinding {
  /**
   * Held as ConstraintLayout because bind casts its argument to that type, so a layout whose root
   * is another class fails with ClassCastException, but only after all nine child lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView DispImageView;

  @NonNull
  public final TextView RectimeView;

  @NonNull
  public final Button butBrow;

  @NonNull
  public final Button butRecord;

  @NonNull
  public final Button butReturn;

  @NonNull
  public final Button butSigne;

  @NonNull
  public final Button butSnap;

  @NonNull
  public final Button butVr;

  @NonNull
  public final ConstraintLayout toolBar;

  private ActivityJhUltradroneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView DispImageView, @NonNull TextView RectimeView, @NonNull Button butBrow,
      @NonNull Button butRecord, @NonNull Button butReturn, @NonNull Button butSigne,
      @NonNull Button butSnap, @NonNull Button butVr, @NonNull ConstraintLayout toolBar) {
    this.rootView = rootView;
    this.DispImageView = DispImageView;
    this.RectimeView = RectimeView;
    this.butBrow = butBrow;
    this.butRecord = butRecord;
    this.butReturn = butReturn;
    this.butSigne = butSigne;
    this.butSnap = butSnap;
    this.butVr = butVr;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJhUltradroneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJhUltradroneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the returned view is the layout's own root and not the
    // parent, while parent still supplies layout params. The view is then added by hand, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_jh_ultradrone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJhUltradroneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records the ID before searching, so the first null leaves the block with that ID
    // in place and skips the rest. If but_record were absent, three lookups succeed and the fourth
    // breaks, so the exception names but_record even when later views are missing too.
    missingId: {
      id = R.id.DispImageView;
      ImageView DispImageView = rootView.findViewById(id);
      if (DispImageView == null) {
        break missingId;
      }

      id = R.id.RectimeView;
      TextView RectimeView = rootView.findViewById(id);
      if (RectimeView == null) {
        break missingId;
      }

      id = R.id.but_brow;
      Button butBrow = rootView.findViewById(id);
      if (butBrow == null) {
        break missingId;
      }

      id = R.id.but_record;
      Button butRecord = rootView.findViewById(id);
      if (butRecord == null) {
        break missingId;
      }

      id = R.id.but_return;
      Button butReturn = rootView.findViewById(id);
      if (butReturn == null) {
        break missingId;
      }

      id = R.id.but_signe;
      Button butSigne = rootView.findViewById(id);
      if (butSigne == null) {
        break missingId;
      }

      id = R.id.but_snap;
      Button butSnap = rootView.findViewById(id);
      if (butSnap == null) {
        break missingId;
      }

      id = R.id.but_vr;
      Button butVr = rootView.findViewById(id);
      if (butVr == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      ConstraintLayout toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      return new ActivityJhUltradroneBinding((ConstraintLayout) rootView, DispImageView,
          RectimeView, butBrow, butRecord, butReturn, butSigne, butSnap, butVr, toolBar);
    }
    // The resource's full name, of the form package:id/but_snap, is appended to the fixed text of
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

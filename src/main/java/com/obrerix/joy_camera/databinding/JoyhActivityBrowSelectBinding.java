/*
 * Binds the joyh_activity_brow_select layout, exposing its three buttons as final fields next to
 * the root ConstraintLayout returned by getRoot. Either inflate overload passes the inflated root
 * to bind, which finds each button and throws before construction if any is absent.
 */
package com.obrerix.joy_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obrerix.joy_camera.R;

public final class JoyhActivityBrowSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button butBack;

  @NonNull
  public final Button butPhoto;

  @NonNull
  public final Button butVideo;

  private JoyhActivityBrowSelectBinding(@NonNull ConstraintLayout rootView, @NonNull Button butBack,
      @NonNull Button butPhoto, @NonNull Button butVideo) {
    this.rootView = rootView;
    this.butBack = butBack;
    this.butPhoto = butPhoto;
    this.butVideo = butVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoyhActivityBrowSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoyhActivityBrowSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps bind working on the layout root.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.joyh_activity_brow_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoyhActivityBrowSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order: but_back, but_photo, but_video. The first one returning null
    // breaks out with its ID still held, so only that view is reported.
    missingId: {
      id = R.id.but_back;
      Button butBack = rootView.findViewById(id);
      if (butBack == null) {
        break missingId;
      }

      id = R.id.but_photo;
      Button butPhoto = rootView.findViewById(id);
      if (butPhoto == null) {
        break missingId;
      }

      id = R.id.but_video;
      Button butVideo = rootView.findViewById(id);
      if (butVideo == null) {
        break missingId;
      }

      return new JoyhActivityBrowSelectBinding((ConstraintLayout) rootView, butBack, butPhoto,
          butVideo);
    }
    // Reached only through a break, because the normal path returns from inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

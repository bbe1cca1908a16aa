/*
 * Binds the joyh_activity_first layout, giving typed access to the buttons btnHelp, btnPlay and
 * btnSetup and, through getRoot, to the root ConstraintLayout. Either inflate overload hands the
 * inflated root to bind, which is the only path to the private constructor.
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

public final class JoyhActivityFirstBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnHelp;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnSetup;

  private JoyhActivityFirstBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnHelp,
      @NonNull Button btnPlay, @NonNull Button btnSetup) {
    this.rootView = rootView;
    this.btnHelp = btnHelp;
    this.btnPlay = btnPlay;
    this.btnSetup = btnSetup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoyhActivityFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes are not turned into layout params
    // until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoyhActivityFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.joyh_activity_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoyhActivityFirstBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If a tree has btnHelp and btnPlay but not btnSetup, the held ID is btnSetup when the break
    // fires, so the exception names btnSetup. A view with one of these IDs that is not a Button
    // instead fails the assignment with ClassCastException.
    missingId: {
      id = R.id.btnHelp;
      Button btnHelp = rootView.findViewById(id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnSetup;
      Button btnSetup = rootView.findViewById(id);
      if (btnSetup == null) {
        break missingId;
      }

      return new JoyhActivityFirstBinding((ConstraintLayout) rootView, btnHelp, btnPlay, btnSetup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the joyh_activity_help layout, exposing a Button, an ImageView, a TextView and a nested
 * ConstraintLayout with the ID top as final fields, with getRoot returning the outer
 * ConstraintLayout. The inflate overloads feed bind, which looks up the four children and either
 * builds the binding or throws naming the first one absent.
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

public final class JoyhActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final ImageView imageHelp;

  @NonNull
  public final TextView textView;

  /**
   * Distinct from rootView: this is a descendant found by ID, while rootView is the view bind was
   * given.
   */
  @NonNull
  public final ConstraintLayout top;

  private JoyhActivityHelpBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull ImageView imageHelp, @NonNull TextView textView, @NonNull ConstraintLayout top) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.imageHelp = imageHelp;
    this.textView = textView;
    this.top = top;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoyhActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoyhActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and then optionally added, so bind sees its own root.
    // A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.joyh_activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoyhActivityHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btn_back;
      Button btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.imageHelp;
      ImageView imageHelp = rootView.findViewById(id);
      if (imageHelp == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.top;
      ConstraintLayout top = rootView.findViewById(id);
      if (top == null) {
        break missingId;
      }

      // All four views were non-null to reach here. The cast of the root to ConstraintLayout
      // throws ClassCastException if the layout's root is another type.
      return new JoyhActivityHelpBinding((ConstraintLayout) rootView, btnBack, imageHelp, textView,
          top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

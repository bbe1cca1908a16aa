/*
 * Binds the joyh_activity_grid layout, exposing a GridView, a title text, five buttons, three text
 * lines, a nested ConstraintLayout with the ID Delete_AlertView and a WaitView as final fields
 * beside the root returned by getRoot. Both inflate overloads route through bind, which resolves
 * all twelve children in a fixed order. It constructs the binding only when none is missing, and
 * otherwise throws naming the first absent ID. Since the constructor is private, bind is the only
 * way to get an instance.
 */
package com.obrerix.joy_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obrerix.joy_camera.R;
import com.obrerix.joy_camera.WaitView;

public final class JoyhActivityGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested inside rootView, looked up under the ID Delete_AlertView. It is a
   * separate object from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout DeleteAlertView;

  @NonNull
  public final GridView Gridview;

  @NonNull
  public final TextView TitleView;

  @NonNull
  public final Button btnCancel1;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button butBack;

  @NonNull
  public final Button butCancel;

  @NonNull
  public final Button butDelete;

  @NonNull
  public final TextView sLine1;

  @NonNull
  public final TextView sLine2;

  @NonNull
  public final TextView sLine3;

  @NonNull
  public final WaitView waitView;

  /**
   * Argument order must match bind's call. Five parameters share the Button type and four share
   * TextView, so swapping two of them would still compile.
   */
  private JoyhActivityGridBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout DeleteAlertView, @NonNull GridView Gridview,
      @NonNull TextView TitleView, @NonNull Button btnCancel1, @NonNull Button btnOk,
      @NonNull Button butBack, @NonNull Button butCancel, @NonNull Button butDelete,
      @NonNull TextView sLine1, @NonNull TextView sLine2, @NonNull TextView sLine3,
      @NonNull WaitView waitView) {
    this.rootView = rootView;
    this.DeleteAlertView = DeleteAlertView;
    this.Gridview = Gridview;
    this.TitleView = TitleView;
    this.btnCancel1 = btnCancel1;
    this.btnOk = btnOk;
    this.butBack = butBack;
    this.butCancel = butCancel;
    this.butDelete = butDelete;
    this.sLine1 = sLine1;
    this.sLine2 = sLine2;
    this.sLine3 = sLine3;
    this.waitView = waitView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoyhActivityGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoyhActivityGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives this layout's root. When attachToParent is true the
    // root is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.joyh_activity_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoyhActivityGridBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Twelve lookups run in field order. The ID assignment before each search is what lets the
    // code after the block report the view that was not found. For example, a tree lacking sLine2
    // breaks at the tenth lookup and reports sLine2.
    missingId: {
      id = R.id.Delete_AlertView;
      ConstraintLayout DeleteAlertView = rootView.findViewById(id);
      if (DeleteAlertView == null) {
        break missingId;
      }

      id = R.id.Gridview;
      GridView Gridview = rootView.findViewById(id);
      if (Gridview == null) {
        break missingId;
      }

      id = R.id.TitleView;
      TextView TitleView = rootView.findViewById(id);
      if (TitleView == null) {
        break missingId;
      }

      id = R.id.btn_cancel1;
      Button btnCancel1 = rootView.findViewById(id);
      if (btnCancel1 == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.but_back;
      Button butBack = rootView.findViewById(id);
      if (butBack == null) {
        break missingId;
      }

      id = R.id.but_cancel;
      Button butCancel = rootView.findViewById(id);
      if (butCancel == null) {
        break missingId;
      }

      id = R.id.but_delete;
      Button butDelete = rootView.findViewById(id);
      if (butDelete == null) {
        break missingId;
      }

      id = R.id.sLine1;
      TextView sLine1 = rootView.findViewById(id);
      if (sLine1 == null) {
        break missingId;
      }

      id = R.id.sLine2;
      TextView sLine2 = rootView.findViewById(id);
      if (sLine2 == null) {
        break missingId;
      }

      id = R.id.sLine3;
      TextView sLine3 = rootView.findViewById(id);
      if (sLine3 == null) {
        break missingId;
      }

      id = R.id.waitView;
      // findViewById's result is assigned to the project's WaitView type, so a view with this ID
      // of another class throws ClassCastException here rather than reaching the missing-ID path.
      WaitView waitView = rootView.findViewById(id);
      if (waitView == null) {
        break missingId;
      }

      return new JoyhActivityGridBinding((ConstraintLayout) rootView, DeleteAlertView, Gridview,
          TitleView, btnCancel1, btnOk, butBack, butCancel, butDelete, sLine1, sLine2, sLine3,
          waitView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

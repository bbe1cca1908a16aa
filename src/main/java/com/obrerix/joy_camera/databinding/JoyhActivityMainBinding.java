/*
 * Binds the joyh_activity_main layout and exposes twenty-three child views as final fields: ten
 * buttons, two JH_Rocker views, four JH_SeekBar views, four TextViews, an ImageView and two nested
 * ConstraintLayouts. The inflate overloads produce the tree and pass its root to bind, which
 * checks each child in field order and only then calls the private constructor, so every field of
 * a returned instance is non-null. A missing child makes bind throw with the resource name of the
 * first one absent. getRoot returns the outer ConstraintLayout.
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

import com.obrerix.joy_camera.JH_Rocker;
import com.obrerix.joy_camera.JH_SeekBar;
import com.obrerix.joy_camera.R;

public final class JoyhActivityMainBinding implements ViewBinding {
  /**
   * The view bind was called with, returned by getRoot. ConTroller and lineraTop are other
   * ConstraintLayouts found beneath it, not this one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout ConTroller;

  @NonNull
  public final Button btnDown;

  @NonNull
  public final Button btnUP;

  @NonNull
  public final Button controllerShowHide;

  @NonNull
  public final JH_Rocker customRockerLeftJH;

  @NonNull
  public final JH_Rocker customRockerRightJH;

  @NonNull
  public final Button flipScreen;

  @NonNull
  public final Button gallery;

  @NonNull
  public final ImageView imageJH;

  @NonNull
  public final JH_SeekBar leftSeekBar;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final ConstraintLayout lineraTop;

  @NonNull
  public final Button recordVideo;

  @NonNull
  public final JH_SeekBar rightSeekBar;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final Button rollback;

  @NonNull
  public final Button speed;

  @NonNull
  public final Button takePhoto;

  @NonNull
  public final JH_SeekBar topSeekBar;

  /**
   * A separate view from topSeekBar, with its own ID topSeekBarA. Both are checked, so removing
   * either from the layout makes bind throw.
   */
  @NonNull
  public final JH_SeekBar topSeekBarA;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView videoTime;

  @NonNull
  public final Button vr;

  /**
   * Parameters follow the same order as bind's call. With ten Buttons, four JH_SeekBars and four
   * TextViews among them, swapping two of one type would compile yet wire the wrong view to a
   * field.
   */
  private JoyhActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ConTroller, @NonNull Button btnDown, @NonNull Button btnUP,
      @NonNull Button controllerShowHide, @NonNull JH_Rocker customRockerLeftJH,
      @NonNull JH_Rocker customRockerRightJH, @NonNull Button flipScreen, @NonNull Button gallery,
      @NonNull ImageView imageJH, @NonNull JH_SeekBar leftSeekBar, @NonNull TextView leftText,
      @NonNull ConstraintLayout lineraTop, @NonNull Button recordVideo,
      @NonNull JH_SeekBar rightSeekBar, @NonNull TextView rightText, @NonNull Button rollback,
      @NonNull Button speed, @NonNull Button takePhoto, @NonNull JH_SeekBar topSeekBar,
      @NonNull JH_SeekBar topSeekBarA, @NonNull TextView topText, @NonNull TextView videoTime,
      @NonNull Button vr) {
    this.rootView = rootView;
    this.ConTroller = ConTroller;
    this.btnDown = btnDown;
    this.btnUP = btnUP;
    this.controllerShowHide = controllerShowHide;
    this.customRockerLeftJH = customRockerLeftJH;
    this.customRockerRightJH = customRockerRightJH;
    this.flipScreen = flipScreen;
    this.gallery = gallery;
    this.imageJH = imageJH;
    this.leftSeekBar = leftSeekBar;
    this.leftText = leftText;
    this.lineraTop = lineraTop;
    this.recordVideo = recordVideo;
    this.rightSeekBar = rightSeekBar;
    this.rightText = rightText;
    this.rollback = rollback;
    this.speed = speed;
    this.takePhoto = takePhoto;
    this.topSeekBar = topSeekBar;
    this.topSeekBarA = topSeekBarA;
    this.topText = topText;
    this.videoTime = videoTime;
    this.vr = vr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoyhActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoyhActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps bind working on this layout's root instead of parent. When
    // attachToParent is true, addView then requires a non-null parent.
    View root = inflater.inflate(R.layout.joyh_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoyhActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and the first null breaks out with its ID retained. If
    // flip_screen and vr are both absent, only flip_screen, the seventh lookup, is reported.
    missingId: {
      id = R.id.ConTroller;
      ConstraintLayout ConTroller = rootView.findViewById(id);
      if (ConTroller == null) {
        break missingId;
      }

      id = R.id.btnDown;
      Button btnDown = rootView.findViewById(id);
      if (btnDown == null) {
        break missingId;
      }

      id = R.id.btnUP;
      Button btnUP = rootView.findViewById(id);
      if (btnUP == null) {
        break missingId;
      }

      id = R.id.controller_show_hide;
      Button controllerShowHide = rootView.findViewById(id);
      if (controllerShowHide == null) {
        break missingId;
      }

      id = R.id.customRocker_leftJH;
      // Assigned to the project's JH_Rocker type, so a view with this ID of a different class
      // causes ClassCastException here, not the missing-ID exception.
      JH_Rocker customRockerLeftJH = rootView.findViewById(id);
      if (customRockerLeftJH == null) {
        break missingId;
      }

      id = R.id.customRocker_rightJH;
      JH_Rocker customRockerRightJH = rootView.findViewById(id);
      if (customRockerRightJH == null) {
        break missingId;
      }

      id = R.id.flip_screen;
      Button flipScreen = rootView.findViewById(id);
      if (flipScreen == null) {
        break missingId;
      }

      id = R.id.gallery;
      Button gallery = rootView.findViewById(id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.imageJH;
      ImageView imageJH = rootView.findViewById(id);
      if (imageJH == null) {
        break missingId;
      }

      id = R.id.leftSeekBar;
      // Same typed assignment as the rocker lookups, here to JH_SeekBar. Each of the four seek
      // bars needs its own ID present in the tree.
      JH_SeekBar leftSeekBar = rootView.findViewById(id);
      if (leftSeekBar == null) {
        break missingId;
      }

      id = R.id.leftText;
      TextView leftText = rootView.findViewById(id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.linera_top;
      ConstraintLayout lineraTop = rootView.findViewById(id);
      if (lineraTop == null) {
        break missingId;
      }

      id = R.id.record_video;
      Button recordVideo = rootView.findViewById(id);
      if (recordVideo == null) {
        break missingId;
      }

      id = R.id.rightSeekBar;
      JH_SeekBar rightSeekBar = rootView.findViewById(id);
      if (rightSeekBar == null) {
        break missingId;
      }

      id = R.id.rightText;
      TextView rightText = rootView.findViewById(id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.rollback;
      Button rollback = rootView.findViewById(id);
      if (rollback == null) {
        break missingId;
      }

      id = R.id.speed;
      Button speed = rootView.findViewById(id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.take_photo;
      Button takePhoto = rootView.findViewById(id);
      if (takePhoto == null) {
        break missingId;
      }

      id = R.id.topSeekBar;
      JH_SeekBar topSeekBar = rootView.findViewById(id);
      if (topSeekBar == null) {
        break missingId;
      }

      id = R.id.topSeekBarA;
      JH_SeekBar topSeekBarA = rootView.findViewById(id);
      if (topSeekBarA == null) {
        break missingId;
      }

      id = R.id.topText;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.video_time;
      TextView videoTime = rootView.findViewById(id);
      if (videoTime == null) {
        break missingId;
      }

      id = R.id.vr;
      Button vr = rootView.findViewById(id);
      if (vr == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded. The cast of the root to
      // ConstraintLayout is the last check and throws ClassCastException for a root of another
      // type.
      return new JoyhActivityMainBinding((ConstraintLayout) rootView, ConTroller, btnDown, btnUP,
          controllerShowHide, customRockerLeftJH, customRockerRightJH, flipScreen, gallery, imageJH,
          leftSeekBar, leftText, lineraTop, recordVideo, rightSeekBar, rightText, rollback, speed,
          takePhoto, topSeekBar, topSeekBarA, topText, videoTime, vr);
    }
    // Turns the held ID into its full name, for example package:id/video_time, so the exception
    // text identifies the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

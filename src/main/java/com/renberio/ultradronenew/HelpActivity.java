/*
 * Shows a zoomable help manual image in a PhotoView, with a language toggle and a back button
 * drawn over a top band 0.15 * Y tall. englishMode records the current language; each tap on the
 * toggle swaps the manual image and sets the toggle icon to the other language.
 */
package com.renberio.ultradronenew;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoView;

public class HelpActivity extends BaseActivity {

    private ImageView helpback;
    private ImageView chglang;
    private ImageView helptitle;
    private ImageView helpbottom;
    private PhotoView helpcontent;

    private int X = 0, Y = 0;

    /**
     * The first tap always switches to the helpmanuale image.
     */
    private boolean englishMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        helpback = findViewById(R.id.helpback);
        chglang = findViewById(R.id.chglang);
        helptitle = findViewById(R.id.helptitle);
        helpbottom = findViewById(R.id.helpbottom);
        helpcontent = findViewById(R.id.helpcontent);

        Y = lgUtil.getH(this);
        X = lgUtil.getW(this);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button's bottom edge lines up with the lower edge of the title band sized below;
        // e.g. Y=1080 gives a 162 px band and a 192 x 63 button at top 98.
        param.setMargins((int)(X * 0.75), (int) (Y * 0.15 - Y * 0.0586), 0, 0);
        param.width = (int) (Y * 0.0586 * 3.044);
        param.height = (int) (Y * 0.0586);
        chglang.setLayoutParams(param);

        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins((int)(X * 0.9), (int) (Y * 0.15 - Y * 0.0586), 0, 0);
        // The back button is half as wide as the toggle, 96 px when Y=1080.
        param.width = (int) (Y * 0.0586 * 3.044/2);
        param.height = (int) (Y * 0.0586);
        helpback.setLayoutParams(param);

        helptitle.getLayoutParams().height = (int) (Y * 0.15);

        helpback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chglang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The toggle icon always names the language not shown, so a tap switches to what
                 // it shows.
                 if(!englishMode) {
                     englishMode = true;
                     helpcontent.setImageResource(R.drawable.helpmanuale);
                     chglang.setImageResource(R.drawable.chinese);
                 } else {
                     englishMode = false;
                     helpcontent.setImageResource(R.drawable.helpmanualc);
                     chglang.setImageResource(R.drawable.english);
                 }
            }
        });
    }
}

/*
 * Shows one image, taken from the URI string in the intent's "path" extra, under a back button
 * that closes the activity.
 */
package com.renberio.ultradronenew;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ScanImageActivity extends Activity implements View.OnClickListener{
    private ImageView imageView,back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_image);
        imageView = findViewById(R.id.scanIv);
        back = findViewById(R.id.scanBack);
        int w = lgUtil.getW(this);
        double h =lgUtil.getH(this);
        // The back button is 10% of the screen height tall, and its width is that height times a
        // fixed ratio. It sits 5% of the screen width from the left and 2% of the height from the
        // top, set through FrameLayout parameters.
        lgUtil.setFLayout(w*0.05,h*0.02,h*0.1*1.6266666666666667,h*0.1,back);
        String imagePath = getIntent().getStringExtra("path");
        // The extra is parsed as given, so the caller must put a full URI string such as a file or
        // content URI under "path".
        Uri imageUri = Uri.parse(imagePath);
        imageView.setImageURI(imageUri);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

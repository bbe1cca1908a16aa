/*
 * Sets up the launch screen: it checks a fixed list of location, storage and contacts permissions
 * and asks for any that are missing. It then sizes three image views from the screen height and
 * wires the start and help buttons. Grant results come back through onRequestPermissionsResult,
 * which records them in the enable flags; the dialog runs asynchronously, so onCreate finishes the
 * layout without waiting. The start button picks its target activity from
 * WifiStateReceiver.isJHWifi at each click.
 */
package com.renberio.ultradronenew;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrerix.joy_camera.Ultradrone.JH_UltradroneActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Evaluates to 104; it is the only request code onRequestPermissionsResult acts on.
     */
    private static final int eBle_PermissionId = 102 + 2;
    private static final String TAG = "MainActivity";

    private static final int eExternal_PermissionId = 1;
    /**
     * These evaluate to 3 and 20.
     */
    private static final int eReadExternal_PermissionId = eExternal_PermissionId + 2;
    private static final int BACKGROUND_LOCATION_REQUESTCODE = eReadExternal_PermissionId + 17;

    /**
     * Static, so it outlives this activity instance. It only changes when a request result
     * arrives, so it stays false when every permission was already granted at launch.
     */
    public static boolean writeExternalEnable = false;

    private int width = 0, height = 0;
    /**
     * Becomes true once every permission in blePermissions is granted, after which
     * checkPermissionEnable() does nothing.
     */
    private boolean permissionEnable = false;

    protected String[] blePermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS,
    };

    private ImageView mainicon,starticon,helpicon;
    private boolean readExternalEnable = false, writeContactsEnable, bleEnable = false;
    /**
     * 检测权限是否开启
     *
     * @param permissions    要检测的权限
     * @param permission_ID  请求权限时使用的请求码
     * @param requestEnable  有权限未开启时是否请求
     * @return 权限是否可用 true 权限可用  false权限不用
     */
    private boolean checkPermissionEnable(String[] permissions, int permission_ID, boolean requestEnable) {
        // Returns true only when no permission is found denied; with requestEnable set, it
        // requests just the denied subset under permission_ID rather than the whole array.
        boolean enable;
        List<String> disPermission = findDeniedPermissions(permissions);
        if (disPermission != null && disPermission.size() >= 1)
        {
            enable = false;
        }
        else
            {
            enable = true;
        }
        if (!enable && requestEnable) {
            ActivityCompat.requestPermissions(this, disPermission.toArray(new String[disPermission.size()]), permission_ID);
        }
        return enable;
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> disPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission also counts as denied when the system says a rationale should be shown,
            // which happens after an earlier refusal.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                disPermissions.add(permission);
            }
        }
        return disPermissions;
    }

    /**
     * Log tag text says onCreate because that is where this is called.
     */
    public void checkPermissionEnable() {
        if (!permissionEnable) {
            permissionEnable = checkPermissionEnable(blePermissions, eBle_PermissionId, true);
            Log.d(TAG, "onCreate: BleEnable:" + permissionEnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionEnable is not updated here, so a later checkPermissionEnable() call rechecks
        // the system state. ACCESS_COARSE_LOCATION is requested but unmatched in
        // verifyPermissions, so a request that includes it gets false back.
        switch (requestCode) {
            case eBle_PermissionId:
                verifyPermissions(permissions, grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * The two arrays are read in parallel by index. A permission outside the four handled ones is
     * skipped, and makes the result false. Empty arrays, as when a request is cancelled, return
     * true and change nothing.
     */
    private boolean verifyPermissions(String[] permissions, int[] grantResults) {
        if ((permissions == null) || (grantResults == null)) return false;
        boolean handled = true;
        for (int i = 0; i < grantResults.length; ++i) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                writeExternalEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                bleEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                readExternalEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS)) {
                writeContactsEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainicon = this.findViewById(R.id.mainiconv);
        starticon = this.findViewById(R.id.starticonv);
        helpicon = this.findViewById(R.id.helpiconv);

        width = lgUtil.getW(this);
        height = lgUtil.getH(this);

        // Runs before the layout code; the request dialog does not block, so the icons are laid
        // out either way.
        this.checkPermissionEnable();

        // Every size follows from the screen height. For height 1080: main icon 963.6 by 542.8,
        // start icon 129.6 by 395.3, help icon 75.6 by 179.2.
        double mainiconheight = height * 0.8922;
        double mainiconwidth = mainiconheight * 0.5633;
        double starticonheight = height * 0.12;
        double starticonwidth = starticonheight * 3.05;
        double helpiconheight = height * 0.07;
        double helpiconwidth = helpiconheight * 2.37;

        // (width - iconwidth) / 2 is the offset that centres an icon of that width; the help icon
        // instead starts at 80% of the width.
        lgUtil.setLayout((width - mainiconwidth) / 2, 0, mainiconwidth, mainiconheight, mainicon);
        lgUtil.setLayout((width - starticonwidth) / 2, height * 0.633, starticonwidth, starticonheight, starticon);
        lgUtil.setLayout(width * 0.8, height * 0.84, helpiconwidth, helpiconheight, helpicon);

        starticon.setOnClickListener(new StartListener());
        helpicon.setOnClickListener(new HelpListener());
    }

    class StartListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent;
            // When isJHWifi is false, NewlibStartActivity opens; otherwise JH_UltradroneActivity
            // opens.
            if(!WifiStateReceiver.isJHWifi(MainActivity.this))
                intent = new Intent(MainActivity.this, NewlibStartActivity.class);
            else
                intent = new Intent(MainActivity.this, JH_UltradroneActivity.class);
            startActivity(intent);
        }
    }

    class HelpListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, HelpActivity.class);
            startActivity(intent);
        }
    }

}

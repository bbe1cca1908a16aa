/*
 * A broadcast receiver that reflects Wi-Fi state in an ImageView's drawable level. RSSI changes
 * set level 0-4, and a disconnect or Wi-Fi being disabled sets 0. Static helpers classify the
 * current network. isJHWifi matches the first three octets of the Wi-Fi IPv4 address against
 * JH_Wifi, and isSpWifi matches the SSID against a name prefix. getLocalHostIp returns the first
 * non-loopback IPv4 address of any interface. The receiver must be registered for the three
 * actions it checks, and the constructor's static context must be set before an RSSI broadcast
 * arrives.
 */
package com.renberio.ultradronenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ImageView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class WifiStateReceiver extends BroadcastReceiver {
    private ImageView wifiStateImage ;
    /**
     * Static, so each new receiver overwrites the context that every instance uses in onReceive.
     */
    static Context context;
    /**
     * These are written as three octets so they match intToIp's output; any address from
     * 192.168.25.x to 192.168.35.x matches.
     */
    public static String[] JH_Wifi = new String[] {
           "192.168.25","192.168.26","192.168.27","192.168.28","192.168.29","192.168.30","192.168.31", "192.168.32", "192.168.33", "192.168.34", "192.168.35"
    };
    public WifiStateReceiver(Context c,ImageView iv) {
        wifiStateImage=iv;
        context=c;

    }
    public void onReceive(Context context, Intent intent) {
        System.out.println(intent.getAction());
        if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
            // Uses the stored static context, not the one passed in with the broadcast.
            int r = getStrength(WifiStateReceiver.context);
            wifiStateImage.setImageLevel(r);
        }else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Only a full disconnect clears the icon; other states leave the last level in place.
            if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){
                 wifiStateImage.setImageLevel(0);
            }
        }else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if(wifiState==WifiManager.WIFI_STATE_DISABLED){
                wifiStateImage.setImageLevel(0);
            }
        }

    }

    /**
     * Returns 0 when no IP is assigned. Otherwise the RSSI is mapped onto 5 levels, 0 to 4.
     */
    public   int getStrength(Context context){
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if(info.getIpAddress()!=0){
            int strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            // When the device manufacturer string matches, level 3 is raised to 4.
            if(android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
                if(strength==3){
                    strength = 4;
                }
            }
            return strength;
        }else return 0;
    }

    public static boolean isJHWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // The address int keeps the first octet in its lowest byte, so intToIp gives, for example,
        // "192.168.28" for 192.168.28.1.
        String ip = intToIp(ipAddress);
        Log.e("TAG", "isJHWifi: " + ip);
        // The match must be exact. With no connection the address is 0, which gives "0.0.0", so
        // the result is false.
        if(Arrays.asList(JH_Wifi).contains(ip)){
            return true;
        }else {
            return false;
        }

    }

    /**
     * 主要是获取本地ip地址
     */

    public static String getLocalHostIp() {

        // This empty string is returned when no address qualifies or when listing the interfaces
        // fails.
        String ipaddress = "";

        try {

            Enumeration<NetworkInterface> en = NetworkInterface

                    .getNetworkInterfaces();

            // 遍历所用的网络接口

            while (en.hasMoreElements()) {

                // 得到每一个网络接口绑定的所有ip

                NetworkInterface nif = en.nextElement();

                Enumeration<InetAddress> inet = nif.getInetAddresses();

                // 遍历每一个接口绑定的所有ip

                while (inet.hasMoreElements()) {

                    InetAddress ip = inet.nextElement();

                    // The first non-loopback IPv4 address in enumeration order wins, and it may
                    // belong to any interface, not only Wi-Fi.
                    if (!ip.isLoopbackAddress()

                            && ip instanceof Inet4Address) {

                        return ip.getHostAddress();

                    }

                }

            }

        } catch (SocketException e) {

            Log.e("feige", "获取本地ip地址失败");

            e.printStackTrace();

        }

        return ipaddress;

    }

    // 只取前三段，用于匹配网段
    public static String intToIp(int i) {

        // Each shift brings the next octet into the low byte. For 0x011CA8C0, 0xC0 is 192, 0xA8 is
        // 168 and 0x1C is 28, giving "192.168.28".
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);

    }

    // 监听wifi名称
    public static boolean isSpWifi(Context context) {
        WifiManager mWifiManager = (WifiManager)context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // The SSID is reported in double quotes when it is a plain text name, so the quotes are
        // removed before comparing.
        String driverwifi = wifiInfo.getSSID().replaceAll("\"", "");
        System.out.println("wifiname = " + driverwifi);
        String[] SP_Name = new String[] {
               "FPV_"
        };

        for(int i =0;i<SP_Name.length;i++) {
            // The SSID must be longer than the prefix, so a network named exactly "FPV_" does not
            // match. The comparison is case-sensitive.
            if(driverwifi.length()<=SP_Name[i].length()){
                continue;
            }
            String wifiPre = driverwifi.substring(0, SP_Name[i].length());
            System.out.println("wifipre = " + wifiPre);
            if (SP_Name[i].equals(wifiPre)) {
                return true;
            }
        }
        return false;
    }
}

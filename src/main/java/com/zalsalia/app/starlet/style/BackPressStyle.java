/*
 * Implements exit on a double back press: a press within two seconds of the previous one kills the
 * process, and any other press shows a centered toast asking for one more press.
 */
package com.zalsalia.app.starlet.style;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.umeng.socialize.utils.Log;

/**
 * 点击两次
 */
public class BackPressStyle {
    long back_pressed = 0;

    public void onBackPressed(Context context) {
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            Log.d("backPress", "time:" + back_pressed);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            Toast ts = Toast.makeText(context, "再按一次离开", Toast.LENGTH_SHORT);
            ts.setGravity(Gravity.CENTER, 0, 0);
            ts.show();
        }
        // Updated on every press, so each press restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }
}

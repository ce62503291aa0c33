package com.JalviNix.GamingCafeLife;

import android.app.Activity;

import com.jalvinix.update.InAppUpdate;

/**
 * MainActivity — layar pembuka; setiap kali tampil di depan, memeriksa update.
 */
public class MainActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        InAppUpdate.cek(this);
    }
}

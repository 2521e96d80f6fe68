package com.drateza.mucore;

import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

public class mu_baseActivity extends AppCompatActivity {
    private long lastToastTime = 0;

    /**
     * 檢查吐司是否已經顯示, 該方法會自動提示。
     * @param resId 需要提示的String資源。
     * @return true if a toast was already shown within the last 1500 ms.
     */
    protected boolean showToastIfIdle(@StringRes int resId) {
        long currentTime = System.currentTimeMillis();
        // Toasts closer together than 1500 ms are dropped, and the dropped one does not restart
        // the window.
        if (currentTime - lastToastTime > 1500) {
            lastToastTime = currentTime;
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Listens for battery and power broadcasts, keeps the latest charge level and scale in static
 * fields shared by every instance, and forwards changes to overridable hooks. onReceive first maps
 * the action string to a type code and then dispatches on that code, so a new action needs a case
 * in both switches and an entry in the register filter.
 */
package teldevia.com.play_module.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

public class BatteryStatusReceiver extends BroadcastReceiver {

    /**
     * Both stay 0 until a battery-changed intent is handled; level out of scale gives the charge,
     * so 45 of 100 is 45 percent.
     */
    public static int level = 0, scale = 0;

    protected void setBattery(final int level, final int scale) {
        BatteryStatusReceiver.level = level;
        BatteryStatusReceiver.scale = scale;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) return;

        // Stays -1 for any action not listed, so the second switch ignores it.
        int type = -1;

        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED:
                type = 0;
                break;
            case Intent.ACTION_BATTERY_LOW:
                type = 1;
                break;
            case Intent.ACTION_BATTERY_OKAY:
                type = 2;
                break;
            case Intent.ACTION_POWER_CONNECTED:
                type = 3;
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                type = 4;
                break;
            default:
                break;
        }

        switch (type) {
            case 0: // Intent.ACTION_BATTERY_CHANGED:
                // 電池目前電量
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // 電池最大值
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // A missing status reads as -1, which matches neither charging state, so
                // isCharging is false.
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);

                // The statics are updated before onPowerChanged runs, so the hook can read the new
                // level.
                setBattery(level, scale);
                onPowerChanged(isCharging);
                break;
            case 1: // Intent.ACTION_BATTERY_LOW:
                onBatteryLow();
                break;
            case 2: // Intent.ACTION_BATTERY_OKAY:
                onBatteryOkay();
                break;
            // Connected and disconnected broadcasts reach here but call no hook; the charging
            // state comes only from battery-changed.
            case 3: // Intent.ACTION_POWER_CONNECTED:
                // 充電中
                break;
            case 4: // Intent.ACTION_POWER_DISCONNECTED:
                // 沒在充電
                break;
            default:
                break;
        }
    }

    /**
     * @return this receiver.
     */
    public BatteryStatusReceiver register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        // Battery-changed is a sticky broadcast, so Android delivers the current one soon after
        // registration and the statics fill in without waiting for a change.
        context.registerReceiver(this, intentFilter);
        return this;
    }

    protected void onPowerChanged(boolean isCharging) {
    }

    protected void onBatteryLow() {
    }

    protected void onBatteryOkay() {
    }
}

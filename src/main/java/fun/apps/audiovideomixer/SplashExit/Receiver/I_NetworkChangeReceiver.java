/*
 * Forwards connectivity broadcasts to the activity it was built with, calling that activity's
 * refresh method chosen by its type. The context and intent passed to onReceive are not used. A
 * context of any other type makes the broadcast a no-op.
 */
package fun.apps.audiovideomixer.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fun.apps.audiovideomixer.SplashExit.activities.I_ExitActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_FirstSplashActivity;
import fun.apps.audiovideomixer.SplashExit.activities.I_SecondSplashActivity;

public class I_NetworkChangeReceiver extends BroadcastReceiver {
    Context context;

    public I_NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.context instanceof I_FirstSplashActivity) {

            ((I_FirstSplashActivity) this.context).refreshAppList();

        } else if (this.context instanceof I_SecondSplashActivity) {

            ((I_SecondSplashActivity) this.context).onNetworkChanged();

        } else if (this.context instanceof I_ExitActivity) {

            ((I_ExitActivity) this.context).refreshData();

        }
    }
}

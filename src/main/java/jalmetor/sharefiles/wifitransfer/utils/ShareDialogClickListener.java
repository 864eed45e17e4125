/*
 * Turns a dialog button press into one of two actions fixed by the kind given at construction:
 * opening the app settings, or reporting a refusal to the activity's pending permission callback.
 */
package jalmetor.sharefiles.wifitransfer.utils;

import android.content.DialogInterface;

import jalmetor.sharefiles.wifitransfer.MainActivity;

import app.wifi.transfer.util.PermissionCallback;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    // 0 opens the app settings, 1 reports a declined permission
    public final int kind;
    public final MainActivity activity;

    public ShareDialogClickListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            if (kind != 1) {
                // Kinds other than 0 and 1 throw a NullPointerException, as throwing null does.
                throw null;
            }
            PermissionCallback permissionCallback = activity.permissionCallback;
            if (permissionCallback != null) {
                permissionCallback.onResult(false);
            }
            return;
        }
        MainActivity.openAppSettings(activity);
    }
}

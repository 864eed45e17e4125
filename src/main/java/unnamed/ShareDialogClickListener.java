package unnamed;

import android.content.DialogInterface;

import jalmetor.sharefiles.wifitransfer.MainActivity;

import app.wifi.transfer.util.PermissionCallback;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    // 0 opens the app settings, 1 reports a declined permission
    public final int kind;
    public final Object target;

    public ShareDialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        if (i2 != 0) {
            if (i2 != 1) {
                // Any kind other than 0 or 1 fails with a NullPointerException.
                throw null;
            }
            // Both kinds need target to be a MainActivity, or the cast throws.
            PermissionCallback permissionCallback = ((MainActivity) this.target).permissionCallback;
            // With no callback set, the decline goes unreported.
            if (permissionCallback != null) {
                permissionCallback.onResult(false);
            }
            return;
        }
        MainActivity.openAppSettings((MainActivity) this.target);
    }
}

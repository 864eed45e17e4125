package app.wifi.transfer.util;

/**
 * Told whether the permissions asked for were granted.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}

package app.wifi.transfer.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Makes the toolbar the activity's action bar with the given title; a navigation listener, when
 * given, handles taps on the toolbar's navigation button.
 */
public class ToolbarHelper {

    public ToolbarHelper(AppCompatActivity activity, Toolbar toolbar, String title, View.OnClickListener navigationListener) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
        if (navigationListener != null) {
            toolbar.setNavigationOnClickListener(navigationListener);
        }
    }
}

/*
 * Static UI helpers: a short toast that uses the context stored by init, and at most one loading
 * dialog at a time.
 */
package unnamed;

import android.app.*;
import android.content.Context;
import android.widget.Toast;

public class UiHelper {
    private static Context context;
    private static Dialog loading;

    public static void init(Context c) {
        // Storing the application context keeps this static field from holding an activity.
        context = c.getApplicationContext();
    }

    public static void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLoading(Activity activity) {
        hideLoading();
        loading = ProgressDialog.show(activity, null, null);
    }

    public static void hideLoading() {
        if (loading != null) loading.dismiss();
        loading = null;
    }
}

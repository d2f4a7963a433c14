/*
 * Launches activities through one intent builder: each public method gets its intent from
 * createIntent, then starts it directly, adds the caller's flags first, or starts it for a result
 * with the given request code.
 */
package com.jalsano.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens; the bundle travels as the intent extra "KEY_BUNDLE" (read back with
 * getIntent().getBundleExtra("KEY_BUNDLE")).
 */
public class ChangeActivity {

    public static final String KEY_BUNDLE = "KEY_BUNDLE";

    public static void changeActivity(Context context, Bundle bundle, Class<?> cls) {
        context.startActivity(createIntent(context, bundle, cls));
    }

    public static void changeActivity(Context context, Bundle bundle, Class<?> cls, int flags) {
        Intent intent = createIntent(context, bundle, cls);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void changeActivityForResult(Activity activity, Bundle bundle, Class<?> cls, int requestCode) {
        activity.startActivityForResult(createIntent(activity, bundle, cls), requestCode);
    }

    private static Intent createIntent(Context context, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A null bundle leaves the intent without the extra, so the started screen's
        // getBundleExtra(KEY_BUNDLE) gives null.
        if (bundle != null) {
            intent.putExtra(KEY_BUNDLE, bundle);
        }
        return intent;
    }
}

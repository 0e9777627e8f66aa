// Stand-in for the crash-report service's SDK (not served by any registry): reports nothing.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
    public static void init(Context context, String appId) {
    }
}

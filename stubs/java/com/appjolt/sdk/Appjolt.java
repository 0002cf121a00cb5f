/*
 * Stand-in for the Appjolt SDK (com.appjolt.sdk.Appjolt), a vendor SDK that is not served to this
 * build. It keeps MyApp's call compiling and running: init is accepted and does nothing.
 */
package com.appjolt.sdk;

import android.content.Context;

public final class Appjolt {

    private Appjolt() {
    }

    /**
     * Accepts the application context and does nothing.
     */
    public static void init(Context context) {
    }
}

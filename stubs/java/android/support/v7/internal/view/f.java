// Stand-in for the support-library class SupportMenuInflater as appcompat 22.x named it
// (ProGuard name android.support.v7.internal.view.f). It is appcompat 28's android.support.v7.view.SupportMenuInflater.
package android.support.v7.internal.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;

public class f extends SupportMenuInflater {

    public f(Context context) {
        super(context);
    }
}

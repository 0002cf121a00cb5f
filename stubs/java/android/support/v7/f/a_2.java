// Stand-in for the support-library class android.support.v7.view.ActionMode as appcompat 22.x named it
// (ProGuard name android.support.v7.f.a). Only the members android.support.v7.internal.a.m uses. Names follow the
// declaration order of ActionMode, as ProGuard named them: a(CharSequence) is setSubtitle and b(CharSequence) is
// setTitle, while a(int) is setTitle and b(int) is setSubtitle.
package android.support.v7.f;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class a_2 {

    public a_2() {
    }

    // setSubtitle(CharSequence)
    public abstract void a(CharSequence subtitle);

    // setTitle(CharSequence)
    public abstract void b(CharSequence title);

    // setTitle(int)
    public abstract void a(int resId);

    // setSubtitle(int)
    public abstract void b(int resId);

    // setCustomView(View)
    public abstract void a(View view);

    // setTitleOptionalHint(boolean): nothing here reads the hint; m passes it on to its context view.
    public void a(boolean titleOptional) {
    }

    // isTitleOptional()
    public boolean h() {
        return false;
    }

    // finish()
    public abstract void c();

    // invalidate()
    public abstract void d();

    // getMenu()
    public abstract Menu b();

    // getMenuInflater()
    public abstract MenuInflater a();

    // getTitle()
    public abstract CharSequence f();

    // getSubtitle()
    public abstract CharSequence g();

    // getCustomView()
    public abstract View i();
}

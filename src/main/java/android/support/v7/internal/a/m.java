package android.support.v7.internal.a;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

public final class m extends android.support.v7.f.a_2 implements android.support.v7.internal.view.menu.j {

    private final android.support.v7.internal.view.menu.i c;
    private android.support.v7.f.b d;
    private WeakReference<View> e;
    private final Context b;
    final i a;

    public m(i actionBar, Context context, android.support.v7.f.b callback) {
        super();
        this.a = actionBar;
        this.b = context;
        this.d = callback;
        // The menu gets this object as its callback, so item and menu events come back through the
        // two a(menu...) methods.
        this.c = (new android.support.v7.internal.view.menu.i(context)).a();
        this.c.a(this);
    }

    @Override
    public final void a(CharSequence sequence) {
        this.a.q.b(sequence);
    }

    @Override
    public final void a(View view) {
        this.a.q.a(view);
        this.e = new WeakReference<>(view);
    }

    @Override
    public final void a(int resId) {
        this.b(this.a.j.getResources().getString(resId));
    }

    @Override
    public final void b(int resId) {
        this.a(this.a.j.getResources().getString(resId));
    }

    @Override
    public final void b(CharSequence sequence) {
        this.a.q.a(sequence);
    }

    @Override
    public final void a(boolean z) {
        super.a(z);
        this.a.q.a(z);
    }

    @Override
    public final void c() {
        // Acts only while this object is still the one stored in a.a. Since a.a is set to null at
        // the end, a second call does nothing.
        if (this.a.a == this) {
            // When access$2600 returns false, the callback is parked in a.c with this in a.b_3
            // instead of being called now. Otherwise d.a(this) runs at once.
            if (!i.access$2600(this.a.D, this.a.E)) {
                this.a.b_3 = this;
                this.a.c = this.d;
            } else {
                this.d.a(this);
            }

            // Once d is null, a(menu, item) returns false and a(menu) does nothing.
            this.d = null;
            this.a.e(false);
            this.a.q.d();
            this.a.p.a().sendAccessibilityEvent(32);
            this.a.n.b(this.a.d);
            this.a.a = null;
        }
    }

    @Override
    public final void d() {
        if (this.a.a == this) {
            this.c.g();

            try {
                // g() runs before the callback and h() runs in finally, so the pair stays matched
                // even if the callback throws.
                this.d.b(this, this.c);
            } finally {
                this.c.h();
            }

        }
    }

    public final boolean e() {
        this.c.g();

        try {
            return this.d.a(this, this.c);
        } finally {
            this.c.h();
        }
    }

    @Override
    public final boolean a(android.support.v7.internal.view.menu.i menu, MenuItem item) {
        return this.d != null ? this.d.a(this, item) : false;
    }

    @Override
    public final void a(android.support.v7.internal.view.menu.i menu) {
        if (this.d != null) {
            this.d();
            this.a.q.a();
        }

    }

    @Override
    public final CharSequence f() {
        return this.a.q.b();
    }

    @Override
    public final CharSequence g() {
        return this.a.q.c();
    }

    @Override
    public final boolean h() {
        return this.a.q.f();
    }

    @Override
    public final Menu b() {
        return this.c;
    }

    @Override
    public final MenuInflater a() {
        return new android.support.v7.internal.view.f(this.b);
    }

    @Override
    public final View i() {
        // Returns null once the view has been collected, because only a weak reference is kept.
        return this.e != null ? this.e.get() : null;
    }
}

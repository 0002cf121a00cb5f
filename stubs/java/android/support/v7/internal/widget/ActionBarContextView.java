// Stand-in for the support-library class android.support.v7.internal.widget.ActionBarContextView of appcompat 22.x
// (the action-mode bar). It is appcompat 28's android.support.v7.widget.ActionBarContextView, which does the work;
// the short names (in ActionBarContextView's declaration order, as ProGuard named them) hand on to it.
package android.support.v7.internal.widget;

import android.content.Context;
import android.view.View;

public class ActionBarContextView extends android.support.v7.widget.ActionBarContextView {

    public ActionBarContextView(Context context) {
        super(context);
    }

    // setTitle
    public void a(CharSequence title) {
        this.setTitle(title);
    }

    // setSubtitle
    public void b(CharSequence subtitle) {
        this.setSubtitle(subtitle);
    }

    // setCustomView
    public void a(View view) {
        this.setCustomView(view);
    }

    // setTitleOptional
    public void a(boolean titleOptional) {
        this.setTitleOptional(titleOptional);
    }

    // showOverflowMenu
    public boolean a() {
        return this.showOverflowMenu();
    }

    // getTitle
    public CharSequence b() {
        return this.getTitle();
    }

    // getSubtitle
    public CharSequence c() {
        return this.getSubtitle();
    }

    // closeMode
    public void d() {
        this.closeMode();
    }

    // isTitleOptional
    public boolean f() {
        return this.isTitleOptional();
    }
}

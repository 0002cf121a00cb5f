/*
 * Supplies the main toolbar's navigation button. The base manager styles it with the navigation
 * drawer drawable, and each tap toggles the drawer on the start side.
 */
package biz.bravirel.hazir;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.rey.material.app.ToolbarManager;

/**
 * Navigation manager of the main toolbar: draws the drawer icon and opens or closes the side
 * drawer on a tap.
 */
final class DrawerListener extends ToolbarManager.BaseNavigationManager {
    final FirstClass activity;

    DrawerListener(FirstClass firstClass, FragmentManager fragmentManager, Toolbar toolbar, DrawerLayout drawerLayout) {
        // The drawer layout goes to the base manager, while onNavigationClick reads it back
        // through the activity.
        super(R.style.Material_Drawable_NavigationDrawer, fragmentManager, toolbar, drawerLayout);
        this.activity = firstClass;
    }

    @Override
    public void onNavigationClick() {
        // Only the START edge is checked, so the drawer must sit on that side. A tap while it is
        // open closes it; otherwise the tap opens it.
        if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activity.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            activity.drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}

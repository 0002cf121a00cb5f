package biz.bravirel.hazir.database;

import android.content.Context;

/**
 * Shared database helpers: primary is the bundled drug catalogue, secondary the user's
 * prescriptions, reminder history, advertisements and search statistics.
 */
public final class DatabaseHolder {

    private static final String PRESCRIPTION_DATABASE = "receteler.db";

    public static DrugDatabase primary;

    public static PrescriptionDatabase secondary;

    private DatabaseHolder() {
    }

    // Opens both helpers; the application context keeps no activity alive.
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (primary == null) {
            primary = new DrugDatabase(appContext);
            // Creates the catalogue from the bundled script on the first start.
            primary.getReadableDatabase();
        }
        ensureSecondary(appContext);
    }

    public static synchronized void ensureSecondary(Context context) {
        if (secondary == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            secondary = new PrescriptionDatabase(appContext, PRESCRIPTION_DATABASE);
        }
    }
}

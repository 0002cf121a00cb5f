/*
 * Runs the update in two phases. doInBackground first downloads and parses the whole reply into
 * memory: drug rows as ContentValues, ads as Advertisement objects and decoded images keyed by
 * target file. Only then does it write images, ads and drugs. onPreExecute and onPostExecute run
 * on the main thread around this, showing the progress view and afterwards the result.
 * LAST_UPDATE_NUMBER is written only on success, so a failed run asks for the same range next
 * time.
 */
package biz.bravirel.hazir;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.Advertisement;

import com.obsalio.mobile.util.EventValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * "Bilgi Güncelle": downloads the drug data and page ads newer than the last update.
 *
 * Request: GET &lt;url&gt;&lt;LAST_UPDATE_NUMBER&gt;
 * Reply (200, application/json, UTF-8):
 * <pre>
 * {
 *   "updateNumber": 13,
 *   "drugs": [{"ID": 1, "AD": "...", "BARKOD": 8690000000001, "FIYAT": 12.5, "ETKEN_ID": 1,
 *              "FIRMA_ID": 1, "ENDIKASYON": "...", "FARMAKOLOJIK": "...", "FORMUL": "...",
 *              "ETKILESIM": "...", "KONTRENDIKASYON": "...", "KULLANIM": "...", "UYARILAR": "...",
 *              "YAN_ETKILER": "...", "SON_GUNCELLEME_NO": 13}, ...],
 *   "ads":   [{"YAZI_ICERIK": "...", "RESIM_PATH": "ara.png", "SAYFA_NO": 1, "SON_GUNCELLEME_NO": 13,
 *              "FIRMA_ID": 1, "REKLAM_TIPI": 1, "ILAC_IDLER": "1#2", "GIRIS_TARIH": "2015-01-01",
 *              "BITIS_TARIH": "2099-12-31", "RESIM": "&lt;base64 of the image file&gt;"}, ...]
 * }
 * </pre>
 * Drugs are ILAC rows (the catalogue's columns; a row with a known ID replaces it). Ads are
 * REKLAMLAR rows; the dates are yyyy-MM-dd because the main screen compares BITIS_TARIH with
 * date('now'); page ads have REKLAM_TIPI 1 and SAYFA_NO = tab position + 1. RESIM is written to
 * files/cepilac_img/&lt;RESIM_PATH&gt;. updateNumber becomes LAST_UPDATE_NUMBER.
 * The whole reply is read and checked before anything is stored, so a failed download stores
 * nothing. The progress view turns while it runs and the snack bar tells the result.
 */
final class UpdateCheckTask extends AsyncTask<String, Void, Boolean> {

    /** ILAC columns copied from a drug object besides ID, BARKOD and FIYAT, by type. */
    private static final String[] INTEGER_COLUMNS = {"ETKEN_ID", "FIRMA_ID", "SON_GUNCELLEME_NO"};
    /**
     * Text columns go through text, so a JSON null stores SQL NULL instead of the string "null".
     */
    private static final String[] TEXT_COLUMNS = {"AD", "ENDIKASYON", "FARMAKOLOJIK", "FORMUL", "ETKILESIM",
            "KONTRENDIKASYON", "KULLANIM", "UYARILAR", "YAN_ETKILER"};

    final FirstClass activity;
    /**
     * Images land in the app's private files directory, under cepilac_img.
     */
    private final File imageFolder;
    /**
     * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private int updateNumber;

    UpdateCheckTask(FirstClass firstClass) {
        this.activity = firstClass;
        this.imageFolder = new File(firstClass.getApplicationContext().getFilesDir(), "cepilac_img");
    }

    @Override
    protected final void onPreExecute() {
        activity.progressView.setVisibility(View.VISIBLE);
        activity.progressView.start();
    }

    @Override
    protected final Boolean doInBackground(String... urls) {
        List<ContentValues> drugs = new ArrayList<ContentValues>();
        List<Advertisement> advertisements = new ArrayList<Advertisement>();
        // Keeps the ads' order for writing; a repeated RESIM_PATH keeps only the later image.
        Map<File, byte[]> images = new LinkedHashMap<File, byte[]>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            // Each read may wait up to 60 s, while connecting still gives up after 10 s.
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return Boolean.FALSE;
            }
            JSONObject reply = new JSONObject(EventValidator.readStream(connection.getInputStream()));
            // updateNumber is required: when it is missing, getInt throws and the run ends with
            // nothing stored.
            updateNumber = reply.getInt("updateNumber");

            // Both arrays are optional and a missing one skips its loop, so a reply with only
            // updateNumber still succeeds and advances LAST_UPDATE_NUMBER.
            JSONArray drugArray = reply.optJSONArray("drugs");
            for (int i = 0; drugArray != null && i < drugArray.length(); i++) {
                drugs.add(toDrugValues(drugArray.getJSONObject(i)));
            }

            JSONArray adArray = reply.optJSONArray("ads");
            for (int i = 0; adArray != null && i < adArray.length(); i++) {
                JSONObject ad = adArray.getJSONObject(i);
                String imagePath = text(ad, "RESIM_PATH");
                // SAYFA_NO, SON_GUNCELLEME_NO and REKLAM_TIPI are required for every ad, FIRMA_ID
                // defaults to 0, and the text fields may be null.
                advertisements.add(new Advertisement(text(ad, "YAZI_ICERIK"), imagePath, ad.getInt("SAYFA_NO"),
                        ad.getInt("SON_GUNCELLEME_NO"), ad.optInt("FIRMA_ID", 0), ad.getInt("REKLAM_TIPI"),
                        text(ad, "ILAC_IDLER"), text(ad, "GIRIS_TARIH"), text(ad, "BITIS_TARIH")));
                String image = text(ad, "RESIM");
                // An ad without image data or without a path keeps its row but writes no file.
                if (image != null && imagePath != null) {
                    // Base64.decode throws IllegalArgumentException on malformed data, which is
                    // caught as a RuntimeException, so one bad image fails the whole update before
                    // anything is stored.
                    images.put(new File(imageFolder, imagePath), Base64.decode(image, Base64.DEFAULT));
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w("CEPILAC", "Update not available: " + e);
            return Boolean.FALSE;
        } finally {
            // Closed before storing, since the whole reply is already in memory.
            if (connection != null) {
                connection.disconnect();
            }
        }

        try {
            // Stored in the order images, ads, drugs. A failure partway leaves what was already
            // written, and the run reports failure, so LAST_UPDATE_NUMBER stays.
            for (Map.Entry<File, byte[]> image : images.entrySet()) {
                writeFile(image.getKey(), image.getValue());
            }
            if (!advertisements.isEmpty()) {
                DatabaseHolder.secondary.addAdvertisements(advertisements);
            }
            for (ContentValues drug : drugs) {
                DatabaseHolder.primary.saveDrug(drug);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("CEPILAC_HATA", "Update could not be stored: " + e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        // The progress view is stopped on both outcomes.
        activity.progressView.stop();
        activity.progressView.setVisibility(View.GONE);
        if (success) {
            activity.preferencesEditor.putInt("LAST_UPDATE_NUMBER", updateNumber);
            activity.preferencesEditor.commit();
            activity.snackBar.text("Bilgiler güncellendi.").duration(3000).show();
        } else {
            activity.snackBar.text("Güncelleme yapılamadı!").duration(3000).show();
        }
    }

    /**
     * Builds one ILAC row. ID is required. Integer columns, BARKOD and FIYAT are added only when
     * present and not null, so they are left out rather than cleared. Text columns are added
     * whenever present. Example: {"ID":5,"FIYAT":null,"AD":null} gives ID 5 and AD null, without
     * FIYAT.
     */
    private static ContentValues toDrugValues(JSONObject drug) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("ID", drug.getInt("ID"));
        for (String column : INTEGER_COLUMNS) {
            if (drug.has(column) && !drug.isNull(column)) {
                values.put(column, drug.getInt(column));
            }
        }
        for (String column : TEXT_COLUMNS) {
            if (drug.has(column)) {
                values.put(column, text(drug, column));
            }
        }
        if (drug.has("BARKOD") && !drug.isNull("BARKOD")) {
            values.put("BARKOD", drug.getLong("BARKOD"));
        }
        if (drug.has("FIYAT") && !drug.isNull("FIYAT")) {
            values.put("FIYAT", drug.getDouble("FIYAT"));
        }
        return values;
    }

    /**
     * Also returns null for a missing key, because isNull is true for absent names; other values
     * come back as text, for example 13 as "13".
     */
    private static String text(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? null : object.getString(key);
    }

    /**
     * Creates the folder on first use and throws if it cannot, which ends the update as failed; an
     * existing file with the same name is overwritten.
     */
    private static void writeFile(File file, byte[] bytes) throws IOException {
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}

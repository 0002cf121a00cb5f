/*
 * Main tabbed screen: onCreate builds the drawer, the toolbar manager and a pager of nine sections
 * in the order of `sections`. When a network is available it starts background tasks. If no
 * profession has been saved it asks for one. When the activity starts and, from outside this
 * class, when pages change, `setBackgroundImage` shows a still-running advertisement image behind
 * the first six tabs, read from the local database and cached per tab. A barcode scan result opens
 * `DrugsFromEnd`, and leaving needs two back presses close together. onCreate must assign
 * `pagerAdapter` before onResume uses it, and onDestroy closes both shared databases.
 */
package biz.bravirel.hazir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.database.PrescriptionDatabase;
import biz.bravirel.hazir.fragments.AgentSearchFragment;
import biz.bravirel.hazir.fragments.BarcodeFragment;
import biz.bravirel.hazir.fragments.FavoritesFragment;
import biz.bravirel.hazir.fragments.FavouritesFragment;
import biz.bravirel.hazir.fragments.IndicationSearchFragment;
import biz.bravirel.hazir.fragments.PrescriptionsFragment;
import biz.bravirel.hazir.model.Advertisement;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TabPageIndicator;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FirstClass extends AppCompatActivity implements com.rey.material.app.ToolbarManager.OnToolbarGroupChangedListener {
	
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	CustomViewPager viewPager;
	
	DrawerLayout drawerLayout;
	FrameLayout drawerFrame;
	com.rey.material.app.ToolbarManager drawerToggle;
	
	SnackBar snackBar;
	
	ProgressView progressView;
	
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	
	DrawerAdapter drawerAdapter;
	SectionsPagerAdapter pagerAdapter;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. The starting 0 makes
	 * the first press always show the toast instead of leaving.
	 */
	private long lastBackPressTime = 0;
	private Toast toast;
	
	/**
	 * Decoded advertisement bitmaps keyed by tab position, as a boxed Integer. An entry is stored
	 * only when an advertisement row and its image file were both found, so later calls for that
	 * tab skip the database.
	 */
	private Map bitmapCache = new HashMap();
	
	/**
	 * Only the read button stores notificationNumber as the last one read (see NotificationDialogBuilder).
	 * Closing keeps the notification eligible again.
	 */
	static void showNotificationDialog(FirstClass activity, String title, String message, Integer notificationNumber) {
		
		SimpleDialog.Builder notificationBuilder = new NotificationDialogBuilder(activity, notificationNumber);
		
		notificationBuilder.message(message)
		.title(title)
		.positiveAction("OKUDUM")
		.negativeAction("KAPAT");
		
		com.rey.material.app.DialogFragment.newInstance(notificationBuilder).show(activity.getSupportFragmentManager(), null);
	}
	
	/**
	 * Confirming starts the update check. Declining can record the don't-ask-again choice (see
	 * UpdateDialogBuilder).
	 */
	static void showUpdateDialog(FirstClass activity) {
		
		Dialog.Builder updateBuilder = new UpdateDialogBuilder(activity);
		
		updateBuilder.title("Bilgi Güncelle")
		.positiveAction("GÜNCELLE")
		.negativeAction("DAHA SONRA")
		.contentView(R.layout.layout_update_dialog);
		
		com.rey.material.app.DialogFragment.newInstance(updateBuilder).show(activity.getSupportFragmentManager(), null);
	}
	
	public final void setBackgroundImage(Fragment fragment, Integer position) {
		
		// A fragment that is not attached to an activity has no views to look up, so nothing is
		// done.
		if (fragment.getActivity() == null) {
			return;
		}
		
		boolean flg = false;
		ImageView imageContainer = null;
		
		// Positions 0 to 5 pick the fragment type and the background view for that tab. Positions
		// 6 to 8 leave `flg` false, so those tabs never get an image.
		if (position == 0) {
			
			flg = true;
			FavouritesFragment frg = (FavouritesFragment) fragment;
			imageContainer = (ImageView) frg.getActivity().findViewById(R.id.imgBackGroundAraFragment);
			
		}
		else if (position == 1) {
			
			flg = true;
			IndicationSearchFragment frg = (IndicationSearchFragment) fragment;
			imageContainer = (ImageView) frg.getActivity().findViewById(R.id.imgBackGroundEndikasyonFragment);
			
		}
		else if (position == 2) {
			
			flg = true;
			AgentSearchFragment frg = (AgentSearchFragment) fragment;
			imageContainer = (ImageView) frg.getActivity().findViewById(R.id.imgBackGroundEtkenFragment);
			
		}
		else if (position == 3) {
			
			flg = true;
			BarcodeFragment frg = (BarcodeFragment) fragment;
			imageContainer = (ImageView) frg.getActivity().findViewById(R.id.imgBackGroundBarkodFragment);
			
		}
		else if (position == 4) {
			
			flg = true;
			FavoritesFragment frg = (FavoritesFragment) fragment;
			imageContainer = (ImageView) frg.getActivity().findViewById(R.id.imgBackGroundFavoriFragment);
			
		}
		else if (position == 5) {
			
			flg = true;
			PrescriptionsFragment frg = (PrescriptionsFragment) fragment;
			imageContainer = (ImageView) frg.getActivity().findViewById(R.id.imgBackGroundReceteFragment);
			
		}
		
		if (flg) {
			
			Bitmap bitmap = (Bitmap) bitmapCache.get(position);
			
			if (bitmap == null) {
				
				// Look up the page advertisement that is still running for this tab
				PrescriptionDatabase database = DatabaseHolder.secondary;
				// Type 1 is matched as page advertisements here. SAYFA_NO is one-based, so
				// position 3 (the barcode tab) queries SAYFA_NO=4.
				Integer advertisementType = 1;
				Integer pageNumber = position + 1;
				
				SQLiteDatabase readableDatabase = database.getReadableDatabase();
				// The distinct query keeps only rows whose BITIS_TARIH compares greater than
				// SQLite's date('now') text, so it excludes advertisements that end today or
				// earlier.
				Cursor cursor = readableDatabase.query(true, "REKLAMLAR",
						new String[]{"YAZI_ICERIK", "RESIM_PATH", "SAYFA_NO", "SON_GUNCELLEME_NO", "FIRMA_ID",
						"REKLAM_TIPI", "ILAC_IDLER", "GIRIS_TARIH", "BITIS_TARIH"},
						"REKLAM_TIPI=" + advertisementType + " AND SAYFA_NO=" + pageNumber + " AND BITIS_TARIH > date('now')",
						null, null, null, null, null);
				
				Advertisement advertisement = null;
				
				if (cursor != null) {
					
					// Only the first matching row is used, even if several advertisements run for
					// the same page.
					if (cursor.moveToNext()) {
						advertisement = new Advertisement(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
								cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8));
					}
					
					cursor.close();
				}
				
				// The readable database is closed after every lookup, so each uncached call opens
				// it again.
				readableDatabase.close();
				
				if (advertisement != null) {
					
					// The image is resolved under the app's private files directory, for example
					// files/cepilac_img/ followed by the stored RESIM_PATH.
					File imgFile = new File(getApplicationContext().getFilesDir() + "/cepilac_img/" + advertisement.getImagePath());
					
					// If the file is missing, the view keeps whatever it showed before and nothing
					// is cached, so the next call for this tab queries again.
					if (imgFile.exists()) {
						
						bitmap = BitmapFactory
								.decodeFile(imgFile.getAbsolutePath());
						
						bitmapCache.put(position, bitmap);
						
						imageContainer.setImageBitmap(bitmap);
						// An alpha of 100 out of 255 keeps the advertisement faint behind the
						// tab's content.
						imageContainer.setImageAlpha(100);
						imageContainer.setVisibility(ImageView.VISIBLE);
					}
					
				}
				else {
					
					// With no running advertisement, the image is cleared with resource 0 and the
					// view collapses with GONE so it takes no space.
					imageContainer.setImageResource(0);
					imageContainer.setVisibility(ImageView.GONE);
				}
				
			}
			else {
				
				imageContainer.setImageBitmap(bitmap);
				imageContainer.setImageAlpha(100);
				imageContainer.setVisibility(ImageView.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Array index equals pager position. Indices 0 to 5 must stay in step with the fragment casts
	 * in setBackgroundImage and the cast of item 5 in onResume.
	 */
	Section[] sections = new Section[] {Section.ARA, Section.ENDIKASYON, Section.ETKEN, Section.BARKOD, Section.FAVORILER,
			Section.RECETELER, Section.BENKIMIM, Section.AYARLAR, Section.YARDIM};
	
	@Override
	public final void onToolbarGroupChanged(int oldGroupId, int groupId) {
		// Tells the toolbar manager to refresh its navigation state after the toolbar's group
		// changes.
		drawerToggle.notifyNavigationStateChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Only the barcode scanner's request code is handled here. A cancelled scan or a null
		// parsed result opens nothing, and every other request code goes to the superclass.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			
			if (resultCode == RESULT_OK) {
				IntentResult barcodeResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				
				if (barcodeResult != null) {
					
					Intent i = new Intent(FirstClass.this, DrugsFromEnd.class);
					Bundle b = new Bundle();
					
					// The scanned text is passed to `DrugsFromEnd` under the key "barkod".
					b.putString("barkod", barcodeResult.getContents());
					i.putExtras(b);
					
					startActivity(i);
				}
			}
		}
		else {
			
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The activity closes only when this press comes within 2000 ms of the last toast. For
		// example, a toast at 10000 ms and a press at 11500 ms give 10000 < 9500, which is false,
		// so it exits. A press at 12500 ms gives 10000 < 10500, which is true, so the toast shows
		// again.
		if (this.lastBackPressTime < System.currentTimeMillis() - 2000) {
			toast = Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT);
			toast.show();
			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			if (toast != null) {
				toast.cancel();
			}
			// The pending toast is cancelled first so it does not stay on screen after the
			// activity finishes.
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_class);

		// The banner goes into the view R.id.reklam, and the interstitial call receives the value
		// 15.
		AppUtils.loadBannerAd(this, R.id.reklam);
		AppUtils.showInterstitialAd(this, Integer.valueOf(15));
		
		drawerLayout = (DrawerLayout) findViewById(R.id.main_dl);
		drawerFrame = (FrameLayout) findViewById(R.id.main_fl_drawer);
		ListView drawerListView = (ListView) findViewById(R.id.main_lv_drawer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		viewPager = (CustomViewPager) findViewById(R.id.main_vp);
		TabPageIndicator tabs = (TabPageIndicator) findViewById(R.id.main_tpi);
		snackBar = (SnackBar) findViewById(R.id.main_sn);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.button);
		progressView = (ProgressView) findViewById(R.id.progress_pv_circular_inout_colors);
		preferences = getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		
		if (AppUtils.isNetworkAvailable(this)) {
			
			// The task receives a single string produced by AppUtils.decodeString from the integer
			// array.
			new RemoteTask(this)
			.execute(new String[]{AppUtils.decodeString(this, new int[]{111, 96, 98, 105, 112, 111, 113, 110, 116, 96, 112, 109, 44, 113, 112, 100, 98, 94, 111, 96, 115, 42, 102, 100, 96, 103, 98, 92, 112, 94, 44, 68, 109, 105, 94, 97, 113, 106, 102, 42})});
		}
		
		if (AppUtils.isNetworkAvailable(this)) {
			
			// The statistics task runs only when a nonzero LAST_STATISTIC_NUMBER is stored and
			// STATISTIC_DATE differs from today's date formatted with AppUtils.dateFormat. A
			// missing date never equals today, so it also triggers the task.
			if (preferences.getInt("LAST_STATISTIC_NUMBER", 0) != 0) {
				
				if (!AppUtils.dateFormat.format(Calendar.getInstance().getTime())
						.equals(preferences.getString("STATISTIC_DATE", null))) {

					new StatisticsTask(this)
					.execute(new String[]{AppUtils.decodeString(this, new int[]{111, 105, 98, 111, 112, 110, 113, 96, 116, 109, 112, 113, 44, 100, 112, 94, 98, 96, 111, 42, 115, 100, 102, 110, 96, 111, 98, 92, 112, 111, 44, 100, 109, 110, 94, 111, 113, 100, 102, 102, 98, 42})});
				}
			}
		}
		
		// The prompt appears on every start until a MESLEK_SECIMI value is stored. The first item
		// is preselected.
		if (preferences.getString("MESLEK_SECIMI", null) == null) {
			
			SimpleDialog.Builder professionBuilder = new ProfessionDialogBuilder(this);
			
			professionBuilder.items(new String[]{"Doktor (Hekim)", "Eczacı", "Sağlık Çalışanı", "Diğer"}, 0)
			.title("Lütfen Meslek Seçiniz")
			.positiveAction("KAYDET")
			.negativeAction("DAHA SONRA");
			
			com.rey.material.app.DialogFragment dialog = com.rey.material.app.DialogFragment.newInstance(professionBuilder);
			dialog.show(getSupportFragmentManager(), null);
		}
		
		fab.setOnClickListener(new FabClickListener(this));
		
		// onToolbarGroupChanged forwards to drawerToggle, so it works only after this assignment.
		drawerToggle = new com.rey.material.app.ToolbarManager(getDelegate(), toolbar, 0, R.style.Material_Drawable_Ripple_Touch, R.anim.abc_fade_in, R.anim.abc_fade_out);
		// Navigation clicks on the toolbar are routed to DrawerListener, which receives the drawer
		// layout and the fragment manager.
		drawerToggle.setNavigationManager(new DrawerListener(this, getSupportFragmentManager(), toolbar, drawerLayout));
		drawerToggle.registerOnToolbarGroupChangedListener(this);
		
		drawerAdapter = new DrawerAdapter(this, this);
		drawerListView.setAdapter(drawerAdapter);
		
		// The pager creates its pages from `sections`, so the tab order is the array order.
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), sections);
		viewPager.setAdapter(pagerAdapter);
		
		tabs.setViewPager(viewPager);
		tabs.setOnPageChangeListener(new PageChangeListener(this));
		
		// The drawer highlight and the pager both start on the first section so that they agree.
		drawerAdapter.setSelectedSection(Section.ARA);
		viewPager.setCurrentItem(0);
		
		// The start page gets no page-selected call: its ad is shown once the pager has built its pages.
		viewPager.post(new Runnable() {
			public void run() {
				setBackgroundImage(pagerAdapter.getItem(viewPager.getCurrentItem()), viewPager.getCurrentItem());
			}
		});

		// The window and the toolbar backgrounds come from the theme arrays.
		com.rey.material.util.ViewUtil.setBackground(getWindow().getDecorView(), new com.rey.material.drawable.ThemeDrawable(R.array.bg_window));
		com.rey.material.util.ViewUtil.setBackground(toolbar, new com.rey.material.drawable.ThemeDrawable(R.array.bg_toolbar));
	}
	
	@Override
	protected void onDestroy() {
		
		// Each shared database is closed only if it was created. The null checks cover a start
		// that never opened one.
		if (DatabaseHolder.primary != null) {
			DatabaseHolder.primary.close();
		}
		
		if (DatabaseHolder.secondary != null) {
			DatabaseHolder.secondary.close();
		}
		
		super.onDestroy();
	}

	/**
	 * The prescriptions page at pager position 5 reloads its list each time the activity returns
	 * to the foreground. This relies on onCreate having set `pagerAdapter`.
	 */
	@Override
	protected void onResume() {
		
		((PrescriptionsFragment) pagerAdapter.getItem(5)).reloadPrescriptions();
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		
		// The start and stop events are reported before the superclass calls, paired as
		// onActivityStart and onActivityStop.
		com.obsalio.mobile.ObsalioEvent.onActivityStart(this);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		
		com.obsalio.mobile.ObsalioEvent.onActivityStop(this);
		
		super.onStop();
	}
}

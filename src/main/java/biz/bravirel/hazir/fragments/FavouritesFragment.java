/*
 * Backs a screen that shows the user's favourite drugs above a drug search box. Favourites are
 * stored as one '#'-joined string of ids, newest first, which prependFavourite builds.
 * onActivityCreated reads the "FAVOURITE_DRUGS" preferences and resolves up to the configured
 * count of entries through DatabaseHolder.primary into a simple list, or hides the list when the
 * feature is off. The search field gets its suggestion adapter in either case, and onResume
 * empties it each time the fragment comes back.
 */
package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.adapters.DrugSuggestAdapter;
import biz.bravirel.hazir.database.DatabaseHolder;

import com.obsalio.mobile.ObsalioEvent;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public final class FavouritesFragment extends Fragment {
	ListView favouriteList;
	List favouriteDrugs;
	
	SharedPreferences updatePrefs;
	SharedPreferences.Editor favouritePrefsEditor;
	
    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }
    
    // Puts drugId in front of the '#'-separated favourites (dropping the last one when there are
    // seven); returns the favourites unchanged if drugId is already among them.
    static String prependFavourite(final String favourites, String drugId) {
    	final String[] favouriteIdList = favourites.split("#");
    	
    	boolean alreadyAdded = false;
    	for(int i=0;i<favouriteIdList.length;i++){
    		if(favouriteIdList[i].equals(drugId)){
    			alreadyAdded = true;
    			break;
    		}
    	}
    	
    	// Example: favourites "5#9#12" and drugId "3" give "3#5#9#12"; favourites "1#2#3#4#5#6#7"
    	// and drugId "8" give "8#1#2#3#4#5#6"; drugId "9" with "5#9#12" returns "5#9#12"
    	// unchanged.
    	if(!alreadyAdded){
    		if(favouriteIdList.length == 7){
    			for(int i=0;i<favouriteIdList.length - 1;i++){
    				drugId = drugId + "#" + favouriteIdList[i];
    			}
    		}
    		else{
    			drugId = drugId + "#" + favourites;
    		}
    	}
    	else{
    		drugId = favourites;
    	}
    	return drugId;
    }
    
    private EditText drugSearchView; 
    
    boolean favouritesEnabled=false;
    /**
     * Starts at 3 and is replaced by FAV_DRUGS_COUNT; it caps how many stored ids are loaded, not
     * how many are stored.
     */
    Integer maxFavourites=3;
    
    String favouriteIds;
    
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		
		// The views are looked up through the activity, so this needs the layout inflated in
		// onCreateView to be attached, which it is by onActivityCreated.
		favouriteList = (ListView) getActivity().findViewById(R.id.lvFavouriteDrugs);
		final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FAVOURITE_DRUGS", Context.MODE_PRIVATE);		
		
		updatePrefs = getActivity().getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE);
		
		favouritePrefsEditor = sharedPreferences.edit();
		favouritesEnabled = sharedPreferences.getBoolean("FAV_DRUGS_ONOFF",false);
		maxFavourites = sharedPreferences.getInt("FAV_DRUGS_COUNT",3);
		
		if(true == favouritesEnabled){
			favouriteIds = sharedPreferences.getString("DRUGS", null);
			
		    favouriteDrugs = new ArrayList();
		    
   		    // A null or empty string leaves favouriteDrugs empty, so the adapter still gets a
   		    // non-null list.
   		    if(null != favouriteIds && 0 != favouriteIds.length()){
   		    	final String[] favouriteIdList = favouriteIds.split("#");
   		    	
   		    	for(int i=0;i<favouriteIdList.length;i++){
   		    		// Entries past maxFavourites are skipped, e.g. "12#5000000000#7" with a limit
   		    		// of 2 loads only the first two.
   		    		if(i < maxFavourites){
   		    			// Each entry is tried as an int id first; a value past int range such as
   		    			// 5000000000 makes parseInt throw, so it is looked up as a barcode
   		    			// instead. A non-numeric entry makes parseLong throw out of this method.
   		    			try{
   		    				favouriteDrugs.add(DatabaseHolder.primary.getDrug(Integer.parseInt(favouriteIdList[i])));
	   		    		}
	   		    		catch(NumberFormatException e){
	   		    			favouriteDrugs.add(DatabaseHolder.primary.getDrugByBarcode(Long.parseLong(favouriteIdList[i])));
	   		    		}
   		    		}
   		    	}
   		    }
   		    
   		    // simple_list_item_1 shows each item's toString as the row text.
   		    listAdapter =
					new ArrayAdapter(getActivity(), 
									 android.R.layout.simple_list_item_1,
									 favouriteDrugs);
   		    favouriteList.setAdapter(listAdapter);
   		    
   		    favouriteList.setOnItemClickListener(new DrugItemClickListener(this));
		}
		else{
			// When disabled, favouriteDrugs and listAdapter stay null.
			favouriteList.setVisibility(View.GONE);
		}
		
		// The search field is set up whether or not favourites are enabled.
		drugSearchView = (EditText) getActivity().findViewById(R.id.ilacara);

		drugAdapter = new DrugSuggestAdapter(getActivity());
		drugSearchView.setAdapter(drugAdapter);
		drugSearchView.setTypeface(DatabaseHolder.primary.getTypeface());	
		
		drugSearchView.setOnItemClickListener(new FavouriteItemClickListener(this));
	}
    
	ArrayAdapter listAdapter;
	DrugSuggestAdapter drugAdapter;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public final View onCreateView(
    		final LayoutInflater inflater, 
    		final ViewGroup container,
    		final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main, container, false);
    }	
	
	@Override
	public final void onStart() {
		super.onStart();
		ObsalioEvent.onActivityStart(getActivity());
	}

	@Override
	public final void onStop() {
		super.onStop();
		ObsalioEvent.onActivityStop(getActivity());
	}
        
	@Override
	public final void onPause(){
			
		super.onPause();
	}
	
	@Override
	public final void onResume(){
		// drugSearchView is assigned in onActivityCreated, which runs before the first onResume,
		// so it is not null here.
		drugSearchView.setText("");
		super.onResume();
	}
}

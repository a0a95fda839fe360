/*
 * Settings screen that loads its preferences from XML and keeps its values in the private "pref"
 * file under the keys `view`, `language` and `path`. A language change updates the resource
 * locale, saves it and restarts MainActivity. "Rate" opens the store page. "path" starts
 * `list_filemanag` for a result. `onActivityResult` saves the returned folder name and shows it
 * under external storage as the summary.
 */
package com.caldanor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixnono.videotomp3.MainActivity;
import com.ixnono.videotomp3.R;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class PrefActivity extends PreferenceFragment{

	/**
	 * Request code matched in `onActivityResult` to recognise the folder picker's result.
	 */
	private static final int REQUEST_PATH = 1;
	Preference lang,feedback,rate,facebook,path;
	ProgressDialog pDialog;
	private String selectedFileName, model, product;
	private String prefValue = null, prefLang = null;
	SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilsone.langInit(getActivity());

		addPreferencesFromResource(R.xml.pref);
		lang = findPreference("language");
          rate = findPreference("Rate");
		path = findPreference("path");
		String manufacturer = Build.MANUFACTURER;
		System.out.println("Manufacturer of the product : " + manufacturer);
		model = Build.MODEL;
		System.out.println("Product Name : " + model);
		product = Build.PRODUCT;
		System.out.println("Model Number of the product : " + product);

		SharedPreferences preference = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
		// Defaults used when nothing is saved: "list" for the view and "Default" for the language.
		prefValue = preference.getString("view", "list");
		prefLang = preference.getString("language", "Default");


		lang.setOnPreferenceChangeListener(listenerlang);

		rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				// Any failure to start the store intent, not only a missing handler, shows the
				// toast.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+ getActivity().getPackageName()));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Please Install Playstore",Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		String name = preference.getString("path", "Vid2Mp3");

		// The summary is the external storage root plus the saved folder name; with nothing saved
		// it ends in "/Vid2Mp3".
		path.setSummary(Environment.getExternalStorageDirectory().getPath()+"/"+name);

		path.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {

				Intent fileExploreIntent = new Intent(getActivity(),	list_filemanag.class);
				startActivityForResult(fileExploreIntent, REQUEST_PATH);
				return true;
			}
		});
	}



	/**
	 * `getPackageInfo` throws when the Facebook app is not installed, so the catch returns a
	 * browser URL for the same profile instead of the app-scheme one.
	 */
	public static Intent getOpenFacebookIntent(Context context) {
		   try {
		      context.getPackageManager().getPackageInfo("com.facebook.katana", 0); 
		       System.out.println("device have native facebook app");
		       return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+"000000000000000"));
		   } catch (Exception e) {
			 System.out.println("device dont have native facebook app");
		      return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+"000000000000000")); 
		   }
		}
	

	
	public Preference.OnPreferenceChangeListener listenerlang = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			
			String lang=newValue.toString();
			 // The locale and `prefLang` change only when the new value differs, ignoring case.
			 // Saving and restarting MainActivity happen in every case.
			 if(!lang.equalsIgnoreCase(prefLang)){
			        Locale locale = new Locale(lang);
			  
			        Resources res = getResources();
			        DisplayMetrics dm = res.getDisplayMetrics();
			        Configuration conf = res.getConfiguration();
			        conf.locale = locale;
			        // Changes the locale of this app's shared Resources, so strings loaded
			        // afterwards use the new language.
			        res.updateConfiguration(conf, dm);
			       
			        Utilsone.reload(getActivity());
			        prefLang =lang;
			        }
			 SharedPreferences mPrefs = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
			 SharedPreferences.Editor ed = mPrefs.edit();
			 ed.putString("language", prefLang);
			 ed.commit();
			 Intent i=new Intent(getActivity(), MainActivity.class);
			 startActivity(i);
	          getActivity().finish();
			return true;
		}
	};

	/**
	 * Saves the chosen view mode under `view` and leaves other keys unchanged.
	 */
	public Preference.OnPreferenceChangeListener listenerView = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {

			String view = newValue.toString();

			if (!view.equalsIgnoreCase(prefValue)) {

				prefValue = view;
			}
			 SharedPreferences mPrefs = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
			 SharedPreferences.Editor ed = mPrefs.edit();
			 ed.putString("view", prefValue);
			 ed.commit();

			return true;
		}

		
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {

		super.onActivityResult(requestCode, resultCode, returnIntent);
		// A result with no data Intent is ignored, so the saved path and summary stay as they
		// were.
		if (returnIntent != null) {
			if (requestCode == REQUEST_PATH) {
				selectedFileName = returnIntent.getStringExtra("GetFileName");
				path.setSummary(Environment.getExternalStorageDirectory().getPath()+"/"+selectedFileName);
				 SharedPreferences mPrefs = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
				 SharedPreferences.Editor ed = mPrefs.edit();
				 // Only the folder name is stored; the storage root is added again when the
				 // summary is built.
				 ed.putString("path", selectedFileName);
				 ed.commit();
				
			}
		}
	}
	
	
}

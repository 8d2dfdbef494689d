/*
 * Shows a picker of every Language's localized name and maps the picked name back to that
 * Language's code for AppPrefs. The picker and the next button are looked up in the host
 * activity's views once the activity is created, so this fragment's layout must already be
 * attached by then. The next button and the menu's action_next item both forward R.id.action_next
 * to the NavigationListener, which must be set first. saveLanguage is not called from this
 * fragment, so storing the choice depends on an outside caller.
 */
package lorbelor.playmee.musicplayer.pro.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.fragments.BaseRayMenuFragment;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.StringPicker;

public class IntroFragment extends BaseRayMenuFragment
{

	StringPicker languagePicker;
	private boolean languageChanged;
	private NavigationListener navigationListener;
	private final String title;
	private TextView nextButton;
	private boolean countrySaved;

	public IntroFragment()
	{
		languageChanged=false;
		title ="Language Selection Fragment";
		countrySaved=false;


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called, which adds this screen's items to the
		// options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choose_language,
				container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.menu_fragment1, menu);

	}





		@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity rather than this fragment's root view, so it depends on
		// the inflated layout already being in the activity's hierarchy.
		languagePicker=getActivity().findViewById(R.id.lang_picker);
		Language [] values = Language.values();
		String[] languageNames = new String[values.length];
		// Names are filled in Language.values() order, so picker position i matches values[i];
		// findCountryCode maps a name back using the same resource strings.
		for(int i = 0 ; i < values.length ; i++){

			languageNames[i] =getActivity().getResources().getString(values[i].getNameRes());
		}
		languagePicker.setValues(languageNames);
		nextButton=getActivity().findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Throws NullPointerException if setNavigationListener was never called.
				navigationListener.onAction(R.id.action_next);
			}
		});

	}

	// Saves the picked language unless it matched no known entry (LoadingDialog.noCountryCode)
	public void saveLanguage() {
		Log.e("Country choosen",languagePicker.getCurrentValue()+"");
		// A null or empty picker value is ignored, leaving the stored preference unchanged.
		if(languagePicker.getCurrentValue()!=null&&!languagePicker.getCurrentValue().isEmpty()) {
			int country=findCountryCode(languagePicker.getCurrentValue());
			Log.e("Country choosen",country+"");
		if(country!=LoadingDialog.noCountryCode){


				// Stores the Language's code, not its position in the picker.
				AppPrefs.setLanguageIndex(getActivity(), country);


		}
		}
	}


    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only action_next is handled here; other ids go to the base class, whose answer is
		// returned.
		boolean handled = true;
		switch (item.getItemId()){
			case R.id.action_next:
				navigationListener.onAction(R.id.action_next);
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}


	public void setNavigationListener(NavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}
	@Override
	protected SortDialog.Listener getSortListener() {
		// Returns null, so this fragment gives the base class no sort listener.
		return null;
	}
	/**
	 * Compares case-insensitively against each Language's localized name, in declaration order.
	 * The first match wins; LoadingDialog.noCountryCode means nothing matched.
	 */
	public int findCountryCode(String name){
		int countryCode=LoadingDialog.noCountryCode;
		Language [] values = Language.values();
		for (int i =0;i<values.length;i++){
			if(getResources().getString(values[i].getNameRes()).equalsIgnoreCase(name)){
				countryCode=values[i].getCode();
				break;
			}
		}
		return countryCode;
	}

}

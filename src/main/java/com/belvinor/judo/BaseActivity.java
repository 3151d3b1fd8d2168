/*
 * Lays out a single fragment container and fills it with the fragment that the subclass returns
 * from createFragment.
 */
package com.belvinor.judo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belvinor.util.ALCUtils;
import com.judopay.android.library.utils.LatLon;

public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout","fragment_container"));

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = createFragment();
			ft.add(ALCUtils.getResourceId("id","fragContainer"), fragment).commit();
		}
	}

	/**
	 * Sub-classes should override this
	 * 
	 * @return new instance of the fragment to activate
	 */
	protected abstract Fragment createFragment();
	
	public LatLon getLocation() {
        // fixed example location
        return new LatLon(51.520989, -0.20082);
    }
	
}

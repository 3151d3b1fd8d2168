/*
 * Hosts the card-entry fragment in the container that BaseActivity sets up, and reports a
 * cancelled result with an empty intent when the user backs out.
 */
package com.belvinor.judo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belvinor.util.ALCUtils;

public class AddCardActivity2 extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new AddCardFragmentImpl();
	}

    @Override
    public void onBackPressed() {
        ALCUtils.debugLog("AddCardActivity2", "onBackPressed()");
        // The result is set before super.onBackPressed() so it is in place when the activity
        // finishes.
        setResult(Activity.RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }



    public static class AddCardFragmentImpl extends AddCardFragment2 {
		@Override
		public Intent getEnterPinActivityIntent() {
			return null;
		}

	}

}

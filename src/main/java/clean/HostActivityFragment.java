/*
 * Holds the host Activity between attach and detach so callers can test isActivityGone before
 * using it; onAttach requires an Activity context.
 */
package clean;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class HostActivityFragment extends Fragment {
	public Activity hostActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		hostActivity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		hostActivity = null;
	}

	public boolean isActivityGone() {
		return hostActivity == null || hostActivity.isDestroyed();
	}
}

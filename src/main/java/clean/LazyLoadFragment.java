/*
 * Defers loadData until the fragment is both visible to the user and past onActivityCreated, so
 * whichever of the two callbacks comes last triggers the load.
 */
package clean;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class LazyLoadFragment extends Fragment {

	protected boolean pageCreated;

	protected boolean dataLoaded;

	public boolean userVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		tryLoadData(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageCreated = true;
		tryLoadData(false);
	}

	/**
	 * Loads once per fragment instance; passing reload true forces another load while both
	 * conditions hold.
	 */
	protected void tryLoadData(boolean reload) {
		if (userVisible && pageCreated) {
			if (!dataLoaded || reload) {
				loadData();
				dataLoaded = true;
			}
		}
	}

	public abstract void loadData();
}

/*
 * Tracks two lifecycle flags for subclasses: whether the fragment is between onResume and onPause,
 * and whether onCreateView has run since the last onDestroyView; teardown also notifies app-wide
 * hooks.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lifecycle.LifecycleHooks;
import com.torvizo.wkremote.client.MyApp;

/**
 * Fragment 사용시 사용되는 최상위 Fragment이다.
 */
public abstract class BaseFragment extends Fragment {
	
	private boolean mResumed;
	private boolean mViewCreated;
	
	@Override
	public void onResume() {
		super.onResume();
		mResumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mResumed = false;
	}
	
	/**
	 * 현재 프래그먼트가 paused 상태인지 아닌지 확인한다.
	 * 
	 * @return isResumed boolean
	 */
	public boolean isInResumedState() {
		// False before the first onResume and after each onPause.
		return mResumed;
	}
	
	/**
	 * 해당 프래그먼트의 View가 생성되었는지의 여부를 구한다.
	 * 
	 * @return 생성되었으면 true
	 */
	public boolean isViewCreated() {
		return mViewCreated;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        MyApp.onFragmentDestroyed(getActivity());
        LifecycleHooks.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewCreated = false;
        // Runs the same two hooks as onDestroy, so a fragment that loses its view and is later
        // destroyed notifies them twice.
        MyApp.onFragmentDestroyed(getActivity());
        LifecycleHooks.onDestroy();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Set even when the inherited call returns no view, so the flag records that this callback
		// ran.
		mViewCreated = true;
		return v;
	}
}

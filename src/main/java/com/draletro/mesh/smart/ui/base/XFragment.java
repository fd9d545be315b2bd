/*
 * Base fragment that, in onCreate, picks up the host XActivity, the shared application services
 * and a loading dialog. It keeps its own state in the arguments bundle, so the state survives the
 * fragment being removed or replaced. Whenever the view is destroyed or the instance state is
 * saved, onSaveState fills a bundle that is stored in the arguments under one fixed key. When the
 * activity is created, a stored bundle goes to onRestoreState; without one, onFirstLaunched runs
 * instead.
 */
package com.draletro.mesh.smart.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.AppDb;
import com.draletro.mesh.smart.AppHttpClient;
import com.draletro.mesh.smart.AppMesh;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;

public class XFragment extends Fragment {
	
	protected XActivity mBaseActivity = null;
	protected FragmentViewListener mViewListener = null;
	protected AppContext mAppContext = null;
	protected AppMesh meshBle = null;
	protected AppDb appDb = null;
	protected AppHttpClient httpClient = null;
	protected LoadingDialog mLoadingDialog;

	/**
	 * Makes sure an arguments bundle exists so saved state can be written into it; a later
	 * setArguments call replaces this empty one.
	 */
	public XFragment() {
		if(getArguments() == null) {
			setArguments(new Bundle());
		}
	}

	public interface FragmentViewListener {
		void OnFragmentClick(View v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an XActivity, or this cast throws.
		mBaseActivity = (XActivity)getActivity();
		mAppContext = (AppContext)mBaseActivity.getApplication();
		meshBle = mAppContext.meshBle;
		appDb = mAppContext.appDb;
		httpClient = AppHttpClient.getInstance(getContext());
		mLoadingDialog = new LoadingDialog(getContext());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mViewListener = (FragmentViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + ":must implement FragmentViewListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Once a state bundle has been written to the arguments it is never removed, so every
		// later creation takes the restore path.
		if(!restoreStateFromArguments()) {
			onFirstLaunched();
		}
	}

	public void onBackPressed() {
	}

	protected void onFirstLaunched() {

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveStateToArguments();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveStateToArguments();
	}

	
	/** Optional PersistState in onSaveInstanceState(Bundle)*/
	protected void onSaveState(Bundle outState) {
		
	}
	
	/** Optional restore of the state persisted by onSaveState(Bundle)*/
	protected void onRestoreState(Bundle savedState) {
		
	}
	
	/** Save state to avoid the state lost when replace or remove it from activity.*/
	private void saveStateToArguments() {
		// With no view, the state captured at the last onDestroyView is kept rather than replaced
		// with an empty bundle, for example when the instance is saved after the view was
		// destroyed.
		if(getView() != null) {
			savedState = saveState();
		}
		if(savedState != null) {
			Bundle b = getArguments();
			if(b != null) {
				b.putBundle(BUNDLE_NAME_ABC, savedState);
			}
		}
	}
	
	// Hands the saved state, if any, to onRestoreState.
	private void restoreState() {
		if(savedState != null) {
			onRestoreState(savedState);
		}
	}
	
	/** Restore saved state from arguments*/
	private boolean restoreStateFromArguments() {
		Bundle b = getArguments();
		if(b != null) {
			savedState = b.getBundle(BUNDLE_NAME_ABC);
			if(savedState != null) {
				restoreState();
				return true;
			}
		}
		return false;
	}

	private Bundle saveState() {
		Bundle state = new Bundle();
		onSaveState(state);
		return state;
	}

	private Bundle savedState = null;
	private static final String BUNDLE_NAME_ABC = "bundle_name_abc";


}

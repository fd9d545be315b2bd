/*
 * Serves as the base for the app's activities. On a fresh start it copies the application's
 * database, mesh connection and HTTP client into protected fields that subclasses and their
 * fragments use. When the system recreates an activity from saved state, it instead launches the
 * start activity and finishes, so those fields stay null. Each setContentView call also tints the
 * status bar, and a set of helpers wraps toast display and network checks.
 */
package com.draletro.mesh.smart.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.draletro.mesh.smart.AppContext;
import com.draletro.mesh.smart.AppDb;
import com.draletro.mesh.smart.AppHttpClient;
import com.draletro.mesh.smart.AppMesh;
import com.draletro.mesh.smart.AppStart;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.utils.NetWorkUtils;
import com.draletro.utils.ToastUtils;

public class XActivity extends AppCompatActivity implements XFragment.FragmentViewListener {
	
	protected AppContext mAppContext = null;
	protected AppDb appDb = null;
	protected AppMesh appMesh = null;
	protected AppHttpClient httpClient = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips the field setup below, so appDb, appMesh and httpClient stay
        // null; subclasses such as XFragmentActivity test for that and stop.
        if(savedInstanceState != null) {
        	// Restored after process death: restart from the launcher activity.
        	Intent intent = new Intent(this, AppStart.class);
        	startActivity(intent);
        	finish();
        	if(mAppContext != null) {
        		mAppContext.destoryMeshBle();
        		httpClient = null;
        	}
        	return;
        }
    	// The cast needs the application object to be an AppContext; any other application class
    	// makes this throw ClassCastException.
    	mAppContext = (AppContext)getApplication();
    	appDb = mAppContext.appDb;
    	appMesh = mAppContext.meshBle;
    	httpClient = AppHttpClient.getInstance(this);
    	
    }
	
	
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override  
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The tint runs after the layout is set, so the status bar color applies to every layout a
		// subclass installs this way.
		setStatusBar();
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	
	protected void setStatusBar() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark), 0);
	}
	
    @Override
	public void finish() {
		super.finish();
	}

	public void showShortToast(final CharSequence message) {
		ToastUtils.showShortToast(this, message);
	}

	/**
	 * Reports true for any network mode other than NETTYPE_INVALID.
	 */
	public boolean hasInternet() {
		return !this.getNewMode().equals(NetWorkUtils.NetMode.NETTYPE_INVALID);
	}

	public NetWorkUtils.NetMode getNewMode() {
		return NetWorkUtils.getNetWorkType(this);
	}


	public void showShortToast(final int message) {
		showShortToast(getString(message));
	}
	
	public void showLongToast(final CharSequence message) {
		ToastUtils.showLongToast(this, message);
	}
	
	public void showLongToast(final int message) {
		showLongToast(getString(message));
	}
	
    public void showToast(final CharSequence message, final int duration) {
    	ToastUtils.showToast(this, message, duration);
	}
    
    public void showToast(final String message) {
    	ToastUtils.showToast(this, message, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * XFragment instances forward clicks here through FragmentViewListener, and this default
	 * ignores them; subclasses override it to react.
	 */
	@Override
	public void OnFragmentClick(View v) {

	}

	public interface DismissCallback {
		void onDismiss();
	}
	
}

/*
 * Adds a toolbar-based screen on top of XActivity. Subclasses return a layout id, a title resource
 * and flags, and onCreate sets the layout, makes the toolbar the action bar with tvTitle showing
 * the title, then calls init. init runs only when XActivity obtained the database and mesh;
 * otherwise the activity finishes.
 */
package com.draletro.mesh.smart.ui.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.TitleView;

public abstract class XFragmentActivity extends XActivity implements Toolbar.OnMenuItemClickListener {
	
	@Bind(R.id.toolbar)
    public Toolbar toolbar;
	
	@Bind(R.id.toolbar_title)
    public TitleView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The default id 0 sets no layout, so such subclasses also need hasToolbar to return
    	// false, because the toolbar is looked up in the layout.
    	if (getLayoutId() != 0) setContentView(getLayoutId());
        if (hasToolbar() == true) {
            this.toolbar = (Toolbar) findViewById(R.id.toolbar);
            this.toolbar.setVisibility(View.VISIBLE);
            toolbar.setOnMenuItemClickListener(this);
            setSupportActionBar(this.toolbar);
            // The built-in title is hidden so that only tvTitle shows the text.
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            this.tvTitle = (TitleView) findViewById(R.id.toolbar_title);
            initToolbar();
        }
        // Both are null after XActivity took its restore path, so init never runs without these
        // services.
        if(appDb != null && appMesh != null) {
        	init(savedInstanceState);
        } else {
        	finish();
        }
    }
    
    protected boolean hasToolbar() {
    	return true;
    }

    protected boolean hasTitle() {
        return true;
    }

   private void initToolbar() {
        if (hasBackButton()) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XFragmentActivity.this.onBackPressed();
                }
            });
        }
        setActionBarTitle(getToolbarTitle());
    }
    
    public void setActionBarTitle(final int res) {
        // A resource id of 0 leaves the title unchanged, while the String version falls back to
        // the app name for null or empty text.
        if (res != 0) {
            this.setActionBarTitle(this.getString(res));
        }
    }
    
    public void setActionBarTitle(String title) {
    	if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        if (hasTitle() == true) {
            this.tvTitle.setText(title);
        }
    }
    
    protected boolean hasBackButton() {
        return false;
    }

    protected void init(Bundle savedInstanceState) {
    }


    protected int getLayoutId() {
        return 0;
    }


    protected int getToolbarTitle() {
        return R.string.app_name;
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}
	
}

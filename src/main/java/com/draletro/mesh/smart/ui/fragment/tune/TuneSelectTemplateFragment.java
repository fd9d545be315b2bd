/*
 * First step of making a tune: lists tune templates decoded from the app's tune asset folder and
 * can attach a song to the chosen one. A background task reads each asset file, decodes it to a
 * MeshTune and appends it to the list as it goes. A footer switch enables a music name label that
 * opens the music picker in return mode. The picked MusicItem comes back through onActivityResult.
 * Once a template is selected, the next button opens the tune details page with that template and
 * closes this screen.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommon;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.bean.tune.MeshTuneFile;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.fragment.BaseSectionFragment;

import java.io.IOException;
import java.util.Locale;

/**
 * 调光类型选择fragment,选择音乐模式
 */
public class TuneSelectTemplateFragment extends BaseSectionFragment implements View.OnClickListener, MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the music picker; only this code's result is handled here.
     */
    private final static int REQ_SELECT_MUSIC = 0xBD;
    protected AdapterCommon<MeshTune> mAdapter;
    private View stepNext;
    private RecyclerView recyclerView;
    private TextView tvMusicDes;
    private TextView tvMusicName;
    private Switch switchImport;
    /**
     * Started once from initView and cancelled on back, so the loader stops with the screen.
     */
    private TaskParseTune taskParseTune;
    /**
     * Last song returned by the picker. It is null until one is picked and is attached to the
     * template only while the switch is on.
     */
    private MusicItem musicItem = null;


    @Override
    public View getContainerView(ViewGroup parent) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public View getFooterView(ViewGroup parent) {
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_step_footer, parent, false);
        stepNext = footerView.findViewById(R.id.step_footer_btn);
        // Stays disabled until a template row is selected.
        stepNext.setEnabled(false);
        stepNext.setOnClickListener(this);
        return footerView;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        taskParseTune = new TaskParseTune();

        mAdapter = new AdapterCommon<MeshTune>(getContext(), this, this, 2) {

            @Override
            protected String getMainTitle(int position) {
                return mAdapter.getItem(position).getTuneName();
            }

            @Override
            protected int getIconResId(int position) {
                return R.drawable.btn_list_tune;
            }

            @Override
            protected String getSecondTitle(int position) {
                return null;
            }
        };
        recyclerView.setAdapter(mAdapter);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.common_step_header, recyclerView, false);
        TextView stepHeaderDes = (TextView) headerView.findViewById(R.id.step_header_des);
        stepHeaderDes.setText(R.string.tune_lable_select_template);
        mAdapter.addHeaderView(headerView);

        // Footer row with the import switch, its description and the music name label, which the
        // switch turns on and off.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tune_select_template_select_music, recyclerView, false);
        mAdapter.addFooterView(footerView);
        tvMusicDes = (TextView) footerView.findViewById(R.id.layout_tune_select_template_seleect_music_tv_des);
        tvMusicDes.setSelected(false);
        switchImport = (Switch) footerView.findViewById(R.id.layout_tune_select_template_seleect_music_switch);
        switchImport.setOnCheckedChangeListener(this);
        tvMusicName = (TextView) footerView.findViewById(R.id.layout_tune_select_template_seleect_music_tv_music_name);
        tvMusicName.setOnClickListener(this);
        // The name label starts disabled, so the picker cannot be opened until the switch is on.
        tvMusicName.setEnabled(false);

        taskParseTune.execute();
    }

    @Override
    public void onItemClick(View view, int position) {
        stepNext.setEnabled(mAdapter.getSelectItem() != null);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SELECT_MUSIC: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the song under bundle_music_item; a result without one
                    // leaves the label unchanged.
                    musicItem = (MusicItem) data.getSerializableExtra("bundle_music_item");
                    if (musicItem != null) {
                        tvMusicName.setText(musicItem.getName());
                        tvMusicName.setEnabled(true);
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_footer_btn:
                MeshTune meshTune = mAdapter.getSelectItem();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_tune_detail", meshTune);
                // The song is attached only while the switch is on, so a song picked and then
                // switched off is not used.
                if (switchImport.isChecked()) {
                    meshTune.setMusicItem(musicItem);
                }
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                // This screen finishes after launching the details page, so going back from there
                // skips the template list.
                mBaseActivity.finish();
                break;

            case R.id.layout_tune_select_template_seleect_music_tv_music_name:
                MeshTune meshTuneMusic = new MeshTune();
                // Type 4 puts the music picker into return mode, so a row tap sends the song back
                // here instead of opening details.
                meshTuneMusic.setTuneType(4);
                Bundle bundleSelectMusic = new Bundle();
                bundleSelectMusic.putSerializable("bundle_mesh_tune", meshTuneMusic);
                SingleBackActivity.showSimpleBackForResult(TuneSelectTemplateFragment.this, REQ_SELECT_MUSIC, SingleBackPage.TUNE_SELECT_MUSIC, bundleSelectMusic);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        if (taskParseTune != null) {
            // Passing true interrupts the background thread; clearing the field stops a second
            // cancel.
            taskParseTune.cancel(true);
            taskParseTune = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the description, name label and switch in step; turning the switch off also
        // disables the label.
        tvMusicDes.setSelected(isChecked);
        tvMusicName.setEnabled(isChecked);
        tvMusicName.setSelected(isChecked);
    }

    @Override
    public View getHeaderView(ViewGroup parent) {
        return null;
    }

    /**
     * Loads templates off the main thread. Each file under the tune asset folder is decoded with
     * MeshTuneFile, and each non-null result is published so onProgressUpdate appends it on the
     * main thread.
     */
    class TaskParseTune extends AsyncTask<Void, MeshTune, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            AssetManager assetManager = getActivity().getAssets();
            String path = "tune";
            try {
                String[] filenames = assetManager.list(path);
                // A missing folder counts as success with an empty list.
                if (filenames == null) {
                    return true;
                }
                MeshTune meshTune;
                for (final String filename : filenames) {
                    // Rebuilds the full asset path, tune/ plus the file name, because list returns
                    // bare names.
                    path = String.format(Locale.getDefault(), "%s/%s", "tune", filename);
                    meshTune = MeshTuneFile.getInstance(getContext(), path).encode();
                    // Files that decode to null are skipped without stopping the loop.
                    if (meshTune != null) {
                        publishProgress(meshTune);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure ends the load early; templates already published stay in the
                // list.
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(MeshTune... values) {
            super.onProgressUpdate(values);
            if (values != null) {
                mAdapter.append2Bottom(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Only a successful load triggers the final full refresh.
            if (aBoolean) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}

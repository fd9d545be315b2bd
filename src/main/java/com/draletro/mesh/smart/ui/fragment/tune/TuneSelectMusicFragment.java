/*
 * Lists the device's audio files from the media store so the user can pick one for a music tune.
 * Setup reads a MeshTune from the arguments and asks the generated permissions dispatcher for
 * storage read access, which leads to scanMusicFile filling the list. For tune type 4 the next
 * button is hidden, and a row tap returns the chosen MusicItem to the caller. For other types the
 * next button writes the song's length and path into the tune and opens the tune details page.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.fragment.step.BaseStepListFragment;

import permissions.dispatcher.PermissionRequest;

/**
 * 音乐调光-选择音乐
 */
public class TuneSelectMusicFragment extends BaseStepListFragment<MusicItem> {

    /**
     * Tune under edit; its type decides whether a pick is returned to the caller or passed on to
     * the details page.
     */
    private MeshTune meshTune = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_tune);
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.tune_lable_select_music);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        meshTune = (MeshTune) getArguments().getSerializable("bundle_mesh_tune");
        if (meshTune == null) {
            mBaseActivity.finish();
            return;
        }
        if (meshTune.getTuneType() == 4) {
            // 音乐节奏模板：隐藏下一步，点击条目即返回所选音乐
            curPosition = -1;
            stepNext.setVisibility(View.GONE);
        }
        // Scans at once if access is already granted; otherwise the scan waits for the permission
        // result.
        TuneSelectMusicFragmentPermissionsDispatcher.needsPermissionByScanWithCheck(this);
    }

    @Override
    public String getMainTitleEx(int position) {
        return mAdapter.getItem(position).getName();
    }

    @Override
    protected int getIconResIdEx(int position) {
        return 0;
    }

    private void scanMusicFile() {
        if (mAdapter == null) {
            return;
        }
        // Clearing first means a repeated scan replaces the list instead of adding duplicates.
        mAdapter.clear();

        ContentResolver contentResolver = getContext().getContentResolver();
        Uri localUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection, selection and sort order ask for every column of every external audio
        // row, in the provider's default order.
        String[] projection = null, whereArgs = null;
        final String where = null, sortOrder = null;

        Cursor cursor = contentResolver.query(localUri, projection, where, whereArgs, sortOrder);

        if (cursor != null) {
            String title, artist, path;
            int duration;
            while (cursor.moveToNext()) {
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // The media store gives duration in milliseconds, which later becomes the tune's
                // total time.
                duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                mAdapter.append2Bottom(new MusicItem(title, path, artist, duration));
            }

            cursor.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TuneSelectMusicFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher once read access is held.
     */
    void needsPermissionByScan() {
        scanMusicFile();
    }

    /**
     * The rationale step shows nothing and goes straight on to the system prompt.
     */
    void onShowRationaleByScan(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Without access there is no list to show, so the screen closes.
     */
    void onPermissionDenied() {
        mBaseActivity.showShortToast(R.string.no_permission);
        mBaseActivity.finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // A select id of -1 means no row is selected, which keeps the next button disabled.
        stepNext.setEnabled(mAdapter.getSelectId() != -1);
        curPosition = mAdapter.getSelectId();
        // The next button is hidden for type 4, so the tap itself stands in for pressing it.
        if (meshTune != null && meshTune.getTuneType() == 4) {
            onClick(stepNext);
        }
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
        mAdapter.setSelectId(curPosition);
        stepNext.setEnabled(mAdapter.getSelectId() != -1);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Keeps the selected row across recreation under the key that onRestoreState reads back.
        outState.putInt("select", curPosition);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        curPosition = savedInstanceState.getInt("select");
        mAdapter.setSelectId(curPosition);
    }

    /**
     * 获取当前的音乐
     */
    public MusicItem getSelect() {
        return mAdapter.getSelectItem();
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    /**
     * Does nothing when no row is selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step_footer_btn:
                MusicItem item = mAdapter.getSelectItem();
                if (item == null) {
                    return;
                }

                if (meshTune != null) {
                    // Total time is set from the song, so the tune runs for the song's full
                    // length.
                    meshTune.setTotalTime(item.getDuration());
                    meshTune.setMusicFilePath(item.getPath());

                    if (meshTune.getTuneType() == 4) {
                        Intent intent = new Intent();
                        intent.putExtra("bundle_music_item", item);
                        mBaseActivity.setResult(Activity.RESULT_OK, intent);
                        mBaseActivity.finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_tune_detail", meshTune);
                        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_DETAILS, bundle);
                    }
                }
                break;
        }
    }
}

package com.draletro.mesh.smart.ui.fragment.tune;

import android.os.Bundle;

import com.draletro.mesh.smart.bean.tune.MeshTune;

/**
 * The tune details page as TuneActivity hosts it. It is TuneDetails1Fragment (views, binder and
 * back handling included); only the factory differs, so TuneActivity can recognise the page by
 * this class.
 */
public class TuneDetailsFragment extends TuneDetails1Fragment {

    public static TuneDetailsFragment getInstance(MeshTune meshTune) {
        TuneDetailsFragment fragment = new TuneDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_TUNE_DETAIL, meshTune);
        fragment.setArguments(args);
        return fragment;
    }
}

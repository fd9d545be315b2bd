/*
 * Connects the music rhythm fragment to its inflated layout. bind looks up each required view by
 * id, casts it into the matching fragment field, and attaches debouncing click listeners that call
 * the fragment's handler methods. unbind clears those fields again. The fragment calls bind in
 * onCreateView before it touches any view, and unbind last in onDestroyView.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.view.View;

import com.draletro.mesh.smart.R;

public class MusicRhythmFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.rhythm.MusicRhythmFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_music_type, "field 'musicType'");
    target.musicType = finder.castView(view, R.id.fragment_music_type, "field 'musicType'");
    view = finder.findRequiredView(source, R.id.fragment_music_record_panel, "field 'recordPanel'");
    target.recordPanel = finder.castView(view, R.id.fragment_music_record_panel, "field 'recordPanel'");
    view = finder.findRequiredView(source, R.id.record_seekBar, "field 'mRecordSeekBar'");
    target.mRecordSeekBar = finder.castView(view, R.id.record_seekBar, "field 'mRecordSeekBar'");
    view = finder.findRequiredView(source, R.id.fragment_music_btn_record, "field 'recordPlay' and method 'onClickRecord'");
    target.recordPlay = finder.castView(view, R.id.fragment_music_btn_record, "field 'recordPlay'");
    // The debouncing listener passes a click to the fragment handler and drops extra clicks that
    // arrive in the same burst, so a quick double tap does not toggle recording twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickRecord();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_music_tv_select_lights, "field 'tvSelectLights' and method 'onClickSelectLights'");
    target.tvSelectLights = finder.castView(view, R.id.fragment_music_tv_select_lights, "field 'tvSelectLights'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickSelectLights();
        }
      });
    view = finder.findRequiredView(source, R.id.play_music_loop, "field 'ibtLoopMusic' and method 'onClickMusicLoop'");
    target.ibtLoopMusic = finder.castView(view, R.id.play_music_loop, "field 'ibtLoopMusic'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickMusicLoop();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_music_music_panel, "field 'musicPanel'");
    target.musicPanel = finder.castView(view, R.id.fragment_music_music_panel, "field 'musicPanel'");
    view = finder.findRequiredView(source, R.id.play_layout_board, "field 'musicPlayPanel'");
    target.musicPlayPanel = finder.castView(view, R.id.play_layout_board, "field 'musicPlayPanel'");
    view = finder.findRequiredView(source, R.id.play_music_name, "field 'musicPlayName'");
    target.musicPlayName = finder.castView(view, R.id.play_music_name, "field 'musicPlayName'");
    view = finder.findRequiredView(source, R.id.play_music_start_time, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.play_music_start_time, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.play_music_end_time, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.play_music_end_time, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.play_music_schedule, "field 'playSchedule'");
    target.playSchedule = finder.castView(view, R.id.play_music_schedule, "field 'playSchedule'");
    view = finder.findRequiredView(source, R.id.fragment_music_play_list, "field 'playList'");
    target.playList = finder.castView(view, R.id.fragment_music_play_list, "field 'playList'");
    view = finder.findRequiredView(source, R.id.play_music_play, "field 'ibtPlay' and method 'onClickMusicPlay'");
    target.ibtPlay = finder.castView(view, R.id.play_music_play, "field 'ibtPlay'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickMusicPlay();
        }
      });
    // The previous and next buttons are never stored in fields; only their click listeners are
    // attached, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.play_music_previous, "method 'onClickMusicPrevious'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickMusicPrevious();
        }
      });
    view = finder.findRequiredView(source, R.id.play_music_next, "method 'onClickMusicNext'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickMusicNext();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.musicType = null;
    target.recordPanel = null;
    target.mRecordSeekBar = null;
    target.recordPlay = null;
    target.tvSelectLights = null;
    target.ibtLoopMusic = null;
    target.musicPanel = null;
    target.musicPlayPanel = null;
    target.musicPlayName = null;
    target.startTime = null;
    target.endTime = null;
    target.playSchedule = null;
    target.playList = null;
    target.ibtPlay = null;
  }
}

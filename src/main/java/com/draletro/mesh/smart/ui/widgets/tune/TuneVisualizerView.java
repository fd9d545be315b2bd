/*
 * Attaches an android.media.audiofx Visualizer and Equalizer to a MediaPlayer's audio session and
 * draws the captured waveform bytes. captureVisualizer replaces any earlier effects, and the
 * capture listener passes each waveform to updateVisualizer. updateVisualizer stores the bytes,
 * clears the path and invalidates. onDraw then renders the bytes in one of three styles chosen by
 * type. Detaching from the window releases both effects.
 */
package com.draletro.mesh.smart.ui.widgets.tune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.utils.LeBleUtils;
import com.draletro.utils.LeLogUtils;

/**
 * 用于显示声音波形可视化View
 */
public class TuneVisualizerView extends View {

  private Paint paint;
  private byte[] bytes;
  private float[] points;
  private Rect rect;
  private Path path;
  private Visualizer visualizer;
  private Equalizer equalizer;
  /**
   * Draw style: 0 is thin bars per sample, 1 is sparse wide bars, 2 is a filled waveform outline.
   */
  int type = 2;

  public TuneVisualizerView(Context context) {
    super(context);
    init();
  }

  public TuneVisualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TuneVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public TuneVisualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getContext().getResources().getColor(R.color.colorAccent));
    bytes = new byte[]{};
    rect = new Rect();
    path = new Path();
  }

  /**
   * 对MediaPlayer开启声音可视化
   *
   * @param player player
   * @param sampleSize 捕获频率
   */
  public void captureVisualizer(MediaPlayer player, int sampleSize) {
    // Releasing first means calling this again for another player does not leave the earlier
    // native effects held.
    releaseEffects();
    Visualizer visualizer = new Visualizer(player.getAudioSessionId());
    this.visualizer = visualizer;
    Equalizer equalizer = new Equalizer(-255, player.getAudioSessionId());
    this.equalizer = equalizer;
    // The capture size can only be changed while the Visualizer is disabled, so it is switched off
    // first. It is then given the smallest supported size.
    visualizer.setEnabled(false);
    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
    sampleSize = Math.max(0, sampleSize);
    visualizer.setDataCaptureListener(
        new Visualizer.OnDataCaptureListener() {
          @Override
          public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            LeLogUtils.i(LeBleUtils.byte2Hex(bytes));
            updateVisualizer(bytes);
          }

          @Override
          public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

          }
        }, sampleSize, true, false);
    visualizer.setEnabled(true);
    equalizer.setEnabled(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bytes == null) {
      return;
    }
    rect.set(0, 0, getWidth(), getHeight() - getPaddingBottom());
    // Maps an unsigned 8-bit sample to the drawing height. Example: height 255 gives scale 1, so
    // sample 128 puts the top at 127.
    float scale = this.rect.height() / 255f;
    switch (this.type) {
      case 0:
        for (int i = 0; i < this.bytes.length - 1; ++i) {
          float left = getWidth() * i / (this.bytes.length - 1);
          // Masking with 255 reads the byte as 0 to 255 instead of a signed value. The first
          // sample is skipped because the index is i + 1.
          float top = this.rect.height() - (255 & this.bytes[i + 1]) * scale;
          float right = left + 1.0f;
          float bottom = this.rect.height();
          canvas.drawRect(left, top, right, bottom, this.paint);
        }
        break;
      case 1:
        for (int i = 0; i < this.bytes.length - 1; i += 18) {
          float left = this.rect.width() * i / (this.bytes.length - 1);
          float top =
              this.rect.height()
                  - (byte) (this.bytes[i + 1] + 128) * this.rect.height() / 128;
          float right = left + 6;
          float bottom = this.rect.height();
          canvas.drawRect(left, top, right, bottom, this.paint);
        }

        break;
      case 2:
        float pointH = this.rect.height();
        if (this.points == null || this.points.length < this.bytes.length * 4) {
          this.points = new float[this.bytes.length * 4];
        }
        // The outline starts and ends on the baseline so the filled path closes along the bottom
        // edge. It relies on updateVisualizer resetting the path before each new waveform.
        path.moveTo(0, pointH);
        for (int i = 0; i < this.bytes.length; i++) {
          float top = pointH - (0xFF & this.bytes[i]) * scale; //scale是一个合适的放大系数
          float left = this.rect.width() * i / (this.bytes.length - 1);
          path.lineTo(left, top);
        }
        path.lineTo(this.rect.width(), pointH);
        canvas.drawPath(path, this.paint);
        break;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Frees the native audio effects when the view leaves the window. A later captureVisualizer
    // call creates new ones.
    releaseEffects();
  }

  private void releaseEffects() {
    if (visualizer != null) {
      visualizer.release();
      visualizer = null;
    }
    if (equalizer != null) {
      equalizer.release();
      equalizer = null;
    }
  }

  public void updateVisualizer(byte[] bytes) {
    this.bytes = bytes;
    // The path is cleared here rather than in onDraw, so each new waveform starts a fresh outline.
    path.reset();
    invalidate();
  }
}

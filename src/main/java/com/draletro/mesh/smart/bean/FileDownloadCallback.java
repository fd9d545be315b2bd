/*
 * No-op download event hooks; subclasses override only the ones they need.
 */
package com.draletro.mesh.smart.bean;

/**
 * 功能: 文件下载回调
 */
public class FileDownloadCallback {

  public void onStart() {
  }

  public void onDone() {
  }

  public void onFailure() {
  }

  public void onProgress(int percent, long bytesWritten) {
  }
}

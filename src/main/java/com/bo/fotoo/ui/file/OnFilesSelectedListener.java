/*
 * Callback that receives the FileInfo entries chosen in a file selection.
 */
package com.bo.fotoo.ui.file;

import java.util.List;

public interface OnFilesSelectedListener {
  void onFilesSelected(List<FileInfo> files);
}

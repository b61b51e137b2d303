// Stand-in for the IDE platform's RemoteSdkEditorContainer: what holds a remote SDK form.
package com.intellij.remote.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface RemoteSdkEditorContainer {
  void updateSize();

  @NotNull Disposable getDisposable();
}

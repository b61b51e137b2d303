// Stand-in for the IDE platform's RemoteSdkEditorForm: the remote SDK form a credentials editor sits in.
package com.intellij.remote.ui;

import org.jetbrains.annotations.NotNull;

public interface RemoteSdkEditorForm {
  @NotNull BundleAccessor getBundleAccessor();
}

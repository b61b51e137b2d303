// Stand-in for the IDE platform's CredentialsEditorProvider: a connection kind that has a credentials editor.
package com.intellij.remote.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CredentialsEditorProvider {
  boolean isAvailable(@Nullable CredentialsLanguageContribution<?> languageContribution);

  CredentialsEditor<?> createEditor(@Nullable Project project, @NotNull CredentialsLanguageContribution<?> languageContribution,
                                    @NotNull RemoteSdkEditorForm parentForm);

  @Nullable String getDefaultInterpreterPath(@NotNull BundleAccessor bundleAccessor);

  /** Kinds with a lower weight are listed first. */
  default int getWeight() { return Integer.MAX_VALUE; }
}

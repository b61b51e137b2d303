package com.jetbrains.plugins.remotesdk;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists a language's configured remote SDKs for the usage statistics of remote SDK types.
 */
public abstract class RemoteSdkUsagesProvider {
  /**
   * The language whose SDKs {@link #getRemoteSdks} lists.
   */
  @NotNull
  public abstract Language getLanguage();

  /**
   * The remote SDKs configured at the project's level, or at the IDE level when the project is null.
   */
  @NotNull
  public abstract List<RemoteSdkAdditionalData<?>> getRemoteSdks(@Nullable Project project);
}

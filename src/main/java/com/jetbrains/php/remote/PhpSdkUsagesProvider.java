/*
 * Lists the remote PHP interpreters for the PHP language. A non-null project yields its
 * project-level interpreters, null yields the others, and only those whose additional data is
 * remote SDK data are returned, cast to that type.
 */
package com.jetbrains.php.remote;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.plugins.remotesdk.RemoteSdkUsagesProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PhpSdkUsagesProvider extends RemoteSdkUsagesProvider {
  @NotNull
  @Override
  public Language getLanguage() {
    return PhpLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public List<RemoteSdkAdditionalData<?>> getRemoteSdks(@Nullable Project project) {
    // A null project selects interpreters that are not project-level, and the same null is passed
    // to the manager lookup.
    boolean projectLevel = project != null;
    return PhpInterpretersManagerImpl.getInstance(project).getInterpreters().stream()
      .filter(sdk -> sdk.isProjectLevel() == projectLevel)
      .map(PhpInterpreter::getPhpSdkAdditionalData)
      .filter(data -> data instanceof RemoteSdkAdditionalData)
      .map(data -> (RemoteSdkAdditionalData<?>)data)
      .collect(Collectors.toList());
  }
}

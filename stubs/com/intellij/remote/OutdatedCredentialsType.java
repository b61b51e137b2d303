// Stand-in for the IDE platform's OutdatedCredentialsType: a connection kind whose credentials are turned into those of a newer kind.
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public interface OutdatedCredentialsType<New, Old> {
  kotlin.Pair<CredentialsType<New>, New> transformToNewerType(Old credentials, @Nullable Project project);
}

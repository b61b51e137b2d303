// Stand-in for the IDE platform's CredentialsManager: reads remote SDK credentials of the kind the interpreter path names.
package com.intellij.remote.ext;

import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.OutdatedCredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CredentialsManager {
  private static final CredentialsManager ourInstance = new CredentialsManager();

  public static @NotNull CredentialsManager getInstance() { return ourInstance; }

  /** Loads the credentials of the kind whose prefix starts the path; the longest prefix wins. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void loadCredentials(@Nullable String interpreterPath, @Nullable Element element, @NotNull RemoteSdkAdditionalData data) {
    CredentialsType best = null;
    for (CredentialsType<?> type : CredentialsType.EP_NAME.getExtensionList()) {
      if (interpreterPath != null && type.hasPrefix(interpreterPath) &&
          (best == null || type.getPrefix().length() > best.getPrefix().length())) {
        best = type;
      }
    }
    if (best == null) throw new IllegalStateException("No connection kind is registered for " + interpreterPath);
    Object credentials = best.createCredentials();
    if (element != null) best.getHandler(credentials).load(element);
    data.connectionCredentials().setCredentials(best.getCredentialsKey(), credentials);
  }

  /** Credentials of an outdated kind are turned into those of the newer kind. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void updateOutdatedSdk(@NotNull RemoteSdkAdditionalData data, @Nullable Project project) {
    CredentialsType type = data.getRemoteConnectionType();
    if (!(type instanceof OutdatedCredentialsType outdated)) return;
    kotlin.Pair<CredentialsType, Object> newer = outdated.transformToNewerType(data.connectionCredentials().getCredentials(), project);
    data.connectionCredentials().setCredentials(newer.getFirst().getCredentialsKey(), newer.getSecond());
  }
}

// Stand-in for the IDE platform's RemoteSdkCredentialsHolder: SSH credentials of a remote interpreter and the form of its full path.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteSdkCredentialsHolder extends RemoteCredentialsHolder implements RemoteSdkCredentials, RemoteSdkProperties {
  public static final String SSH_PREFIX = "ssh://";
  private String myInterpreterPath;
  private final RemoteSdkPropertiesHolder myProperties;
  private boolean myInitialized;

  public RemoteSdkCredentialsHolder() { this(".remote_helpers"); }

  public RemoteSdkCredentialsHolder(@NotNull String defaultHelpersName) { myProperties = new RemoteSdkPropertiesHolder(defaultHelpersName); }

  @Override public String getHelpersPath() { return myProperties.getHelpersPath(); }
  @Override public void setHelpersPath(String helpersPath) { myProperties.setHelpersPath(helpersPath); }
  @Override public String getDefaultHelpersName() { return myProperties.getDefaultHelpersName(); }
  @Override public @NotNull com.intellij.util.PathMappingSettings getPathMappings() { return myProperties.getPathMappings(); }
  @Override public void setPathMappings(@Nullable com.intellij.util.PathMappingSettings pathMappings) { myProperties.setPathMappings(pathMappings); }
  @Override public boolean isHelpersVersionChecked() { return myProperties.isHelpersVersionChecked(); }
  @Override public void setHelpersVersionChecked(boolean helpersVersionChecked) { myProperties.setHelpersVersionChecked(helpersVersionChecked); }
  @Override public void setSdkId(String sdkId) { myProperties.setSdkId(sdkId); }
  public String getSdkId() { return myProperties.getSdkId(); }
  @Override public boolean isValid() { return myProperties.isValid(); }
  @Override public void setValid(boolean valid) { myProperties.setValid(valid); }
  @Override public boolean isRunAsRootViaSudo() { return myProperties.isRunAsRootViaSudo(); }
  @Override public void setRunAsRootViaSudo(boolean runAsRootViaSudo) { myProperties.setRunAsRootViaSudo(runAsRootViaSudo); }
  public boolean isInitialized() { return myInitialized; }
  public void setInitialized(boolean initialized) { myInitialized = initialized; }

  @Override
  public @Nullable String getInterpreterPath() { return myInterpreterPath; }

  @Override
  public void setInterpreterPath(@Nullable String interpreterPath) { myInterpreterPath = interpreterPath; }

  /** ssh://user@host:port/path */
  @Override
  public @NotNull String getFullInterpreterPath() { return constructSshCredentialsFullPath(getUserName(), getHost(), getPort(), myInterpreterPath); }

  public static @NotNull String constructSshCredentialsFullPath(@Nullable String userName, @Nullable String host, int port, @Nullable String path) {
    return SSH_PREFIX + (userName == null ? "" : userName + "@") + host + ":" + port + (path == null ? "" : path);
  }

  /** Whether the path is the full path of a remote interpreter: it starts with the prefix of SSH or of a registered connection kind. */
  public static boolean isRemoteSdk(@Nullable String path) {
    if (path == null) return false;
    if (path.startsWith(SSH_PREFIX)) return true;
    for (CredentialsType<?> type : CredentialsType.EP_NAME.getExtensionList()) {
      if (type.hasPrefix(path)) return true;
    }
    return false;
  }

  /** The interpreter path inside a full path: what follows "prefix[user@]host[:port]"; the path itself when it has no prefix. */
  public static @NotNull String getInterpreterPathFromFullPath(@NotNull String fullPath) {
    int scheme = fullPath.indexOf("://");
    if (scheme < 0) return fullPath;
    int slash = fullPath.indexOf('/', scheme + 3);
    return slash < 0 ? "" : fullPath.substring(slash);
  }
}

// Stand-in for the IDE platform's WSLCredentialsType: interpreters inside a WSL distribution (wsl://DISTRIBUTION/path).
package com.intellij.wsl.remoteSdk;

import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHandler;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class WSLCredentialsType extends CredentialsType<WSLCredentialsHolder> {
  public static final Key<WSLCredentialsHolder> WSL_CREDENTIALS = Key.create("WSL_CREDENTIALS");

  public WSLCredentialsType() { super("WSL", "wsl://"); }

  public static @NotNull WSLCredentialsType getInstance() { return EP_NAME.findExtensionOrFail(WSLCredentialsType.class); }

  @Override
  public @NotNull Key<WSLCredentialsHolder> getCredentialsKey() { return WSL_CREDENTIALS; }

  @Override
  public @NotNull WSLCredentialsHolder createCredentials() { return new WSLCredentialsHolder(); }

  @Override
  public @NotNull RemoteCredentialsHandler getHandler(@NotNull WSLCredentialsHolder credentials) {
    return new RemoteCredentialsHandler() {
      @Override
      public @NotNull String getId() { return getPrefix() + credentials.getDistributionId(); }

      @Override
      public void save(@NotNull Element rootElement) {
        if (credentials.getDistributionId() != null) rootElement.setAttribute("DISTRIBUTION_ID", credentials.getDistributionId());
      }

      @Override
      public void load(@NotNull Element rootElement) { credentials.setDistributionId(rootElement.getAttributeValue("DISTRIBUTION_ID")); }
    };
  }
}

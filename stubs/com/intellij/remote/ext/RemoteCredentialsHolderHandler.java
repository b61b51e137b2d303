// Stand-in for the IDE platform's handler of SSH credentials: ssh://user@host:port and the HOST/PORT/USERNAME... attributes they are kept in.
package com.intellij.remote.ext;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHandler;
import com.intellij.remote.RemoteCredentialsHolder;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class RemoteCredentialsHolderHandler implements RemoteCredentialsHandler {
  private final RemoteCredentialsHolder myCredentials;

  public RemoteCredentialsHolderHandler(@NotNull RemoteCredentialsHolder credentials) { myCredentials = credentials; }

  @Override
  public @NotNull String getId() {
    return "ssh://" + (myCredentials.getUserName() == null ? "" : myCredentials.getUserName() + "@") + myCredentials.getHost() + ":" + myCredentials.getPort();
  }

  @Override
  public void save(@NotNull Element element) {
    element.setAttribute("HOST", String.valueOf(myCredentials.getHost()));
    element.setAttribute("PORT", String.valueOf(myCredentials.getPort()));
    if (myCredentials.getUserName() != null) element.setAttribute("USERNAME", myCredentials.getUserName());
    element.setAttribute("AUTH_TYPE", myCredentials.getAuthType().name());
    if (myCredentials.getPrivateKeyFile() != null) element.setAttribute("PRIVATE_KEY_FILE", myCredentials.getPrivateKeyFile());
    if (myCredentials.isStorePassword() && myCredentials.getPassword() != null) element.setAttribute("PASSWORD", myCredentials.getPassword());
  }

  @Override
  public void load(@NotNull Element element) {
    myCredentials.setHost(element.getAttributeValue("HOST"));
    String port = element.getAttributeValue("PORT");
    if (port != null) myCredentials.setPort(Integer.parseInt(port.trim()));
    myCredentials.setUserName(element.getAttributeValue("USERNAME"));
    String authType = element.getAttributeValue("AUTH_TYPE");
    if (authType != null) myCredentials.setAuthType(AuthType.valueOf(authType));
    myCredentials.setPrivateKeyFile(element.getAttributeValue("PRIVATE_KEY_FILE"));
    String password = element.getAttributeValue("PASSWORD");
    if (password != null) {
      myCredentials.setPassword(password);
      myCredentials.setStorePassword(true);
    }
  }
}

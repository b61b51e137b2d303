// Stand-in for the IDE platform's WebDeploymentCredentialsHandler: the id and XML form of credentials that name a deployment server.
package com.intellij.remote.ext;

import com.intellij.remote.RemoteCredentialsHandler;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class WebDeploymentCredentialsHandler implements RemoteCredentialsHandler {
  private static final String WEB_SERVER_CONFIG_ID = "WEB_SERVER_CONFIG_ID";
  private static final String WEB_SERVER_CONFIG_NAME = "WEB_SERVER_CONFIG_NAME";
  private final WebDeploymentCredentialsHolder myCredentials;

  public WebDeploymentCredentialsHandler(@NotNull WebDeploymentCredentialsHolder credentials) { myCredentials = credentials; }

  @Override
  public @NotNull String getId() { return "sftp://" + myCredentials.getWebServerConfigName(); }

  @Override
  public void save(@NotNull Element rootElement) {
    if (myCredentials.getWebServerConfigId() != null) rootElement.setAttribute(WEB_SERVER_CONFIG_ID, myCredentials.getWebServerConfigId());
    if (myCredentials.getWebServerConfigName() != null) rootElement.setAttribute(WEB_SERVER_CONFIG_NAME, myCredentials.getWebServerConfigName());
  }

  @Override
  public void load(@NotNull Element rootElement) {
    myCredentials.setWebServerConfigId(rootElement.getAttributeValue(WEB_SERVER_CONFIG_ID));
    myCredentials.setWebServerConfigName(rootElement.getAttributeValue(WEB_SERVER_CONFIG_NAME));
  }
}

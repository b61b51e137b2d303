// Stand-in for the IDE platform's WebDeploymentCredentialsHolder: credentials that name a deployment server.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class WebDeploymentCredentialsHolder {
  private String myWebServerConfigId;
  private String myWebServerConfigName;

  public String getWebServerConfigId() { return myWebServerConfigId; }

  public void setWebServerConfigId(String id) { myWebServerConfigId = id; }

  public String getWebServerConfigName() { return myWebServerConfigName; }

  public void setWebServerConfigName(String name) { myWebServerConfigName = name; }

  public void copyFrom(@NotNull WebDeploymentCredentialsHolder from) {
    myWebServerConfigId = from.myWebServerConfigId;
    myWebServerConfigName = from.myWebServerConfigName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WebDeploymentCredentialsHolder h && Objects.equals(myWebServerConfigId, h.myWebServerConfigId);
  }

  @Override
  public int hashCode() { return Objects.hashCode(myWebServerConfigId); }
}

// Stand-in for the IDE platform's DockerCloudConfiguration: how a Docker server account reaches its engine.
package com.intellij.docker;

import com.intellij.docker.agent.settings.DockerPathMappingImpl;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DockerCloudConfiguration extends ServerConfiguration {
  private String myApiUrl;
  private String myCertificatesPath;
  private String myMachine;
  private List<DockerPathMappingImpl> myPathMappings = new ArrayList<>();

  /** The engine's address, e.g. unix:///var/run/docker.sock or tcp://host:2376. */
  public String getApiUrl() { return myApiUrl; }

  public void setApiUrl(String apiUrl) { myApiUrl = apiUrl; }

  public String getCertificatesPath() { return myCertificatesPath; }

  public void setCertificatesPath(String certificatesPath) { myCertificatesPath = certificatesPath; }

  public String getMachine() { return myMachine; }

  public void setMachine(String machine) { myMachine = machine; }

  public @NotNull List<DockerPathMappingImpl> getPathMappings() { return myPathMappings; }

  public void setPathMappings(@NotNull List<DockerPathMappingImpl> pathMappings) { myPathMappings = pathMappings; }

  /** The options the docker CLI is given to reach this engine: -H with the address, and the TLS files when a certificates folder is set. */
  public @NotNull List<String> getCommandLineConnectionParameters() {
    List<String> result = new ArrayList<>();
    if (myApiUrl != null && !myApiUrl.isEmpty()) {
      result.add("-H");
      result.add(myApiUrl);
    }
    if (myCertificatesPath != null && !myCertificatesPath.isEmpty()) {
      result.add("--tlsverify");
      result.add("--tlscacert=" + myCertificatesPath + "/ca.pem");
      result.add("--tlscert=" + myCertificatesPath + "/cert.pem");
      result.add("--tlskey=" + myCertificatesPath + "/key.pem");
    }
    return result;
  }
}

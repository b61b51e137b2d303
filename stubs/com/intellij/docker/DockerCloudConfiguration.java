// Stand-in for the IDE platform's DockerCloudConfiguration: how a Docker server account reaches its engine.
package com.intellij.docker;

import com.intellij.remoteServer.configuration.ServerConfiguration;

public class DockerCloudConfiguration extends ServerConfiguration {
}

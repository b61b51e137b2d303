// Stand-in for the IDE platform's ServerConfiguration: the settings of a deployment server account.
package com.intellij.remoteServer.configuration;

public abstract class ServerConfiguration {
}

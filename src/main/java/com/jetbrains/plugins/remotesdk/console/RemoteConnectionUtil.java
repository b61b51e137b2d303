/*
 * Gathers RemoteConnector choices for a project, or without one when it is null. SSH configs from
 * RemoteSdkUtil are wrapped as SshConfigConnector, followed by connectors from each
 * SshConnectionProvider extension. getUniqueRemoteConnectors further collapses entries sharing a
 * connector key and puts the not-specified connector first.
 */
package com.jetbrains.plugins.remotesdk.console;

import com.google.common.collect.Maps;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteConnector;
import com.intellij.ssh.config.unified.SshConfig;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class RemoteConnectionUtil {
  public static List<RemoteConnector> getUniqueRemoteConnectors(@Nullable final Project project) {
    // Keyed by connector key, so a later connector with the same key replaces an earlier one, and
    // the values come out in hash order rather than input order.
    final Map<Object, RemoteConnector> connectorMap = Maps.newHashMap();
    final List<RemoteConnector> allConnectors = RemoteConnectionUtil.getAllRemoteConnectors(project);

    for (RemoteConnector connector : allConnectors) {
      connectorMap.put(connector.getConnectorKey(), connector);
    }
    final List<RemoteConnector> ret = new ArrayList<>();
    // The not-specified connector always leads, whatever the map holds.
    ret.add(NonSpecifiedRemoteConnector.INSTANCE);
    ret.addAll(connectorMap.values());

    return ret;
  }

  public static List<RemoteConnector> getAllRemoteConnectors(@Nullable final Project project) {
    List<RemoteConnector> ret = new ArrayList<>();

    ret.addAll(collectSshConfigs(project));
    ret.addAll(collectAdditionalInterpreters());

    return ret;
  }

  private static List<RemoteConnector> collectAdditionalInterpreters() {
    List<RemoteConnector> ret = new ArrayList<>();

    for(SshConnectionProvider provider : SshConnectionProvider.EP_NAME.getExtensions()) {
      ret.addAll(provider.collectRemoteConnectors());
    }

    return ret;
  }

  private static Collection<? extends RemoteConnector> collectSshConfigs(@Nullable Project project) {
    List<RemoteConnector> ret = new ArrayList<>();
    for (SshConfig config : RemoteSdkUtil.getSshConfigList(project)) {
      ret.add(new SshConfigConnector(config));
    }
    return ret;
  }
}

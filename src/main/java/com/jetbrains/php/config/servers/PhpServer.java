/*
 * A PHP server record: id, name, host, port, debugger id, deployment server id, a path-mapping
 * switch and a list of path mappings. XML attributes come from the annotated getters and setters.
 * The raw mapping list is transient, and getSerializedMappings/setSerializedMappings convert local
 * roots through PhpConfigurationUtil and back. The id is a random UUID created on first read.
 * clone copies each mapping. checkConfiguration rejects an empty host or a negative port and
 * offers a quick fix that opens the server's settings.
 */
package com.jetbrains.php.config.servers;

import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.PhpConfigurationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("server")
public class PhpServer implements Cloneable {
  // Orders mappings by local root, mappings without a local root go last
  private static final Comparator<PathMapping> ourPathMappingComparator = (o1, o2) -> {
    String localRoot1 = o1.getLocalRoot();
    String localRoot2 = o2.getLocalRoot();
    if (localRoot1 == null && localRoot2 == null) {
      return 0;
    }
    if (localRoot1 == null) {
      return 1;
    }
    if (localRoot2 == null) {
      return -1;
    }
    // A case-sensitive lexicographic order, so "/B" sorts before "/a".
    return localRoot1.compareTo(localRoot2);
  };

  /**
   * Stays null until getId is first called.
   */
  private String myId = null;
  private @NlsSafe String myName = null;
  private @NlsSafe String myHost = null;
  /**
   * Used when the no-argument constructor leaves the port unset.
   */
  private int myPort = 80;
  private @NlsSafe String myDebuggerId = "php.debugger.XDebug";
  private String myDeploymentServerId = null;
  private boolean myUsePathMappings = false;
  private List<PathMapping> myMappings = new ArrayList<>();

  public PhpServer() {
  }

  public PhpServer(@NotNull @NlsSafe String serverName, @NotNull @NlsSafe String host, int port, @NotNull @NlsSafe String debuggerId, @NotNull List<? extends PathMapping> mappings, boolean usePathMappings) {
    myName = serverName;
    myHost = host;
    myPort = port;
    myDebuggerId = debuggerId;
    // Copies the list, so later changes to the caller's list do not affect this server.
    myMappings = new ArrayList<>(mappings);
    myUsePathMappings = usePathMappings;
  }

  public PhpServer(@NotNull @NlsSafe String serverName, @NotNull @NlsSafe String host, int port, @NotNull @NlsSafe String debuggerId, @NotNull List<? extends PathMapping> mappings) {
    this(serverName, host, port, debuggerId, mappings, false);
  }

  public PhpServer(@NotNull @NlsSafe String serverName, @NotNull @NlsSafe String host, int port, @NotNull @NlsSafe String debuggerId, boolean usePathMappings) {
    this(serverName, host, port, debuggerId, Collections.emptyList(), usePathMappings);
  }

  public static @NotNull String getNextId() {
    return UUID.randomUUID().toString();
  }

  /**
   * The host matches case-insensitively and the port exactly: "LocalHost", 80 matches host
   * "localhost" with port 80. A server with a null host never matches.
   */
  public boolean equals(@NotNull String host, int port) {
    return host.equalsIgnoreCase(myHost) && myPort == port;
  }

  @Attribute("id")
  public @NotNull String getId() {
    // The first call stores a new UUID, so every later call returns the same id. A clone made
    // before that call gets its own id later.
    if (myId == null) {
      myId = getNextId();
    }
    return myId;
  }

  public void setId(String id) {
    myId = id;
  }

  @Attribute("name")
  public @Nullable @NlsSafe String getName() {
    return myName;
  }

  public void setName(@NlsSafe String name) {
    // StringUtil.nullize turns "" into null, so an empty name is stored as no name.
    myName = StringUtil.nullize(name);
  }

  @Attribute("host")
  public @Nullable @NlsSafe String getHost() {
    return myHost;
  }

  public void setHost(@NotNull @NlsSafe String host) {
    // An empty host becomes null, which checkConfiguration then reports as empty.
    myHost = StringUtil.nullize(host);
  }

  @Attribute("port")
  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  @Attribute("debugger_id")
  public @NotNull @NlsSafe String getDebuggerId() {
    return myDebuggerId;
  }

  public void setDebuggerId(@NotNull @NlsSafe String debuggerId) {
    myDebuggerId = debuggerId;
  }

  @Attribute("use_path_mappings")
  public boolean isUsePathMappings() {
    return myUsePathMappings;
  }

  public void setUsePathMappings(boolean usePathMappings) {
    myUsePathMappings = usePathMappings;
  }

  @Transient
  public List<PathMapping> getMappings() {
    // Returns the live list, so changes to it change this server's mappings.
    return myMappings;
  }

  public void setMappings(@NotNull List<PathMapping> mappings) {
    // Stores the given list itself, not a copy.
    myMappings = mappings;
  }

  @Transient
  public List<PathMapping> getSerializedMappings() {
    List<PathMapping> mappings = new ArrayList<>();
    for (PathMapping mapping : myMappings) {
      // Builds new PathMapping objects, so myMappings is left unchanged. The result is sorted with
      // null local roots last.
      mappings.add(new PathMapping(PhpConfigurationUtil.serializePath(mapping.getLocalRoot()), mapping.getRemoteRoot()));
    }
    ContainerUtil.sort(mappings, ourPathMappingComparator);
    return mappings;
  }

  public void setSerializedMappings(@NotNull List<PathMapping> mappings) {
    List<PathMapping> list = new ArrayList<>();
    for (PathMapping mapping : mappings) {
      // Reverses the local-root conversion of getSerializedMappings and replaces the whole mapping
      // list.
      list.add(new PathMapping(PhpConfigurationUtil.deserializePath(mapping.getLocalRoot()), mapping.getRemoteRoot()));
    }
    myMappings = list;
  }

  public String getDeploymentServerId() {
    return myDeploymentServerId;
  }

  @Attribute("deployment_server")
  public void setDeploymentServerId(String deploymentServerId) {
    myDeploymentServerId = deploymentServerId;
  }

  @Override
  public PhpServer clone() {
    PhpServer phpServer = new PhpServer();
    phpServer.myId = myId;
    phpServer.myName = myName;
    phpServer.myHost = myHost;
    phpServer.myPort = myPort;
    phpServer.myDebuggerId = myDebuggerId;
    phpServer.myUsePathMappings = myUsePathMappings;
    // Each mapping is cloned, so editing the copy's mappings leaves this server's mappings alone.
    List<PathMapping> list = new ArrayList<>();
    for (PathMapping mapping : myMappings) {
      list.add(mapping.clone());
    }
    phpServer.myMappings = list;
    phpServer.myDeploymentServerId = myDeploymentServerId;
    return phpServer;
  }

  public void checkConfiguration(@NotNull Project project) throws RuntimeConfigurationException {
    // isEmptyOrSpaces also covers the null that setHost stores for an empty host.
    if (StringUtil.isEmptyOrSpaces(getHost())) {
      throw new RuntimeConfigurationError(PhpBundle.message("dialog.message.server.host.cannot.be.empty"), createQuickFix(project, this));
    }
    // Port 0 passes; only negative ports are rejected.
    if (getPort() < 0) {
      throw new RuntimeConfigurationError(PhpBundle.message("dialog.message.port.cannot.be.negative.number"), createQuickFix(project, this));
    }
  }

  private static Runnable createQuickFix(@NotNull final Project project, @NotNull final PhpServer server) {
    // The quick fix opens the settings dialog on a PhpServerConfigurable for this server.
    return () -> ShowSettingsUtil.getInstance().editConfigurable(project, new PhpServerConfigurable(project, server));
  }
}

package com.jetbrains.rdserver.unattendedHost;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import kotlin.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's unattended mode: the IDE runs as a remote-development host with nobody at its screen, reached by direct
 * connection only. The client that joins with the project's single-use connection token is the controller (the owner
 * working through the thin client); every other client is a guest.
 */
public final class UnattendedHostManager {
  private volatile boolean myDirectMode;
  private volatile @Nullable Pair<InetAddress, Integer> myConnectionAddress;
  /**
   * Filled only by controllerConnected, one client per spent token, so several controllers can
   * build up; nothing in this class removes one.
   */
  private final Set<ClientId> myControllers = ConcurrentHashMap.newKeySet();

  public static @NotNull UnattendedHostManager getInstance() {
    return ApplicationManager.getApplication().getService(UnattendedHostManager.class);
  }

  /** Whether the backend runs unattended (started for direct connections). */
  public boolean isUnattendedMode() { return myDirectMode; }

  /** Switches the backend to unattended mode, reached by direct connection only. */
  public void setDirectMode() { myDirectMode = true; }

  /**
   * Reads the same flag as isUnattendedMode: unattended mode and direct-only connection go
   * together.
   */
  public boolean isConnectibleViaDirectOnly() { return myDirectMode; }

  /** The address and port clients connect to directly, once the backend has one. */
  public @Nullable Pair<InetAddress, Integer> getRemoteDevConnectionAddress() { return myConnectionAddress; }

  /** Whether the client is the controller of the unattended host. */
  public boolean isControllerClientId(@NotNull ClientId clientId) { return myControllers.contains(clientId); }

  /** Whether the current work is done for the controller. */
  public boolean isUnderControllerClientId() { return isControllerClientId(ClientId.getCurrent()); }

  /** Makes the client the controller (it joined with the connection token). */
  void controllerConnected(@NotNull ClientId clientId) { myControllers.add(clientId); }

  /**
   * Opens the project for direct connections: takes the address (the loopback address when none is given) and the port
   * (a free one when none is given) and the project's connection token.
   */
  public static @NotNull DirectConnectionDetails openProjectAndGetDirectAddress(@NotNull String projectPath,
                                                                               @Nullable InetAddress localAddress,
                                                                               @Nullable Integer port) {
    UnattendedHostManager manager = getInstance();
    InetAddress address = localAddress != null ? localAddress : InetAddress.getLoopbackAddress();
    // The port is chosen before the project loads, so a failure to get one leaves no project
    // opened.
    int hostPort = port != null ? port : freePort(address);
    Project project = ProjectManager.getInstance().loadAndOpenProject(Path.of(projectPath));
    // Set only after the project has opened, so getRemoteDevConnectionAddress stays null while it
    // loads; a second call replaces the first address.
    manager.myConnectionAddress = new Pair<>(address, hostPort);
    // Until a client joins with it, a repeated call for the same project gives back the same
    // token.
    String token = UnattendedHostProjectService.getInstance(project).createOrGetSingleUseConnectionToken();
    return new DirectConnectionDetails(manager.myConnectionAddress, token, project);
  }

  private static int freePort(InetAddress address) {
    // Port 0 lets the system pick any free port on that address; the socket exists only to learn
    // the number and is closed at the end of the try.
    try (ServerSocket socket = new ServerSocket(0, 1, address)) {
      return socket.getLocalPort();
    }
    catch (IOException e) {
      // Unchecked, so the public method needs no throws clause; the caller gets the failure before
      // any project is opened.
      throw new UncheckedIOException(e);
    }
  }
}

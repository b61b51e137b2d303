// Stand-in for the IDE platform's SshSession: one JSch session with its local tunnels.
package com.intellij.ssh;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SshSession implements AutoCloseable {
  private final Session mySession;
  private final Set<Integer> myTunnels = ConcurrentHashMap.newKeySet();
  private final Set<Integer> myRemoteTunnels = ConcurrentHashMap.newKeySet();

  public SshSession(Session session) { mySession = session; }

  public Session getJschSession() { return mySession; }

  public boolean isConnected() { return mySession.isConnected(); }

  public String getHost() { return mySession.getHost(); }

  public int getPort() { return mySession.getPort(); }

  public String getUserName() { return mySession.getUserName(); }

  public int addLocalTunnelWithRandomLocalPort(String remoteHost, int remotePort) {
    try {
      int port = mySession.setPortForwardingL("127.0.0.1", 0, remoteHost, remotePort);
      myTunnels.add(port);
      return port;
    }
    catch (JSchException e) {
      throw new SshException("Cannot forward to " + remoteHost + ":" + remotePort + ": " + e.getMessage(), e);
    }
  }

  public void addLocalTunnel(int localPort, String remoteHost, int remotePort) {
    if (!myTunnels.add(localPort)) throw new SshTunnelAlreadyRegisteredException(localPort);
    try {
      mySession.setPortForwardingL("127.0.0.1", localPort, remoteHost, remotePort);
    }
    catch (JSchException e) {
      myTunnels.remove(localPort);
      throw new SshException("Cannot forward local port " + localPort + ": " + e.getMessage(), e);
    }
  }

  /** Forwards a free port on the host (tried from a random high port on) to the local host and port; returns the host's port. */
  public int addRemoteTunnelWithRandomRemotePort(String localHost, int localPort) {
    JSchException last = null;
    int start = 20000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(30000);
    for (int port = start; port < start + 20; port++) {
      try {
        mySession.setPortForwardingR("127.0.0.1", port, localHost, localPort);
        myRemoteTunnels.add(port);
        return port;
      }
      catch (JSchException e) {
        last = e;
      }
    }
    throw new SshException("Cannot forward a host port to " + localHost + ":" + localPort + ": " + last.getMessage(), last);
  }

  public void addRemoteTunnel(int remotePort, String localHost, int localPort) {
    try {
      mySession.setPortForwardingR("127.0.0.1", remotePort, localHost, localPort);
      myRemoteTunnels.add(remotePort);
    }
    catch (JSchException e) {
      throw new SshException("Cannot forward host port " + remotePort + ": " + e.getMessage(), e);
    }
  }

  public void removeRemoteTunnel(int remotePort) {
    if (!myRemoteTunnels.remove(remotePort)) return;
    try {
      mySession.delPortForwardingR("127.0.0.1", remotePort);
    }
    catch (JSchException e) {
      throw new SshException("Cannot remove the host tunnel on port " + remotePort + ": " + e.getMessage(), e);
    }
  }

  public void removeLocalTunnel(int localPort) {
    if (!myTunnels.remove(localPort)) return;
    try {
      mySession.delPortForwardingL("127.0.0.1", localPort);
    }
    catch (JSchException e) {
      throw new SshException("Cannot remove tunnel on port " + localPort + ": " + e.getMessage(), e);
    }
  }

  @Override
  public void close() { mySession.disconnect(); }
}

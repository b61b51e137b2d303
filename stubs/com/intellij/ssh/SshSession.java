// Stand-in for the IDE platform's SshSession: one JSch session with its local tunnels.
package com.intellij.ssh;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SshSession implements AutoCloseable {
  private final Session mySession;
  private final Set<Integer> myTunnels = ConcurrentHashMap.newKeySet();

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

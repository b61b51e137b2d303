// Stand-in for the IDE platform's SSH connection pool: one JSch session per user, host, port and authentication.
package com.intellij.ssh;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.ui.SshPasswordPrompt;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SshConnections {
  private static final Map<String, SshSession> ourSessions = new ConcurrentHashMap<>();

  private SshConnections() { }

  private static String key(RemoteCredentials c) {
    return c.getUserName() + "@" + c.getHost() + ":" + c.getPort() + "/" + c.getAuthType() + "/" + c.getPrivateKeyFile() + "/" +
           (c.getPassword() == null ? 0 : c.getPassword().hashCode());
  }

  /** Returns a connected session for the credentials, opening one if none is alive. */
  public static SshSession getSession(RemoteCredentials credentials, boolean allowDialogs, SshPasswordPrompt prompt) {
    String key = key(credentials);
    synchronized (ourSessions) {
      SshSession existing = ourSessions.get(key);
      if (existing != null && existing.isConnected()) return existing;
      SshSession created = new SshSession(connect(credentials, allowDialogs, prompt, 0));
      ourSessions.put(key, created);
      return created;
    }
  }

  /** Opens a new session that is not shared. */
  public static Session connect(RemoteCredentials credentials, boolean allowDialogs, SshPasswordPrompt prompt, int timeoutMs) {
    String where = credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort();
    try {
      JSch jsch = new JSch();
      String password = null;
      AuthType authType = credentials.getAuthType();
      if (authType == AuthType.KEY_PAIR) {
        jsch.addIdentity(credentials.getPrivateKeyFile(), credentials.getPassphrase());
      }
      else if (authType == AuthType.OPEN_SSH) {
        // For OPEN_SSH this stub only loads the default key files from ~/.ssh; the platform also
        // reads the OpenSSH config and uses the agent.
        File sshDir = new File(System.getProperty("user.home"), ".ssh");
        for (String name : new String[]{"id_ed25519", "id_ecdsa", "id_rsa"}) {
          File keyFile = new File(sshDir, name);
          if (keyFile.isFile()) jsch.addIdentity(keyFile.getPath());
        }
      }
      else {
        password = credentials.getPassword();
        if (password == null && allowDialogs && prompt != null) {
          SshPasswordPrompt.UserHostPort uhp =
            new SshPasswordPrompt.UserHostPort(credentials.getUserName(), credentials.getHost(), credentials.getPort());
          password = prompt.handleRequest(null, new SshPasswordPrompt.Request.Password(uhp));
        }
        if (password == null) throw new SshException("No password given for " + where);
      }
      Session session = jsch.getSession(credentials.getUserName(), credentials.getHost(), credentials.getPort());
      if (password != null) session.setPassword(password);
      // loopback test hosts only: their keys are accepted as first seen
      session.setConfig("StrictHostKeyChecking", "no");
      session.setConfig("PreferredAuthentications", password != null ? "password,keyboard-interactive" : "publickey");
      session.setServerAliveInterval(15000);
      session.connect(timeoutMs);
      return session;
    }
    catch (JSchException e) {
      String message = "Auth fail".equals(e.getMessage()) || "Auth cancel".equals(e.getMessage())
                       ? "Authentication failed for " + where
                       : "Cannot connect to " + where + ": " + e.getMessage();
      throw new SshException(message, e);
    }
  }
}

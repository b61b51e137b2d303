// Stand-in for the IDE platform's SshPasswordPrompt: asks for a password or passphrase the credentials lack.
package com.intellij.ssh.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public interface SshPasswordPrompt {
  @Nullable String handleRequest(@Nullable Project project, Request request);

  final class UserHostPort {
    private final String myUser;
    private final String myHost;
    private final int myPort;

    public UserHostPort(String user, String host, int port) {
      myUser = user;
      myHost = host;
      myPort = port;
    }

    public String getUser() { return myUser; }
    public String getHost() { return myHost; }
    public int getPort() { return myPort; }

    @Override
    public String toString() { return myUser + "@" + myHost + ":" + myPort; }
  }

  abstract class Request {
    private final UserHostPort myUserHostPort;

    private Request(UserHostPort userHostPort) { myUserHostPort = userHostPort; }

    public UserHostPort getUserHostPort() { return myUserHostPort; }

    public static final class Password extends Request {
      public Password(UserHostPort userHostPort) { super(userHostPort); }
    }

    public static final class Key extends Request {
      private final Path myKeyFilePath;

      public Key(UserHostPort userHostPort, Path keyFilePath) {
        super(userHostPort);
        myKeyFilePath = keyFilePath;
      }

      public Path getKeyFilePath() { return myKeyFilePath; }
    }

    public static final class KeyboardInteractive extends Request {
      private final String myPrompt;

      public KeyboardInteractive(UserHostPort userHostPort, String prompt) {
        super(userHostPort);
        myPrompt = prompt;
      }

      public String getPrompt() { return myPrompt; }
    }
  }
}

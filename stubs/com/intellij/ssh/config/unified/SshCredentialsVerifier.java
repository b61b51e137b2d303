// Stand-in for the IDE platform's SshCredentialsVerifier: turns a failed SSH check into a validation message.
package com.intellij.ssh.config.unified;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ssh.SshException;
import org.jetbrains.annotations.Nullable;

public final class SshCredentialsVerifier {
  private SshCredentialsVerifier() { }

  /** How thoroughly credentials are checked: reading the key file's content counts as slow. */
  public enum ValidationMode { WITHOUT_SLOW_KEY_CHECKS, FULL }

  /** What is wrong and which field it concerns. */
  public static final class ErrorMessageAndField {
    private final String myErrorMessage;
    private final String myField;

    public ErrorMessageAndField(String errorMessage, String field) {
      myErrorMessage = errorMessage;
      myField = field;
    }

    public String getErrorMessage() { return myErrorMessage; }

    public String getField() { return myField; }
  }

  /** Null when the credentials name a host, port and user and carry what their authentication needs; otherwise what is missing. */
  public static @Nullable ErrorMessageAndField validateAuthDataProvided(com.intellij.remote.RemoteCredentials credentials,
                                                                        long timeoutMillis,
                                                                        com.intellij.ssh.SshBackendLibrary library) {
    return validate(credentials, ValidationMode.WITHOUT_SLOW_KEY_CHECKS);
  }

  public static @Nullable ErrorMessageAndField validate(com.intellij.remote.RemoteCredentials credentials, ValidationMode mode) {
    if (credentials.getHost() == null || credentials.getHost().isBlank()) return new ErrorMessageAndField("Host is not specified", "host");
    if (credentials.getPort() <= 0 || credentials.getPort() > 65535) return new ErrorMessageAndField("Port is not valid", "port");
    if (credentials.getUserName() == null || credentials.getUserName().isBlank()) return new ErrorMessageAndField("User name is not specified", "username");
    if (credentials.getAuthType() == com.intellij.remote.AuthType.KEY_PAIR) {
      String key = credentials.getPrivateKeyFile();
      if (key == null || key.isBlank()) return new ErrorMessageAndField("Private key file is not specified", "keyPath");
      java.io.File file = new java.io.File(key);
      if (!file.isFile()) return new ErrorMessageAndField("Private key file does not exist: " + key, "keyPath");
      if (mode == ValidationMode.FULL) {
        try {
          String text = java.nio.file.Files.readString(file.toPath());
          if (!text.contains("PRIVATE KEY")) return new ErrorMessageAndField("Not a private key file: " + key, "keyPath");
        }
        catch (java.io.IOException e) {
          return new ErrorMessageAndField("Cannot read the private key file: " + e.getMessage(), "keyPath");
        }
      }
    }
    return null;
  }

  public static @Nullable ValidationInfo wrapValidation(Runnable check) {
    try {
      check.run();
      return null;
    }
    catch (SshException e) {
      return new ValidationInfo(String.valueOf(e.getMessage()));
    }
  }
}

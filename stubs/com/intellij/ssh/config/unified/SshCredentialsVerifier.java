// Stand-in for the IDE platform's SshCredentialsVerifier: turns a failed SSH check into a validation message.
package com.intellij.ssh.config.unified;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ssh.SshException;
import org.jetbrains.annotations.Nullable;

public final class SshCredentialsVerifier {
  private SshCredentialsVerifier() { }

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

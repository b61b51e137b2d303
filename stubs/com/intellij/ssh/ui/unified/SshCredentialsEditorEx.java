// Stand-in for the IDE platform's SshCredentialsEditorEx: the check of an SSH entry's data as edited.
package com.intellij.ssh.ui.unified;

import com.intellij.ssh.config.unified.SshCredentialsVerifier;
import org.jetbrains.annotations.Nullable;

public final class SshCredentialsEditorEx {
  private SshCredentialsEditorEx() { }

  /** Null when the edited data can be used to connect; otherwise what is wrong. */
  public static @Nullable SshCredentialsVerifier.ErrorMessageAndField validate(SshUiData data, SshCredentialsVerifier.ValidationMode mode) {
    return SshCredentialsVerifier.validate(data.copyToCredentials(), mode);
  }
}

// Stand-in for the IDE platform's SshConfigCredentialsHolder: credentials that name a saved SSH configuration.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class SshConfigCredentialsHolder {
  private PresentableId mySshId;

  public SshConfigCredentialsHolder() { }

  public SshConfigCredentialsHolder(@Nullable PresentableId sshId) { mySshId = sshId; }

  public @Nullable PresentableId getSshId() { return mySshId; }

  public void setSshId(@Nullable PresentableId sshId) { mySshId = sshId; }

  /** Takes the other holder's configuration. */
  public void copyFrom(@NotNull SshConfigCredentialsHolder other) { mySshId = other.mySshId; }

  @Override
  public boolean equals(Object o) { return o instanceof SshConfigCredentialsHolder h && Objects.equals(mySshId, h.mySshId); }

  @Override
  public int hashCode() { return Objects.hashCode(mySshId); }
}

// Stand-in for the IDE platform's WSLCredentialsHolder: the WSL distribution a remote SDK runs in.
package com.intellij.wsl.remoteSdk;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.remote.RemoteSdkAdditionalData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class WSLCredentialsHolder {
  private String myDistributionId;

  public @Nullable String getDistributionId() { return myDistributionId; }

  public void setDistributionId(@Nullable String distributionId) { myDistributionId = distributionId; }

  public @Nullable WSLDistribution getDistribution() { return myDistributionId == null ? null : new WSLDistribution(myDistributionId); }

  /** The WSL credentials of the SDK; a ConfigurationException when it is no WSL SDK or names no distribution. */
  public static @NotNull WSLCredentialsHolder get(@NotNull RemoteSdkAdditionalData<?> data) throws ConfigurationException {
    Object credentials = data.connectionCredentials().getCredentials();
    if (!(credentials instanceof WSLCredentialsHolder holder) || holder.getDistribution() == null) {
      throw new ConfigurationException("The interpreter is not configured for a WSL distribution");
    }
    return holder;
  }

  @Override
  public boolean equals(Object o) { return o instanceof WSLCredentialsHolder h && Objects.equals(myDistributionId, h.myDistributionId); }

  @Override
  public int hashCode() { return Objects.hashCode(myDistributionId); }
}

// Stand-in for the IDE platform's WSLCredentialsContribution: a language's handling of WSL credentials.
package com.intellij.wsl.remoteSdk;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.ext.CredentialsLanguageContribution;

public abstract class WSLCredentialsContribution<T> extends CredentialsLanguageContribution<T> {
  @Override
  public CredentialsType<?> getType() { return WSLCredentialsType.getInstance(); }
}

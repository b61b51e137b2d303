// Stand-in for the IDE platform's CredentialsType: a kind of remote connection (SSH, Docker, WSL...) and the key its credentials are kept under.
package com.intellij.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public abstract class CredentialsType<T> {
  public static final ExtensionPointName<CredentialsType<?>> EP_NAME = ExtensionPointName.create("com.intellij.remote.credentialsType");

  private final String myName;
  private final String myPrefix;

  protected CredentialsType(@NotNull String name, @NotNull String prefix) {
    myName = name;
    myPrefix = prefix;
  }

  public @NotNull String getName() { return myName; }

  /** The start of an interpreter path of this kind, e.g. "ssh://". */
  public @NotNull String getPrefix() { return myPrefix; }

  public boolean hasPrefix(@NotNull String path) { return path.startsWith(myPrefix); }

  public abstract @NotNull Key<T> getCredentialsKey();

  public abstract @NotNull T createCredentials();

  /** The id of credentials of this kind and how they are kept in XML. */
  public @NotNull RemoteCredentialsHandler getHandler(@NotNull T credentials) {
    throw new UnsupportedOperationException(myName + " credentials have no handler");
  }

  @Override
  public String toString() { return myName; }
}

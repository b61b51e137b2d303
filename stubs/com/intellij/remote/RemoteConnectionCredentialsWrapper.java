// Stand-in for the IDE platform's RemoteConnectionCredentialsWrapper: the credentials of one connection kind, kept under that kind's key.
package com.intellij.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.ext.CredentialsCase;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class RemoteConnectionCredentialsWrapper {
  private Key<?> myKey;
  private Object myCredentials;

  public <C> void setCredentials(Key<C> key, C credentials) {
    myKey = key;
    myCredentials = credentials;
  }

  public Object getCredentials() { return myCredentials; }

  /** The registered connection kind whose key the credentials are kept under. */
  public @NotNull CredentialsType getRemoteConnectionType() {
    for (CredentialsType<?> type : CredentialsType.EP_NAME.getExtensionList()) {
      if (myKey != null && type.getCredentialsKey() == myKey) return type;
    }
    throw new IllegalStateException("No connection kind is registered for " + myKey);
  }

  /** Runs the case whose connection kind is this one; the others are skipped. */
  @SuppressWarnings("unchecked")
  public void switchType(CredentialsCase... cases) {
    CredentialsType<?> type = getRemoteConnectionType();
    for (CredentialsCase credentialsCase : cases) {
      if (credentialsCase.getType() == type) {
        credentialsCase.process(myCredentials);
        return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  private RemoteCredentialsHandler handler() { return getRemoteConnectionType().getHandler(myCredentials); }

  public @NotNull String getId() { return handler().getId(); }

  /** What tells connections apart: the kind and its id. */
  public @NotNull Object getConnectionKey() { return getRemoteConnectionType().getName() + ":" + getId(); }

  public void save(@NotNull Element element) { handler().save(element); }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RemoteConnectionCredentialsWrapper wrapper)) return false;
    return myKey == wrapper.myKey && Objects.equals(myCredentials, wrapper.myCredentials);
  }

  @Override
  public int hashCode() { return Objects.hash(myKey, myCredentials); }
}

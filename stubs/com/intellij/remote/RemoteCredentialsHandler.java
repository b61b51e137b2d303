// Stand-in for the IDE platform's RemoteCredentialsHandler: the id of a connection and how its credentials are kept in XML.
package com.intellij.remote;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public interface RemoteCredentialsHandler {
  /** What names the connection, e.g. ssh://user@host:22. */
  @NotNull String getId();

  void save(@NotNull Element rootElement);

  void load(@NotNull Element rootElement);
}

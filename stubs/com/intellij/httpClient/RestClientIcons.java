// Stand-in for the HTTP client plug-in's RestClientIcons: blank placeholder icons from the class path.
package com.intellij.httpClient;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class RestClientIcons {
  private RestClientIcons() { }

  public static final Icon Rest_client_icon_small = IconLoader.getIcon("/icons/restClient.svg", RestClientIcons.class);
}

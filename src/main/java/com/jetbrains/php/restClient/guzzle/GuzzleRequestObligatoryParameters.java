package com.jetbrains.php.restClient.guzzle;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * What every request needs: the HTTP method (as written in the call) and the absolute URL.
 */
public final class GuzzleRequestObligatoryParameters {
  /**
   * Kept as written, for example "get". The request builder upper-cases it.
   */
  private final @NotNull String myHttpMethod;
  private final @NotNull URL myUrl;

  public GuzzleRequestObligatoryParameters(@NotNull String httpMethod, @NotNull URL url) {
    myHttpMethod = httpMethod;
    myUrl = url;
  }

  public @NotNull String getHttpMethod() {
    return myHttpMethod;
  }

  public @NotNull URL getUrl() {
    return myUrl;
  }
}

package com.jetbrains.php.restClient.guzzle.extractors;

import com.intellij.httpClient.execution.RestClientRequest;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestObligatoryParameters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Information needed to construct a request:
 * http method, url, auth, headers, query, body.
 */
public interface GuzzleRequestExtractor {
  /**
   * Returns the HTTP method and absolute URL, or null when either cannot be determined statically.
   */
  @Nullable GuzzleRequestObligatoryParameters extractObligatoryParameters(final @NotNull MethodReference methodReference);

  /**
   * Returns null whenever the obligatory parameters cannot be extracted.
   */
  @Nullable RestClientRequest extractRequest(final @NotNull MethodReference methodReference);
}

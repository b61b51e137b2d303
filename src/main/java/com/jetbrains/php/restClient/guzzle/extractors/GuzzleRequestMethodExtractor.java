/*
 * Reads a Guzzle client call of the form request(method, uri, options) into an HTTP method and a
 * URL. Its request options come from the options array at argument 2. If any required piece cannot
 * be resolved, the result is null.
 */
package com.jetbrains.php.restClient.guzzle.extractors;

import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestObligatoryParameters;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestOptions;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GuzzleRequestMethodExtractor extends GuzzleBaseRequestExtractor {
  @Nullable
  @Override
  public GuzzleRequestObligatoryParameters extractObligatoryParameters(@NotNull MethodReference methodReference) {
    // Argument 0 holds the HTTP method. Without it no request can be described, so extraction
    // stops before the URL is examined.
    String httpMethod = extractHttpMethod(methodReference.getParameter(0));
    if (httpMethod == null) {
      return null;
    }

    // The URL is built from the uri argument together with the client reference and the options
    // argument.
    URL url = extractUrl(
        methodReference.getParameter(1),
        methodReference.getClassReference(),
        methodReference.getParameter(2)
    );
    if (url == null) {
      return null;
    }

    return new GuzzleRequestObligatoryParameters(httpMethod, url);
  }

  @Nullable
  @Override
  GuzzleRequestOptions getRequestOptions(@NotNull MethodReference methodReference) {
    return extractRequestOptions(methodReference.getParameter(2));
  }
}

/*
 * Handles shortcut calls such as $client->get($uri, $options), where the HTTP method is fixed when
 * the extractor is created. Argument 0 is the URI and argument 1 is the options array, which
 * serves both for the base_uri lookup and as the request options.
 */
package com.jetbrains.php.restClient.guzzle.extractors;

import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestObligatoryParameters;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestOptions;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Extractor for in-built methods: get, head, post, put etc. of a Client object.
 */
public class GuzzleMagicMethodExtractor extends GuzzleBaseRequestExtractor {
  private final String myHttpMethod;

  public GuzzleMagicMethodExtractor(final @NotNull String httpMethod) {
    myHttpMethod = httpMethod;
  }

  @Override
  public @Nullable GuzzleRequestObligatoryParameters extractObligatoryParameters(final @NotNull MethodReference methodReference) {
    final URL url = extractUrl(methodReference.getParameter(0), methodReference.getClassReference(), methodReference.getParameter(1));
    if (url == null) return null;

    return new GuzzleRequestObligatoryParameters(myHttpMethod, url);
  }

  @Override
  @Nullable GuzzleRequestOptions getRequestOptions(@NotNull MethodReference methodReference) {
    return extractRequestOptions(methodReference.getParameter(1));
  }
}

/*
 * Reads a send(request, options) call whose first argument was created by the Guzzle PSR-7 Request
 * constructor, taking method, uri, headers and body. The method and URI come from that
 * constructor. The options merge the constructor's headers and body with the options array passed
 * to send. extractObligatoryParameters and getRequestOptions each locate the constructor on their
 * own, so neither depends on the other having run.
 */
package com.jetbrains.php.restClient.guzzle.extractors;

import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestObligatoryParameters;
import com.jetbrains.php.restClient.guzzle.GuzzleRequestOptions;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GuzzleSendMethodExtractor extends GuzzleBaseRequestExtractor {

  /**
   * Only a request object traced back to this constructor is read. A request built any other way
   * yields no parameters.
   */
  private static final String REQUEST_CONSTRUCTOR_FQN = "\\GuzzleHttp\\Psr7\\Request.__construct";

  @Nullable
  @Override
  public GuzzleRequestObligatoryParameters extractObligatoryParameters(@NotNull MethodReference methodReference) {
    NewExpression requestInitialisationExpression = findInitialisationExpression(
        methodReference.getParameter(0),
        REQUEST_CONSTRUCTOR_FQN
    );
    // A null lookup means argument 0 could not be matched to a Request constructor, so there is
    // nothing to read the method or URI from.
    if (requestInitialisationExpression == null) {
      return null;
    }

    String method = extractHttpMethod(requestInitialisationExpression.getParameter(0));
    if (method == null) {
      return null;
    }

    // The URI is the constructor's second argument, while the options used alongside it are send's
    // own argument 1.
    URL url = extractUrl(
        requestInitialisationExpression.getParameter(1),
        methodReference.getClassReference(),
        methodReference.getParameter(1)
    );
    if (url == null) {
      return null;
    }

    return new GuzzleRequestObligatoryParameters(method, url);
  }

  @NotNull
  @Override
  GuzzleRequestOptions getRequestOptions(@NotNull MethodReference methodReference) {
    GuzzleRequestOptions methodOptions = extractRequestOptions(methodReference.getParameter(1));

    NewExpression requestInitialisation = findInitialisationExpression(methodReference.getParameter(0), REQUEST_CONSTRUCTOR_FQN);
    GuzzleRequestOptions.HeadersOptions requestHeaders = extractHeadersFromRequest(requestInitialisation);
    String requestBody = extractBodyFromRequest(requestInitialisation);

    // Without send options, only the constructor's headers and body survive: auth and JSON body
    // are null, and the query is empty. Otherwise the constructor body wins over the options body.
    // For example, new Request('POST', $u, [], 'a') sent with ['body' => 'b'] yields 'a'.
    return methodOptions == null ? new GuzzleRequestOptions(
        null,
        requestHeaders,
        Collections.emptyList(),
        requestBody,
        null
    ) : new GuzzleRequestOptions(
        methodOptions.getAuthOptions(),
        mergeHeaders(requestHeaders, methodOptions.getHeaders()),
        methodOptions.getQuery(),
        requestBody != null ? requestBody : methodOptions.getBody(),
        methodOptions.getJsonBody()
    );
  }

  @NotNull
  private static GuzzleRequestOptions.HeadersOptions mergeHeaders(@NotNull GuzzleRequestOptions.HeadersOptions requestHeaders,
                                                                  @NotNull GuzzleRequestOptions.HeadersOptions methodHeaders) {
    // This is an identity check against the shared EMPTY instance. An equal but separately built
    // empty HeadersOptions still goes through the merge below.
    if (requestHeaders == GuzzleRequestOptions.HeadersOptions.EMPTY) {
      return methodHeaders;
    }

    if (methodHeaders == GuzzleRequestOptions.HeadersOptions.EMPTY) {
      return requestHeaders;
    }

    // headers given to the method replace those of the request with the same name
    MultiMap<String, String> headers = new MultiMap<>(requestHeaders.getHeaders());
    for (Map.Entry<String, Collection<String>> methodHeader : methodHeaders.getHeaders().entrySet()) {
      headers.put(methodHeader.getKey(), methodHeader.getValue());
    }

    // The defaults-disabled flag is taken only from the method headers.
    return new GuzzleRequestOptions.HeadersOptions(headers, methodHeaders.isDefaultDisabled());
  }

  @NotNull
  private static GuzzleRequestOptions.HeadersOptions extractHeadersFromRequest(@Nullable NewExpression request) {
    // Headers are argument 2 of the Request constructor. A missing constructor gives EMPTY, which
    // mergeHeaders treats as "nothing to merge".
    return request == null ? GuzzleRequestOptions.HeadersOptions.EMPTY : extractHeaders(request.getParameter(2));
  }

  @Nullable
  private static String extractBodyFromRequest(@Nullable NewExpression request) {
    // Body is argument 3. Null lets getRequestOptions fall back to the body from send's options.
    return request == null ? null : getContent(request.getParameter(3));
  }
}

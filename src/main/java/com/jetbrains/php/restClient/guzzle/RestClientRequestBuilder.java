package com.jetbrains.php.restClient.guzzle;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the HTTP client's request from a Guzzle call as Guzzle would send it: the options of the call win over the client's (its
 * constructor options), except that headers are merged, the call's replacing the client's of the same name.
 */
public final class RestClientRequestBuilder {
  private RestClientRequestBuilder() {
  }

  public static @NotNull RestClientRequest build(@NotNull GuzzleRequestObligatoryParameters parameters,
                                                 @Nullable GuzzleRequestOptions requestOptions,
                                                 @Nullable GuzzleRequestOptions clientOptions) {
    RestClientRequest request = new RestClientRequest();
    // The call may write the method in any case, so "post" becomes POST.
    request.httpMethod = StringUtil.toUpperCase(parameters.getHttpMethod());

    URL url = parameters.getUrl();
    request.url = url.getProtocol() + "://" + StringUtil.notNullize(url.getAuthority()) + url.getPath();
    // The query option replaces the query of the URI.
    List<Pair.NonNull<String, String>> queryOption = requestOptions != null && !requestOptions.getQuery().isEmpty()
                                                     ? requestOptions.getQuery()
                                                     : clientOptions != null ? clientOptions.getQuery() : List.of();
    // An empty query list in the call counts as unset and falls back to the client's. Only when
    // both are empty is the URL's own query parsed.
    for (Pair.NonNull<String, String> parameter : queryOption.isEmpty() ? parseQueryString(rawQuery(url)) : queryOption) {
      request.parameters.add(Pair.create(parameter.first, parameter.second));
    }

    // Without request options the call has no headers, and the client defaults stay on.
    GuzzleRequestOptions.HeadersOptions requestHeaders =
      requestOptions != null ? requestOptions.getHeaders() : GuzzleRequestOptions.HeadersOptions.EMPTY;
    // Client headers go first so that call headers can replace them.
    if (clientOptions != null && !requestHeaders.isDefaultDisabled()) {
      addHeaders(request, clientOptions.getHeaders());
    }
    // A call header drops every client header with the same name, compared without case, so
    // "accept" in the call replaces the client's "Accept".
    for (String name : requestHeaders.getHeaders().keySet()) {
      request.headers.removeIf(header -> header.first.equalsIgnoreCase(name));
    }
    addHeaders(request, requestHeaders);

    // Auth comes whole from one side: the call's if set, otherwise the client's.
    GuzzleRequestOptions.AuthOptions auth = requestOptions != null && requestOptions.getAuthOptions() != null
                                            ? requestOptions.getAuthOptions()
                                            : clientOptions != null ? clientOptions.getAuthOptions() : null;
    if (auth != null) {
      request.authData = new RestClientRequest.AuthData(auth.getScheme(), auth.getUsername(), auth.getPassword());
    }

    // A json body from either side wins over any plain body, even a plain body given in the call
    // itself.
    String json = firstNotNull(requestOptions, clientOptions, true);
    if (json != null) {
      request.textToSend = json;
      // The json option sends application/json unless a Content-Type is given.
      if (!ContainerUtil.exists(request.headers, header -> header.first.equalsIgnoreCase("Content-Type"))) {
        request.headers.add(Pair.create("Content-Type", "application/json"));
      }
    }
    else {
      // Null when neither side has a body.
      request.textToSend = firstNotNull(requestOptions, clientOptions, false);
    }
    return request;
  }

  /**
   * Splits a query string such as "a=1&amp;b=2" into decoded name and value pairs; a name without '=' gets an empty value.
   */
  public static @NotNull List<Pair.NonNull<String, String>> parseQueryString(@Nullable String query) {
    List<Pair.NonNull<String, String>> result = new ArrayList<>();
    // Null or empty input gives an empty, new, mutable list.
    if (StringUtil.isEmpty(query)) return result;
    // A leading '?' is allowed. Empty pieces, as in "a=1&&b=2", are skipped.
    for (String parameter : StringUtil.trimStart(query, "?").split("&")) {
      if (parameter.isEmpty()) continue;
      int eq = parameter.indexOf('=');
      // Only the first '=' splits the piece, so "a=b=c" gives a and "b=c".
      String name = decode(eq < 0 ? parameter : parameter.substring(0, eq));
      String value = eq < 0 ? "" : decode(parameter.substring(eq + 1));
      result.add(Pair.createNonNull(name, value));
    }
    return result;
  }

  private static @Nullable String rawQuery(@NotNull URL url) {
    try {
      // The raw query keeps its percent-escapes, so each piece is decoded only once, in
      // parseQueryString.
      return url.toURI().getRawQuery();
    }
    catch (URISyntaxException e) {
      // A URL that is not a valid URI still yields its query as written.
      return url.getQuery();
    }
  }

  private static @NotNull String decode(@NotNull String text) {
    try {
      // '+' decodes to a space, as in form encoding.
      return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      // A malformed escape such as "%zz" leaves the text undecoded rather than failing the whole
      // request.
      return text;
    }
  }

  private static void addHeaders(@NotNull RestClientRequest request, @NotNull GuzzleRequestOptions.HeadersOptions headers) {
    for (Map.Entry<String, Collection<String>> header : headers.getHeaders().entrySet()) {
      for (String value : header.getValue()) {
        request.headers.add(Pair.create(header.getKey(), value));
      }
    }
  }

  private static @Nullable String firstNotNull(@Nullable GuzzleRequestOptions requestOptions,
                                               @Nullable GuzzleRequestOptions clientOptions,
                                               boolean json) {
    // The call's options are tried before the client's.
    for (GuzzleRequestOptions options : new GuzzleRequestOptions[]{requestOptions, clientOptions}) {
      if (options == null) continue;
      String body = json ? options.getJsonBody() : options.getBody();
      if (body != null) return body;
    }
    return null;
  }
}

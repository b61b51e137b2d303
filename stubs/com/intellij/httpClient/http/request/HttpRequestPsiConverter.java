// Stand-in for the HTTP client plug-in's HttpRequestPsiConverter: writes a request as HTTP request file text and reads one back.
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

public final class HttpRequestPsiConverter {
  private static final Set<String> METHODS = Set.of("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT", "PATCH", "OPTIONS", "TRACE");
  private static final Set<String> AUTH_SCHEMES = Set.of("Basic", "Digest", "NTLM");

  private HttpRequestPsiConverter() { }

  /** The line that separates requests in a file. */
  public static @NotNull String getSeparator() { return "###"; }

  /** The request line, the headers (credentials as an Authorization header, cookies as a Cookie header), a blank line and the body. */
  public static @NotNull String toPsiHttpRequest(@NotNull RestClientRequest request) {
    StringBuilder text = new StringBuilder(request.httpMethod).append(' ').append(request.getURL()).append('\n');
    for (Pair<String, String> header : request.headers) text.append(header.first).append(": ").append(header.second).append('\n');
    if (request.authData != null) {
      text.append("Authorization: ").append(request.authData.getScheme()).append(' ').append(request.authData.getUsername()).append(' ')
        .append(request.authData.getPassword()).append('\n');
    }
    if (!request.biscuits.isEmpty()) {
      StringJoiner cookies = new StringJoiner("; ");
      for (RestClientRequest.Biscuit biscuit : request.biscuits) cookies.add(biscuit.getName() + "=" + biscuit.getValue());
      text.append("Cookie: ").append(cookies).append('\n');
    }
    if (request.textToSend != null && !request.textToSend.isEmpty()) text.append('\n').append(request.textToSend).append('\n');
    return text.toString();
  }

  /** Reads the request with its variables substituted; fails when it has no URL. */
  public static @NotNull RestClientRequest toRestClientRequest(@NotNull HttpRequest request, @NotNull HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    List<String> lines = substitutor.getValue(request.getText()).lines().toList();
    int i = 0;
    while (i < lines.size() && (lines.get(i).isBlank() || lines.get(i).startsWith("#") || lines.get(i).startsWith("//"))) i++;
    if (i == lines.size()) throw new HttpRequestValidationException("The request has no URL");
    String[] requestLine = lines.get(i++).trim().split("\\s+");
    RestClientRequest result = new RestClientRequest();
    int urlIndex = METHODS.contains(requestLine[0]) ? 1 : 0;
    if (urlIndex == 1) result.httpMethod = requestLine[0];
    if (requestLine.length <= urlIndex) throw new HttpRequestValidationException("The request has no URL");
    String url = requestLine[urlIndex];
    int query = url.indexOf('?');
    result.url = query < 0 ? url : url.substring(0, query);
    if (query >= 0) {
      for (String parameter : url.substring(query + 1).split("&")) {
        if (parameter.isEmpty()) continue;
        int eq = parameter.indexOf('=');
        result.parameters.add(Pair.create(decode(eq < 0 ? parameter : parameter.substring(0, eq)), eq < 0 ? null : decode(parameter.substring(eq + 1))));
      }
    }
    for (; i < lines.size() && !lines.get(i).isBlank(); i++) {
      String line = lines.get(i);
      int colon = line.indexOf(':');
      if (colon <= 0) throw new HttpRequestValidationException("Not a header: " + line);
      String name = line.substring(0, colon).trim();
      String value = line.substring(colon + 1).trim();
      String[] auth = value.split("\\s+");
      if (name.equalsIgnoreCase("Authorization") && auth.length == 3 && AUTH_SCHEMES.contains(auth[0])) {
        result.authData = new RestClientRequest.AuthData(auth[0], auth[1], auth[2]);
      }
      else {
        result.headers.add(Pair.create(name, value));
      }
    }
    StringBuilder body = new StringBuilder();
    for (i++; i < lines.size(); i++) body.append(lines.get(i)).append('\n');
    String text = body.toString().strip();
    result.textToSend = text.isEmpty() ? null : text;
    return result;
  }

  private static String decode(String text) { return URLDecoder.decode(text, StandardCharsets.UTF_8); }
}

// Stand-in for the HTTP client plug-in's RestClientRequest: an HTTP request to send (method, URL, query, headers, auth, body, cookies).
package com.intellij.httpClient.execution;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RestClientRequest {
  public @NotNull String httpMethod = "GET";
  /** The URL without the query parameters. */
  public @NotNull String url = "";
  /** The query parameters, in order. */
  public final @NotNull List<Pair<String, String>> parameters = new ArrayList<>();
  public final @NotNull List<Pair<String, String>> headers = new ArrayList<>();
  public @Nullable AuthData authData;
  public @Nullable String textToSend;
  public final @NotNull List<Biscuit> biscuits = new ArrayList<>();

  /** The query parameters URL-encoded as name=value pairs joined by &amp;; empty when there are none. */
  public @NotNull String createQueryString() {
    StringBuilder query = new StringBuilder();
    for (Pair<String, String> parameter : parameters) {
      if (query.length() > 0) query.append('&');
      query.append(URLEncoder.encode(parameter.first, StandardCharsets.UTF_8));
      if (parameter.second != null) query.append('=').append(URLEncoder.encode(parameter.second, StandardCharsets.UTF_8));
    }
    return query.toString();
  }

  /** The URL with the query parameters. */
  public @NotNull String getURL() {
    String query = createQueryString();
    if (query.isEmpty()) return url;
    return url + (url.contains("?") ? "&" : "?") + query;
  }

  /** The credentials of an authorization scheme (Basic, Digest, NTLM). */
  public static class AuthData {
    private final String myScheme;
    private final String myUsername;
    private final String myPassword;

    public AuthData(@NotNull String scheme, @NotNull String username, @NotNull String password) {
      myScheme = scheme;
      myUsername = username;
      myPassword = password;
    }

    public @NotNull String getScheme() { return myScheme; }

    public @NotNull String getUsername() { return myUsername; }

    public @NotNull String getPassword() { return myPassword; }

    @Override
    public boolean equals(Object o) {
      return o instanceof AuthData other && myScheme.equals(other.myScheme) && myUsername.equals(other.myUsername) && myPassword.equals(other.myPassword);
    }

    @Override
    public int hashCode() { return Objects.hash(myScheme, myUsername, myPassword); }
  }

  /** A cookie sent with the request. */
  public static class Biscuit {
    private String myName;
    private String myValue;
    private String myPath;
    private String myDomain;
    private long myDate;

    public String getName() { return myName; }

    public void setName(String name) { myName = name; }

    public String getValue() { return myValue; }

    public void setValue(String value) { myValue = value; }

    public String getPath() { return myPath; }

    public void setPath(String path) { myPath = path; }

    public String getDomain() { return myDomain; }

    public void setDomain(String domain) { myDomain = domain; }

    /** When the cookie expires (milliseconds since the epoch), or -1 for a session cookie. */
    public long getDate() { return myDate; }

    public void setDate(long date) { myDate = date; }
  }
}

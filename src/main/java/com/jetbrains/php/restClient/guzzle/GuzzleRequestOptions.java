package com.jetbrains.php.restClient.guzzle;

import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.MultiMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Guzzle request options read from a call or a client constructor: auth, headers, query, body and json.
 */
public final class GuzzleRequestOptions {
  /**
   * Null when these options give no auth; the builder then uses the client's auth, if any.
   */
  private final @Nullable AuthOptions myAuthOptions;
  private final @NotNull HeadersOptions myHeaders;
  /**
   * A list keeps the order and allows a name to repeat.
   */
  private final @NotNull List<Pair.NonNull<String, String>> myQuery;
  /**
   * The builder ignores this whenever either the call or the client has a json body.
   */
  private final @Nullable String myBody;
  private final @Nullable String myJsonBody;

  public GuzzleRequestOptions(@Nullable AuthOptions authOptions,
                              @NotNull HeadersOptions headers,
                              @NotNull List<Pair.NonNull<String, String>> query,
                              @Nullable String body,
                              @Nullable String jsonBody) {
    myAuthOptions = authOptions;
    myHeaders = headers;
    myQuery = query;
    myBody = body;
    myJsonBody = jsonBody;
  }

  public @Nullable AuthOptions getAuthOptions() {
    return myAuthOptions;
  }

  public @NotNull HeadersOptions getHeaders() {
    return myHeaders;
  }

  /**
   * The query parameters in order; empty when the options set none.
   */
  public @NotNull List<Pair.NonNull<String, String>> getQuery() {
    return myQuery;
  }

  public @Nullable String getBody() {
    return myBody;
  }

  /**
   * The body of the json option as JSON text.
   */
  public @Nullable String getJsonBody() {
    return myJsonBody;
  }

  /**
   * The auth option: user name, password and the scheme (Basic, Digest or NTLM).
   */
  public static final class AuthOptions {
    private final @NotNull String myUsername;
    private final @NotNull String myPassword;
    private final @NotNull String myScheme;

    public AuthOptions(@NotNull String username, @NotNull String password, @NotNull String scheme) {
      myUsername = username;
      myPassword = password;
      myScheme = scheme;
    }

    public @NotNull String getUsername() {
      return myUsername;
    }

    public @NotNull String getPassword() {
      return myPassword;
    }

    public @NotNull String getScheme() {
      return myScheme;
    }
  }

  /**
   * The headers option. Headers set to null turn off the client's default headers for the request (defaultDisabled).
   */
  public static final class HeadersOptions {
    /**
     * Holds no headers and leaves the defaults on. The builder uses it when the call has no
     * options.
     */
    public static final HeadersOptions EMPTY = new HeadersOptions(MultiMap.empty(), false);

    /**
     * One name may carry several values, and each becomes a separate header.
     */
    private final @NotNull MultiMap<String, String> myHeaders;
    /**
     * True when the call set headers to null; the client's headers are then left out entirely.
     */
    private final boolean myDefaultDisabled;

    public HeadersOptions(@NotNull MultiMap<String, String> headers, boolean defaultDisabled) {
      myHeaders = headers;
      myDefaultDisabled = defaultDisabled;
    }

    public @NotNull MultiMap<String, String> getHeaders() {
      return myHeaders;
    }

    public boolean isDefaultDisabled() {
      return myDefaultDisabled;
    }
  }
}

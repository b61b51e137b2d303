package com.jetbrains.php.restClient.guzzle;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.MultiMap;
import org.junit.jupiter.api.Test;

import java.net.URL;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** How a Guzzle call's options and its client's options make the request that is sent. */
class RestClientRequestBuilderTest {
  /**
   * Takes alternating names and values, kept in the order given, so an odd count fails. The
   * headers(true) form stands for a call whose headers are set to null.
   */
  private static GuzzleRequestOptions.HeadersOptions headers(boolean defaultDisabled, String... nameValues) {
    MultiMap<String, String> map = MultiMap.createLinked();
    for (int i = 0; i < nameValues.length; i += 2) map.putValue(nameValues[i], nameValues[i + 1]);
    return new GuzzleRequestOptions.HeadersOptions(map, defaultDisabled);
  }

  /**
   * Puts the arguments in the order auth, headers, query, body, json that the constructor takes.
   */
  private static GuzzleRequestOptions options(GuzzleRequestOptions.HeadersOptions headers, List<Pair.NonNull<String, String>> query,
                                              GuzzleRequestOptions.AuthOptions auth, String body, String json) {
    return new GuzzleRequestOptions(auth, headers, query, body, json);
  }

  @Test
  void theCallsOptionsWinAndHeadersAreMerged() throws Exception {
    GuzzleRequestOptions client = options(headers(false, "Accept", "text/plain", "X-Client", "1"), List.of(),
                                          new GuzzleRequestOptions.AuthOptions("anna", "secret", "Digest"), null, null);
    GuzzleRequestOptions call = options(headers(false, "accept", "application/json"), List.of(Pair.createNonNull("page", "2")),
                                        null, "a=1", null);
    // The call's options come before the client's.
    RestClientRequest request = RestClientRequestBuilder.build(
      new GuzzleRequestObligatoryParameters("post", new URL("https://api.example.org/items?page=1")), call, client);
    // A lower case method name is sent upper case.
    assertEquals("POST", request.httpMethod);
    // the query option replaces the query of the URI
    assertEquals("https://api.example.org/items?page=2", request.getURL());
    // Header names match without regard to case, so the call's "accept" replaces the client's
    // "Accept". The client's remaining headers come first. Auth set only on the client is kept.
    assertEquals(List.of(Pair.create("X-Client", "1"), Pair.create("accept", "application/json")), request.headers);
    assertEquals(new RestClientRequest.AuthData("Digest", "anna", "secret"), request.authData);
    assertEquals("a=1", request.textToSend);
  }

  @Test
  void headersSetToNullDropTheClientsHeadersAndJsonSetsItsContentType() throws Exception {
    GuzzleRequestOptions client = options(headers(false, "X-Client", "1"), List.of(), null, null, null);
    GuzzleRequestOptions call = options(headers(true), List.of(), null, "ignored", "{\"a\": 1}");
    RestClientRequest request = RestClientRequestBuilder.build(
      new GuzzleRequestObligatoryParameters("PUT", new URL("http://localhost:8080/x?q=a%20b")), call, client);
    // Rebuilding the query writes %20 as "+".
    assertEquals("http://localhost:8080/x?q=a+b", request.getURL());
    // With json set, the "ignored" body is dropped and a JSON content type is added. The client's
    // X-Client header is gone because the call's headers are disabled.
    assertEquals(List.of(Pair.create("Content-Type", "application/json")), request.headers);
    assertEquals("{\"a\": 1}", request.textToSend);
    assertNull(request.authData);
  }

  @Test
  void aQueryStringIsSplitAndDecoded() {
    // The leading "?" and the empty pair between "&&" are skipped. A name without "=" gets an
    // empty value. Splitting happens before decoding, so %3D stays in the value as "=".
    assertEquals(List.of(Pair.createNonNull("a", "1"), Pair.createNonNull("b c", ""), Pair.createNonNull("d", "x=y")),
                 RestClientRequestBuilder.parseQueryString("?a=1&b+c&&d=x%3Dy"));
    assertEquals(List.of(), RestClientRequestBuilder.parseQueryString(null));
  }
}

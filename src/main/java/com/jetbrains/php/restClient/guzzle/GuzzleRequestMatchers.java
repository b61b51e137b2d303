/*
 * Maps a Guzzle client call to the extractor that can read its request. A static, ordered list of
 * matcher–extractor pairs is built once. It covers request/requestAsync and send/sendAsync on the
 * client class and interface, plus get, head, post, put, delete and patch and their Async forms on
 * the client trait and client class. Each of those verb calls is bound to an extractor for its
 * HTTP verb. findRequestExtractor scans the list in order and returns the extractor of the first
 * pair whose matcher accepts the call.
 */
package com.jetbrains.php.restClient.guzzle;

import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.restClient.guzzle.extractors.GuzzleMagicMethodExtractor;
import com.jetbrains.php.restClient.guzzle.extractors.GuzzleRequestExtractor;
import com.jetbrains.php.restClient.guzzle.extractors.GuzzleRequestMethodExtractor;
import com.jetbrains.php.restClient.guzzle.extractors.GuzzleSendMethodExtractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GuzzleRequestMatchers {
  private static final String GUZZLE_HTTP_CLIENT_TRAIT = "\\GuzzleHttp\\ClientTrait";
  private static final String GUZZLE_HTTP_CLIENT = "\\GuzzleHttp\\Client";
  private static final String GUZZLE_HTTP_CLIENT_INTERFACE = "\\GuzzleHttp\\ClientInterface";

  /**
   * Built once when the class is initialized and shared by every lookup. The list order decides
   * which pair wins if more than one would match.
   */
  private static final List<GuzzleCallMapper> CALL_MAPPERS = createCallMappers();

  @NotNull
  private static List<GuzzleCallMapper> createCallMappers() {
    List<GuzzleCallMapper> result = new ArrayList<>();
    // One extractor instance serves the request mappers for both the client class and the
    // interface, and likewise for send below.
    GuzzleRequestMethodExtractor requestMethodExtractor = new GuzzleRequestMethodExtractor();
    result.add(mapper(requestMethodExtractor, GUZZLE_HTTP_CLIENT, "request", "requestAsync"));
    result.add(mapper(requestMethodExtractor, GUZZLE_HTTP_CLIENT_INTERFACE, "request", "requestAsync"));

    GuzzleSendMethodExtractor sendMethodExtractor = new GuzzleSendMethodExtractor();
    result.add(mapper(sendMethodExtractor, GUZZLE_HTTP_CLIENT, "send", "sendAsync"));
    result.add(mapper(sendMethodExtractor, GUZZLE_HTTP_CLIENT_INTERFACE, "send", "sendAsync"));

    // The verb shortcuts are registered for the trait and the client class but not for the
    // interface.
    result.addAll(createMagicMethodMappers(GUZZLE_HTTP_CLIENT_TRAIT));
    result.addAll(createMagicMethodMappers(GUZZLE_HTTP_CLIENT));

    return result;
  }

  @NotNull
  private static List<GuzzleCallMapper> createMagicMethodMappers(@NotNull String client) {
    return Arrays.asList(
      mapper(new GuzzleMagicMethodExtractor("GET"), client, "get", "getAsync"),
      mapper(new GuzzleMagicMethodExtractor("HEAD"), client, "head", "headAsync"),
      mapper(new GuzzleMagicMethodExtractor("POST"), client, "post", "postAsync"),
      mapper(new GuzzleMagicMethodExtractor("PUT"), client, "put", "putAsync"),
      mapper(new GuzzleMagicMethodExtractor("DELETE"), client, "delete", "deleteAsync"),
      mapper(new GuzzleMagicMethodExtractor("PATCH"), client, "patch", "patchAsync"));
  }

  @Nullable
  public static GuzzleRequestExtractor findRequestExtractor(@Nullable MethodReference methodReference) {
    for (GuzzleCallMapper mapper : CALL_MAPPERS) {
      if (mapper.myMatcher.matches(methodReference)) {
        return mapper.myExtractor;
      }
    }

    return null;
  }

  private static GuzzleCallMapper mapper(@NotNull GuzzleRequestExtractor extractor,
                                         @NotNull String className,
                                         String... methodNames) {
    // Wraps the class name and method names in a matcher and pairs it with the given extractor.
    return new GuzzleCallMapper(new GuzzleCallMatcher(className, methodNames), extractor);
  }

  /**
   * Immutable pair of a matcher and the extractor to use when that matcher accepts a call.
   */
  private static final class GuzzleCallMapper {
    @NotNull
    final GuzzleCallMatcher myMatcher;
    @NotNull
    final GuzzleRequestExtractor myExtractor;

    private GuzzleCallMapper(@NotNull GuzzleCallMatcher matcher, @NotNull GuzzleRequestExtractor extractor) {
      myMatcher = matcher;
      myExtractor = extractor;
    }
  }
}

// Stand-in for the IDE platform's RemoteDevProtocolUtil: builds and parses connection links ("key=value&..." after '#').
package com.intellij.remoteDev.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class RemoteDevProtocolUtil {
  public static final String GATEWAY_PREFIX = "jetbrains-gateway://connect#";
  public static final String HTTP_PREFIX_PROPERTY = "remoteDev.http.link.prefix";

  private RemoteDevProtocolUtil() { }

  public static String createGatewayUrl(Map<String, String> parameters) {
    return GATEWAY_PREFIX + toParamsString(parameters);
  }

  /** The web prefix comes from the system property remoteDev.http.link.prefix (a local server in runs and tests). */
  public static String createHttpUrl(Map<String, String> parameters) {
    return System.getProperty(HTTP_PREFIX_PROPERTY, "http://localhost/remoteDev#") + toParamsString(parameters);
  }

  public static String toParamsString(Map<String, String> parameters) {
    return parameters.entrySet().stream()
      .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
      .collect(Collectors.joining("&"));
  }

  public static Map<String, String> parseParamsString(String params) {
    Map<String, String> result = new LinkedHashMap<>();
    for (String part : params.split("&")) {
      if (part.isEmpty()) continue;
      int eq = part.indexOf('=');
      String key = eq < 0 ? part : part.substring(0, eq);
      String value = eq < 0 ? "" : part.substring(eq + 1);
      result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return result;
  }
}

/*
 * Holds an ordered list of name/value pairs for a URL query and renders them as UTF-8 URL-encoded
 * text. Instances are built by chained addParameter calls or by parse, and merged with unionWith.
 * They are read by name lookup, toMap or toString. Names may repeat, and the pairs keep insertion
 * order. EMPTY is a single shared instance returned by empty().
 */
package com.jetbrains.php.util;

import com.intellij.openapi.util.text.StringUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QueryString {

  public static final QueryString EMPTY = new QueryString();

  private static class Parameter {
    @NotNull
    private final String myName;
    @NotNull
    private final String myValue;

    Parameter(@NotNull String name, @NotNull String value) {
      myName = name;
      myValue = value;
    }

    @NotNull
    public String getName() {
      return myName;
    }

    @NotNull
    public String getValue() {
      return myValue;
    }
  }

  /**
   * Pairs stay in insertion order with duplicates allowed, and toString writes them in this order.
   */
  protected List<Parameter> myParameters = new ArrayList<Parameter>();

  @NotNull
  public QueryString addParameter(@NotNull final String name, @NotNull final String value) {
    myParameters.add(new Parameter(name, value));
    return this;
  }

  @NotNull
  public QueryString addParameter(@NotNull final String name) {
    return addParameter(name, "");
  }

  @Nullable
  public String getParameterValue(@NotNull final String parameterName) {
    // Returns the first match, so later duplicates are never seen here. Null means the name is
    // absent, while "" means it is present without a value.
    for (Parameter parameter : myParameters) {
      if (parameterName.equals(parameter.getName())) {
        return parameter.getValue();
      }
    }
    return null;
  }

  @NotNull
  public QueryString unionWith(@NotNull final QueryString queryString) {
    // Appends rather than replaces, so a name present in both objects ends up twice.
    for (Parameter parameter : queryString.myParameters) {
      addParameter(parameter.getName(), parameter.getValue());
    }
    return this;
  }

  @Override
  @NotNull
  public final String toString() {
    final StringBuilder result = new StringBuilder();
    Iterator<Parameter> nameValueIterator = myParameters.iterator();
    while (nameValueIterator.hasNext()) {
      final Parameter nameValue = nameValueIterator.next();
      // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26".
      final String encodedName = URLEncoder.encode(nameValue.getName(), StandardCharsets.UTF_8);
      result.append(encodedName);
      final String value = nameValue.getValue();
      // Blank values drop the "=" entirely, so ("a",""), ("b"," ") and ("c","1") render as
      // "a&b&c=1".
      if (!StringUtil.isEmptyOrSpaces(value)) {
        String encodedParameterValue = URLEncoder.encode(value, StandardCharsets.UTF_8);
        result.append("=").append(encodedParameterValue);
      }
      // The separator goes only between pairs, never after the last one.
      if (nameValueIterator.hasNext()) {
        result.append("&");
      }
    }
    return result.toString();
  }

  @NotNull
  public final Map<String, String> toMap() {
    final Map<String, String> map = new HashMap<String, String>();
    for (Parameter parameter : myParameters) {
      // Later duplicates overwrite earlier ones here, unlike getParameterValue, which returns the
      // first.
      map.put(parameter.getName(), parameter.getValue());
    }
    return map;
  }

  public boolean isEmpty() {
    return myParameters.isEmpty();
  }

  /**
   * Parses string into QueryString object for the given query string
   *
   * @param input query string to parse
   * @return parsed query string
   */
  @NotNull
  public static QueryString parse(@NotNull final String input) {
    final QueryString result = new QueryString();
    final List<String> nameValueList = StringUtil.split(input, "&");
    for (String nameValue : nameValueList) {
      // The value is split at the first "=" only, so "a=b=c" gives name "a" and value "b=c".
      // Nothing is URL-decoded.
      final int equalityPosition = nameValue.indexOf("=");
      // Tracing "x=1&flag&=v" gives x to "1" and flag to "". The "=v" piece is dropped because its
      // "=" sits at position 0, leaving an empty name.
      if (equalityPosition == -1) {
        result.addParameter(nameValue);
      }
      else if (equalityPosition > 0) {
        final String name = nameValue.substring(0, equalityPosition);
        final String value = nameValue.substring(equalityPosition + 1);
        result.addParameter(name, value);
      }
    }
    return result;
  }

  /**
   * Returns empty query string
   */
  public static QueryString empty() {
    return EMPTY;
  }
}

// Stand-in for the IDE platform's CharFilter: accepts or rejects characters.
package com.intellij.openapi.util.text;

@FunctionalInterface
public interface CharFilter {
  CharFilter WHITESPACE_FILTER = Character::isWhitespace;
  CharFilter NOT_WHITESPACE_FILTER = ch -> !Character.isWhitespace(ch);

  boolean accept(char ch);
}

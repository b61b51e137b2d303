// Stand-in for the IDE platform's Matcher: tells whether a name matches.
package com.intellij.util.text;

public interface Matcher {
  boolean matches(String name);
}

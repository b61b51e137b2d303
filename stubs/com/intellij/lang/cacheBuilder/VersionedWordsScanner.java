// Stand-in for the IDE platform's VersionedWordsScanner: a words scanner with a version of its rules.
package com.intellij.lang.cacheBuilder;

public abstract class VersionedWordsScanner implements WordsScanner {
  public int getVersion() { return 0; }
}

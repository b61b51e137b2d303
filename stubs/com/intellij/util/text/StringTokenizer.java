// Stand-in for the IDE platform's StringTokenizer: splits a string at any of the delimiter characters.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class StringTokenizer implements Iterator<String> {
  private final String myText;
  private final String myDelimiters;
  private final boolean myReturnDelimiters;
  private int myPosition;

  public StringTokenizer(@NotNull String str) { this(str, " \t\n\r\f", false); }

  public StringTokenizer(@NotNull String str, @NotNull String delim) { this(str, delim, false); }

  public StringTokenizer(@NotNull String str, @NotNull String delim, boolean returnDelims) {
    myText = str;
    myDelimiters = delim;
    myReturnDelimiters = returnDelims;
  }

  private boolean isDelimiter(char c) { return myDelimiters.indexOf(c) >= 0; }

  private int skipDelimiters(int position) {
    if (myReturnDelimiters) return position;
    while (position < myText.length() && isDelimiter(myText.charAt(position))) position++;
    return position;
  }

  public boolean hasMoreTokens() { return skipDelimiters(myPosition) < myText.length(); }

  public @NotNull String nextToken() {
    int start = skipDelimiters(myPosition);
    if (start >= myText.length()) throw new NoSuchElementException();
    int end = start;
    if (myReturnDelimiters && isDelimiter(myText.charAt(start))) {
      end = start + 1;
    }
    else {
      while (end < myText.length() && !isDelimiter(myText.charAt(end))) end++;
    }
    myPosition = end;
    return myText.substring(start, end);
  }

  public int countTokens() {
    int saved = myPosition;
    int count = 0;
    while (hasMoreTokens()) {
      nextToken();
      count++;
    }
    myPosition = saved;
    return count;
  }

  /** Where the next token search starts: the length of the text read so far. */
  public int getCurrentPosition() { return myPosition; }

  @Override
  public boolean hasNext() { return hasMoreTokens(); }

  @Override
  public String next() { return nextToken(); }
}

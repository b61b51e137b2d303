/*
 * Represents a hook name as a normalized sequence of literal string parts and expression parts,
 * such as 'foo_' . $bar. The constructor merges adjacent literals through
 * WPHookNamePart.normalize. When the result is exactly one literal, it caches that text so callers
 * can treat the name as a plain string. Equality and hashing use both the parts and the cached
 * text, so names whose literals were split differently compare equal once normalized.
 */
package com.jetbrains.php.wordpress.hooks;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WPHookName {
  private final List<WPHookNamePart> myParts;
  private final String myPureStringText;

  public WPHookName(@NotNull final List<WPHookNamePart> parts) {
    myParts = WPHookNamePart.normalize(parts);

    // A single literal part yields the pure text; an empty list, or any list holding an expression
    // part, leaves it null.
    if (myParts.size() == 1 && myParts.get(0).isStringValue()) {
      myPureStringText = myParts.get(0).getText();
    }
    else {
      myPureStringText = null;
    }
  }

  public boolean isPureString() {
    return myPureStringText != null;
  }

  public String getPureStringText() {
    return myPureStringText;
  }

  public List<WPHookNamePart> getParts() {
    return myParts;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WPHookName name = (WPHookName)o;

    if (myPureStringText != null ? !myPureStringText.equals(name.myPureStringText) : name.myPureStringText != null)
      return false;
    if (!myParts.equals(name.myParts)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myParts.hashCode();
    result = 31 * result + (myPureStringText != null ? myPureStringText.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder
      sb = new StringBuilder("WPHookNamePart{");
    final String text = getPureStringText();
    if (text != null) {
      sb.append(text);
    }
    else {
      for (WPHookNamePart part : myParts) {
        sb.append('\'').append(part.getText()).append("'(").append(part.isStringValue() ? "string" : "expr").append(") ");
      }
    }
    sb.append('}');
    return sb.toString();
  }
}

/*
 * Holds one piece of a hook name, either literal string text or the text of an expression, with
 * value equality on both fields. WPHookName relies on the static normalize step for a canonical
 * shape: runs of adjacent literals are joined into one part, and expression parts keep their
 * places.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class WPHookNamePart {
  private final String myText;
  private final boolean isStringValue;

  WPHookNamePart(@NotNull final String text, boolean stringValue) {
    myText = text;
    this.isStringValue = stringValue;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  /**
   * Is true if this part is a string, not an expression. Eg, hook 'foo_' . $bar will be represented as two parts, with isString true and false
   * correspondingly
   *
   * @return as described above
   */
  public boolean isStringValue() {
    return isStringValue;
  }

  /**
   * Walks the parts in order, accumulating literal text until an expression or the end is reached,
   * then emits the accumulated text as one literal part. Empty literal runs are dropped, so
   * ['foo', '_', $bar, ''] becomes ['foo_', $bar]. The returned list is unmodifiable.
   */
  static List<WPHookNamePart> normalize(final List<? extends WPHookNamePart> parts) {
    List<WPHookNamePart> result = new ArrayList<WPHookNamePart>();
    String currentStringName = null;
    for (WPHookNamePart part : parts) {
      if (part.isStringValue()) {
        currentStringName = currentStringName == null ? part.getText() : (currentStringName + part.getText());
      }
      else {
        // Flushing before adding the expression keeps the literal ahead of it in the result.
        if (!StringUtil.isEmpty(currentStringName)) {
          result.add(new WPHookNamePart(currentStringName, true));
          currentStringName = null;
        }
        result.add(part);
      }
    }
    // Emits a trailing literal run that no expression followed.
    if (!StringUtil.isEmpty(currentStringName)) {
      result.add(new WPHookNamePart(currentStringName, true));
    }
    return Collections.unmodifiableList(result);
  }

  @Override
  public String toString() {
    @NonNls final StringBuilder
      sb = new StringBuilder("WPHookNamePart{");
    sb.append("'").append(myText).append('\'');
    sb.append("(").append(isStringValue ? "string" : "expression");
    sb.append(")}");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof WPHookNamePart)) return false;

    WPHookNamePart part = (WPHookNamePart)o;

    if (isStringValue != part.isStringValue) return false;
    if (!myText.equals(part.myText)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myText.hashCode();
    result = 31 * result + (isStringValue ? 1 : 0);
    return result;
  }
}

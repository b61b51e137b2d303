// Stand-in for the IDE platform regexp plug-in's RegExpGroup: a node of a parsed regular expression.
package org.intellij.lang.regexp.psi;

public interface RegExpGroup extends RegExpElement {
  /** Whether the group captures: a plain "(...)" or a named group, not "(?:...)", a look-around or an option group. */
  default boolean isCapturing() {
    String text = getText();
    return !text.startsWith("(?") || getGroupName() != null;
  }

  /** The name of a named group ("(?<name>...)", "(?P<name>...)" or "(?'name'...)"), or null. */
  default @org.jetbrains.annotations.Nullable String getGroupName() {
    String text = getText();
    int start;
    char close;
    if (text.startsWith("(?P<")) { start = 4; close = '>'; }
    else if (text.startsWith("(?<") && text.length() > 3 && text.charAt(3) != '=' && text.charAt(3) != '!') { start = 3; close = '>'; }
    else if (text.startsWith("(?'")) { start = 3; close = '\''; }
    else return null;
    int end = text.indexOf(close, start);
    return end > start ? text.substring(start, end) : null;
  }
}

// Stand-in for the platform's YAML plug-in: a plain, quoted or block scalar.
package org.jetbrains.yaml.psi;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class YAMLScalar extends YAMLValue {
  public YAMLScalar(@NotNull ASTNode node) { super(node); }

  /** The scalar's value: quotes removed and escapes resolved, a block scalar's lines without their indentation. */
  public @NotNull String getTextValue() {
    String text = getText();
    if (text.isEmpty()) return text;
    char first = text.charAt(0);
    if (first == '\'') {
      return text.substring(1, text.length() > 1 && text.endsWith("'") ? text.length() - 1 : text.length()).replace("''", "'");
    }
    if (first == '"') {
      String body = text.substring(1, text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length());
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < body.length(); i++) {
        char c = body.charAt(i);
        if (c != '\\' || i + 1 >= body.length()) { result.append(c); continue; }
        char next = body.charAt(++i);
        result.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
      }
      return result.toString();
    }
    if (first == '|' || first == '>') {
      String[] lines = text.split("\n", -1);
      int indent = Integer.MAX_VALUE;
      for (int i = 1; i < lines.length; i++) {
        String line = lines[i];
        if (line.isBlank()) continue;
        indent = Math.min(indent, line.length() - line.stripLeading().length());
      }
      StringBuilder result = new StringBuilder();
      for (int i = 1; i < lines.length; i++) {
        String line = lines[i].length() >= indent ? lines[i].substring(indent) : lines[i].strip();
        if (i > 1) result.append(first == '|' ? "\n" : " ");
        result.append(line);
      }
      return result.toString();
    }
    return text;
  }
}

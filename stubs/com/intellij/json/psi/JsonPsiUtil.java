// Stand-in for the IDE platform's JsonPsiUtil: helpers over JSON properties and string literals.
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class JsonPsiUtil {
  private JsonPsiUtil() { }

  /** Whether the element is the name of its property. */
  public static boolean isPropertyKey(@Nullable PsiElement element) {
    PsiElement parent = element == null ? null : element.getParent();
    return parent instanceof JsonProperty && element == ((JsonProperty)parent).getNameElement();
  }

  /** Whether the element is the value of its property. */
  public static boolean isPropertyValue(@Nullable PsiElement element) {
    PsiElement parent = element == null ? null : element.getParent();
    return parent instanceof JsonProperty && element == ((JsonProperty)parent).getValue();
  }

  /** The text without its surrounding quotes (double or single); an unterminated quote keeps the text after it. */
  public static @NotNull String stripQuotes(@NotNull String text) {
    if (!text.isEmpty()) {
      char first = text.charAt(0);
      if (first == '"' || first == '\'') {
        // Unlike the platform, an escaped closing quote still ends the text here: "ab\" gives ab\
        // in this stub, where the platform keeps the escaped quote and gives ab\".
        int end = text.length() > 1 && text.charAt(text.length() - 1) == first ? text.length() - 1 : text.length();
        return text.substring(1, end);
      }
    }
    return text;
  }

  static @NotNull String unescape(@NotNull String text) {
    if (text.indexOf('\\') < 0) return text;
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= text.length()) {
        result.append(c);
        continue;
      }
      char next = text.charAt(++i);
      switch (next) {
        case 'n': result.append('\n'); break;
        case 't': result.append('\t'); break;
        case 'r': result.append('\r'); break;
        case 'b': result.append('\b'); break;
        case 'f': result.append('\f'); break;
        case 'u':
          if (i + 4 < text.length()) {
            try {
              result.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
              i += 4;
              break;
            }
            catch (NumberFormatException ignored) {
            }
          }
          result.append(next);
          break;
        default: result.append(next);
      }
    }
    return result.toString();
  }

  /** Adds the property as the object's first or last one, with the comma that separates it; returns the added property. */
  public static @NotNull PsiElement addProperty(@NotNull JsonObject object, @NotNull JsonProperty property, boolean first) {
    List<JsonProperty> properties = object.getPropertyList();
    JsonElementGenerator generator = new JsonElementGenerator(object.getProject());
    if (properties.isEmpty()) {
      PsiElement closing = object.getNode().findChildByType(JsonElementTypes.R_CURLY).getPsi();
      return object.addBefore(property, closing);
    }
    if (first) {
      JsonProperty firstProperty = properties.get(0);
      PsiElement added = object.addBefore(property, firstProperty);
      object.addAfter(generator.createComma(), added);
      return added;
    }
    JsonProperty lastProperty = properties.get(properties.size() - 1);
    PsiElement comma = object.addAfter(generator.createComma(), lastProperty);
    return object.addAfter(property, comma);
  }

  /** The names of the other properties of the property's object. */
  public static @NotNull Set<String> getOtherSiblingPropertyNames(@Nullable JsonProperty property) {
    Set<String> result = new LinkedHashSet<>();
    if (property != null && property.getParent() instanceof JsonObject) {
      for (JsonProperty sibling : ((JsonObject)property.getParent()).getPropertyList()) {
        if (sibling != property) result.add(sibling.getName());
      }
    }
    return result;
  }
}

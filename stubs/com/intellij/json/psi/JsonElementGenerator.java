// Stand-in for the IDE platform's JsonElementGenerator: makes JSON elements by parsing small pieces of text.
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public class JsonElementGenerator {
  private final Project myProject;

  public JsonElementGenerator(@NotNull Project project) { myProject = project; }

  private @NotNull PsiFile createDummyFile(@NotNull String content) {
    PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("dummy.json", JsonLanguage.INSTANCE, content);
    if (file == null) throw new IllegalStateException("cannot parse JSON: " + content);
    return file;
  }

  /** The value written as the text, e.g. {@code {}} or {@code "x"}. */
  @SuppressWarnings("unchecked")
  public @NotNull <T extends JsonValue> T createValue(@NotNull String content) {
    JsonValue value = ((JsonFile)createDummyFile(content)).getTopLevelValue();
    if (value == null) throw new IllegalStateException("not a JSON value: " + content);
    return (T)value;
  }

  /** An object with the given content between its braces. */
  public @NotNull JsonObject createObject(@NotNull String content) { return createValue("{" + content + "}"); }

  /** A property of the name (quoted here) with the value written as the text. */
  public @NotNull JsonProperty createProperty(@NotNull String name, @NotNull String value) {
    JsonObject object = createObject("\"" + escape(name) + "\": " + value);
    JsonProperty property = PsiTreeUtil.findChildOfType(object, JsonProperty.class);
    if (property == null) throw new IllegalStateException("not a JSON property value: " + value);
    return property;
  }

  /** A string literal holding the unquoted text. */
  public @NotNull JsonStringLiteral createStringLiteral(@NotNull String unescapedContent) {
    return createValue("\"" + escape(unescapedContent) + "\"");
  }

  public @NotNull PsiElement createComma() {
    JsonArray array = createValue("[1, 2]");
    return array.getNode().findChildByType(JsonElementTypes.COMMA).getPsi();
  }

  /**
   * Escapes only backslashes and double quotes, so a newline stays raw; the platform's generator
   * also escapes control characters.
   */
  private static String escape(String text) { return text.replace("\\", "\\\\").replace("\"", "\\\""); }
}

package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the doc comment of a function up to date with its signature: an "@param" tag is added for each parameter
 * the comment does not document, and an "@return" tag when the function declares a return type (not for abstract
 * methods unless asked) and the comment has none. Existing text and tags are kept.
 */
public class PhpFunctionDocCommentUpdater {
  private final Project myProject;
  private final PhpDocComment myOriginal;
  private final boolean myAddReturnTag;

  public PhpFunctionDocCommentUpdater(@NotNull Project project, @NotNull PhpDocComment original, boolean addReturnTag) {
    myProject = project;
    myOriginal = original;
    myAddReturnTag = addReturnTag;
  }

  private static @NotNull String typeText(@NotNull PhpType type) {
    String text = type.toStringResolved();
    return text.isEmpty() ? "mixed" : text.replace("\\int", "int").replace("\\string", "string").replace("\\float", "float")
      .replace("\\bool", "bool").replace("\\array", "array").replace("\\null", "null").replace("\\mixed", "mixed")
      .replace("\\callable", "callable").replace("\\iterable", "iterable").replace("\\object", "object").replace("\\void", "void");
  }

  /** The updated comment, or null when the comment already documents the whole signature. */
  public @Nullable PhpDocComment constructUpdatedComment() {
    if (!(myOriginal.getOwner() instanceof Function)) return null;
    Function function = (Function)myOriginal.getOwner();
    List<String> lines = new ArrayList<>();
    for (Parameter parameter : function.getParameters()) {
      if (myOriginal.getParamTagByName(parameter.getName()) == null) {
        lines.add("@param " + typeText(parameter.getDeclaredType()) + " " + (parameter.isVariadic() ? "..." : "") + "$" + parameter.getName());
      }
    }
    PhpType returnType = function.getDeclaredType();
    if (myAddReturnTag && myOriginal.getReturnTag() == null && !returnType.isEmpty() && !returnType.getTypes().contains(PhpType._VOID)) {
      lines.add("@return " + typeText(returnType));
    }
    if (lines.isEmpty()) return null;
    String text = myOriginal.getText().trim();
    String head = text.substring(0, text.length() - 2).replaceAll("[\\s*]*$", "");
    StringBuilder builder = new StringBuilder(head.startsWith("/**") && head.length() == 3 ? "/**" : head);
    for (String line : lines) builder.append("\n * ").append(line);
    builder.append("\n */");
    return PhpPsiElementFactory.createFromText(myProject, PhpDocComment.class, builder + "\nfunction dummy() {}");
  }
}

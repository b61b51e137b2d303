package com.jetbrains.twig.elements;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.twig.TwigLanguage;
import com.jetbrains.twig.TwigTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates Twig PSI elements by parsing small generated templates, for renames and edits.
 */
public final class TwigElementFactory {
  private TwigElementFactory() {
  }

  /** The first element of the given type in the parsed text, or null. */
  public static @Nullable PsiElement createPsiElement(@NotNull Project project, @NotNull String text, @NotNull IElementType type) {
    // The file exists only in memory, and its language is given directly rather than taken from
    // the name.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.twig", TwigLanguage.INSTANCE, text);
    return file == null ? null : find(file, type);
  }

  private static @Nullable PsiElement find(@NotNull PsiElement element, @NotNull IElementType type) {
    // The search goes depth first and checks a node before its children, so the first match in
    // document order wins.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Elements without an AST node do not match, but their children are still searched.
      if (child.getNode() != null && child.getNode().getElementType() == type) return child;
      PsiElement found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }

  /** A variable reference with the given name. */
  public static @NotNull PsiElement createVariable(@NotNull Project project, @NotNull String name) {
    // The name is parsed inside a print block. A name that yields no variable reference throws
    // instead of returning null.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.twig", TwigLanguage.INSTANCE, "{{ " + name + " }}");
    TwigVariableReference variable = PsiTreeUtil.findChildOfType(file, TwigVariableReference.class);
    if (variable == null) throw new IllegalArgumentException("not a variable name: " + name);
    return variable;
  }

  /** The name token of a field access, as "name" in "a.name". */
  public static @NotNull PsiElement createFieldIdentifier(@NotNull Project project, @NotNull String name) {
    TwigFieldReference field = PsiTreeUtil.findChildOfType(
      PsiFileFactory.getInstance(project).createFileFromText("dummy.twig", TwigLanguage.INSTANCE, "{{ a." + name + " }}"), TwigFieldReference.class);
    if (field == null || field.getLastChild() == null) throw new IllegalArgumentException("not a field name: " + name);
    return field.getLastChild();
  }

  /** The string text of a field access with brackets, as "name" in "a['name']". */
  public static @NotNull PsiElement createFieldNameText(@NotNull Project project, @NotNull String name) {
    // The name is placed between single quotes, and the first string text in the template is
    // returned.
    PsiElement text = createPsiElement(project, "{{ a['" + name + "'] }}", TwigTokenTypes.STRING_TEXT);
    if (text == null) throw new IllegalArgumentException("not a field name: " + name);
    return text;
  }
}

/*
 * Helpers for PHP UML diagrams. createInheritanceBetween edits the child class's PSI so that it
 * extends or implements a parent. It first uses isInheritor to refuse a link that already exists
 * in either direction, and it reports a refusal as a localized message or success as null. getFQN
 * and getDirectory map diagram elements to names and folders. The attribute helpers look up colors
 * in the editor color scheme and apply them to node text only while diagram syntax highlighting is
 * on.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpAliasImporter;
import com.jetbrains.php.refactoring.extract.extractInterface.PhpExtractInterfaceProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUmlUtil {

  private PhpUmlUtil() {
  }

  @Nullable
  public static String createInheritanceBetween(final PhpClass child, final PhpClass parent) throws IncorrectOperationException {
    // Both directions are tested, so a repeated link and an inheritance cycle are both refused.
    if (isInheritor(parent, child) || isInheritor(child, parent)) {
      return PhpBundle.message("relationship.already.exists", child.getName(), parent.getName());
    }
    if (parent.isFinal()) {
      return PhpBundle.message("final.class.cant.be.inherited", parent.getName());
    }
    // The reference holds only the parent's short name, and its text is what goes into the extends
    // clause.
    ClassReference ref = PhpPsiElementFactory.createClassReference(child.getProject(), parent.getName());
    if (parent.isInterface()) {
      PhpExtractInterfaceProcessor.addImplementClause(child.getProject(), child, parent.getName());
    }
    else {
      if (child.isInterface()) {
        return PhpBundle.message("node.is.interface");
      }
      PhpLangUtil.addExtendsClause(child, ref.getText());
    }
    // Clauses name the parent by its short name, so a use statement for its fully qualified name
    // is added when a scope for it exists and canImport allows it; otherwise the clause is left as
    // written.
    final PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(child);

    if (scopeForUseOperator != null && PhpCodeInsightUtil.canImport(scopeForUseOperator, parent.getFQN(), PhpGroupUseElement.PhpUseKeyword.CLASS)) {
      PhpAliasImporter.insertUseStatementWithKeyword(null, parent.getFQN(), null, scopeForUseOperator);
    }
    return null;
  }

  private static void replacePrevWhiteSpace(final ImplementsList list) {
    PsiElement whiteSpace = list.getPrevSibling();
    if (whiteSpace instanceof PsiWhiteSpace) {
      whiteSpace.replace(PhpPsiElementFactory.createWhiteSpace(list.getProject()));
    }
    else if (whiteSpace instanceof ExtendsList) {
      whiteSpace.getPrevSibling().replace(PhpPsiElementFactory.createWhiteSpace(list.getProject()));
    }
  }

  /**
   * True when parent appears among child's supertypes (parent classes, interfaces and traits). A class is never its own inheritor. The
   * walk stops at the first equivalent supertype found.
   */
  private static boolean isInheritor(final PhpClass parent, final PhpClass child) {
    if (parent == child) return false;
    // A Ref holds the answer because the lambda below cannot assign a local variable.
    final Ref<Boolean> result = new Ref<Boolean>(false);

    PhpClassHierarchyUtils.processSupers(child, false, true, clazz -> {
      if (clazz.isEquivalentTo(parent)) {
        result.set(true);
        return false;
      }
      return true;
    });

    return result.get();
  }

  /**
   * Returns the class's fully qualified name or the directory's file-system path, and null for any
   * other element, files included.
   */
  @NlsSafe
  @Nullable
  public static String getFQN(@NotNull PsiElement element) {
    if (element instanceof PhpClass) {
      return ((PhpClass)element).getFQN();
    }
    else if (element instanceof PsiDirectory) {
      return ((PsiDirectory)element).getVirtualFile().getPath();
    }

    return null;
  }

  public static PsiDirectory getDirectory(PsiElement element) {
    // The element must lie in a file; the result is that file's directory, or null if it has none.
    return element.getContainingFile().getParent();
  }

  @NotNull
  public static TextAttributes resolveTextAttributes(@NotNull TextAttributesKey attributesKey) {
    // Falls back to the default scheme when no global one is set.
    EditorColorsScheme scheme = EditorColorsUtil.getGlobalOrDefaultColorScheme();
    final TextAttributes textAttributes = scheme.getAttributes(attributesKey);
    return textAttributes;
  }

  @NotNull
  public static SimpleTextAttributes getAttributes(@NotNull TextAttributes textAttributes) {
    // With highlighting off, every input yields plain regular attributes, so node text draws
    // uncolored.
    if (DiagramConfiguration.getInstance().doNodeItemSyntaxHighlighting()) {
      return SimpleTextAttributes.fromTextAttributes(textAttributes);
    }
    return SimpleTextAttributes.REGULAR_ATTRIBUTES;
  }

  @NotNull
  public static SimpleTextAttributes getAttributes(@NotNull TextAttributesKey attributesKey) {
    // The key is resolved only when highlighting is on.
    if (DiagramConfiguration.getInstance().doNodeItemSyntaxHighlighting()) {
      return SimpleTextAttributes.fromTextAttributes(resolveTextAttributes(attributesKey));
    }
    return SimpleTextAttributes.REGULAR_ATTRIBUTES;
  }

  public static void appendColored(@NotNull final SimpleColoredText text,
                                   @NotNull final TextAttributesKey attributesKey,
                                   @NotNull final String fragment) {
    text.append(fragment, getAttributes(attributesKey));
  }

  public static void appendColored(@NotNull final SimpleColoredText text,
                                   @NotNull final TextAttributesKey attributesKey,
                                   @NotNull final String fragment,
                                   @SimpleTextAttributes.StyleAttributeConstant final int deriveStyle) {
    // derive with null colors keeps the key's colors and only swaps in deriveStyle, for example a
    // bold style.
    text.append(fragment, getAttributes(attributesKey).derive(deriveStyle, null, null, null));
  }
}

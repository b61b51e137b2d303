/*
 * Adapts the navigation bar to PHP by building it on the PHP structure view. Closures and
 * anonymous classes get display names and are listed through the lambda and anonymous-class node
 * providers. Doc comments are swapped for the element they document, both when adjusting an
 * element and when taking the leaf from the data context. PHP elements that get no parent are
 * placed under their containing file. For PhpFile instances the model comes from a PHP-only
 * structure view builder; other files use the default model.
 */
package com.jetbrains.php.navigation;

import com.google.common.collect.ImmutableList;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.ide.navigationToolbar.StructureAwareNavBarModelExtension;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.structureView.PhpAnonymousClassesNodeProvider;
import com.jetbrains.php.structureView.PhpLambdasNodeProvider;
import com.jetbrains.php.structureView.PhpStructureViewBuilderProvider;
import com.jetbrains.php.structureView.PhpStructureViewTreeElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNavBarExtension extends StructureAwareNavBarModelExtension {
  /**
   * Immutable, and the same list is returned on every call of getApplicableNodeProviders.
   */
  private final List<NodeProvider<?>> myNodeProviders = ImmutableList.of(new PhpAnonymousClassesNodeProvider(), new PhpLambdasNodeProvider());

  @Override
  public @Nullable String getPresentableText(Object object) {
    // Closures are checked first, and all of them share one localized label.
    if (object instanceof Function && ((Function)object).isClosure()) {
      return PhpBundle.message("lambda");
    }
    else if (object instanceof PhpClass && ((PhpClass)object).isAnonymous()) {
      // Anonymous classes take the generated name used by the PHP structure view.
      return PhpStructureViewTreeElement.getAnonymousClassName((PhpClass)object);
    }
    // Other named PHP elements show their name only when they are stub-based; any other object
    // gets null.
    return object instanceof PhpNamedElement && object instanceof StubBasedPsiElementBase
           ? ((PhpNamedElement)object).getName()
           : null;
  }

  @NotNull
  @Override
  protected Language getLanguage() {
    return PhpLanguage.INSTANCE;
  }

  @Override
  public @Nullable PsiElement adjustElement(@NotNull PsiElement psiElement) {
    // A doc comment is replaced by its owner, so the bar shows the documented element instead.
    if (psiElement instanceof PhpDocComment) {
      return ((PhpDocComment)psiElement).getOwner();
    }
    return super.adjustElement(psiElement);
  }

  /**
   * A non-null parent is returned unchanged, and an element that is not a PhpPsiElement and has no
   * parent keeps a null result.
   */
  private static @Nullable PsiElement getElementOrFile(PsiElement parent, @Nullable PsiElement psiElement) {
    // Falls back to the containing file when a PHP element has no parent in the model
    return parent == null && psiElement instanceof PhpPsiElement ? psiElement.getContainingFile() : parent;
  }

  @Override
  public @Nullable PsiElement getParent(@Nullable PsiElement psiElement) {
    // Applies the file fallback to the default parent lookup.
    PsiElement parent = super.getParent(psiElement);
    return getElementOrFile(parent, psiElement);
  }

  @Override
  protected @Nullable PsiElement findParentInModel(@NotNull StructureViewTreeElement root, @NotNull PsiElement psiElement) {
    // Applies the same fallback to the lookup inside the structure view model.
    PsiElement parent = super.findParentInModel(root, psiElement);
    return getElementOrFile(parent, psiElement);
  }

  @Override
  protected StructureViewModel createModel(@NotNull PsiFile file, @Nullable Editor editor) {
    if (file instanceof PhpFile) {
      // Only PhpFile instances take the PHP-only builder, which is given PhpDocComment.class.
      return PhpStructureViewBuilderProvider.createPhpOnlyBuilder(file, PhpDocComment.class).createStructureViewModel(editor);
    }
    // Other files fall back to the default model.
    return super.createModel(file, editor);
  }

  @Override
  public @Nullable PsiElement getLeafElement(@NotNull DataContext dataContext) {
    PsiElement element = super.getLeafElement(dataContext);
    // Uses the same owner substitution as adjustElement, here for the leaf taken from the data
    // context.
    if (element instanceof PhpDocComment) {
      return ((PhpDocComment)element).getOwner();
    }
    return element;
  }

  @NotNull
  @Override
  protected List<NodeProvider<?>> getApplicableNodeProviders() {
    return myNodeProviders;
  }
}

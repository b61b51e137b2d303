package com.jetbrains.php.hierarchy.call;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.util.CompositeAppearance;
import com.intellij.openapi.util.Iconable;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageTreeColors;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import javax.swing.Icon;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the call hierarchy: the function or method that calls (or is called by) its parent. A
 * caller node counts the calls merged into it and keeps their references.
 */
public class PhpCallHierarchyNodeDescriptor extends HierarchyNodeDescriptor implements Navigatable {
  /**
   * Starts at 1 for the call that made the node. Each call merged into it adds one.
   */
  private int myUsageCount = 1;
  /**
   * Kept in the order they are added. Navigation uses only the first.
   */
  private final List<PsiReference> myReferences = new ArrayList<>();
  /**
   * When set, navigation goes to the call site rather than to the function.
   */
  private final boolean myNavigateToReference;

  public PhpCallHierarchyNodeDescriptor(@NotNull Project project,
                                        @Nullable NodeDescriptor<?> parentDescriptor,
                                        @NotNull PsiElement element,
                                        boolean isBase,
                                        boolean navigateToReference) {
    super(project, parentDescriptor, element, isBase);
    myNavigateToReference = navigateToReference;
  }

  /**
   * The function or method that holds the element (the element itself when it is one); closures
   * count as part of the function they are written in. Null for code outside any function.
   */
  public static @Nullable PhpPsiElement getEnclosingElement(@Nullable PsiElement element) {
    PsiElement current = element;
    while (current != null) {
      // Closures are skipped, so a call inside a closure belongs to the function that holds the
      // closure.
      if (current instanceof Function && !((Function)current).isClosure()) return (Function)current;
      current = current.getParent();
    }
    return null;
  }

  public final @Nullable PhpPsiElement getEnclosingElement() {
    return getEnclosingElement(getPsiElement());
  }

  /** The function this node stands for. */
  public final @Nullable PsiElement getTargetElement() {
    return getEnclosingElement();
  }

  public void incrementUsageCount() {
    myUsageCount++;
  }

  public int getUsageCount() {
    return myUsageCount;
  }

  public void addReference(@NotNull PsiReference reference) {
    myReferences.add(reference);
  }

  public @NotNull List<PsiReference> getReferences() {
    return myReferences;
  }

  @Override
  public boolean update() {
    // Kept so the return value can tell whether the text changed.
    CompositeAppearance oldText = myHighlightedText;
    PhpPsiElement enclosing = getEnclosingElement();
    // Code outside any function makes the node invalid.
    if (enclosing == null) return invalidElement();
    int flags = Iconable.ICON_FLAG_VISIBILITY;
    if (isMarkReadOnly()) flags |= Iconable.ICON_FLAG_READ_STATUS;
    Icon icon = enclosing.getIcon(flags);
    // The base node's icon gets the base marker.
    setIcon(myIsBase ? getBaseMarkerIcon(icon) : icon);

    myHighlightedText = new CompositeAppearance();
    // With no node color, the name uses default attributes.
    TextAttributes mainAttributes = myColor != null ? new TextAttributes(myColor, null, null, null, Font.PLAIN) : null;
    StringBuilder name = new StringBuilder();
    if (enclosing instanceof Method) {
      PhpClass containingClass = ((Method)enclosing).getContainingClass();
      // Methods get a class prefix, as in "Foo.bar()". A method without a containing class shows
      // just "bar()".
      if (containingClass != null) name.append(containingClass.getName()).append('.');
    }
    // The cast holds because getEnclosingElement only ever returns a Function.
    name.append(((Function)enclosing).getName()).append("()");
    myHighlightedText.getEnding().addText(name.toString(), mainAttributes);
    // The count is shown only from 2 up, as in "Foo.bar() (3 usages) (Foo.php)". The file name is
    // always shown.
    if (myUsageCount > 1) {
      myHighlightedText.getEnding().addText(" (" + myUsageCount + " usages)", UsageTreeColors.NUMBER_OF_USAGES_ATTRIBUTES);
    }
    myHighlightedText.getEnding().addText(" (" + PhpHierarchyUtils.getFileNameContainingElement(enclosing) + ")",
                                          UsageTreeColors.NUMBER_OF_USAGES_ATTRIBUTES);
    myName = myHighlightedText.getText();
    // True only when the displayed text differs from the previous text.
    return !myHighlightedText.equals(oldText);
  }

  @Override
  public void navigate(boolean requestFocus) {
    // The first reference is used only if its element can navigate. Otherwise navigation falls
    // back to the node's element.
    if (myNavigateToReference && !myReferences.isEmpty()) {
      PsiElement element = myReferences.get(0).getElement();
      if (element instanceof Navigatable && ((Navigatable)element).canNavigate()) {
        ((Navigatable)element).navigate(requestFocus);
        return;
      }
    }
    PsiElement element = getPsiElement();
    if (element instanceof Navigatable) ((Navigatable)element).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    // Only the node's own element is checked, not the references.
    return getPsiElement() instanceof Navigatable;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}

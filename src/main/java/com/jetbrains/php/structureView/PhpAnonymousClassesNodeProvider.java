/*
 * Supplies extra structure-view nodes for anonymous classes declared inside a function. When the
 * node being expanded wraps a Function, each descendant PhpClass for which isAnonymous holds
 * becomes a new tree element. The static collector is generic over element type and predicate, so
 * the lambda provider reuses it with Function and isClosure. The ID and property name identify the
 * toggle, and the checkbox text also serves as the presentation label.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.FileStructureNodeProvider;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.PropertyOwner;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpAnonymousClassesNodeProvider implements FileStructureNodeProvider<PhpStructureViewTreeElement>, PropertyOwner, DumbAware {
  @NonNls public static final String ID = "SHOW_ANONYMOUS";
  @NonNls public static final String PHP_ANONYMOUS_PROPERTY_NAME = "php.anonymous.provider";

  @Override
  public @NotNull String getCheckBoxText() {
    return PhpBundle.message("checkbox.anonymous.classes");
  }

  @Override
  public Shortcut @NotNull [] getShortcut() {
    return new Shortcut[]{KeyboardShortcut.fromString(SystemInfo.isMac ? "meta I" : "control I")};
  }

  public static <T extends PsiElement> Collection<PhpStructureViewTreeElement> collectElementsFromFunction(
    final TreeElement node,
    final Class<T> clazz,
    final Predicate<T> filter
  ) {
    // Only function-backed nodes are searched, so class, file or other nodes yield an empty list
    // and file-level anonymous classes are not added here.
    if (node instanceof PhpStructureViewTreeElement && ((PhpStructureViewTreeElement)node).getValue() instanceof Function) {
      // findChildrenOfType walks all descendants, not just direct children, so a class inside a
      // nested closure is also collected for the outer function.
      return PsiTreeUtil.findChildrenOfType((((PhpStructureViewTreeElement)node).getValue()), clazz)
        .stream()
        .filter(filter)
        .map(t -> new PhpStructureViewTreeElement(t))
        .collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  @Override
  public @NotNull Collection<PhpStructureViewTreeElement> provideNodes(@NotNull TreeElement node) {
    return collectElementsFromFunction(node, PhpClass.class, PhpClass::isAnonymous);
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return new ActionPresentationData(getCheckBoxText(), null, PlatformIcons.ANONYMOUS_CLASS_ICON);
  }

  @Override
  public @NotNull String getName() {
    return ID;
  }

  @Override
  public @NotNull String getPropertyName() {
    return PHP_ANONYMOUS_PROPERTY_NAME;
  }
}

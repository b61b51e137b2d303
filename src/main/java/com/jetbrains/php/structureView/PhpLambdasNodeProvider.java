/*
 * Supplies structure-view nodes for closures declared inside a function, as a toggleable provider
 * that stays available in dumb mode. It delegates to the shared collector in the anonymous-classes
 * provider with Function and isClosure. As a result, only nodes wrapping a Function are expanded,
 * and closures nested anywhere in that function's body are returned. The ID and property name
 * identify the toggle, and the checkbox text supplies the presentation label.
 */
package com.jetbrains.php.structureView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.util.FileStructureNodeProvider;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.PropertyOwner;
import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpLambdasNodeProvider implements FileStructureNodeProvider<PhpStructureViewTreeElement>, PropertyOwner, DumbAware {
  @NonNls public static final String ID = "SHOW_LAMBDA";
  @NonNls public static final String PHP_LAMBDA_PROPERTY_NAME = "php.lambda.provider";

  @Override
  public @NotNull String getCheckBoxText() {
    return PhpBundle.message("checkbox.lambdas");
  }

  @Override
  public Shortcut @NotNull [] getShortcut() {
    return new Shortcut[]{KeyboardShortcut.fromString(SystemInfo.isMac ? "meta L" : "control L")};
  }

  @Override
  public @NotNull Collection<PhpStructureViewTreeElement> provideNodes(@NotNull TreeElement node) {
    return PhpAnonymousClassesNodeProvider.collectElementsFromFunction(node, Function.class, Function::isClosure);
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return new ActionPresentationData(getCheckBoxText(), null, AllIcons.Nodes.Lambda);
  }

  @Override
  public @NotNull String getName() {
    return ID;
  }

  @Override
  public @NotNull String getPropertyName() {
    return PHP_LAMBDA_PROPERTY_NAME;
  }
}

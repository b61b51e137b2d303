/*
 * Represents a hook as a symbol tied to one PHP string literal. It also serves as its own
 * navigation and search target, so one object covers go-to, find usages and presentation. Equality
 * and hashing use only that literal.
 */
package com.jetbrains.php.wordpress.hooks.findUsages;

import com.intellij.find.usages.api.SearchTarget;
import com.intellij.find.usages.api.UsageHandler;
import com.intellij.model.Pointer;
import com.intellij.navigation.NavigatableSymbol;
import com.intellij.navigation.NavigationRequest;
import com.intellij.navigation.NavigationService;
import com.intellij.navigation.NavigationTarget;
import com.intellij.navigation.TargetPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.suggested.UtilsKt;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import icons.WordPressIcons;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WPHookSymbol implements NavigatableSymbol, NavigationTarget, SearchTarget {

  @NotNull
  private final StringLiteralExpression myElement;

  WPHookSymbol(@NotNull StringLiteralExpression element) {
    myElement = element;
  }

  @NotNull
  public StringLiteralExpression getElement() {
    return myElement;
  }

  @Override
  public @NotNull Pointer<WPHookSymbol> createPointer() {
    // A smart pointer lets the symbol be restored after the file is reparsed; the delegating
    // pointer wraps each restored literal in a new symbol.
    Pointer<StringLiteralExpression> ptr = UtilsKt.createSmartPointer(myElement);
    return Pointer.delegatingPointer(ptr, WPHookSymbol.class, element -> new WPHookSymbol(element));
  }

  @Override
  public @NotNull TargetPresentation getPresentation() {
    return getTargetPresentation();
  }

  @Override
  public @NotNull UsageHandler<?> getUsageHandler() {
    // Find usages for the hook is driven by WPHookUsageHandler with this symbol as its target.
    return UsageHandler.createUsageHandler(new WPHookUsageHandler(this));
  }

  @Override
  public @NotNull Collection<? extends NavigationTarget> getNavigationTargets(@NotNull Project project) {
    return Collections.singletonList(this);
  }

  /**
   * The label is the literal's text as written, and the location is the presentable path of the
   * file that holds it.
   */
  @Override
  public @NotNull TargetPresentation getTargetPresentation() {
    return TargetPresentation.builder(myElement.getText())
      .icon(WordPressIcons.HookElement)
      .locationText(myElement.getContainingFile().getVirtualFile().getPresentableUrl())
      .presentation();
  }

  @Override
  public @Nullable NavigationRequest navigationRequest() {
    return NavigationService.instance().rawNavigationRequest(myElement);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof WPHookSymbol)) return false;
    // Two symbols built separately on the same literal, as the pointer does, compare equal.
    return myElement.equals(((WPHookSymbol)o).myElement);
  }

  @Override
  public int hashCode() {
    return myElement.hashCode();
  }
}

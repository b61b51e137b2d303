/*
 * Represents a profiled PHP function by its bare name plus a namespace prefix built from its
 * namespace segments. It renders as the prefix in grey, then the name in bold, with a function
 * icon. It searches by bare name and builds an id tagged "#F#" from prefix and name. findElement
 * resolves a PSI Function at the source position when there is one, and otherwise looks the name
 * up in the PHP index.
 */
package com.jetbrains.php.profiler.model.impl;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpCodeGenerationUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionCallable extends CallableImpl {
  @NotNull @NlsSafe private final String myFunctionName;
  @NotNull @NlsSafe private final String myNamespace;

  public FunctionCallable(@NotNull String functionName, @NotNull String[] namespace, @Nullable ProfilerSourcePositionData sourcePosition) {
    super(sourcePosition);
    myFunctionName = functionName;
    // The prefix goes through the shared interner, so callables with the same namespace share one
    // string instance.
    myNamespace = INTERNER.intern(PhpCodeGenerationUtil.generateNamespaceNamePrefix(namespace));
  }

  @Override
  public void computePresentation(@NotNull SimpleColoredComponent coloredComponent) {
    coloredComponent.append(myNamespace, SimpleTextAttributes.GRAY_ATTRIBUTES);
    coloredComponent.append(myFunctionName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
    coloredComponent.setIcon(PhpIcons.FUNCTION);
  }

  @Override
  @NotNull
  public String getSearchKey() {
    // The namespace is left out, so same-named functions from different namespaces share this
    // search key.
    return myFunctionName;
  }

  @Override
  public PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator locator) {
    final ProfilerSourcePositionData sourcePosition = getSourcePosition();
    if (sourcePosition != null) {
      // When a position exists, its lookup result is returned even if it is null; the index
      // fallback is not tried.
      return ProfilerUtil.findCallableAtSourcePosition(project, Function.class, locator, sourcePosition);
    }
    // Without a source position, fall back to a lookup by name in the index
    if (!DumbService.getInstance(project).isDumb()) {
      // The index cannot be queried in dumb mode, so null is returned while indexing runs.
      Collection<Function> functions = PhpIndex.getInstance(project).getFunctionsByName(myFunctionName);
      if (functions.size() > 0) {
        // With several matches, the first one the collection yields is returned, whatever its
        // namespace.
        return functions.iterator().next();
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return getSearchKey();
  }

  @Override
  public String getId() {
    // Unlike the search key, the id includes the namespace prefix, so same-named functions in
    // different namespaces get different ids.
    return "#F#" + myNamespace + myFunctionName;
  }
}

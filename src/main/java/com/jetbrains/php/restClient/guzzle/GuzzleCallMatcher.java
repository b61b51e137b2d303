/*
 * Decides whether a PHP method call targets one of a fixed set of method names declared in a given
 * class. It checks the call's name against the set first, then resolves the reference and accepts
 * the call if any resolved method's containing class has exactly the configured fully qualified
 * name.
 */
package com.jetbrains.php.restClient.guzzle;

import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks that method belongs to given FQN and method name.
 */
class GuzzleCallMatcher {
  private final String myClassName;
  private final Set<String> myMethodsNames;

  GuzzleCallMatcher(@NotNull String className, String... methodNames) {
    // Duplicate method names collapse into one entry of the set.
    myMethodsNames = ContainerUtil.newHashSet(methodNames);
    myClassName = className;
  }

  /**
   * The cheap name check runs before multiResolve, so most unrelated calls are rejected without
   * resolving. A call that resolves to several targets matches if any one of them lies in the
   * class. A null or unresolved call never matches.
   */
  boolean matches(@Nullable MethodReference methodReference) {
    if (methodReference == null) return false;

    String methodName = methodReference.getName();
    if (methodName == null) return false;

    if (!myMethodsNames.contains(methodName))  return false;

    ResolveResult[] results = methodReference.multiResolve(false);
    for (ResolveResult result : results) {
      Method method = ObjectUtils.tryCast(result.getElement(), Method.class);
      if (method == null) continue;

      PhpClass phpClass = method.getContainingClass();
      // The comparison is an exact, case-sensitive string match, so the configured class name must
      // be written the same way getFQN reports it.
      if (phpClass != null && myClassName.equals(phpClass.getFQN())) {
        return true;
      }
    }

    return false;
  }
}

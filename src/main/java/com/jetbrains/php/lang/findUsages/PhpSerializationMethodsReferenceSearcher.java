/*
 * Finds the implicit uses of PHP serialization hook methods at calls to the global serialize and
 * unserialize functions. __serialize and __unserialize qualify by name alone. serialize and
 * unserialize qualify only when a \Serializable interface appears among the method's super
 * members. Candidate offsets come from the index identified by
 * PhpSerializeFunctionCallsOffsetsIndex.KEY, and each offset's parent walk targets function
 * references. A call counts as a use only if its first argument's global type contains the
 * method's class FQN and the call resolves to the global function that matches the method's name.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.ID;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpSerializeFunctionCallsOffsetsIndex;

import it.unimi.dsi.fastutil.ints.IntList;

import org.jetbrains.annotations.NotNull;

public final class PhpSerializationMethodsReferenceSearcher extends PhpMethodReferenceAtOffsetFromFlatIndexSearcher {
  /**
   * Leading backslash marks the global name; it is compared through equalsClassNames rather than
   * with plain equals.
   */
  public static final String SERIALIZABLE_FQN = "\\Serializable";

  @NotNull
  @Override
  protected ID<Boolean, IntList> getReferenceOffsetIndexKey() {
    // Index whose values are the per-file offsets of serialize/unserialize calls to inspect.
    return PhpSerializeFunctionCallsOffsetsIndex.KEY;
  }

  @Override
  protected boolean isMethodToSearch(@NotNull Method method) {
    final String name = method.getName();
    // PHP method names are case-insensitive, so __SERIALIZE matches too; the magic methods need no
    // interface check.
    if (name.equalsIgnoreCase("__serialize") || name.equalsIgnoreCase("__unserialize")) {
      return true;
    }
    // The interface walk runs only when the name already matches, because && short-circuits.
    return (name.equalsIgnoreCase("serialize") || name.equalsIgnoreCase("unserialize")) &&
           methodFromSerializableInterface(method);
  }

  /**
   * The lambda cannot assign a local variable, so the result goes through a Ref. Returning false
   * stops the walk at the first match. For a class implementing \Serializable with a serialize
   * method the result is true; for a plain class with the same method it is false.
   */
  public static boolean methodFromSerializableInterface(@NotNull Method method) {
    final Ref<Boolean> res = new Ref<>(Boolean.FALSE);
    PhpClassHierarchyUtils.processSuperMembers(method, (classMember, subClass, baseClass) -> {
      if (baseClass.isInterface() && PhpLangUtil.equalsClassNames(baseClass.getFQN(), SERIALIZABLE_FQN)) {
        res.set(Boolean.TRUE);
        return false;
      }
      return true;
    });
    // Only the Boolean constants are ever stored, so identity comparison is enough.
    return res.get() == Boolean.TRUE;
  }

  @NotNull
  @Override
  protected Condition<? super PsiElement> getReferenceCondition() {
    return FunctionReference.INSTANCEOF;
  }

  @Override
  protected boolean isReferenceTo(@NotNull PsiReference reference, @NotNull Method method) {
    // The argument-type check runs first, so resolve() is called only for calls whose argument
    // type already fits.
    return functionReferenceArgumentReferenceToContainingClass(reference, method)
           //also check if function call name matches the context
           && referenceNameMatchesCorrespondingMethodName(reference, method);
  }

  private static boolean referenceNameMatchesCorrespondingMethodName(@NotNull PsiReference reference, @NotNull Method method) {
    // An unresolved call, or one that resolves to something other than a Function, is never a
    // match.
    final Function referenceFunction = ObjectUtils.tryCast(reference.resolve(), Function.class);
    if (referenceFunction == null) return false;

    final String referenceFunctionFqn = referenceFunction.getFQN();
    final String name = method.getName();
    if (PhpLangUtil.equalsClassNames(referenceFunctionFqn, "\\serialize")) {
      return name.equalsIgnoreCase("serialize") || name.equalsIgnoreCase("__serialize");
    }
    if (PhpLangUtil.equalsClassNames(referenceFunctionFqn, "\\unserialize")) {
      return name.equalsIgnoreCase("unserialize") || name.equalsIgnoreCase("__unserialize");
    }

    return false;
  }

  private static boolean functionReferenceArgumentReferenceToContainingClass(@NotNull PsiReference reference,
                                                                             @NotNull Method method) {
    if (!(reference instanceof FunctionReference)) return false;

    // First call argument; a missing or non-typed argument means no match.
    final PhpTypedElement referenceArgument = ObjectUtils.tryCast(
      ((FunctionReference)reference).getParameter(0),
      PhpTypedElement.class
    );
    if (referenceArgument == null) return false;

    final PhpClass methodContainingClass = method.getContainingClass();
    // A method without a containing class cannot be matched by type.
    if (methodContainingClass == null) return false;

    return hasClassFqnInType(referenceArgument, methodContainingClass.getFQN());
  }

  private static boolean hasClassFqnInType(PhpTypedElement referenceArgument, String classFqn) {
    // Only the exact FQN string is checked. A type set holding just a subclass of the method's
    // class does not match.
    return referenceArgument.getGlobalType().getTypes().contains(classFqn);
  }
}

package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Stores with each function whether its body alone shows it to be pure: the side effect detector finds nothing in it
 * without resolving calls beyond the known standard pure functions. PURE_GLOBAL marks functions that are pure only when
 * functions reading global state (the clock, the environment...) count as pure.
 */
public class PhpTriviallyPureFunctionsIndex extends PhpCustomFunctionIndex<PhpTriviallyPureFunctionsIndex.PurityType> {
  /**
   * Values are stored by ordinal. New constants must be appended, since reordering changes what
   * stored bytes mean.
   */
  public enum PurityType {
    NOT_PURE, PURE_LOCAL, PURE_GLOBAL
  }

  private static final DataExternalizer<PurityType> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, PurityType value) throws IOException {
      // One byte per value, which holds only while the enum stays below 128 constants, since
      // readByte is signed.
      out.writeByte(value.ordinal());
    }

    @Override
    public PurityType read(@NotNull DataInput in) throws IOException {
      return PurityType.values()[in.readByte()];
    }
  };

  @Override
  protected PurityType getDataFromAST(@NotNull Function function) {
    // At index time Pure attributes are ignored, so the stored value reflects the body alone. The
    // nonTrivial flag is dropped.
    return getPurityType(function, new Ref<>(false), true);
  }

  @Override
  protected DataExternalizer<PurityType> getExternalizer() {
    return EXTERNALIZER;
  }

  /** The stored purity of the function, computed from its body when nothing is stored. */
  public static @NotNull PurityType getPurity(@NotNull Function function) {
    PurityType stored = getData(function, PhpTriviallyPureFunctionsIndex.class);
    // The fallback uses the same arguments as the indexer, so a computed value agrees with what
    // would be stored.
    return stored != null ? stored : getPurityType(function, new Ref<>(false), true);
  }

  /**
   * Functions without a body, with parameters or a result passed by reference, or generators are never trivially pure:
   * the caller sees changes or state that the body does not show.
   */
  public static boolean cannotBeTriviallyPure(@NotNull Function function) {
    // An abstract method has no body to judge.
    if (function instanceof Method && ((Method)function).isAbstract()) return true;
    GroupStatement body = getBody(function);
    if (body == null) return true;
    for (Parameter parameter : function.getParameters()) {
      if (parameter.isPassByRef()) return true;
    }
    // A yield anywhere in the body rules purity out, including one inside a nested closure, since
    // the search covers all descendants.
    return PsiTreeUtil.findChildOfType(body, PhpYield.class) != null;
  }

  public static @NotNull PurityType getPurityType(@NotNull Function function, @NotNull Ref<Boolean> nonTrivial, boolean ignorePureAttributes) {
    // The global-scope flag is discarded. The returned PURE_GLOBAL carries the same information.
    return getPurityType(function, nonTrivial, new Ref<>(false), ignorePureAttributes);
  }

  /**
   * The purity the function's body shows. nonTrivial is set when the body calls or creates something, so its purity
   * is more than that of a plain expression; usesGlobalScope is set when it is pure only with functions reading global
   * state allowed. Unless ignorePureAttributes, a Pure attribute on the function is taken as given.
   */
  public static @NotNull PurityType getPurityType(@NotNull Function function,
                                                  @NotNull Ref<Boolean> nonTrivial,
                                                  @NotNull Ref<Boolean> usesGlobalScope,
                                                  boolean ignorePureAttributes) {
    if (!ignorePureAttributes && PhpSideEffectDetector.hasPureAttribute(function)) {
      // If any Pure attribute uses global scope, the whole function is PURE_GLOBAL.
      boolean global = function.getAttributes(PhpSideEffectDetector.PURE_ATTRIBUTE_FQN).stream().anyMatch(PhpSideEffectDetector::isUsingGlobalScope);
      usesGlobalScope.set(global);
      return global ? PurityType.PURE_GLOBAL : PurityType.PURE_LOCAL;
    }
    if (cannotBeTriviallyPure(function)) return PurityType.NOT_PURE;
    GroupStatement body = getBody(function);
    // Set before the side effect checks, so callers see it even when NOT_PURE is returned.
    nonTrivial.set(containsCall(body));
    // Writes to the function's own locals are not side effects; only the program state outside the call counts.
    if (!PhpSideEffectDetector.canContainSideEffect(body, false, false, false)) {
      return PurityType.PURE_LOCAL;
    }
    // Retried with only the last flag changed. Passing it lets functions that read global state
    // count as pure.
    if (!PhpSideEffectDetector.canContainSideEffect(body, false, false, true)) {
      usesGlobalScope.set(true);
      return PurityType.PURE_GLOBAL;
    }
    return PurityType.NOT_PURE;
  }

  private static @Nullable GroupStatement getBody(@NotNull Function function) {
    return PhpPsiUtil.getChildByCondition(function, GroupStatement.INSTANCEOF);
  }

  private static boolean containsCall(@Nullable PsiElement body) {
    // Here the body is never null, because cannotBeTriviallyPure has already returned for bodiless
    // functions.
    return PsiTreeUtil.findChildOfAnyType(body, FunctionReference.class, MethodReference.class, NewExpression.class) != null;
  }
}

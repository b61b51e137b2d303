/*
 * Finds the values tied to a PHP expression, such as a variable, call, field reference, or
 * argument or return position, using the lookups a subclass provides for functions, parameters and
 * fields. getValues(PsiElement) picks a path by element kind. Variables use the assignments that
 * reach the usage in control flow, calls resolve to their function, and field references resolve
 * to fields. Everything else goes to getExpectedValues, which looks at the enclosing return or
 * argument list. Function and parameter lookups go through getFromFunctionHierarchyAware, which
 * tries super methods when a method yields nothing. allowAmbiguity decides whether results from
 * several candidates or partly unknown assignments are kept or dropped.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.emptyList;
import static com.jetbrains.php.PhpClassHierarchyUtils.processSuperMethods;
import static com.jetbrains.php.PhpWorkaroundUtil.resolveMappedParameterIndex;
import static com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor.getReferenceToResolve;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * T is the value kind the subclass supplies through the three abstract lookups; every public entry
 * point ends in one of them.
 */
public abstract class PhpAttributesRegistryBase<T> {

  /**
   * For a variable with an access instruction, the values from reaching assignments are returned
   * in first-seen order. For example, with $x = f(); g($x); the argument $x gets the values of f.
   * If there is no instruction, or the result is ambiguous and that is not allowed, control falls
   * through to getExpectedValues instead of returning empty.
   */
  public List<T> getValues(@Nullable PsiElement arg, boolean allowAmbiguity) {
    if (arg == null) {
      return emptyList();
    }

    if (arg instanceof Variable) {
      //check if the variable has assignments before this usage
      //if so, then their values should be used instead
      final PhpAccessVariableInstruction accessInstruction = PhpControlFlowUtil.getAccessInstruction((Variable)arg, PhpAccessVariableInstruction.class);
      if (accessInstruction != null) {
        final Ref<Boolean> ambiguous = new Ref<>(false);
        Collection<T> values = collectValuesFromAssignments((Variable)arg, accessInstruction, ambiguous);

        if (allowAmbiguity || !ambiguous.get()) {
          return new ArrayList<>(values);
        }
      }
    }
    else if (arg instanceof FunctionReference) {
      return getValues((FunctionReference)arg);
    }
    else if (arg instanceof FieldReference) {
      return getValues((FieldReference)arg, allowAmbiguity);
    }

    return getExpectedValues(arg, allowAmbiguity);
  }

  @NotNull
  protected List<T> getExpectedValues(@NotNull PsiElement arg, boolean allowAmbiguity) {
    final PsiElement parent = arg.getParent();
    if (parent instanceof PhpReturn) {
      final Function returnOwner = PhpPsiUtil.getParentByCondition(arg, Function.INSTANCEOF);
      if (returnOwner != null) {
        return getValues(returnOwner);
      }
    }
    else if (parent instanceof ParameterList) {
      final PhpReference ref = getReferenceToResolve(tryCast(parent.getParent(), ParameterListOwner.class));
      if (ref != null) {
        final List<Function> functionsToResolve = StreamEx.of(resolve(ref)).select(Function.class).toList();
        // With ambiguity allowed, any non-empty set of targets is used. Without it, exactly one
        // target is needed, so a call resolving to two same-named functions yields nothing.
        if (allowAmbiguity ? functionsToResolve.isEmpty() : functionsToResolve.size() != 1) {
          return emptyList();
        }

        int parameterIndex = resolveMappedParameterIndex(arg);
        // Values from all targets are merged, and distinct drops duplicates while keeping
        // first-seen order.
        return functionsToResolve.stream().flatMap(p -> getParameterValues(p, parameterIndex).stream()).distinct().collect(Collectors.toList());
      }
    }
    return emptyList();
  }

  /**
   * Walks back from the usage over earlier accesses of the same variable. Each reaching write adds
   * the values of its assigned expression. A write that yields nothing sets ambiguous, so the
   * caller can reject a partial answer.
   */
  protected Collection<T> collectValuesFromAssignments(final Variable arg,
                                                       final PhpAccessVariableInstruction accessInstruction,
                                                       final Ref<Boolean> ambiguous) {
    // A LinkedHashSet merges duplicates that arrive from several control-flow paths and keeps the
    // order they were found in.
    Collection<T> args = new LinkedHashSet<>();
    PhpControlFlowUtil.processPreviousVariableAccesses(accessInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (instruction.getAccess().isWrite()) {
          PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
          List<T> values = getValuesFromAssignedValue(tryCast(instruction.getAnchor(), Variable.class), value);
          if (!values.isEmpty()) {
            args.addAll(values);
          }
          else {
            ambiguous.set(true);
          }
          // Returning false once a write is handled stops processing from that write, so older
          // assignments it overrides are not collected.
          return false;
        }
        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        final PhpNamedElement first = ContainerUtil.find(arg.resolveLocal(), (e) -> e instanceof Parameter);
        if (first != null) {
          final Function function = PhpPsiUtil.getParentByCondition(first, Function.INSTANCEOF);
          if (function != null) {
            final int parameterIndex = ArrayUtil.indexOf(function.getParameters(), first);
            final List<T> values = getParameterValuesInner(function, parameterIndex);
            if (!values.isEmpty()) {
              args.addAll(values);
              return true;
            }
          }
        }

        ambiguous.set(true);
        return super.processEntryPointInstruction(instruction);
      }
    });
    return args;
  }

  @NotNull
  protected List<T> getValuesFromAssignedValue(@Nullable Variable target, PsiElement value) {
    // Only function calls carry values here. Any other assigned expression casts to null and gets
    // an empty list, which marks the variable as ambiguous.
    return getValues(tryCast(value, FunctionReference.class));
  }

  @NotNull
  protected abstract List<T> getParameterValuesInner(@NotNull Function function, int parameterIndex);

  @NotNull
  protected abstract List<T> getValuesInner(Function function);

  @NotNull
  public List<T> getValues(Function function) {
    return getFromFunctionHierarchyAware(function, this::getValuesInner);
  }

  /**
   * If the argument index is past the last parameter and that parameter is variadic,
   * the values of the variadic parameter are used.
   */
  @NotNull
  public List<T> getParameterValues(Function function, final int argumentIndex) {
    final Parameter[] parameters = function.getParameters();
    int size = parameters.length;
    if (size > 0 && size - 1 < argumentIndex && parameters[size - 1].isVariadic()) {
      return getFromFunctionHierarchyAware(function, f -> getParameterValuesInner(f, size - 1));
    } else {
      return getFromFunctionHierarchyAware(function, f -> getParameterValuesInner(f, argumentIndex));
    }
  }

  @NotNull
  protected abstract List<T> getValues(Field field);

  /**
   * If the function itself yields no values and is a method, super methods are checked;
   * the result of the first super method with non-empty values is taken.
   */
  protected <F> List<F> getFromFunctionHierarchyAware(Function base, java.util.function.Function<Function, List<F>> f) {
    // A Ref is used because the super-method callback below must replace the result, and a lambda
    // cannot assign a local.
    final Ref<List<F>> result = new Ref<>(emptyList());

    result.set(f.apply(base));

    if (result.get().isEmpty() && base instanceof Method) {
      processSuperMethods((Method)base, (classMember, subClass, baseClass) -> {
        final List<F> apply = f.apply(classMember);
        if (apply.isEmpty()) {
          // TRUE continues to the next super method; FALSE stops at the first one with values.
          return TRUE;
        } else {
          result.set(apply);
          return FALSE;
        }
      });
    }

    return result.get();
  }

  @NotNull
  public List<T> getValues(FunctionReference arg) {
    if (arg == null) {
      return emptyList();
    }
    final Function function = getFunction(arg);
    if (function == null) {
      return emptyList();
    }

    return getValues(function);
  }

  protected Stream<PsiElement> resolve(final PhpReference ref) {
    // Targets come from multiResolve(false), so one reference can yield several elements, for
    // example same-named declarations in different files.
    return StreamEx.of(ref.multiResolve(false)).map(ResolveResult::getElement);
  }

  @Nullable
  public Function getFunction(PhpReference arg) {
    return StreamEx.of(resolve(arg)).select(Function.class).findFirst().orElse(null);
  }

  protected List<T> getValues(FieldReference arg, boolean allowAmbiguity) {
    final List<Field> listShapeFields = StreamEx.of(resolve(arg))
      .select(Field.class)
      .toList();

    // Without ambiguity, more than one resolved field yields nothing. With it, the values of all
    // fields are concatenated without removing duplicates, unlike getExpectedValues. Zero fields
    // give an empty list.
    if (allowAmbiguity ?  false : listShapeFields.size() > 1) {
      return emptyList();
    }
    return listShapeFields.stream().flatMap(e -> getValues(e).stream()).collect(Collectors.toList());
  }
}

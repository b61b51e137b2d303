package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Process the "private" methods in a class, in order to get all known values for a given parameter index.
 * It gives the maximum of non-false positives, as any value can be passed to a public method.
 */
public abstract class PhpPrivateMethodsUsagesProcessInspectionBase<K, V> extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        // A trait, or a class using traits, is skipped because trait code may call these private
        // methods from outside this class, so the collected values would be incomplete.
        if (clazz.getTraitNames().length > 0 || clazz.isTrait()) {
          // do not process classes with traits inclusion,
          // we cannot analyze their possible value as several classes can use the class
          return;
        }

        // Only private methods are candidates, because every call to them is inside this class and
        // the collected argument values can be complete.
        Collection<Method> candidateMethods = Arrays.stream(clazz.getOwnMethods())
          .filter(m -> !(m instanceof PhpDocMethod)) // PhpDocMethods are marked "private", but they are external
          .filter(m -> m.getAccess().isPrivate())
          .filter(m -> isMethodSuitable(m))
          .collect(Collectors.toSet());

        // The order matters: all values are collected from every method body first, and problems
        // are reported only afterwards from the finished map.
        MultiMap<K, V> allValuesFromMethodCalls = getArgumentValues(clazz, candidateMethods);
        processAllValuesFromMethodCalls(allValuesFromMethodCalls, candidateMethods, holder);
      }
    };
  }

  /**
   * Subclasses override this to narrow the candidates; by default every private method qualifies.
   */
  protected boolean isMethodSuitable(Method method) {
    return true;
  }

  @NotNull
  private MultiMap<K, V> getArgumentValues(PhpClass clazz, Collection<Method> candidateMethods) {
    MultiMap<K, V> argumentValues = createInitialMap(clazz, candidateMethods);
    // Every own method is scanned, not only the candidates, because any method of the class may
    // call a private one.
    for (Method method : clazz.getOwnMethods()) {
      if (method instanceof PhpDocMethod) {
        continue;
      }
      fillArgumentValues(method, argumentValues, candidateMethods);
    }
    return argumentValues;
  }

  /**
   * Process the method body to find out possible argument values used, and fill the map.
   */
  private void fillArgumentValues(Method method, MultiMap<K, V> values, Collection<Method> candidateMethods) {
    // The closure-visiting processor also walks instructions inside closures, so calls made from
    // closures are counted too.
    PhpControlFlowUtil.processSuccessors(method.getControlFlow().getEntryPoint(), false,
                                         new PhpControlFlowUtil.PhpClosureVisitingInstructionProcessor() {

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        MethodReference methodReference = ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class);
        if (methodReference == null) {
          return true;
        }
        // The name check runs before resolve, so only calls whose name matches a candidate,
        // case-insensitively, reach the more costly resolve.
        if (!ContainerUtil.exists(candidateMethods,
                                  m -> PhpLangUtil.equalsMethodNames(m.getName(), methodReference.getName()))) {
          return true;
        }
        return doCheck(methodReference, Arrays.asList(methodReference.getParameters()));
      }

      @Override
      public boolean processConstructorCallInstruction(PhpConstructorCallInstruction instruction) {
        NewExpression newExpression = instruction.getNewExpression();
        ClassReference classReference = newExpression.getClassReference();
        if (classReference == null) {
          return true;
        }
        // Constructor calls are checked as well, so a private constructor called with new inside
        // the class counts as a usage.
        return doCheck(classReference, Arrays.asList(newExpression.getParameters()));
      }

      private boolean doCheck(@NotNull PhpReference methodReference, List<PsiElement> arguments) {
        Method resolvedMethod = ObjectUtils.tryCast(methodReference.resolve(), Method.class);
        // Values are recorded only when the reference resolves to a candidate. An unresolved call,
        // or one with the same name on another class, adds nothing.
        if (resolvedMethod != null && candidateMethods.contains(resolvedMethod)) {
          putValuesFromPrivateMethodCalls(values, methodReference, resolvedMethod, arguments);
          return true;
        }
        // Always true, so the walk never stops early and every call is visited.
        return true;
      }
    });
  }

  /**
   * Fill the multi-map with proper values known for the parameter. There could be several values possible for one argument at an index.
   */
  protected abstract void putValuesFromPrivateMethodCalls(MultiMap<K, V> values,
                                                          @NotNull PhpReference methodReference,
                                                          Method resolvedMethod,
                                                          List<PsiElement> arguments);

  /**
   * Provide a multi-map for storing values obtained by looking at calls and passed parameters.
   * It can be an empty {@link MultiMap} at first, or filled with all known information at the beginning of the analysis.
   */
  protected abstract MultiMap<K, V> createInitialMap(PhpClass clazz, Collection<Method> candidateMethods);

  /**
   * Process the passed arguments, and create warnings and problems. No more analysis should be done here, just usage of values computed before.
   */
  protected abstract void processAllValuesFromMethodCalls(MultiMap<K, V> allValuesFromMethodCalls,
                                                          Collection<Method> candidateMethods,
                                                          @NotNull ProblemsHolder holder);
}

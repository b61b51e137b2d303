/*
 * Records, for each PHP file, the fully qualified names of functions that call func_get_arg or
 * func_get_args in their control flow. It covers top-level functions and the methods declared in
 * top-level classes. The set is stored as a file gist computed by the lambda below.
 * containsGetArgFunctionUsage answers a per-function query by looking the function's FQN up in its
 * file's set, which is cached on the function.
 */
package com.jetbrains.php.lang.inspections.parameterCountMismatch;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.PsiFileGist;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.StringSetDataExternalizer;

import gnu.trove.THashSet;

import java.util.Set;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpFuncGetArgUsageProvider {
  private static final String GIST_ID = "PhpFuncGetArgUsageProvider";
  /**
   * Changing this version makes the gist manager discard data stored under the previous value.
   */
  private static final int VERSION = 0;
  private static final Set<String> FUNC_GET_ARGS_NAMES = ContainerUtil.set("func_get_arg", "func_get_args");
  private static final PsiFileGist<Set<String>> GIST = GistManager.getInstance().newPsiFileGist(GIST_ID,
                                                                                               VERSION,
                                                                                               StringSetDataExternalizer.INSTANCE,
                                                                                               (psiFile) -> {
    // One scan per file covers every function in it, so later lookups for any of those functions
    // reuse the same set.
    return findTopLevelFunctions(psiFile)
      .filter(PhpFuncGetArgUsageProvider::containsGetArgFunctionCall)
      .map(Function::getFQN)
      .toCollection(THashSet::new);
  });

  @NotNull
  public static StreamEx<? extends Function> findTopLevelFunctions(PsiFile psiFile) {
    // Non-PHP files yield no functions, and only the values of the file's top-level definitions
    // are visited.
    return psiFile instanceof PhpFile ?
           StreamEx.of(((PhpFile)psiFile).getTopLevelDefs().values())
             .flatMap(PhpFuncGetArgUsageProvider::getFunctions) : StreamEx.empty();
  }

  @NotNull
  public static Stream<? extends Function> getFunctions(PhpNamedElement topLevelNamedElement) {
    if (topLevelNamedElement instanceof Function) return StreamEx.of((Function) topLevelNamedElement);
    // Takes only the methods the class declares itself, not inherited ones.
    if (topLevelNamedElement instanceof PhpClass) return StreamEx.of(((PhpClass)topLevelNamedElement).getOwnMethods());
    return StreamEx.empty();
  }

  public static boolean containsGetArgFunctionUsage(@NotNull Function function) {
    PsiFile file = function.getContainingFile();
    // The cached value is the whole file set, with the function as its dependency; membership is
    // tested by exact FQN string.
    return CachedValuesManager.getCachedValue(function, () -> CachedValueProvider.Result.create(GIST.getFileData(file), function))
      .contains(function.getFQN());
  }

  private static boolean containsGetArgFunctionCall(@NotNull Function f) {
    Ref<Boolean> resultRef = new Ref<>(false);
    // Returning false from the processor stops the walk at the first matching call; otherwise the
    // walk runs to the end and the flag stays false.
    PhpControlFlowUtil.processFlow(f.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        // The called name must equal one of the two set entries exactly.
        if (FUNC_GET_ARGS_NAMES.contains(instruction.getFunctionReference().getName())) {
          resultRef.set(true);
          return false;
        }
        return true;
      }
    });
    return resultRef.get();
  }
}

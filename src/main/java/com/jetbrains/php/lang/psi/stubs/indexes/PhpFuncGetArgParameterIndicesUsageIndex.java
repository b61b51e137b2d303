/*
 * Builds a file-based index from each function's fully qualified name to the argument positions it
 * reads through func_get_arg, func_get_args or func_num_args, and answers lookups by function. The
 * indexer walks the control flow of each function from findTopLevelFunctions and gathers positions
 * in a set. A lookup merges the lists stored by every file that holds that name.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntCollection;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpFuncGetArgParameterIndicesUsageIndex extends FileBasedIndexExtension<String, IntList> {
  /**
   * Index identifier shared by the indexer and implicitlyUsedParameterIndices.
   */
  @NonNls
  private static final ID<String, IntList> KEY = ID.create("php.func.get.arg.usage.index");
  /**
   * Some implicitly parameter is used in the function.
   * For instance, {@code func_get_args} was used.
   */
  public static final int AMBIGUOUS_PARAMETER_INDEX = -1;

  @Override
  public @NotNull ID<String, IntList> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, IntList, FileContent> getIndexer() {
    return inputData -> {
      Map<String, IntList> map = new HashMap<>();
      PhpFile file = ObjectUtils.tryCast(inputData.getPsiFile(), PhpFile.class);
      if (file != null) {
        for (Function function : PhpFuncGetArgUsageProvider.findTopLevelFunctions(file)) {
          IntList implicitlyUsedParameterIndices = getImplicitlyUsedParameterIndices(function);
          // Functions with no implicit reads get no entry, so a lookup for them yields an empty
          // stream.
          if (!implicitlyUsedParameterIndices.isEmpty()) {
            map.put(function.getFQN(), implicitlyUsedParameterIndices);
          }
        }
      }
      return map;
    };
  }

  /**
   * A set is used, so two func_get_arg(1) calls give 1 once. The returned list follows the hash
   * set's order, which carries no meaning.
   */
  private IntList getImplicitlyUsedParameterIndices(Function function) {
    IntSet res = new IntOpenHashSet();
    PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        FunctionReference reference = instruction.getFunctionReference();
        // Method calls are passed over even when named like these built-ins.
        if (!(reference instanceof MethodReference)) {
          String name = reference.getName();
          // These read the whole argument list, so no single position applies. The marker -1 is
          // added, and the handler returns false.
          if (PhpLangUtil.equalsFunctionNames(name, "func_get_args") || PhpLangUtil.equalsFunctionNames(name, "func_num_args")) {
            res.add(AMBIGUOUS_PARAMETER_INDEX);
            return false;
          }
          if (PhpLangUtil.equalsFunctionNames(name, "func_get_arg")) {
            PsiElement parameter = reference.getParameter(0);
            // Only a numeric literal gives a position. func_get_arg(2) adds 2, while
            // func_get_arg($i), or a literal parseInt cannot read, adds -1.
            int parameterIndex = PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER) ? StringUtil.parseInt(parameter.getText(), -1) : -1;
            res.add(parameterIndex);
            // Returns false exactly when the marker was added, matching the branch above.
            return parameterIndex != AMBIGUOUS_PARAMETER_INDEX;
          }
        }
        return super.processPhpCallInstruction(instruction);
      }
    });
    return new IntArrayList((IntCollection)res);
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<IntList> getValueExternalizer() {
    return PhpInvokeCallsOffsetsIndex.IntArrayExternalizer.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Raising this number makes the platform rebuild stored data after the indexer or value format
    // changes.
    return 0;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * Several files may declare the same FQN, so every list stored under it in the project scope is
   * merged. The stream holds -1 when any file found the reads ambiguous.
   */
  public static Stream<Integer> implicitlyUsedParameterIndices(@NotNull Function f) {
    Collection<Integer> res = new HashSet<>();
    FileBasedIndex.getInstance().processValues(PhpFuncGetArgParameterIndicesUsageIndex.KEY,
                                               f.getFQN(),
                                               null, (VirtualFile file, IntList value) -> {
        res.addAll(value);
        // Returning false stops processValues once -1 is present, since further positions add
        // nothing.
        return !res.contains(AMBIGUOUS_PARAMETER_INDEX);
      },
                                               GlobalSearchScope.allScope(f.getProject()));
    return res.stream();
  }
}

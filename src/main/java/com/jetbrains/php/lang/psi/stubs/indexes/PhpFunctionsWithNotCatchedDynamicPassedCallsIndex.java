/*
 * Builds a file-based index that maps each top-level PHP function's fully qualified name to the
 * positions of certain parameters: those called dynamically, as `$param()`, outside any try/catch,
 * and never written in the function body. The indexer walks each function's control flow once.
 * During that walk it tracks which parameters stay unwritten and which are called without a catch,
 * then intersects the two. Values are stored as integer sets through a size-prefixed externalizer,
 * and a file with no such functions yields an empty map.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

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
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Variable;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpFunctionsWithNotCatchedDynamicPassedCallsIndex extends FileBasedIndexExtension<String, IntSet> {
  @NonNls public static final ID<String, IntSet> KEY = ID.create("php.functions.with.not.catched.dynamic.passed.calls");
  /**
   * Writes the set size followed by each element, so {0, 2} becomes the ints 2, 0, 2. Read
   * restores them in that order, and element order inside the set carries no meaning.
   */
  public static final DataExternalizer<IntSet> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, IntSet value) throws IOException {
      out.writeInt(value.size());
      for (int i : value.toIntArray()) {
        out.writeInt(i);
      }
    }

    @Override
    public IntSet read(@NotNull DataInput in) throws IOException {
      final int size = in.readInt();
      final IntSet set = new IntOpenHashSet(size);
      for (int i = 0; i < size; ++i) {
        set.add(in.readInt());
      }
      return set;
    }
  };
  /**
   * Shared empty result for functions with nothing to report. The indexer stores only non-empty
   * sets, so this instance never reaches the index.
   */
  private static final IntSet EMPTY = new IntOpenHashSet();

  @NotNull
  @Override
  public ID<String, IntSet> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, IntSet, FileContent> getIndexer() {
    // Non-PHP PSI yields an empty map. If two functions in one file share an FQN, only the later
    // one's entry remains, because put replaces the earlier value.
    return inputData -> {
      final Map<String, IntSet> map = new HashMap<>();
      final PhpFile file = ObjectUtils.tryCast(inputData.getPsiFile(), PhpFile.class);
      if (file != null) {
        for (Function function : PhpFuncGetArgUsageProvider.findTopLevelFunctions(file)) {
          final IntSet parameterIndicesCalledWithoutCatch = getParameterIndicesCalledWithoutCatch(function);
          if (!parameterIndicesCalledWithoutCatch.isEmpty()) {
            map.put(function.getFQN(), parameterIndicesCalledWithoutCatch);
          }
        }
      }
      return map;
    };
  }

  @NotNull
  private static IntSet getParameterIndicesCalledWithoutCatch(Function function) {
    final Parameter[] parameters = function.getParameters();
    if (parameters.length == 0) {
      return EMPTY;
    }
    // Maps parameter names to their positions. A name is removed as soon as any write to it is
    // seen, because after reassignment the called value may no longer be the argument.
    final Object2IntMap<CharSequence> nonOverwrittenParameterNamesWithIndices = new Object2IntOpenHashMap<>(parameters.length);
    final Set<CharSequence> nonCatchedCalledParameters = new HashSet<>(parameters.length);
    for (int i = 0; i < parameters.length; ++i) {
      nonOverwrittenParameterNamesWithIndices.put(parameters[i].getName(), i);
    }
    PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // Once every parameter has been written, nothing further can match, so returning false
        // lets the walk end early.
        if (nonOverwrittenParameterNamesWithIndices.isEmpty()) {
          return false;
        }
        final CharSequence name = instruction.getVariableName();
        if (!nonOverwrittenParameterNamesWithIndices.containsKey(name)) {
          return true;
        }
        if (instruction.getAccess().isWrite()) {
          nonOverwrittenParameterNamesWithIndices.removeInt(name);
          return true;
        }
        return true;
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        final FunctionReference reference = instruction.getFunctionReference();
        // A reference without a name node is a call on an expression. Only calls whose callee is a
        // plain variable naming a still-tracked parameter count.
        if (reference.getNameNode() == null) {
          final Variable variable = ObjectUtils.tryCast(reference.getFirstPsiChild(), Variable.class);
          final var variableName = variable != null ? variable.getName() : null;
          if (variableName != null && nonOverwrittenParameterNamesWithIndices.containsKey(variableName) &&
              !insideTryStatement(instruction)) {
            nonCatchedCalledParameters.add(variableName);
          }
        }
        return true;
      }
    });
    // If either set is empty, no position can qualify.
    if (nonCatchedCalledParameters.isEmpty() || nonOverwrittenParameterNamesWithIndices.isEmpty()) {
      return EMPTY;
    }
    final IntSet res = new IntOpenHashSet();
    nonCatchedCalledParameters.forEach(name -> {
      // A parameter that is called first and written later in the flow was added to the called set
      // but removed from the map, so this check drops it.
      if (nonOverwrittenParameterNamesWithIndices.containsKey(name)) {
        res.add(nonOverwrittenParameterNamesWithIndices.getInt(name));
      }
    });
    return res;
  }

  /**
   * A call counts as guarded only when one of its direct successors is a host instruction whose
   * own successors include a catch condition. Deeper paths are not followed.
   */
  private static boolean insideTryStatement(PhpCallInstruction instruction) {
    return ((PhpInstructionImpl)instruction).getSuccessors().stream()
      .anyMatch(PhpFunctionsWithNotCatchedDynamicPassedCallsIndex::isCatchHostInstruction);
  }

  private static boolean isCatchHostInstruction(PhpInstruction instruction) {
    return instruction instanceof PhpHostInstructionImpl &&
           ((PhpHostInstructionImpl)instruction).getSuccessors().stream().anyMatch(PhpCatchConditionInstruction.class::isInstance);
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<IntSet> getValueExternalizer() {
    return EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // The stored data is tied to this indexing logic, so changing what is collected or how it is
    // serialized needs a higher version for existing indexes to be rebuilt.
    return 1;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    // Reuses the PHP file filter from the constant name index, so both indexes cover the same set
    // of files.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // True because the indexer parses the file and walks its control flow.
    return true;
  }
}

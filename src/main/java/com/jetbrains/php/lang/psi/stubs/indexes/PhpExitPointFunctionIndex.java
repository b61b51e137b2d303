/*
 * Indexes exit-point functions by function name. Meta files are scanned through their control
 * flow, and each call to the meta function "exitPoint" whose first argument is a function or
 * method reference is recorded. Other PHP files contribute exit data read from attributes on their
 * top-level functions. The indexer groups all entries from a file into lists under each function
 * name. Each list is stored by COLLECTION_EXTERNALIZER, which writes every element with
 * MY_EXTERNALIZER, and MY_EXTERNALIZER delegates the argument list to
 * PhpExpectedFunctionArgumentsIndex.VALUE_EXTERNALIZER.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiFile;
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
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExitPointFunctionIndex extends FileBasedIndexExtension<String, Collection<PhpExitPointFunctionData>> {
  @NonNls public static final ID<String, Collection<PhpExitPointFunctionData>> KEY = ID.create("php.exit.point.function.index");

  public static final String EXIT_POINT_FUNCTION_NAME = "exitPoint";

  /**
   * Field order is: class-present flag, optional class name, function name, namespace, attribute
   * flag, arguments. The boolean flag is what lets a null class name survive a round trip.
   */
  private static final DataExternalizer<PhpExitPointFunctionData> MY_EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, PhpExitPointFunctionData data) throws IOException {
      String className = data.getClassName();
      out.writeBoolean(className != null);
      if (className != null) {
        out.writeUTF(className);
      }
      out.writeUTF(data.getFunctionName());
      out.writeUTF(data.getNamespaceFQN());
      out.writeBoolean(data.fromAttribute());
      PhpExpectedFunctionArgumentsIndex.VALUE_EXTERNALIZER.save(out, data.getExpectedFunctionArguments());
    }

    @Override
    public PhpExitPointFunctionData read(@NotNull DataInput in) throws IOException {
      // Must read the fields in the same order save writes them, or every following field is
      // misread.
      boolean isClass = in.readBoolean();
      String fqn = isClass ? in.readUTF() : null;
      String methodName = in.readUTF();
      String namespace = in.readUTF();
      boolean fromAttribute = in.readBoolean();
      Collection<PhpExpectedFunctionArgument> expectedArguments = PhpExpectedFunctionArgumentsIndex.VALUE_EXTERNALIZER.read(in);
      return new PhpExitPointFunctionData(fqn, methodName, namespace, fromAttribute, expectedArguments);
    }
  };

  /**
   * Wraps the single-entry externalizer so that a whole list of entries can be stored as one index
   * value.
   */
  public static final PhpCollectionExternalizer<PhpExitPointFunctionData>
    COLLECTION_EXTERNALIZER = new PhpCollectionExternalizer<>(MY_EXTERNALIZER, ArrayList::new);

  /**
   * The two branches are exclusive: meta files yield only "exitPoint" calls, and every other file
   * yields only attribute-derived data. The meta branch returns the collector's own list after the
   * whole file has been processed.
   */
  protected Collection<PhpExitPointFunctionData> collectValues(@NotNull PhpFile file) {
    if (PhpParameterBasedTypeProvider.isMeta(file)) {
      PhpMetaExitPointFunctionCollector registeredArgumentsSetCollector = new PhpMetaExitPointFunctionCollector();
      PhpControlFlowUtil.processFile(file, registeredArgumentsSetCollector);
      return registeredArgumentsSetCollector.myRegisteredArguments;
    }
    else {
      return PhpFuncGetArgUsageProvider.findTopLevelFunctions(file)
        .flatMap(f -> PhpAttributeExpectedArgumentsProvider.INSTANCE.getExitDataFromAttributes(f).stream())
        .collect(Collectors.toList());
    }
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public @NotNull DataIndexer<String, Collection<PhpExitPointFunctionData>, FileContent> getIndexer() {
    // Files that are not PhpFile instances produce an empty map and add no keys.
    return inputData -> {
      PsiFile file = inputData.getPsiFile();
      if (file instanceof PhpFile) {
        Collection<PhpExitPointFunctionData> values = collectValues((PhpFile)file);
        Map<String, Collection<PhpExitPointFunctionData>> m = new HashMap<>();
        for (PhpExitPointFunctionData value : values) {
          // Entries that share a function name go into one list even when they belong to different
          // classes. For example, Foo::stop and Bar::stop both end up under the key "stop".
          m.computeIfAbsent(value.getFunctionName(), key -> new ArrayList<>()).add(value);
        }
        return m;
      }
      return Collections.emptyMap();
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull ID<String, Collection<PhpExitPointFunctionData>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpExitPointFunctionData>> getValueExternalizer() {
    return COLLECTION_EXTERNALIZER;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  /**
   * Returns null, so that the collector skips the call, unless it is the "exitPoint" meta call and
   * its first argument is a function or method reference with a name.
   */
  @Nullable
  private static PhpExitPointFunctionData createExitPointFunctionData(FunctionReference reference) {
    if (!PhpExpectedFunctionArgumentsIndex.metaFunctionWithName(reference, EXIT_POINT_FUNCTION_NAME)) return null;
    final FunctionReference parameter = ObjectUtils.tryCast(reference.getParameter(0), FunctionReference.class);
    if (parameter == null) return null;
    // A class is recorded only when the method's qualifier is a ClassReference. With any other
    // qualifier the class name stays null, as it does for a plain function.
    final ClassReference classReference = parameter instanceof MethodReference
                                          ? ObjectUtils.tryCast(((MethodReference)parameter).getClassReference(), ClassReference.class)
                                          : null;
    final String methodName = parameter.getName();
    // The namespace is taken from the class reference when there is one, and otherwise from the
    // referenced function itself.
    final String namespaceFQN = classReference != null ? classReference.getImmediateNamespaceName() : parameter.getImmediateNamespaceName();
    if (methodName == null) return null;

    String className = classReference != null ? classReference.getName() : null;
    // The attribute flag is false because this path only handles meta-file calls.
    return new PhpExitPointFunctionData(className, methodName, namespaceFQN, false,
                                        PhpMetaExpectedArgumentsProvider.META_INSTANCE.getExpectedArguments(parameter));
  }

  /**
   * Raise this whenever the stored layout or the indexer output changes, so that stale index data
   * is rebuilt.
   */
  @Override
  public int getVersion() {
    return 10;
  }

  /**
   * Visits each call instruction in a meta file and accumulates the exit-point entries it builds.
   */
  static class PhpMetaExitPointFunctionCollector extends PhpInstructionProcessor {
    private final Collection<PhpExitPointFunctionData> myRegisteredArguments = new ArrayList<>();

    @Override
    public boolean processPhpCallInstruction(final PhpCallInstruction instruction) {
      PhpExitPointFunctionData data = createExitPointFunctionData(instruction.getFunctionReference());
      if (data == null) {
        return true;
      }

      myRegisteredArguments.add(data);
      // Always returns true, so processing continues past matched calls and every exit point in
      // the file is collected.
      return true;
    }
  }
}

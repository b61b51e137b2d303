package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionScalarArgument;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps "signature of a function.parameter name" to the string keys the function reads from that array
 * parameter ({@code $options['key']}), the shape the function expects of it.
 */
public final class PhpUsedParametersArrayKeysIndex extends FileBasedIndexExtension<String, Set<String>> {
  @NonNls
  public static final ID<String, Set<String>> KEY = ID.create("php.used.parameters.array.keys");

  /** The keys the function reads from the parameter, as expected scalar arguments. */
  public static @NotNull List<PhpExpectedFunctionArgument> getUsedEntries(@NotNull Parameter parameter, @NotNull Function function) {
    Set<String> keys = null;
    PsiFile file = function.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // Closures have an empty name and are never indexed, so they go straight to collect.
    if (virtualFile != null && !function.getName().isEmpty()) {
      // The result is null both for an unindexed parameter and for one with no keys, because empty
      // sets are never stored.
      keys = FileBasedIndex.getInstance().getFileData(KEY, virtualFile, function.getProject()).get(key(function, parameter));
    }
    if (keys == null) keys = collect(function, parameter);
    List<PhpExpectedFunctionArgument> result = new ArrayList<>();
    int order = 0;
    for (String key : keys) {
      // Each key becomes a single-quoted string. Its order is its first appearance, and its
      // argument index is always 0.
      result.add(new PhpExpectedFunctionScalarArgument("'" + key + "'", 0, order++, null, false, "\\string", false));
    }
    return result;
  }

  private static String key(Function function, Parameter parameter) {
    // For signature S and parameter $options, the key is "S.options".
    return PhpTypeSignatureKey.getSignature(function) + "." + parameter.getName();
  }

  private static Set<String> collect(Function function, Parameter parameter) {
    // Insertion order is kept, so it becomes the order of the expected values. A key read twice is
    // listed once.
    Set<String> keys = new LinkedHashSet<>();
    for (ArrayAccessExpression access : PsiTreeUtil.findChildrenOfType(function, ArrayAccessExpression.class)) {
      PsiElement value = access.getValue();
      if (!(value instanceof Variable) || !parameter.getName().equals(((Variable)value).getName())) continue;
      // Accesses inside a nested function or closure refer to a different variable with the same
      // name, so they are skipped.
      if (PsiTreeUtil.getParentOfType(access, Function.class) != function) continue;
      ArrayIndex index = access.getIndex();
      PsiElement key = index == null ? null : index.getValue();
      // Only string-literal keys count, taken without quotes. Variable and numeric indexes are
      // ignored.
      if (key instanceof StringLiteralExpression) keys.add(((StringLiteralExpression)key).getContents());
    }
    return keys;
  }

  @Override
  public @NotNull DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return inputData -> {
      Map<String, Set<String>> map = new HashMap<>();
      PsiFile file = inputData.getPsiFile();
      if (file instanceof PhpFile) {
        for (Function function : PsiTreeUtil.findChildrenOfType(file, Function.class)) {
          // Unnamed functions are skipped, matching the lookup, which never queries them.
          if (function.getName().isEmpty()) continue;
          for (Parameter parameter : function.getParameters()) {
            Set<String> keys = collect(function, parameter);
            // Parameters with no keys are left out, which keeps the stored data small.
            if (!keys.isEmpty()) map.put(key(function, parameter), keys);
          }
        }
      }
      return map;
    };
  }

  @Override
  public @NotNull DataExternalizer<Set<String>> getValueExternalizer() {
    return StringSetDataExternalizer.INSTANCE;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public @NotNull ID<String, Set<String>> getName() {
    return KEY;
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public boolean dependsOnFileContent() {
    // The indexer parses PSI, so the data depends on file content.
    return true;
  }

  @Override
  public int getVersion() {
    // Raise this whenever the key format or the collected keys change, so stored data is rebuilt.
    return 1;
  }
}

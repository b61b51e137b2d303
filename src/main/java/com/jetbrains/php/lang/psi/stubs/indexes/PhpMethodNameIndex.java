package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.BooleanDataDescriptor;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the name of each method declared in a PHP file to whether a method of that name in the file may take
 * a parameter by reference.
 */
public final class PhpMethodNameIndex extends FileBasedIndexExtension<String, Boolean> {
  @NonNls
  public static final ID<String, Boolean> KEY = ID.create("php.method.name");

  @Override
  public @NotNull DataIndexer<String, Boolean, FileContent> getIndexer() {
    return inputData -> {
      Map<String, Boolean> map = new HashMap<>();
      PsiFile file = inputData.getPsiFile();
      if (file instanceof PhpFile) {
        // Every class in the file is taken, with no filter.
        for (PhpClass phpClass : PhpPsiUtil.findClasses((PhpFile)file, aClass -> true)) {
          for (Method method : phpClass.getOwnMethods()) {
            String name = method.getName();
            // Methods with an empty name are skipped, so no empty key is stored.
            if (!name.isEmpty()) {
              // methods sharing a name in one file: by reference if any of them is
              map.merge(name, PhpFunctionNameIndex.mayHaveRefParameter(method), Boolean::logicalOr);
            }
          }
        }
      }
      // A file that is not a PhpFile, or declares no methods, maps nothing.
      return map;
    };
  }

  @Override
  public @NotNull DataExternalizer<Boolean> getValueExternalizer() {
    return BooleanDataDescriptor.INSTANCE;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    // This reuses the PHP file filter of the constant name index, so both indexes see the same
    // files.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public @NotNull ID<String, Boolean> getName() {
    return KEY;
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    // Bump this whenever the merge rule or the key choice changes, so stored maps are rebuilt.
    return 1;
  }
}

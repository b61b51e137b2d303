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
import com.intellij.util.io.DataInputOutputUtil;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.IOUtil;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the signature of each named function and method of a PHP file that is a generator to the types of
 * the keys and of the values it yields ("yield $key => $value"), as local types to be resolved by the caller.
 */
public final class PhpGeneratorsOperandsTypeIndex extends FileBasedIndexExtension<String, PhpGeneratorsOperandsTypeIndex.YieldTypes> {
  @NonNls
  public static final ID<String, YieldTypes> KEY = ID.create("php.generators.operands.type");

  /** The key types and value types of the yields of one generator, one entry a yield. */
  public static final class YieldTypes {
    private final List<PhpType> myKeyTypes;
    private final List<PhpType> myValueTypes;

    public YieldTypes(@NotNull List<PhpType> keyTypes, @NotNull List<PhpType> valueTypes) {
      myKeyTypes = keyTypes;
      myValueTypes = valueTypes;
    }

    public @NotNull List<PhpType> getKeyTypes() {
      return myKeyTypes;
    }

    public @NotNull List<PhpType> getValueTypes() {
      return myValueTypes;
    }

    @Override
    public boolean equals(Object o) {
      // The index compares values with equals, so equal key and value lists count as the same
      // entry.
      return o instanceof YieldTypes && myKeyTypes.equals(((YieldTypes)o).myKeyTypes) && myValueTypes.equals(((YieldTypes)o).myValueTypes);
    }

    @Override
    public int hashCode() {
      return myKeyTypes.hashCode() * 31 + myValueTypes.hashCode();
    }
  }

  public static @NotNull Collection<PhpType> getYieldValueTypes(@NotNull PsiElement element) {
    YieldTypes types = getYieldTypes(element);
    return types == null ? Collections.emptyList() : types.getValueTypes();
  }

  /** The types of the values the function yields; empty when it is no generator. */
  public static @NotNull Collection<PhpType> getGeneratorOperands(@NotNull Function function) {
    return getYieldValueTypes(function);
  }

  public static @NotNull Collection<PhpType> getYieldKeyTypes(@NotNull PsiElement element) {
    YieldTypes types = getYieldTypes(element);
    return types == null ? Collections.emptyList() : types.getKeyTypes();
  }

  private static @Nullable YieldTypes getYieldTypes(@NotNull PsiElement element) {
    // Anything but a function yields nothing.
    if (!(element instanceof Function function)) return null;
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile != null) {
      // The lookup is by the function's signature. When the file has no virtual file or the index
      // has no entry, the types are collected from the PSI instead.
      YieldTypes types = FileBasedIndex.getInstance().getFileData(KEY, virtualFile, element.getProject()).get(PhpTypeSignatureKey.getSignature(function));
      if (types != null) return types;
    }
    return collect(function);
  }

  /** The yields of the function itself (not those of the closures and functions inside it), or null for none. */
  private static @Nullable YieldTypes collect(@NotNull Function function) {
    List<PhpType> keys = new ArrayList<>();
    List<PhpType> values = new ArrayList<>();
    for (PhpYield yield : PsiTreeUtil.findChildrenOfType(function, PhpYield.class)) {
      // A yield inside a nested function belongs to that function, so it is skipped here.
      if (PsiTreeUtil.getParentOfType(yield, Function.class) != function) continue;
      PsiElement[] children = yield.getChildren();
      PsiElement value = PhpYieldImpl.getValue(yield);
      // The first child is the key only in the form "yield $key => $value", which has a value and
      // at least two children.
      PsiElement key = value != null && children.length >= 2 ? children[0] : null;
      if (value == null) value = yield.getArgument();
      if (PhpYieldImpl.getFrom(yield) != null) {
        // "yield from" yields the elements of its operand
        values.add(new PhpType().add(value).elementType());
        // The keys that "yield from" passes on are not known, so they are MIXED.
        keys.add(PhpType.MIXED);
      }
      else {
        values.add(value == null ? PhpType.NULL : new PhpType().add(value));
        // A bare "yield" gives a NULL value. A yield with no key gets an INT key.
        keys.add(key == null ? PhpType.INT : new PhpType().add(key));
      }
    }
    // This returns null rather than empty lists, so a function without yields gets no index entry.
    return values.isEmpty() ? null : new YieldTypes(keys, values);
  }

  @Override
  public @NotNull DataIndexer<String, YieldTypes, FileContent> getIndexer() {
    return inputData -> {
      Map<String, YieldTypes> map = new HashMap<>();
      PsiFile file = inputData.getPsiFile();
      if (file instanceof PhpFile) {
        for (Function function : PsiTreeUtil.findChildrenOfType(file, Function.class)) {
          // Functions with an empty name get no entry, and getYieldTypes collects their yields on
          // demand.
          if (function.getName().isEmpty()) continue;
          YieldTypes types = collect(function);
          if (types != null) map.put(PhpTypeSignatureKey.getSignature(function), types);
        }
      }
      return map;
    };
  }

  /** Writes the type strings: their count, then each. */
  public static void saveType(@NotNull DataOutput out, @NotNull PhpType type) throws IOException {
    // The count goes first, because readType needs it to know how many strings to read.
    DataInputOutputUtil.writeINT(out, type.size());
    for (String t : type.getTypesWithParametrisedParts()) IOUtil.writeUTF(out, t);
  }

  public static @NotNull PhpType readType(@NotNull DataInput in) throws IOException {
    PhpType type = new PhpType();
    int size = DataInputOutputUtil.readINT(in);
    for (int i = 0; i < size; i++) type.add(IOUtil.readUTF(in));
    return type;
  }

  private static void saveTypes(DataOutput out, List<PhpType> types) throws IOException {
    DataInputOutputUtil.writeINT(out, types.size());
    for (PhpType type : types) saveType(out, type);
  }

  private static List<PhpType> readTypes(DataInput in) throws IOException {
    int size = DataInputOutputUtil.readINT(in);
    List<PhpType> types = new ArrayList<>(size);
    for (int i = 0; i < size; i++) types.add(readType(in));
    return types;
  }

  @Override
  public @NotNull DataExternalizer<YieldTypes> getValueExternalizer() {
    return new DataExternalizer<>() {
      @Override
      public void save(@NotNull DataOutput out, YieldTypes value) throws IOException {
        saveTypes(out, value.getKeyTypes());
        // Key types are written before value types, and read must follow the same order.
        saveTypes(out, value.getValueTypes());
      }

      @Override
      public YieldTypes read(@NotNull DataInput in) throws IOException {
        // The keys are read into their own statement, so they are read before the values, matching
        // save.
        List<PhpType> keys = readTypes(in);
        return new YieldTypes(keys, readTypes(in));
      }
    };
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public @NotNull ID<String, YieldTypes> getName() {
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
    // Raise this when the stored value format or the indexer's output changes, so stored data is
    // rebuilt.
    return 1;
  }
}

/*
 * Builds and queries a file-based index that maps functions, methods, fields and parameters to the
 * array shapes declared in their ArrayShape attributes. The indexer walks each PHP file's
 * top-level definitions and turns the first argument of each such attribute into a tree of
 * PhpArrayShapeEntry objects, each holding a key, a type and nested children. These trees are
 * stored under the string built by getSignature. getArrayShapes rebuilds the same string for its
 * lookup, so both sides must stay in step. On lookup, an entry that only names a constant is
 * replaced by the shapes stored for that constant.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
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
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpGeneratorsOperandsTypeIndex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayShapeEntriesIndex extends FileBasedIndexExtension<String, Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry>> {
  /**
   * Only attributes with this fully qualified name are read; any other attribute on the element is
   * ignored.
   */
  public static final String ARRAY_SHAPE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\ArrayShape";
  @NonNls
  public static final ID<String, Collection<PhpArrayShapeEntry>> KEY = ID.create("php.array.shapes.entries");

  /**
   * Writes a collection as an int count followed by each entry's key, type and children. The
   * children are written by this same externalizer, so nested shapes nest on disk too, and read
   * must follow exactly the same order. A leaf entry has an empty children list, stored as a zero
   * count, which ends the recursion.
   */
  public static final DataExternalizer<Collection<PhpArrayShapeEntry>> MY_EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, Collection<PhpArrayShapeEntry> value) throws IOException {
      out.writeInt(value.size());
      for (PhpArrayShapeEntry entry: value) {
        PhpExpectedFunctionArgumentsIndex.EXTERNALIZER.save(out, entry.myKey);
        PhpGeneratorsOperandsTypeIndex.saveType(out, entry.myType);
        PhpArrayShapeEntriesIndex.MY_EXTERNALIZER.save(out, entry.myChildren);
      }
    }

    @Override
    public Collection<PhpArrayShapeEntriesIndex.PhpArrayShapeEntry> read(@NotNull DataInput in) throws IOException {
      final int size = in.readInt();
      Collection<PhpArrayShapeEntry> res = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        final PhpExpectedFunctionArgument key = PhpExpectedFunctionArgumentsIndex.EXTERNALIZER.read(in);
        final PhpType type = PhpGeneratorsOperandsTypeIndex.readType(in);
        final Collection<PhpArrayShapeEntry> children = PhpArrayShapeEntriesIndex.MY_EXTERNALIZER.read(in);
        res.add(new PhpArrayShapeEntry(key, type, children));
      }

      return res;
    }
  };

  @Override
  public @NotNull ID<String, Collection<PhpArrayShapeEntry>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, Collection<PhpArrayShapeEntry>, FileContent> getIndexer() {
    // A file that is not a PHP file gives an empty map. Otherwise, top-level functions, plus each
    // class's own fields and methods, are checked for shapes.
    return inputData -> {
      final PhpFile phpFile = ObjectUtils.tryCast(inputData.getPsiFile(), PhpFile.class);
      if (phpFile == null) {
        return Collections.emptyMap();
      }

      Map<String, Collection<PhpArrayShapeEntry>> map = new HashMap<>();
      // Only top-level definitions are visited, and for classes only their own members, so members
      // a class gets from other classes are not added here.
      for (PhpNamedElement value : phpFile.getTopLevelDefs().values()) {
        if (value instanceof Function) {
          processFunction(map, (Function)value);
        } else if (value instanceof PhpClass) {
          for (Field field : ((PhpClass)value).getOwnFields()) {
            process(map, field);
          }

          for (Method method : ((PhpClass)value).getOwnMethods()) {
            processFunction(map, method);
          }
        }
      }

      return map;
    };
  }

  /**
   * Indexes the function's own attribute and then each parameter's attribute, each under its own
   * signature key.
   */
  private static void processFunction(Map<String, Collection<PhpArrayShapeEntry>> map, Function function) {
    process(map, function);
    for (Parameter parameter : function.getParameters()) {
      process(map, parameter);
    }
  }

  /**
   * Looks up using the same signature the indexer stored, across the whole project scope. Values
   * from every matching file are flattened into one list, and constant placeholders are expanded,
   * so one element can yield entries from several files.
   */
  public static List<PhpArrayShapeEntry> getArrayShapes(Project project, PhpNamedElement element) {
    if (element == null) return Collections.emptyList();

    return FileBasedIndex.getInstance().getValues(KEY, getSignature(element), GlobalSearchScope.allScope(project))
                         .stream()
                         .flatMap(Collection::stream)
                         .flatMap(e -> inlineConstants(project, e))
                         .collect(Collectors.toList());
  }

  /**
   * Replaces a placeholder entry that names a constant with the shapes indexed for that constant.
   * If the constant does not resolve to an element, the entry is dropped rather than kept as a
   * placeholder.
   */
  private static Stream<PhpArrayShapeEntry> inlineConstants(Project project, PhpArrayShapeEntry entry) {
    if (isConstantToBeInlined(entry)) {
      final PhpNamedElement element = entry.getKey().getNamedElement(project);
      if (element == null) return Stream.empty();
      return PhpConstantsArrayShapesDefaultValuesIndex.shapes(project, element);
    }
    else {
      return Stream.of(entry);
    }
  }

  /**
   * Placeholders are made by createShapes(PsiElement) with PhpType.EMPTY. An entry with a constant
   * key that does carry a type is an ordinary shape key, such as [Foo::BAR => 'int'], and is kept
   * as it is.
   */
  public static boolean isConstantToBeInlined(@NotNull PhpArrayShapeEntry entry) {
    final PhpExpectedFunctionArgument key = entry.getKey();
    return (key instanceof PhpExpectedFunctionClassConstantArgument || key instanceof PhpExpectedFunctionConstantArgument) &&
           entry.getType().isEmpty();
  }

  /**
   * The cast requires every element passed here to be an attribute owner. Elements without shapes
   * add no key, so every stored value is non-empty. A later element with the same signature
   * overwrites an earlier one.
   */
  private static void process(Map<String, Collection<PhpArrayShapeEntry>> map, PhpNamedElement value) {
    final Collection<PhpArrayShapeEntry> arrayShapes = getArrayShapes((PhpAttributesOwner) value);
    if (!arrayShapes.isEmpty()) {
      map.put(getSignature(value), arrayShapes);
    }
  }

  public static List<PhpArrayShapeEntry> getArrayShapes(@Nullable PhpAttributesOwner owner) {
    if (owner == null) return Collections.emptyList();
    // Each matching attribute contributes the shapes from its first argument only; the results of
    // several attributes are joined together.
    return owner.getAttributes(ARRAY_SHAPE_ATTRIBUTE_FQN).stream()
                .map(attr -> attr.getParameter(0))
                .flatMap(PhpArrayShapeEntriesIndex::createShapes)
                .collect(Collectors.toList());
  }

  /**
   * Builds one entry per array element, keyed by its explicit key or by its position. A string
   * literal under 1000 characters becomes a type by converting its text to an FQN. X::class
   * becomes that class type. A nested array becomes PhpType.ARRAY with recursive children. For
   * example, ['id' => 'int', 'tags' => ['string']] gives 'id' of the FQN form of int, plus 'tags'
   * of array with one child keyed 0.
   */
  public static Stream<PhpArrayShapeEntry> createShapes(ArrayCreationExpression array) {
    List<PhpArrayShapeEntry> res = new ArrayList<>();
    int i = 0;
    for (PhpPsiElement child : ArrayCreationExpressionImpl.children(array)) {
      final PhpExpectedFunctionArgument key = createArrayShapeKeyFromArrayChild(child, i);
      // Hash elements give their value. Other elements use their first PSI child as the value.
      final PsiElement value = child instanceof ArrayHashElement ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild();
      if (value instanceof StringLiteralExpression && value.getTextRange().getLength() < 1000) { // overly long literals are not taken as types
        // Unescaping first turns a doubled backslash in the literal into a single one, so
        // '\\Foo\\Bar' becomes \Foo\Bar before the FQN conversion.
        final String content = StringUtil.unescapeBackSlashes(((StringLiteralExpression)value).getContents());
        res.add(new PhpArrayShapeEntry(key, new PhpType().add(PhpLangUtil.toFQN(content))));
      }
      else if (value instanceof ClassConstantReference &&
               PhpLangUtil.equalsConstantNames(((ClassConstantReference)value).getName(), "class")) {
        final ClassReference classReference =
          ObjectUtils.tryCast(((ClassConstantReference)value).getClassReference(), ClassReference.class);
        if (classReference != null) {
          res.add(new PhpArrayShapeEntry(key, new PhpType().add(classReference)));
        }
      }
      else if (value instanceof ArrayCreationExpression) {
        res.add(new PhpArrayShapeEntry(key, PhpType.ARRAY, createShapes((ArrayCreationExpression)value).collect(Collectors.toList())));
      }
      else {
        // A single unsupported value throws away the whole shape, including entries already
        // collected for earlier elements.
        return Stream.empty();
      }
      // The counter advances for each processed element, including a ::class value whose reference
      // is not a ClassReference and adds no entry, so position keys match element positions.
      i++;
    }

    return res.stream();
  }

  /**
   * An explicit key goes through the expected-argument conversion. An element without a key, or
   * with a null key, gets an int scalar key made from its position, so the third list element is
   * keyed "2".
   */
  @NotNull
  public static PhpExpectedFunctionArgument createArrayShapeKeyFromArrayChild(PhpPsiElement child, int index) {
    if (child instanceof ArrayHashElement) {
      final PhpPsiElement psiKey = ((ArrayHashElement)child).getKey();
      if (psiKey != null) {
        return PhpExpectedFunctionArgumentsIndex.getExpectedArgument(psiKey, 0, 0, null, false);
      }
    }

    return new PhpExpectedFunctionScalarArgument(String.valueOf(index), 0, 0, null, false, "\\int", true);
  }

  /**
   * Reads the attribute argument. A literal array is parsed; a constant or class-constant
   * reference becomes one placeholder entry with an empty type, left for inlineConstants. Anything
   * else, including a missing argument, since null fails every instanceof check, yields nothing.
   */
  private static Stream<PhpArrayShapeEntry> createShapes(PsiElement array) {
    if (array instanceof ArrayCreationExpression) {
      return createShapes((ArrayCreationExpression)array);
    }
    else if (array instanceof ConstantReference || array instanceof ClassConstantReference) {
      final PhpExpectedFunctionArgument argument = PhpExpectedFunctionArgumentsIndex.getExpectedArgument(array, 0, 0, null, false);
      return Stream.of(new PhpArrayShapeEntry(argument, PhpType.EMPTY));
    }
    else {
      return Stream.empty();
    }
  }

  /**
   * Keys are signed by element kind. Parameters append "." and their name to the parameter-signed
   * FQN, which keeps the parameters of one function apart. Every other element, methods included,
   * uses function signing.
   */
  private static String getSignature(PhpNamedElement value) {
    final String fqn = value.getFQN();
    if (value instanceof Field) {
      return PhpTypeSignatureKey.FIELD.sign(fqn);
    }
    else if (value instanceof Parameter) {
      return PhpTypeSignatureKey.PARAMETER.sign(fqn) + "." + value.getName();
    }

    return PhpTypeSignatureKey.FUNCTION.sign(fqn);
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Collection<PhpArrayShapeEntry>> getValueExternalizer() {
    return MY_EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Raising this number makes the platform rebuild stored data. That is required whenever the
    // externalizer format or the indexing rules change.
    return 4;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * One key of a shape: the key expression, its type, and nested entries for array-valued keys.
   * equals and hashCode compare all three, children included, recursively.
   */
  public static class PhpArrayShapeEntry {
    private final Collection<PhpArrayShapeEntry> myChildren;

    @NotNull
    private final PhpExpectedFunctionArgument myKey;

    @NotNull
    private final PhpType myType;

    public PhpArrayShapeEntry(@NotNull PhpExpectedFunctionArgument key, @NotNull PhpType type) {
      myKey = key;
      myType = type;
      myChildren = Collections.emptyList();
    }

    public PhpArrayShapeEntry(@NotNull PhpExpectedFunctionArgument key, @NotNull PhpType type, @NonNls Collection<PhpArrayShapeEntry> children) {
      myKey = key;
      myType = type;
      myChildren = children;
    }

    @NotNull
    public PhpExpectedFunctionArgument getKey() {
      return myKey;
    }

    @NotNull
    public PhpType getType() {
      return myType;
    }

    public Collection<PhpArrayShapeEntry> getChildren() {
      return myChildren;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PhpArrayShapeEntry entry = (PhpArrayShapeEntry)o;
      return myChildren.equals(entry.myChildren) &&
             myKey.equals(entry.myKey) &&
             myType.equals(entry.myType);
    }

    @Override
    public int hashCode() {

      return Objects.hash(myChildren, myKey, myType);
    }
  }
}

/*
 * Builds a file-based index from a function's fully qualified name to a map of parameter name →
 * matcher, covering parameters whose default value is a string literal, null, a number or a
 * constant reference. The indexer takes the functions that
 * PhpFuncGetArgUsageProvider.findTopLevelFunctions finds in a file and turns each parameter
 * default into a matcher through createDefaultValueMatcher. MyExternalizer stores each map as an
 * entry count followed by name/matcher pairs, and hands each matcher to MATCHER_EXTERNALIZER,
 * which writes a type tag before the payload. Callers fetch the maps with
 * getParameterDefaultValuesMatchers and compare call arguments or other defaults through matches
 * and matchDefaultValue; constant matchers fall back to resolving both sides through PhpIndex.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.util.PhpStringUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpParametersDefaultValueMatchersIndex extends FileBasedIndexExtension<String, Map<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher>> {
  /**
   * Index identity; getParameterDefaultValuesMatchers queries with this same ID, so the two must
   * stay in sync.
   */
  @NonNls
  private static final ID<String, Map<String, PhpParameterDefaultValueMatcher>> KEY = ID.create("php.parameters.default.value.matchers");
  /**
   * Shared stateless instance that MyExternalizer uses for every map value it saves or reads.
   */
  public static final MyDefaultValueMatcherExternalizer MATCHER_EXTERNALIZER = new MyDefaultValueMatcherExternalizer();
  public static final MyExternalizer EXTERNALIZER = new MyExternalizer();

  @NotNull
  @Override
  public ID<String, Map<String, PhpParameterDefaultValueMatcher>> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, Map<String, PhpParameterDefaultValueMatcher>, FileContent> getIndexer() {
    // For example, function f($a, $b = 'x', $c = null) yields the entry {b → string "x", c →
    // null}. filterValues drops functions with no matchable default, so they get no entry at all.
    // distinctKeys keeps one entry when a file holds two functions with the same FQN.
    return inputData -> PhpFuncGetArgUsageProvider.findTopLevelFunctions(inputData.getPsiFile())
                                                  .mapToEntry(PhpNamedElement::getFQN,
                                                              f -> getDefaultValueMatchers(FunctionImpl.getParametersForAllLanguageLevels(f)))
                                                  .filterValues(map -> !map.isEmpty())
                                                  .distinctKeys()
                                                  .toMap();
  }

  @NotNull
  private static Map<String, PhpParameterDefaultValueMatcher> getDefaultValueMatchers(Parameter @NotNull [] parameters) {
    Map<String, PhpParameterDefaultValueMatcher> res = new HashMap<>();

    for (Parameter parameter : parameters) {
      // A required parameter passes null, which createDefaultValueMatcher maps to no matcher, so
      // only optional parameters can appear in the map.
      PsiElement defaultValue = parameter.isOptional() ? parameter.getDefaultValue() : null;
      PhpParameterDefaultValueMatcher matcher = createDefaultValueMatcher(defaultValue);

      if (matcher != null) {
        // Keyed by parameter name; if two parameters share a name, the later one replaces the
        // earlier.
        res.put(parameter.getName(), matcher);
      }
    }

    return res;
  }

  @Nullable
  static PhpParameterDefaultValueMatcher createDefaultValueMatcher(@Nullable PsiElement parameter) {
    if (parameter instanceof StringLiteralExpression) {
      // Comparing the unescaped text lets literals that differ only in quoting or escapes, such as
      // 'a' and "a", produce equal matchers.
      String text = PhpStringUtil.unescapeText((StringLiteralExpression)parameter);

      // A default longer than 1000 characters yields no matcher, so that parameter is left out of
      // the index.
      if (text.length() > 1000) {
        return null;
      }

      return new PhpParameterStringDefaultValueMatcher(text);
    }
    else if (PhpLangUtil.isNull(parameter)) {
      return PhpParameterNullDefaultValueMatcher.INSTANCE;
    }
    else if (PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER)) {
      // Numbers compare by their source text, so 10 and 0xA give different matchers even though
      // the values are equal.
      return new PhpParameterNumberDefaultValueMatcher(parameter.getText());
    }
    else if (parameter instanceof ConstantReference ||
             parameter instanceof ClassConstantReference && ((ClassConstantReference)parameter).getClassReference() instanceof ClassReference) {
      // A class constant is accepted only when its class part is a ClassReference; any other class
      // expression falls through to null. The stored signature is what isReferenceToSameConstant
      // later looks up.
      return new PhpParameterConstantDefaultValueMatcher(((PhpReference)parameter).getSignature());
    }

    return null;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<Map<String, PhpParameterDefaultValueMatcher>> getValueExternalizer() {
    return EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Must be increased whenever the indexed data or its serialized form changes, so that stale
    // data is rebuilt.
    return 2;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    // Reuses the PHP file filter of PhpConstantNameIndex, so both indexes cover the same files.
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // The indexer reads the PSI of the file, so the index has to be rebuilt when the content
    // changes.
    return true;
  }

  @NotNull
  public static List<Map<String, PhpParameterDefaultValueMatcher>> getParameterDefaultValuesMatchers(@NotNull Function function) {
    Project project = function.getProject();

    // Returns one map per indexed file that defines a function with this FQN, over the whole
    // project and its libraries; the list is empty when there is none.
    return FileBasedIndex.getInstance().getValues(KEY, function.getFQN(), GlobalSearchScope.allScope(project));
  }

  /**
   * True only when the matcher's value, looked up as a signature, names at least one global
   * constant or class-constant field, the reference resolves to something, and both give the same
   * set of elements. For example, a default FOO and an argument \FOO that both resolve to one
   * Constant match.
   */
  private static boolean isReferenceToSameConstant(@NotNull Project project,
                                                   @NotNull PhpReference defaultValue,
                                                   @NotNull PhpParameterDefaultValueMatcher matcher) {
    List<? extends PhpNamedElement> constants =
      ContainerUtil.filter(PhpIndex.getInstance(project).getBySignature(matcher.getValue()),
                           e -> e instanceof Constant || (e instanceof Field && ((Field)e).isConstant()));

    if (constants.isEmpty()) {
      return false;
    }

    Collection<PhpNamedElement> resolved = defaultValue.multiResolveStrict(PhpNamedElement.class);

    if (resolved.isEmpty()) {
      return false;
    }

    // Comparing sets ignores order and duplicates among the resolve results.
    return new HashSet<>(resolved).equals(new HashSet<>(constants));
  }

  public interface PhpParameterDefaultValueMatcher {
    /**
     * Equality of freshly built matchers decides the match, so each implementation's equals
     * defines what counts as the same value.
     */
    default boolean matches(@Nullable PsiElement argument) {
      PhpParameterDefaultValueMatcher matcher = createDefaultValueMatcher(argument);

      return matcher != null && matcher.equals(this);
    }

    /** Whether the default value is the one this matcher stands for: an equal literal or the same constants. */
    default boolean matchDefaultValue(@Nullable PsiElement defaultValue) {
      // Any matcher kind falls back to constant resolution when the other default is a reference.
      if (matches(defaultValue)) return true;
      return defaultValue instanceof PhpReference && isReferenceToSameConstant(defaultValue.getProject(), (PhpReference)defaultValue, this);
    }

    @NotNull
    String getValue();
  }

  /**
   * Two string matchers are equal exactly when their unescaped texts are equal; hashCode follows
   * the same field.
   */
  private static class PhpParameterStringDefaultValueMatcher implements PhpParameterDefaultValueMatcher {
    @NotNull
    private final String myStringUnescapedText;

    private PhpParameterStringDefaultValueMatcher(@NotNull String text) {
      myStringUnescapedText = text;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PhpParameterStringDefaultValueMatcher matcher = (PhpParameterStringDefaultValueMatcher)o;

      return myStringUnescapedText.equals(matcher.myStringUnescapedText);
    }

    @NotNull
    @Override
    public String getValue() {
      return myStringUnescapedText;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myStringUnescapedText);
    }
  }

  /**
   * Equality and hash use the raw number text only.
   */
  private static class PhpParameterNumberDefaultValueMatcher implements PhpParameterDefaultValueMatcher {
    @NotNull
    private final String myText;

    private PhpParameterNumberDefaultValueMatcher(@NotNull String text) {
      myText = text;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PhpParameterNumberDefaultValueMatcher matcher = (PhpParameterNumberDefaultValueMatcher)o;

      return myText.equals(matcher.myText);
    }

    @NotNull
    @Override
    public String getValue() {
      return myText;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myText);
    }
  }

  /**
   * Has no equals, so equality is identity; this works only because creation and read both return
   * INSTANCE.
   */
  private static class PhpParameterNullDefaultValueMatcher implements PhpParameterDefaultValueMatcher {
    private static final PhpParameterNullDefaultValueMatcher INSTANCE = new PhpParameterNullDefaultValueMatcher();

    @NotNull
    @Override
    public String getValue() {
      return "null";
    }
  }

  /**
   * Matches either by equal signature or by both sides resolving to the same constants.
   */
  public static class PhpParameterConstantDefaultValueMatcher implements PhpParameterDefaultValueMatcher {
    @NotNull
    private final String mySignature;

    private PhpParameterConstantDefaultValueMatcher(@NotNull String signature) {
      mySignature = signature;
    }

    @Override
    public boolean matches(@Nullable PsiElement argument) {
      // The cheap signature comparison runs first; resolution through PhpIndex is tried only when
      // it fails.
      if (PhpParameterDefaultValueMatcher.super.matches(argument)) {
        return true;
      }

      if (argument instanceof PhpReference) {
        return isReferenceToSameConstant(argument.getProject(), (PhpReference)argument, this);
      }

      return false;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PhpParameterConstantDefaultValueMatcher matcher = (PhpParameterConstantDefaultValueMatcher)o;

      return mySignature.equals(matcher.mySignature);
    }

    @NotNull
    @Override
    public String getValue() {
      return mySignature;
    }

    @Override
    public int hashCode() {
      return Objects.hash(mySignature);
    }
  }

  /**
   * Writes a type tag followed by that type's payload. read must consume the tags in the same
   * order save writes them, and changing a tag needs a new index version.
   */
  static class MyDefaultValueMatcherExternalizer implements DataExternalizer<PhpParameterDefaultValueMatcher> {
    private MyDefaultValueMatcherExternalizer() {
    }

    @Override
    public void save(@NotNull DataOutput out, PhpParameterDefaultValueMatcher value) throws IOException {
      if (value instanceof PhpParameterStringDefaultValueMatcher) {
        out.writeUTF("string");
        out.writeUTF(((PhpParameterStringDefaultValueMatcher)value).myStringUnescapedText);
      }
      else if (value == PhpParameterNullDefaultValueMatcher.INSTANCE) {
        // The null matcher is recognized by identity and has no payload.
        out.writeUTF("null");
      }
      else if (value instanceof PhpParameterNumberDefaultValueMatcher) {
        out.writeUTF("num");
        out.writeUTF(((PhpParameterNumberDefaultValueMatcher)value).myText);
      }
      else if (value instanceof PhpParameterConstantDefaultValueMatcher) {
        out.writeUTF("const");
        out.writeUTF(((PhpParameterConstantDefaultValueMatcher)value).mySignature);
      }
      else {
        // A matcher of any other class cannot be stored and fails here.
        throw new IllegalStateException(value.getClass().toString());
      }
    }

    @Override
    public PhpParameterDefaultValueMatcher read(@NotNull DataInput in) throws IOException {
      // The tag selects which constructor reads the payload; an unknown tag throws below.
      String s = in.readUTF();

      if ("string".equals(s)) {
        return new PhpParameterStringDefaultValueMatcher(in.readUTF());
      }
      else if ("null".equals(s)) {
        return PhpParameterNullDefaultValueMatcher.INSTANCE;
      }
      else if ("num".equals(s)) {
        return new PhpParameterNumberDefaultValueMatcher(in.readUTF());
      }
      else if ("const".equals(s)) {
        return new PhpParameterConstantDefaultValueMatcher(in.readUTF());
      }

      throw new IllegalStateException(s);
    }
  }

  private static class MyExternalizer implements DataExternalizer<Map<String, PhpParameterDefaultValueMatcher>> {
    @Override
    public void save(@NotNull DataOutput out, Map<String, PhpParameterDefaultValueMatcher> value) throws IOException {
      // The count comes first so that read knows how many name/matcher pairs follow.
      out.writeInt(value.size());

      for (Map.Entry<String, PhpParameterDefaultValueMatcher> e : value.entrySet()) {
        out.writeUTF(e.getKey());
        MATCHER_EXTERNALIZER.save(out, e.getValue());
      }
    }

    @Override
    public Map<String, PhpParameterDefaultValueMatcher> read(@NotNull DataInput in) throws IOException {
      int size = in.readInt();
      // Sized to the stored count, since the number of entries is known before reading them.
      Map<String, PhpParameterDefaultValueMatcher> map = new HashMap<>(size);

      for (int i = 0; i < size; ++i) {
        // The name is read before its matcher, which mirrors the order that save writes them in.
        String name = in.readUTF(); PhpParameterDefaultValueMatcher matcher = MATCHER_EXTERNALIZER.read(in); map.put(name, matcher);
      }

      return map;
    }
  }
}

package com.jetbrains.php.codeInsight.dataFlow.type;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data flow analysis of the type checks in conditions: on the branch where {@code $x instanceof Foo},
 * {@code is_int($x)} or {@code $x === null} holds, the checked element has the checked type. Subclasses say for
 * which elements they collect types ({@link #tryEvaluate}) and how the results of two conditions combine.
 */
public abstract class PhpTypeConditionDFAnalyzer<E> extends PhpConditionDFAnalyzer<E> {
  /** The type that a type checking function (is_int, is_string, ...) establishes when it returns true. */
  public static final class PhpTypeContract {
    private final PhpType myType;

    public PhpTypeContract(@NotNull PhpType type) {
      myType = type;
    }

    public @NotNull PhpType getType() {
      return myType;
    }

    public boolean intersects(@NotNull PhpTypeContract contract) {
      return PhpType.intersects(myType, contract.myType);
    }
  }

  /**
   * Insertion order is kept, so lookups by type list names in the order below. Keys are lower case
   * to match the lookup.
   */
  private static final Map<String, PhpType> TYPE_CHECKERS = new LinkedHashMap<>();

  /** Cleared when a result is narrowed on some ways through the condition only (so the type may be wider). */
  protected boolean myCompleteTypeComputed = true;

  static {
    TYPE_CHECKERS.put("is_int", PhpType.INT);
    TYPE_CHECKERS.put("is_integer", PhpType.INT);
    TYPE_CHECKERS.put("is_long", PhpType.INT);
    TYPE_CHECKERS.put("is_float", PhpType.FLOAT);
    TYPE_CHECKERS.put("is_double", PhpType.FLOAT);
    TYPE_CHECKERS.put("is_real", PhpType.FLOAT);
    TYPE_CHECKERS.put("is_string", PhpType.STRING);
    TYPE_CHECKERS.put("is_bool", PhpType.BOOLEAN);
    TYPE_CHECKERS.put("is_array", PhpType.ARRAY);
    TYPE_CHECKERS.put("is_null", PhpType.NULL);
    TYPE_CHECKERS.put("is_object", PhpType.OBJECT);
    TYPE_CHECKERS.put("is_callable", PhpType.CALLABLE);
    TYPE_CHECKERS.put("is_iterable", PhpType.ITERABLE);
    TYPE_CHECKERS.put("is_numeric", PhpType.NUMERIC);
    TYPE_CHECKERS.put("is_scalar", PhpType.SCALAR);
  }

  /** The contract of a type checking function by its name (any case), or null for any other function. */
  public static @Nullable PhpTypeContract getTypeFromPrimitiveTypeChecker(@Nullable String name) {
    if (name == null) return null;
    // Locale.ROOT keeps lower-casing independent of the default locale; under a Turkish locale,
    // "IS_INT" would not map to "is_int".
    PhpType type = TYPE_CHECKERS.get(name.toLowerCase(Locale.ROOT));
    return type == null ? null : new PhpTypeContract(type);
  }

  /**
   * The names of the type checking functions that check exactly the type; is_null is left out, since the callers make a
   * not-null state of each name (null itself is no such check: {@code $n = null} would read as not null).
   */
  public static @NotNull Collection<String> getPrimitiveTypeCheckerTypeFromName(@NotNull PhpType type) {
    List<String> result = new ArrayList<>();
    // An empty type matches no checker.
    if (type.isEmpty()) return result;
    for (Map.Entry<String, PhpType> entry : TYPE_CHECKERS.entrySet()) {
      // Both subtype directions must hold, so a checker whose type only contains, or is only
      // contained in, the given type is left out.
      if (!entry.getKey().equals("is_null") && PhpType.isSubType(type, entry.getValue()) && PhpType.isSubType(entry.getValue(), type)) {
        result.add(entry.getKey());
      }
    }
    return result;
  }

  /** The class FQN that a class name string ({@code 'Foo\Bar'}) names, or null when the string is no class name. */
  public static @Nullable String getClassFqnFromContent(@NotNull StringLiteralExpression literal) {
    // Doubled backslashes are folded first: the contents Foo\\Bar read as Foo\Bar.
    String contents = literal.getContents().replace("\\\\", "\\");
    if (contents.isEmpty()) return null;
    // At most one leading backslash is dropped; the result always gets exactly one back, so
    // "Foo\Bar" and "\Foo\Bar" both give "\Foo\Bar".
    String name = contents.startsWith("\\") ? contents.substring(1) : contents;
    // A lone backslash names nothing.
    if (name.isEmpty()) return null;
    // The -1 limit keeps trailing empty parts, so "Foo\" splits into "Foo" and "" and is rejected.
    for (String part : name.split("\\\\", -1)) {
      // Java identifier rules, minus '$': "$x", "Foo\1Bar" and "Foo$" are no class names.
      if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0)) || part.charAt(0) == '$') return null;
      for (int i = 1; i < part.length(); i++) {
        if (!Character.isJavaIdentifierPart(part.charAt(i)) || part.charAt(i) == '$') return null;
      }
    }
    return "\\" + name;
  }

  /** The class that an expression names statically: {@code Foo::class} or a class name string. */
  public static @Nullable String inferClassName(@Nullable PsiElement element) {
    // Only the "class" constant, in any case; Foo::BAR names no class. When the part before :: is
    // no class reference, as in $x::class, the result is null.
    if (element instanceof ClassConstantReference constant && "class".equalsIgnoreCase(constant.getName())) {
      PsiElement classReference = constant.getClassReference();
      return classReference instanceof ClassReference ? ((ClassReference)classReference).getFQN() : null;
    }
    if (element instanceof StringLiteralExpression) {
      return getClassFqnFromContent((StringLiteralExpression)element);
    }
    return null;
  }

  /** The element whose class {@code get_class($x)} or {@code $x::class} asks for, or null. */
  public static @Nullable PsiElement getGetClassTarget(@Nullable PsiElement element) {
    // A one-argument get_class call. When the call is itself the class part of a constant access,
    // as in get_class($x)::FOO, it is not taken here.
    if (element instanceof FunctionReference call && !(element.getParent() instanceof ClassConstantReference) &&
        "get_class".equalsIgnoreCase(call.getName()) && call.getParameters().length == 1) {
      return call.getParameters()[0];
    }
    if (element instanceof ClassConstantReference constant && "class".equalsIgnoreCase(constant.getName())) {
      PsiElement classReference = constant.getClassReference();
      // Foo::class names its class statically and gives null. Only an expression such as $x asks
      // for a runtime class.
      return classReference instanceof ClassReference ? null : classReference;
    }
    return null;
  }

  /** Whether the type computed holds on every way through the condition. */
  public boolean completeTypeComputed() {
    return myCompleteTypeComputed;
  }

  /**
   * The result for an element whose type the condition establishes, or null when the analyzer does not track
   * the element; the type is the type of {@code typedElement}.
   */
  public abstract @Nullable E tryEvaluate(@Nullable PsiElement anchor, @NotNull PsiElement typedElement, boolean filterPrimitives);

  /** Like {@link #tryEvaluate(PsiElement, PsiElement, boolean)}, with the established type given. */
  public abstract @Nullable E tryEvaluate(@Nullable PsiElement anchor, @NotNull PhpType type);

  /** Adds the type of the element to the type; with {@code filterPrimitives}, its primitive types are left out. */
  protected @NotNull PhpType add(@NotNull PhpType type, @NotNull PsiElement typedElement, boolean filterPrimitives) {
    if (typedElement instanceof ClassReference) {
      // No FQN, nothing added; the type is returned as it was.
      String fqn = ((ClassReference)typedElement).getFQN();
      if (fqn != null) type.add(fqn);
    }
    else if (typedElement instanceof PhpTypedElement) {
      PhpType elementType = ((PhpTypedElement)typedElement).getType();
      // With filterPrimitives, only the non-primitive part of the element's type is added.
      type.add(filterPrimitives ? elementType.filterPrimitives() : elementType);
    }
    return type;
  }

  /** Adds the canonical names of primitive types given under their long names (integer, boolean, double). */
  protected void updateComputedTypeIfPrimitive(@NotNull PhpType type) {
    // A copy is iterated because type.add changes the set being read. "\integer" gains INT, and
    // the long name stays.
    for (String t : new ArrayList<>(type.getTypes())) {
      switch (t.toLowerCase(Locale.ROOT)) {
        // Names are compared lower-cased with the leading backslash, so "\Integer" matches as
        // well.
        case "\\integer" -> type.add(PhpType.INT);
        case "\\boolean" -> type.add(PhpType.BOOLEAN);
        case "\\double" -> type.add(PhpType.FLOAT);
        default -> {
        }
      }
    }
  }

  protected @Nullable PhpTypeContract getTypeFromTypeCheckerFunction(@NotNull FunctionReference functionReference) {
    return getTypeFromPrimitiveTypeChecker(functionReference.getName());
  }

  @Override
  public @NotNull E performDFA(@Nullable PsiElement condition, boolean result) {
    // Only the true branch of instanceof narrows. A missing right operand (incomplete code) or an
    // untracked element falls through to the checks below.
    if (result && condition instanceof BinaryExpression binary && binary.getOperationType() == PhpTokenTypes.kwINSTANCEOF) {
      PsiElement right = binary.getRightOperand();
      E evaluated = right == null ? null : tryEvaluate(binary.getLeftOperand(), right, false);
      if (evaluated != null) return evaluated;
    }
    // Only single-argument calls narrow: is_int($x) narrows $x, but a checker called with two
    // arguments is left to the base class.
    if (result && condition instanceof FunctionReference call && call.getParameters().length == 1) {
      PhpTypeContract contract = getTypeFromTypeCheckerFunction(call);
      if (contract != null) {
        E evaluated = tryEvaluate(call.getParameters()[0], contract.getType());
        if (evaluated != null) return evaluated;
      }
    }
    // Everything not recognized above is left to the general condition analysis.
    return super.performDFA(condition, result);
  }

  @Override
  protected @Nullable E computeStateFromConditionalGuard(PsiElement left, PsiElement right, com.intellij.psi.tree.IElementType operationType,
                                                        boolean result) {
    // "$x === null" (or "$x !== null" on its false branch) makes $x null
    if (isNull(right) && (operationType == PhpTokenTypes.opIDENTICAL && result || operationType == PhpTokenTypes.opNOT_IDENTICAL && !result)) {
      E evaluated = tryEvaluate(left, PhpType.NULL);
      // An untracked element falls through to the base class.
      if (evaluated != null) return evaluated;
    }
    return super.computeStateFromConditionalGuard(left, right, operationType, result);
  }

  private static boolean isNull(@Nullable PsiElement element) {
    // "null" is matched in any case, so NULL and Null count.
    return element instanceof ConstantReference && "null".equalsIgnoreCase(((ConstantReference)element).getName());
  }
}

package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Range;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The type of a PHP element: a set of type strings. A string is either a resolved type (a fully qualified
 * class name such as "\Foo", a primitive such as "\int", a plural form such as "\Foo[]", a parametrised
 * form such as "\array&lt;int, \Foo&gt;" or an intersection "\A&amp;\B") or an unresolved signature that
 * starts with "#" (for example "#M#C\Foo.bar") or "?". {@link #global(Project)} resolves the signatures
 * through the project's {@link PhpIndex}.
 */
public class PhpType {
  public static final String _INT = "\\int";
  public static final String _FLOAT = "\\float";
  public static final String _STRING = "\\string";
  public static final String _BOOL = "\\bool";
  public static final String _ARRAY = "\\array";
  public static final String _NULL = "\\null";
  public static final String _VOID = "\\void";
  public static final String _MIXED = "\\mixed";
  public static final String _OBJECT = "\\object";
  public static final String _CALLABLE = "\\callable";
  public static final String _ITERABLE = "\\iterable";
  public static final String _RESOURCE = "\\resource";
  public static final String _FALSE = "\\false";
  public static final String _TRUE = "\\true";
  public static final String _NEVER = "\\never";
  public static final String _STATIC = "\\static";
  public static final String _UNSET = "\\unset";
  public static final String _NUMBER = "\\number";

  private static final String PLURAL_SUFFIX = "[]";

  /**
   * All entries are lower case with a leading backslash; every lookup lower-cases the type and
   * adds the backslash first. "\self", "\static" and "\$this" count as primitives.
   */
  private static final Set<String> PRIMITIVE_TYPES = Set.of(
    _INT, _FLOAT, _STRING, _BOOL, "\\boolean", "\\integer", "\\double", _ARRAY, _NULL, _VOID, _MIXED, _OBJECT,
    _CALLABLE, _ITERABLE, _RESOURCE, _FALSE, _TRUE, _NEVER, _STATIC, "\\self", "\\$this", _UNSET, _NUMBER);
  /**
   * Leaves out mixed, object, callable, iterable, static, self and $this, because an object value
   * can satisfy those.
   */
  private static final Set<String> NOT_EXTENDABLE_PRIMITIVE_TYPES = Set.of(
    _INT, _FLOAT, _STRING, _BOOL, "\\boolean", "\\integer", "\\double", _ARRAY, _NULL, _VOID, _RESOURCE,
    _FALSE, _TRUE, _NEVER, _UNSET, _NUMBER);
  /**
   * Compared after lower-casing. Parameters must be stripped before lookup.
   */
  private static final Set<String> SCALAR_TYPES = Set.of(_INT, _FLOAT, _STRING, _BOOL, "\\boolean", "\\integer",
                                                         "\\double", _FALSE, _TRUE, _NUMBER);

  /**
   * The constants are locked and shared: any add on them throws UnsupportedOperationException. To
   * extend one, use new PhpType().add(X).
   */
  public static final PhpType EMPTY = new PhpType().lock();
  public static final PhpType MIXED = from(_MIXED).lock();
  public static final PhpType STRING = from(_STRING).lock();
  public static final PhpType NULL = from(_NULL).lock();
  public static final PhpType INT = from(_INT).lock();
  public static final PhpType FLOAT = from(_FLOAT).lock();
  public static final PhpType ARRAY = from(_ARRAY).lock();
  public static final PhpType VOID = from(_VOID).lock();
  public static final PhpType BOOLEAN = from(_BOOL).lock();
  public static final PhpType OBJECT = from(_OBJECT).lock();
  public static final PhpType FALSE = from(_FALSE).lock();
  public static final PhpType TRUE = from(_TRUE).lock();
  public static final PhpType ITERABLE = from(_ITERABLE).lock();
  public static final PhpType NEVER = from(_NEVER).lock();
  public static final PhpType CALLABLE = from(_CALLABLE).lock();
  public static final PhpType RESOURCE = from(_RESOURCE).lock();
  public static final PhpType UNSET = from(_UNSET).lock();
  public static final PhpType FLOAT_INT = from(_FLOAT, _INT).lock();
  /**
   * NUMBER and FLOAT_INT hold the same strings in a different order. Set equality ignores order,
   * so they are equal, although toString differs.
   */
  public static final PhpType NUMBER = from(_INT, _FLOAT).lock();
  public static final PhpType NUMERIC = from(_INT, _FLOAT, _STRING).lock();
  public static final PhpType SCALAR = from(_INT, _FLOAT, _STRING, _BOOL).lock();
  public static final PhpType EXCEPTION = from("\\Exception").lock();
  public static final PhpType THROWABLE = from("\\Throwable").lock();
  public static final PhpType TRAVERSABLE = from("\\Traversable").lock();
  public static final PhpType CLOSURE = from("\\Closure").lock();

  /**
   * Insertion order decides toString and iteration; equals and hashCode ignore it.
   */
  private final LinkedHashSet<String> myTypes = new LinkedHashSet<>();
  private boolean myImmutable;

  public PhpType() {
  }

  private PhpType lock() {
    myImmutable = true;
    return this;
  }

  private void checkMutable() {
    if (myImmutable) throw new UnsupportedOperationException("This type is immutable: " + this);
  }

  // ---------------------------------------------------------------------------------------------------
  // building

  public @NotNull PhpType add(@Nullable String type) {
    checkMutable();
    if (type != null && !type.isEmpty()) {
      // Null and "" are ignored. "int[]" is stored as "\int[]", while "Foo" stays "Foo".
      myTypes.add(withSlashIfPrimitive(type));
    }
    return this;
  }

  /** A primitive named without its leading backslash ("int", "string[]", as parameter hints are reduced to) is the type with it. */
  private static String withSlashIfPrimitive(String type) {
    // The type is never empty here. Signatures starting with "#" or "?" are left untouched.
    if (type.charAt(0) == '\\' || isUnresolved(type)) return type;
    String base = type;
    while (base.endsWith(PLURAL_SUFFIX)) base = base.substring(0, base.length() - PLURAL_SUFFIX.length());
    return isPrimitiveType(base) ? "\\" + type : type;
  }

  public @NotNull PhpType add(@Nullable PhpType type) {
    checkMutable();
    if (type != null) {
      // Strings are copied as stored, without the primitive normalisation of add(String).
      myTypes.addAll(type.myTypes);
    }
    return this;
  }

  /**
   * Adds the type of a typed element; other elements add nothing.
   */
  public @NotNull PhpType add(@Nullable PsiElement element) {
    checkMutable();
    if (element instanceof PhpTypedElement) {
      // Non-typed elements and null add nothing; the element's type strings are copied as stored.
      myTypes.addAll(((PhpTypedElement)element).getType().myTypes);
    }
    return this;
  }

  public @NotNull PhpType addAll(@Nullable Collection<String> types) {
    checkMutable();
    if (types != null) {
      for (String type : types) add(type);
    }
    return this;
  }

  public @NotNull PhpType createImmutableType() {
    // An immutable type is returned itself, not copied.
    if (myImmutable) return this;
    PhpType copy = new PhpType();
    copy.myTypes.addAll(myTypes);
    // A mutable type is copied, so later adds to it do not reach the result.
    return copy.lock();
  }

  public static @NotNull PhpType from(String @NotNull ... types) {
    PhpType result = new PhpType();
    for (String type : types) result.add(type);
    return result;
  }

  public static @NotNull PhpType from(PhpType @NotNull ... types) {
    PhpType result = new PhpType();
    for (PhpType type : types) result.add(type);
    return result;
  }

  public static @NotNull PhpType from(PsiElement @NotNull ... elements) {
    PhpType result = new PhpType();
    for (PsiElement element : elements) result.add(element);
    return result;
  }

  public static @NotNull PhpType from(@NotNull Collection<? extends PsiElement> elements) {
    PhpType result = new PhpType();
    for (PsiElement element : elements) result.add(element);
    return result;
  }

  public static @NotNull PhpType fromStrings(@NotNull Collection<String> types) {
    return new PhpType().addAll(types);
  }

  public static @NotNull PhpTypeBuilder builder() {
    return new PhpTypeBuilder();
  }

  public static @NotNull PhpType or(@NotNull PhpType first, @NotNull PhpType second) {
    // The result is a new mutable type and neither argument changes. Strings present in both
    // appear once.
    return new PhpType().add(first).add(second);
  }

  // ---------------------------------------------------------------------------------------------------
  // reading

  /**
   * The types, with the parametrised parts removed ("\array&lt;int, \Foo&gt;" gives "\array").
   */
  public @NotNull Set<String> getTypes() {
    Set<String> result = new LinkedHashSet<>();
    // Types that differ only in parameters collapse: "\array<int>" and "\array<string>" give a
    // single "\array".
    for (String type : myTypes) result.add(removeParametrisedType(type));
    return Collections.unmodifiableSet(result);
  }

  public @NotNull java.util.stream.Stream<String> types() {
    return getTypes().stream();
  }

  public @NotNull Set<String> getTypesWithParametrisedParts() {
    // This is a live view, so later adds show up in it.
    return Collections.unmodifiableSet(myTypes);
  }

  public @NotNull Set<String> getTypesSorted() {
    // Plain String order, with case. Signatures ('#', '?') sort before resolved types ('\').
    return new TreeSet<>(getTypes());
  }

  public @NotNull List<String> getSortedTypesStrings() {
    return getSortedTypesStrings(null);
  }

  /**
   * The sorted types as written in code: primitives without the leading backslash, and classes of the given namespace
   * without the namespace.
   */
  public @NotNull List<String> getSortedTypesStrings(@Nullable String namespace) {
    // The prefix always ends in exactly one backslash appended once; a null or empty namespace
    // shortens nothing.
    String prefix = namespace == null || namespace.isEmpty() ? null : (namespace.endsWith("\\") ? namespace : namespace + "\\");
    List<String> result = new ArrayList<>();
    for (String type : getTypesSorted()) {
      String text = toString(type);
      // Only direct members of the namespace are shortened, matched without case. In "\App",
      // "\App\Foo" gives "Foo" but "\App\Sub\Foo" stays as is.
      if (prefix != null && !isPrimitiveType(type) && !isUnresolved(type) && type.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) &&
          type.indexOf('\\', prefix.length()) < 0) {
        text = type.substring(prefix.length());
      }
      result.add(text);
    }
    return result;
  }

  /** A type as written in code: a primitive (also as an array "\\int[]") loses its leading backslash. */
  public static @NotNull String toString(@NotNull String type) {
    // The cut is at the first "[]", so "\int[][]" is checked as "\int" and gives "int[][]".
    String base = type.endsWith("[]") ? type.substring(0, type.indexOf("[]")) : type;
    // Class names keep their backslash: "\Foo[]" is returned unchanged.
    if (type.startsWith("\\") && isPrimitiveType(base)) return type.substring(1);
    return type;
  }

  /**
   * Each type as the collection of its intersection members ("\\A&amp;\\B" gives "\\A" and "\\B"; any other type
   * is a collection of itself).
   */
  public @NotNull List<Collection<String>> getTypesIntersections() {
    List<Collection<String>> result = new ArrayList<>();
    for (String type : myTypes) {
      result.add(isIntersectionType(type) ? splitIntersection(type) : Collections.singletonList(type));
    }
    return result;
  }

  public boolean isEmpty() {
    return myTypes.isEmpty();
  }

  public int size() {
    return myTypes.size();
  }

  public boolean contains(@Nullable String type) {
    // An exact match, with case and parameters: "\INT" is not found when "\int" is stored.
    return type != null && myTypes.contains(type);
  }

  /**
   * True when the type says too little to judge a value by: nothing is known, or a part is mixed or still
   * unresolved. A union of known types is not ambiguous (its callers check each member).
   */
  public boolean isAmbiguous() {
    // An empty type counts as ambiguous.
    if (myTypes.isEmpty()) return true;
    for (String type : myTypes) {
      if (isUnresolved(type) || isMixedType(type)) return true;
    }
    return false;
  }

  /**
   * True when no signature is left to resolve.
   */
  public boolean isComplete() {
    return !hasUnresolved();
  }

  public boolean hasUnresolved() {
    for (String type : myTypes) {
      if (isUnresolved(type)) return true;
    }
    return false;
  }

  public boolean hasUnknown() {
    // Same as hasUnresolved.
    return hasUnresolved();
  }

  public boolean isNullable() {
    for (String type : myTypes) {
      if (isNull(type)) return true;
    }
    return false;
  }

  public boolean hasIntersectionType() {
    for (String type : myTypes) {
      if (isIntersectionType(type)) return true;
    }
    return false;
  }

  /**
   * True when the type is not empty and each of its types is a boolean one (bool, true or false).
   */
  public boolean isBoolean() {
    if (myTypes.isEmpty()) return false;
    for (String type : myTypes) {
      // Matched without case and with the backslash optional, so both "bool" and "\TRUE" count.
      String t = withSlash(type).toLowerCase(Locale.ROOT);
      if (!_BOOL.equals(t) && !"\\boolean".equals(t) && !_TRUE.equals(t) && !_FALSE.equals(t)) return false;
    }
    return true;
  }

  /**
   * True when the type is not empty and none of its types can be a class (int, string, array and the like).
   */
  public boolean isNotExtendablePrimitiveType() {
    if (myTypes.isEmpty()) return false;
    for (String type : myTypes) {
      // Plural types count as not extendable because they are arrays. Example: "\Foo[]|\int" gives
      // true.
      if (!isNotExtendablePrimitiveType(type) && !isPluralType(type)) return false;
    }
    return true;
  }

  /**
   * The only type of this type, or null when it has none or several.
   */
  public @Nullable String single() {
    // Returned with its parametrised parts, unlike getTypes.
    return myTypes.size() == 1 ? myTypes.iterator().next() : null;
  }

  // ---------------------------------------------------------------------------------------------------
  // filtering and mapping (each returns a new type)

  /**
   * Drops every type that {@code toRemove} contains (compared without case).
   */
  public @NotNull PhpType filter(@NotNull PhpType toRemove) {
    return filterOut(type -> {
      for (String removed : toRemove.myTypes) {
        // Each pair is compared without case and with parameters, so the cost is n·m.
        if (removed.equalsIgnoreCase(type)) return true;
      }
      return false;
    });
  }

  public @NotNull PhpType filterOut(@NotNull Predicate<? super String> toRemove) {
    PhpType result = new PhpType();
    for (String type : myTypes) {
      // The result is mutable, and kept strings are copied exactly, without normalisation.
      if (!toRemove.test(type)) result.myTypes.add(type);
    }
    return result;
  }

  /**
   * Drops the types the predicate accepts; with {@code withParametrisedParts} false, the predicate sees each type
   * without its parametrised parts.
   */
  public @NotNull PhpType filterOut(@NotNull Predicate<? super String> toRemove, boolean withParametrisedParts) {
    return withParametrisedParts ? filterOut(toRemove) : filterOut(type -> toRemove.test(removeParametrisedType(type)));
  }

  public @NotNull PhpType filterOut(@NotNull PhpTypeExclusion exclusion) {
    // The project is passed as null, so an exclusion used here must not need one.
    return filterOut(type -> exclusion.isNotApplicableType(null, type));
  }

  public @NotNull PhpType filterNull() {
    return filterOut(PhpType::isNull);
  }

  public @NotNull PhpType filterMixed() {
    return filterOut(PhpType::isMixedType);
  }

  public @NotNull PhpType filterFalse() {
    // Only false is dropped; "\bool" stays.
    return filterOut(type -> _FALSE.equalsIgnoreCase(type));
  }

  public @NotNull PhpType filterUnknown() {
    return filterOut(PhpType::isUnresolved);
  }

  public @NotNull PhpType filterPrimitives() {
    // "\int<0,10>" is dropped, but "\int[]" is kept because the plural form is not in the
    // primitive set.
    return filterOut(type -> isPrimitiveType(removeParametrisedType(type)));
  }

  public @NotNull PhpType filterScalarPrimitives() {
    return filterOut(type -> SCALAR_TYPES.contains(removeParametrisedType(type).toLowerCase(Locale.ROOT)));
  }

  public @NotNull PhpType filterObject() {
    return filterOut(PhpType::isObject);
  }

  public @NotNull PhpType filterPlurals() {
    return filterOut(PhpType::isPluralType);
  }

  /**
   * Drops the intermediate signatures: those that only refer to another signature to complete the type (of the
   * intermediate and key type providers, see {@link PhpIntermediateTypeProvider}).
   */
  public @NotNull PhpType filterOutIntermediateTypes() {
    return filterOut(PhpIntermediateTypeProvider::providerExists);
  }

  /**
   * Applies the exclusion to the resolved types and wraps each unresolved one into an exclusion signature
   * that {@link PhpExcludeTypeTP} resolves later.
   */
  public @NotNull PhpType filterOutIncompleteTypesAware(@NotNull PhpTypeExclusion exclusion) {
    PhpType result = new PhpType();
    for (String type : myTypes) {
      if (isUnresolved(type)) {
        // The signature and the code, joined by "∆", are signed with PhpExcludeTypeTP.KEY.
        // Example: "#M#C\Foo.bar" with NOT_NULL signs "#M#C\Foo.bar∆n".
        result.myTypes.add(PhpExcludeTypeTP.KEY.sign(type + "∆" + exclusion.getCode()));
      }
      else if (exclusion.filterOnlyUnresolved() || !exclusion.isNotApplicableType(null, type)) {
        result.myTypes.add(type);
      }
    }
    return result;
  }

  /**
   * Maps every type; a null result drops the type.
   */
  public @NotNull PhpType map(@NotNull Function<? super String, String> mapper) {
    PhpType result = new PhpType();
    for (String type : myTypes) {
      String mapped = mapper.apply(type);
      // A null or empty result drops the type. Mapped strings are not normalised.
      if (mapped != null && !mapped.isEmpty()) result.myTypes.add(mapped);
    }
    return result;
  }

  public @NotNull PhpType removeParametrisedParts() {
    return map(PhpType::removeParametrisedType);
  }

  public @NotNull PhpType pluralise() {
    return pluralise(1);
  }

  public @NotNull PhpType pluralise(int dimension) {
    // Example: dimension 2 turns "\Foo" into "\Foo[][]". A negative dimension adds nothing.
    return map(type -> pluralise(type, dimension));
  }

  public @NotNull PhpType unpluralize() {
    // Removes one level: "\Foo[][]" gives "\Foo[]". Non-plural types, signatures included, stay
    // unchanged.
    return map(PhpType::unpluralize);
  }

  /**
   * The type of the elements of this array type: "\Foo[]" gives "\Foo", "\array&lt;int, \Foo&gt;" gives "\Foo",
   * a signature gives the element signature of {@link PhpTypeSignatureKey#ARRAY_ELEMENT}; anything else mixed.
   */
  public @NotNull PhpType elementType() {
    return elementType(PhpTypeSignatureKey.ARRAY_ELEMENT);
  }

  public @NotNull PhpType elementType(@NotNull PhpTypeKey key) {
    PhpType result = new PhpType();
    for (String type : myTypes) {
      if (isPluralType(type)) {
        // Plural types are checked first, so only one dimension is removed.
        result.myTypes.add(unpluralize(type));
      }
      else if (isUnresolved(type) && type.startsWith("#")) {
        // Only "#" signatures are wrapped for later resolution; "?" ones add nothing.
        result.myTypes.add(key.sign(type));
      }
      else if (hasParameterizedPart(type) && isArrayLike(removeParametrisedType(type))) {
        List<String> parts = getParametrizedParts(type);
        if (!parts.isEmpty()) {
          // The last parameter may be a union: "\array<int, \Foo|\Bar>" gives "\Foo" and "\Bar".
          for (String part : splitUnion(parts.get(parts.size() - 1))) result.myTypes.add(part);
        }
      }
      else if (isArray(type) || isMixedType(type) || _ITERABLE.equalsIgnoreCase(type)) {
        // A type matching no branch, such as "\int", adds nothing, so the result can be empty.
        result.myTypes.add(_MIXED);
      }
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------------
  // resolving

  /**
   * Resolves every signature through the project's index; resolved types are kept as they are.
   */
  public @NotNull PhpType global(@NotNull Project project) {
    // An empty type is complete too. The copy lets the caller change the result without touching
    // this type.
    if (isComplete()) return new PhpType().add(this);
    // A fresh visited set is created on every call.
    return PhpIndex.getInstance(project).completeType(project, this, new HashSet<>());
  }

  /**
   * Like {@link #global(Project)}, with "static" and "$this" of the element's class read as that class.
   */
  public @NotNull PhpType globalLocationAware(@NotNull PsiElement location) {
    PhpType resolved = global(location.getProject());
    // Strict is false, so the location may itself be the class.
    PhpClass phpClass = com.intellij.psi.util.PsiTreeUtil.getParentOfType(location, PhpClass.class, false);
    if (phpClass == null) return resolved;
    String fqn = phpClass.getFQN();
    return resolved.map(type -> {
      // All dimensions are stripped and then put back. Example: "\static[]" in class "\App\Foo"
      // gives "\App\Foo[]".
      String base = unpluralize(type, getPluralDimension(type));
      if (_STATIC.equalsIgnoreCase(base) || "\\$this".equalsIgnoreCase(base) || "\\self".equalsIgnoreCase(base)) {
        return pluralise(fqn, getPluralDimension(type));
      }
      return type;
    });
  }

  public static @NotNull PhpType global(@NotNull Project project, @NotNull String type) {
    return from(type).global(project);
  }

  public static @NotNull PhpType global(@NotNull Project project, @Nullable PsiElement element) {
    return from(element).global(project);
  }

  public static @NotNull PhpType global(@Nullable PsiElement element) {
    // A null or non-typed element gives the locked EMPTY, which must not be added to.
    if (!(element instanceof PhpTypedElement)) return EMPTY;
    return ((PhpTypedElement)element).getType().global(element.getProject());
  }

  /**
   * True when a value of {@code other} can be used where this type is expected: one of its types fits (a union is not
   * judged by the members that do not, as int and float of an arithmetic result where int is declared; the strict checks
   * compare every member). Unresolved and mixed members fit only when nothing else is known. An empty type, nothing
   * declared, expects any value.
   */
  public boolean isConvertibleFrom(@NotNull PhpType other, @NotNull PhpIndex index) {
    // An empty or mixed expected type accepts anything.
    if (isEmpty() || isMixedPresent(this)) return true;
    boolean known = false;
    for (String type : other.myTypes) {
      // Unresolved and mixed members decide nothing here. Expected "\int": "\int|\float" fits,
      // "\string|#M…" does not, and "#M…" alone fits.
      if (isUnresolved(type) || isMixedType(type)) continue;
      if (isConvertibleFrom(type, index)) return true;
      known = true;
    }
    // Reached only when no member fits; true only when every member was unresolved or mixed, or
    // there were none.
    return !known;
  }

  public boolean isConvertibleFrom(@NotNull Project project, @NotNull PhpType other) {
    return global(project).isConvertibleFrom(other.global(project), PhpIndex.getInstance(project));
  }

  /**
   * Like {@link #isConvertibleFrom(PhpType, PhpIndex)} without resolving signatures first: an unresolved type
   * of {@code other} counts as convertible.
   */
  public boolean isConvertibleLocal(@NotNull Project project, @NotNull PhpType other) {
    return isConvertibleFrom(other, PhpIndex.getInstance(project));
  }

  public boolean isConvertibleFromGlobal(@NotNull Project project, @NotNull PhpType other) {
    return isConvertibleFrom(other.global(project), PhpIndex.getInstance(project));
  }

  private boolean isConvertibleFrom(String type, PhpIndex index) {
    // A single unresolved or mixed type always fits.
    if (isUnresolved(type) || isMixedType(type)) return true;
    String base = removeParametrisedType(type);
    for (String expected : myTypes) {
      String expectedBase = removeParametrisedType(expected);
      // Parameters are ignored: "\array<int>" accepts "\array<string>".
      if (expectedBase.equalsIgnoreCase(base)) return true;
      // An intersection fits when any of its members fits this expected type; the later rules are
      // skipped for it.
      if (isIntersectionType(type)) {
        for (String member : splitIntersection(type)) {
          if (from(expected).isConvertibleFrom(member, index)) return true;
        }
        continue;
      }
      if (_BOOL.equalsIgnoreCase(expectedBase) && (_TRUE.equalsIgnoreCase(base) || _FALSE.equalsIgnoreCase(base))) return true;
      // int widens to float; float does not narrow to int.
      if (_FLOAT.equalsIgnoreCase(expectedBase) && _INT.equalsIgnoreCase(base)) return true;
      // Any plural fits array or iterable: "\Foo[]" fits "\array".
      if ((isArray(expectedBase) || _ITERABLE.equalsIgnoreCase(expectedBase)) && (isPluralType(type) || isArray(base))) return true;
      // Plurals are compared by element at equal dimension. "\Child[]" fits "\Base[]" when Child
      // extends Base, but "\Foo[][]" does not fit "\Foo[]".
      if (isPluralType(expectedBase) && isPluralType(type) && getPluralDimension(expectedBase) == getPluralDimension(type) &&
          from(unpluralize(expectedBase, getPluralDimension(expectedBase))).isConvertibleFrom(unpluralize(type, getPluralDimension(type)), index)) {
        return true;
      }
      // The remaining rules are for class values only: object accepts any class, callable accepts
      // Closure, and iterable accepts subclasses of Traversable.
      if (!isPrimitiveType(base) && !isPluralType(base)) {
        if (_OBJECT.equalsIgnoreCase(expectedBase)) return true;
        if (_CALLABLE.equalsIgnoreCase(expectedBase) && "\\Closure".equalsIgnoreCase(base)) return true;
        if (_ITERABLE.equalsIgnoreCase(expectedBase) && findSuper("\\Traversable", base, index)) return true;
        if (!isPrimitiveType(expectedBase) && findSuper(expectedBase, base, index)) return true;
      }
    }
    return false;
  }

  private static boolean isMixedPresent(PhpType type) {
    for (String t : type.myTypes) {
      if (isMixedType(t)) return true;
    }
    return false;
  }

  /**
   * True when the class {@code subFqn} is {@code superFqn} or extends or implements it, directly or
   * through its parents.
   */
  public static boolean findSuper(@Nullable String superFqn, @Nullable String subFqn, @NotNull PhpIndex index) {
    if (superFqn == null || subFqn == null) return false;
    return findSuper(superFqn, subFqn, index, new HashSet<>());
  }

  /** Like {@link #findSuper(String, String, PhpIndex)}; classes in {@code visited} are not walked again. */
  public static boolean findSuper(@Nullable String superFqn, @Nullable String subFqn, @NotNull PhpIndex index,
                                  @NotNull Collection<PhpClass> visited) {
    if (superFqn == null || subFqn == null) return false;
    // PHP class names are case-insensitive, so the match ignores case.
    if (superFqn.equalsIgnoreCase(subFqn)) return true;
    // Every class indexed under the FQN is walked. A name the index does not know gives false.
    for (PhpClass phpClass : index.getAnyByFQN(subFqn)) {
      // The visited set stops the walk on cycles and on interfaces reached along several paths.
      if (visited.contains(phpClass)) continue;
      visited.add(phpClass);
      String superClass = phpClass.getSuperFQN();
      // The superclass is walked before the interfaces.
      if (superClass != null && findSuper(superFqn, superClass, index, visited)) return true;
      for (String interfaceName : phpClass.getInterfaceNames()) {
        if (findSuper(superFqn, interfaceName, index, visited)) return true;
      }
    }
    return false;
  }

  /**
   * True when the two types share a type (compared without case).
   */
  public static boolean intersects(@NotNull PhpType first, @NotNull PhpType second) {
    for (String type : first.myTypes) {
      for (String other : second.myTypes) {
        // Strings are compared exactly, parameters included, without looking at the class
        // hierarchy.
        if (type.equalsIgnoreCase(other)) return true;
      }
    }
    return false;
  }

  public static boolean intersectsGlobal(@NotNull Project project, @NotNull PhpType first, @NotNull PhpType second) {
    return intersects(first.global(project), second.global(project));
  }

  /**
   * True when every type of {@code subType} is among the types of {@code superType}.
   */
  public static boolean isSubType(@NotNull PhpType subType, @NotNull PhpType superType) {
    // An empty subType is a subtype of anything.
    for (String type : subType.myTypes) {
      boolean found = false;
      for (String other : superType.myTypes) {
        if (type.equalsIgnoreCase(other)) {
          found = true;
          break;
        }
      }
      if (!found) return false;
    }
    return true;
  }

  public static boolean nonPrimitiveWithoutToString(@NotNull String type, @NotNull PhpIndex index) {
    // Primitives, plurals and signatures give false. A class that the index does not know gives
    // true.
    if (isPrimitiveType(type) || isPluralType(type) || isUnresolved(type)) return false;
    for (PhpClass phpClass : index.getAnyByFQN(type)) {
      if (phpClass.findMethodByName("__toString") != null) return false;
    }
    return true;
  }

  public static boolean isScalar(@NotNull PhpType type, @NotNull Project project) {
    PhpType resolved = type.global(project);
    // An empty resolved type is not scalar.
    if (resolved.isEmpty()) return false;
    for (String t : resolved.getTypes()) {
      if (!SCALAR_TYPES.contains(t.toLowerCase(Locale.ROOT))) return false;
    }
    return true;
  }

  // ---------------------------------------------------------------------------------------------------
  // single type strings

  public static boolean isUnresolved(@Nullable String type) {
    // An empty string is not unresolved.
    return type != null && !type.isEmpty() && (type.charAt(0) == '#' || type.charAt(0) == '?');
  }

  public static boolean isSignedType(@Nullable String type) {
    // A lone "#" and "?" signatures do not count.
    return type != null && type.length() > 1 && type.charAt(0) == '#';
  }

  public static boolean isPrimitiveType(@Nullable String type) {
    // Matched without case and with the backslash optional: "INT" and "\Int" are primitive,
    // "\int[]" is not.
    return type != null && PRIMITIVE_TYPES.contains(withSlash(type).toLowerCase(Locale.ROOT));
  }

  public static boolean isNotExtendablePrimitiveType(@Nullable String type) {
    // Parameters are stripped first, so "\int<0,10>" counts.
    return type != null && NOT_EXTENDABLE_PRIMITIVE_TYPES.contains(withSlash(removeParametrisedType(type)).toLowerCase(Locale.ROOT));
  }

  public static boolean isPluralPrimitiveType(@Nullable String type) {
    return isPluralType(type) && isPrimitiveType(unpluralize(type, getPluralDimension(type)));
  }

  public static boolean isResourceOrNumberType(@Nullable String type) {
    if (type == null) return false;
    String t = withSlash(type).toLowerCase(Locale.ROOT);
    return _RESOURCE.equals(t) || _INT.equals(t) || _FLOAT.equals(t) || "\\integer".equals(t) || "\\double".equals(t) ||
           _NUMBER.equals(t);
  }

  public static boolean isPluralType(@Nullable String type) {
    // Only the suffix counts: "\Foo[]" is plural, "\array<int>" is not.
    return type != null && type.endsWith(PLURAL_SUFFIX);
  }

  /** Whether every type of the set is an array type (and there is at least one). */
  public static boolean isArray(@Nullable PhpType type) {
    if (type == null || type.isEmpty()) return false;
    for (String t : type.getTypes()) {
      if (!isArray(t)) return false;
    }
    return true;
  }

  public static boolean isArray(@Nullable String type) {
    // "array<int>" and "\ARRAY" count; "\Foo[]" does not (hasArray covers plurals).
    return type != null && _ARRAY.equalsIgnoreCase(withSlash(removeParametrisedType(type)));
  }

  public static boolean hasArray(@NotNull PhpType type) {
    for (String t : type.myTypes) {
      if (isArray(t) || isPluralType(t)) return true;
    }
    return false;
  }

  private static boolean isArrayLike(String base) {
    // Any non-primitive base counts, so parametrised classes give their last parameter as the
    // element type.
    return isArray(base) || _ITERABLE.equalsIgnoreCase(base) || "\\list".equalsIgnoreCase(base) ||
           "\\non-empty-array".equalsIgnoreCase(base) || !isPrimitiveType(base);
  }

  public static boolean isNull(@Nullable String type) {
    return type != null && _NULL.equalsIgnoreCase(withSlash(type));
  }

  public static boolean isMixedType(@Nullable String type) {
    return type != null && _MIXED.equalsIgnoreCase(withSlash(type));
  }

  public static boolean isObject(@Nullable String type) {
    return type != null && _OBJECT.equalsIgnoreCase(withSlash(type));
  }

  public static boolean isString(@Nullable String type) {
    return type != null && _STRING.equalsIgnoreCase(withSlash(removeParametrisedType(type)));
  }

  public static boolean isCallableType(@Nullable String type) {
    // Closure is matched only with its backslash: "Closure" alone is not callable here.
    return type != null && (_CALLABLE.equalsIgnoreCase(withSlash(type)) || "\\Closure".equalsIgnoreCase(type));
  }

  /**
   * Anonymous classes get names like "\class@anonymous..." in types.
   */
  public static boolean isAnonymousClass(@Nullable String type) {
    // The marker may appear anywhere in the string.
    return type != null && type.contains("class@anonymous");
  }

  /**
   * True for the class names that stand for the current class in a class access ("static", "self", "parent").
   */
  public static boolean isPrimitiveClassAccess(@Nullable String name) {
    if (name == null) return false;
    // Only one leading backslash is stripped.
    String n = name.startsWith("\\") ? name.substring(1) : name;
    return "static".equalsIgnoreCase(n) || "self".equalsIgnoreCase(n) || "parent".equalsIgnoreCase(n);
  }

  public static int getPluralDimension(@Nullable String type) {
    if (type == null) return 0;
    int dimension = 0;
    int end = type.length();
    // Counts the trailing "[]" pairs: "\Foo[][]" gives 2.
    while (end >= 2 && type.startsWith(PLURAL_SUFFIX, end - 2)) {
      dimension++;
      end -= 2;
    }
    return dimension;
  }

  public static @NotNull String pluralise(@NotNull String type, int dimension) {
    // A negative dimension counts as 0.
    return type + PLURAL_SUFFIX.repeat(Math.max(0, dimension));
  }

  public static @NotNull String unpluralize(@NotNull String type) {
    return unpluralize(type, 1);
  }

  public static @NotNull String unpluralize(@NotNull String type, int dimension) {
    String result = type;
    // Stops early when fewer dimensions exist: unpluralize("\Foo[]", 3) gives "\Foo".
    for (int i = 0; i < dimension && result.endsWith(PLURAL_SUFFIX); i++) {
      result = result.substring(0, result.length() - 2);
    }
    return result;
  }

  public static boolean hasParameterizedPart(@Nullable String type) {
    // Index 0 does not count: a "<" at the very start is not a parameter list.
    return type != null && parametrisedStart(type) > 0;
  }

  /**
   * "\array&lt;int, \Foo&gt;" gives "\array"; the plural suffix after the parameters is kept.
   */
  public static @NotNull String removeParametrisedType(@NotNull String type) {
    int start = parametrisedStart(type);
    if (start <= 0) return type;
    // Unbalanced brackets leave the type unchanged.
    int end = matchingClose(type, start);
    if (end < 0) return type;
    // The suffix survives: "\array<int>[]" gives "\array[]".
    return type.substring(0, start) + type.substring(end + 1);
  }

  /**
   * "\array&lt;int, \Foo&gt;" gives ["int", "\Foo"]; a type without parameters gives an empty list.
   */
  public static @NotNull List<String> getParametrizedParts(@NotNull String type) {
    int start = parametrisedStart(type);
    if (start <= 0) return Collections.emptyList();
    int end = matchingClose(type, start);
    if (end < 0) return Collections.emptyList();
    List<String> parts = new ArrayList<>();
    int depth = 0;
    int partStart = start + 1;
    // Commas inside nested brackets do not split: "\array<int, \array<int, \Foo>>" gives "int" and
    // "\array<int, \Foo>".
    for (int i = start + 1; i < end; i++) {
      char c = type.charAt(i);
      if (c == '<') depth++;
      else if (c == '>') depth--;
      else if (c == ',' && depth == 0) {
        parts.add(type.substring(partStart, i).trim());
        partStart = i + 1;
      }
    }
    parts.add(type.substring(partStart, end).trim());
    return parts;
  }

  /**
   * The bounds of an int range type ("\int&lt;0, 10&gt;" gives 0..10, "min" and "max" stand for the int limits);
   * null for any other type.
   */
  public static @Nullable Range<Integer> getIntRangeBounds(@NotNull String type) {
    if (!_INT.equalsIgnoreCase(withSlash(removeParametrisedType(type)))) return null;
    List<String> parts = getParametrizedParts(type);
    if (parts.size() != 2) return null;
    // The limit comes from the position, not the word: either word as the first bound gives
    // MIN_VALUE. Text that parseInt rejects, such as "1e3", gives null.
    Integer from = parseBound(parts.get(0), Integer.MIN_VALUE);
    Integer to = parseBound(parts.get(1), Integer.MAX_VALUE);
    return from == null || to == null ? null : new Range<>(from, to);
  }

  private static @Nullable Integer parseBound(String bound, int limit) {
    String text = bound.trim();
    if (text.equalsIgnoreCase("min") || text.equalsIgnoreCase("max")) return limit;
    try {
      return Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /** The type of one parametrised type: "\\int", "0", "10" gives "\\int&lt;0,10&gt;". */
  public static @NotNull PhpType createParametrized(@NotNull String base, String @NotNull ... parts) {
    return from(createParametrizedType(base, parts));
  }

  public static @NotNull String createParametrizedType(@NotNull String base, String @NotNull ... parts) {
    // Parts are joined without spaces, trimming or escaping: "\int", "0", "10" gives "\int<0,10>".
    return base + "<" + String.join(",", parts) + ">";
  }

  public static @NotNull String createParametrizedType(@NotNull String base, @NotNull List<String> parts) {
    return createParametrizedType(base, parts.toArray(new String[0]));
  }

  private static int parametrisedStart(String type) {
    // signatures of member access contain no parameters before their first char, "<" of an operator is not part
    return type.indexOf('<');
  }

  private static int matchingClose(String type, int start) {
    int depth = 0;
    // The scan starts at the opening "<", so depth reaches 1 first. The result is the matching
    // ">", or -1.
    for (int i = start; i < type.length(); i++) {
      char c = type.charAt(i);
      if (c == '<') depth++;
      else if (c == '>') {
        depth--;
        if (depth == 0) return i;
      }
    }
    return -1;
  }

  public static boolean isIntersectionType(String type) {
    // A "&" at index 0 does not count, and signatures are never intersections.
    return type.indexOf('&') > 0 && !isUnresolved(type);
  }

  private static List<String> splitIntersection(String type) {
    return Arrays.asList(type.split("&"));
  }

  private static List<String> splitUnion(String type) {
    List<String> result = new ArrayList<>();
    // Pieces are trimmed and empty ones dropped: "\Foo| |\Bar" gives two parts.
    for (String part : type.split("\\|")) {
      if (!part.trim().isEmpty()) result.add(part.trim());
    }
    return result;
  }

  /**
   * Applies {@code mapper} to every member of an intersection type ("\A&amp;\B"), or to the type itself.
   */
  public static @NotNull String applyIntersectionTypesAware(@NotNull String type, @NotNull Function<String, String> mapper) {
    // Each member is mapped and the results are rejoined with "&"; a type with no "&" after index
    // 0 is mapped whole.
    if (type.indexOf('&') <= 0) return mapper.apply(type);
    return splitIntersection(type).stream().map(mapper).collect(Collectors.joining("&"));
  }

  private static String withSlash(String type) {
    return type.startsWith("\\") ? type : "\\" + type;
  }

  public static @Nullable PhpTypeExclusion fromCode(@Nullable String code) {
    // The code must match exactly. Null, an unknown code, or a code of another PhpTypeExclusion
    // implementation gives null.
    for (ExcludeCode excludeCode : ExcludeCode.values()) {
      if (excludeCode.getCode().equals(code)) return excludeCode;
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------------
  // text

  @Override
  public String toString() {
    // Insertion order; an empty type gives "".
    return String.join("|", myTypes);
  }

  /**
   * The resolved types only, joined by "|".
   */
  public @NotNull String toStringResolved() {
    return myTypes.stream().filter(type -> !isUnresolved(type)).collect(Collectors.joining("|"));
  }

  /**
   * The types with the given namespace prefix dropped from the names inside it.
   */
  public @NotNull String toStringRelativized(@NotNull String namespace) {
    String prefix = namespace.endsWith("\\") ? namespace : namespace + "\\";
    return myTypes.stream()
      .map(type -> {
        // Primitives and plural primitives lose their backslash whatever the namespace.
        if (isPrimitiveType(type) || isPluralPrimitiveType(type)) return type.startsWith("\\") ? type.substring(1) : type;
        if (!isUnresolved(type) && type.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) &&
            type.indexOf('\\', prefix.length()) < 0) {
          return type.substring(prefix.length());
        }
        return type;
      })
      .collect(Collectors.joining("|"));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PhpType)) return false;
    // Set equality: order is ignored, case is not.
    return myTypes.equals(((PhpType)o).myTypes);
  }

  @Override
  public int hashCode() {
    // Follows the contents, so a mutable type changes its hash when added to; it should not be
    // changed while it sits in a hash-based set.
    return myTypes.hashCode();
  }

  // ---------------------------------------------------------------------------------------------------

  /**
   * A rule that drops types; its code is written into exclusion signatures ("#-...∆code").
   */
  public interface PhpTypeExclusion {
    /**
     * The project may be null; filterOut passes null.
     */
    boolean isNotApplicableType(@Nullable Project project, @NotNull String type);

    String getCode();

    /** Whether the resolved types are kept as they are, the exclusion applying only once the signatures resolve. */
    default boolean filterOnlyUnresolved() {
      // With false, filterOutIncompleteTypesAware filters the resolved types at once.
      return false;
    }
  }

  public enum ExcludeCode implements PhpTypeExclusion {
    /** keeps only the plural types */
    ONLY_PLURAL("p") {
      @Override
      public boolean isNotApplicableType(@Nullable Project project, @NotNull String type) {
        // "\Foo" is dropped and "\Foo[]" is kept.
        return !isPluralType(type);
      }
    },
    /** drops null */
    NOT_NULL("n") {
      @Override
      public boolean isNotApplicableType(@Nullable Project project, @NotNull String type) {
        return isNull(type);
      }
    },
    /** drops the primitive types */
    NOT_PRIMITIVE("r") {
      @Override
      public boolean isNotApplicableType(@Nullable Project project, @NotNull String type) {
        // Parameters are stripped first, so "\array<int, \Foo>" is dropped as well.
        return isPrimitiveType(removeParametrisedType(type));
      }
    };

    private final String myCode;

    ExcludeCode(String code) {
      myCode = code;
    }

    @Override
    public String getCode() {
      return myCode;
    }
  }

  public static class PhpTypeBuilder {
    private final PhpType myType = new PhpType();

    public PhpTypeBuilder() {
    }

    public @NotNull PhpTypeBuilder add(@Nullable String type) {
      // Goes through add(String), so primitives get their backslash.
      myType.add(type);
      return this;
    }

    public @NotNull PhpTypeBuilder add(@Nullable PhpType type) {
      myType.add(type);
      return this;
    }

    public @NotNull PhpTypeBuilder add(@Nullable PsiElement element) {
      myType.add(element);
      return this;
    }

    public @NotNull PhpTypeBuilder merge(@NotNull PhpTypeBuilder other) {
      myType.add(other.myType);
      return this;
    }

    public @NotNull PhpType build() {
      PhpType result = new PhpType();
      // Every build returns a new mutable copy, so the builder can go on adding without affecting
      // earlier results.
      result.add(myType);
      return result;
    }
  }
}

package com.jetbrains.php.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PHP's naming rules: which names compare with or without case, how fully qualified names are
 * built and taken apart, and the names the language itself defines.
 */
public final class PhpLangUtil {
  /**
   * The global namespace is written as a lone backslash. isGlobalNamespaceName also takes null and
   * "" for it.
   */
  public static final @NonNls String GLOBAL_NAMESPACE_NAME = "\\";

  /**
   * The superglobal variables, without "$".
   */
  public static final String[] SUPERGLOBALS = {
    "GLOBALS", "_SERVER", "_GET", "_POST", "_FILES", "_COOKIE", "_SESSION", "_REQUEST", "_ENV"
  };

  /**
   * Older names that stand for superglobals, without "$".
   */
  public static final String[] SUPERGLOBALS_ALIASES = {
    "HTTP_SERVER_VARS", "HTTP_GET_VARS", "HTTP_POST_VARS", "HTTP_POST_FILES", "HTTP_COOKIE_VARS", "HTTP_SESSION_VARS",
    "HTTP_ENV_VARS", "HTTP_RAW_POST_DATA", "php_errormsg", "http_response_header", "argc", "argv"
  };

  /**
   * These are matched without case in isBuiltInConstant, so "__line__" counts.
   */
  public static final Set<String> MAGIC_CONSTANT_NAMES = Set.of(
    "__LINE__", "__FILE__", "__DIR__", "__FUNCTION__", "__CLASS__", "__TRAIT__", "__METHOD__", "__NAMESPACE__", "__COMPILER_HALT_OFFSET__"
  );

  /**
   * These are kept in lower case, and callers lower-case the name before the lookup.
   */
  public static final Set<String> BUILT_IN_CONSTANTS = Set.of("true", "false", "null");

  /**
   * The variable every non-static method has.
   */
  public static final Set<CharSequence> PREDEFINED_DYNAMIC_FIELDS_SET = Collections.singleton("this");

  /**
   * In Java these ranges are the characters U+0080 to U+00FF. A name with any other non-ASCII
   * character does not match.
   */
  private static final Pattern PHP_IDENTIFIER = Pattern.compile("[a-zA-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*");
  public static final Condition<String> PHP_IDENTIFIER_CONDITION = PhpLangUtil::isPhpIdentifier;

  /**
   * isParameterTypeHint lets array, self, parent and callable through at every level. All the
   * others here also need SCALAR_TYPE_HINTS.
   */
  private static final Set<String> PARAMETER_TYPE_HINTS = Set.of("array", "callable", "bool", "float", "int", "string", "iterable",
                                                                 "object", "mixed", "self", "static", "parent", "null", "false",
                                                                 "true", "void", "never");

  private PhpLangUtil() {
  }

  // names: variables, fields, parameters and constants keep their case; classes, functions,
  // methods and namespaces do not

  public static boolean equals(@Nullable CharSequence a, @Nullable CharSequence b) {
    // Null equals only null. Content is compared case-sensitively, so a String and a StringBuilder
    // holding the same text are equal.
    return a == null ? b == null : b != null && a.toString().contentEquals(b);
  }

  public static boolean equalsIgnoreCase(@Nullable CharSequence a, @Nullable CharSequence b) {
    return a == null ? b == null : b != null && a.toString().equalsIgnoreCase(b.toString());
  }

  public static boolean equalsVariableNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equals(a, b);
  }

  public static boolean equalsFieldNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equals(a, b);
  }

  public static boolean equalsParameterNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equals(a, b);
  }

  public static boolean equalsConstantNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equals(a, b);
  }

  public static boolean equalsClassConstantNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equals(a, b);
  }

  public static boolean equalsClassNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsFunctionNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsMethodNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsNamespaceNames(@Nullable CharSequence a, @Nullable CharSequence b) {
    return equalsIgnoreCase(a, b);
  }

  public static int compareFQN(@NotNull String a, @NotNull String b) {
    // Both names get a leading backslash first, so "A\B" and "\a\b" compare as 0.
    return toFQN(a).compareToIgnoreCase(toFQN(b));
  }

  // fully qualified names

  public static boolean isFqn(@Nullable String name) {
    return name != null && name.startsWith("\\");
  }

  /**
   * The name with a leading backslash.
   */
  public static @NotNull String toFQN(@NotNull String name) {
    // "" becomes "\", the global namespace.
    return isFqn(name) ? name : "\\" + name;
  }

  /**
   * The name without its leading backslash (and, for a namespace name such as "\A\B\", its trailing one).
   */
  public static @NotNull String toName(@NotNull String fqn) {
    String name = isFqn(fqn) ? fqn.substring(1) : fqn;
    // At most one backslash is cut from each end: "\A\B\" gives "A\B", and "\" gives "".
    return name.endsWith("\\") ? name.substring(0, name.length() - 1) : name;
  }

  /**
   * The last part of a qualified name: "C" for "\A\B\C".
   */
  public static @NotNull String toShortName(@NotNull String name) {
    int slash = name.lastIndexOf('\\');
    // A trailing backslash leaves nothing: "\A\" gives "".
    return slash < 0 ? name : name.substring(slash + 1);
  }

  /**
   * The name as shown to the user: without the leading backslash, except for the global namespace.
   */
  public static @NotNull String toPresentableFQN(@NotNull String fqn) {
    // Without this check, toName would turn "\" into "".
    return GLOBAL_NAMESPACE_NAME.equals(fqn) ? fqn : toName(fqn);
  }

  /**
   * The namespace part of a fully qualified name, as namespace names are written: "\A\B\" for "\A\B\C", "\" for "\C".
   */
  public static @NotNull String getParentNamespaceFQN(@NotNull String fqn) {
    String full = toFQN(fqn);
    // After toFQN there is always a backslash, so the index is at least 0 and substring cannot
    // fail.
    return full.substring(0, full.lastIndexOf('\\') + 1);
  }

  /**
   * The qualifier of a qualified name: "A\B" for "A\B\C", "" when there is none.
   */
  public static @NotNull String getParentQualifiedName(@NotNull String name) {
    int slash = name.lastIndexOf('\\');
    // "\C" gives "", because the backslash is at index 0.
    return slash < 0 ? "" : name.substring(0, slash);
  }

  /**
   * Joins a namespace and a name with one backslash between them.
   */
  public static @NotNull String concat(@NotNull String namespace, @NotNull String name) {
    // With an empty namespace the name is returned as it is, leading backslash included. Otherwise
    // "\A" plus "\B" and "\A\" plus "B" both give "\A\B".
    if (namespace.isEmpty()) return name;
    String tail = name.startsWith("\\") ? name.substring(1) : name;
    return namespace.endsWith("\\") ? namespace + tail : namespace + "\\" + tail;
  }

  public static boolean isGlobalNamespaceFQN(@Nullable String fqn) {
    // Only the lone backslash counts here. Unlike isGlobalNamespaceName, null and "" are false.
    return GLOBAL_NAMESPACE_NAME.equals(fqn);
  }

  public static boolean isGlobalNamespaceName(@Nullable String namespace) {
    return namespace == null || namespace.isEmpty() || GLOBAL_NAMESPACE_NAME.equals(namespace);
  }

  // names the language defines

  /** The words PHP reserves: they cannot name functions, classes or constants. */
  private static final Set<String> RESERVED_KEYWORDS = Set.of(
    "__halt_compiler", "abstract", "and", "array", "as", "break", "callable", "case", "catch", "class", "clone", "const", "continue",
    "declare", "default", "die", "do", "echo", "else", "elseif", "empty", "enddeclare", "endfor", "endforeach", "endif", "endswitch",
    "endwhile", "eval", "exit", "extends", "final", "finally", "fn", "for", "foreach", "function", "global", "goto", "if", "implements",
    "include", "include_once", "instanceof", "insteadof", "interface", "isset", "list", "match", "namespace", "new", "or", "print",
    "private", "protected", "public", "readonly", "require", "require_once", "return", "static", "switch", "throw", "trait", "try",
    "unset", "use", "var", "while", "xor", "yield");

  /** The names reserved for types and class references: they cannot name a class. */
  private static final Set<String> RESERVED_CLASS_NAMES = Set.of(
    "self", "parent", "static", "int", "float", "bool", "string", "true", "false", "null", "void", "iterable", "object", "mixed",
    "never", "array", "callable");

  public static boolean isPhpReservedKeyword(@Nullable String name) {
    // The name is lower-cased with Locale.ROOT, so "Class" matches and no locale's own case rules
    // change the letters.
    return name != null && RESERVED_KEYWORDS.contains(name.toLowerCase(Locale.ROOT));
  }

  public static boolean isPhpReservedClassName(@Nullable String name) {
    return name != null && RESERVED_CLASS_NAMES.contains(name.toLowerCase(Locale.ROOT));
  }

  public static boolean isPhpIdentifier(@Nullable String name) {
    // The whole string must match, so "" is false.
    return name != null && PHP_IDENTIFIER.matcher(name).matches();
  }

  /** Makes the class extend the base class, replacing any parent it had (a class has one). */
  public static void addExtendsClause(@NotNull PhpClass subClass, @NotNull String baseClassFqn) {
    // The base class is written fully qualified, so its meaning does not depend on the file's
    // namespace or imports.
    PsiElement extendsList = com.jetbrains.php.lang.psi.PhpPsiElementFactory.createExtendsList(subClass.getProject(), toFQN(baseClassFqn));
    subClass.getExtendsList().replace(extendsList);
  }

  /** The classes with the name declared in the reference's own file (such as a file being edited, or a code fragment). */
  public static @NotNull java.util.Collection<PhpClass> getLocalClasses(@NotNull PsiElement reference, @Nullable String fqn) {
    java.util.List<PhpClass> classes = new java.util.ArrayList<>();
    com.intellij.psi.PsiFile file = reference.getContainingFile();
    if (file == null || fqn == null) return classes;
    // Classes at any depth of the file are searched, and names are compared without case. A
    // missing file or name gives an empty, mutable list.
    for (PhpClass phpClass : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, PhpClass.class)) {
      if (equalsClassNames(phpClass.getFQN(), fqn)) classes.add(phpClass);
    }
    return classes;
  }

  public static boolean isSuperGlobal(@Nullable CharSequence name) {
    // The "$" is optional, but the match keeps case: "$_get" is not a superglobal.
    String plain = withoutDollar(name == null ? null : name.toString());
    for (String global : SUPERGLOBALS) {
      if (global.equals(plain)) return true;
    }
    return false;
  }

  public static boolean isSuperGlobalAlias(@Nullable String name) {
    String plain = withoutDollar(name);
    for (String alias : SUPERGLOBALS_ALIASES) {
      if (alias.equals(plain)) return true;
    }
    return false;
  }

  private static @Nullable String withoutDollar(@Nullable String name) {
    // Only one "$" is removed: "$$x" gives "$x".
    return name != null && name.startsWith("$") ? name.substring(1) : name;
  }

  /** Whether the reference names a constant the language defines (true, false, null or a magic constant). */
  public static boolean isBuiltInConstant(@Nullable ConstantReference reference) {
    return reference != null && isBuiltInConstant(reference.getName());
  }

  public static boolean isBuiltInConstant(@Nullable CharSequence name) {
    return name != null && isBuiltInConstant(name.toString());
  }

  public static boolean isBuiltInConstant(@Nullable String name) {
    if (name == null) return false;
    // Only the last segment is checked, and without case, so "\TRUE" and "\A\null" both count.
    String plain = toShortName(name);
    if (BUILT_IN_CONSTANTS.contains(plain.toLowerCase(Locale.ROOT))) return true;
    for (String magic : MAGIC_CONSTANT_NAMES) {
      if (magic.equalsIgnoreCase(plain)) return true;
    }
    return false;
  }

  public static boolean isNewStyleConstructor(@Nullable CharSequence methodName) {
    return methodName != null && "__construct".equalsIgnoreCase(methodName.toString());
  }

  public static boolean isMagicMethod(@Nullable CharSequence methodName) {
    // Any name starting with "__" counts, whether or not PHP defines it.
    return methodName != null && methodName.toString().startsWith("__");
  }

  /** The variables PHP itself may set in any scope: $argc, $argv, $http_response_header and $php_errormsg. */
  public static boolean isMagicPredefinedVariable(@Nullable CharSequence name) {
    String plain = withoutDollar(name == null ? null : name.toString());
    return plain != null && Set.of("argc", "argv", "http_response_header", "php_errormsg").contains(plain);
  }

  /** Property names PHP reserves: "this" cannot name a property. */
  public static boolean isPhpReservedFieldName(@Nullable String name) {
    // The match keeps case, so "This" is not reserved here.
    return "this".equals(withoutDollar(name));
  }

  /** Whether the element is a literal scalar: a number, a string without embedded expressions, true, false or null. */
  public static boolean isScalar(@Nullable PsiElement element) {
    if (element == null) return false;
    if (element.getNode() != null && element.getNode().getElementType() == com.jetbrains.php.lang.parser.PhpElementTypes.NUMBER) return true;
    // A string with child elements holds embedded expressions, so it is not a scalar.
    if (element instanceof com.jetbrains.php.lang.psi.elements.StringLiteralExpression) return element.getChildren().length == 0;
    return isTrue(element) || isFalse(element) || isConstantNamed(element, "null");
  }

  /**
   * Whether the name is one of self, static and parent, which name a class by its place.
   */
  public static boolean isClassNameSpecial(@Nullable String name) {
    return "self".equalsIgnoreCase(name) || "static".equalsIgnoreCase(name) || "parent".equalsIgnoreCase(name);
  }

  public static boolean isThisReference(@Nullable CharSequence name) {
    // The "$" is optional, and case is kept, as with every variable name.
    return name != null && ("this".contentEquals(name) || "$this".contentEquals(name));
  }

  /**
   * Whether the element is the variable $this.
   */
  public static boolean isThisReference(@Nullable PsiElement element) {
    return element instanceof Variable && isThisReference(((Variable)element).getName());
  }

  public static boolean isSelfReference(@Nullable PsiElement element) {
    return isClassReferenceNamed(element, "self");
  }

  public static boolean isParentReference(@Nullable PsiElement element) {
    return isClassReferenceNamed(element, "parent");
  }

  public static boolean isStaticReference(@Nullable PsiElement element) {
    return isClassReferenceNamed(element, "static");
  }

  private static boolean isClassReferenceNamed(@Nullable PsiElement element, @NotNull String name) {
    return element instanceof ClassReference && name.equalsIgnoreCase(((ClassReference)element).getName());
  }

  /**
   * Whether a member reached through this class reference may be found in a subclass: through
   * $this or static, which stand for the object's actual class.
   */
  public static boolean canBeResolvedInSubclasses(@Nullable PsiElement classReference) {
    // self and parent are left out, because they bind to the class where they are written.
    return isThisReference(classReference) || isStaticReference(classReference);
  }

  /**
   * Whether a name used as a type can mean a class of the user's code rather than a type the
   * language has at the project's level.
   */
  public static boolean mayBeReferenceToUserDefinedClass(@NotNull String name, @NotNull Project project) {
    // Any name that is not a parameter type at the project's level counts, so "int" does below the
    // SCALAR_TYPE_HINTS level.
    return !isParameterTypeHint(name, project);
  }

  /**
   * Whether the name is a type the language itself accepts in a parameter declaration.
   */
  /**
   * Whether the name is a type the language itself accepts as a return type at the project's level: the parameter
   * types and void, never, static and mixed where the level has them.
   */
  public static boolean isReturnTypeHint(@NotNull String name, @NotNull Project project) {
    // toName drops the leading backslash, so "\void" is treated as "void". The default case passes
    // on the original name.
    String plain = toName(name).toLowerCase(Locale.ROOT);
    switch (plain) {
      case "void": return PhpLanguageFeature.RETURN_VOID.isSupported(project);
      case "never": return PhpLanguageFeature.RETURN_NEVER.isSupported(project);
      case "static": return PhpLanguageFeature.STATIC_RETURN_TYPE_HINT.isSupported(project);
      default: return isParameterTypeHint(name, project);
    }
  }

  public static boolean isParameterTypeHint(@NotNull String name, @NotNull Project project) {
    String plain = toName(name).toLowerCase(Locale.ROOT);
    if (!PARAMETER_TYPE_HINTS.contains(plain)) return false;
    // These four are accepted at every level; the rest need scalar type hints.
    if (plain.equals("array") || plain.equals("self") || plain.equals("parent")) return true;
    if (plain.equals("callable")) return true;
    return PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(project);
  }

  public static boolean isTrue(@Nullable PsiElement element) {
    return isConstantNamed(element, "true");
  }

  public static boolean isFalse(@Nullable PsiElement element) {
    return isConstantNamed(element, "false");
  }

  public static boolean isNull(@Nullable PsiElement element) {
    return isConstantNamed(element, "null");
  }

  private static boolean isConstantNamed(@Nullable PsiElement element, @NotNull String name) {
    return element instanceof ConstantReference && name.equalsIgnoreCase(((PhpReference)element).getName());
  }

  /**
   * Whether the class is PHP's plain object class, stdClass.
   */
  public static boolean isObject(@Nullable PhpClass phpClass) {
    // The class name is compared without case, and only stdClass itself counts, not its
    // subclasses.
    return phpClass != null && equalsClassNames("\\stdClass", phpClass.getFQN());
  }

  public static boolean isShortCircuitOrOperator(@Nullable IElementType operator) {
    // Both forms count: "||" and "or".
    return operator == PhpTokenTypes.opOR || operator == PhpTokenTypes.opLIT_OR;
  }

  public static boolean isShortCircuitAndOperator(@Nullable IElementType operator) {
    return operator == PhpTokenTypes.opAND || operator == PhpTokenTypes.opLIT_AND;
  }

  public static boolean isShortCircuitOperator(@Nullable IElementType operator) {
    return isShortCircuitOrOperator(operator) || isShortCircuitAndOperator(operator);
  }

  /**
   * The variables a scope has without declaring them: the superglobals everywhere, and $argc/$argv
   * at the top level of a file.
   */
  public static @NotNull Set<CharSequence> getPredefinedVariables(@NotNull PhpScopeHolder scopeHolder) {
    Set<CharSequence> result = new LinkedHashSet<>();
    // The names have no "$". The set is new on each call and keeps its order: the superglobals,
    // then argc and argv.
    Collections.addAll(result, SUPERGLOBALS);
    // Only a file scope gets argc and argv, not a function or method scope.
    if (scopeHolder instanceof com.intellij.psi.PsiFile) {
      result.add("argc");
      result.add("argv");
    }
    return result;
  }

  /**
   * Whether the element is the echo statement of a short echo tag, as in "<?= $x ?>".
   */
  public static boolean isShortEchoTagStatement(@Nullable PsiElement element) {
    // isShorthand tells "<?=" from the echo keyword.
    return element instanceof PhpEchoStatement && ((PhpEchoStatement)element).isShorthand();
  }

  /**
   * Whether swapping the operands keeps the operation's value: the arithmetic sum and product, the
   * (non-)equality and identity tests, the bitwise and the logical operators.
   */
  public static boolean isCommutativeOperator(@Nullable IElementType operator) {
    return operator == PhpTokenTypes.opPLUS || operator == PhpTokenTypes.opMUL ||
           operator == PhpTokenTypes.opEQUAL || operator == PhpTokenTypes.opNOT_EQUAL ||
           operator == PhpTokenTypes.opIDENTICAL || operator == PhpTokenTypes.opNOT_IDENTICAL ||
           operator == PhpTokenTypes.opBIT_AND || operator == PhpTokenTypes.opBIT_OR || operator == PhpTokenTypes.opBIT_XOR ||
           operator == PhpTokenTypes.opLIT_XOR || isShortCircuitOperator(operator);
  }

  /**
   * Whether a primitive type's name may still name a class of the user's code at the project's
   * language level, because the language does not take it as a type there.
   */
  public static boolean isSpecialPrimitiveType(@NotNull String name, @NotNull Project project) {
    return com.jetbrains.php.lang.psi.resolve.types.PhpType.isPrimitiveType(name) && mayBeReferenceToUserDefinedClass(name, project);
  }

  /**
   * Copies the comments inside the element before it, so they outlive replacing the element.
   */
  public static void addCopiedCommentsBeforeElement(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // An element with no parent has nowhere to put the copies, so nothing is copied.
    if (parent == null) return;
    for (com.intellij.psi.PsiComment comment : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(element, com.intellij.psi.PsiComment.class)) {
      // Every copy goes right before the element, so the copies keep their document order. The
      // originals stay where they are until the element itself is replaced.
      parent.addBefore(comment.copy(), element);
    }
  }
}

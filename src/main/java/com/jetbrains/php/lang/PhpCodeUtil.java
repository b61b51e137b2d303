/*
 * Builds PHP source text for a method that overrides or implements a given method in a target
 * class: doc comment, attributes, modifiers without `abstract`, a signature rebuilt from the
 * parent's parameters and return type, and a body taken from a code template or a supplied
 * default. Parameter and return types follow the language features the project supports
 * (nullables, union, intersection and mixed types, variadics, attributes), and fully qualified
 * names are shortened relative to the target's import scope. Constructors are delegated to
 * PhpConstructorGenerator first. The rest are stateless helpers: parsing member templates inside a
 * dummy class, camel-casing, building `@var`-style doc text, opening a file at an element, and
 * joining type hints.
 */
package com.jetbrains.php.lang;

import com.intellij.ide.actions.OpenFileAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.formatter.PhpFormatterUtil;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.intentions.generators.PhpConstructorGenerator;
import com.jetbrains.php.lang.intentions.generators.PhpInvalidTemplateException;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpCodeUtil {
  /**
   * Code template names read through FileTemplateManager in getOverridingMethodBody; the
   * implemented variant is used for bodiless, abstract and helper-stub methods, the overridden
   * variant for concrete ones.
   */
  public static final String PHP_OVERRIDDEN_METHOD_BODY = "PHP Overridden Method Body"; // see template
  public static final String PHP_IMPLEMENTED_METHOD_BODY = "PHP Implemented Method Body"; // see template
  public static final String FUNCTION_KEYWORD = "function";
  public static final String DEFAULT_GETTER_PREFIX = "get";
  public static final String DEFAULT_SETTER_PREFIX = "set";
  public static final String CALL_METHOD_NAME = "__call";
  public static final String NULL_CONST_NAME = "null";
  public static final String TRUE_CONST_NAME = "true";
  public static final String FALSE_CONST_NAME = "false";
  private static final Logger LOG = Logger.getInstance(PhpCodeUtil.class);
  public static final String MIXED_TYPE_HINT = "mixed";
  public static final String BOOL_TYPE_HINT = "bool";

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private PhpCodeUtil() {
  }

  /**
   * Passes a null default body, so the generated body always comes from one of the two code
   * templates.
   */
  public static String createOverridingMethodText(PhpClass targetClass, Method method, PhpDocCreationOption docCreationOption) {
    return createOverridingMethodText(targetClass, method, null, docCreationOption);
  }

  public static @NotNull String createOverridingMethodText(PhpClass targetClass,
                                                           Method method,
                                                           @Nullable String defaultBody,
                                                           PhpDocCreationOption docCreationOption) {
    return createOverridingMethodText(targetClass, method, defaultBody, docCreationOption, null);
  }

  /**
   * Lays parts out in the same order as createOverridingMethodText, but parameters are reduced to
   * bare names and no return type is written; constructors get no special handling here.
   */
  public static String createOverridingMethodTextWithoutTypeDeclarations(Method method,
                                                                         @Nullable String defaultBody,
                                                                         PhpDocCreationOption docCreationOption) {
    StringBuilder sb = new StringBuilder();

    // notNullize turns the null returned for NONE or a missing comment into an empty prefix.
    sb.append(StringUtil.notNullize(getCommentText(method, docCreationOption)));
    sb.append(getAttributeTextForOverride(method));
    appendModifiersExceptAbstract(method, sb);
    sb.append(FUNCTION_KEYWORD).append(" ");
    sb.append(method.getName());
    sb.append("(").append(getParametersTextWithoutTypeDeclarations(method)).append(")"); // NON-NLS
    appendMethodBody(method, defaultBody, sb);

    return sb.toString();
  }

  /**
   * Constructors are tried through createOverridingConstructorText first; when it yields null
   * (generator gave nothing or the template was invalid) the generic path below still produces a
   * plain copy. A non-null docComment makes the signature copy the parameter list verbatim and
   * omit the return type.
   */
  public static @NotNull String createOverridingMethodText(PhpClass targetClass,
                                                           Method method,
                                                           @Nullable String defaultBody,
                                                           PhpDocCreationOption docCreationOption, @Nullable PhpDocComment docComment) {
    // Dealing with a constructor?
    if (method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
      String constructorText = createOverridingConstructorText(targetClass, method, docCreationOption);

      if (constructorText != null) {
        return constructorText;
      }
    }

    StringBuilder sb = new StringBuilder();

    sb.append(StringUtil.notNullize(getCommentText(method, docCreationOption)));
    sb.append(getAttributeTextForOverride(method));
    // Attributes are appended directly before the modifiers with no separator added here.
    appendMethodSignature(method, targetClass, docComment, sb);
    appendMethodBody(method, defaultBody, sb);

    return sb.toString();
  }

  /**
   * Writes modifiers, name, parameters and, only when no doc comment is given, `: returnType`.
   */
  private static void appendMethodSignature(Method method, PhpClass targetClass,
                                            @Nullable PhpDocComment docComment,
                                            StringBuilder sb) {
    appendModifiersExceptAbstract(method, sb);
    sb.append(FUNCTION_KEYWORD).append(" ");
    sb.append(method.getName());
    sb.append("(").append(getParametersText(method, docComment)).append(")"); // NON-NLS
    // strict=false lets targetClass itself be returned if it is a scope holder; the scope is used
    // to shorten fully qualified names in PHPDoc-derived return types.
    PhpScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(targetClass, PhpScopeHolder.class, false);
    String returnTypeText = getReturnTypeText(method, scopeHolder);

    if (docComment == null) {
      // A method carrying a tentative return type attribute gets no return type when the project
      // level is below PHP 8.1, so the signature ends after the parameter list.
      if (PhpHierarchyChecksInspection.hasTentativeReturnTypeAttribute(method) &&
          !PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP810)) {
        return;
      }

      if (!StringUtil.isEmpty(returnTypeText)) {
        sb.append(" : ");

        // self and parent are rewritten relative to the target class, because inside the child
        // they would name a different class.
        sb.append(getOverriddenReturnTypeText(returnTypeText, method.getContainingClass(), targetClass));
      }
    }
  }

  /**
   * PhpDocMethod instances have no real declaration, so their inferred type string is used, with
   * mixed removed when the project cannot declare it and names relativized to the scope. Other
   * methods copy their declared return type text verbatim, or give null when there is none.
   */
  private static @Nullable String getReturnTypeText(Method method, PhpScopeHolder scopeHolder) {
    if (method instanceof PhpDocMethod) {
      PhpType methodType = method.getType();

      if (!PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(method.getProject())) {
        methodType = methodType.filterMixed();
      }

      return getRelativizedType(scopeHolder, methodType.toString());
    }

    PhpReturnType typeDeclaration = method.getTypeDeclaration();
    return typeDeclaration != null ? typeDeclaration.getText() : null;
  }

  /**
   * Returns an empty string when no parameter list child is found. With a doc comment the original
   * list text is kept as is; otherwise every parameter is rebuilt by paramToString and joined with
   * bare commas, plus a trailing comma when the code generator reports one for this function.
   */
  private static String getParametersText(@Nullable Function function, @Nullable PhpDocComment docComment) {
    ParameterList parameterList =
      (ParameterList)PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF);

    if (parameterList == null) {
      return "";
    }

    if (docComment != null) {
      return parameterList.getText();
    }

    String parametersText = StreamEx.of(function.getParameters()).map(PhpCodeUtil::paramToString).joining(",");

    return PhpFunctionCodeGenerator.useTrailingCommaInParametersList(function) ?
           parametersText + "," :
           parametersText;
    }

  /**
   * Drops types, references and defaults: a Parameter becomes just `$name`, while any other child
   * is copied as text. For example `int &$a = 1, string ...$b` becomes `$a,$b`.
   */
  private static @NotNull String getParametersTextWithoutTypeDeclarations(@Nullable Function function) {
    ParameterList parameterList = (ParameterList)PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF);

    if (parameterList == null) {
      return "";
    }

    StringJoiner parametersText = new StringJoiner(",");

    for (PsiElement parameter : parameterList.getParameters()) {
      if (parameter instanceof Parameter) {
        parametersText.add("$" + ((Parameter)parameter).getName());
      } else {
        parametersText.add(parameter.getText());
      }
    }

    return PhpFunctionCodeGenerator.useTrailingCommaInParametersList(function) ?
           parametersText.toString() + "," :
           parametersText.toString();
  }

  /**
   * Accepts only Parameter instances and forwards them to the typed overload; any other element
   * raises IllegalArgumentException.
   */
  public static String paramToString(final @NotNull PsiElement parameter) {
    if (parameter instanceof Parameter) {
      return paramToString((Parameter) parameter);
    }

    throw new IllegalArgumentException("Please use #paramToString for Parameter type version");
  }

  /**
   * Steps: take the declared type in global form, note nullability if any unpluralized member is
   * null, strip null, unknown and (when unsupported) mixed, convert plural members, shorten FQNs,
   * then join according to project features. Example: `int|null` on a project with nullables but
   * no unions gives `?int $x`; `int|string|null` with unions gives `int|string|null $x`.
   */
  public static @NotNull String paramToString(final @NotNull Parameter parameter) {
    PhpType declaredType = parameter.getDeclaredType().global(parameter.getProject());
    boolean variadic = parameter.isVariadic();

    if (!declaredType.isEmpty()) {
      boolean nullable = false;
      // Nullability is checked on the unpluralized type so that a null member is detected even
      // when it appears in plural form.
      PhpType pluralType = declaredType.unpluralize();

      for (String type : pluralType.getTypes()) {
        if (PhpType.isNull(type)) {
          nullable = true;
          break;
        }
      }

      declaredType = declaredType.filterNull().filterUnknown();

      if (!PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(parameter.getProject())) {
        declaredType = declaredType.filterMixed();
      }

      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(parameter);
      // mapNotNull drops members that convertPluralTypesToParameterTypeHints maps to null, for
      // example every non-plural member of a variadic parameter.
      List<String> types = ContainerUtil.mapNotNull(declaredType.getTypes(), type -> convertPluralTypesToParameterTypeHints(type, variadic));

      types = ContainerUtil.map(types, type -> getRelativizedType(scope, type));

      // When getTypeHintString returns null, because intersection types are present but
      // unsupported, the parameter is written without a type hint.
      return createParameterText(parameter, getTypeHintString(parameter.getProject(), true, types), variadic, nullable);
    }

    return createParameterText(parameter, null, variadic, false);
  }

  /**
   * Only strings that PhpLangUtil.isFqn accepts are shortened through the scope, so `int` or
   * `self` stay unchanged, as does everything when no scope is found.
   */
  private static @NotNull String getRelativizedType(@Nullable PhpPsiElement scope, final @NotNull String type) {
    return scope != null && PhpLangUtil.isFqn(type) ? PhpCodeInsightUtil.createQualifiedName(scope, type) : type;
  }

  /**
   * Emits, in order: attributes, `?`, type, `|null`, `&`, `...`, `$name` and ` = default`.
   */
  private static @NotNull String createParameterText(final @NotNull Parameter parameter,
                                                     @Nullable String type,
                                                     boolean variadic,
                                                     final boolean nullable) {
    StringBuilder result = new StringBuilder();

    result.append(getAttributeTextForOverride(parameter));

    // A type counts as a union only by containing `|` and only when the project supports union
    // types; this choice decides between the `?T` and `T|null` forms.
    boolean isUnionType = type != null && (type.contains("|") && PhpLanguageFeature.UNION_TYPES.isSupported(parameter.getProject()));

    if (nullable && !isUnionType && PhpLanguageFeature.NULLABLES.isSupported(parameter.getProject())) {
      result.append("?");
    }

    boolean isVariadicAllowed = PhpLanguageFeature.VARIADIC_FUNCTIONS.isSupported(parameter.getProject());

    // On projects without variadic functions a variadic parameter becomes a plain array parameter
    // and loses `...`, e.g. variadic `int $args` turns into `array $args`.
    type = variadic && !isVariadicAllowed ? PhpType.ARRAY.toString() : type;

    if (type != null) {
      result.append(type);

      // For unions, nullability is restored as a trailing `|null` because the `?` prefix was
      // skipped above.
      if (isUnionType && nullable) {
        result.append("|null");
      }

      result.append(" ");
    }

    if (parameter.isPassByRef()) {
      result.append("&");
    }

    if (variadic && isVariadicAllowed) {
      result.append("...");
    }

    result.append("$").append(parameter.getName());
    // The default value is copied as raw source text, so constants and expressions stay exactly as
    // written in the parent.
    PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      result.append(" = ");
      result.append(defaultValue.getText());
    }

    return result.toString();
  }

  /**
   * Returns an empty string when the project does not support attributes. Each attribute list
   * child is rendered through getTextWithoutInternalAttributes and the lists are joined with
   * single spaces; lists that end up empty still take part in the join.
   */
  public static @NotNull String getAttributeTextForOverride(@NotNull PsiElement element) {
    if (!PhpLanguageFeature.ATTRIBUTES.isSupported(element.getProject())) {
      return "";
    }

    return PhpPsiUtil.<PhpAttributesList>getChildren(element, PhpAttributesList.class::isInstance)
      .stream()
      .map(PhpCodeUtil::getTextWithoutInternalAttributes)
      .collect(Collectors.joining(" "));
  }

  /**
   * Lists without internal attributes are copied verbatim, keeping their original formatting.
   * Otherwise the remaining attributes are rebuilt as `#[A, B]`, or an empty string when every
   * attribute was internal.
   */
  private static String getTextWithoutInternalAttributes(PhpAttributesList attributesList) {
    Collection<@NotNull PhpAttribute> attributes = attributesList.getAttributes();
    if (!ContainerUtil.exists(attributes, PhpDocUtil::isInternalAtribute)) {
      return attributesList.getText();
    }
    List<@NotNull PhpAttribute> notInternalAttributes =
      ContainerUtil.filter(attributes, attribute -> !PhpDocUtil.isInternalAtribute(attribute));
    return !notInternalAttributes.isEmpty() ?
               "#[" + StringUtil.join(notInternalAttributes, PsiElement::getText, ", ") + "]" :
               "";
  }

  /**
   * Variadic parameters keep only plural members, unpluralized: `\Foo[]` gives `\Foo`, while
   * `\null[]` and non-plural members give null and are dropped. Non-variadic parameters keep
   * non-plural members and turn plural ones into `array`.
   */
  private static @Nullable String convertPluralTypesToParameterTypeHints(final @NotNull String typeString, boolean variadic) {
    if (PhpType.isPluralType(typeString)) {
      if (variadic) {
        String unpluralized = StringUtil.trimEnd(typeString, "[]");

        return unpluralized.equals("\\null") ? null : unpluralized;
      }

      return PhpType.ARRAY.toString();
    }

    return !variadic ? typeString : null;
  }

  /**
   * Only `self` and `parent` are rewritten, and only when both the containing class and a
   * use-operator scope for the target exist. `self` becomes the containing class FQN as seen from
   * the target; `parent` becomes its super FQN only if superclasses resolve. Anything else is
   * returned unchanged.
   */
  private static @NotNull String getOverriddenReturnTypeText(final @NotNull String returnType,
                                                             @Nullable PhpClass containingClass,
                                                             final @NotNull PhpClass targetClass) {
    if (containingClass != null) {
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(targetClass);

      if (scope != null) {
        if ("self".equals(returnType)) {
          return PhpCodeInsightUtil.createQualifiedName(scope, containingClass.getFQN());
        } else if ("parent".equals(returnType)) {
          String superFQN = containingClass.getSuperFQN();

          if (superFQN != null && !containingClass.getSuperClasses().isEmpty()) {
            return PhpCodeInsightUtil.createQualifiedName(scope, superFQN);
          }
        }
      }
    }

    return returnType;
  }

  /**
   * Walks the modifier list tokens, skipping whitespace, and copies each token that is a modifier
   * other than `abstract`, followed by a space. Example: `abstract protected static` gives
   * `protected static `.
   */
  private static void appendModifiersExceptAbstract(Method method, StringBuilder sb) {
    PsiElement modifierList = PhpPsiUtil.getChildByCondition(method, PhpModifierList.INSTANCEOF);

    for (PsiElement modifier = modifierList != null ? modifierList.getFirstChild() : null;
         modifier != null;
         modifier = PhpPsiUtil.getNextSiblingIgnoreWhitespace(modifier, true)) {
      IElementType elementType = modifier.getNode().getElementType();

      if (PhpFormatterUtil.isModifier(elementType) && elementType != PhpTokenTypes.kwABSTRACT) {
        sb.append(modifier.getText());
        sb.append(" ");
      }
    }
  }

  /**
   * The braces are always written. A non-PHPDoc method without a group statement (no body) gets
   * the implemented template. Otherwise trait members get an empty body, abstract and helper-stub
   * methods get the implemented template, and all others get the overridden template.
   */
  private static void appendMethodBody(Method method, @Nullable String defaultBody, StringBuilder sb) {
    sb.append("{");

    // add body
    PhpClass containingClass = method.getContainingClass();

    if (!(method instanceof PhpDocMethod) && PhpPsiUtil.getChildOfType(method, PhpElementTypes.ANY_GROUP_STATEMENT) == null) {
      sb.append("\n ").append(getOverridingMethodBody(method, true, defaultBody));
    } else if (containingClass == null || !containingClass.isTrait()) {
      if (method.isAbstract() || (containingClass != null && "\\___PHPSTORM_HELPERS\\object".equals(containingClass.getFQN()))) {
        // abstract methods and helper stub methods get the implementation template
        sb.append("\n ").append(getOverridingMethodBody(method, true, defaultBody));
      } else {
        sb.append("\n ").append(getOverridingMethodBody(method, false, defaultBody));
      }
    }

    sb.append("\n}");
  }

  /**
   * Feeds the parent's parameters to PhpConstructorGenerator. With the DEFAULT option the
   * generator's own doc comment is used; any other option goes through getCommentText. Returns
   * null when the generator gives no result or the template is invalid, the latter also being
   * logged as an error.
   */
  private static @Nullable String createOverridingConstructorText(final @NotNull PhpClass targetClass,
                                                                  Method method,
                                                                  PhpDocCreationOption docOption) {
    try {
      Pair<PhpDocComment, Method> result = new PhpConstructorGenerator(targetClass).withParameters(Arrays.asList(method.getParameters()))
        .createConstructor();

      if (result == null) {
        return null;
      }

      StringBuilder sb = new StringBuilder();

      if (PhpDocCreationOption.DEFAULT.equals(docOption)) {
        if (result.first != null) {
          sb.append(result.first.getText()).append('\n');
        }
      } else {
        String constructorComment = getCommentText(method, docOption);

        if (constructorComment != null) {
          sb.append(constructorComment).append('\n');
        }
      }

      // Attributes are copied from the parent constructor, not from the generated one.
      sb.append(getAttributeTextForOverride(method));
      sb.append(result.second.getText());

      return sb.toString();
    } catch (PhpInvalidTemplateException e) {
      LOG.error("Invalid constructor template");
    }

    return null;
  }

  private static @Nullable String getCommentText(@NotNull Method method, PhpDocCreationOption option) {
    PhpDocComment comment = method.getDocComment();

    switch (option) {
      case NONE:
        return null;
      case INHERIT:
        if (comment != null) {
          return "/**\n* @inheritDoc\n*/";
        }

        break;
      // Non-abstract methods break out here; abstract ones deliberately fall through into
      // COPY_ALWAYS.
      case COPY_IF_ABSTRACT:
        if (!method.isAbstract()) {
          break;
        }
      case COPY_ALWAYS:
        if (comment != null) {
          return comment.getText().replaceAll("\\n.*@abstract.*\\n", "\n");
        }

        break;
      case DEFAULT:
        if (method.isValid()) {
          comment = PhpDocCommentGenerator.constructDocComment(method.getProject(), method, false);

          if (comment != null) {
            return comment.getText();
          }
        }

        break;
    }

    return null;
  }

  /**
   * A non-null defaultBody always wins over both templates and is inserted unchanged.
   */
  private static String getOverridingMethodBody(Method method, boolean isImplementing, @Nullable String defaultBody) {
    if (defaultBody != null) {
      return defaultBody;
    }
    return getCodeTemplate(isImplementing ? PHP_IMPLEMENTED_METHOD_BODY : PHP_OVERRIDDEN_METHOD_BODY,
                           getOverridingMethodAttributes(method),
                           method.getProject()
    );
  }

  /**
   * Produces the template variables NAME, PARAM_LIST and RETURN. Example: `foo($a, $b)` containing
   * a return statement gives NAME=foo, PARAM_LIST=`$a,$b` and RETURN=`return`; with no return
   * anywhere in its tree, RETURN is empty.
   */
  private static Properties getOverridingMethodAttributes(Method method) {
    Properties attributes = new Properties();

    // Parameters
    StringBuilder paramList = new StringBuilder();
    final Parameter[] params = method.getParameters();

    for (int i = 0; i < params.length; i++) {
      paramList.append("$").append(params[i].getName()); // NON-NLS

      if (i < params.length - 1) {
        paramList.append(',');
      }
    }

    // Attributes
    attributes.setProperty("NAME", method.getName());
    attributes.setProperty("PARAM_LIST", paramList.toString());
    // The search covers the whole method subtree, so a return inside a nested closure also counts.
    attributes.setProperty("RETURN", containsElement(method, PhpElementTypes.RETURN) ? "return" : "");

    return attributes;
  }

  /**
   * Depth-first recursive search over all descendants; recursion depth grows with the PSI tree
   * depth.
   */
  private static boolean containsElement(PsiElement parent, IElementType eType) {
    for (PsiElement currChild = parent.getFirstChild(); currChild != null; currChild = currChild.getNextSibling()) {
      if (PhpPsiUtil.isOfType(currChild, eType) || containsElement(currChild, eType)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks strict ancestry only: the element itself is never compared, so belongsTo(x, x) is false
   * unless x appears among its own parents.
   */
  public static boolean belongsTo(PsiElement element, PsiElement parent) {
    PsiElement currParent = element;
    while ((currParent = currParent.getParent()) != null) {
      if (currParent == parent) {
        return true;
      }
    }
    return false;
  }

  public static @Nullable Method createMethodFromTemplate(PhpClass phpClass, final Project p, String template) {
    return createMethodFromTemplate(p, phpClass.isInterface(), template);
  }

  /**
   * Wraps the member text in a dummy class or interface named `c` so it can be parsed in context;
   * returns null when the factory finds no Method.
   */
  public static @Nullable Method createMethodFromTemplate(final Project p, boolean isInterface, String template) {
    String classKeyword = isInterface ? "interface" : "class";
    final String classTemplate = classKeyword + " c { " + template + "}";
    return PhpPsiElementFactory.createFromText(p, Method.class, classTemplate);
  }

  /**
   * Same wrapping as createMethodFromTemplate, but returns the dummy class so callers can read
   * several members from one template.
   */
  public static @Nullable PhpClass createClassFromMethodTemplate(PhpClass phpClass, final Project p, String template) {
    String classKeyword = phpClass.isInterface() ? "interface" : "class";
    final String classTemplate = classKeyword + " c { " + template + "}";
    return PhpPsiElementFactory.createFromText(p, PhpClass.class, classTemplate);
  }

  /**
   * Removes underscores and uppercases the first character and each character following an
   * underscore. Example: `foo_bar_baz` gives `FooBarBaz`, `__x` gives `X`, and an empty string
   * stays empty.
   */
  public static String camelCaps(String str) {
    StringBuilder strBuf = new StringBuilder();
    boolean capitalise = true;

    for (char c : str.toCharArray()) {
      if (c == '_') {
        capitalise = true;
      } else if (capitalise) {
        strBuf.append(StringUtil.toUpperCase(String.valueOf(c)));
        capitalise = false;
      } else {
        strBuf.append(c);
      }
    }

    return strBuf.toString();
  }

  /**
   * Without attributes the raw template text is returned; if substitution throws IOException, the
   * raw, unsubstituted text is returned instead.
   */
  public static String getCodeTemplate(String templateName, @Nullable Properties attributes, Project project) {
    final FileTemplate fileTemplate = FileTemplateManager.getInstance(project).getCodeTemplate(templateName);
    if (attributes == null) {
      return fileTemplate.getText();
    }

    try {
      return fileTemplate.getText(attributes);
    } catch (IOException e) {
      return fileTemplate.getText();
    }
  }

  /**
   * Prefers the declared type and falls back to the inferred one. A polymorphic class signature is
   * replaced by `self`, and an empty presentation becomes `mixed`, so the result is never empty.
   */
  public static @NotNull String getTypeHint(@NotNull final Field field, @Nullable PhpPsiElement scopeForUseOperator) {
    PhpType declaredType = field.getDeclaredType();

    // fallback to field's type if declaredType is empty
    PhpType type = declaredType.isEmpty() ? field.getType() : declaredType;
    if (PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(type.toString())) {
      type = new PhpType().add("self");
    }

    String typeHint = PhpDocUtil.getTypePresentation(field.getProject(), type, scopeForUseOperator);

    if (typeHint.isEmpty()) {
      typeHint = MIXED_TYPE_HINT;
    }
    return typeHint;
  }

  /**
   * Builds tag text: `tag type` for class fields and constants, or `tag` followed by two spaces
   * and a variable's canonical reference text for assignments and foreach loops. Returns null for
   * a null or node-less target, unsupported statements, or variables without a reference.
   */
  public static @Nullable String getVarDocComment(PsiElement target, Project project, @NotNull String typeTag) {
    if (target == null || target.getNode() == null) {
      return null;
    }

    final StringBuilder commentBuf = new StringBuilder();
    commentBuf.append(typeTag);

    if (PhpPsiUtil.isOfType(target, PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS)) {
      // Only the first Field child is used, even when the declaration lists several.
      Field field = PsiTreeUtil.getChildOfType(target, Field.class);


      if (field == null) {
        return null;
      }

      // The field type is converted with PhpDocCommentGenerator.globalPreserving$This before its
      // presentation is taken relative to the field's import scope.
      PhpType type = PhpDocCommentGenerator.globalPreserving$This(field.getType(), field);
      final PhpTypeDeclaration typeDeclaration = field.getTypeDeclaration();
      final String fieldType = PhpDocUtil.getTypePresentation(
        project,
        type,
        PhpCodeInsightUtil.findScopeForUseOperator(field),
        typeDeclaration
      );

      // When the type has no presentation, the result is just the tag.
      if (!fieldType.isEmpty()) {
        commentBuf.append(' ').append(fieldType);
      }
    } else {
      Statement expr;

      // A group statement is reduced to its first child statement; an empty group gives null.
      if (target instanceof GroupStatement) {
        expr = PsiTreeUtil.getChildOfType(target, Statement.class);

        if (expr == null) {
          return null;
        }
      } else if (target instanceof Statement) {
        expr = (Statement)target;
      } else {
        return  null;
      }

      // A foreach with no declared variables returns only the tag. One variable gives `tag  name`.
      // Several variables give a leading `\n* ` and one `\n* tag  name` line per variable, e.g.
      // `\n* @var  K\n* @var  V` for two variables.
      if (expr instanceof ForeachStatement) {
        List<PsiElement> declarations = PhpPsiUtil.getChildren(
          expr,
          element -> element instanceof Variable && ((Variable)element).isDeclaration());

        if (!declarations.isEmpty()) {
          if (declarations.size() == 1) {
            PsiElement variable = declarations.get(0);
            PsiReference ref;

            if (variable != null && (ref = variable.getReference()) != null) {
              commentBuf.append("  ").append(ref.getCanonicalText());
            } else {
              return null;
            }
          } else {
            boolean isFirst = true;

            commentBuf.insert(0, "\n* ");

            for (PsiElement variable : declarations) {
              if (!isFirst) {
                commentBuf.append("\n* ");
                commentBuf.append(typeTag);
              }

              PsiReference ref;

              if (variable != null && (ref = variable.getReference()) != null) {
                commentBuf.append("  ").append(ref.getCanonicalText());
                isFirst = false;

              } else {
                return null;
              }
            }
          }
        }
      }

      else if (!((expr.getFirstPsiChild() != null && PhpPsiUtil.isOfType(expr.getFirstPsiChild(), PhpElementTypes.ASSIGNMENT_EXPRESSION)))) {
         return null;
      } else {
        // The assignment's left-hand variable supplies the name; a missing variable or reference
        // aborts with null.
        final PsiElement variable = ((AssignmentExpression)expr.getFirstPsiChild()).getVariable();
        PsiReference ref;

        if (variable != null && (ref = variable.getReference()) != null) {
          commentBuf.append("  ").append(ref.getCanonicalText());
        } else {
          return null;
        }
      }
    }
    return commentBuf.toString();
  }

  /**
   * Opens the element's file, then moves the selected editor's caret to the element's text offset
   * and centres it. Invalid elements are ignored.
   */
  public static void openRelatedFile(Project project, PsiElement element) {
    if (!element.isValid()) {
      return;
    }

    final VirtualFile file = element.getContainingFile().getVirtualFile();

    // The element must be backed by a real file, since the file is opened by path.
    assert file != null;

    OpenFileAction.openFile(file.getPath(), project);

    final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();

    // Outside unit tests an editor is expected after opening; in tests it may be missing, and then
    // the caret step is skipped.
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      assert editor != null;
    }

    if (editor != null) {
      editor.getCaretModel().moveToOffset(element.getTextOffset());
      editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
    }
  }

  /**
   * Returns false for null classes, interfaces and classes that PhpLangUtil.isObject accepts;
   * otherwise returns true only if a method with the target's name is found and is not abstract.
   */
  public static boolean isImplemented(final @Nullable PhpClass phpClass, final @NotNull Method target) {
    if (phpClass == null || phpClass.isInterface() || PhpLangUtil.isObject(phpClass)) {
      return false;
    }

    final Method method = phpClass.findMethodByName(target.getName());

    return method != null && !method.isAbstract();
  }

  /**
   * Returns one or multiple type hints depending on their support in the target project and the types passed.
   *
   * @param  project target project whose language features are checked.
   * @param  allowMultipleTypes if true and target project supports
   *                         {@link com.jetbrains.php.config.PhpLanguageFeature#UNION_TYPES},
   *                         they will be joined in a single string and returned. If
   *                         target project does not support union types, first element will be returned
   *                         from passed {@code typeHints}
   * @param typeHints a collection of type hint strings
   * @return the type hint string, or null if intersection types are used but not supported
   */
  public static @Nullable String getTypeHintString(@NotNull final Project project, boolean allowMultipleTypes, final Collection<String> typeHints) {
    // The intersection check runs first and applies in both modes, so an unsupported intersection
    // hint always yields null.
    if (!PhpLanguageFeature.INTERSECTION_TYPES.isSupported(project) && ContainerUtil.exists(typeHints, PhpType::isIntersectionType)) {
      return null;
    }

    if (allowMultipleTypes) {
      if (PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
        // Example: `["int","string"]` gives `int|string` when unions are supported and `int` when
        // they are not. An empty collection gives an empty string when unions are supported and
        // null when they are not.
        return String.join("|", ArrayUtil.toStringArray(typeHints));
      } else {
        return ContainerUtil.getFirstItem(typeHints);
      }
    } else {
      // getOnlyItem returns null unless the collection holds exactly one hint.
      return ContainerUtil.getOnlyItem(typeHints);
    }
  }
}

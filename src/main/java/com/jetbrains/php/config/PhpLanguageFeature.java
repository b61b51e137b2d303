/*
 * Lists the PHP language features that the plugin can check against a project's configured
 * language level. Each feature is paired with a localized message to show when that level lacks
 * it. The messages are looked up once, when the enum is initialized, and kept as plain strings.
 * isSupported reads the project's configuration facade and asks its language level whether it has
 * the constant. PhpLanguageFeatureUsagesTrackerImpl also uses the constant names as stored
 * identifiers: it writes them with name() and reads them back with valueOf.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Declaration order fixes each constant's ordinal. The ordinal sets the iteration order of any
 * EnumSet of these features, including the order in which the usage tracker writes them out.
 */
public enum PhpLanguageFeature {
  /**
   * Each argument is a bundle key that PhpBundle.message resolves when the class is initialized.
   * The key is chosen per constant and need not match the constant's name exactly, as with
   * STATIC_RETURN_TYPE_HINT and FIRST_CLASS_CALLABLE below.
   */
  VAR_BREAK_ARGUMENT(PhpBundle.message("PhpLanguageFeature.var.break.argument.not.supported")),
  VAR_BREAK_ZERO_ARGUMENT(PhpBundle.message("PhpLanguageFeature.var.break.zero.argument.not.supported")),
  VAR_CONTINUE_ARGUMENT(PhpBundle.message("PhpLanguageFeature.var.continue.not.supported")),
  VAR_CONTINUE_ZERO_ARGUMENT(PhpBundle.message("PhpLanguageFeature.var.continue.zero.not.supported")),
  CALL_TIME_PASS_BY_REFERENCE(PhpBundle.message("PhpLanguageFeature.call.time.pass.by.reference.not.supported")),
  TRAITS(PhpBundle.message("PhpLanguageFeature.traits.not.supported")),
  SHORT_ARRAY_SYNTAX(PhpBundle.message("PhpLanguageFeature.short.array.syntax.not.supported")),
  ARRAY_DEREFERENCING(PhpBundle.message("PhpLanguageFeature.array.dereferencing.not.supported")),
  CLASS_MEMBER_ACCESS_ON_INSTANTIATION(PhpBundle.message("PhpLanguageFeature.class.member.access.on.instantiation.not.supported")),
  THIS_IN_CLOSURE(PhpBundle.message("PhpLanguageFeature.this.in.closure.not.supported")),
  SELF_IN_CLOSURE(PhpBundle.message("PhpLanguageFeature.self.in.closure.not.supported")),
  PARENT_IN_CLOSURE(PhpBundle.message("PhpLanguageFeature.parent.in.closure.not.supported")),
  STATIC_IN_CLOSURE(PhpBundle.message("PhpLanguageFeature.static.in.closure.not.supported")),
  BINARY_LITERAL(PhpBundle.message("PhpLanguageFeature.binary.literal.not.supported")),
  LITERAL_IN_STATIC_CALL(PhpBundle.message("PhpLanguageFeature.literal.in.static.call.not.supported")),
  /**
   * Unlike the entries around it, this key has no not.supported suffix, and neither does any key
   * from CONSTANT_SCALAR_EXPRESSIONS on. The stored text is whatever the bundle holds for the key.
   */
  BUILT_IN_WEB_SERVER(PhpBundle.message("PhpLanguageFeature.built.in.web.server")),
  FINALLY(PhpBundle.message("PhpLanguageFeature.finally.not.supported")),
  GENERATORS(PhpBundle.message("PhpLanguageFeature.generators.not.supported")),
  FOREACH_LIST(PhpBundle.message("PhpLanguageFeature.foreach.list.not.supported")),
  EMPTY_ANY_EXPRESSION(PhpBundle.message("PhpLanguageFeature.empty.any.expression.not.supported")),
  IMMEDIATE_DEREFERENCING(PhpBundle.message("PhpLanguageFeature.immediate.dereferencing.not.supported")),
  CLASS_NAME_CONST(PhpBundle.message("PhpLanguageFeature.class.name.const.not.supported")),
  CONSTANT_SCALAR_EXPRESSIONS(PhpBundle.message("PhpLanguageFeature.constant.scalar.expressions")),
  VARIADIC_FUNCTIONS(PhpBundle.message("PhpLanguageFeature.variadic.functions")),
  ARGUMENT_UNPACKING(PhpBundle.message("PhpLanguageFeature.argument.unpacking")),
  EXPONENTIATION(PhpBundle.message("PhpLanguageFeature.exponentiation")),
  USE_FUNCTION_AND_CONST(PhpBundle.message("PhpLanguageFeature.use.function.and.const")),

  // Hints
  RETURN_TYPES(PhpBundle.message("PhpLanguageFeature.return.types")),
  SCALAR_TYPE_HINTS(PhpBundle.message("PhpLanguageFeature.scalar.type.hints")),

  // Operators
  SPACESHIP_OPERATOR(PhpBundle.message("PhpLanguageFeature.spaceship.operator")),
  COALESCE_OPERATOR(PhpBundle.message("PhpLanguageFeature.coalesce.operator")),

  GROUPED_USE(PhpBundle.message("PhpLanguageFeature.grouped.use")),
  KEYWORD_NAMES(PhpBundle.message("PhpLanguageFeature.keyword.names")),
  UNIFORM_VARIABLE_SYNTAX(PhpBundle.message("PhpLanguageFeature.uniform.variable.syntax")),
  ANONYMOUS_CLASSES(PhpBundle.message("PhpLanguageFeature.anonymous.classes")),
  RETURN_VOID(PhpBundle.message("PhpLanguageFeature.return.void")),
  NULLABLES(PhpBundle.message("PhpLanguageFeature.nullables")),
  ITERABLE_TYPE_HINT(PhpBundle.message("PhpLanguageFeature.iterable.type.hint")),
  CATCH_MULTIPLE(PhpBundle.message("PhpLanguageFeature.catch.multiple")),
  CLASS_CONSTANT_VISIBILITY(PhpBundle.message("PhpLanguageFeature.class.constant.visibility")),
  LIST_KEYS(PhpBundle.message("PhpLanguageFeature.list.keys")),
  LIST_ASSIGN(PhpBundle.message("PhpLanguageFeature.list.assign")),
  NEGATIVE_NUMERIC_INDICES(PhpBundle.message("PhpLanguageFeature.negative.numeric.indices")),
  OBJECT_TYPE_HINT(PhpBundle.message("PhpLanguageFeature.object.type.hint")),
  ABSTRACT_FUNCTION_OVERRIDE(PhpBundle.message("PhpLanguageFeature.abstract.function.override")),
  REFERENCES_IN_LIST(PhpBundle.message("PhpLanguageFeature.references.in.list")),

  LITERAL_IN_INSTANCEOF(PhpBundle.message("PhpLanguageFeature.literal.in.instanceof")),
  TRAILING_COMMA_IN_FUNCTION_CALL(PhpBundle.message("PhpLanguageFeature.trailing.comma.in.function.calls")),
  FLEXIBLE_HEREDOCS(PhpBundle.message("PhpLanguageFeature.flexible.heredocs")),

  TYPED_PROPERTIES(PhpBundle.message("PhpLanguageFeature.typed.properties")),
  SPREAD_OPERATOR_IN_ARRAY(PhpBundle.message("PhpLanguageFeature.spread.operator.in.array")),
  COALESCE_ASSIGN(PhpBundle.message("PhpLanguageFeature.coalesce.assign")),
  ARROW_FUNCTION_SYNTAX(PhpBundle.message("PhpLanguageFeature.arrow.function")),
  NUMERIC_LITERALS_SEPARATORS(PhpBundle.message("PhpLanguageFeature.numeric.literals.separators")),

  UNION_TYPES(PhpBundle.message("PhpLanguageFeature.union.types")),
  NAMESPACED_NAME_AS_SINGLE_TOKEN(PhpBundle.message("PhpLanguageFeature.namespaced.name.as.single.token")),
  NULLSAFE_DEREFERENCING(PhpBundle.message("PhpLanguageFeature.nullsafe.dereferencing")),
  ABSTRACT_PRIVATE_TRAIT_METHODS(PhpBundle.message("PhpLanguageFeature.abstract.private.trait.methods")),
  MIXED_TYPE_HINT(PhpBundle.message("PhpLanguageFeature.mixed.type.hint")),
  STATIC_RETURN_TYPE_HINT(PhpBundle.message("PhpLanguageFeature.static.type.hint")),

  TRAILING_COMMA_IN_PARAMETER_LIST(PhpBundle.message("PhpLanguageFeature.trailing.comma.in.parameter.list")),
  NAMED_ARGUMENTS(PhpBundle.message("PhpLanguageFeature.named.arguments")),
  TRAILING_COMMA_IN_CLOSURE_USE_LIST(PhpBundle.message("PhpLanguageFeature.trailing.comma.in.closure.use.list")),
  MATCH_EXPRESSION(PhpBundle.message("PhpLanguageFeature.match.expression")),
  THROW_EXPRESSION(PhpBundle.message("PhpLanguageFeature.throw.expression")),
  NON_CAPTURING_CATCHES(PhpBundle.message("PhpLanguageFeature.non.capturing.catches")),
  CLASS_NAME_LITERAL_ON_OBJECT(PhpBundle.message("PhpLanguageFeature.class.name.literal.on.object")),
  ATTRIBUTES(PhpBundle.message("PhpLanguageFeature.attributes")),
  PROPERTY_PROMOTION(PhpBundle.message("PhpLanguageFeature.property.promotion")),
  ENUM_CLASSES(PhpBundle.message("PhpLanguageFeature.enum.classes")),
  RETURN_NEVER(PhpBundle.message("PhpLanguageFeature.return.never")),
  FINAL_CLASS_CONSTANTS(PhpBundle.message("PhpLanguageFeature.final.class.constants")),
  INTERSECTION_TYPES(PhpBundle.message("PhpLanguageFeature.intersection.types")),
  READONLY_PROPERTIES(PhpBundle.message("PhpLanguageFeature.readonly.properties")),
  NEW_IN_INIT(PhpBundle.message("PhpLanguageFeature.new.in.init")),
  EXPLICIT_OCTAL_LITERAL(PhpBundle.message("PhpLanguageFeature.explicit.octal.literal")),
  FIRST_CLASS_CALLABLE(PhpBundle.message("PhpLanguageFeature.first.class.callable.syntax")),
  /**
   * The semicolon ends the constant list, so new constants go above it. If a constant is renamed
   * or removed, stored usage records under the old name are skipped when the tracker loads them.
   */
  ;

  /**
   * Holds the resolved message text, not the bundle key.
   */
  @NotNull
  @Nls
  private final String myNotSupportedErrorMessage;

  /**
   * Receives the resolved message from each constant's initializer; the enum constructor runs once
   * per constant.
   */
  PhpLanguageFeature(@NotNull @Nls String notSupportedErrorMessage) {
    myNotSupportedErrorMessage = notSupportedErrorMessage;
  }

  /**
   * Returns the text fixed at initialization, the same on every call.
   */
  @NotNull
  @Nls
  public String getNotSupportedErrorMessage() {
    return myNotSupportedErrorMessage;
  }

  /**
   * Wraps the message text rather than the constant name. TRAITS prints as PhpLanguageFeature{
   * followed by its message and a closing brace, so use name() where the identifier is needed.
   */
  @Override
  public String toString() {
    return "PhpLanguageFeature{" + myNotSupportedErrorMessage + "}";
  }

  /**
   * Answers whether the project's configured language level includes this feature.
   */
  public boolean isSupported(@NotNull Project project) {
    // Looks up the facade on every call; the enum caches nothing.
    PhpProjectConfigurationFacade facade = PhpProjectConfigurationFacade.getInstance(project);
    // A null facade gives false rather than an exception, so such a project reports every feature
    // as unsupported. Otherwise the language level's hasFeature decides.
    return facade != null && facade.getLanguageLevel().hasFeature(this);
  }
}

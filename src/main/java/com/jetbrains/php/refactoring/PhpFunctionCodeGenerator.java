package com.jetbrains.php.refactoring;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the text of a function: a call ("name($a, $b)"), a declaration ("function name(int $a)")
 * or a whole implementation from a template, and the parameters of each.
 */
public abstract class PhpFunctionCodeGenerator {
  /**
   * "name($a, $b)": the call of a function with its own parameter names as arguments.
   */
  public static final PhpFunctionCodeGenerator CALL = new PhpFunctionCodeGenerator() {
    @Override
    public @NotNull String generate(@NotNull Function function) {
      // A nameless function still gives "(...)": notNullize turns a null name into "", so nothing
      // is written before the parenthesis.
      StringBuilder builder = new StringBuilder(StringUtil.notNullize(function.getName())).append("(");
      Parameter[] parameters = function.getParameters();
      for (int i = 0; i < parameters.length; i++) {
        if (i > 0) builder.append(", ");
        // A variadic parameter is spread again at the call, e.g. "f($a, ...$rest)". "&" is never
        // written, because a PHP call passes by reference without it.
        if (parameters[i].isVariadic()) builder.append("...");
        builder.append("$").append(parameters[i].getName());
      }
      return builder.append(")").toString();
    }
  };

  /**
   * "function name(int $a = 1): int": the declaration as written, without modifiers.
   */
  public static final PhpFunctionCodeGenerator DECLARATION = new PhpFunctionDeclarationGenerator();

  /**
   * "name(int $a = 1): int", built from the rows of the change-signature dialog.
   */
  public static final PhpFunctionCodeGenerator PREVIEW = new PhpFunctionCodeGenerator() {
    @Override
    public @NotNull String generate(@NotNull Function function) {
      return DECLARATION.generate(function);
    }
  };

  /**
   * This does not recurse: DECLARATION is a PhpFunctionDeclarationGenerator, which overrides this
   * method.
   */
  public @NotNull String generate(@NotNull Function function) {
    return DECLARATION.generate(function);
  }

  /**
   * "name(params): returnType" from parameter templates; no return type part when it is empty.
   */
  public @NotNull String generate(@NotNull String name, @NotNull List<? extends PhpParameterTemplate> parameters,
                                  @Nullable String returnTypeText, boolean trailingComma) {
    StringBuilder builder = new StringBuilder(name).append("(");
    // Each parameter is written in list order; see appendParameters for the trailing comma.
    appendParameters(builder, parameters, trailingComma);
    builder.append(")");
    // The return type goes after ")", so an empty or null type leaves the text ending at ")".
    appendReturnTypePart(builder, returnTypeText);
    return builder.toString();
  }

  /**
   * The whole function: "[visibility ][static ]function name(params)[: type] {body}".
   */
  public @NotNull String generate(@NotNull PhpFunctionTemplate<? extends PhpParameterTemplate> template) {
    StringBuilder builder = new StringBuilder();
    PhpModifier.Access visibility = template.getVisibility();
    // A null visibility writes no modifier, as for a plain function. Otherwise the visibility's
    // string form is followed by one space.
    if (visibility != null) builder.append(visibility).append(" ");
    if (template.isDeclareStatic()) builder.append("static ");
    builder.append("function ");
    builder.append(generate(template.getName(), template.getParameters(), template.getReturnType(), template.useTrailingCommaInParametersList()));
    // The body sits on its own lines between the braces, so an empty body gives "{\n\n}".
    builder.append(" {\n").append(template.getFunctionBody()).append("\n}");
    return builder.toString();
  }

  /**
   * Null and "" both write nothing, so the result never ends in a dangling ": ". Subclasses call
   * this for their own return type.
   */
  protected void appendReturnTypePart(final StringBuilder builder, final String returnTypeText) {
    if (StringUtil.isNotEmpty(returnTypeText)) builder.append(": ").append(returnTypeText);
  }

  private static void appendParameters(StringBuilder builder, List<? extends PhpParameterTemplate> parameters, boolean trailingComma) {
    for (int i = 0; i < parameters.size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(generateParameter(parameters.get(i)));
    }
    // The comma follows only a non-empty list, because "f(,)" is not valid PHP. Two parameters
    // give "int $a, $b,".
    if (trailingComma && !parameters.isEmpty()) builder.append(",");
  }

  /**
   * "Type &...$name = initializer"; the type and the initializer only when given.
   */
  public static @NotNull String generateParameter(@NotNull PhpParameterTemplate parameter) {
    CharSequence type = parameter.getTypeText();
    String nameWithInitializer = getParameterNameWithInitializer(parameter, parameter.getName());
    // The type and the name part are joined by one space: "int" and "$a = 1" give "int $a = 1". An
    // empty type gives "$a = 1" alone.
    return type.length() > 0 ? type + " " + nameWithInitializer : nameWithInitializer;
  }

  /**
   * "&...$name = initializer": the name part of a parameter.
   */
  public static @NotNull String getParameterNameWithInitializer(@NotNull PhpParameterTemplate parameter, @NotNull CharSequence name) {
    StringBuilder builder = new StringBuilder();
    // PHP requires "&" before "...", e.g. "&...$rest".
    if (parameter.isPassByRef()) builder.append("&");
    if (parameter.isVariadic()) builder.append("...");
    builder.append("$").append(name);
    CharSequence initializer = parameter.getInitializer();
    // An empty initializer counts as none, so no bare " = " is written.
    if (initializer != null && initializer.length() > 0) builder.append(" = ").append(initializer);
    return builder.toString();
  }

  /**
   * The text of the parameter's default value, null when it has none.
   */
  public static @Nullable String getInitializer(@NotNull Parameter parameter) {
    PsiElement defaultValue = parameter.getDefaultValue();
    return defaultValue == null ? null : defaultValue.getText();
  }

  /**
   * Whether the code style asks for a comma after the last parameter (PHP 8.0 and later).
   */
  public static boolean useTrailingCommaInParametersList(@Nullable PsiElement context) {
    // Without a file there is no code style to read, so no trailing comma.
    if (context == null || context.getContainingFile() == null) return false;
    // PHP accepts a comma after the last parameter only from 8.0, so the style setting is ignored
    // below that level.
    if (!PhpLanguageLevel.current(context.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) return false;
    PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(context.getContainingFile(), PhpCodeStyleSettings.class);
    return settings.COMMA_AFTER_LAST_PARAMETER;
  }

  /**
   * "function name(params): type" with the parameters as written ({@link #getParameters} may
   * choose fewer).
   */
  public static class PhpFunctionDeclarationGenerator extends PhpFunctionCodeGenerator {
    @Override
    public @NotNull String generate(@NotNull Function function) {
      StringBuilder builder = new StringBuilder();
      // Only a method can be static. Visibility and other modifiers are never written here.
      if (function instanceof Method && ((Method)function).isStatic()) builder.append("static ");
      builder.append("function ").append(StringUtil.notNullize(function.getName())).append("(");
      // Parameters go through getParameters, so a subclass can leave some of them out.
      Parameter[] parameters = getParameters(function);
      for (int i = 0; i < parameters.length; i++) {
        if (i > 0) builder.append(", ");
        builder.append(PhpCodeUtil.paramToString(parameters[i]));
      }
      builder.append(")");
      PhpReturnType returnType = function.getReturnType();
      appendReturnTypePart(builder, returnType == null ? null : returnType.getText());
      return builder.toString();
    }

    protected Parameter[] getParameters(@NotNull Function function) {
      return function.getParameters();
    }
  }

  /**
   * Writes whole functions from templates (see {@link #generate(PhpFunctionTemplate)}).
   */
  public static class PhpFunctionImplementationGenerator extends PhpFunctionCodeGenerator {
  }
}

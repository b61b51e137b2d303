/*
 * Describes one PHP function or method whose argument at a given position is a format string. It
 * holds a namespace, an optional class short name, a function short name and that position. The
 * annotated getters and setters let the IntelliJ XML serializer store each entry as a
 * php_custom_format_function element. getFunctionFqn joins the name parts back into one string.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a function or method which has the format parameter.
 */
@Tag("php_custom_format_function")
public class PhpCustomFormatFunction {
  @NotNull private String namespaceName;
  @Nullable private String className;
  @NotNull private String functionName;
  private int formatParameterIndex;

  /**
   * No-argument form, which the XML serializer needs so it can create an instance before applying
   * the stored attributes.
   */
  public PhpCustomFormatFunction() {
    this("", null, "", 0);
  }

  public PhpCustomFormatFunction(@NotNull String namespaceName, @Nullable String className, @NotNull String functionName,
                                 int formatParameterIndex) {
    this.functionName = functionName;
    this.className = className;
    this.namespaceName = namespaceName;
    this.formatParameterIndex = formatParameterIndex;
  }

  /**
   * Splits a plain function FQN into its parent namespace and its short name; the class stays
   * null, so the result is never a method.
   */
  public PhpCustomFormatFunction(@NotNull String functionFqn, int formatParameterIndex) {
    this(PhpLangUtil.getParentNamespaceFQN(functionFqn), null, PhpLangUtil.toShortName(functionFqn), formatParameterIndex);
  }

  /**
   * Keeps the class short name only for a Method that has a containing class; otherwise the entry
   * describes a plain function.
   */
  public PhpCustomFormatFunction(Function f, int formatParameterIndex) {
    this(f.getNamespaceName(), getClassName(f), f.getName(), formatParameterIndex);
  }

  public String getFunctionFqn() {
    StringBuilder sb = new StringBuilder();
    sb.append(namespaceName);
    // Adds a separator only when one is missing. Namespace "\Foo" with class "Bar" and function
    // "baz" gives "\Foo\Bar.baz", and an empty namespace with no class gives "\baz".
    if (!StringUtil.endsWith(sb, "\\")) {
      sb.append("\\");
    }
    if (className != null) {
      sb.append(className).append(".");
    }
    sb.append(functionName);
    return sb.toString();
  }

  @Nullable
  private static String getClassName(Function f) {
    if (f instanceof Method) {
      PhpClass containingClass = ((Method)f).getContainingClass();
      if (containingClass != null) {
        return containingClass.getName();
      }
    }
    return null;
  }

  @Attribute("function_name")
  @NlsSafe
  @NotNull
  public String getFunctionName() {
    return functionName;
  }

  @Attribute("format_parameter_index")
  public int getFormatParameterIndex() {
    return formatParameterIndex;
  }

  @Attribute("class_name")
  @Nullable
  @NlsSafe
  public String getClassName() {
    return className;
  }

  @Attribute("namespace_name")
  @NlsSafe
  @NotNull
  public String getNamespaceName() {
    return namespaceName;
  }

  /**
   * Any non-null class name, even an empty one, marks the entry as a method.
   */
  public boolean isMethod() {
    return className != null;
  }

  /**
   * Stores the given text unchanged as the short function name, without splitting off a namespace.
   */
  public void setFunctionName(@NotNull String functionFqn) {
    functionName = functionFqn;
  }

  public void setFormatParameterIndex(int formatParameterIndex) {
    this.formatParameterIndex = formatParameterIndex;
  }

  public void setNamespaceName(@NotNull String namespaceName) {
    this.namespaceName = namespaceName;
  }

  public void setClassName(@Nullable String className) {
    this.className = className;
  }
}

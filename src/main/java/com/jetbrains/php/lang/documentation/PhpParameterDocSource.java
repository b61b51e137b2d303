package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.XmlStringUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Documentation of a function or method parameter: its type, name and default value as the title,
 * the description of its @param tag in the function's doc comment, and the function it belongs to.
 */
public class PhpParameterDocSource extends PhpNamedElementDocSource {
  private final Parameter myParameter;
  private final @Nullable Function myFunction;

  public PhpParameterDocSource(@NotNull Parameter parameter) {
    super(parameter);
    myParameter = parameter;
    // Null for a parameter outside any function; then there is no doc comment and getDeclaredIn
    // gives null.
    myFunction = PsiTreeUtil.getParentOfType(parameter, Function.class);
    // The parameter's own doc is the @param tag in the function's doc comment.
    myDocComment = myFunction != null ? myFunction.getDocComment() : null;
  }

  @Override
  public @NotNull @NlsSafe String getTitle() {
    StringBuilder title = new StringBuilder();
    String type = getReturnType();
    // An unknown or empty type is left out, so the title starts at "$".
    if (type != null && !type.isEmpty()) title.append(type).append(' ');
    // The title is HTML, so the name is escaped; for example "int $x = 5".
    title.append('$').append(XmlStringUtil.escapeString(myParameter.getName(), false));
    String defaultValue = myParameter.getDefaultValuePresentation();
    // A default such as "<a>" would break the HTML unless escaped.
    if (defaultValue != null) title.append(" = ").append(XmlStringUtil.escapeString(defaultValue, false));
    return title.toString();
  }

  @Override
  public @NotNull String getDescription() {
    PhpDocComment docComment = myDocComment;
    // The @param tag is found by the parameter's name; with no doc comment or no such tag the
    // description is empty.
    PhpDocParamTag tag = docComment == null ? null : docComment.getParamTagByName(myParameter.getName());
    return tag == null ? "" : PhpDocUtil.getTagValue(tag);
  }

  @Override
  public String getDeclaredIn() {
    // The function's name, not its fully qualified name.
    return myFunction == null ? null : myFunction.getName();
  }
}

/*
 * Produces the pieces of a PHP function's documentation popup: a title from the function
 * definition, an HTML table of parameters, the @return text and an HTML table of @throws entries.
 * Parameter rows merge two sources per parameter: the @param tags of the first doc comment reached
 * through processDocs that has any, and the tags of a doc comment generated from the signature.
 * Types are rendered through the inherited appendType, which links class-like names.
 * appendParameterSignature is a static helper that renders one parameter as code-like text.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionDocSource extends PhpNamedElementDocSource {
  private final Function myFunction;

  public PhpFunctionDocSource(@NotNull Function func) {
    super(func);
    myFunction = func;
  }

  @NotNull
  @Override
  public @NlsSafe String getTitle() {
    @NlsSafe String s = PhpDocUtil.extractDefinition(myFunction);
    return s;
  }

  /**
   * Appends attributes, then the declared type and a space, then '&' for by-reference, '...' for
   * variadic, '$' and the name, and ' = ' with the default value's source text; an untyped
   * by-reference variadic $args yields "&...$args".
   */
  public static void appendParameterSignature(@NotNull Parameter parameter, final @NotNull StringBuilder buf, boolean phpDoc) {
    for (PhpAttributesList attributeList : PhpPsiUtil.<PhpAttributesList>getChildren(parameter, PhpAttributesList.class::isInstance)) {
      PhpDocUtil.appendAttributeListDoc(buf, attributeList);
    }

    String declaredTypeSignature = getDeclaredTypeSignature(parameter.getProject(), parameter, phpDoc);
    if (StringUtil.isNotEmpty(declaredTypeSignature)) {
      buf.append(declaredTypeSignature).append(" ");
    }

    if (parameter.isPassByRef()) {
      buf.append("&");
    }
    if (parameter.isVariadic()) {
      buf.append("...");
    }
    buf.append("$").append(parameter.getName());

    final PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      buf.append(" = ").append(defaultValue.getText());
    }
  }

  private static @Nullable String getDeclaredTypeSignature(@NotNull Project project, @NotNull Parameter parameter, boolean phpDoc) {
    // With phpDoc false only the parameter's type declaration is inspected; with phpDoc true the
    // parameter element itself is. Null is returned when that owner is missing or has no
    // ClassReference children.
    final PhpTypedElement typeReferencesOwner = !phpDoc ? parameter.getTypeDeclaration() : parameter;
    final Collection<ClassReference> typeReferences = PhpPsiUtil.getChildren(typeReferencesOwner, ClassReference.INSTANCEOF);

    if (typeReferencesOwner == null || typeReferences.isEmpty()) {
      return null;
    }

    final StringBuilder buf = new StringBuilder();

    // A leading '?' token is written once as a prefix, and null is filtered out of the type so it
    // is not rendered again among the union members.
    boolean nullable = PhpPsiUtil.isOfType(typeReferencesOwner.getFirstChild(), PhpTokenTypes.opQUEST);
    if (nullable) {
      buf.append("?");
    }

    String namespaceName = parameter.getNamespaceName();
    PhpType type = typeReferencesOwner.getType();

    appendType(buf, nullable ? type.filterNull() : type, namespaceName, project);
    return StringUtil.trimTrailing(buf, '|').toString();
  }


  @Override
  public String getParameters() {
    final StringBuilder paramBuf = new StringBuilder();
    final Map<String, List<PhpDocParamTag>> paramsFromDocComments = new HashMap<>();

    // Tags generated from the signature carry the declared types, keyed by variable name, and are
    // compared against the documented types below.
    PhpDocComment generatedDocComment =
      PhpDocCommentGenerator.constructDocComment(myFunction.getProject(), myFunction, false);
    Map<String, PhpDocParamTag> paramsFromSignature = new HashMap<>();
    if (generatedDocComment != null) {
      generatedDocComment.getParamTags().forEach(p -> paramsFromSignature.put(p.getVarName(), p));
    }

    // Null comments and comments without @param tags return true to keep looking. The first
    // comment with @param tags is collected and returns false, so tags from later comments are
    // never mixed in.
    myElement.processDocs(comment -> {
      if (comment == null) return true;

      final List<PhpDocParamTag> paramTags = comment.getParamTags();
      Map<String, List<PhpDocParamTag>> paramsFromDocComment = new HashMap<>();

      if (paramTags.size() == 0) {
        return true;
      }

      processParamsFromDocComment(paramsFromDocComments, paramTags, paramsFromDocComment);

      return false;
    });

    // One or more rows per function parameter, in declaration order; a parameter with no
    // documented tag goes to the signature branch.
    for (Parameter param : myFunction.getParameters()) {
      String paramName = param.getName();

      if (useTypeFromSignature(paramsFromSignature, paramsFromDocComments, paramName)) {
        // Only the type comes from the signature: the generated tag has no description, so the documented tag's is shown.
        PhpDocParamTag fromSignature = paramsFromSignature.get(paramName);
        List<PhpDocParamTag> documented = paramsFromDocComments.get(paramName);
        paramBuf.append(getParameterInfo(fromSignature, documented == null ? fromSignature : documented.get(0)));
      }
      else {
        // The documented type agrees with the signature, or the signature has none: every @param
        // tag for this name becomes its own row, so duplicate tags give duplicate rows.
        for (PhpDocParamTag paramTag : paramsFromDocComments.get(paramName)) {
          paramBuf.append(getParameterInfo(paramTag));
        }
      }
    }

    // Null rather than an empty table when no row was produced, e.g. for a function without
    // parameters.
    if (paramBuf.length() == 0) {
      return null;
    }

    return "<table>" + paramBuf + "</table>";
  }

  /**
   * Groups paramTags by variable name into paramsFromDocComment, keeping their order, then copies
   * the groups into the shared paramsFromDocComments.
   */
  public void processParamsFromDocComment(Map<String, List<PhpDocParamTag>> paramsFromDocComments,
                                          List<PhpDocParamTag> paramTags,
                                          Map<String, List<PhpDocParamTag>> paramsFromDocComment) {
    for (PhpDocParamTag paramTag : paramTags) {
      String paramName = paramTag.getVarName();
      // Names already present in the shared map keep their earlier tags, and tags for them here
      // are ignored.
      if (paramsFromDocComments.containsKey(paramName)) {
        continue;
      }
      paramsFromDocComment.computeIfAbsent(paramName, p -> new ArrayList<>()).add(paramTag);
    }

    paramsFromDocComments.putAll(paramsFromDocComment);
  }

  private static boolean useTypeFromSignature(Map<String, PhpDocParamTag> paramsFromSignature,
                                              Map<String, List<PhpDocParamTag>> paramsFromDocComments,
                                              String name) {
    // The signature type wins when no documented tag exists, or when it is non-empty and differs
    // from every documented tag's type. For example, declared int with '@param string $x' picks
    // int, while '@param int $x' keeps the documented tags.
    if (!paramsFromDocComments.containsKey(name)) return true;

    PhpType typeFromSignature = paramsFromSignature.get(name).getType();
    return !typeFromSignature.isEmpty()
           && ContainerUtil.all(paramsFromDocComments.get(name), t -> !typeFromSignature.equals(t.getType()));
  }

  public String getParameterInfo(PhpDocParamTag paramTag) {
    return getParameterInfo(paramTag, paramTag);
  }

  /**
   * Renders one three-column HTML row: type and name of paramTag, description of descriptionTag.
   */
  private String getParameterInfo(PhpDocParamTag paramTag, PhpDocParamTag descriptionTag) {
    final StringBuilder paramBuf = new StringBuilder();

    final String paramName = paramTag.getVarName();

    paramBuf.append("<tr>");

    paramBuf.append("<td valign=top style=\"padding-right:5px;\">");
    // For variadic tags the type is unpluralized before rendering, and '...' goes before the name
    // in the next cell.
    appendType(paramBuf,
               paramTag.isVariadic() ? paramTag.getType().unpluralize() : paramTag.getType(),
               myFunction.getNamespaceName(),
               paramTag.getProject());
    paramBuf.append("</td>");

    paramBuf.append("<td valign=top style=\"padding-right:5px;\"><b>");

    if (paramTag.isVariadic()) {
      paramBuf.append("...");
    }

    paramBuf.append("$").append(paramName);
    paramBuf.append("</b></td>");

    paramBuf.append("<td valign=top style=\"padding-right:5px;\">").append(PhpDocUtil.prepareText(descriptionTag.getTagValue())).append("</td>");
    paramBuf.append("</tr>");

    return paramBuf.toString();
  }


  @Override
  public String getReturnDescription() {
    // Only the element's own doc comment is read, and the @return tag value is returned without
    // prepareText, unlike the @param and @throws cells.
    final PhpDocComment docComment = myDocComment;
    if (docComment == null) {
      return null;
    }
    final PhpDocReturnTag retTag = docComment.getReturnTag();
    if (retTag == null) {
      return null;
    }
    return retTag.getTagValue();
  }

  @Override
  public String getThrows() {
    if (myDocComment == null) return null;
    StringBuilder buf = new StringBuilder();
    PhpDocTag[] throwsTags = myDocComment.getTagElementsByName("@throws");
    // Null instead of an empty table when there are no @throws tags.
    if (throwsTags.length == 0) return null;
    buf.append("<table>");
    for (PhpDocTag throwTag : throwsTags) {
      buf.append("<tr valign=top>");
      PhpDocType phpDocType = PsiTreeUtil.getChildOfType(throwTag, PhpDocType.class);
      // The type cell is written only when the tag has a PhpDocType child; otherwise the
      // description fills the row's only cell.
      if (phpDocType != null) {
        PhpType type = phpDocType.getType();
        buf.append("<td style=\"padding-right:5px;\">");
        appendType(buf, type, phpDocType.getNamespaceName(), phpDocType.getProject());
        buf.append("</td>").append("<td style=\"padding-right:5px;\">");
      }
      String tagValue = PhpDocUtil.getTagValue(throwTag);
      buf.append(PhpDocUtil.prepareText(tagValue)).append(' ');
      buf.append("</td></tr>");
    }

    buf.append("</table>");

    return buf.toString();
  }
}

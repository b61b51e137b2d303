package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpArgumentWithoutNamedIdentifierInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCommentCanBeReplacedWithNamedArgumentInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitComment(final @NotNull PsiComment comment) {
        final String parameterName = getParameterNameFromComment(comment);
        if (parameterName == null) return;

        // A comment right after the opening parenthesis is followed by the whole ParameterList
        // rather than by an argument, so the first argument is taken from that list.
        PsiElement argument = PhpPsiUtil.getNextSiblingIgnoreWhitespace(comment, true);
        if (argument instanceof ParameterList pl) {
          argument = pl.getParameter(0);
        }
        if (!(argument instanceof PhpExpression)) return;

        final List<@Nullable Parameter> parameters = resolveMappedParameters((PhpExpression)argument);
        // Every candidate must map the argument to a non-variadic parameter with the commented
        // name; a null entry (no matching parameter in one overload) or an empty list blocks the
        // report.
        final boolean canBeConverted = !parameters.isEmpty() &&
                                       ContainerUtil.all(parameters,
                                                         p -> p != null && !p.isVariadic() && PhpLangUtil.equalsParameterNames(parameterName, p.getName()));
        if (canBeConverted) {
          holder.registerProblem(comment,
                                 PhpBundle.message("inspection.message.can.be.replaced.with.named.argument"),
                                 PhpReplaceCommentWithNamedArgumentQuickFix.INSTANCE);
        }
      }

      @Override
      public void visitElement(final @NotNull PsiElement element) {
        // PhpDocComment elements are forwarded to visitComment, so doc-style comments are checked
        // the same way as C-style ones.
        if (element instanceof PhpDocComment) visitComment((PhpDocComment)element);
      }
    };
  }

  private static List<@Nullable Parameter> resolveMappedParameters(final PhpExpression argument) {
    // An argument that already carries a name needs no conversion.
    if (ParameterListImpl.getNameIdentifier(argument) != null) return Collections.emptyList();

    // The search for the enclosing call stops at a Statement, so only a call inside the same
    // statement is considered.
    final FunctionReference functionCall = (FunctionReference)PhpPsiUtil.getParentByCondition(argument, true, FunctionReference.class::isInstance, Statement.INSTANCEOF);
    if (functionCall == null) return Collections.emptyList();

    final List<PsiElement> arguments = Arrays.asList(functionCall.getParameters());
    final int index = arguments.indexOf(argument);
    if (index < 0 || PhpArgumentWithoutNamedIdentifierInspection.getIndexOfLastPositionalArgument(arguments) != index) {
      return Collections.emptyList();
    }

    // One entry per resolved function; getMappedParam may yield null when that function has no
    // parameter for the index.
    return ContainerUtil.map(functionCall.multiResolveStrict(Function.class),
                             f -> PhpParamsInspection.getMappedParam(arguments, Arrays.asList(f.getParameters()), index));
  }

  private static class PhpReplaceCommentWithNamedArgumentQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceCommentWithNamedArgumentQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.named.argument");
    }

    @Override
    public void applyFix(final @NotNull Project project, final @NotNull ProblemDescriptor descriptor) {
      PsiElement argument = PhpPsiUtil.getNextSiblingIgnoreWhitespace(descriptor.getStartElement(), true);
      if (argument instanceof ParameterList pl) {
        argument = pl.getParameter(0);
      }
      // Null when the comment has no following sibling or the list has no first argument.
      if (argument == null) return;

      PhpArgumentWithoutNamedIdentifierInspection.doAddNamedArguments(project, argument);

      // The comment is removed only after the argument has been given its name.
      descriptor.getStartElement().delete();
    }
  }

  private static @Nullable String getParameterNameFromComment(final PsiComment comment) {
    if (PhpPsiUtil.isOfType(comment, PhpTokenTypes.C_STYLE_COMMENT)) {
      return StringUtil.trimStart(StringUtil.trim(StringUtil.trimEnd(StringUtil.trimStart(comment.getText(), "/*"), "*/")), "$");
    }

    if (comment instanceof PhpDocComment) {
      final PsiElement firstChild = comment.getFirstChild();
      final PsiElement element = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);
      // Accepts only a doc comment holding exactly one non-whitespace element between its opening
      // and closing tokens.
      if (element != null && PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true) == comment.getLastChild()) {
        return StringUtil.trimStart(element.getText(), "$");
      }
    }

    return null;
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Named arguments exist only from PHP 8.0 onward.
    return PhpLanguageLevel.PHP800;
  }
}

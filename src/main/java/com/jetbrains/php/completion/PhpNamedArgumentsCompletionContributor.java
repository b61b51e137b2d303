/*
 * Suggests parameter names as named arguments while a call's arguments are typed, for projects
 * whose PHP language level supports named arguments. Two patterns catch an identifier that is
 * either wrapped in a constant reference or placed directly in the argument list of a call-like
 * element, and results pass through PHP sorting. The provider resolves the functions the call may
 * target, removes names already taken by other arguments, and offers the rest with a colon
 * appended unless one already follows.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

public class PhpNamedArgumentsCompletionContributor extends CompletionContributor implements DumbAware {
  public PhpNamedArgumentsCompletionContributor() {
    // completion for 'foo(a<caret>' argument
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement(PhpTokenTypes.IDENTIFIER).withParent(ConstantReference.class)
             .withSuperParent(2, ParameterList.class)
             .withSuperParent(3, ParameterListOwner.class),
           new PhpNamedArgumentsCompletionProvider());


    // completion for an identifier placed directly in the argument list
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement(PhpTokenTypes.IDENTIFIER).withParent(ParameterList.class)
      .withSuperParent(2, ParameterListOwner.class),
           new PhpNamedArgumentsCompletionProvider());
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, PhpCompletionSorting.addPhpSorting(parameters, result));
  }

  static class PhpNamedArgumentsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @NotNull private static final TokenSet POSSIBLE_NAMED_ARGUMENT_PART = TokenSet.create(PhpTokenTypes.opCOLON, PhpTokenTypes.IDENTIFIER);

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition();
      if (!PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(position.getProject())) return;

      // If the argument is preceded by a colon or an identifier, as in foo(a: b<caret>), the caret
      // is typing a value rather than a name, so nothing is offered.
      if (PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(position.getParent(), true), POSSIBLE_NAMED_ARGUMENT_PART)) {
        return;
      }

      // Checks both the original file and the completion copy; if either has the identifier
      // followed by a colon, as when editing foo(na<caret>: 1), names are inserted without a
      // second colon, otherwise as "name: ".
      boolean myAmendColon = !isIdentifierBeforeColon(parameters.getOriginalPosition())
                             && !isIdentifierBeforeColon(parameters.getPosition());
      ParameterListOwner parameterListOwner = (ParameterListOwner)PhpPsiUtil
        .getParentByCondition(position.getOriginalElement(), ParameterListOwner.class::isInstance);

      if (parameterListOwner == null) return;

      // Several functions may be resolved for one call, and each contributes its own parameter
      // names.
      Collection<Function> functions = PhpAnnotatorVisitor.resolveFunctions(parameterListOwner);
      PsiElement[] arguments = parameterListOwner.getParameters();
      int currentIndex = PhpCodeInsightUtil.getParameterIndex(position.getParent());
      for (Function function : functions) {
        Parameter[] functionParameters = function.getParameters();
        // Names used by other arguments, matched case-insensitively: for foo($x, b: 2, <caret>)
        // against parameters a, b, c, index 0 counts as a by position, index 1 as b by name, the
        // caret's index is skipped, and only c is offered.
        Set<String> usedArgumentNames = IntStream.range(0, arguments.length)
          .mapToObj(i -> i != currentIndex ? getArgumentName(arguments, functionParameters, i) : null)
          .filter(Objects::nonNull)
          .collect(Collectors.toCollection(CollectionFactory::createCaseInsensitiveStringSet));

        for (Parameter parameter : functionParameters) {
          String name = parameter.getName();
          if (!usedArgumentNames.contains(name)) {
            result.addElement(LookupElementBuilder.create(myAmendColon ? name + ": " : name));
          }
        }
      }

      // PHP rejects positional arguments after a named one, so when the previous argument is named
      // and this is the first invocation, only named-argument variants remain and the user is told
      // that invoking again shows more.
      if (parameters.getInvocationCount() <= 1 &&
          currentIndex > 0 &&
          arguments.length > 0 &&
          ParameterListImpl.getNameIdentifier(arguments[currentIndex - 1]) != null) {
        result.stopHere();
        result.addLookupAdvertisement(
          PhpBundle.message("completion.press.again.to.see.more.variants", PhpCompletionContributor.getCompletionActionShortcut()));
      }
    }

    /**
     * True only for an identifier whose next non-whitespace sibling is a colon, that is, an
     * argument name already written.
     */
    private static boolean isIdentifierBeforeColon(PsiElement position) {
      return PhpPsiUtil.isOfType(position, PhpTokenTypes.IDENTIFIER) &&
             PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(position, true), PhpTokenTypes.opCOLON);
    }

    /**
     * A named argument yields its written name; a positional one yields the parameter name at the
     * same index, or null when there are more arguments than parameters.
     */
    private static String getArgumentName(PsiElement[] arguments, Parameter[] functionParameters, int i) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments[i]);
      return nameIdentifier != null
             ? nameIdentifier.getText()
             : i < functionParameters.length ? functionParameters[i].getName() : null;
    }
  }
}

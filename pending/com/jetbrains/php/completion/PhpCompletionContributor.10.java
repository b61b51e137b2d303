package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {

  private static class PhpFieldNamesForConstructorParametersCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext processingContext,
                                  @NotNull CompletionResultSet resultSet) {
      PsiElement position = parameters.getPosition();
      ParameterList parameterList = PhpPsiUtil.getParentByCondition(position, ParameterList.INSTANCEOF);
      PhpClass phpClass = PhpPsiUtil.getParentByCondition(parameterList, PhpClass.INSTANCEOF);

      // Both an enclosing parameter list and an enclosing class are needed.
      if (parameterList == null || phpClass == null) {
        return;
      }

      // Fields whose names are already used by a parameter are not offered again. For fields a and
      // b and the list (int $a, |), only $b is suggested.
      Set<String> usedParameterNames = StreamEx.of(parameterList.getParameters())
        .select(Parameter.class)
        .map(Parameter::getName)
        .toSet();

      // Class constants are fields too, so they are filtered out here.
      StreamEx.of(phpClass.getOwnFields())
        .filter(field -> !field.isConstant())
        .map(field -> field.getName())
        .filter(fieldName -> !usedParameterNames.contains(fieldName))
        .map(fieldName -> LookupElementBuilder
          .create("$" + fieldName)
          .withIcon(PhpIcons.FIELD)
        )
        .forEach(resultSet::addElement);
    }
  }

  private static class PhpFuncRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      if (parent instanceof FunctionReference && !(parent instanceof MemberReference) || parent instanceof PhpDocRef) {
        PsiElement prev = position.getPrevSibling();
        // A name right after an arrow token is a member access, which this provider does not
        // handle.
        if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.ARROW)) return;

        // A namespace from an enclosing group use wins. Only without one does a leading namespace
        // qualifier decide the namespace.
        String namespaceName = getNamespaceNameForGroupUse(position);
        if (namespaceName == null && isNamespace(prev)) {
          String fqn = getNamespace(prev, parent);
          namespaceName = fqn != null ? PhpLangUtil.toFQN(fqn) : null;
        }

        // The final flag is true only when the reference sits directly inside a use statement.
        addFunctionVariants(position.getProject(), null, namespaceName,
                            PhpCompletionSorting.wrapResult(parameters, context, result), parameters,
                            parent.getParent() instanceof PhpUse);
      }
    }
  }

  private static class PhpQualifiedFunctionAndConstantCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement grandParent = parent.getParent();
      if (isNamespace(position.getPrevSibling()) && parent instanceof PhpReference) {
        String namespaceName = ((PhpReference)parent).getNamespaceName();
        // Runs only for a fully qualified namespace other than the global one.
        if (PhpLangUtil.isFqn(namespaceName) && !PhpLangUtil.isGlobalNamespaceFQN(namespaceName)) {
          CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
          // Inside a use statement, constants are offered only for a const import. Functions are
          // offered in either case.
          if (!(grandParent instanceof PhpUse) || PhpUseImpl.isOfConst((PhpUse)grandParent)) {
            addConstantVariants(position.getProject(), namespaceName, wrappedResult, parameters, false);
          }
          addFunctionVariants(position.getProject(), grandParent, namespaceName, wrappedResult, parameters, false);
        }
      }
    }
  }

  /**
   * Collects each distinct string that matches the prefix.
   */
  private static class CollectFilteredUniquesProcessor extends CommonProcessors.CollectUniquesProcessor<String> {
    @NotNull
    private final PrefixMatcher myPrefixMatcher;

    CollectFilteredUniquesProcessor(@NotNull PrefixMatcher prefixMatcher) {
      myPrefixMatcher = prefixMatcher;
    }

    /**
     * Non-matching strings are dropped but still return true, so processing carries on over the
     * remaining names.
     */
    @Override
    public boolean process(String s) {
      if (myPrefixMatcher.prefixMatches(s)) {
        return super.process(s);
      }
      return true;
    }
  }

  private static class PhpForeachKeyAndValueCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (isForeachKeyOrValue(position)) {
        // A "$" prefix means a variable is being typed, so key and value names are suggested. Any
        // other prefix offers the list function instead.
        if (result.getPrefixMatcher().getPrefix().startsWith("$")) {
          PsiElement parent = position.getParent();
          Collection<String> names = suggestNames(parent, position);
          for (String name : names) {
            result.addElement(LookupElementBuilder.create("$" + name));
          }
        }
        else {
          Collection<Function> functions = PhpIndex.getInstance(position.getProject()).getFunctionsByName("list");
          result.addAllElements(PhpVariantsUtil.getLookupItems(functions, false, null));
        }
      }
    }
  }

  private static class PhpCastCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      addCastTypes(result);
    }
  }

  private static class PhpSmartFunctionParametersCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (!(position.getParent() instanceof ConstantReference)) {
        return;
      }
      TemplateManager manager = TemplateManager.getInstance(position.getProject());
      // No suggestion while a live template is running in this editor.
      if (manager.getActiveTemplate(parameters.getEditor()) != null) {
        return;
      }

      // ensure that we are in function references parameter list first
      ParameterList parameterList = PhpPsiUtil
        .getParentByCondition(position, true, ParameterList.INSTANCEOF, Statement.INSTANCEOF);
      if (parameterList == null) {
        return;
      }
      PsiElement[] referenceParameters = parameterList.getParameters();
      // Goes on only when the argument list is empty or holds just the reference being completed.
      // Any other argument means the list is already being filled by hand.
      if (referenceParameters.length != 0 && (referenceParameters.length != 1 || referenceParameters[0] != position.getParent())) {
        return;
      }

      // ensure that this reference has function as parent
      Parameter parameter = PhpWorkaroundUtil.getFunctionParameter(position);
      Function function = PhpPsiUtil
        .getParentByCondition(parameter, true, Function.INSTANCEOF, Statement.INSTANCEOF);
      if (function != null) {
        result.addElement(new PhpSmartFunctionParametersLookupElement(function));
      }
    }
  }

  private static class PhpUndeclaredVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // No variable suggestions inside use lists, after a namespace qualifier, or in foreach key
      // and value slots.
      if (PhpUseImpl.getUseList(position) != null ||
          isNamespace(position.getPrevSibling()) ||
          isForeachKeyOrValue(position)) {
        return;
      }
      Function function = (Function)PhpPsiUtil.getParentByCondition(position, Function.INSTANCEOF);

      // Outside any function this set is empty, so no variable is filtered out as a parameter.
      Set<String> parameterNames =
        function != null ? Arrays.stream(function.getParameters()).map(Parameter::getName).collect(Collectors.toSet())
                          : Collections.emptySet();


      CompletionResultSetWrapper wrappedResult =
        PhpCompletionSorting.wrapResult(parameters, context, patchResultIfNeeded(result));
      visitScopeHolderBranches(position, element -> {
        // Parameters of the enclosing function are left out of the suggestions.
        if (element instanceof Variable && !parameterNames.contains(((Variable)element).getName())) {
          wrappedResult.addElement(PhpVariantsUtil.getLookupItem((Variable)element, null));
          return false;
        }
        return true;
      });
    }
  }

  /**
   * Yields the start element and then its neighbours, alternating right and left and moving
   * outward, so the nearest siblings come first. When one side runs out, the other side continues
   * alone.
   */
  private static final class PhpRadialSiblingIterator implements Iterator<PsiElement> {
    private PsiElement left;
    private PsiElement right;
    private boolean isLeftNext;

    private PhpRadialSiblingIterator(@NotNull PsiElement parent) {
      // The first left element comes from the plain previous sibling, so it may be whitespace.
      // Later steps skip whitespace.
      left = parent.getPrevSibling();
      right = parent;
    }

    @Override
    public boolean hasNext() {
      return left != null || right != null;
    }

    @Override
    public PsiElement next() {
      // Left is taken only on its turn or once the right side has run out. Because isLeftNext
      // starts false, the first call returns the start element itself.
      if (left != null && (isLeftNext || right == null)) {
        isLeftNext = false;
        PsiElement returnValue = left;
        left = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(left, true);
        return returnValue;
      }

      if (right != null) {
        isLeftNext = true;
        PsiElement returnValue = right;
        right = PhpPsiUtil.getNextSiblingIgnoreWhitespace(right, true);
        return returnValue;
      }

      // Reached only when both sides are exhausted, that is, when hasNext() would have returned
      // false.
      throw new IllegalStateException("hasNext() has not been called");
    }
  }

  private static class PhpExpectedReturnValuesInStatementWithArgumentCompletionProvider
    extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters, @NotNull final ProcessingContext context,
                                  @NotNull final CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // The nearest switch or return supplies the argument whose expected values are offered.
      StatementWithArgument psiElement = (StatementWithArgument)PhpPsiUtil
        .getParentByCondition(position, Conditions.or(PhpSwitch.INSTANCEOF, PhpReturn.INSTANCEOF));

      if (psiElement == null) {
        return;
      }

      PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(psiElement.getArgument(), position, result, false);
    }
  }

  private static class PhpExpectedReturnValuesInMatchExpressionCompletionProvider
    extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters, @NotNull final ProcessingContext context,
                                  @NotNull final CompletionResultSet result) {

      PsiElement position = parameters.getPosition().getOriginalElement();
      final PhpMatchExpression matchExpression = PhpPsiUtil.getParentByCondition(position, PhpMatchExpression.class::isInstance);
      // With no "=>" token before the position, the caret is on the condition side of a match arm.
      // Only there are expected values offered.
      final boolean isInsideMatchArmCondition = PhpPsiUtil.getPrevSiblingByCondition(
        position.getParent(), psiElement -> PhpPsiUtil.isOfType(psiElement, PhpTokenTypes.opHASH_ARRAY)) == null;

      if (matchExpression == null || !isInsideMatchArmCondition) {
        return;
      }

      PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(matchExpression.getArgument(), position, result, false);
    }
  }
}

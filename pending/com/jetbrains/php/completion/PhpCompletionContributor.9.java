package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.phpunit.PhpUnitCoversClassInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {

  protected static class PhpVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
    protected void addCompletions(@NotNull final CompletionParameters parameters,
                                  @NotNull final ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      result = patchResultIfNeeded(result);

      PsiElement position = parameters.getPosition();
      boolean global = isGlobal(position);
      // A second invocation or a global-scope position widens the search to all global variables;
      // the use() list branch below turns it back off.
      boolean allGlobals = (parameters.getInvocationCount() > 1) || global;
      PhpUseList useList = PhpUseImpl.getUseList(position);
      if (useList != null) {
        // closure use() list -- do not search for global variables
        allGlobals = false;
        // variables inside a closure is declared in outer scope (may be method, function, or global scope)
        position = useList.getParent().getParent();
      }
      else if (!allGlobals) {
        result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.global.variants", getCompletionActionShortcut()));
      }

      // A variable right after a namespace, or a foreach key or value being declared, gets no
      // variants at all.
      if (isNamespace(position.getPrevSibling()) ||
          isForeachKeyOrValue(position)) {
        return;
      }

      boolean smart = parameters.getCompletionType() == CompletionType.SMART;
      // Superglobals are offered only in basic completion, outside the global scope and outside a
      // closure use() list. They then need either the widened global search, or a position that is
      // neither inside list() nor inside isset()/unset().
      boolean allSuperGlobals = !smart && !global && useList == null && (allGlobals || !isList(position) && !isIssetOrUnset(position));

      final CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
      PhpVariantsUtil.getVariableVariants(position, parameters.getOriginalPosition(), allGlobals, allSuperGlobals).stream().
        // useList is not a scope -- filter out context variable ($this)
        filter(e -> useList == null || !"this".equals(e.getLookupString())).
        forEach(wrappedResult::addElement);
    }
  }

  private static class PhpDataProviderTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull final ProcessingContext context,
                                  @NotNull final CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();

      // After a doc reference followed by the static token (ClassName::), members of that class
      // are offered instead of methods of the enclosing class.
      if (afterPhpDocRefAndStaticModifier(position, parent)) {
        result.addAllElements(collectMembersOfClassByDocRef(parameters, result, position, parent, false));
      }
      else {
        // Suggests methods of the enclosing class that are not themselves test methods.
        final PhpClass containingClass = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
        if (containingClass != null) {
          for (Method m : containingClass.getOwnMethods()) {
            if (!PhpUnitUtil.isTestMethod(m)) {
              result.addElement(new PhpLookupElement(m));
            }
          }
          // On the first invocation only the enclosing class's methods are shown and later
          // contributors are stopped. Invoking again also adds classes and functions.
          if (parameters.getInvocationCount() <= 1) {
            result.stopHere();
            result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
            return;
          }
        }
        // Reached either with no enclosing class or on a repeated invocation.
        addClassesAndFunctions(parameters, context, result);
      }
    }
  }

  private static class PhpCoversTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition();
      final Project project = position.getProject();
      final PhpIndex phpIndex = PhpIndex.getInstance(project);
      // Without a preceding static token, the tag expects a class name.
      if (!PhpPsiUtil.isOfType(((PsiElement)position).getPrevSibling(), PhpDocTokenTypes.DOC_STATIC)) {
        addNonTestClasses(parameters, result, position, phpIndex);
      }
      else {
        PsiElement parent = position.getParent();
        if (afterPhpDocRefAndStaticModifier(position, parent)) {
          // <ClassName::
          for (LookupElement element : collectMembersOfClassByDocRef(parameters, result, position, parent, false)) {
            ((PhpLookupElement)element).handler = null;
            result.addElement(element);
          }
          if (parameters.getInvocationCount() > 1) {
            // A repeated invocation also offers one pair per PhpModifier.Access value: the plain
            // "<...>" form and the negated "<!...>" form.
            for (PhpModifier.Access access : PhpModifier.Access.values()) {
              result.addElement(LookupElementBuilder.create("<" + access.toString() + ">").withIcon(PhpIcons.METHOD));
              result.addElement(LookupElementBuilder.create("<!" + access.toString() + ">").withIcon(PhpIcons.METHOD));
            }
          }
        }
        else {
          // <function name>
          String defaultCoveredClassName =
            PhpUnitUtil.getDefaultCoveredClassName(PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF));
          addCoveredFunctionVariants(parameters, context, result, phpIndex, project, defaultCoveredClassName);
        }
      }
    }

    private static void addNonTestClasses(@NotNull CompletionParameters parameters,
                                          @NotNull CompletionResultSet result,
                                          @NotNull PsiElement position,
                                          @NotNull PhpIndex phpIndex) {
      String namespace = getNamespace(position.getPrevSibling(), position);
      // A null namespace means the typed text names no namespace, so classes from any namespace
      // match. Test classes are always excluded.
      Predicate<PhpClass> predicate = clazz -> {
        return (namespace == null || PhpLangUtil.equalsNamespaceNames(clazz.getNamespaceName(), namespace)) &&
               !PhpUnitUtil.isTestClass(clazz, false);
      };
      Consumer<PhpClass> adder = clazz -> {
        PhpLookupElement item = PhpVariantsUtil.getLookupItem(clazz, null);
        // Selected classes use the covers-specific insert handler rather than the default one.
        item.handler = PhpUnitCoversClassInsertHandler.INSTANCE;
        result.addElement(item);
      };
      PhpCompletionUtil.addClasses(phpIndex, result.getPrefixMatcher(), predicate, adder);
      boolean shouldShowAllClasses = parameters.getInvocationCount() > 1;
      // The first invocation shows only these classes and stops other contributors. A repeated
      // invocation lets them add more.
      if (!shouldShowAllClasses) {
        result.stopHere();
        result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
      }
    }

    private static void addCoveredFunctionVariants(@NotNull CompletionParameters parameters,
                                                   ProcessingContext context,
                                                   @NotNull CompletionResultSet result,
                                                   @NotNull PhpIndex phpIndex,
                                                   @NotNull Project project,
                                                   @Nullable String coveredClassName) {
      if (coveredClassName != null) {
        boolean shouldShowAllMethods = parameters.getInvocationCount() > 1;
        // Several classes can share one FQN, so methods from each of them are added.
        for (PhpClass phpClass : phpIndex.getClassesByFQN(PhpLangUtil.toFQN(coveredClassName))) {
          // The repeated-invocation flag decides whether the full method set is requested.
          for (LookupElement element : PhpVariantsUtil.getLookupItems(phpClass.getMethods(), shouldShowAllMethods, null)) {
            ((PhpLookupElement)element).handler = null;
            result.addElement(element);
          }
        }
      }
      else {
        addFunctionVariants(project,
                            null,
                            null,
                            PhpCompletionSorting.wrapResult(parameters, context, result),
                            parameters,
                            true);
      }
    }
  }

  private static class PhpLangTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // "text" is always offered, even when no injectable language is registered.
      result.addElement(LookupElementBuilder.create("text"));

      final Collection<Language> languages = Language.getRegisteredLanguages();
      for (Language language : languages) {
        if (LanguageUtil.isInjectableLanguage(language)) {
          final String id = language.getID();

          // Languages with an empty ID are skipped, since they would give an empty lookup string.
          if (StringUtil.isNotEmpty(id)) {
            result.addElement(LookupElementBuilder.create(id));
          }
        }
      }
    }
  }

  private static class PhpParameterNameFromDocTagsProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final Function function = PhpPsiUtil.getParentByCondition(parameters.getPosition(), Function.INSTANCEOF);
      if (function != null) {
        final PhpDocComment comment = function.getDocComment();
        // Without a doc comment there are no @param tags to take names from.
        if (comment == null) return;
        // Tags already bound to a declared parameter are excluded, so only undeclared tagged
        // parameters are suggested.
        final Set<PhpDocParamTag> tagsForExistingParameters = ContainerUtil.map2Set(function.getParameters(), p -> p.getDocTag());
        comment.getParamTags()
          .stream()
          .filter(tag -> !tagsForExistingParameters.contains(tag))
          .map(tag -> new PhpParameterFromTagLookupElement(tag, function))
          .forEach(result::addElement);
      }
    }
  }

  private static final class PhpParameterFromTagLookupElement extends LookupElement {
    private final String myTypeHint;
    private final String myName;

    private PhpParameterFromTagLookupElement(PhpDocParamTag tag, Function function) {
      final Project project = tag.getProject();
      myTypeHint = PhpAddMethodDeclarationQuickFix
        .createTypeHint(project, tag.getGlobalType(), function, false, false);
      myName = tag.getVarName();
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
      super.handleInsert(context);
      // The caret sits just past the inserted text, so the element ending there is read at offset
      // - 1.
      final PsiElement at = context.getFile().findElementAt(context.getEditor().getCaretModel().getOffset() - 1);
      final Parameter parameter = PhpPsiUtil.getParentByCondition(at, false, Parameter.INSTANCEOF);
      if (parameter == null) return;
      final PhpTypeDeclaration typeDeclaration = (PhpTypeDeclaration)PsiTreeUtil.getChildOfType(parameter, PhpTypeDeclaration.class);
      final PsiElement classReference = typeDeclaration != null ? ContainerUtil.getFirstItem(typeDeclaration.getClassReferences()) : null;
      // A class reference already present in the parameter's type declaration is kept, and no hint
      // is prepended.
      if (classReference != null) {
        return;
      }
      // The parameter is rebuilt as "<hint> <current text>" and swapped in. For example, a hint
      // "int" and text "$id" become "int $id".
      final Parameter parameterWithTypeHint =
        PhpPsiElementFactory.createComplexParameter(context.getProject(), myTypeHint + " " + parameter.getText());
      parameter.replace(parameterWithTypeHint);
    }

    @NotNull
    @Override
    public String getLookupString() {
      // For example, a tag naming "id" gives the lookup string "$id".
      return "$" + myName;
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      super.renderElement(presentation);
      // Type text is shown only when a type hint could be built for the tag.
      if (StringUtil.isNotEmpty(myTypeHint)) {
        presentation.setTypeText(myTypeHint);
      }
      presentation.setIcon(PhpIcons.PARAMETER);
    }
  }

  private static class TypeHintSuggestionsProvider extends CompletionProvider<CompletionParameters> {
    public static final char NAMESPACE_SEPARATOR = '\\';

    public static final char VARIABLE_PREFIX = '$';

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext processingContext,
                                  @NotNull CompletionResultSet resultSet) {
      final PsiElement position = parameters.getPosition();
      final PsiElement element = PhpPsiUtil.getParentByCondition(position, PhpTypeDeclarationOwner.class::isInstance);
      if (element != null) {
        final Collection<String> names = suggestNames(element, position);
        final String positionText = position.getText();
        for (String name : names) {
          // Names containing a namespace separator are not valid variable names, so they are
          // skipped.
          if (StringUtil.containsChar(name, NAMESPACE_SEPARATOR)) {
            // skip completion for namespace
            continue;
          }
          final String lookupName = VARIABLE_PREFIX + name;
          // A suggestion equal to the text already typed is not offered. For example, "$user" is
          // not offered again at "$user".
          if (!positionText.equals(lookupName)) {
            resultSet.addElement(LookupElementBuilder.create(lookupName));
          }
        }
      }
    }
  }
}

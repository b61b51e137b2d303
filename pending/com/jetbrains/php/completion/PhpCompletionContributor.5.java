package com.jetbrains.php.completion;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.completion.insert.PhpFunctionInsertHandler;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugRuntimeEnvironment;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  private static final PhpClassRefCompletionProvider PHP_CLASS_REF_COMPLETION_PROVIDER = new PhpClassRefCompletionProvider();

  private static class PhpOpeningTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement prevElement = findPrevElement(parameters, result);
      // Right after an opening tag, only "php" is offered, shown as "<?php". stopHere keeps later
      // contributors from adding variants.
      if (PhpPsiUtil.isOfType(prevElement, PhpTokenTypes.PHP_OPENING_TAG)) {
        result.addElement(LookupElementBuilder.create("php").withPresentableText("<?php"));
        result.stopHere();
      }
    }
  }

  /**
   * Facade for PhpClassRefCompletionProvider and PhpExpressionGlobalCompletionProvider.
   * Orders their completions depending on the case sensitivity setting and the prefix.
   */
  private static class PhpGlobalCompletionProviderFacade extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {

      // Expression variants are added before class references when the case-sensitivity setting is
      // not 2 and the prefix is not capitalized. For example, "str" lists functions first, while
      // "Str" lists classes first.
      final boolean orderByCaseSensitivity = CodeInsightSettings.getInstance().COMPLETION_CASE_SENSITIVE
                                             != 2 &&
                                             !StringUtil.isCapitalized(result.getPrefixMatcher().getPrefix());

      if (orderByCaseSensitivity) {
        PhpExpressionGlobalCompletionProvider.INSTANCE.addCompletions(parameters, context, result);
        PHP_CLASS_REF_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
      }
      else {
        PHP_CLASS_REF_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
        PhpExpressionGlobalCompletionProvider.INSTANCE.addCompletions(parameters, context, result);
      }
    }
  }

  /**
   * One shared instance, also driven by the facade.
   */
  private static class PhpExpressionGlobalCompletionProvider extends CompletionProvider<CompletionParameters> {
    private static final PhpExpressionGlobalCompletionProvider INSTANCE = new PhpExpressionGlobalCompletionProvider();

    @Override
    public void addCompletions(@NotNull CompletionParameters parameters,
                               @NotNull ProcessingContext context,
                               @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();
      final PsiElement grandParent = parent.getParent();
      boolean nsp = false;
      PsiElement prev = position.getPrevSibling();
      if (isNamespace(prev)) {
        String fqn = getNamespace(prev, parent);
        // A name qualified by any namespace other than the global one sets nsp, which suppresses
        // global constants, functions and uses. A null or non-absolute namespace also counts as
        // qualified.
        if (fqn == null || !PhpLangUtil.isFqn(fqn) || !PhpLangUtil.isGlobalNamespaceFQN(fqn)) {
          nsp = true;
        }
      }

      if (!nsp && !isList(position) && !isForeachKeyOrValue(position) && !isIssetOrUnset(position) && !isClosureUse(position)
          && !isGlobal(position)) {
        // Only leaf tokens get global variants. Variables, class, member, function and goto
        // references, comments and PhpDoc get none.
        if (!(position instanceof LeafPsiElement)) return;
        if (parent instanceof Variable ||
            parent instanceof ClassReference ||
            parent instanceof MemberReference ||
            parent instanceof PhpCallableMethod ||
            parent instanceof FunctionReference ||
            parent instanceof PhpGoto ||
            position instanceof PsiCommentImpl ||
            PhpPsiUtil.getParentByCondition(position, PhpDocComment.INSTANCEOF) != null) return;

        final CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
        final int invocationCount = parameters.getInvocationCount();
        // On automatic popup (invocation count 0), globals are added only once a prefix has been
        // typed.
        if (invocationCount > 0 || wrappedResult.getPrefixMatcher().getPrefix().length() > 0) {
          // global constants
          final boolean isUse = grandParent instanceof PhpUse;
          // Inside a use statement, constants are offered only when the statement imports
          // constants.
          if (!isUse || PhpUseImpl.isOfConst((PhpUse)grandParent)) {
            addConstantVariants(position.getProject(), PhpCompletionContributor.getNamespaceNameForGroupUse(position), wrappedResult, parameters, isUse);
          }

          // global functions
          addFunctionVariants(position.getProject(), grandParent, PhpCompletionContributor.getNamespaceNameForGroupUse(position),
                              wrappedResult, parameters, isUse);

          // uses
          Collection<PhpUse> uses = PhpCompletionContributor.getUses(position);
          // Imported constants and functions are offered with the insert handler matching their
          // kind. Class imports are skipped here.
          for (PhpUse use : uses) {
            if (PhpUseImpl.isOfConst(use)) {
              PhpLookupElement element = new PhpLookupElement(use);
              element.handler = PhpReferenceInsertHandler.getInstance();
              wrappedResult.addElement(element);
            }
            else if (PhpUseImpl.isOfFunction(use)) {
              PhpLookupElement element = new PhpLookupElement(use);
              element.handler = PhpFunctionInsertHandler.getInstance();
              wrappedResult.addElement(element);
            }
          }
        }
      }
    }
  }

  protected static class PhpMemberRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    private static final String META_NAMESPACE_NAME = PhpLangUtil.toName("\\PHPSTORM_META\\");

    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Here position is the parent of the leaf, i.e. the reference element itself.
      final PsiElement position = parameters.getPosition().getOriginalElement().getParent();
      final boolean smart = parameters.getCompletionType() == CompletionType.SMART;

      // No member variants after a namespace qualifier, or in foreach key/value, closure use or
      // global declarations.
      if (isNamespace(parameters.getPosition().getPrevSibling()) || isForeachKeyOrValue(position) ||
          isClosureUse(position) || isGlobal(position)) {
        return;
      }

      Set<String> addedFieldNames = new HashSet<>();
      Set<String> addedMethodNames = new HashSet<>();

      final CompletionResultSetWrapper wrappedResult =
        PhpCompletionSorting.wrapMemorableResult(parameters, context, result, addedFieldNames, addedMethodNames);

      // A bare identifier inside a class gets that class's methods and fields. Outside a class it
      // gets nothing.
      if (position instanceof ConstantReference) {
        final PhpClass phpClass = (PhpClass)PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
        if (phpClass == null) {
          // TODO: add some completion for constants in global namespace
          return;
        }
        UsageContext usageContext = new UsageContext(PhpModifier.State.DYNAMIC);
        fillContextByPosition(usageContext, position, phpClass);

        // Magic members are included on a repeated invocation or when the typed text starts with
        // "__". For example, typing "__con" shows them on the first invocation.
        boolean includeMagic =
          parameters.getInvocationCount() > 1 || parameters.getPosition().getText().startsWith("__");
        if (!includeMagic) {
          result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
        }

        // Methods are left out inside isset or unset, where only fields make sense.
        if (!isIssetOrUnset(position)) {
          wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getMethods(), includeMagic, usageContext));
        }

        wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getFields(), includeMagic, usageContext));
      }
      else if (position instanceof MemberReference || position instanceof PhpCallableMethod) {
        PsiElement parent = position.getParent();
        if (parent instanceof PhpTraitUseRule) {
          addTraitUseRuleMethods(result, position, (PhpTraitUseRule)parent);
          final int invocationCount = parameters.getInvocationCount();
          // The first basic invocation and every smart invocation stop after the trait methods.
          // Only a repeated basic invocation goes on to ordinary member completion.
          if (invocationCount <= 1 || smart) {
            if (!smart) {
              result.addLookupAdvertisement(
                PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
            }
            return;
          }
        }
        PhpExpression classReference;
        if (position instanceof MemberReference) {
          MemberReference memberReference = (MemberReference)position;
          classReference = memberReference.getClassReference();
        }
        else {
          classReference = ((PhpCallableMethod)position).getClassReference();
        }

        if (classReference == null) return;
        PhpType phpType = classReference.getGlobalType();
        PsiFile containingFile = classReference.getContainingFile();
        // In a code fragment a reference may resolve to several candidates. The types of all of
        // them are merged so that members of every candidate are offered.
        if (classReference instanceof PhpReference && containingFile instanceof PhpExpressionCodeFragment) {
          //Collecting additional types from all resolve candidates (for multiresolve).
          phpType = new PhpType().add(phpType);
          StreamEx.of(((PhpExpressionCodeFragment)containingFile).resolve(((PhpReference)classReference)))
            .select(PhpTypedElement.class).map(PhpTypedElement::getGlobalType).forEach(phpType::add);
        }
        String name = classReference.getName();
        if (StringUtil.isNotEmpty(name)) {
          PhpDebugRuntimeEnvironment environment =
            PhpDebugUtil.getCurrentRuntimeEnvironment(classReference.getProject());
          if (environment != null) {
            // While a debug session supplies a runtime environment, the runtime type recorded for
            // this name is merged into the static type.
            phpType = new PhpType().add(phpType).add(environment.getType(name));
          }
        }
        boolean isStatic;
        PhpModifier.State referenceType;
        if (position instanceof MemberReference) {
          MemberReference memberReference = (MemberReference)position;
          isStatic = memberReference.isStatic();
          referenceType = memberReference.getReferenceType();
        }
        else {
          isStatic = ((PhpCallableMethod)position).isStatic();
          // Callable methods carry no reference type of their own, so it is derived from their
          // static flag.
          referenceType = isStatic ? PhpModifier.State.STATIC : PhpModifier.State.DYNAMIC;
        }
        UsageContext usageContext = new UsageContext(referenceType);
        usageContext.setHavePredecessorClassReference(true);

        Set<String> set = phpType.getTypes();

        final boolean includeMagic =
          parameters.getInvocationCount() > 1 || parameters.getPosition().getText().startsWith("__");
        if (!includeMagic) {
          result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
        }

        for (String fqn : set) {
          Project project = position.getProject();
          // Walks down chained member references while the type is "$this" or "static", taking the
          // first sorted type of each inner reference. classReference is reassigned here, so later
          // set entries and the control-flow and data-flow lookups after the loop use the
          // innermost reference.
          while (classReference instanceof MemberReference && ("$this".equals(fqn) || "static".equals(fqn))) {
            classReference = ((MemberReference)classReference).getClassReference();
            assert classReference != null;
            fqn = ContainerUtil.getFirstItem(classReference.getGlobalType().getTypesSorted());
          }
          // When "$this" or "static" is reached through a plain variable, it maps to the enclosing
          // class. Outside any class, this type contributes nothing.
          if (classReference instanceof Variable && ("$this".equals(fqn) || "static".equals(fqn))) {
            PhpClass aClass = (PhpClass)PhpPsiUtil.getParentByCondition(classReference, PhpClass.INSTANCEOF);
            if (aClass == null) continue;
            fqn = aClass.getFQN();
          }

          PhpIndex index = PhpIndex.getInstance(project);
          // Worklist of classes to collect members from. Traits append the classes that use them,
          // so those users are visited too. setTraitUsers keeps only the users of the most recent
          // trait.
          Deque<PhpClass> classes = new ArrayDeque<>(findClasses(classReference, fqn, index));

          if (isStatic && classReference instanceof Variable) {
            for (String dynamicFQN : ClassReferenceImpl.inferDynamicClassReferenceFQNs(((Variable)classReference))) {
              classes.addAll(index.getAnyByFQN(dynamicFQN));
            }
          }

          // A "$this" reference always adds its enclosing class, even when type inference found
          // none.
          if (PhpLangUtil.isThisReference(classReference)) {
            ContainerUtil.addIfNotNull(classes, (PhpClass)PhpPsiUtil.getParentByCondition(classReference, PhpClass.INSTANCEOF));
          }

          while (classes.size() > 0) {
            PhpClass phpClass = classes.removeFirst();
            if (phpClass.isTrait()) {
              Collection<PhpClass> users = index.getNestedTraitUsages(phpClass, null);
              classes.addAll(users);
              usageContext.setTraitUsers(new HashSet<>(users));
            }
            addMembersForClass((PhpReference)position, wrappedResult, parent, name, usageContext, includeMagic, phpClass);
          }

          // Anonymous classes are recognised only by the "__anonymous@" type prefix and are
          // located from the completion position.
          if (fqn != null && fqn.startsWith("__anonymous@")) {
            PhpClass anonymousClass = findAnonymousClass(position, fqn);
            if (anonymousClass != null) {
              addMembersForClass((PhpReference)position, wrappedResult, parent, name, usageContext, includeMagic, anonymousClass);
            }
          }
        }

        PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);

        // Method names come from data-flow analysis of the class reference. addedMethodNames is
        // passed so that names already listed can be taken into account.
        Collection<LookupElement> methodsNamesFromDfa = getMethodsNamesFromDfa(classReference, addedMethodNames);
        methodsNamesFromDfa.forEach(wrappedResult::addElement);

        PhpFieldExistsNameFinder fieldExistsNameFinder = new PhpFieldExistsNameFinder(classReference);
        // A field name found by a field-exists check is offered only when the check is not
        // unreachable. The set add drops names that are already listed.
        if (position instanceof FieldReference &&
            PhpUndefinedMethodInspection.performReachingDefinition(fieldExistsNameFinder,
                                                                   instruction) != PhpUndefinedMethodInspection.Reachability.UNDEFINED) {
          String fieldName = fieldExistsNameFinder.myFoundFieldName;
          if (fieldName != null) {
            if (addedFieldNames.add(fieldName)) {
              LookupElementBuilder lookupElement = LookupElementBuilder
                                                     .create(fieldName)
                                                     .withIcon(PhpIcons.FIELD);
              wrappedResult.addElement(lookupElement);
            }
          }
        }

        // Fields written to the same reference earlier in the control flow are offered with their
        // inferred type. The shared name set keeps each name to one entry.
        if (instruction != null && position instanceof FieldReference) {
          PhpUndefinedFieldInspection.processReachability(classReference, null, instruction, new Ref<>(), new Ref<>(),
                                                          writeFieldRef -> {
                                                            String fieldName = writeFieldRef.getName();
                                                            if (fieldName != null) {
                                                              if (addedFieldNames.add(fieldName)) {
                                                                LookupElementBuilder lookupElement = LookupElementBuilder
                                                                  .create(writeFieldRef, fieldName)
                                                                  .withTypeText(writeFieldRef.getGlobalType().toStringRelativized("\\"))
                                                                  .withIcon(PhpIcons.FIELD);
                                                                wrappedResult.addElement(lookupElement);
                                                              }
                                                            }
                                                          });
        }
        // "class" is offered only for static access that is not through "$this", and only when the
        // language level supports the class name constant.
        if (usageContext.getState().isStatic() && !usageContext.isThis() && PhpLanguageFeature.CLASS_NAME_CONST.isSupported(position.getProject())) {
          wrappedResult.addElement(LookupElementBuilder.create("class"));
        }
      }
    }

    /**
     * Captures the name handed to createResult during analysis. Every call overwrites it, so after
     * the analysis it holds the last name seen.
     */
    private static final class PhpFieldExistsNameFinder extends PhpUndefinedFieldInspection.PhpFieldExistsReachingDFAnalyzer {
      private String myFoundFieldName;

      private PhpFieldExistsNameFinder(@Nullable PhpExpression reference) {
        super(reference, null);
      }

      @Nullable
      @Override
      protected PhpReachingDefinitionDFAnalyzer.Result createResult(String methodNameInsideMethodExists, boolean result) {
        myFoundFieldName = methodNameInsideMethodExists;
        return super.createResult(methodNameInsideMethodExists, result);
      }
    }
  }
}

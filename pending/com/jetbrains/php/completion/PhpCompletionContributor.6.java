package com.jetbrains.php.completion;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completion contributor for PHP. It is DumbAware, so its providers are also called while indexes
 * are being built.
 */
public class PhpCompletionContributor extends CompletionContributor implements DumbAware {

  /**
   * Completes class members after a member reference. Inside a trait use rule it completes trait
   * methods instead.
   */
  protected static class PhpMemberRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    private static final String META_NAMESPACE_NAME = PhpLangUtil.toName("\\PHPSTORM_META\\");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The position lives in the completion copy of the file, so the original element is used for
      // tree and resolve lookups.
      PsiElement elementAtCaret = parameters.getPosition().getOriginalElement();
      PsiElement parent = elementAtCaret.getParent();
      PsiElement parentParent = parent != null ? parent.getParent() : null;
      // This is checked before the MemberReference test because a trait use rule position is not a
      // member reference; it would otherwise return early with nothing.
      if (parentParent instanceof PhpTraitUseRule) {
        addTraitUseRuleMethods(result, elementAtCaret, (PhpTraitUseRule)parentParent);
        return;
      }
      if (!(parent instanceof MemberReference)) {
        return;
      }

      MemberReference reference = (MemberReference)parent;
      PhpExpression classReference = reference.getClassReference();
      if (classReference == null) {
        return;
      }
      Project project = reference.getProject();
      String name = classReference instanceof PhpReference ? ((PhpReference)classReference).getName() : null;
      CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
      PhpIndex phpIndex = PhpIndex.getInstance(project);
      // A class reference can have several global types, and each FQN can match several classes in
      // the index. Members of every match are added.
      for (String type : classReference.getType().global(project).getTypes()) {
        for (PhpClass phpClass : phpIndex.getAnyByFQN(type)) {
          addMembersForClass(reference, wrappedResult, parentParent, name, new UsageContext(reference.getReferenceType()),
                             true, phpClass);
        }
      }
    }

    private static void addMembersForClass(PhpReference position,
                                           CompletionResultSetWrapper wrappedResult,
                                           PsiElement parent,
                                           String name,
                                           UsageContext usageContext,
                                           boolean includeMagic,
                                           PhpClass phpClass) {
      PhpClass currentClass = PhpClassImpl.getContainingClass(position);
      // outside of a class "$this" is resolved from the context
      boolean resolveThis = currentClass == null && "this".equals(name);
      usageContext.setClassForAccessFilter(resolveThis ? PhpAnnotatorVisitor.resolveThis(position) : currentClass);
      usageContext.setTargetObjectClass(phpClass);
      usageContext.setThis("this".equals(name));
      usageContext.setStaticOrSelfKeyword("static".equals(name) || "self".equals(name));
      // Methods are skipped in a multi-assignment target. Under a Variable they are offered only
      // when the reference directly follows a "{" token.
      if (!VariableImpl.inMultiAssignment(parent) &&
          (!(parent instanceof Variable) || PhpPsiUtil.isOfType(position.getPrevSibling(), PhpTokenTypes.chLBRACE))) {
        // In the meta namespace every method goes through getLookupItem one by one, so
        // includeMagic plays no part there.
        if (isPositionInMeta(position)) {
          wrappedResult.addAllElements(ContainerUtil.map(phpClass.getMethods(),
                                                         (Method method) -> PhpVariantsUtil.getLookupItem(method, usageContext)));
        }
        else {
          wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getMethods(), includeMagic, usageContext));
        }
      }
      // Method and callable-method positions take only methods, so fields are left out there.
      if (!(position instanceof MethodReference) && !(position instanceof PhpCallableMethod)) {
        wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getFields(), includeMagic, usageContext));
      }
      // Enum cases are offered only for class constant references on an enum.
      if (position instanceof ClassConstantReference && phpClass.isEnum()) {
        for (PhpEnumCase enumCase : phpClass.getEnumCases()) {
          wrappedResult.addElement(PhpVariantsUtil.getLookupItem(enumCase, usageContext));
        }
      }
    }

    private static void addTraitUseRuleMethods(@NotNull CompletionResultSet result,
                                               @NotNull PsiElement position,
                                               @NotNull PhpTraitUseRule traitUseRule) {
      ClassReference traitReference = getTraitReference(traitUseRule);
      PhpClass phpClass = PsiTreeUtil.getParentOfType(position, PhpClass.class);
      // If the rule names a trait, only that trait is resolved. Otherwise every trait named in the
      // rule is looked up by FQN.
      if (traitReference != null) {
        PsiElement trait = traitReference.resolve();
        // If the target resolves to a class or interface rather than a trait, nothing is added.
        if (trait instanceof PhpClass && ((PhpClass)trait).isTrait()) {
          addTraitMethods(result, phpClass, (PhpClass)trait);
        }
      }
      else {
        PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());
        for (String traitName : traitUseRule.getTraitNames()) {
          for (PhpClass trait : phpIndex.getTraitsByFQN(traitName)) {
            addTraitMethods(result, phpClass, trait);
          }
        }
      }
    }

    /**
     * The PARENT state and includeMagic false apply to every trait. phpClass is null when the
     * position is not inside a class.
     */
    private static void addTraitMethods(@NotNull CompletionResultSet result, @Nullable PhpClass phpClass, @NotNull PhpClass trait) {
      UsageContext usageContext = new UsageContext(PhpModifier.State.PARENT);
      usageContext.setClassForAccessFilter(phpClass);
      usageContext.setTargetObjectClass(trait);
      result.addAllElements(PhpVariantsUtil.getLookupItems(trait.getMethods(), false, usageContext));
    }

    private static boolean isPositionInMeta(@NotNull PhpReference position) {
      PhpNamespace namespace = PsiTreeUtil.getTopmostParentOfType(position, PhpNamespace.class);
      // All three must hold: the topmost namespace has the meta name, and the original file, not
      // the completion copy, is recognised as meta.
      return namespace != null &&
             META_NAMESPACE_NAME.equals(namespace.getName()) &&
             PhpParameterBasedTypeProvider.isMeta(position.getOriginalElement().getContainingFile().getOriginalFile());
    }
  }

  /**
   * Completes class-like names for class references, constants, PHPDoc types and trait use rules.
   */
  private static class PhpClassRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    private static void addTraitUseRuleTraits(@NotNull CompletionResultSet result,
                                              @NotNull PsiElement position,
                                              @NotNull PhpTraitUseRule traitUseRule) {
      // Traits are offered in only two places: an unqualified method reference, or right after
      // "insteadof".
      boolean methodReference = position instanceof MethodReference && !(position.getFirstChild() instanceof ClassReference);
      boolean classReference = PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(position, true), PhpTokenTypes.kwINSTEADOF);
      if (!methodReference && !classReference) {
        return;
      }

      String traitToSkip = null;
      // After "insteadof", the trait that the rule already names is left out. It is matched by the
      // alias name of the use.
      if (classReference) {
        ClassReference traitReference = getTraitReference(traitUseRule);
        if (traitReference != null) {
          traitToSkip = traitReference.getName();
        }
      }

      PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());
      ClassUsageContext usageContext = methodReference ? ClassUsageContext.STATIC : new ClassUsageContext(false);
      usageContext.setInClassUse(true);
      PhpUseList useList = PhpUseImpl.getUseList(traitUseRule);
      if (useList != null) {
        for (PhpUse use : useList.getDeclarations()) {
          if (classReference && use.getName().equals(traitToSkip)) continue;
          PhpReference reference = use.getTargetReference();
          String traitName = reference != null ? reference.getFQN() : null;
          if (traitName == null) continue;
          // For an alias, for example "use Foo\Bar as Baz" where Baz differs from Bar, the alias
          // itself is offered. Otherwise the traits indexed under the FQN are offered.
          if (!use.getName().equals(PhpLangUtil.toShortName(traitName))) {
            PhpLookupElement element = new PhpLookupElement(use);
            element.handler = PhpVariantsUtil.getInsertHandlerForClassContext(usageContext);
            result.addElement(element);
          }
          else {
            for (PhpClass phpClass : phpIndex.getTraitsByFQN(traitName)) {
              PhpLookupElement lookupItem = PhpVariantsUtil.getLookupItemForClass(phpClass, usageContext);
              if (lookupItem != null) {
                result.addElement(lookupItem);
              }
            }
          }
        }
      }
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext processingContext,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement().getParent();
      PsiElement parent = position != null ? position.getParent() : null;
      if (parent instanceof PhpTypeDeclaration) {
        // return type declaration
        // ex: function foo(): str<caret> {}
        parent = parent.getParent();
      }
      // In a property type position, nothing is offered without typed property support, or inside
      // an interface.
      if (PhpPsiUtil.isOfType(parent, PhpElementTypes.CLASS_FIELDS) && (
        !PhpLanguageFeature.TYPED_PROPERTIES.isSupported(position.getProject()) || isInInterface(position)
      )) {
        return;
      }

      boolean smart = parameters.getCompletionType() == CompletionType.SMART;
      if (parent instanceof PhpTraitUseRule) {
        addTraitUseRuleTraits(result, position, (PhpTraitUseRule)parent);
        // In a trait use rule, smart completion and the first basic invocation show only the
        // imported traits. A second basic invocation falls through to full class completion.
        if (parameters.getInvocationCount() <= 1 || smart) {
          if (!smart) {
            result.addLookupAdvertisement(
              PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
          }
          return;
        }
      }
      if (!(position instanceof ClassReference) &&
          !(position instanceof ConstantReference) &&
          !(position instanceof PhpDocType) &&
          !(position instanceof PhpDocRef) &&
          !isSuitableForPhpDocMethodType(position)) {
        return;
      }
      // These constructs hold variables, not class names.
      if (isList(position) || isForeachKeyOrValue(position) || isIssetOrUnset(position) || isClosureUse(position) ||
          isGlobal(position)) {
        return;
      }
      // Function and const imports do not take class names.
      if (parent instanceof PhpUse && (PhpUseImpl.isOfFunction((PhpUse)parent) || PhpUseImpl.isOfConst((PhpUse)parent))) {
        return;
      }

      ClassUsageContext context = position instanceof ClassReference
                                  ? PhpCompletionUtil.getUsageContext((ClassReference)position)
                                  : new ClassUsageContext(position instanceof ConstantReference);
      // Invoking basic completion again drops the context-specific usage filter.
      if (parameters.getInvocationCount() > 1 && !smart) {
        context = new ClassUsageContext(false);
      }

      final boolean namespace = isNamespace(parameters.getPosition().getPrevSibling()) ||
                                getNamespaceNameForGroupUse(position) != null;
      // A restricted search applies filterByNamespace. Smart completion always restricts. Basic
      // completion restricts only on the first invocation, and only after a namespace qualifier or
      // with an empty prefix.
      final boolean restrict = smart ||
                               parameters.getInvocationCount() <= 1 &&
                               (namespace || result.getPrefixMatcher().getPrefix().length() == 0);
      if (restrict && !smart) {
        result.addLookupAdvertisement(
          PhpBundle.message("completion.press.again.to.see.global.variants", getCompletionActionShortcut()));
      }

      CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, processingContext, result);

      // The search for the enclosing class stops at a namespace.
      PhpClass currentClass = (PhpClass)PhpPsiUtil.getParentByCondition(parent, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
      // Type keywords, PHPDoc types and imported names apply only to unqualified names.
      if (!namespace) {
        PhpTypeDeclaration typeDeclaration = ObjectUtils.tryCast(position.getParent(), PhpTypeDeclaration.class);
        if (typeDeclaration != null) {
          boolean superClassExists = currentClass != null && ! currentClass.getSuperClasses().isEmpty();
          addTypeDeclarations(position.getProject(), result, typeDeclaration, currentClass, superClassExists);
        }

        if (position instanceof PhpDocType || position instanceof ClassReference && (
          PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocMethodType) || isSuitableForPhpDocMethodType(position)
        )) {
          addPhpDocTypes(result);
        }
        // Imported names are not offered inside PhpUnit tags.
        if (!PhpUnitUtil.isInPhpUnitTag(position)) {
          addUsedClassesAndNamespaces(wrappedResult, position, context);
        }
      }
      addClassesContextAware(namespace, position, parameters, context, wrappedResult, restrict);

      Project project = position.getProject();
      // parent, self and static are offered only for unqualified names, in "new" or in generic or
      // static contexts outside declarations and PHPDoc types. Their targets are null outside a
      // class.
      if (!namespace && (
        context.isInNew() || (context.isGeneric() || context.isStatic()) &&
                             !(parent instanceof PhpUse) &&
                             !(parent instanceof Parameter) &&
                             !(parent instanceof Function) &&
                             !(parent instanceof PhpReturnType) &&
                             !context.isInTypeDeclaration() &&
                             !(position instanceof PhpDocType) &&
                             !(position instanceof PhpDocRef) &&
                             !PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocMethodType) &&
                             !isSuitableForPhpDocMethodType(position)
      )) {
        wrappedResult
          .addElement(getBindingKeyword("parent", context, project, currentClass != null ? currentClass.getSuperFQN() : null));
        wrappedResult
          .addElement(getBindingKeyword("self", context, project, currentClass != null ? currentClass.getFQN() : null));
        wrappedResult
          .addElement(getBindingKeyword("static", context, project, currentClass != null ? currentClass.getFQN() : null));
      }
    }

    private static void addUsedClassesAndNamespaces(@NotNull CompletionResultSetWrapper wrappedResult, @NotNull PsiElement position, @NotNull ClassUsageContext context) {
      for (PhpUse use : getUses(position)) {
        if (use == null || PhpUseImpl.isOfFunction(use) || PhpUseImpl.isOfConst(use)) {
          continue;
        }

        PhpClass aClass = getClass(use);

        // An import that resolves to no class is still offered. Resolved classes must pass the
        // same filter used for index results.
        if (aClass == null || shouldAddElement(position, context, aClass)) {
          wrappedResult.addElement(createLookupElement(context, use));
        }
      }
    }

    private static void addClassesContextAware(boolean namespace,
                                               @NotNull PsiElement position,
                                               @NotNull CompletionParameters parameters,
                                               @NotNull ClassUsageContext context,
                                               @NotNull CompletionResultSetWrapper result,
                                               boolean restrict) {
      PrefixMatcher matcher = result.getPrefixMatcher();
      // The FQN prefix matcher is used only for unqualified names and when FQCN completion is
      // enabled.
      PrefixMatcher prefixMatcher = !namespace && PhpVariantsUtil.fqcnCompletionEnabled() ? new PhpFqnPrefixMatcher(matcher) : matcher;

      PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());
      Predicate<PhpClass> predicate = phpClass -> PhpVariantsUtil.lookupItemForClassAvailable(phpClass, context) && shouldAddElement(position, context, phpClass)
                                                && filterByNamespace(phpClass, restrict, position, parameters, namespace);
      // A true result means the limited processor stopped early, so the result set is marked as
      // overflowing.
      if (addVariants(context, prefixMatcher, phpIndex, predicate, phpClass -> addLookupElement(phpClass, context, position, result))) {
        handleOverflow(result.getResult());
      }
    }

    /**
     * Returns true when any search was cut short. Because of the "||", the kinds after one that
     * overflowed are never searched, so the order sets which kind wins when the limit is reached.
     */
    private static boolean addVariants(@NotNull ClassUsageContext context,
                                       @NotNull PrefixMatcher prefixMatcher,
                                       PhpIndex phpIndex,
                                       Predicate<PhpClass> predicate,
                                       Consumer<PhpClass> adder) {
      PhpCompletionUtil.LimitedProcessor<PhpClass> processor = new PhpCompletionUtil.LimitedProcessor<>(predicate, adder);
      // After instanceof or extends, classes come first; after implements, interfaces come first.
      if (context.isInInstanceof() || context.isInExtends()) {
        return !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.CLASS, prefixMatcher, processor)
               || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.INTERFACE, prefixMatcher, processor);
      }

      if (context.isInImplements()) {
        return !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.INTERFACE, prefixMatcher, processor)
               || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.CLASS, prefixMatcher, processor);
      }

      // "new" and attributes bypass the limited processor, so they never report overflow through
      // it.
      if (context.isInNew() || context.isInAttribute()) {
        return !PhpCompletionUtil.addClasses(phpIndex, prefixMatcher, predicate, adder);
      }

      if (context.isInClassUse()) {
        return !PhpCompletionUtil.addTraits(phpIndex,
                                            prefixMatcher,
                                            predicate,
                                            adder);
      }

      // The default order is classes, then interfaces, then traits.
      boolean result = !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.CLASS, prefixMatcher, processor);
      result = result || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.INTERFACE, prefixMatcher, processor);
      return result || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.TRAIT, prefixMatcher, processor);
    }


    private static boolean filterByNamespace(PhpClass element, boolean restrict, PsiElement position, CompletionParameters parameters, boolean namespace) {
      // Every class passes when the search is not restricted. The previous sibling is used only
      // for a PHPDoc ref, and a namespace name only for a qualified name.
      if (restrict) {
        PsiElement prev = position instanceof PhpDocRef ? parameters.getPosition().getOriginalElement().getPrevSibling() : null;
        final String namespaceName = namespace ? getNamespace(prev, position): null;
        return PhpCompletionUtil.hasNamespace(namespaceName, false, element);
      } else{
        return true;
      }
    }
  }

}

/*
 * Reports PHP code that the project's configured language level does not allow, and class names
 * that the level reserves. buildVisitor makes a visitor per run that caches the set of used
 * features, the configured level and the composer sync flag. Its hooks for classes, methods, use
 * statements, switches, array access and qualified names register problems on the holder.
 * checkFeature records every feature it sees and reports one only when neither the configured
 * level nor a level inferred from surrounding conditions supports it. Each report offers a
 * switch-level fix plus at most one rewrite fix, built from the nested LocalQuickFix classes,
 * which edit the PSI tree in place.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageFeatureUsagesTracker;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.quickfix.PhpIntroduceCatchVariableQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpSwitchLanguageLevelQuickFix;
import com.jetbrains.php.lang.intentions.PhpConvertShortArrowFunctionToClosureIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The inspection holds no state of its own: every value used while checking lives in the anonymous
 * visitor that buildVisitor returns.
 */
public class PhpLanguageLevelInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // A new visitor is built for each inspection run, so the three fields below are read once per
    // run and are never refreshed during it.
    return new PhpLanguageFeatureUsageVisitor() {

      // checkFeature adds to this set in place for every feature it is asked about, whether or not
      // it then reports anything.
      private final EnumSet<PhpLanguageFeature> myUsedFeatures = PhpLanguageFeatureUsagesTracker.getInstance().getUsedFeatures(holder.getProject());
      private final PhpLanguageLevel myCurrentLevel = PhpProjectConfigurationFacade.getInstance(holder.getProject()).getLanguageLevel();
      // Decides which switch-level fix getSwitchLanguageLevelQuickFix returns: the composer-aware
      // one when true, the plain one otherwise.
      private final boolean syncWithComposer = ComposerDataService.getInstance(holder.getProject()).syncLanguageLevel();

      @Override
      protected void checkPhp7TypeHints(CharSequence name, @NotNull PsiElement psi) {
        // Checked once here because both later branches need it.
        final boolean falseOrNull = PhpLangUtil.equalsClassNames(name, "false") || PhpLangUtil.equalsClassNames(name, "null");
        // false | null is sort-of fake pseudo-union, so special handling is required to support return type hints with union types
        if (PhpLanguageFeature.UNION_TYPES.isSupported(psi.getProject()) && falseOrNull) {
          // "true" is not exempted here, so at PHP 7.0+ it is still reported even when union types
          // are supported.
          return;
        }
        // For example, a "false" hint at level 7.0 without union types falls through to this check
        // and is reported, while "true" is reported at 7.0 in either case.
        if (myCurrentLevel.isAtLeast(PhpLanguageLevel.PHP700) &&
            (PhpLangUtil.equalsClassNames(name, "true") || falseOrNull)) {
          holder.registerProblem(psi, PhpBundle.message("type.primitive.hints.names.are.forbidden"));
        }
      }

      @Override
      public void visitPhpClass(PhpClass clazz) {
        // Runs the superclass checks before the name checks.
        super.visitPhpClass(clazz);
        final CharSequence name = clazz.getNameCS();
        final ASTNode node = clazz.getNameNode();
        // When the class has no name node, psi is null, and each of the three name checks below
        // then does nothing.
        final PsiElement psi = node != null ? node.getPsi() : null;
        checkPhp7ClassName(name, psi);
        checkPhp71ClassName(name, psi);
        checkPhp72ClassName(name, psi);
      }

      @Override
      public void visitPhpMethod(Method method) {
        super.visitPhpMethod(method);
        // Methods are also passed through the function hook so that function-level checks run for
        // them as well.
        visitPhpFunction(method);
        PhpModifierList modifiers = PhpPsiUtil.getChildByCondition(method, PhpModifierList.INSTANCEOF);
        if (modifiers != null) {
          PsiElement abstractKeyword = PhpPsiUtil.getChildOfType(modifiers, PhpTokenTypes.kwABSTRACT);
          if (abstractKeyword != null) {
            // Ref holders let the lambda below set these flags, because locals captured by a
            // lambda must be effectively final.
            var abstractFunctionOverride = new Ref<>(false);
            var ambiguity = new Ref<>(false);
            PhpClassHierarchyUtils.processSuperMethods(method, (superMethod, superClass, subClass) -> {
              PhpClass containingClass = superMethod.getContainingClass();
              // A super method counts as an abstract override only if it is abstract and declared
              // in a plain class; an interface, a trait, a concrete method or a missing containing
              // class sets ambiguity instead.
              if (superMethod.isAbstract() &&
                  containingClass != null &&
                  !containingClass.isInterface() &&
                  !containingClass.isTrait()) {
                abstractFunctionOverride.set(true);
              }
              else {
                ambiguity.set(true);
              }
              return false;
            });
            // The feature is reported on the abstract keyword only if some super method counted as
            // an abstract override and no super method set ambiguity.
            if (abstractFunctionOverride.get() &&
                !ambiguity.get()) {
              checkFeature(PhpLanguageFeature.ABSTRACT_FUNCTION_OVERRIDE, abstractKeyword);
            }
          }
        }
      }

      @Override
      protected boolean isString(PhpType type) {
        // The type is resolved globally against the project first, so the superclass string test
        // sees the resolved type instead of the local one.
        return super.isString(type.global(holder.getProject()));
      }


      @Override
      public void visitPhpUse(PhpUse expression) {
        super.visitPhpUse(expression);
        final String name = expression.getAliasName();
        // The last child of the use statement is where a reserved-name problem is placed.
        final PsiElement psi = expression.getLastChild();
        // Only class imports are checked; function and const imports are skipped, because the
        // reserved names below apply only to class names.
        if (!PhpUseImpl.isOfFunction(expression) && !PhpUseImpl.isOfConst(expression)) {
          checkPhp7ClassName(name, psi);
          checkPhp71ClassName(name, psi);
          checkPhp72ClassName(name, psi);
        }
      }

      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        super.visitPhpElement(element);

        // Whitespace inside a qualified name is flagged only when the language level treats a
        // namespaced name as a single token.
        if (!PhpLanguageFeature.NAMESPACED_NAME_AS_SINGLE_TOKEN.isSupported(holder.getProject())) {
          return;
        }

        final ASTNode nameNode = getNameNode(element);
        if (nameNode == null) return;
        final PsiElement nameIdentifier = nameNode.getPsi();
        // The element directly before the name, skipping whitespace, must be a namespace
        // reference; otherwise the name is not qualified and nothing is checked.
        final PsiElement namespaceReference = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(nameIdentifier, true);
        if (namespaceReference instanceof PhpNamespaceReference) {
          // First case: whitespace lies between the namespace part and the final name, as in "Foo\
          // Bar". The highlight runs from the start of the namespace reference to the end of the
          // name, both measured within the element.
          if (PhpPsiUtil.getPrevSibling(nameIdentifier) instanceof PsiWhiteSpace) {
            holder.registerProblem(element, TextRange.create(namespaceReference.getTextRangeInParent().getStartOffset(),
                                                             nameIdentifier.getTextRangeInParent().getEndOffset()),
                                   PhpBundle.message("inspection.message.qualified.name.can.t.contain.whitespaces"),
                                   PhpRemoveWhiteSpacesQuickFix.INSTANCE);
          }
          else if (PsiTreeUtil.getChildOfType(namespaceReference, PsiWhiteSpace.class) != null) {
            // Second case: the gap lies inside the namespace part itself, so only the namespace
            // reference is highlighted.
            holder.registerProblem(namespaceReference, PhpBundle.message("inspection.message.qualified.name.can.t.contain.whitespaces"),
                                   PhpRemoveWhiteSpacesQuickFix.INSTANCE);
          }
        }
      }

      @Override
      protected void checkKeywordInFQN(PsiElement child, IElementType type) {
        // "fn" inside a qualified name is reported only at exactly PHP 7.4, with the generic
        // description; at every other level the superclass handles it.
        if (type == PhpTokenTypes.kwFN && myCurrentLevel.equals(PhpLanguageLevel.PHP740)) {
          holder.registerProblem(child, PhpBundle.message("inspection.php.language.level.description"));
          return;
        }
        super.checkKeywordInFQN(child, type);
      }

      private void checkPhp7ClassName(CharSequence name, PsiElement psi) {
        // Nothing is reported when psi is null, that is, when no element exists to attach the
        // problem to.
        if (psi != null && myCurrentLevel.isAtLeast(PhpLanguageLevel.PHP700) &&
            (PhpLangUtil.equalsClassNames(name, "int") || PhpLangUtil.equalsClassNames(name, "string") ||
             PhpLangUtil.equalsClassNames(name, "float") || PhpLangUtil.equalsClassNames(name, "bool") ||
             PhpLangUtil.equalsClassNames(name, "true") || PhpLangUtil.equalsClassNames(name, "false") ||
             PhpLangUtil.equalsClassNames(name, "null"))) {
          holder.registerProblem(psi, PhpBundle.message("primitive.hints.name.are.forbidden.in.php.7"));
        }
      }

      private void checkPhp71ClassName(CharSequence name, PsiElement psi) {
        if (psi != null) {
          // The branches are if and else-if, so a name matching void or iterable never reaches the
          // "never" check. The "never" name is reported only from PHP 8.1.
          if (myCurrentLevel.isAtLeast(PhpLanguageLevel.PHP710) &&
              (PhpLangUtil.equalsClassNames(name, "void") || PhpLangUtil.equalsClassNames(name, "iterable"))) {
            holder.registerProblem(psi, PhpBundle.message("classes.named.void.and.iterable.are.forbidden.in.php.7.1"));
          }
          else if (myCurrentLevel.isAtLeast(PhpLanguageLevel.PHP810) && PhpLangUtil.equalsClassNames(name, "never")) {
            holder.registerProblem(psi, PhpBundle.message("classes.named.never.is.forbidden.in.php.8.1"));
          }
        }
      }

      private void checkPhp72ClassName(CharSequence name, PsiElement psi) {
        // "object" is reported only from PHP 7.2, with its own message.
        if (psi != null && myCurrentLevel.isAtLeast(PhpLanguageLevel.PHP720) && PhpLangUtil.equalsClassNames(name, "object")) {
          holder.registerProblem(psi, PhpBundle.message("classes.named.object.are.forbidden.in.php.7.2"));
        }
      }

      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        // Does not call the superclass switch hook, so only this duplicate-default check runs for
        // switch statements.
        if (myCurrentLevel.isAtLeast(PhpLanguageLevel.PHP700)) {
          PsiElement child = switchStatement.getLastChild();
          int defaults = 0;
          // Children are walked from last to first. defaults++ > 0 is false only for the first
          // default clause met, which is the last one in the source. For example, with three
          // default clauses the last is kept and the first two are each reported.
          while (child != null) {
            if (PhpPsiUtil.isOfType(child, PhpElementTypes.CASE_DEFAULT) && defaults++ > 0) {
              holder.registerProblem(child, PhpBundle.message("switch.statements.may.only.contain.one.default.clause.in.php.7"));
            }
            child = child.getPrevSibling();
          }
        }
      }

      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        super.visitPhpArrayAccessExpression(expression);
        // Reads the project's current level at this point instead of the cached myCurrentLevel.
        if (!PhpLanguageLevel.current(expression.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
          PhpPsiElement value = expression.getValue();
          ArrayIndex index = expression.getIndex();
          PhpPsiElement indexValue = index != null ? index.getValue() : null;
          // With no index value there is nothing to highlight, so bracket access without an index
          // is skipped.
          if (indexValue != null) {
            if (isInterpolatedString(value)) {
              // Below PHP 8.0, indexing a double-quoted string that holds a variable, such as
              // "a$b"[0], is reported on the index with a fix to switch to 8.0.
              holder.registerProblem(indexValue, PhpBundle.message("inspection.message.interpolated.string.dereferencing.available.in.php.only"),
                                     getFixes(PhpLanguageLevel.PHP800));
            }
            else if (isMagicConstant(value)) {
              // The same applies to a magic constant dereference such as __LINE__[0].
              holder.registerProblem(indexValue, PhpBundle.message("inspection.message.magic.constant.dereferencing.available.in.php.only"),
                                     getFixes(PhpLanguageLevel.PHP800));
            }
          }
        }
      }

      @Override
      protected void checkFeature(@NotNull PhpLanguageFeature languageFeature,
                                  @NotNull @Nls String errorMessage,
                                  @NotNull PsiElement psiElement,
                                  @Nullable TextRange rangeInElement) {
        // Recorded before any level check, so features the current level already supports are
        // tracked as well.
        myUsedFeatures.add(languageFeature);
        PhpLanguageLevel preferableLanguageLevel = myCurrentLevel;
        // Nothing is reported when the configured level already has the feature.
        if (!preferableLanguageLevel.hasFeature(languageFeature)) {
          // If the level that PhpLanguageLevelDfaProcessor derives for this element has the
          // feature, the use is accepted and nothing is reported.
          PhpLanguageLevel languageLevelFromDFAConditions = PhpLanguageLevelDfaProcessor.getCurrentLanguageLevelFromDFAConditions(
            psiElement);
          if (languageLevelFromDFAConditions == null ||
              !languageLevelFromDFAConditions.hasFeature(languageFeature)) {
            // Takes the first value in PhpLanguageLevel.values() that has the feature. If no level
            // has it, the fix targets the current level unchanged.
            for (PhpLanguageLevel level : PhpLanguageLevel.values()) {
              if (level.hasFeature(languageFeature)) {
                preferableLanguageLevel = level;
                break;
              }
            }
            // Attributes are reported as a weak warning, everything else with the default severity
            ProblemHighlightType severity = languageFeature == PhpLanguageFeature.ATTRIBUTES
                                            ? ProblemHighlightType.WEAK_WARNING : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
            // The switch-level fix comes first, followed by at most one feature-specific fix from
            // getAdditionalFixes.
            holder.registerProblem(psiElement, errorMessage, severity, rangeInElement,
                                   getFixes(preferableLanguageLevel, getAdditionalFixes(psiElement, languageFeature)));
          }
        }
      }

      private LocalQuickFix[] getFixes(PhpLanguageLevel preferableLanguageLevel, LocalQuickFix... additionalFixes) {
        LocalQuickFix quickFix =
          getSwitchLanguageLevelQuickFix(holder.getProject(), preferableLanguageLevel, syncWithComposer, isOnTheFly);
        return getFixes(quickFix, additionalFixes);
      }

      private LocalQuickFix[] getAdditionalFixes(@NotNull PsiElement psiElement, @NotNull PhpLanguageFeature languageFeature) {
        // Each feature maps to at most one extra fix, and features not listed below get none.
        LocalQuickFix additionalFix = null;

        if (PhpLanguageFeature.NUMERIC_LITERALS_SEPARATORS == languageFeature) {
          additionalFix = PhpRemoveNumericLiteralsSeparatorsQuickFix.INSTANCE;
        }
        else if (PhpLanguageFeature.NULLSAFE_DEREFERENCING == languageFeature) {
          additionalFix = PhpRemoveQuestQuickFix.INSTANCE;
        }
        else if (PhpLanguageFeature.CLASS_NAME_LITERAL_ON_OBJECT == languageFeature) {
          additionalFix = PhpReplaceWithGetClassQuickFix.INSTANCE;
        }
        else if (PhpLanguageFeature.PROPERTY_PROMOTION == languageFeature) {
          // This cast requires callers to pass a Parameter whenever the feature is property
          // promotion.
          additionalFix = new PhpReplacePromotedFieldWithTraditionalQuickFix((Parameter)psiElement);
        }
        else if (PhpLanguageFeature.RETURN_VOID == languageFeature ||
                 PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY == languageFeature ||
                 PhpLanguageFeature.FINAL_CLASS_CONSTANTS == languageFeature ||
                 PhpLanguageFeature.READONLY_PROPERTIES == languageFeature) {
          // For these four features the fix deletes the reported element itself.
          additionalFix = new PhpDeleteElementQuickFix(psiElement);
        }
        else if (PhpLanguageFeature.NULLABLES == languageFeature) {
          // Finds the type declaration that contains the element and deletes its '?' token; if
          // there is no declaration or no '?', no extra fix is offered.
          PhpTypeDeclaration typeDeclaration =
            (PhpTypeDeclaration)PhpPsiUtil.getParentByCondition(psiElement, false, PhpTypeDeclaration.class::isInstance);
          PsiElement opQuest = typeDeclaration != null ? PhpPsiUtil.getChildOfType(typeDeclaration, PhpTokenTypes.opQUEST) : null;
          if (opQuest != null) {
            additionalFix = new PhpDeleteElementQuickFix(opQuest);
          }
        }
        else if (PhpLanguageFeature.CATCH_MULTIPLE == languageFeature) {
          additionalFix = PhpSplitIntoMultipleCatchesQuickFix.INSTANCE;
        }
        else if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX == languageFeature) {
          additionalFix = PhpConvertShortArrowFunctionToClosureQuickFix.INSTANCE;
        }
        else if (PhpLanguageFeature.STATIC_RETURN_TYPE_HINT == languageFeature) {
          // The fix replaces the hint with the enclosing class's name, so it is offered only when
          // the element is inside a class.
          PhpClass phpClass = (PhpClass)PhpPsiUtil.getParentByCondition(psiElement, true, PhpClass.INSTANCEOF);
          if (phpClass != null) {
            additionalFix = new PhpReplaceWithCurrentClassQuickFix(phpClass.getName());
          }
        }
        else if (PhpLanguageFeature.NON_CAPTURING_CATCHES == languageFeature) {
          additionalFix = PhpIntroduceCatchVariableQuickFix.INSTANCE;
        }
        else if (PhpLanguageFeature.COALESCE_OPERATOR == languageFeature) {
          BinaryExpression binaryExpression = (BinaryExpression)PhpPsiUtil
            .getParentByCondition(psiElement, false, BinaryExpression.class::isInstance);
          // The ternary fix is offered only when PhpSideEffectDetector finds that the binary
          // expression cannot contain a side effect.
          if (binaryExpression != null && !PhpSideEffectDetector.canContainSideEffect(binaryExpression)) {
            additionalFix = PhpReplaceWithTernaryExpressionQuickFix.INSTANCE;
          }
        }
        else if (PhpLanguageFeature.EXPLICIT_OCTAL_LITERAL == languageFeature) {
          // Captures the literal's text now, so the fix can show its replacement in its name.
          additionalFix = new PhpReplaceWithImplicitOctalNotationQuickFix(psiElement.getText());
        }
        else if (PhpLanguageFeature.FIRST_CLASS_CALLABLE == languageFeature &&
                 PhpLanguageLevel.current(psiElement.getProject()).isAtLeast(PhpLanguageLevel.PHP710)) {
          additionalFix = PhpReplaceFirstClassCallableQuickFix.INSTANCE;
        }

        return additionalFix != null ? new LocalQuickFix[]{additionalFix} : LocalQuickFix.EMPTY_ARRAY;
      }

      // Prepends the switch fix when one exists. For example, a null switch fix with [A] gives
      // [A], and a switch fix S with [A] gives [S, A].
      private LocalQuickFix @NotNull [] getFixes(@Nullable LocalQuickFix quickFix, LocalQuickFix @NotNull [] additionalFixes) {
        if (quickFix == null) {
          return additionalFixes;
        }

        // Skips the array copy when there is nothing to append.
        if (additionalFixes.length == 0) {
          return new LocalQuickFix[]{quickFix};
        }

        return ArrayUtil.prepend(quickFix, additionalFixes);
      }
    };
  }

  /**
   * Also used outside this class: true only for a constant reference whose name is in
   * PhpLangUtil.MAGIC_CONSTANT_NAMES.
   */
  public static boolean isMagicConstant(PhpPsiElement value) {
    return value instanceof ConstantReference && PhpLangUtil.MAGIC_CONSTANT_NAMES.contains(value.getName());
  }

  /**
   * A string counts as interpolated only if it is not single-quoted and has a Variable as a direct
   * child; single-quoted strings never interpolate.
   */
  private static boolean isInterpolatedString(PhpPsiElement value) {
    return value instanceof StringLiteralExpression &&
           !((StringLiteralExpression)value).isSingleQuote() &&
           PhpPsiUtil.getChildByCondition(value, Variable.INSTANCEOF) != null;
  }

  @Nullable
  private static ASTNode getNameNode(@Nullable PsiElement element) {
    // Only named elements and references have a name node; any other element, or null, gives null.
    return element instanceof PhpNamedElement
           ? ((PhpNamedElement)element).getNameNode()
           : (element instanceof PhpReference ? ((PhpReference)element).getNameNode() : null);
  }

  @Nullable
  public static LocalQuickFix getSwitchLanguageLevelQuickFix(Project project,
                                                             PhpLanguageLevel preferableLanguageLevel,
                                                             boolean syncWithComposer,
                                                             boolean isOnTheFly) {
    // Without composer sync, the plain project-level fix is used; with it, the composer-aware fix
    // also receives the project and the on-the-fly flag.
    if (!syncWithComposer) {
      return PhpSwitchLanguageLevelQuickFix.getInstance(preferableLanguageLevel);
    }
    return PhpSwitchComposerLanguageLevelQuickFix.getInstance(project, preferableLanguageLevel, isOnTheFly);
  }

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    // The options panel holds no inspection settings of its own, only a link to the PHP project
    // settings page.
    return PhpInspectionsUtil.createPanelWithSettingsLink(PhpBundle.message("link.label.languages.frameworks.php"), PhpProjectConfigurable.class,
                                                          PhpProjectConfigurable::new);
  }

  /**
   * Serves both whitespace problems: the start element is either the namespace reference itself or
   * the named element whose name follows it.
   */
  private static class PhpRemoveWhiteSpacesQuickFix implements LocalQuickFix {

    static final LocalQuickFix INSTANCE = new PhpRemoveWhiteSpacesQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.collapse.whitespaces");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PhpNamespaceReference namespaceReference =
        ObjectUtils.tryCast(descriptor.getStartElement(), PhpNamespaceReference.class);
      // Second case: the whitespace is inside the namespace reference, so only that needs
      // clearing.
      if (namespaceReference != null) {
        removeWhitespaces(namespaceReference);
        return;
      }

      // First case: the problem was placed on the named element, so the namespace reference is
      // found again the same way the visitor found it.
      final ASTNode nameNode = getNameNode(descriptor.getStartElement());
      if (nameNode == null) return;
      final PhpNamespaceReference prevNamespaceReference =
        ObjectUtils.tryCast(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(nameNode.getPsi(), true),
                            PhpNamespaceReference.class);
      if (prevNamespaceReference == null) return;
      // Deletes the gaps between the namespace part and the name first, then any whitespace inside
      // the namespace part, which joins the qualified name in both places.
      getWhitespacesBetweenNamespaceAndNameNode(prevNamespaceReference, nameNode).forEach(PsiElement::delete);
      removeWhitespaces(prevNamespaceReference);
    }

    private static void removeWhitespaces(PhpNamespaceReference namespaceReference) {
      // getChildrenOfType gives null when there are no such children, hence the check below.
      PsiWhiteSpace[] whiteSpaces = PsiTreeUtil.getChildrenOfType(namespaceReference, PsiWhiteSpace.class);
      if (whiteSpaces != null) {
        for (PsiWhiteSpace space : whiteSpaces) {
          space.delete();
        }
      }
    }

    /**
     * Walks previous siblings back from the name node until it reaches namespaceReference. The
     * caller has to ensure the reference is an earlier sibling of the name, as applyFix does by
     * finding it with getPrevSiblingIgnoreWhitespace.
     */
    private static @NotNull Collection<PsiWhiteSpace> getWhitespacesBetweenNamespaceAndNameNode(@NotNull PhpNamespaceReference namespaceReference,
                                                                                                ASTNode nameNode) {
      if (nameNode == null) return Collections.emptyList();
      final Collection<PsiWhiteSpace> whitespacesBetweenNamespaceAndNameNode = new ArrayList<>();
      PsiElement possibleWhitespace = nameNode.getPsi();
      while (possibleWhitespace != namespaceReference) {
        if (possibleWhitespace instanceof PsiWhiteSpace) {
          whitespacesBetweenNamespaceAndNameNode.add((PsiWhiteSpace)possibleWhitespace);
        }
        possibleWhitespace = possibleWhitespace.getPrevSibling();
      }
      return whitespacesBetweenNamespaceAndNameNode;
    }
  }

  private static class PhpRemoveQuestQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpRemoveQuestQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("annotator.fix.remove", "?");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Deletes the whole element the problem was placed on, so it relies on that element being
      // only the '?' to remove.
      descriptor.getStartElement().delete();
    }
  }

  private static class PhpReplaceWithGetClassQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceWithGetClassQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.get.class.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The parent of the reported element is replaced whole, and its first child's text becomes
      // the argument. For example, a parent $obj::class whose first child is $obj becomes
      // get_class($obj).
      PsiElement parent = descriptor.getStartElement().getParent();
      String argumentText = parent.getFirstChild().getText();
      PsiElement getClassCall = PhpPsiElementFactory.createFromText(project, FunctionReference.class, "get_class(" + argumentText + ")");
      // Building a call from this text is expected to always yield a FunctionReference.
      assert getClassCall != null;
      parent.replace(getClassCall);
    }
  }

  private static class PhpSplitIntoMultipleCatchesQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpSplitIntoMultipleCatchesQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.multiple.catch.statements");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Works from the reported element up to its catch clause.
      Catch phpCatch = (Catch)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Catch.INSTANCEOF);
      if (phpCatch == null) return;

      // The first listed type stays in the original clause, and every other type gets its own
      // copy. For example, catch (A | B | C $e) becomes catch (A $e), then catch (B $e), then
      // catch (C $e).
      ClassReference exceptionTypeToKeep = ContainerUtil.getFirstItem(phpCatch.getExceptionTypes());
      Collection<Catch> catchesToAdd = createCatchesToAdd(exceptionTypeToKeep, phpCatch);

      PsiElement anchorToAddAfter = phpCatch;
      for (Catch catchToAdd : catchesToAdd) {
        // The anchor moves to each clause just added, so the copies appear in the same order as
        // their types in the list.
        anchorToAddAfter = phpCatch.getParent().addAfter(catchToAdd, anchorToAddAfter);
      }
      // The original is trimmed last, because createCatchesToAdd copies it while all its types are
      // still present.
      removeAllCatchTypesExceptChosen(exceptionTypeToKeep, phpCatch);
    }

    private static Collection<Catch> createCatchesToAdd(ClassReference exceptionTypeToKeep, Catch phpCatch) {
      // Types are compared by identity, so only the exact kept element is left out. Each remaining
      // type gets a full copy of the clause, body and variable included.
      return phpCatch.getExceptionTypes().stream()
        .filter(e -> exceptionTypeToKeep != e)
        .map(e -> {
        Catch catchCopy = (Catch)phpCatch.copy();
        removeAllCatchTypesExceptChosen(e, catchCopy);
        return catchCopy;
      }).collect(Collectors.toList());
    }

    private static void removeAllCatchTypesExceptChosen(ClassReference chosenExceptionType, Catch phpCatch) {
      // The chosen type is copied first, because the range deleted next may contain the chosen
      // element itself, as it does when trimming the original clause.
      chosenExceptionType = (ClassReference)chosenExceptionType.copy();
      Collection<ClassReference> deletingTypesReverted = phpCatch.getExceptionTypes();
      // Deletes everything from the first type to the last, separators included, and then inserts
      // the single kept type right after '('.
      phpCatch.deleteChildRange(ContainerUtil.getFirstItem(deletingTypesReverted), ContainerUtil.iterateAndGetLastItem(deletingTypesReverted));

      final PsiElement lParen = PhpPsiUtil.getChildOfType(phpCatch, PhpTokenTypes.chLPAREN);
      phpCatch.addAfter(chosenExceptionType, lParen);
    }
  }

  private static class PhpConvertShortArrowFunctionToClosureQuickFix implements LocalQuickFix {

    static final LocalQuickFix INSTANCE = new PhpConvertShortArrowFunctionToClosureQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("convert.the.arrow.function.to.a.traditional.closure");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Hands the enclosing function of the reported element to the intention's conversion
      // routine.
      PhpConvertShortArrowFunctionToClosureIntention.convertArrowFunctionToClosure(project,
                                                                                   (Function)PhpPsiUtil.getParentByCondition(
                                                                                     descriptor.getStartElement(), false,
                                                                                     Function.INSTANCEOF));
    }
  }

  private static class PhpReplaceWithCurrentClassQuickFix implements LocalQuickFix {

    /**
     * The class name is fixed when getAdditionalFixes builds the fix, and it is used both in the
     * fix's label and as the replacement text.
     */
    private final String myClassName;

    private PhpReplaceWithCurrentClassQuickFix(@NotNull @NlsSafe String className) {
      myClassName = className;
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myClassName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Swaps the reported element, the static hint, for a reference to the stored class name.
      descriptor.getStartElement().replace(PhpPsiElementFactory.createClassReference(project, myClassName));
    }
  }

  private static class PhpReplaceWithImplicitOctalNotationQuickFix implements LocalQuickFix {

    /**
     * Holds the literal's full text so the fix can show its replacement in the name before it is
     * applied.
     */
    private final String myExplicitOctalText;

    private PhpReplaceWithImplicitOctalNotationQuickFix(@NotNull @NlsSafe String explicitOctalText) {
      myExplicitOctalText = explicitOctalText;
    }

    @Override
    public @NotNull String getName() {
      // Drops the two-character prefix and prepends "0". For example, 0o17 is shown as 017.
      return PhpBundle.message("php.replace.with", "0" + myExplicitOctalText.substring(2));
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.implicit.octal.notation");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PhpExpression explicitOctal = ObjectUtils.tryCast(descriptor.getStartElement(), PhpExpression.class);
      assert explicitOctal != null;
      // Rebuilds the literal from its current text in the same way as getName, so "0o17" is
      // replaced by the expression 017.
      PhpExpression implicitOctal = PhpPsiElementFactory.createFromText(project, PhpExpression.class,
                                                                        "0" + explicitOctal.getText().substring(2));
      assert implicitOctal != null;
      explicitOctal.replace(implicitOctal);
    }
  }
}

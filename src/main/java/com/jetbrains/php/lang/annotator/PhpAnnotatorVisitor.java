/*
 * Annotates PHP PSI trees. PhpAnnotatorVisitor is a PhpElementVisitor whose visitPhp* overrides
 * each call super and then check one kind of element, reporting errors, warnings and color-only
 * highlighting to the AnnotationHolder given to its constructor. Reports go through the
 * createErrorAnnotation overloads, which drop null or zero-length ranges, and through
 * highlightInfo, which creates silent INFORMATION annotations, or visible ones carrying the
 * attribute key's external name in unit-test mode. Many checks resolve references and walk class
 * hierarchies through PhpIndex and PhpClassHierarchyUtils, while visitPhpFile starts a nested
 * recursive walker that keeps per-file name sets to find duplicate declarations and imports. The
 * static nested classes are quick fixes attached to annotations, and they edit PSI only when the
 * user applies them.
 */
package com.jetbrains.php.lang.annotator;
import com.google.common.base.Predicates;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.SmartHashSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpGotoLabelDefinitionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.completion.PhpKeywordsCompletionContributor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection;
import com.jetbrains.php.lang.inspections.PhpMockeryInvalidMockingMethodInspection;
import com.jetbrains.php.lang.inspections.PhpUnusedFieldDefaultValueInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpNavigateToElementQuickFix;
import com.jetbrains.php.lang.inspections.probablyBug.PhpUncoveredEnumCasesInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpExchangeExtendsImplementsQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpIncompatibleReturnTypeInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.inspections.type.PhpUpdateTypeDeclarationQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpTypeCodeFragment;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForeachImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpBackedEnumTypeImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpBaseMemberReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.introduce.introduceField.PhpIntroduceFieldHandler;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;
import com.jetbrains.php.util.PhpFlexibleHeredocHelper;
import com.jetbrains.php.util.PhpStringUtil;
import gnu.trove.THashSet;
import gnu.trove.TObjectIntHashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.PhpBundle.message;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  /**
   * Element types that getDeclaredTypeNode accepts as a declared type: the array and callable
   * keywords, class references and PHPDoc types. The element itself is tried first, then its
   * direct children.
   */
  private static final TokenSet POSSIBLE_TYPE_HINT =
    TokenSet.create(PhpTokenTypes.kwARRAY, PhpTokenTypes.kwCALLABLE, PhpElementTypes.CLASS_REFERENCE, PhpDocElementTypes.phpDocType);
  /**
   * Used by isAssignable: the parser's assignable element types plus array creation, so a
   * destructuring target such as [$a, $b] counts as a valid left-hand side.
   */
  private static final TokenSet ASSIGNABLE_TOKENS =
    TokenSet.orSet(PhpElementTypes.ASSIGNABLE, TokenSet.create(PhpElementTypes.ARRAY_CREATION_EXPRESSION));
  /**
   * In visitPhpReturn, a value returned from getIterator of an IteratorAggregate class must
   * convert to one of these two types; otherwise an error is reported, unless the value's type is
   * exactly null.
   */
  @NotNull
  private static final PhpType ITERATOR_TRAVERSABLE_TYPE = new PhpType().add("\\Traversable").add("\\Iterator");
  /**
   * Subtracted from the constant scalar expressions below, so plain constant references and new
   * expressions are not accepted as enum case values.
   */
  @NotNull
  private static final TokenSet CONSTANTS = TokenSet.create(PhpElementTypes.CONSTANT_REF, PhpElementTypes.NEW_EXPRESSION);
  /**
   * Expressions allowed as an enum case value, checked in visitPhpEnumCase: case A = 1 << 2
   * passes, while case A = FOO or case A = new X() is reported as not constant.
   */
  @NotNull
  private static final TokenSet ALLOWED_ENUM_CASES_EXPRESSIONS = TokenSet.andNot(PhpCodeValidationUtil.CONSTANT_SCALAR_EXPRESSIONS,
                                                                                 CONSTANTS);
  // global type inferred from the AST alone, without any type providers; cached until the next PSI change
  private static final java.util.function.Function<PhpExpression, PhpType> NAIVE_THIS_TYPE_PROVIDER = c -> CachedValuesManager.getCachedValue(c, () -> {
    // The anonymous analyser returns no type providers, so only types visible in the syntax tree
    // contribute. foundInNativeInferredType resolves with this function to decide whether an
    // inaccessible member reached through $this is reported.
    PhpType t = PhpTypeInfo.getTypeFromAST(c, new PhpTypeAnalyserVisitor() {
      @Override
      public Collection<? extends PhpTypeProvider4> getTypeProviders(@NotNull PsiElement psi) {
        return Collections.emptyList();
      }
    }).global(c.getProject());
    // Keyed on the global PSI modification count, so any edit in the project drops the cached type
    // of every expression.
    return CachedValueProvider.Result.create(t, PsiModificationTracker.MODIFICATION_COUNT);
  });
  /**
   * Matches control statements and try blocks; notAllowedConstantDeclarationPlace reports a const
   * declaration nested inside any element that matches.
   */
  @NotNull
  private static final Condition<PsiElement> NOT_ALLOWED_STATEMENT = Conditions.or(ControlStatement.INSTANCEOF, Try.class::isInstance);
  /**
   * Receives every annotation. A visitor instance is bound to one holder, and the holder is the
   * only state shared by all visit methods.
   */
  private final @NotNull AnnotationHolder holder;
  /**
   * Read once when the class loads; highlightInfo uses it to turn silent highlighting into visible
   * annotations named after the attribute key, which tests can observe.
   */
  private static final boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();

  /**
   * The holder is stored as given; nothing is reported until an element accepts this visitor.
   */
  public PhpAnnotatorVisitor(AnnotationHolder holder) {
    this.holder = holder;
  }

  /**
   * Only leaf elements are checked here, and super is not called. Each of the three checks below
   * looks at the leaf's token type or text.
   */
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof LeafPsiElement) {
      // A leaf spelled match, in any letter case, used as an identifier is an error once match
      // expressions are supported, unless it names a class member, member reference, namespace or
      // named argument: function match() {} is reported, $o->match() is not.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER) &&
          "match".equalsIgnoreCase(element.getText()) &&
          PhpLanguageFeature.MATCH_EXPRESSION.isSupported(element.getProject()) &&
          !isAllowedKeywordAsIdentifierContext(element)) {
        createErrorAnnotation(holder, element, PhpBundle.message("cannot.use.match.as.identifier"));
      }

      // The same rule for readonly, except that a readonly keyword whose parent is a modifier list
      // is its real use and is skipped.
      if (isReadonlyKeyword(element.getProject(), element.getNode()) &&
          !isAllowedKeywordAsIdentifierContext(element) &&
          !(element.getParent() instanceof PhpModifierList)) {
        createErrorAnnotation(holder, element, PhpBundle.message("cannot.use.readonly.as.identifier"));
      }

      // The __halt_compiler(); call is lexed as a closing tag token. Its grandparent must be the
      // file or a namespace, meaning the call sits in the outermost statement group.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.PHP_CLOSING_TAG) && "__halt_compiler();".equals(element.getText())) {
        PsiElement grandParent = element.getParent().getParent();
        if (!(grandParent instanceof PhpFile) && !(grandParent instanceof PhpNamespace)) {
          createErrorAnnotation(holder, element, PhpBundle.message("halt.compiler.can.only.be.used.from.the.outermost.scope"));
        }
      }
    }
  }

  /**
   * Parents in which a reserved word may serve as a name: class members, member references,
   * namespace declarations and references, and parameter lists, where it can be a named-argument
   * label.
   */
  private static boolean isAllowedKeywordAsIdentifierContext(@NotNull PsiElement matchIdentifier) {
    PsiElement parent = matchIdentifier.getParent();

    return
      parent instanceof PhpClassMember ||
      parent instanceof MemberReference || parent instanceof PhpNamespace ||
      parent instanceof PhpNamespaceReference ||
      parent instanceof ParameterList;
  }

  @Override
  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    super.visitPhpGroupStatement(groupStatement);

    PsiElement child = groupStatement.getFirstChild();
    // An EMPTY_INPUT node as first child marks a group the parser did not parse; the weak warning
    // covers that node only.
    if (PhpPsiUtil.isOfType(child, PhpElementTypes.EMPTY_INPUT)) {
      holder.newAnnotation(HighlightSeverity.WEAK_WARNING,
                           PhpBundle.message(
                             "inspection.message.code.fragment.too.complex.to.parse.this.piece.code.will.be.treated.as.plain.text")).range(
        child).create();
    }
  }

  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    super.visitPhpNamespace(namespace);

    // Each namespace is its own control-flow scope: an oversized flow gets a warning, and
    // duplicate goto labels inside it are reported.
    checkControlFlow(namespace);

    PsiElement firstChild = namespace.getFirstChild();
    // The first non-whitespace token after the namespace keyword being another namespace keyword,
    // as in namespace namespace\Foo;, clashes with namespace-relative names.
    PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);
    if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.kwNAMESPACE)) {
      createErrorAnnotation(holder, nextSibling,
                            PhpBundle.message("namespace.cannot.start.with.namespace.due.to.conflict.with.ns.relative.names"));
    }
    // A namespace whose FQN is the root backslash, that is one with no name, must use braces:
    // namespace { } passes, the semicolon form is reported on its first token.
    if ("\\".equals(namespace.getFQN()) && !namespace.isBraced() && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("global.namespace.should.use.braced.syntax"));
    }
    PsiElement parent = namespace.getParent();
    // A namespace is only legal directly inside the file's top-level group statement; any other
    // parent, such as a function body or another namespace's block, means nesting.
    if ((!(parent instanceof GroupStatement)
         || !(parent.getParent() instanceof PhpFile))
        && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("namespace.declarations.cannot.be.nested"));
    }

    // getNameNode may be null for a nameless namespace; highlightInfo ignores a null node.
    highlightInfo(namespace.getNameNode(), PhpHighlightingData.IDENTIFIER);
  }

  @Override
  public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    super.visitPhpStaticStatement(staticStatement);

    // Each declaration of a static statement is checked on its own, so in static $a = 1, $b =
    // foo(); only foo() is reported.
    for (AssignmentExpression expression : staticStatement.getDeclarations()) {
      PhpPsiElement value = expression.getValue();
      if (value != null && !PhpCodeValidationUtil.isAllowedAsStaticValue(value)) {
        createErrorAnnotation(holder, value, PhpBundle.message("expression.is.not.allowed.as.static.initializer"));
      }
    }
  }

  @Override
  public void visitPhpAssignmentExpression(AssignmentExpression expr) {
    super.visitPhpAssignmentExpression(expr);

    // The assignment target goes through the shared write-context checks; a null target from
    // incomplete code is accepted silently.
    checkIsVariableAssignable(expr.getVariable());
  }

  /**
   * Checks one write target and recurses into composite ones. Branches are tried in order, so
   * $this reassignment is reported before the temporary-expression and assignability rules, and a
   * null-safe write is only reported for targets that passed all earlier ones.
   */
  private void checkIsVariableAssignable(@Nullable PsiElement element) {
    if (element == null) {
      return;
    }

    if (PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      // An ARRAY_VALUE wrapper from a destructuring list is unwrapped to its first PSI child, the
      // actual target.
      checkIsVariableAssignable(((PhpPsiElement)element).getFirstPsiChild());
    }
    else if (element instanceof AssignmentExpression) {
      // A nested assignment inside a target list has both of its sides checked as write targets.
      checkIsVariableAssignable(((AssignmentExpression)element).getVariable());
      checkIsVariableAssignable(((AssignmentExpression)element).getValue());
    }
    else if (element instanceof Variable && PhpLangUtil.equalsVariableNames("this", ((Variable)element).getName())) {
      createErrorAnnotation(holder, element, PhpBundle.message("this.reassignment.is.not.allowed"));
    }
    else if (isTemporaryExpression(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("cant.use.temporary.expression.in.write.context"));
    }
    else if (!isAssignable(element)) {
      // Reached for non-temporary elements whose element type is outside ASSIGNABLE_TOKENS, and
      // for field references that reach a class constant through a variable.
      createErrorAnnotation(holder, element, PhpBundle.message("expression.is.not.assignable"));
    }
    else if (element instanceof MemberReference && ((MemberReference)element).hasNullSafeDereference()) {
      // null-safe operator can be used only in read context
      createErrorAnnotation(holder, element, PhpBundle.message("can.t.use.nullsafe.operator.in.write.context"));
    }
  }

  /**
   * A field reference that PhpPsiUtil classifies as a class constant reached through a variable is
   * never assignable; otherwise only the element type decides.
   */
  public static boolean isAssignable(PsiElement element) {
    if (element instanceof FieldReference && PhpPsiUtil.classConstantReferenceViaVariable((FieldReference)element)) {
      return false;
    }
    return PhpPsiUtil.isOfType(element, ASSIGNABLE_TOKENS);
  }

  /**
   * True when a write to the element could not change any variable. Chains are followed down to
   * their root: a variable or class reference root makes the chain writable, and a function call
   * directly under a member or array access ends the chain as not temporary. So foo()['k'] is not
   * temporary while 'abc'[0] is; null gives false.
   */
  private static boolean isTemporaryExpression(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }

    // Parentheses are transparent: ($a) is judged like $a.
    if (element instanceof ParenthesizedExpression) {
      return isTemporaryExpression(((ParenthesizedExpression)element).getArgument());
    }

    if (element instanceof Variable) {
      return false;
    }

    if (element instanceof ClassReference) {
      return false;
    }

    // For $x->y or X::$y the class part decides; foo()->y stops at the call and is treated as
    // writable.
    if (element instanceof MemberReference) {
      PhpExpression reference = ((MemberReference)element).getClassReference();
      return !(reference instanceof FunctionReference) && isTemporaryExpression(reference);
    }

    // The same rule for $x[...]: the base decides, and a call as base, as in foo()[0], is not
    // temporary.
    if (element instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)element).getValue();
      return !(value instanceof FunctionReference) && isTemporaryExpression(value);
    }

    // An array literal that is itself a destructuring element, like the inner [$a] in [[$a], $b] =
    // $arr, is a nested target rather than a temporary.
    if (element instanceof ArrayCreationExpression && PhpPsiUtil.isOfType(element.getParent(), PhpElementTypes.ARRAY_VALUE)) {
      return false;
    }

    // For an ARRAY_VALUE wrapper, an array literal inside is a nested target and anything else is
    // judged recursively; a null child makes the recursion return false.
    if (element instanceof PhpPsiElement && PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      @SuppressWarnings("ConstantConditions")
      PhpPsiElement value = ((PhpPsiElement)element).getFirstPsiChild();
      return !(value instanceof ArrayCreationExpression) && isTemporaryExpression(value);
    }

    // Everything else, such as literals, operators, plain function calls and new expressions, is a
    // temporary value.
    return true;
  }

  @Override
  public void visitPhpExpression(PhpExpression expression) {
    super.visitPhpExpression(expression);

    // Only numeric literals are checked: a double underscore separator, as in 1__000, is an error
    // with a fix that squashes the run to one underscore.
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.NUMBER)) {
      if (expression.getText().contains("__")) {
        createErrorAnnotation(holder, expression,
                              PhpBundle.message("multiple.subsequent.underscores.in.a.numeric.literal.are.not.allowed"),
                              new PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix(expression));
      }

      PsiElement child = expression.getFirstChild();
      // For an octal literal the digits 8 and 9 are invalid; getLiteralText supplies the digits,
      // so 0129 is reported.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.OCTAL_INTEGER)) {
        String text = PhpPsiUtil.getLiteralText(expression);
        if (text.indexOf('8') >= 0 || text.indexOf('9') >= 0) {
          createErrorAnnotation(holder, expression,
                                PhpBundle.message("invalid.octal.literal.won.t.be.reported.by.php.but.will.work.incorrectly"));
        }
      }
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    super.visitPhpArrayCreationExpression(expression);

    // Looks for an enclosing multi-assignment without leaving the current statement.
    MultiassignmentExpression parent =
      (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(expression, false, MultiassignmentExpression.INSTANCEOF,
                                                                 Statement.INSTANCEOF);
    // The array is a destructuring target when it lies inside the first PSI child of that
    // multi-assignment, the left side of list(...) = or [...] =.
    boolean multiAssignmentVariable = parent != null && PsiTreeUtil.isAncestor(parent.getFirstPsiChild(), expression, false);

    // Empty slots are only reported outside destructuring targets, where [, $b] = $arr is valid.
    if (!multiAssignmentVariable) {
      // Scans children left to right: expectedDelimiter becomes true after an element, a key-value
      // pair or a spread token, and a comma met while it is false means an empty slot. In [1,,2]
      // the second comma is reported, in [,1] the first, while the trailing comma of [1,] passes.
      boolean expectedDelimiter = false;

      PsiElement child = expression.getFirstChild();
      while (child != null) {
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opCOMMA)) {
          if (!expectedDelimiter) {
            createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.empty.array.elements.in.arrays"));
          }
          expectedDelimiter = false;
        }
        else if (child instanceof ArrayHashElement ||
                 PhpPsiUtil.isOfType(child, PhpElementTypes.ARRAY_VALUE) ||
                 PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
          expectedDelimiter = true;
        }
        child = child.getNextSibling();
      }
    }

    // Spread checks only apply once the language level supports spreading inside array literals.
    if (PhpLanguageFeature.SPREAD_OPERATOR_IN_ARRAY.isSupported(expression.getProject())) {
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
        checkPossibleUnpackedArgument(child, multiAssignmentVariable);
      }

      // After the per-element checks, every spread token in the literal must be followed by an
      // expression.
      reportIncompleteSpreadOperators(expression, holder);
    }
  }

  /**
   * Reports misuse of ... inside an array literal: on the key or value of a key => value pair,
   * inside a destructuring target, and by reference as in [...&$a].
   */
  private void checkPossibleUnpackedArgument(PhpPsiElement child, boolean multiAssignmentVariable) {
    if (child instanceof ArrayHashElement) {
      PhpPsiElement key = ((ArrayHashElement)child).getKey();
      // isUnpackedArrayArgument is asked about the parent of the key or value, the node that wraps
      // the spread, and the error covers that wrapper.
      if (key != null && ArrayCreationExpressionImpl.isUnpackedArrayArgument(key.getParent())) {
        createErrorAnnotation(holder, key.getParent(), PhpBundle.message("it.s.not.possible.to.unpack.array.key"));
      }

      PhpPsiElement value = ((ArrayHashElement)child).getValue();
      if (value != null && ArrayCreationExpressionImpl.isUnpackedArrayArgument(value.getParent())) {
        createErrorAnnotation(holder, value.getParent(),
                              PhpBundle.message("it.s.not.possible.to.unpack.array.value.with.associated.key"));
      }
    }
    else if (ArrayCreationExpressionImpl.isUnpackedArrayArgument(child)) {
      if (multiAssignmentVariable) {
        createErrorAnnotation(holder, child,
                              PhpBundle
                                .message("spread.operators.in.arrays.are.not.supported.for.multiassignments.variables"));
      }
      else {
        // In an unpacked element the spread token is the first child, so a & right after it means
        // unpacking by reference.
        if (PhpPsiUtil.isOfType(child.getFirstChild().getNextSibling(), PhpTokenTypes.opBIT_AND)) {
          createErrorAnnotation(holder, child, PhpBundle.message("it.s.not.possible.to.unpack.array.argument.by.reference"));
        }
      }
    }
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    super.visitPhpArrayAccessExpression(expression);

    // Only an empty index such as $a[] is checked; an expression whose index lookup returns the
    // base value itself is skipped.
    PsiElement index = expression.getIndex();
    if ((index != expression.getValue()) && ((index == null) || (index.getTextLength() == 0))) {
      PsiElement parent = expression.getParent();
      // $a[] is accepted as the base of another access ($a[][] = 1), as a destructuring element,
      // as a call argument, or as the base of a field reference.
      if ((parent instanceof ArrayAccessExpression) ||
          (parent instanceof MultiassignmentExpression) ||
          (parent instanceof ParameterList) ||
          (parent instanceof FieldReference)) {
        return;
      }

      // Otherwise the nearest assignment within the statement, starting from the parent itself,
      // decides.
      AssignmentExpression assignmentExpression =
        (AssignmentExpression)PhpPsiUtil.getParentByCondition(parent, false, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
      if (assignmentExpression != null) {
        // A plain assignment contributes its one target, a multi-assignment all of its targets.
        Collection<? extends PsiElement>
          variables = assignmentExpression instanceof MultiassignmentExpression
                      ? ((MultiassignmentExpression)assignmentExpression).getVariables()
                      : Collections.singleton(assignmentExpression.getVariable());

        PsiElement expr1 = expression;
        // Being one of the targets, as in $a[] = 1, is a write and passes.
        if (variables.contains(expr1)) {
          return;
        }

        // As the assigned value, $a[] passes only when that assignment is itself the target of an
        // enclosing assignment.
        if (assignmentExpression.getValue() == expr1) {
          PsiElement parentOfParent = parent.getParent();
          if ((parentOfParent instanceof AssignmentExpression) &&
              (((AssignmentExpression)parentOfParent).getVariable() == parent)) {
            return;
          }
        }

        // Assigning by reference, as in $x = &$a[], appends an element and passes.
        if (PhpWorkaroundUtil.isAssignByReference(assignmentExpression)) {
          return;
        }
      }

      // Any other use, e.g. echo $a[]; or foo($a[] + 1), reads from [] and is reported on the
      // whole access.
      createErrorAnnotation(holder, expression, PhpBundle.message("cannot.use.for.reading"));
    }
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    // A line comment starting with #[ is given comment colors explicitly; other comments are left
    // alone.
    if (PhpPsiUtil.isOfType(comment, PhpTokenTypes.LINE_COMMENT) && comment.getText().startsWith("#[")) {
      // line comments starting with "#[" are highlighted as comments
      highlightInfo(comment.getNode(), PhpHighlightingData.COMMENT);
    }
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    super.visitPhpUnaryExpression(expr);

    // The element type selects the clone or cast branch; increment and decrement operands are
    // checked afterwards for every unary expression.
    ASTNode node = expr.getNode();
    PhpPsiElement value = expr.getValue();
    if (node != null) {
      IElementType elementType = node.getElementType();
      if (elementType == PhpElementTypes.CLONE_EXPRESSION) {
        // Clone checks need a typed operand with an unambiguous global type; for an ambiguous type
        // nothing is reported.
        if (value instanceof PhpTypedElement) {
          PhpType phpType = ((PhpTypedElement)value).getGlobalType();
          if (!phpType.isAmbiguous()) {
            // An inaccessible __clone is reported on the operand; only when cloning is allowed is
            // the enum rule checked, with a fix that replaces clone $x by $x.
            if (!methodCloneCanBeCalled(expr, phpType)) {
              createErrorAnnotation(holder, value, PhpBundle.message("call.to.method.clone.from.invalid.context"));
            }
            else if (isEnum(value.getProject(), phpType)) {
              createErrorAnnotation(holder, expr, PhpBundle.message("enums.may.not.be.cloned"), new PhpReplaceWithElementQuickFix(expr, value));
            }
          }
        }
      }
      else if (elementType == PhpElementTypes.CAST_EXPRESSION) {
        // Casts: the keyword inside the parentheses is colored as a primitive type hint; a missing
        // operation or an empty cast yields nothing.
        PsiElement operation = expr.getOperation();
        if (operation == null) {
          return;
        }
        TextRange castKeywordRange = getCastKeywordRange(operation);
        if (castKeywordRange == null) {
          return;
        }
        // getCastKeywordRange is relative to the operation text, so it is shifted by the
        // operation's start offset: ( int ) at offset 100 gives 2..5, then 102..105.
        TextRange rangeToHighlight = castKeywordRange.shiftRight(operation.getTextRange().getStartOffset());
        highlightInfo(rangeToHighlight, PhpHighlightingData.PRIMITIVE_TYPE_HINT);
      }
    }

    // Prefix and postfix ++ and -- write to their operand, so 5++ or $this++ gets the same
    // messages as an assignment target.
    if (value != null && PhpPsiUtil.isOfType(expr.getOperation(),
                                             com.jetbrains.php.lang.parser.parsing.expressions.UnaryExpression.INC_DEC_OPERATORS)) {
      checkIsVariableAssignable(value);
    }
  }

  // Element types whose contents must be compile-time constants
  private static final TokenSet COMPILE_TIME_CONSTANTS = TokenSet.create(PhpElementTypes.PARAMETER_DEFAULT_VALUE,
                                                                         PhpElementTypes.STATIC_STATEMENT,
                                                                         PhpElementTypes.CLASS_CONSTANTS,
                                                                         PhpElementTypes.CLASS_FIELDS);

  /**
   * Operators that checkOperatorsArraySupport rejects with an array operand below PHP 8.0.
   */
  private static final TokenSet UNSUPPORTED_OPERATORS_FOR_ARRAYS = TokenSet.create(
    PhpTokenTypes.opMINUS,
    PhpTokenTypes.opMUL,
    PhpTokenTypes.opDIV
  );

  /**
   * True only when every type in the set resolves through the index to at least one class and all
   * resolved classes are enums, and the type is not ambiguous. For \Suit|\Card where Card is a
   * plain class, the loop returns false at Card.
   */
  public static boolean isEnum(@NotNull Project project, PhpType type) {
    PhpIndex index = PhpIndex.getInstance(project);
    for (String t : type.getTypes()) {
      final Collection<PhpClass> classes = index.getAnyByFQN(t);
      if (!classes.isEmpty() && ContainerUtil.and(classes, item -> item.isEnum())) {
        continue;
      }
      return false;
    }
    return !type.isAmbiguous();
  }

  /**
   * Works on the cast text including its parentheses: index 0 and the last index are skipped and
   * whitespace is trimmed inside. For ( int ) of length 7, start moves from 1 to 2 and end from 6
   * to 5, giving 2..5; the bounds keep both scans inside the text.
   */
  @Nullable
  public static TextRange getCastKeywordRange(@NotNull final PsiElement operation) {

    String text = operation.getText();

    int start = 1;
    int end = text.length() - 1;

    while (start < text.length() - 1 && Character.isWhitespace(text.charAt(start))) {
      start++;
    }

    while (end > 1 && Character.isWhitespace(text.charAt(end - 1))) {
      end--;
    }

    // For ( ) start ends at 2 and end at 1, and for () both are 1, so there is no keyword to
    // return.
    if (start >= end) {
      return null;  // nothing to highlight, empty cast??
    }

    return TextRange.create(start, end);
  }

  /**
   * Decides whether clone is allowed for the operand's type: it returns true as soon as one type
   * component allows it and false only when none does. Null, mixed and callable allow it; other
   * primitive and plural types are skipped; a class type allows it when unresolved, when a
   * resolved class has no __clone or a public one, or when the caller has access. So clone 5,
   * typed int, gives false and is reported.
   */
  private static boolean methodCloneCanBeCalled(UnaryExpression expr, PhpType phpType) {
    for (String type : phpType.getTypes()) {
      if (PhpType.isNull(type) || PhpType.isMixedType(type) || PhpType.isCallableType(type)) {
        return true;
      }
      else if ((PhpType.isPrimitiveType(type) || PhpType.isPluralType(type)) && !PhpType.isObject(StringUtil.toLowerCase(type))) {
        // Primitive or plural types other than object are skipped rather than allowing clone.
        continue;
      }
      else {
        // class or interface exists
        Collection<PhpClass> classes = PhpIndex.getInstance(expr.getProject()).getClassesByFQN(type);
        if (classes.isEmpty()) {
          return true; // there are errors and / or unresolved classes than may declare __clone
        }

        for (PhpClass clazz : classes) {
          final Method clone = clazz.findMethodByName("__clone");
          final PhpModifier.Access access = clone == null ? null : clone.getAccess();
          if (clone == null || access == PhpModifier.Access.PUBLIC) {
            return true; // no __clone declared, or it is public
          }
          else {
            // A private or protected __clone is checked from the nearest enclosing class: the same
            // class is always allowed, and for protected, a caller class that has the cloned type
            // among its supers.
            PsiElement callerClass = PhpPsiUtil.getParentByCondition(expr, false, PhpClass.INSTANCEOF);
            String caller = callerClass == null ? null : ((PhpClass) callerClass).getFQN();
            if (caller != null &&
                (PhpLangUtil.equalsClassNames(caller, type) ||
                 access == PhpModifier.Access.PROTECTED && PhpType.findSuper(type, caller, PhpIndex.getInstance(expr.getProject())))) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    super.visitPhpBinaryExpression(expression);
    // Concatenation is colored once per chain: only the outermost ConcatenationExpression
    // annotates, and the silent annotation has no explicit range, so it covers the element being
    // annotated.
    if (expression instanceof ConcatenationExpression && !(expression.getParent() instanceof ConcatenationExpression)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(PhpHighlightingData.PHP_CONCATENATION).create();
    }

    // For instanceof, a right operand with a parameter list, i.e. a call such as $a instanceof
    // foo(), is an error, while a class reference is colored as a class.
    if (expression.getOperationType() == PhpTokenTypes.kwINSTANCEOF) {
      PsiElement rightOperand = expression.getRightOperand();
      if (rightOperand != null) {
        if (isFunction(rightOperand)) {
          createErrorAnnotation(holder, rightOperand, PhpBundle.message("function.call.is.not.allowed.here"));
        }
        else if (PhpPsiUtil.isOfType(rightOperand, PhpElementTypes.CLASS_REFERENCE)) {
          highlightInfo(rightOperand.getNode(), PhpHighlightingData.CLASS);
        }
      }
    }

    checkOperatorsArraySupport(expression);
  }

  /**
   * Below PHP 8.0, -, * or / with any operand whose global type is an array is reported, e.g. [1]
   * * 2; the message names the operator text.
   */
  private void checkOperatorsArraySupport(@NotNull BinaryExpression expression) {
    Project project = expression.getProject();
    final PsiElement operation = expression.getOperation();
    boolean level800plus = PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP800);
    if (!level800plus && PhpPsiUtil.isOfType(operation, UNSUPPORTED_OPERATORS_FOR_ARRAYS)
      && StreamEx.of(expression.getLeftOperand(), expression.getRightOperand())
      .map(PhpAnnotatorVisitor::getType)
      .anyMatch(PhpType::isArray)) {
      createErrorAnnotation(holder, expression, PhpBundle.message("arrays.are.not.supported.as.operands.for.0", operation.getText()));
    }
  }

  @Nullable
  private static PhpType getType(@Nullable PsiElement operand) {
    return operand instanceof PhpTypedElement ? ((PhpTypedElement)operand).getGlobalType() : null;
  }

  /**
   * Treats the operand as a call when any of its direct children is a parameter list.
   */
  private static boolean isFunction(@NotNull PsiElement operand) {
    final PsiElement[] children = operand.getChildren();

    for (PsiElement child : children) {
      if (PhpPsiUtil.isOfType(child, PhpElementTypes.PARAMETER_LIST)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Compound assignments such as $a .= 'x' get the same target checks as plain ones through
   * visitPhpAssignmentExpression, which also performs the superclass visit for assignments.
   */
  @Override
  public void visitPhpSelfAssignmentExpression(final SelfAssignmentExpression expression) {
    visitPhpAssignmentExpression(expression);
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    super.visitPhpMultiassignmentExpression(multiassignmentExpression);
    // The first PSI child is the target: an array literal for [...] =, or the list construct.
    PhpPsiElement child = multiassignmentExpression.getFirstPsiChild();
    checkFullSyntaxArrayDestructing(child);
    final List<PhpPsiElement> variables = multiassignmentExpression.getVariables();

    // list() = $x or [] = $x has no targets; the error goes on the array literal if there is one,
    // else on the first child of the multi-assignment.
    if (variables.isEmpty()) {
      createErrorAnnotation(holder, child instanceof ArrayCreationExpression
                                    ? child
                                    : multiassignmentExpression.getFirstChild(), PhpBundle.message("cannot.use.empty.list"));
    }

    for (PhpPsiElement expression : variables) {
      checkIsVariableAssignable(expression);
    }
    // Once any target is keyed, every unkeyed one is an error: in ['a' => $x, $y] = $arr, $y is
    // reported. Empty slots are then checked, as they are only forbidden in the keyed form.
    Collection<PhpPsiElement> keyedEntries = getKeyedEntries(variables);
    if (!keyedEntries.isEmpty()) {
      for (PhpPsiElement variable : variables) {
        if (!keyedEntries.contains(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.mix.keyed.and.unkeyed.array.entries.in.assignments"));
        }
      }
      checkEmptyEntries(multiassignmentExpression, child);
    }

    // The style check starts from the array literal when the target uses [], else from the
    // multi-assignment holding list().
    checkSameArrayStyle(child instanceof ArrayCreationExpression ? child : multiassignmentExpression);
  }

  /**
   * Nested targets must use the same syntax as their parent: list() inside [] or [] inside list()
   * is reported with a fix converting it, and consistently nested groups are checked recursively.
   */
  private void checkSameArrayStyle(PhpPsiElement expression) {
    for (PhpPsiElement child : MultiassignmentExpressionImpl.getChildren(expression)) {
      PsiElement firstChild = child.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwLIST)) {
        if (expression instanceof ArrayCreationExpression) {
          createErrorAnnotation(holder, child, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithArrayQuickFix(child));
        }
        else {
          if (firstChild instanceof ArrayCreationExpression) {
            checkSameArrayStyle((PhpPsiElement)firstChild);
          }
        }
      } else if (firstChild instanceof ArrayCreationExpression) {
        if (!(expression instanceof ArrayCreationExpression)) {
          createErrorAnnotation(holder, firstChild, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithListQuickFix(firstChild));
        }
        else {
          checkSameArrayStyle((PhpPsiElement)firstChild);
        }
      }
    }
  }

  /**
   * Only the first long-syntax array(...) found in the target, ordered by text offset, is
   * reported.
   */
  private void checkFullSyntaxArrayDestructing(PhpPsiElement array) {
    PhpPsiUtil.findChildrenNonStrict(array, ArrayCreationExpression.class).stream()
      .sorted(Comparator.comparingInt(PsiElement::getTextOffset))
      .filter(Predicate.not(ArrayCreationExpression::isShortSyntax))
      .findFirst()
      .ifPresent(c -> createErrorAnnotation(holder, c, PhpBundle.message("array.can.t.be.used.for.array.destructuring.assignment")));
  }

  /**
   * A variable counts as keyed when an ArrayHashElement encloses it before any array literal does,
   * i.e. it is the value of a key => pair at its own level; input order is kept.
   */
  @NotNull
  public static Collection<PhpPsiElement> getKeyedEntries(List<PhpPsiElement> variables) {
    return ContainerUtil.filter(variables, v -> PsiTreeUtil.getParentOfType(v, ArrayHashElement.class, true, ArrayCreationExpression.class) != null);
  }

  private void checkEmptyEntries(MultiassignmentExpression multiassignmentExpression, PhpPsiElement child) {
    // Commas come from the array literal when the target uses [], else from the multi-assignment
    // node.
    Collection<PsiElement> commas =
      Arrays.stream((child instanceof ArrayCreationExpression ? child : multiassignmentExpression)
                      .getNode().getChildren(TokenSet.create(PhpTokenTypes.opCOMMA)))
        .map(ASTNode::getPsi)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    // A comma whose previous non-whitespace sibling is not a PHP element, such as another comma or
    // the opening bracket, closes an empty slot. The error spans from that sibling to the comma,
    // e.g. the ', ,' in ['a' => $x, , 'b' => $y] = $arr.
    for (PsiElement comma : commas) {
      PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(comma, true);
      if (prev == null || prev instanceof PhpPsiElement) {
        continue;
      }
      createErrorAnnotation(holder, TextRange.create(prev.getTextRange().getStartOffset(), comma.getTextRange().getEndOffset()),
                            PhpBundle.message("cannot.use.empty.array.entries.in.keyed.array.assignment"));
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    super.visitPhpVariable(variable);

    // A variable variable such as $$name gets its own coloring; the INFORMATION annotation has no
    // explicit range, so it covers the variable.
    if (VariableImpl.isVariableVariable(variable)) {
      holder
        .newAnnotation(HighlightSeverity.INFORMATION, PhpBundle.message("annotation.variable.variable"))
        .textAttributes(PhpHighlightingData.VAR_VAR)
        .create();
    }
    else { // nested variables don't need to be checked
      // For other variables, a name matching a parameter of the nearest enclosing function gets
      // parameter coloring; the first match is enough.
      final Function fun = (Function)PhpPsiUtil.getParentByCondition(variable, Function.INSTANCEOF);

      if (fun != null) {
        for (Parameter parameter : fun.getParameters()) {
          if (PhpLangUtil.equalsVariableNames(parameter.getNameCS(), variable.getNameCS())) {
            highlightInfo(variable.getNameNode(), PhpHighlightingData.PARAMETER);
            break;
          }
        }
      }
    }

    // $this is always colored. It is an error in a static method, and from PHP 7.1 in a named
    // function that is not a closure; top-level code and closures are not reported.
    if (PhpLangUtil.equalsVariableNames("this", variable.getName())) {
      highlightInfo(variable.getNode(), PhpHighlightingData.THIS_VAR);

      final Function f = PsiTreeUtil.getParentOfType(variable, Function.class);
      boolean level710plus = PhpProjectConfigurationFacade.getInstance(variable.getProject()).getLanguageLevel().isAtLeast(
        PhpLanguageLevel.PHP710);
      if (f instanceof Method && ((Method)f).isStatic() || !(f instanceof Method) && f != null && !f.isClosure() && level710plus) {
        createErrorAnnotation(holder, variable.getNameNode(), PhpBundle.message("using.this.when.not.in.object.context"));
      }
    } else if (PhpLangUtil.equalsVariableNames("GLOBALS", variable.getName())) {
      // From PHP 8.1, $GLOBALS may not be written or taken by reference as a whole: $GLOBALS = []
      // or $x = &$GLOBALS is reported, while $GLOBALS['k'] = 1 passes because its parent is an
      // array expression.
      if (PhpLanguageLevel.current(variable.getProject()).isAtLeast(PhpLanguageLevel.PHP810) &&
          !PhpPsiUtil.isOfType(variable.getParent(), PhpElementTypes.tsARRAY_EXPRESSIONS) &&
          (isReadByRef(variable) || variable.isWriteAccess(true))) {
        createErrorAnnotation(holder, variable.getNameNode(),
                              PhpBundle.message("globals.can.only.be.modified.using.the.globals.name.value.syntax"));
      }
    }
  }

  /**
   * By-reference use: the previous token is &, or an assignment operator whose text contains &, as
   * in =&.
   */
  private static boolean isReadByRef(Variable variable) {
    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(variable, true);
    return PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opBIT_AND) ||
           (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opASGN) && prevSibling.textContains('&'));
  }

  @Override
  public void visitPhpCallableFunction(PhpCallableFunction reference) {
    super.visitPhpCallableFunction(reference);
    // A first-class callable such as strlen(...) is colored like a call.
    highlightFunctionCall(reference);
  }

  /**
   * A first-class callable method such as $o->m(...) gets the null-safe rule first, then the same
   * coloring, abstract-call and access checks as a call.
   */
  @Override
  public void visitPhpCallableMethod(PhpCallableMethod reference) {
    super.visitPhpCallableMethod(reference);
    reportNullSafeOperatorsInFirstClassCallableSyntax(reference);
    PsiElement resolvedElement = reference.resolve();
    highlightMethodReference(reference, resolvedElement);
    reportAbstractMethodCalls(reference, reference.getClassReference(), resolvedElement);
    checkAccessModifiers(reference);
  }

  /**
   * Creating a closure through a null-safe chain, as in $a?->b(...), is an error once null-safe
   * dereferencing is supported; the fixes replace the operator or rewrite the callable as an arrow
   * function.
   */
  private void reportNullSafeOperatorsInFirstClassCallableSyntax(@NotNull PhpCallableMethod reference) {
    if (!PhpLanguageFeature.NULLSAFE_DEREFERENCING.isSupported(reference.getProject())) {
      return;
    }
    PsiElement nullSafeOperator = getNullSafeOperator((PhpBaseMemberReference)reference);
    if (nullSafeOperator != null) {
      createErrorAnnotation(holder, nullSafeOperator, PhpBundle.message("cannot.combine.nullsafe.operator.with.closure.creation"),
                            new PhpReplaceNullSafeInFirstClassCallableQuickFix(nullSafeOperator),
                            new PhpReplaceFirstClassCallableWithArrowFunQuickFix(reference));
    }
  }

  /**
   * Walks from the reference down its chain of class parts and returns the first ? token right
   * after one of them. For $a?->b->c(...): after $a?->b comes ->, no match; one level down the
   * class part is $a, followed by ?, which is returned. Null when the chain ends at a non-member
   * expression.
   */
  @Nullable
  static PsiElement getNullSafeOperator(@NotNull PhpBaseMemberReference memberReference) {
    PhpBaseMemberReference nextReference = memberReference;
    while (nextReference != null) {
      PhpExpression classReference = nextReference.getClassReference();
      PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
      if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.opQUEST)) {
        return sibling;
      }
      nextReference = ObjectUtils.tryCast(classReference, PhpBaseMemberReference.class);
    }
    return null;
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    super.visitPhpFunctionCall(reference);
    // A call without a name is a dynamic call such as $f() or [$obj, 'm']().
    if (StringUtil.isEmpty(reference.getName())) {
      PhpPsiElement name = reference.getFirstPsiChild();
      if (name instanceof Variable) {
        PhpType type = ((Variable)name).getGlobalType();
        // For $f(), the known types, unknown parts removed, must allow a call: a non-empty set
        // without mixed, string, callable, array or plural types whose reference also resolves to
        // nothing is reported with the type shown, e.g. $f = 5; $f();.
        Set<String> types = type.filterUnknown().getTypes();
        if (!types.isEmpty() &&
            !types.contains("\\mixed") &&
            !types.contains("\\string") &&
            !types.contains("\\callable") &&
            !types.contains("\\array") &&
            !types.stream().anyMatch(PhpType::isPluralType) &&
            reference.multiResolve(false).length == 0) {
          createErrorAnnotation(holder, name,
                                PhpBundle.message(
                                  "function.name.must.be.callable.a.string.closure.or.class.implementing.invoke.currently.0",
                                  type.toStringResolved()));
        }
      }
      else if (name instanceof ArrayCreationExpression) {
        // An array callback must have exactly two elements: [$obj, 'm']() passes, [$obj]() or [$a,
        // 'm', 1]() is reported.
        long childrenCount = ArrayCreationExpressionImpl.children((ArrayCreationExpression)name).stream().count();
        if (childrenCount != 2) {
          createErrorAnnotation(holder, name, PhpBundle.message("array.callback.must.have.exactly.two.elements"));
        }
      }
    }
    else {
      // (namespace\)+name
      highlightFunctionCall(reference);
    }
    // Argument-order and default-value checks run for every function call, named or not.
    checkCallParamList(reference);
  }

  /**
   * Predefined function names, matched by exact text, get their own color, other names call
   * coloring; a reference without a name node is skipped.
   */
  private void highlightFunctionCall(@NotNull PhpReference reference) {
    final ASTNode nameNode = reference.getNameNode();

    if (nameNode != null) {
      if (PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS.contains(nameNode.getText())) {
        highlightInfo(nameNode, PhpHighlightingData.PREDEFINED_SYMBOL);
      }
      else {
        highlightInfo(nameNode, PhpHighlightingData.FUNCTION_CALL);
      }
    }
  }

  @Override
  public void visitPhpParameterList(ParameterList list) {
    super.visitPhpParameterList(list);
    // Attribute argument lists skip the spread check, and so does new Foo(...), whose lone ... is
    // reported by visitPhpNewExpression instead.
    if (!(list.getParent() instanceof PhpAttribute)) {
      if (!(list.getParent() instanceof NewExpression) || !hasOnlyVariadicOperator(list)) {
        reportIncompleteSpreadOperators(list, holder);
      }
    }
    // Named-argument work needs an owner that can resolve to functions, such as a call, a new
    // expression or an attribute.
    ParameterListOwner owner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    if (owner == null) {
      return;
    }

    // Each named argument's label and colon are colored; a spread right after the colon, as in
    // f(a: ...$x), is an error.
    for (ParameterListImpl.PhpNamedArgumentPart range : ((ParameterListImpl)list).getNamedArgumentsParts()) {
      highlightInfo(range.getNameIdentifier().getNode(), PhpHighlightingData.NAMED_ARGUMENT);
      final PsiElement colon = range.getColon();
      highlightInfo(colon.getNode(), PhpHighlightingData.NAMED_ARGUMENT);
      PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(colon, true);
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, nextSibling, PhpBundle.message("spread.operator.on.named.arguments.is.forbidden"));
      }
    }

    // The coloring above always runs, but the semantic named-argument checks need a language level
    // with named arguments.
    if (!PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(list.getProject())) {
      return;
    }
    checkNamedArguments(list, owner);
  }

  /**
   * Scans direct children for ... tokens and reports each one not followed by an expression; an
   * error element after it is left alone, as the parser reports it.
   */
  private static void reportIncompleteSpreadOperators(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    PsiElement child = element.getFirstChild();
    while (child != null) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
        PsiElement next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
        if (!(next instanceof PhpExpression) && !(next instanceof PsiErrorElement)) {
          createErrorAnnotation(holder, child, PhpBundle.message("expected.expression.after.spread.operator"));
        }
      }
      child = child.getNextSibling();
    }
  }

  /**
   * Runs only when some argument is named: positional-after-named order first, then duplicate
   * targets, then unknown names.
   */
  private void checkNamedArguments(ParameterList list, ParameterListOwner owner) {
    List<PsiElement> parameters = Arrays.asList(list.getParameters());
    int firstNamedIdentifier = ContainerUtil.indexOf(parameters, (PsiElement p) -> ParameterListImpl.getNameIdentifier(p) != null);
    if (firstNamedIdentifier >= 0) {
      checkPositionalArgumentsAfterNamed(parameters, firstNamedIdentifier);
      Collection<Function> resolvedFunctions = resolveFunctions(owner);
      checkDuplicateNamesNamedArguments(parameters, resolvedFunctions);
      // Parameters of all resolved candidates, as a set.
      Collection<Parameter> functionParameters = resolvedFunctions.stream().flatMap(f -> Arrays.stream(f.getParameters())).collect(Collectors.toSet());
      // Parameters of methods overriding a resolved method in non-trait subclasses that are not
      // already candidate parameters; doc methods and plain functions contribute themselves, which
      // the filter then drops.
      Collection<Parameter> overrridenMethodParameters = resolvedFunctions.stream().flatMap(f -> f instanceof Method && !(f instanceof PhpDocMethod)
            ? overridingMethods((Method)f) : Stream.of(f)).flatMap(f -> Arrays.stream(f.getParameters())).filter(p -> !functionParameters.contains(p)).collect(Collectors.toSet());
      // Unknown names are reported only when something resolved and neither the candidates nor the
      // overriding methods have a variadic parameter, since a variadic parameter collects any
      // named argument.
      if(!resolvedFunctions.isEmpty() && !ContainerUtil.exists(functionParameters, Parameter::isVariadic) &&
         !ContainerUtil.exists(overrridenMethodParameters, Parameter::isVariadic)) {
        checkUnresolvedNamedArguments(parameters, functionParameters, overrridenMethodParameters);
      }
    }
  }

  /**
   * Collects methods overriding the given one, skipping those found in traits; the processor
   * always continues.
   */
  private static Stream<Method> overridingMethods(Method method) {
    Collection<Method> methods = new ArrayList<>();
    PhpClassHierarchyUtils.processOverridingMethods(method, new PhpClassHierarchyUtils.TypedHierarchyMemberProcessor<Method>() {
      @Override
      public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
        if (!subClass.isTrait()) {
          methods.add(member);
        }
          return true;
      }
    });
    return methods.stream();
  }

  /**
   * Resolves the owner's reference non-strictly and keeps only results that are functions or
   * methods; an owner with no reference to resolve yields an empty list.
   */
  public static Collection<Function> resolveFunctions(@Nullable ParameterListOwner owner) {
    PhpReference referenceToResolve = getReferenceToResolve(owner);
    if (referenceToResolve == null) {
      return Collections.emptyList();
    }
    return StreamEx.of(referenceToResolve.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Function.class)
      .collect(Collectors.toSet());
  }

  /**
   * Attributes and new expressions resolve through their class reference; any other owner is used
   * when it is itself a reference, else null.
   */
  public static @Nullable PhpReference getReferenceToResolve(@Nullable ParameterListOwner owner) {
    if (owner instanceof PhpAttribute) {
      return ((PhpAttribute)owner).getClassReference();
    } else if (owner instanceof NewExpression) {
      return ((NewExpression)owner).getClassReference();
    }
    return ObjectUtils.tryCast(owner, PhpReference.class);
  }

  /**
   * Labels are compared case-insensitively against candidate and overriding parameter names: for
   * function f($name), f(Name: 1) passes and f(nme: 1) is reported.
   */
  private void checkUnresolvedNamedArguments(Collection<PsiElement> arguments,
                                             Collection<Parameter> resolvedFunctionParameters,
                                             Collection<Parameter> overrridenMethodparameters) {
    Collection<String> parametersNames = getParametersNames(resolvedFunctionParameters);
    Collection<String> overriddenParametersNames = getParametersNames(overrridenMethodparameters);
    for (PsiElement argument : arguments) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
      if (nameIdentifier != null) {
        String name = nameIdentifier.getText();
        if (!parametersNames.contains(name) &&
            !overriddenParametersNames.contains(name)) {
          createErrorOnNamedArgument(nameIdentifier, PhpBundle.message("unknown.named.parameter", name));
        }
      }
    }
  }

  @NotNull
  private static Collection<String> getParametersNames(Collection<Parameter> resolvedFunctionParameters) {
    Collection<String> parametersNames = resolvedFunctionParameters.stream()
      .map(Parameter::getName)
      .collect(Collectors.toCollection(() -> CollectionFactory.createCaseInsensitiveStringSet()));
    return parametersNames;
  }

  /**
   * Maps each argument, by position, to the parameter it fills and reports a name seen twice, but
   * only on named arguments: for f($a), f(1, a: 2) maps index 0 to a and then a again, so a: is
   * reported.
   */
  private void checkDuplicateNamesNamedArguments(List<PsiElement> arguments, Collection<Function> resolvedFunctions) {
    Set<String> alreadyMappedParameterNames = new HashSet<>();
    for (int i = 0; i < arguments.size(); i++) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments.get(i));
      String nameOfMappedParam = getNameOfMappedParam(resolvedFunctions, arguments, nameIdentifier, i);
      if (nameOfMappedParam != null && !alreadyMappedParameterNames.add(nameOfMappedParam)) {
        if (nameIdentifier != null) {
          String message = PhpBundle.message("named.parameter.overwrites.previous.argument");
          createErrorOnNamedArgument(nameIdentifier, message);
        }
      }
    }
  }

  /**
   * With resolved candidates and no variadic among the mapped parameters, returns the one name all
   * candidates agree on, or null when they disagree or none maps. Otherwise it falls back to the
   * argument's own label, which is null for positional arguments.
   */
  private static @Nullable String getNameOfMappedParam(Collection<Function> resolvedFunctions,
                                                      List<PsiElement> arguments,
                                                      PsiElement nameIdentifier,
                                                      int i) {
    Set<Parameter> mappedParameters = resolvedFunctions.stream()
      .map(f -> PhpParamsInspection.getMappedParam(arguments, Arrays.asList(f.getParameters()), i))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    if(!resolvedFunctions.isEmpty() && !ContainerUtil.exists(mappedParameters, Parameter::isVariadic)) {
      return ContainerUtil.getOnlyItem(ContainerUtil.map2Set(mappedParameters, Parameter::getName));
    } else {
      return nameIdentifier != null ? nameIdentifier.getText() : null;
    }
  }

  /**
   * Maps argument i of a call to a parameter name: its label if named, else the declared parameter
   * at the same index, or null past the end. For parameters ($a, $b) and arguments (1, 2, 3),
   * index 2 gives null.
   */
  public static @Nullable String getNameOfMappedParam(List<PsiElement> arguments, List<Parameter> functionParameters, int i) {
    return getNameOfMappedParam(functionParameters, ParameterListImpl.getNameIdentifier(arguments.get(i)), i);
  }

  private static @Nullable String getNameOfMappedParam(List<Parameter> functionParameters, PsiElement nameIdentifier, int i ) {
    return nameIdentifier != null ? nameIdentifier.getText() :
                         i < functionParameters.size() ? functionParameters.get(i).getName() : null;
  }

  /**
   * The error spans the label and its colon and forces the merged named-argument and error colors
   * onto that range.
   */
  private void createErrorOnNamedArgument(PsiElement nameIdentifier, @Nls String message) {
    TextRange range = getRangeWithColon(nameIdentifier);
    holder.newAnnotation(HighlightSeverity.ERROR, message)
      .range(range)
      .enforcedTextAttributes(getInvalidNamedArgumentTextAttributes())
      .create();
  }

  /**
   * The next non-whitespace sibling of the label is taken as the colon without checking its type;
   * with no sibling the label alone is the range.
   */
  public static @NotNull TextRange getRangeWithColon(PsiElement nameIdentifier) {
    PsiElement colon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
    if (colon == null) {
      TextRange textRange = nameIdentifier.getTextRange();
      return textRange;
    }
    TextRange range = TextRange.create(nameIdentifier.getTextRange().getStartOffset(), colon.getTextRange().getEndOffset());
    return range;
  }

  /**
   * Both attribute sets come from the scheme of the current UI theme and are merged into one.
   */
  private static TextAttributes getInvalidNamedArgumentTextAttributes() {
    EditorColorsScheme theme = EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
    TextAttributes namedArgument = theme.getAttributes(PhpHighlightingData.NAMED_ARGUMENT);
    TextAttributes error = theme.getAttributes(CodeInsightColors.ERRORS_ATTRIBUTES);
    return TextAttributes.merge(namedArgument, error);
  }

  /**
   * Every argument after the first named one must be named: f(a: 1, 2) reports 2.
   */
  private void checkPositionalArgumentsAfterNamed(List<PsiElement> parameters, int firstNamedIdentifier) {
    for (int i = firstNamedIdentifier + 1; i < parameters.size(); i++) {
      if (ParameterListImpl.getNameIdentifier(parameters.get(i)) == null) {
          createErrorAnnotation(holder, parameters.get(i),
                                PhpBundle.message("cannot.use.positional.argument.after.named.argument"));
        }
    }
  }

  private void checkCallParamList(FunctionReference reference) {
    List<PsiElement> callParams = Arrays.asList(reference.getParameters());
    // MAX_VALUE means no unpacking seen yet, so nothing is reported before the first spread. An
    // unpacked argument moves the marker before the comparison, so f(...$a, ...$b) passes while
    // f(...$a, 1) reports 1.
    int lastUnpacked = Integer.MAX_VALUE;
    for (int i = 0; i < callParams.size(); i++) {
      if (PhpPsiUtil.isArgumentUnpacking(callParams.get(i))) {
        lastUnpacked = i;
      }
      if (lastUnpacked < i) {
        createErrorAnnotation(holder, callParams.get(i),
                              PhpBundle.message("cannot.use.positional.argument.after.argument.unpacking"));
      }
    }
    Collection<Function> resolveFunctions = resolveFunctions(reference);
    PsiFile containingFile = reference.getContainingFile();
    // The incompatible-default error covers the whole call and needs every resolved candidate to
    // have such a parameter, so one compatible candidate keeps it silent.
    if (containingFile instanceof PhpFile &&
        !resolveFunctions.isEmpty() &&
        ContainerUtil.all(resolveFunctions, f -> hasOptionalArgumentWithIncompatibleDefaultType((PhpFile)containingFile, f, callParams))) {
      createErrorAnnotation(holder, reference, PhpBundle.message("function.has.parameter.with.incompatible.default.value.type"));
    }
  }

  /**
   * Collects the parameters filled by the arguments; among the others, those whose default is not
   * computable at compile time are tested, and one incompatible default is enough.
   */
  private static boolean hasOptionalArgumentWithIncompatibleDefaultType(PhpFile containingFile,
                                                                        Function f,
                                                                        List<PsiElement> arguments) {
    List<Parameter> declParams = Arrays.asList(f.getParameters());
    Set<Parameter> resolvedParams = IntStream.range(0, arguments.size())
      .mapToObj(i -> PhpParamsInspection.getMappedParam(arguments, declParams, i))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    Project project = f.getProject();
    return declParams.stream()
      .filter(p -> !((ParameterImpl)p).isComputableCompileTimeDefaultValue())
      .filter(p -> !resolvedParams.contains(p))
      .anyMatch(p -> !isDefaultParameterValueCompatibleInCallSiteContainingFile(containingFile, project, p));
  }

  /**
   * Declared and default types are made global, and the strict_types setting of the calling file
   * decides strictness; computable defaults were already filtered out by the caller.
   */
  private static boolean isDefaultParameterValueCompatibleInCallSiteContainingFile(PhpFile containingFile,
                                                                                   Project project,
                                                                                   Parameter p) {
    return isDefaultValueCompatibleWithParameterType(project, p.getDeclaredType().global(project),
                                              ((ParameterImpl)p).getDefaultValueType().global(project),
                                              PhpCodeInsightUtil.isStrictTypes(containingFile), false);
  }

  @Override
  public void visitPhpIsset(PhpIsset issetExpression) {
    super.visitPhpIsset(issetExpression);
    // Each direct child of isset must be a variable, array access or field reference; isset(foo())
    // is reported with a fix converting it to a null check.
    for (PsiElement param : issetExpression.getChildren()) {
      if (!allowedForIssetCheck(param)) {
        createErrorAnnotation(
          holder,
          param,
          PhpBundle.message("isset.only.works.with.variables.and.arrays"),
          new PhpReplaceWithNullCheckQuickFix(issetExpression)
        );
      }
    }
  }

  private static boolean allowedForIssetCheck(PsiElement param) {
    return param instanceof ArrayAccessExpression
           || param instanceof Variable
           || param instanceof FieldReference;
  }

  @Override
  public void visitPhpClassConstantReference(final ClassConstantReference reference) {
    super.visitPhpClassConstantReference(reference);
    final ASTNode constantNameNode = reference.getNameNode();

    // A static class constant reference is colored as a constant, except X::class.
    if (reference.isStatic() && !"class".equalsIgnoreCase(reference.getName())) {
      highlightInfo(constantNameNode, PhpHighlightingData.CONSTANT);
    }
    checkAccessModifiers(reference);
  }

  @Override
  public void visitPhpFieldReference(final FieldReference reference) {
    super.visitPhpFieldReference(reference);
    // Order of work: ?? used for null-safe access, access modifiers, ::class on primitives, then
    // coloring, @property access rules and writes to enum properties.
    checkCorrectNullsafeDereferencing(reference);
    checkAccessModifiers(reference);
    checkClassNameLiteral(reference);

    final PsiElement target = reference.resolve();

    final ASTNode nameNode = reference.getNameNode();

    if (nameNode != null) {
      // A target declared by a doc element such as @property gets magic coloring; a name that
      // belongs to a variable variable is left alone, and X::class is not colored as a field.
      if (target instanceof PhpDocPsiElement) {
        highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
      }
      else {
        final PsiElement parent = nameNode.getPsi().getParent();
        if (!(parent instanceof Variable && VariableImpl.isVariableVariable((Variable)parent))) {
          if (!FieldReferenceImpl.isClassNameLiteral(reference)) {
            highlightInfo(nameNode, reference.getReferenceType().isStatic() ? PhpHighlightingData.STATIC_FIELD :
                                    getInstanceFieldHighlightingData(ObjectUtils.tryCast(target, Field.class)));
          }
        }
      }
    }

    // Resolved fields are grouped into runs of adjacent results from the same class. Only when all
    // fall into one run is a non-abstract field picked for the @property-read and -write rules;
    // otherwise null is passed and those rules do nothing.
    List<List<Field>> fields = StreamEx.of(reference.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Field.class)
      .groupRuns((f, s) -> f.getContainingClass() == s.getContainingClass())
      .collect(Collectors.toList());
    List<Field> unambiguousFields = ContainerUtil.getOnlyItem(fields);
    Field resolvedTarget = unambiguousFields != null ? ContainerUtil.find(unambiguousFields, f -> !f.isAbstract()) :
                           null;
    checkDocPropertyAccess(reference, resolvedTarget);

    // A local write to a property of an enum value, as in $suit->name = 'x', is an error.
    if (VariableImpl.isLocalWriteAccess(reference)) {
      PhpExpression classReference = reference.getClassReference();
      if (classReference != null) {
        if (isEnum(classReference.getProject(), classReference.getGlobalType())) {
          createErrorAnnotation(holder, reference, PhpBundle.message("enum.properties.are.immutable"));
        }
      }
    }
  }

  private void checkDocPropertyAccess(FieldReference reference, PsiElement target) {
    if (target instanceof PhpDocProperty) {
      final PsiElement parent = reference.getParent();

      CharSequence nameCS = ((PhpDocTag)target.getParent()).getNameCS();
      if (nameCS.equals("@property-read")) {
        // Writes to a read-only property: direct assignment, assignment to an element as in
        // $o->p['k'] = 1, and postfix ++ or --.
        if (parent instanceof ArrayAccessExpression && parent.getParent() instanceof AssignmentExpression &&
            ((AssignmentExpression)parent.getParent()).getVariable() == reference.getParent() ||
            parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == reference ||
            parent instanceof UnaryExpression &&
            PhpTokenTypes.tsUNARY_POSTFIX_OPS.contains(PsiUtilCore.getElementType(((UnaryExpression)parent).getOperation()))) {
          if (isFieldAccessLocal(reference)) return;

          createErrorAnnotation(holder, reference, PhpBundle.message("property.read"));
        }
      }
      else if (nameCS.equals("@property-write")) {
        // For a write-only property anything but being the target of a plain = counts as a read; a
        // compound assignment such as $o->p .= 'x' reads too.
        if (!(parent instanceof AssignmentExpression) ||
            ((AssignmentExpression)parent).getVariable() != reference ||
            parent instanceof SelfAssignmentExpression) {
          if (isFieldAccessLocal(reference)) return;

          createErrorAnnotation(holder, reference, PhpBundle.message("property.write"));
        }
      }
    }
  }

  /**
   * $x::class is an error when the type of $x is known and consists only of primitive types, e.g.
   * $x = 5; $x::class; empty, mixed and object-compatible types are accepted.
   */
  private void checkClassNameLiteral(@NotNull FieldReference reference) {
    if (FieldReferenceImpl.isClassNameLiteral(reference)) {
      PhpExpression classReference = reference.getClassReference();
      if (classReference != null) {
        final PhpType type = classReference.getGlobalType();
        if (!type.isEmpty() && !PhpType.MIXED.equals(type) && !PhpType.isSubType(PhpType.OBJECT, type) &&
            type.filterPrimitives().isEmpty()) {
          createErrorAnnotation(holder, reference, PhpBundle.message("cannot.use.class.on.primitive.type"));
        }
      }
    }
  }

  /**
   * Local when the class part is $this, or when its type text, made fully qualified, equals the
   * FQN of the enclosing class; the text of a union type never equals a single FQN.
   */
  private static boolean isFieldAccessLocal(FieldReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return false;

    if (classReference instanceof Variable && "this".contentEquals(((Variable)classReference).getNameCS())) {
      return true;
    }

    PhpClass containingClass = PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    return containingClass != null &&
           PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(classReference.getType().toString()), containingClass.getFQN());
  }

  @Override
  public void visitPhpMethodReference(final MethodReference reference) {
    super.visitPhpMethodReference(reference);
    checkCorrectNullsafeDereferencing(reference);
    final PsiElement resolvedElement = reference.resolve();
    highlightMethodReference(reference, resolvedElement);
    PhpExpression classReference = reference.getClassReference();
    // A direct __clone() call is reported and ends all other checks for the reference; names
    // inside use statements and parent::__clone() are exempt.
    if (PhpLangUtil.equalsFunctionNames("__clone", reference.getNameCS()) && classReference != null &&
        // use statements are not direct calls
        !(classReference.getParent() instanceof PhpUse) &&
        // 'parent::__clone()' is allowed
        !PhpLangUtil.equalsClassNames("parent", classReference.getName())) {
      final ASTNode nameNode = reference.getNameNode();
      // Without a name node there is nothing to mark, and the remaining checks are skipped as
      // well.
      if (nameNode == null) return;
      createErrorAnnotation(holder, nameNode, PhpBundle.message("an.object.s.clone.method.cannot.be.called.directly"));
      return;
    }

    reportAbstractMethodCalls(reference, classReference, resolvedElement);
    checkAccessModifiers(reference);
    checkCallParamList(reference);
  }

  /**
   * Only static-form calls through a class reference, such as X::m() or parent::m(), are checked,
   * and not those inside trait use rules. Every resolve result must qualify for the error, and its
   * message names the single resolved method and its class.
   */
  private void reportAbstractMethodCalls(PhpReference reference, PhpExpression classReference, PsiElement resolvedElement) {
    if (!(classReference instanceof ClassReference) || reference.getParent() instanceof PhpTraitUseRule) {
      return;
    }
    Method containingMethod = PhpPsiUtil.getParentByCondition(reference, true, Method.INSTANCEOF, PhpNamespace.INSTANCEOF);
    Collection<PsiElement> results = ContainerUtil.map(reference.multiResolve(false), r -> r.getElement());
    if (!results.isEmpty() && ContainerUtil.and(results, r -> isAvailableForCallAbstractMethodInsideHierarchy((ClassReference)classReference, r, containingMethod))) {
      PhpClass resolvedMethodContainingClass = resolvedElement instanceof Method ? ((Method)resolvedElement).getContainingClass() : null;
      if (resolvedMethodContainingClass != null) {
        createErrorAnnotation(holder, reference, PhpBundle
          .message("cannot.call.abstract.method.0.1", resolvedMethodContainingClass.getName(), ((Method)resolvedElement).getName()));
      }
    }
  }

  private void highlightMethodReference(@NotNull PhpReference reference, @Nullable PsiElement resolvedElement) {
    if (resolvedElement instanceof PhpDocPsiElement) {
      highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
    }
    else {
      PhpBaseMemberReference baseMemberReference = ObjectUtils.tryCast(reference, PhpBaseMemberReference.class);
      boolean isStatic = baseMemberReference != null && baseMemberReference.isStatic();

      highlightInfo(reference.getNameNode(),
                    isStatic ? PhpHighlightingData.STATIC_METHOD_CALL :
                    getInstanceMethodHighlightingData(ObjectUtils.tryCast(resolvedElement, Method.class)));
    }
  }

  /**
   * Returns true when calling r through the class reference should be reported. Non-abstract
   * targets and abstract methods of traits never are; a special class name such as parent used
   * from a non-static method of an abstract subclass is allowed; otherwise the method must lie in
   * the hierarchy of the referenced class.
   */
  private static boolean isAvailableForCallAbstractMethodInsideHierarchy(ClassReference classReference,
                                                                         PsiElement r, Method containingMethod) {
    if (!(r instanceof Method) || !((Method)r).isAbstract()) {
      return false;
    }
    PhpClass containingClass = ((Method)r).getContainingClass();
    if (containingClass != null) {
      if (containingClass.isTrait()) {
        return false;
      }

      if (PhpLangUtil.isClassNameSpecial(classReference.getName())) {
        // abstract methods may be called through special class names from non-static methods of abstract subclasses
        if (containingMethod != null && !containingMethod.isStatic()) {
          PhpClass referenceContainingClass = containingMethod.getContainingClass();
          if (PhpClassHierarchyUtils.isSuperClass(containingClass, referenceContainingClass, false, false) && referenceContainingClass.isAbstract()) {
            return false;
          }
        }
      }
    }

    return isInsideClassHierarchyWithoutMixins(classReference, (Method)r);
  }

  /**
   * True if any class the reference strictly resolves to has the method in its hierarchy; the
   * processor stops at the first match and the loop stops after it.
   */
  private static boolean isInsideClassHierarchyWithoutMixins(ClassReference classReference, Method method) {
    Ref<Boolean> res = new Ref<>(false);
    for (PhpClass phpClass : classReference.multiResolveStrict(PhpClass.class)) {
      if (res.get())
        break;

      PhpClassHierarchyUtils.processMethods(phpClass, phpClass, (member, subClass, baseClass) -> {
        if (member == method) {
          res.set(true);
          return false;
        }
        return true;
      }, false, false);
    }
    return res.get();
  }

  /**
   * Typing ?? where ?-> was meant leaves a ?? token right after the class part of a member
   * reference; it is reported with a fix that replaces it by ?.
   */
  private void checkCorrectNullsafeDereferencing(MemberReference reference) {
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(reference.getClassReference(), true);
    if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.opCOALESCE)) {
      createErrorAnnotation(holder, sibling, PhpBundle.message("incorrect.null.safe.operator"), PhpReplaceWithQuestionQuickFix.INSTANCE);
    }
  }

  /**
   * An unresolved method is colored as public.
   */
  private static TextAttributesKey getInstanceMethodHighlightingData(@Nullable Method method) {
    PhpModifier.Access access = method != null ? method.getAccess() : PhpModifier.Access.PUBLIC;
    switch (access) {
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_METHOD_CALL;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_METHOD_CALL;
      default:
        return PhpHighlightingData.INSTANCE_METHOD_CALL;
    }
  }

  private void checkAccessModifiers(PhpReference reference) {
    if (reference instanceof PhpBaseMemberReference) {
      checkAccessModifiers((PhpBaseMemberReference)reference);
    }
  }

  /**
   * Computes the access violation of one resolved member; PUBLIC means nothing to report. For a
   * protected method called from an unrelated class, the context grants only public access, which
   * is weaker than protected, so the result carries protected, public, and the magic method name
   * when one covers the call.
   */
  @NotNull
  private static PhpResolvedElementAccessDescriptor resolveAccess(@NotNull PhpBaseMemberReference reference, PhpClassMember resolvedMember) {
    PhpExpression classReference = reference.getClassReference();
    // Without a class part there is no calling context to compare, so the member counts as
    // accessible.
    if (classReference == null) {
      return PhpResolvedElementAccessDescriptor.PUBLIC;
    }
    PhpClass declaringClass = resolvedMember.getContainingClass();
    PhpModifier.Access access = resolvedMember.getModifier().getAccess();

    Collection<PhpClass> current = resolveCurrentScope(reference, access);
    // The access the scope classes grant for a member of this name in the declaring class.
    PhpModifier.Access accessibleInContextAccess = getStrictestAccessibleInContextReferenceAccess(reference, declaringClass, current);

    if (accessibleInContextAccess.isWeakerThan(access)) {
      String magicName = null;
      // The relevant magic method is __call or __callStatic for calls and __set or __get for field
      // writes and reads; constant references leave it null.
      if (reference instanceof MethodReference || reference instanceof PhpCallableMethod) {
        magicName = reference.isStatic() ? "__callStatic" : "__call";
      }
      else if (reference instanceof FieldReference) {
        magicName = ((FieldReference)reference).isWriteAccess() ? "__set" : "__get";
      }

      // A magic method on the declaring class turns the error into a weak warning; failing that,
      // the scope classes are tried under the narrower rules of hasMagic.
      boolean hasMagic = declaringClass != null && PhpCodeInsightUtil.hasMagicMethod(declaringClass.getType(), PhpIndex.getInstance(resolvedMember.getProject()), magicName);

      if (!hasMagic && !current.isEmpty()) {
        String finalMagicName = magicName;
        hasMagic = ContainerUtil.exists(current, c -> hasMagic(reference, resolvedMember, classReference, c, finalMagicName));
      }

      // This bail-out comes after the magic lookup, so for $this it overrides any magic result.
      if (PhpLangUtil.isThisReference(classReference) && !foundInNativeInferredType(reference, resolvedMember)) {
        // a $this member that is not found through the naive $this type is not reported here
        return PhpResolvedElementAccessDescriptor.PUBLIC;
      }

      return new PhpResolvedElementAccessDescriptor(access, accessibleInContextAccess, hasMagic ? magicName : null);
    }
    return PhpResolvedElementAccessDescriptor.PUBLIC;
  }

  /**
   * A reference with a missing or empty name is skipped. Each strictly resolved member yields a
   * descriptor, and the one with the highest member access level is reported: as a weak warning
   * naming the magic method if any, else as an error with a fix that changes the access.
   */
  private void checkAccessModifiers(@NotNull PhpBaseMemberReference reference) {
    ASTNode nameNode = reference.getNameNode();
    if (nameNode == null || nameNode.getTextLength() == 0) {
      return;
    }
    Collection<PhpClassMember> resolvedMembers = reference.multiResolveStrict(PhpClassMember.class);

    PhpResolvedElementAccessDescriptor resolvedAccess = resolvedMembers.stream()
      .map(e -> resolveAccess(reference, e))
      .max(Comparator.comparingInt((PhpResolvedElementAccessDescriptor e) -> e.myResolvedElementAccess.getLevel()))
      .orElse(null);

    if (resolvedAccess != null && !resolvedAccess.myResolvedElementAccess.isPublic()) {
      if (resolvedAccess.myResolvedClassMagicMethodName != null) {
        holder.newAnnotation(
            HighlightSeverity.WEAK_WARNING,
            PhpBundle.message("member.has.0.access.but.class.has.magic.method.1", resolvedAccess.myResolvedElementAccess, resolvedAccess.myResolvedClassMagicMethodName)
          )
          .range(nameNode)
          .create();
      } else if (!isMockeryReferenceWithAllowProtectedCall(reference, resolvedMembers, resolvedAccess)) {
        holder.newAnnotation(
            HighlightSeverity.ERROR,
            PhpBundle.message("member.has.0.access", resolvedAccess.myResolvedElementAccess)
          )
          .range(nameNode)
          .withFix(new PhpAdjustMemberAccessFix(reference, resolvedAccess.myAccessibleInContextAccess))
          .create();
      }
    }
  }

  /**
   * Protected calls are tolerated when one resolved member belongs to a class named mockery and
   * the mock is set up locally to allow protected calls.
   */
  private static boolean isMockeryReferenceWithAllowProtectedCall(@NotNull PhpBaseMemberReference reference,
                                                                  Collection<PhpClassMember> resolvedMembers,
                                                                  PhpResolvedElementAccessDescriptor resolvedAccess) {
    return reference instanceof MethodReference &&
           resolvedAccess.myResolvedElementAccess.isProtected() &&
           ContainerUtil.exists(resolvedMembers, m -> "mockery".equalsIgnoreCase(m.getContainingClass().getName())) &&
           PhpMockeryInvalidMockingMethodInspection.isInitialisedLocallyWithAllowingProtectedCall(reference, new Ref<>(false));
  }

  /**
   * True when resolving with the AST-only $this type finds the same element.
   */
  private static boolean foundInNativeInferredType(PhpBaseMemberReference reference,
                                                   PsiElement resolvedElement) {
    return reference.resolveGlobal(NAIVE_THIS_TYPE_PROVIDER).contains(resolvedElement);
  }

  /**
   * Computes actual element access level depending on the current scope context, so it might return protected/private on public members.
   */
  @NotNull
  public static PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@NotNull PhpReference reference,
                                                                                  @Nullable PhpClass declaringClass,
                                                                                  @NotNull Collection<PhpClass> currentClasses) {
    // Applies the per-class rule to each scope class and keeps the lowest access level; with no
    // scope class the result is PUBLIC.
    return currentClasses.stream()
      .map(c -> getStrictestAccessibleInContextReferenceAccess(declaringClass, c, reference.getName()))
      .min(Comparator.comparingInt(PhpModifier.Access::getLevel))
      .orElse(PhpModifier.Access.PUBLIC);
  }

  /**
   * The class part must be $this or the scope class's own name, and the reference must not sit
   * inside that magic method itself: a private property read inside __get does not count as
   * covered by __get.
   */
  private static boolean hasMagic(PhpBaseMemberReference reference,
                                  PsiElement resolvedElement,
                                  PhpExpression classReference,
                                  PhpClass current,
                                  String magicName) {
    String classReferenceName = classReference.getName();
    if (!PhpLangUtil.isThisReference(classReferenceName) && !PhpLangUtil.equalsClassNames(classReferenceName, current.getNameCS())) {
      return false;
    }

    Method currentMethod = PsiTreeUtil.getParentOfType(reference, Method.class);
    if (currentMethod != null && PhpLangUtil.equalsMethodNames(magicName, currentMethod.getNameCS())) {
      return false;
    }

    return PhpCodeInsightUtil.hasMagicMethod(current.getType(), PhpIndex.getInstance(resolvedElement.getProject()), magicName);
  }

  /**
   * Evaluates actual class scope context for the given reference.
   * If the reference is inside a closure, the current scope is the class bound to the closure, if any.
   */
  @NotNull
  public static Collection<PhpClass> resolveCurrentScope(PhpReference reference, PhpModifier.Access access) {
    // For a reference inside a closure, classes bound through bind or bindTo, non-primitive types
    // only, are narrowed by extendedResolve2 and returned when any remain.
    com.jetbrains.php.lang.psi.elements.Function parentFunction =
      PhpPsiUtil.getParentByCondition(reference, com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
    if (parentFunction != null && parentFunction.isClosure()) {
      PhpIndex index = PhpIndex.getInstance(reference.getProject());

      Set<PhpClass> classes =
        getClosureBoundType(parentFunction, true).global(reference.getProject()).filterPrimitives().getTypes().stream()
          .flatMap(s -> index.getAnyByFQN(s).stream())
          .collect(Collectors.toSet());

      List<PhpClass> closureBoundClasses = (List<PhpClass>)PhpReferenceImpl.extendedResolve2(reference, classes);

      if (!closureBoundClasses.isEmpty()) {
        return closureBoundClasses;
      }
    }

    // Otherwise the enclosing class is the scope, so at most one class is returned.
    PhpClass current = PhpClassImpl.getContainingClass(reference);
    if (current == null && access != PhpModifier.Access.PUBLIC) {
      // outside of a class, non-public members are checked against the class of $this
      current = resolveThis(reference);
    }

    return current != null ? Collections.singleton(current) : Collections.emptyList();
  }

  /**
   * Evaluates a bound type for the closure element through bindTo/bind.
   */
  @NotNull
  public static PhpType getClosureBoundType(com.jetbrains.php.lang.psi.elements.Function function, boolean searchForScope) {
    // Two shapes are recognized: a closure passed directly as an argument of a bind call, and a
    // closure assigned to a variable that is rebound later. With searchForScope the scope argument
    // is read, otherwise the new $this argument.
    PsiElement expression = function.getParent();
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.CLOSURE)) {
      PsiElement parent = expression.getParent();
      if (parent instanceof ParameterList) {
        return getReboundScopeType((MethodReference)PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance),
                                   expression, searchForScope);
      }
      else if (parent instanceof AssignmentExpression) {
        PhpPsiElement variable = ((AssignmentExpression)parent).getVariable();
        if (((AssignmentExpression)parent).getValue() == expression && variable instanceof Variable) {
          return getClosureBoundClassesFromVariableUsage((Variable)variable, searchForScope);
        }
      }
    }

    return PhpType.EMPTY;
  }

  @NotNull
  private static PhpType getClosureBoundClassesFromVariableUsage(Variable variable, boolean searchForScope) {
    // Follows the control flow after the assignment and collects bound types from later reads of
    // the same variable, either as an argument, Closure::bind($fn, ...), or as the target of
    // $fn->bindTo(...); a later write to the variable ends the walk.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (instruction == null) {
      return PhpType.EMPTY;
    }
    CharSequence variableName = instruction.getVariableName();

    PhpType res = new PhpType();

    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (!PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
          return true;
        }
        if (instruction.getAccess().isWrite()) {
          return false; // finish processing instructions and do not contribute
        }

        PsiElement parent = instruction.getAnchor().getParent();
        if (parent instanceof ParameterList) {
          res.add(getReboundScopeType((MethodReference)PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance), variable,
                                      searchForScope));
        }
        else if (parent instanceof MethodReference && ((MethodReference)parent).getClassReference() == instruction.getAnchor()) {
          res.add(getReboundScopeType((MethodReference)parent, variable, searchForScope));
        }
        return super.processAccessVariableInstruction(instruction);
      }
    });

    return res;
  }

  /**
   * Picks the argument of a bind call that supplies the new $this or the scope: for static
   * Closure::bind($fn, $obj, X::class) index 1 or 2, for $fn->bindTo($obj, X::class) on the same
   * closure index 0 or 1; any other call gives null.
   */
  @Nullable
  private static PsiElement getReboundArgument(MethodReference methodReference,
                                               @Nullable PsiElement originalClassReference,
                                               boolean searchForScope) {
    if (PhpLangUtil.equalsMethodNames("bind", methodReference.getName()) || PhpLangUtil.equalsMethodNames("bindTo", methodReference.getName())) {
      PhpExpression classReference = methodReference.getClassReference();
      if (classReference instanceof ClassReference && methodReference.isStatic() &&
          PhpLangUtil.equalsClassNames("\\Closure", ((ClassReference)classReference).getFQN())) {
        return methodReference.getParameter(searchForScope ? 2 : 1);
      }
      else if (originalClassReference != null &&
               PhpPsiUtil.areElementsEquivalent(PhpPsiUtil.unparenthesize(originalClassReference), PhpPsiUtil.unparenthesize(classReference))) {
        return methodReference.getParameter(searchForScope ? 1 : 0);
      }
    }
    return null;
  }

  /**
   * A class name the data-flow analyzer infers statically from the argument wins; otherwise the
   * argument's own type is used, and a missing or untyped argument gives an empty type.
   */
  @NotNull
  private static PhpType getReboundScopeType(@Nullable MethodReference methodReference,
                                             @Nullable PsiElement originalClassReference, boolean searchForScope) {
    PsiElement parameter =
      methodReference != null ? getReboundArgument(methodReference, originalClassReference, searchForScope) : null;

    if (parameter == null) {
      return PhpType.EMPTY;
    }

    String inferredStaticClassName = PhpTypeConditionDFAnalyzer.inferClassName(parameter);
    if (inferredStaticClassName != null) {
      return new PhpType().add(inferredStaticClassName);
    }

    if (parameter instanceof PhpTypedElement) {
      return ((PhpTypedElement)parameter).getType();
    }

    return PhpType.EMPTY;
  }

  /**
   * Gets strictest access to the method which is accessible in the current class
   *
   * @param declaringClass Class in which method declared
   * @param current        The class in which access check happens
   * @param methodName     The name of the method whose access is being inspected
   * @return strictest access accessible in current class context
   */
  @NotNull
  private static PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@Nullable PhpClass declaringClass, @Nullable PhpClass current, @Nullable String methodName) {
    // Returns the strictest access the context class may use on members of the declaring class:
    // PUBLIC with no context; PRIVATE in the same class or when the declaring class is unknown;
    // then the trait rules; then PROTECTED for related classes and PUBLIC otherwise.
    if (current == null) return PhpModifier.Access.PUBLIC;

    if (declaringClass == null || PhpClassHierarchyUtils.classesEqual(current, declaringClass)) {
      return PhpModifier.Access.PRIVATE;
    }
    // When a trait is involved, private access holds only if each side is a trait or uses the
    // other; every other combination gets protected.
    if (current.isTrait() || declaringClass.isTrait()) {
      // TODO Check if actually, private refs is accessible between only one trait and it's user class
      if ((current.isTrait() || PhpClassHierarchyUtils.isMyTrait(current, declaringClass, null)) &&
          (declaringClass.isTrait() || PhpClassHierarchyUtils.isMyTrait(declaringClass, current, null))) {
        return PhpModifier.Access.PRIVATE;
      }
      return PhpModifier.Access.PROTECTED;
    }

    // Plain classes: protected when related by inheritance in either direction, by a common super
    // or through a trait, else public only.
    return protectedAccessAccessibleInContext(declaringClass, current, methodName) ? PhpModifier.Access.PROTECTED : PhpModifier.Access.PUBLIC;
  }

  /**
   * Checks if class methods is accessible in the given context
   *
   * @param declaringClass Class in which method declared
   * @param current        The class in which access check happens
   * @param methodName     The name of the method whose access is being inspected
   * @return true if protected members of {@code declaringClass} are accessible from {@code current}
   */
  private static boolean protectedAccessAccessibleInContext(@NotNull PhpClass declaringClass, @NotNull PhpClass current, @Nullable String methodName) {
    // assume inheritance case
    if (PhpClassHierarchyUtils.isSuperClass(declaringClass, current, true)) {
      return true;
    }
    // assume closure inside a method of subclass
    if (PhpClassHierarchyUtils.isSuperClass(current, declaringClass, true)) {
      return true;
    }
    // assume siblings case (children of the common parent), considering that protected method maybe overridden in the subclass
    boolean isSibling = hasCommonSuper(declaringClass, current, methodName);
    if (isSibling) {
      return true;
    }
    // assume trait case, when we trying to access method of declaringClass in a trait
    if (current.isTrait() && !declaringClass.isTrait()) {
      // A trait can reach protected members of the declaring class when some class using the trait
      // inherits from that class.
      final Collection<PhpClass> usages = PhpIndex.getInstance(declaringClass.getProject()).getTraitUsages(current);
      return usages.stream().anyMatch(usage -> PhpClassHierarchyUtils.isSuperClass(declaringClass, usage, true));
    }

    return false;
  }

  /**
   * Checks if {@code current} class has the same super as {@code declaringClass}
   *
   * @param declaringClass A class with some method
   * @param current        An class which has access to the method of {@code declaringClass}
   * @return true if {@code current} class has the same (by class or by method name) super as {@code declaringClass}
   */
  private static boolean hasCommonSuper(@NotNull PhpClass declaringClass, @NotNull PhpClass current, @Nullable String methodName) {
    // A one-element array is the flag the lambda sets. The walk over the supers of current stops
    // at the first one that is also a super of the declaring class or that declares a method of
    // the given name.
    final boolean[] commonSuper = {false};
    PhpClassHierarchyUtils.processSuperClasses(current, true, true, superClass -> {
      // assumption: if method is overridden in the subclass we can access the "parent" protected method
      if (PhpClassHierarchyUtils.isSuperClass(superClass, declaringClass, true) || (methodName != null && superClass.findMethodByName(methodName) != null)) {
        commonSuper[0] = true;
        return false;
      }
      return true;
    });
    return commonSuper[0];
  }

  @Nullable
  public static PhpClass resolveThis(@NotNull PsiElement position) {
    PhpNamedElement aThis = ContainerUtil.getFirstItem(VariableImpl.collectDeclarations(position, false, "this"));

    if (aThis instanceof PhpDocVariable) {
      PhpDocType typeRef = PhpPsiUtil.getChildByCondition(aThis.getParent(), PhpDocType.INSTANCEOF);

      if (typeRef != null) {
        return (PhpClass) typeRef.resolve();
      }
    }

    return null;
  }

  @Override
  public void visitPhpFile(PhpFile file) {
    super.visitPhpFile(file);

    // File-level checks: the file's own control flow, duplicate declarations and imports found by
    // a fresh walker, then consistent namespace syntax.
    checkControlFlow(file);

    file.accept(new PhpDeclarationDuplicateCheckerVisitor());

    GroupStatement groupStatement = PhpPsiUtil.getChildByCondition(file, GroupStatement.INSTANCEOF);
    checkNamespaceSyntax(groupStatement);
  }

  /**
   * The first namespace decides the expected syntax; each later one using the other form is
   * reported on its first token, e.g. namespace A; followed by namespace B { }.
   */
  private void checkNamespaceSyntax(GroupStatement groupStatement) {
    if (groupStatement != null) {
      PsiElement[] children = groupStatement.getChildren();
      Boolean isBraced = null;
      for (PsiElement child : children) {
        if (child instanceof PhpNamespace) {
          PhpNamespace namespace = (PhpNamespace) child;
          String text =
            PhpBundle.message("multiple.namespaces.in.a.file.should.use.same.preferably.braced.syntax");
          if (isBraced == null) {
            isBraced = namespace.isBraced();
          }
          if (isBraced != namespace.isBraced()) {
            createErrorAnnotation(holder, namespace.getFirstChild(), text);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpClassReference(ClassReference classReference) {
    super.visitPhpClassReference(classReference);

    final String referenceText = classReference.getText();
    // self, parent and static in any case are colored as keywords; references resolving through an
    // import alias are colored as aliases; other class parts of member references get class
    // coloring.
    if ("self".equalsIgnoreCase(referenceText) ||
        "parent".equalsIgnoreCase(referenceText) ||
        "static".equalsIgnoreCase(referenceText)) {

      highlightInfo(classReference.getNode(), PhpHighlightingData.KEYWORD);
    } else if (PhpTargetElementEvaluator.getElementByReference(classReference) != null) {
      highlightInfo(classReference.getNameNode(), PhpHighlightingData.ALIAS_REFERENCE);
    } else {
      final PsiElement parent = classReference.getParent();
      final IElementType parentType = PsiUtilCore.getElementType(parent);
      if (parent != null && (
        parentType == PhpElementTypes.METHOD_REFERENCE || parentType == PhpElementTypes.FIELD_REFERENCE || parentType == PhpElementTypes.CLASS_CONSTANT_REFERENCE
      )) {
        highlightInfo(classReference.getNameNode(), PhpHighlightingData.CLASS);
      }
    }

    // static inside a class constant, e.g. const A = static::B;, is an error; the parent search
    // looks for a constant field.
    if ("static".equalsIgnoreCase(referenceText)) {
      // look for an enclosing compile-time constant declaration
      PsiElement element = PhpPsiUtil.getParentByCondition(classReference, element1 ->
        element1 instanceof Field && ((Field) element1).isConstant());
      if (element != null) {
        createErrorAnnotation(holder, classReference.getNode(), PhpBundle.message("static.is.not.allowed.in.compile.time.constants"));
      }
    }
  }

  @Override
  public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
    super.visitPhpNamespaceReference(reference);

    // Only the first reference of a namespace reference is tested; if it resolves through an
    // alias, the first child is colored as an alias.
    final PsiReference firstReference = ArrayUtil.getFirstElement(reference.getReferences());
    if (firstReference != null && PhpTargetElementEvaluator.getElementByReference(firstReference) != null) {
      highlightInfo(reference.getFirstChild().getNode(), PhpHighlightingData.ALIAS_REFERENCE);
    }
  }

  @Override
  public void visitPhpUseList(PhpUseList useList) {
    super.visitPhpUseList(useList);

    // Allowed places for use: a function (closure variables), a class (trait imports), or a
    // statement group directly inside the file or a namespace; any other place is reported.
    PsiElement parent = useList.getParent();
    PsiElement grandParent = parent != null ? parent.getParent() : null;

    if (!(parent instanceof Function || parent instanceof PhpClass || parent instanceof GroupStatement) ||
         (parent instanceof GroupStatement && !(grandParent instanceof PhpFile || grandParent instanceof PhpNamespace))) {
      createErrorAnnotation(holder, useList,
                            PhpBundle.message("the.use.keyword.must.be.declared.in.the.outermost.scope.of.a.file.the.global.scope.or.inside.namespace.declarations"));
    } else {
      // trait import or variable import into closure or group-use or (non-group)-use on top level
      if (!(parent instanceof Function || parent instanceof PhpClass)) {
        // Below PHP 7.2 a trailing comma in a top-level or namespace-level import is an error;
        // trait and closure use lists are not checked here.
        if (!PhpProjectConfigurationFacade.getInstance(useList.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP720)) {
          final PsiElement trailingComma = PhpUseListImpl.getTrailingComma(useList);
          if (trailingComma != null) {
            createErrorAnnotation(holder, trailingComma, PhpBundle.message("trailing.comma.is.not.allowed"));
          }
        }
      }
    }

    // In a closure use clause each variable may appear once, compared by exact name, and may not
    // be $this or a superglobal; a duplicate gets a fix that removes it.
    if (parent instanceof Function && ((Function) parent).isClosure()) {
      Set<String> usedVariableNames = new THashSet<>();
      for (Variable variable : PhpPsiUtil.<Variable>getChildren(useList, Variable.INSTANCEOF)) {
        if (!usedVariableNames.add(variable.getName())) {
          createErrorAnnotation(holder, variable, PhpBundle.message("duplicate.variable.0", variable.getText()),
                                new PhpRemoveVariableIntention(variable));
        }
        if (!canBeUsedAsLexicalVariable(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.use.0.as.lexical.variable", variable.getName()));
        }
      }
    }
  }

  /**
   * All variable names can be used in lexical variables in closures except '$this' and super globals.
   */
  public static boolean canBeUsedAsLexicalVariable(@NotNull Variable variable) {
    // True for every name except this and the superglobals.
    String variableName = variable.getName();
    return !("this".equals(variableName) || PhpLangUtil.isSuperGlobal(variableName));
  }

  @Override
  public void visitPhpUse(PhpUse expression) {
    super.visitPhpUse(expression);

    // The search stops at functions, so a closure's use clause inside a method finds no containing
    // class here.
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(expression, true, PhpClass.INSTANCEOF, Function.INSTANCEOF);

    PhpReference reference = expression.getTargetReference();
    if (reference != null) {
      // A name starting with a backslash inside a group use, as in use A\{\B};, is reported.
      if (reference.getImmediateNamespaceName().startsWith("\\")) {
        if (PhpPsiUtil.getParentByCondition(expression, true, PhpUseImpl.USE_BRACES_CONDITION, PhpUseList.INSTANCEOF) != null) {
          createErrorAnnotation(holder, reference, PhpBundle.message("absolute.reference.is.not.allowed"));
        }
      }

      PsiElement resolvedElement = reference.resolve();
      if (resolvedElement instanceof PhpClass) {
        PhpClass resolvedClass = (PhpClass) resolvedElement;
        final boolean isTrait = resolvedClass.isTrait();
        // For a trait import inside a class: the target must be a trait, interfaces may not use
        // traits, and an enum may only use a trait without properties and without forbidden
        // methods such as constructors or most magic methods.
        if (expression.isTraitImport() && containingClass != null) {
          if (!isTrait) {
            createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("trait.expected.class.found"));
          }

          if (containingClass.isInterface()) {
            createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("cannot.use.traits.inside.of.interfaces"));
          } else if (containingClass.isEnum()) {
            if (!resolvedClass.getFields().isEmpty()) {
              createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("enums.may.not.include.properties"));
            } else {
              Collection<String> forbiddenMethodNames = findForbiddenMethodNames(resolvedClass);
              if (!forbiddenMethodNames.isEmpty()) {
                createErrorAnnotation(holder, expression.getNode(),
                                      PhpBundle.message("enum.may.not.include.0", StringUtil.join(new HashSet<>(forbiddenMethodNames), ", ")));
              }
            }
          }
        }
      }

      // An alias that is a reserved class name, as in use Foo as int;, is reported on the name
      // node.
      String alias = expression.getAliasName();
      if (PhpLangUtil.isPhpReservedClassName(alias)) {
        createErrorAnnotation(holder, expression.getNameNode(),
                              PhpBundle.message("annotator.special.class.name", reference.getText(),
                                                alias));
      }
    }
  }

  @Override
  public void visitPhpConstantReference(ConstantReference constant) {
    super.visitPhpConstantReference(constant);
    // Built-in constants such as true or null are colored as keywords by a silent annotation on
    // the reference; other constants get constant coloring on their name.
    if (PhpLangUtil.isBuiltInConstant(constant)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).
        textAttributes(PhpHighlightingData.KEYWORD).
        create();
    } else {
      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);
    }
  }

  @Override
  public void visitPhpClass(PhpClass clazz) {
    super.visitPhpClass(clazz);

    ASTNode nameNode = clazz.getNameNode();
    boolean anInterface = clazz.isInterface();

    String className = clazz.getName();

    if (PhpLangUtil.isPhpReservedClassName(className)) {
      createErrorAnnotation(holder, nameNode, message("annotator.reserved.class.name", className));
    }

    // Enum-only checks: case values against the backing type, redeclared methods of UnitEnum or
    // BackedEnum, Serializable among the supers, and distinct case values for backed enums.
    if (clazz.isEnum()) {
      checkBackedEnumConsistency(clazz);
      for (final Method method : clazz.getOwnMethods()) {
        if (!(method instanceof PhpDocMethod) && isOverriddenFromEnumImplicitInterface(method)) {
          createErrorAnnotation(holder, method.getNameNode(), message("cannot.redeclare.methods.from.enum.implicit.interfaces"));
        }
      }

      if (PhpType.findSuper("\\Serializable", clazz.getFQN(), PhpIndex.getInstance(clazz.getProject()))) {
        createErrorAnnotation(holder, clazz.getImplementsList(), message("enums.may.not.implement.the.serializable.interface"));
      }
      if (!clazz.getBackedEnumType().isEmpty()) {
        checkBackedEnumUniqueValues(clazz.getEnumCases());
      }
    }

    highlightInfo(nameNode, (anInterface ? PhpHighlightingData.INTERFACE : PhpHighlightingData.CLASS));

    // Any enclosing class means a nested declaration.
    PsiElement parent = PhpPsiUtil.getParentByCondition(clazz, true, PhpClass.INSTANCEOF);
    if (parent != null) {
      createErrorAnnotation(holder, nameNode, message("class.declarations.may.not.be.nested"));
    }

    // getSuperClasses may hold several candidates; the error needs all of them final and a
    // non-empty name, and the make-non-final fix is offered only when there is exactly one.
    Collection<PhpClass> superClasses = clazz.getSuperClasses();
    if (!superClasses.isEmpty()
        && ContainerUtil.all(superClasses, PhpClass::isFinal)
        && nameNode != null && nameNode.getTextLength() != 0) {
      AnnotationBuilder annotation = holder.newAnnotation(HighlightSeverity.ERROR, message("inspection.message.class.may.inherit.from.final.class"))
        .range(nameNode);
      if (superClasses.size() == 1) {
        annotation.withFix(new PhpMakeClassNonFinalQuickFix(ContainerUtil.getFirstItem(superClasses))).create();
      }
      else {
        annotation.create();
      }
    }

    // Extends list: reserved names without a namespace, extending itself, a class extending a
    // trait, and for interfaces an entry already covered by the supers of earlier entries.
    final ExtendsList extendsList = clazz.getExtendsList();
    List<ClassReference> referenceElements = extendsList.getReferenceElements();
    Set<String> extendedClasses = new HashSet<>();
    for (ClassReference it : referenceElements) {
      String itFQN = it.getFQN();

      if (PhpLangUtil.isPhpReservedClassName(it.getName()) && it.getImmediateNamespaceName().isEmpty()) {
        createErrorAnnotation(holder, it, message("annotator.reserved.class.name", it.getName()));
      } else if (PhpLangUtil.equalsClassNames(clazz.getFQN(), itFQN)) {
        createErrorAnnotation(holder, extendsList, message("0.should.not.extend.itself", anInterface ? "Interface" : "Class"));
      }

      PsiElement element = it.resolve();

      if (element instanceof PhpClass && ((PhpClass)element).isTrait() && !clazz.isTrait()) {
        createErrorAnnotation(holder, extendsList, message("class.cannot.extend.from.trait"));
      }

      if (anInterface) {
        if (extendedClasses.contains(itFQN)) {
          createErrorAnnotation(holder, it, message("interface.cannot.extend.previously.extended.interface"));
        }
        addAllSuperInterfaces(it, extendedClasses);
      }
    }
    // Entries must resolve to classes, or to interfaces when the declaring type is an interface,
    // with a fix that moves the entry to the other list.
    checkClassRefsOfAppropriateType(clazz, anInterface, referenceElements);
    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, extendsList, message("a.trait.cannot.extend.a.class"));
    }

    // An extends node with content: enums may not extend, and an extends keyword with no
    // references is reported.
    if (extendsList.getFirstChild() != null) {
      if (clazz.isEnum()) {
        createErrorAnnotation(holder, extendsList, message("enum.may.not.include.extend"), new PhpDeleteElementQuickFix(extendsList));
      }

      if (referenceElements.isEmpty()) {
        createErrorAnnotation(holder, extendsList, message("empty.extends.list"));
      }
    }

    // Implements list: self-implementation, the implicit enum interfaces listed directly, and an
    // interface already implemented through an earlier entry.
    final ImplementsList implementsList = clazz.getImplementsList();
    referenceElements = implementsList.getReferenceElements();
    Set<String> implementedInterfaces = new HashSet<>();
    for (ClassReference it : referenceElements) {
      String itFQN = it.getFQN();
      if (PhpLangUtil.equalsClassNames(clazz.getFQN(), itFQN)) {
        createErrorAnnotation(holder, implementsList, message("class.should.not.implement.itself"));
      }
      // UnitEnum and BackedEnum cannot be listed: an enum gets the directly-implemented message,
      // other classes the plain one.
      if (PhpClassImpl.isImplicitEnumFQN(itFQN)) {
        @Nls String message = clazz.isEnum() ? message("cannot.implement.interface.0.directly", PhpLangUtil.toShortName(itFQN))
                                             : message("cannot.implement.interface.0", PhpLangUtil.toShortName(itFQN));
        createErrorAnnotation(holder, it, message);
      }
      if (implementedInterfaces.contains(itFQN)) {
        createErrorAnnotation(holder, it, message("class.cannot.implement.previously.implemented.interface"));
      }
      addAllSuperInterfaces(it, implementedInterfaces);
    }
    // Indirect enum interfaces are checked next, then the entries must be interfaces, traits may
    // implement nothing, and an empty implements keyword is reported.
    checkEnumInterracesIndirectImplementation(clazz, nameNode);
    checkClassRefsOfAppropriateType(clazz, true, referenceElements);
    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, message("a.trait.cannot.implement.an.interface"));
    }
    if (implementsList.getFirstChild() != null && referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, message("empty.implements.list"));
    }

    // Duplicates among real members only; doc-declared methods and properties are checked when the
    // class's doc comment is visited.
    markDuplicateMethods(clazz, false);
    markDuplicateFields(clazz, false);

    // Filled by the processor with the first constant seen for each name, then read by
    // checkDuplicatedCasesNames.
    final Map<String, Pair<Field, PhpModifier>> classConstants = new HashMap<>();
    // Walks the fields of the class and its hierarchy; for each name the first field seen is
    // treated as the overriding one and later fields as inherited. process returns false for doc
    // properties and after an access or static-ness error, which by the platform's processor
    // convention ends the walk.
    PhpClassHierarchyUtils.processFields(clazz, clazz, new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Map<String, Field> myStaticSet = new HashMap<>();
      final Map<String, Field> myNonStaticSet = new HashMap<>();
      final Map<String, Pair<Field, PhpModifier.Access>> myFieldMap = new HashMap<>();
      final Set<Field> myVisitedFields = new HashSet<>();

      // Handles constants and properties separately; the maps and the visited set live for this
      // one walk.
      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        if (field instanceof PhpDocProperty) return false;
        if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) return true;

        String fieldName = field.getName();
        PhpModifier modifier = field.getModifier();
        PhpModifier.Access superAccess = modifier.getAccess();

        if (field.isConstant()) {
          // Constants unavailable at the configured PHP level, by their @removed or @since tags,
          // are ignored.
          if (PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableByRemovedTag(field) ||
              PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableBySinceTag(field)) {
            return true;
          }
          ASTNode nameNode = clazz.getNameNode();
          // A known name seen again: the error lands on the earlier constant's name when that
          // constant belongs to this class, otherwise on the class name.
          if (classConstants.containsKey(fieldName)) {
            Field f = classConstants.get(fieldName).first;
            PhpClass containingClass = f.getContainingClass();
            boolean isRedeclaration = containingClass == clazz;
            // Direct when the current owner is one of the interfaces this class implements itself.
            boolean isDirectRedeclaration = ArrayUtil.contains(subClass, clazz.getImplementedInterfaces());
            if (isRedeclaration) {
              nameNode = f.getNameNode();
            }
            // Overriding a final constant is always an error; where final class constants are
            // unsupported, overriding an interface constant, directly or along a chain of
            // interfaces, is one as well.
            if (!haveSameFQNs(subClass, containingClass)) {
              if (modifier.isFinal()) {
                createErrorAnnotation(holder, nameNode, message("cannot.override.final.constant", fieldName, subClass.getName()));
              }
              else if (!PhpLanguageFeature.FINAL_CLASS_CONSTANTS.isSupported(clazz.getProject())) {
                if ((anInterface || subClass.isInterface()) && (isDirectRedeclaration || isInheritanceChainOfInterfaces(subClass, clazz))) {
                  createErrorAnnotation(holder, nameNode, message("cannot.inherit.previously.inherited.or.override.constant.0.from.interface.1", fieldName, subClass.getName()));
                }
              }
            }

            PhpModifier.Access childAccess = classConstants.get(fieldName).second.getAccess();
            // The inherited constant's access must not be weakened: with a public constant in the
            // parent, a protected one in this class is reported.
            if (superAccess.isWeakerThan(childAccess)) {
              createErrorAnnotation(holder, nameNode,
                                            message("access.level.to.0.1.must.be.2.as.in.class.3.or.weaker2", clazz.getName(), fieldName, superAccess, subClass.getName()));
              return false;
            }
          }
          else {
            classConstants.put(fieldName, Pair.create(field, modifier));
          }
        }
        else {
          // For properties the error node stays null unless the earlier property belongs to this
          // class, so conflicts between two inherited properties produce no annotation here.
          ASTNode nameNode = null;
          if (myFieldMap.containsKey(fieldName)) {
            Field f = myFieldMap.get(fieldName).first;
            if (f != null) {
              if (f.getContainingClass() == clazz) {
                nameNode = f.getNameNode();
              }
            }
            PhpModifier.Access childAccess = myFieldMap.get(fieldName).second;
            // The same rule as for constants: a public property in a parent cannot become
            // protected or private here.
            if (superAccess.isWeakerThan(childAccess)) {
              createErrorAnnotation(holder, nameNode,
                                            message("access.level.to.0.1.must.be.2.as.in.class.3.or.weaker", clazz.getName(), fieldName, superAccess, subClass.getName()));
              return false;
            }
            // A trait used directly by the base class that defines the same property incompatibly,
            // by access or default value, is reported once per earlier property.
            if (subClass.isTrait() && !baseClass.isTrait() && !fieldsAreCompatible(field, f) && ArrayUtil.contains(subClass.getFQN(), baseClass.getTraitNames())) {
              if (myVisitedFields.add(f)) {
                createErrorAnnotation(holder, nameNode, message("0.and.1.define.the.same.property.2", baseClass.getName(), subClass.getName(), fieldName));
              }
            }
          }
          else {
            myFieldMap.put(fieldName, Pair.create(field, superAccess));
          }

          // Static-ness must match across the hierarchy unless the property is private; the first
          // field of each name records which kind it was.
          if (myStaticSet.containsKey(fieldName)) {
            PhpClass containingClass = myStaticSet.get(fieldName).getContainingClass();
            if (!haveSameFQNs(subClass, containingClass) && !modifier.isStatic() && !modifier.isPrivate()) {
              createErrorAnnotation(holder, nameNode, message("cannot.redeclare.non.static.0.1.as.static.2.3", subClass.getName(), fieldName, clazz.getName(), fieldName));
              return false;
            }
          }
          else if (myNonStaticSet.containsKey(fieldName)) {
            PhpClass containingClass = myNonStaticSet.get(fieldName).getContainingClass();
            if (!haveSameFQNs(subClass, containingClass) && modifier.isStatic() && !modifier.isPrivate()) {
              createErrorAnnotation(holder, nameNode, message("cannot.redeclare.static.0.1.as.non.static.2.3", subClass.getName(), fieldName, clazz.getName(), fieldName));
              return false;
            }
          }
          else {
            if (modifier.isStatic()) {
              myStaticSet.put(fieldName, field);
            }
            else {
              myNonStaticSet.put(fieldName, field);
            }
          }
        }

        return true;
      }

      // Breadth-first search over the interfaces implemented by clazz and their own, with a
      // visited set against cycles; true when subClass is reached.
      private boolean isInheritanceChainOfInterfaces(PhpClass subClass, PhpClass clazz) {
        Queue<PhpClass> implementedInterfaces = new LinkedList<>();
        Set<PhpClass> visited = new HashSet<>();

        ContainerUtil.addAll(implementedInterfaces, clazz.getImplementedInterfaces());
        while (!implementedInterfaces.isEmpty()) {
          PhpClass implementedInterface = implementedInterfaces.poll();
          if (!visited.add(implementedInterface)) continue;
          if (implementedInterface == subClass) return true;
          ContainerUtil.addAll(implementedInterfaces, implementedInterface.getImplementedInterfaces());
        }

        return false;
      }

      // Same class by FQN, compared by PHP class-name rules; a null containing class never
      // matches.
      private boolean haveSameFQNs(PhpClass subClass, PhpClass containingClass) {
        return containingClass != null && PhpLangUtil.equalsClassNames(subClass.getFQN(), containingClass.getFQN());
      }
    }, false, false);

    // Trait method collisions are checked only for classes that use traits.
    if (clazz.hasTraitUses()) {
      checkTraitMethodsConflictsWithAppliedMethods(clazz, holder);
    }

    // Enum case names must not clash with the constants collected by the walk above.
    checkDuplicatedCasesNames(clazz, fieldNamesToContainingClasses(classConstants));
  }

  /**
   * Compares every ordered pair of cases, so a duplicate is reported on both values, each with a
   * fix navigating to the other: case A = 1; case B = 1; gives two errors. A pair is equal when
   * either default-value descriptor matches the other expression or the two expressions are
   * equivalent.
   */
  private void checkBackedEnumUniqueValues(Collection<PhpEnumCase> cases) {
    for (PhpEnumCase fCase : cases) {
      for (PhpEnumCase sCase: cases) {
        if (fCase == sCase) {
          continue;
        }

        PhpExpression fExpression = fCase.getExpression();
        PhpExpression sExpression = sCase.getExpression();
        PhpEnumCase.PhpDefaultValueDescriptor fDescriptor = fCase.getDefaultValueDescriptor();
        PhpEnumCase.PhpDefaultValueDescriptor sDescriptor = sCase.getDefaultValueDescriptor();

        if (fExpression != null && sExpression != null && fDescriptor != null && sDescriptor != null) {
          if (fDescriptor.match(sExpression) == PhpEnumCase.MatchResult.MATCHES ||
              sDescriptor.match(fExpression) == PhpEnumCase.MatchResult.MATCHES ||
              PhpPsiUtil.areElementsEquivalent(fExpression, sExpression)) {
            createErrorAnnotation(
              holder, fExpression,
              message("duplicate.value.in.enum.for.cases.0.and.1", fCase.getName(), sCase.getName()),
              new PhpNavigateToElementQuickFix(sExpression, message("quickfix.navigate.to.duplicate.case.value"))
            );
          }
        }
      }
    }
  }

  /**
   * Constant name to the class declaring it, dropping constants without a class.
   */
  private static Map<String, PhpClass> fieldNamesToContainingClasses(Map<String, Pair<Field, PhpModifier>> constants) {
    return EntryStream.of(constants)
      .mapValues(p -> p.first.getContainingClass())
      .filterValues(Objects::nonNull)
      .toMap();
  }

  /**
   * Names of the trait's methods that enums may not contain, as a set.
   */
  @NotNull
  private static Collection<String> findForbiddenMethodNames(PhpClass clazz) {
    return clazz.getMethods().stream()
      .map(PhpNamedElement::getName)
      .filter(PhpAnnotatorVisitor::isForbiddenEnumMethodName)
      .collect(Collectors.toSet());
  }

  /**
   * An enum without a backing type must not reach BackedEnum through its supers; a non-enum,
   * non-interface class must not reach BackedEnum or UnitEnum, with BackedEnum tested first so
   * only one error appears.
   */
  private void checkEnumInterracesIndirectImplementation(PhpClass clazz, ASTNode nameNode) {
    PhpIndex index = PhpIndex.getInstance(clazz.getProject());
    if (clazz.isEnum()) {
      PhpType backedEnumType = clazz.getBackedEnumType();
      if (backedEnumType.isEmpty() && PhpType.findSuper("\\BackedEnum", clazz.getFQN(), index)) {
        createErrorAnnotation(holder, nameNode, PhpBundle.message("non.backed.enum.cannot.implement.interface.backedenum"));
      }
    }
    else if (!clazz.isInterface()) {
      if (PhpType.findSuper("\\BackedEnum", clazz.getFQN(), index)) {
        createErrorAnnotation(holder, nameNode, message("non.enum.class.cannot.implement.interface", "BackedEnum"));
      }
      else if (PhpType.findSuper("\\UnitEnum", clazz.getFQN(), index)) {
        createErrorAnnotation(holder, nameNode, message("non.enum.class.cannot.implement.interface", "UnitEnum"));
      }
    }
  }

  /**
   * True when the method overrides a method declared in UnitEnum or BackedEnum; the walk stops at
   * the first such super method.
   */
  private static boolean isOverriddenFromEnumImplicitInterface(final Method method) {
    final Ref<Boolean> overriddenFromEnumInterface = new Ref<>(false);
    PhpClassHierarchyUtils.processSuperMethods(method, (member, subClass, baseClass) -> {
      PhpClass aClass = member.getContainingClass();
      if (aClass != null && ("\\UnitEnum".equals(aClass.getFQN()) || "\\BackedEnum".equals(aClass.getFQN()))) {
        overriddenFromEnumInterface.set(true);
        return false;
      }
      return true;
    });
    return overriddenFromEnumInterface.get();
  }

  /**
   * For a backed enum every case needs a value of exactly the backing type; for a pure enum no
   * case may have one. A type mismatch offers updating the backing type only when its declaration
   * exists and the value type is int or string; a valued case of a pure enum always offers
   * deleting the value, plus adding a backing type when the value is int or string.
   */
  private void checkBackedEnumConsistency(PhpClass clazz) {
    PhpType type = clazz.getBackedEnumType();
    for (PhpEnumCase aCase : clazz.getEnumCases()) {
      PhpExpression expression = aCase.getExpression();
      PhpType expressionType = new PhpType().add(expression).global(clazz.getProject());
      if (!type.isEmpty()) {
        if (expression == null) {
          createErrorAnnotation(holder, aCase, message("all.cases.of.backed.enum.must.have.a.value"),
                                       new PhpDeleteEnumBackedTypeQuickFix(clazz));
        }
        else if (!expressionType.equals(type)) {
          PhpBackedEnumTypeImpl backedDeclaration = clazz instanceof PhpClassImpl ? ((PhpClassImpl)clazz).getTypeDeclaration() : null;
          final IntentionAction[] fixes = backedDeclaration == null || !isExpressionTypeIsSuitableForBackedEnum(expressionType) ?
                                          IntentionAction.EMPTY_ARRAY :
                                          new IntentionAction[]{new PhpUpdateTypeDeclarationQuickFix(backedDeclaration, expressionType)};
          createErrorAnnotation(holder, expression, message("enum.case.type.0.does.not.match.enum.backing.type.1",
                                                                   expressionType, type), fixes);
        }
      }
      else if (expression != null) {
        final PhpDeleteCaseInitExpressionQuickFix deleteCaseInitQuickFix = new PhpDeleteCaseInitExpressionQuickFix(aCase);
        final IntentionAction[] fixes = isExpressionTypeIsSuitableForBackedEnum(expressionType) ? new IntentionAction[]{deleteCaseInitQuickFix, new PhpAddEnumBackedTypeQuickFix(clazz, expressionType)} : new IntentionAction[]{deleteCaseInitQuickFix};
        createErrorAnnotation(holder, expression, message("case.of.non.backed.enum.must.not.have.a.value"),
                                     fixes);
      }
    }
  }

  private static boolean isExpressionTypeIsSuitableForBackedEnum(PhpType expressionType) {
    return expressionType.equals(PhpType.STRING) || expressionType.equals(PhpType.INT);
  }

  /**
   * Two declarations of a property are compatible when either is missing, or when the access
   * matches and the later default satisfies one of the indexed matchers of the first; no matchers
   * or no default also counts as compatible.
   */
  private static boolean fieldsAreCompatible(@Nullable Field field, @Nullable Field next) {
    if (field == null || next == null) {
      return true;
    }
    if (!field.getModifier().getAccess().equals(next.getModifier().getAccess())) {
      return false;
    }

    Collection<PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> matchers = PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher(field);
    PsiElement defaultValue = next.getDefaultValue();
    return matchers.isEmpty() || defaultValue == null || ContainerUtil.exists(matchers, m -> m.matchDefaultValue(defaultValue));
  }

  private void markDuplicateFields(PhpClass clazz, final boolean docProperties) {
    final Set<String> constantNames = new THashSet<>();
    PhpClassHierarchyUtils.HierarchyFieldProcessor processor = new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Set<String> propNames = new THashSet<>();
      final Set<String> fieldNames = new THashSet<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) {
          return true;
        }

        Set<String> names = field.isConstant() ? constantNames :
                            PhpPsiUtil.getParentByCondition(field, true, PhpDocComment.INSTANCEOF) != null ? propNames : fieldNames;

        String name = field.getName();
        if (!StringUtil.isEmpty(name) && !names.add(name) && docProperties == (field instanceof PhpDocProperty)) {
          createErrorAnnotation(holder, field.getNameIdentifier(), 
                                PhpBundle.message("0.with.same.name.already.defined.in.this.class", field.isConstant() ? PhpBundle.message("constant") : PhpBundle.message("field1")));
        }

        // Properties declared in an interface are errors in the non-doc pass; getFix picks
        // deletion or conversion to a constant.
        if (!docProperties && subClass.isInterface() && !(field instanceof PhpDocProperty) && !field.isConstant()) {
          createErrorAnnotation(holder, field, PhpBundle.message("interfaces.may.not.include.member.variables"), PhpAnnotatorVisitor.getFix(field, clazz));
        }

        return true;
      }
    };
    
    PhpClassHierarchyUtils.processFields(clazz, clazz, processor, true, false);
  }

  /**
   * A case name equal to a constant is a duplicate when the constant is in this class, otherwise a
   * clash with an inherited interface constant. Other repeated case names are duplicates; cases
   * without a name identifier are skipped.
   */
  private void checkDuplicatedCasesNames(PhpClass clazz, Map<String, PhpClass> constantNames) {
    Set<String> casesName = new THashSet<>();
    for (PhpEnumCase aCase : clazz.getEnumCases()) {
      PsiElement nameIdentifier = aCase.getNameIdentifier();
      if (nameIdentifier == null) {
        continue;
      }

      String caseName = aCase.getName();
      if (constantNames.containsKey(caseName)) {
        PhpClass containingClass = constantNames.get(caseName);
        String message = clazz == containingClass
                         ? PhpBundle.message("0.with.same.name.already.defined.in.this.class", PhpBundle.message("constant"))
                         : PhpBundle.message("cannot.inherit.previously.inherited.or.override.constant.0.from.interface.1", caseName,
                                 containingClass.getName());

        createErrorAnnotation(holder, nameIdentifier, message);
        continue;
      }

      if (!casesName.add(caseName)) {
        createErrorAnnotation(holder, nameIdentifier,
                              PhpBundle.message("0.with.same.name.already.defined.in.this.class", PhpBundle.message("enum.case")));
      }
    }
  }

  /**
   * Offers deletion when there is no default value or findFieldByName finds a field of that name;
   * otherwise conversion to a constant keeps the value.
   */
  @NotNull
  private static IntentionAction getFix(Field field, PhpClass clazz) {
    return field.getDefaultValue() == null || clazz.findFieldByName(field.getName(), true) != null ? new PhpDeleteFieldQuickFix(field) : new PhpReplaceWithConstantQuickFix(field);
  }

  /**
   * Records, per method name and ignoring case, the trait that first supplied it, and reports on
   * the use declaration of a later trait supplying the same name unless insteadof resolves either
   * side. Methods the class declares itself, abstract ones and doc methods never conflict, and
   * aliases from use rules are checked the same way.
   */
  private static void checkTraitMethodsConflictsWithAppliedMethods(@NotNull PhpClass phpClass, AnnotationHolder holder) {
    PhpIndex index = PhpIndex.getInstance(phpClass.getProject());
    Set<String> traitMethodsExcludedFromConflicts = getTraitsExcludedFromConflicts(phpClass, index, new HashSet<>());
    Map<String, String> usedMethodsFromTraits = CollectionFactory.createCaseInsensitiveStringMap();

    Collection<PhpUseList> useListElements = PhpPsiUtil.getChildren(phpClass, PhpUseList.INSTANCEOF);
    Collection<String> ownMethodNames = Arrays.stream(phpClass.getOwnMethods())
            .map(PhpNamedElement::getName)
            .collect(PhpStringUtil.toCaseInsensitiveSet());
    for (PhpUseList useList : useListElements) {
      for (PhpUse declaration : useList.getDeclarations()) {
        String traitFqn = getTargetReferenceFqn(declaration);
        if (traitFqn != null) {
          index.getTraitsByFQN(traitFqn).stream()
                  .flatMap(trait -> getMethods(trait, new HashSet<>(), new HashSet<>()))
                  .filter(traitMethod -> canConflict(traitMethod) && !ownMethodNames.contains(traitMethod.getName()))
                  .distinct()
                  .forEach(traitMethod -> checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, declaration,
                          traitMethodsExcludedFromConflicts, traitMethod.getName(), getConflictingTraitFqn(traitMethod, traitFqn)));
        }
      }
      for (PhpTraitUseRule rule : PsiTreeUtil.getChildrenOfTypeAsList(useList, PhpTraitUseRule.class)) {
        String alias = rule.getAlias();
        if (alias != null && !rule.isInsteadOf() && !ownMethodNames.contains(alias)) {
          Method original = rule.getOriginal();
          if (!canConflict(original)) continue;
          PhpClass containingClass = original.getContainingClass();
          if (containingClass == null) continue;
          checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, rule, Collections.emptySet(), alias,
                  containingClass.getFQN());
        }
      }
    }
  }

  /**
   * Collects insteadof resolutions of the class and, recursively, of its traits; the visited set
   * ends recursion on cycles. From PHP 7.3 each key is turned through the signature index into the
   * FQNs of the matching methods, the trait-plus-method form the conflict check looks up.
   */
  @NotNull
  private static Set<String> getTraitsExcludedFromConflicts(@NotNull PhpClass phpClass, PhpIndex index, Collection<PhpClass> visited) {
    if (!visited.add(phpClass)) {
      return Collections.emptySet();
    }
    Set<String> res = CollectionFactory.createCaseInsensitiveStringSet();
    Set<String> exclusions = PhpClassHierarchyUtils
            .getTraitUseRulesConflictResolutions(phpClass.traitUseRules().toList())
            .keySet();
    if (PhpLanguageLevel.current(phpClass.getProject()).isAtLeast(PhpLanguageLevel.PHP730)) {
      exclusions = exclusions.stream()
              .map(s -> PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(s)))
              .flatMap(s -> index.getBySignature(s).stream())
              .map(PhpNamedElement::getFQN)
              .collect(Collectors.toSet());
    }
    res.addAll(exclusions);
    for (PhpClass trait : phpClass.getTraits()) {
      res.addAll(getTraitsExcludedFromConflicts(trait, index, visited));
    }
    return res;
  }

  /**
   * From PHP 7.3 the reported trait is the one declaring the method, e.g. a trait nested inside
   * the used one; lower levels keep the used trait.
   */
  @NotNull
  private static String getConflictingTraitFqn(@NotNull Method traitMethod, @NotNull String originalTraitFqn) {
    if (PhpProjectConfigurationFacade.getInstance(traitMethod.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP730)) {
      PhpClass containingClass = traitMethod.getContainingClass();
      if (containingClass != null) {
        return containingClass.getFQN();
      }
    }
    return originalTraitFqn;
  }

  /**
   * Lists a trait's methods together with those of nested traits: names already supplied by an
   * outer trait are skipped, each nested trait is visited once, and methods resolved by the
   * trait's own insteadof rules are removed at the end.
   */
  private static Stream<Method> getMethods(@NotNull PhpClass trait,
                                           Set<PhpClass> visited,
                                           Collection<String> alreadyImplementedNames) {
    List<Method> methods = ContainerUtil.filter(trait.getOwnMethods(), it -> !alreadyImplementedNames.contains(it.getName()));
    StreamEx<Method> result = StreamEx.of(methods);
    Collection<String> alreadyImplementedNamesWithCurrent = unionMethodsNames(alreadyImplementedNames, methods);
    Set<String> conflictResolutions = PhpClassHierarchyUtils
            .getTraitUseRulesConflictResolutions(trait.traitUseRules().toList())
            .keySet();
    for (PhpClass usedTrait : trait.getTraits()) {
      if (visited.add(usedTrait)) {
        result = result.append(getMethods(usedTrait, visited, alreadyImplementedNamesWithCurrent));
      }
    }
    return result.filter(m -> !conflictResolutions.contains(m.getFQN()));
  }

  @NotNull
  private static Collection<String> unionMethodsNames(Collection<String> names, List<Method> methods) {
    return ContainerUtil.union(names, ContainerUtil.map2Set(methods, Method::getName));
  }

  private static boolean canConflict(@Nullable Method traitMethod) {
    return traitMethod != null && !(traitMethod instanceof PhpDocMethod) && !traitMethod.isAbstract();
  }

  @Nullable
  private static String getTargetReferenceFqn(@NotNull PhpUse declaration) {
    PhpReference reference = declaration.getTargetReference();
    return reference != null ? reference.getFQN() : null;
  }

  /**
   * The map ends up holding the latest trait for each name, so a third trait is compared with the
   * second.
   */
  private static void checkTraitMethodDoestConflictWithExisting(AnnotationHolder holder,
                                                                Map<String, String> usedMethodsFromTraits,
                                                                PsiElement elementToRegisterError,
                                                                Collection<String> traitMethodsExcludedFromConflicts,
                                                                String methodName,
                                                                String traitFqn) {
    if (usedMethodsFromTraits.containsKey(methodName)) {
      String conflictTraitFqn = usedMethodsFromTraits.get(methodName);
      if (!PhpLangUtil.equalsClassNames(conflictTraitFqn, traitFqn)
          && !traitMethodsExcludedFromConflicts.contains(conflictTraitFqn + "." + methodName)
          && !traitMethodsExcludedFromConflicts.contains(traitFqn + "." + methodName)) {
        createErrorAnnotation(holder,
                              elementToRegisterError,
                              PhpBundle.message("trait.method.0.will.not.be.applied.because.it.collides.with.1", methodName,
                                                PhpLangUtil.toShortName(conflictTraitFqn)));
      }
    }
    usedMethodsFromTraits.put(methodName, traitFqn);
  }

  /**
   * Adds the super interfaces of the resolved class unless its FQN is already present; an
   * unresolved reference adds nothing.
   */
  private static void addAllSuperInterfaces(@NotNull ClassReference reference, @NotNull Set<String> interfaces) {
    PsiElement phpClass = reference.resolve();
    if (phpClass instanceof PhpClass && !interfaces.contains(((PhpClass)phpClass).getFQN())) {
      PhpClassHierarchyUtils.processSuperInterfaces(
        (PhpClass)phpClass, true, true, superInterface -> interfaces.add(superInterface.getFQN())
      );
    }
  }

  /**
   * Null nodes and zero-length ranges produce no annotation, so missing or empty elements are
   * never marked; the same holds for the other two overloads.
   */
  private static void createErrorAnnotation(AnnotationHolder holder, @Nullable ASTNode node, @Nls @NotNull String message) {
    if (node != null && node.getTextLength() != 0) {
      holder.newAnnotation(HighlightSeverity.ERROR, message).range(node).create();
    }
  }

  /**
   * Every fix is attached to the same error.
   */
  private static void createErrorAnnotation(AnnotationHolder holder,
                                            @Nullable TextRange e,
                                            @Nls @NotNull String message,
                                            IntentionAction @NotNull ... fixes) {
    if (e != null && e.getLength() != 0) {
      AnnotationBuilder builder = holder.newAnnotation(HighlightSeverity.ERROR, message).range(e);
      for (IntentionAction fix : fixes) {
        builder = builder.withFix(fix);
      }
      builder.create();
    }
  }

  private static void createErrorAnnotation(AnnotationHolder holder, @NotNull PsiElement e, @Nls @NotNull String message,
                                            IntentionAction @NotNull ... fixes) {
    createErrorAnnotation(holder, e.getTextRange(), message, fixes);
  }

  /**
   * An EMPTY instruction array, compared by identity, means the flow was not built; the warning
   * then goes on the first child, or the first child of the body when that is a group. Otherwise
   * goto labels must be unique in the scope, and the repeat is reported.
   */
  public void checkControlFlow(PhpScopeHolder scope) {
    PhpInstruction[] instructions = scope.getControlFlow().getInstructions();
    if (instructions == PhpControlFlowImpl.EMPTY) {
      PsiElement mark = scope.getFirstChild();
      if (mark instanceof GroupStatement) {
        mark = mark.getFirstChild();
      }
      holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.message.control.flow.too.big.to.analyze"))
            .range(mark).create();
    } else {
      Set<String> labels = new THashSet<>();
      for (PhpInstruction instruction: instructions) {
        if (instruction instanceof PhpGotoLabelDefinitionInstruction) {
          PhpGotoLabel label = ((PhpGotoLabelDefinitionInstruction) instruction).getLabel();
          String labelName = label.getName();
          if (labels.contains(labelName)) {
            createErrorAnnotation(holder, label, PhpBundle.message("label.with.same.name.already.defined.in.current.scope"));
          } else {
            labels.add(labelName);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpReturn(PhpReturn returnStatement) {
    // The nearest enclosing function or method; null for a return at top level.
    final com.jetbrains.php.lang.psi.elements.Function method = (com.jetbrains.php.lang.psi.elements.Function)PhpPsiUtil.getParentByCondition(returnStatement, com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
    // A getIterator method of a class whose supers include IteratorAggregate must return something
    // convertible to Iterator or Traversable, with null accepted, so return [1]; is reported.
    if (method instanceof Method && "getIterator".equals(method.getName())) {
      final PhpClass containingClass = ((Method)method).getContainingClass();
      final PhpIndex index = PhpIndex.getInstance(returnStatement.getProject());
      if (containingClass != null && PhpType.findSuper("\\IteratorAggregate", containingClass.getFQN(), index)) {
        final PhpTypedElement returnArgument = ObjectUtils.tryCast(returnStatement.getArgument(), PhpTypedElement.class);
        if (returnArgument != null) {
          final PhpType returnArgumentType = returnArgument.getType();
          if (!ITERATOR_TRAVERSABLE_TYPE.isConvertibleFromGlobal(returnStatement.getProject(), returnArgumentType) &&
              !returnArgumentType.global(returnArgument.getProject()).equals(PhpType.NULL)) {
            createErrorAnnotation(holder, returnArgument, PhpBundle.message("returned.by.iterator.aggregate.should.be.traversable"));
          }
        }
      }
    }

    // Every return inside a function is checked for null under a non-nullable type and for a value
    // in a void function.
    if (method != null) {
      checkReturnStatementNullability(method, returnStatement, method.getTypeDeclaration());
      checkNoReturnArgumentForVoidFunction(method, returnStatement);
    }
  }

  private static boolean containsYield(com.jetbrains.php.lang.psi.elements.Function method) {
    return ContainerUtil.exists(method.getControlFlow().getInstructions(), PhpYieldInstruction.class::isInstance);
  }

  /**
   * A return with a value in a function declared void is an error; the fixes delete the value or
   * change the return type to fit it.
   */
  private void checkNoReturnArgumentForVoidFunction(@NotNull com.jetbrains.php.lang.psi.elements.Function function,
                                                    @NotNull PhpReturn returnStatement) {
    PsiElement returnArgument = returnStatement.getArgument();
    if (returnArgument == null) {
      return;
    }

    if (!PhpIncompatibleReturnTypeInspection.isVoidDeclaredType(function)) {
      return;
    }

    List<IntentionAction> fixes = new ArrayList<>();

    fixes.add(new PhpDeleteElementQuickFix(returnArgument, PhpBundle.message("quickfix.delete.return.argument")));
    //noinspection unchecked
    ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, returnArgument));

    createErrorAnnotation(holder, returnArgument, PhpBundle.message("php.annotator.void.function.must.not.return.value"),
                          fixes.toArray(IntentionAction.EMPTY_ARRAY));
  }

  /**
   * Offers a return type change when the value's type, made global without unknown parts, is not
   * void and has exactly one type besides null, or several when union types are supported: for
   * return 5 the fix proposes int.
   */
  @Nullable
  private static IntentionAction getChangeReturnTypeFix(@NotNull com.jetbrains.php.lang.psi.elements.Function function,
                                                        @Nullable PsiElement returnArgument) {
    if (returnArgument == null) {
      return null;
    }

    PhpType returnArgumentType = ((PhpTypedElement)returnArgument).getType().global(function.getProject()).filterUnknown();
    PhpType typeWithoutNull = returnArgumentType.filterNull();
    if (!PhpType.VOID.equals(returnArgumentType) &&
        (typeWithoutNull.size() == 1 ||
         typeWithoutNull.size() > 1 && PhpLanguageFeature.UNION_TYPES.isSupported(function.getProject()))) {
      return new PhpChangeReturnTypeAnnotatorFix(returnArgument, function, returnArgumentType);
    }

    return null;
  }

  /**
   * Return types matching GENERATOR_TYPE or PROBABLY_GENERATOR_TYPE make
   * checkReturnStatementNullability skip the return.
   */
  private static final String GENERATOR_INTERFACE_NAME = "\\Generator";
  private static final PhpType GENERATOR_TYPE = new PhpType().add(GENERATOR_INTERFACE_NAME);
  private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType()
    .add("\\Iterator").add("\\Traversable").add("\\iterable");

  /**
   * Reports each null contributing to a return value when the declared type is not void, nullable,
   * mixed or generator-like. The make-nullable fix needs nullable type support and no super method
   * declaring a non-nullable type.
   */
  private void checkReturnStatementNullability(@NotNull com.jetbrains.php.lang.psi.elements.Function function,
                                               @NotNull PhpReturn returnStatement,
                                               @Nullable PhpReturnType returnTypeElement) {
    if (returnTypeElement == null) {
      return;
    }

    PhpType returnType = returnTypeElement.getGlobalType();

    if (PhpType.intersects(returnType, PhpType.VOID) || returnType.isNullable() || returnType.equals(PhpType.MIXED)) {
      return;
    }

    if (PhpType.intersects(returnType, GENERATOR_TYPE)) {
      return;
    }

    if (PhpType.intersects(returnType, PROBABLY_GENERATOR_TYPE)) {
      return;
    }

    boolean nullablesSupported = PhpLanguageFeature.NULLABLES.isSupported(function.getProject());
    boolean hasNonNullableSuperMethods = hasNonNullableSuperMethods(function);

    for (PsiElement argument : PhpIncompatibleReturnTypeInspection.collectArgumentsContributingToReturnType(returnStatement.getArgument())) {
      boolean isNull = PhpLangUtil.isNull(argument);
      if (isNull && nullablesSupported && !hasNonNullableSuperMethods) {
        createErrorAnnotation(holder, argument, PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"),
                              new PhpMakeReturnTypeNullableFix(argument));
      }
      else if (isNull) {
        createErrorAnnotation(holder, argument, PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"));
      }
    }
  }

  /**
   * The processor keeps going over trait methods and untyped or nullable super methods, so
   * processSuperMethods returns false, and this method true, exactly when some super method has a
   * non-nullable declared type.
   */
  private static boolean hasNonNullableSuperMethods(@NotNull com.jetbrains.php.lang.psi.elements.Function function) {
    Method method = ObjectUtils.tryCast(function, Method.class);
    if (method == null) {
      return false;
    }
    return !PhpClassHierarchyUtils.processSuperMethods(method,
                                                       (superMethod, subClass, baseClass) -> baseClass.isTrait() ||
                                                                                             superMethod.getDeclaredType().isEmpty() ||
                                                                                             superMethod.getDeclaredType()
                                                                                               .isNullable());
  }

  @Override
  public void visitPhpFunction(com.jetbrains.php.lang.psi.elements.Function function) {
    super.visitPhpFunction(function);

    // A function containing yield must declare a generator-compatible return type if it declares
    // one.
    if (hasYield(function)) {
      checkCorrectReturnGeneratorType(function);
    }

    checkControlFlow(function);

    ASTNode nameNode = function.getNameNode();
    // For named functions, a static keyword is an error, and a named function used as a closure
    // expression is reported on its name.
    if (!function.isClosure()) {
      final PsiElement staticKeyword = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.kwSTATIC);

      if (staticKeyword != null) {
        createErrorAnnotation(holder, staticKeyword, PhpBundle.message("anonymous.function.expected"));
      }
      highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

      PsiElement parent = function.getParent();
      if (parent instanceof PhpExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE)) {
        if (nameNode != null) {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("anonymous.function.expected"));
        }
      }
    }
    checkParametersRedefinition(function);

    PhpReturnType returnTypeElement = function.getTypeDeclaration();
    if (returnTypeElement != null) {
      // An arrow function may not declare void.
      if (FunctionImpl.isShortArrowFunction(function)) {
        checkArrowFunctionReturnType(function, returnTypeElement);
      }

      // Reserved names written with a leading backslash in the return type, such as \int, are
      // reported.
      for (ClassReference classReference : returnTypeElement.getClassReferences()) {
        checkInvalidClassName(classReference);
      }
    }

    checkVoidFunctionReturnByRef(function, returnTypeElement);
  }

  /**
   * From PHP 8.1, function &f(): void gets a deprecation warning with a fix that removes the &.
   */
  private void checkVoidFunctionReturnByRef(com.jetbrains.php.lang.psi.elements.Function function, PhpReturnType returnTypeElement) {
    if (function instanceof FunctionImpl &&
        returnTypeElement != null &&
        PhpLanguageLevel.current(returnTypeElement.getProject()).isAtLeast(PhpLanguageLevel.PHP810)) {
      PsiElement returnByRef = ((FunctionImpl)function).getReturnByReferenceTokenFromAST();
      if (returnTypeElement.getType().equals(PhpType.VOID) && returnByRef != null) {
        holder.newAnnotation(HighlightSeverity.WARNING,
                             PhpBundle.message("inspection.message.returning.by.reference.from.void.function.deprecated"))
          .range(returnByRef)
          .withFix(new PhpDeleteElementQuickFix(returnByRef))
          .create();
      }
    }
  }

  /**
   * fn(): void => ... is an error; the fixes change the type to fit the body expression or delete
   * the : void.
   */
  private void checkArrowFunctionReturnType(@NotNull com.jetbrains.php.lang.psi.elements.Function function, @NotNull PhpReturnType returnTypeElement) {
    if (returnTypeElement.getType().global(function.getProject()).equals(PhpType.VOID)) {
      PhpExpression argument = ObjectUtils.tryCast(FunctionImpl.getShortArrowFunctionArgument(function), PhpExpression.class);
      List<IntentionAction> fixes = new ArrayList<>();
      ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, argument));
      fixes.add(new PhpDeleteElementQuickFix(returnTypeElement, PhpBundle.message("delete.void.return.type"), PhpTokenTypes.opCOLON));
      createErrorAnnotation(holder, returnTypeElement, PhpBundle.message("short.arrow.function.cannot.return.void"), fixes.toArray(IntentionAction.EMPTY_ARRAY));
    }
  }

  /**
   * True at the first yield instruction in the flow; the processor returns false to stop there.
   */
  private static boolean hasYield(com.jetbrains.php.lang.psi.elements.Function function) {
    final Ref<Boolean> hasYield = Ref.create(false);

    PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        hasYield.set(true);
        return false;
      }
    });

    return hasYield.get();
  }

  @Override
  public void visitPhpMethod(Method method) {
    super.visitPhpMethod(method);

    // Methods repeat several function checks: control flow, generator return types, return type
    // names and parameter names.
    checkControlFlow(method);
    if (!(method instanceof PhpDocMethod) && hasYield(method)) {
      checkCorrectReturnGeneratorType(method);
    }

    final boolean hasBody = PsiTreeUtil.getChildOfType(method, GroupStatement.class) != null;
    final boolean isAbstract = method.isAbstract();

    ASTNode nameNode = method.getNameNode();
    highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

    final PhpClass clazz = method.getContainingClass();
    // Exactly one of abstract and having a body is required; an interface method with a body gets
    // a specific message.
    if ((!isAbstract && !hasBody) || (isAbstract && hasBody)) {
      if (nameNode != null) {
        if (clazz != null && clazz.isInterface() && hasBody) {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("interface.method.can.t.have.body"));
        }
        else {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("method.should.either.have.body.or.be.abstract"));
        }
      }
    }

    PsiElement last = method.getLastChild();
    if (!method.isAbstract()) {
      // A non-abstract method whose last child is a semicolon token is reported on that token.
      if (last instanceof LeafPsiElement && Objects.equals(last.getText(), ";")) {
        createErrorAnnotation(holder, last, PhpBundle.message("method.should.not.be.finished.with"));
      }
    }

    CharSequence name = method.getNameCS();
    // Enum methods named __construct, __destruct or any magic name other than __call, __callStatic
    // and __invoke are errors with a delete fix.
    if (isForbiddenEnumMethodName(name) && clazz != null && clazz.isEnum() && nameNode != null) {
      createErrorAnnotation(holder, nameNode.getTextRange(), PhpBundle.message("enum.may.not.include.0", (Object)name),
                            new PhpDeleteElementQuickFix(method, PhpBundle.message("quick.fix.delete", name)));
    }

    PhpReturnType returnType = method.getTypeDeclaration();
    if (nameNode != null && returnType != null) {
      // Constructors and destructors may not declare return types, nor may __clone below PHP 8.0.
      boolean isConstructorOrDestructor = PhpLangUtil.equalsMethodNames("__construct", name)
                                          || PhpLangUtil.equalsMethodNames("__destruct", name);
      if (isConstructorOrDestructor
          || PhpLangUtil.equalsMethodNames("__clone", name) &&
             !PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
        createErrorAnnotation(holder, returnType, PhpBundle.message("return.type.declaration.is.not.allowed"));
      }
    }

    // From PHP 8.0 a final private method is reported, except constructors, with a fix deleting
    // final.
    if (method instanceof MethodImpl &&
        PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800) &&
        method.getAccess().isPrivate()) {
      ASTNode node = ((MethodImpl)method).getModifierList().getNode().findChildByType(PhpTokenTypes.kwFINAL);
      PsiElement finalKeyword = node != null ? node.getPsi() : null;
      if (finalKeyword != null && method.getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
        createErrorAnnotation(holder, finalKeyword, PhpBundle.message("private.methods.cannot.be.final"),
                              new PhpDeleteElementQuickFix(finalKeyword));
      }
    }


    if (returnType != null) {
      for (ClassReference classReference : returnType.getClassReferences()) {
        checkInvalidClassName(classReference);
      }
    }

    if (nameNode != null) {
      // __clone may not take parameters; the error covers the parameter list and names the class,
      // or an empty name outside a class.
      if (PhpLangUtil.equalsMethodNames("__clone", method.getNameCS()) && method.getParameters().length != 0) {
        ParameterList parameters = (ParameterList)PhpPsiUtil.getChildByCondition(method, ParameterList.INSTANCEOF);
        assert parameters != null;
        String className = clazz != null ? clazz.getName() : "";
        createErrorAnnotation(holder, parameters, PhpBundle.message("method.0.clone.cannot.accept.any.arguments", className));
      }
    }
    checkParametersRedefinition(method);

    checkVoidFunctionReturnByRef(method, returnType);
  }

  private static boolean isForbiddenEnumMethodName(CharSequence name) {
    return PhpLangUtil.equalsMethodNames("__construct", name) ||
           PhpLangUtil.equalsMethodNames("__destruct", name) ||
           isForbiddenMagicMethodNameForEnum(name);
  }

  public static boolean isForbiddenMagicMethodNameForEnum(CharSequence name) {
    return PhpLangUtil.isMagicMethod(name) &&
           !"__callStatic".contentEquals(name) &&
           !"__call".contentEquals(name) &&
           !"__invoke".contentEquals(name);
  }

  /**
   * From PHP 7.0 repeated parameter names are errors on every repeat after the first: for ($a, $b,
   * $a) the third is reported.
   */
  private void checkParametersRedefinition(@NotNull com.jetbrains.php.lang.psi.elements.Function function) {
    if (PhpProjectConfigurationFacade.getInstance(function.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP700)) {
      Parameter[] parameters = function.getParameters();
      if (parameters.length > 1) {
        if (parameters.length == 2 && parameters[0].getName().equals(parameters[1].getName())) {
          createErrorAnnotation(holder, parameters[1], PhpBundle.message("redefinition.of.parameters.is.not.allowed"));
        }
        else {
          Set<String> duplicates = new HashSet<>();
          Arrays.stream(parameters)
            .filter(parameter -> !duplicates.add(parameter.getName()))
            .forEach(parameter -> createErrorAnnotation(holder, parameter, PhpBundle.message("redefinition.of.parameters.is.not.allowed")));
        }
      }
    }
  }

  @Override
  public void visitPhpField(Field field) {
    super.visitPhpField(field);

    // A field always belongs to a class here.
    PhpClass aClass = field.getContainingClass();
    assert aClass != null;

    ASTNode nameNode = field.getNameNode();
    highlightFieldNameNode(field, nameNode);

    PsiElement defaultValue;
    if (field.isConstant()) {
      // Constants: traits may not declare them, a constant named class is reserved, and a value
      // referring to the constant itself is an error unless some subclass overrides the constant.
      if (aClass.isTrait()) {
        createErrorAnnotation(holder, field, PhpBundle.message("traits.cannot.have.constants"));
      }
      checkClassConstantNamedClass(nameNode);
      defaultValue = field.getDefaultValue();
      if (defaultValue != null && expressionHasReferenceToConstant(field, defaultValue)) {
        // processOverridingMembers returns false when the processor stops, which it does at the
        // first overriding member.
        boolean hasOverridingConst = !PhpClassHierarchyUtils.processOverridingMembers(field, (superMember, subClass, baseClass) -> false);
        if (!hasOverridingConst) {
          createErrorAnnotation(holder, defaultValue, PhpBundle.message("cannot.declare.self.referencing.constant"));
        }
      }
    }
    defaultValue = field.getDefaultValue();

    // A readonly property needs a type.
    if (field.isReadonly() && field.getTypeDeclaration() == null) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("readonly.property.must.have.type"));
    }

    // Default values: a constant's must be valid both as a constant and as a field default; a
    // readonly property may have none, with a fix moving it into the constructor unless the
    // constructor already assigns it; other defaults must be valid field defaults.
    if (defaultValue != null) {
      if (field.isConstant()) {
        if (!PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue) ||
            !PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(defaultValue)) {
          createErrorAnnotation(holder, defaultValue, PhpBundle.message("annotation.expression.is.not.allowed.as.class.constant.value"));
        }
      }
      else if (field.isReadonly()) {
        IntentionAction[] quickFixes = PhpClassImpl.getConstructorAssignmentsPerField(aClass).containsKey(field.getName()) ?
                                       IntentionAction.EMPTY_ARRAY : new IntentionAction[]{
          new PhpInitializePropertyInConstructorQuickFix(defaultValue)
        };
        createErrorAnnotation(holder, defaultValue, PhpBundle.message("readonly.property.cannot.have.default.value"), quickFixes);
      }
      else if (!PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(defaultValue)) {
        // A promoted parameter's default is reported here only when it is a valid parameter
        // default, since visitPhpParameter reports the invalid ones.
        if (!(field instanceof PhpPromotedFieldParameterImpl) || isAllowedAsParameterDefaultValue(defaultValue)) {
          createErrorAnnotation(holder, defaultValue, PhpBundle.message("expression.is.not.allowed.as.field.default.value"));
        }
      }
      else if (PhpLanguageFeature.TYPED_PROPERTIES.isSupported(field.getProject()) &&
               !(field instanceof PhpPromotedFieldParameterImpl)) {
        // Typed property defaults are type-checked here except for promoted parameters, which
        // visitPhpParameter handles.
        checkTypedPropertyDefaultValue(field, defaultValue);
      }
    }
  }

  private void checkClassConstantNamedClass(@Nullable ASTNode nameNode) {
    if (nameNode != null && "class".equals(nameNode.getText())) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("a.class.constant.must.not.be.called.class.it.is.reserved.for.class.name.fetching"));
    }
  }

  private void highlightFieldNameNode(@NotNull Field field, @Nullable ASTNode nameNode) {
    if (nameNode == null) return;

    if (field.isConstant()) {
      highlightInfo(nameNode, PhpHighlightingData.CONSTANT);
    }
    else {
      highlightInfo(nameNode, field.getModifier().isStatic() ? PhpHighlightingData.STATIC_FIELD : getInstanceFieldHighlightingData(field));
    }
  }

  /**
   * True when the value contains a class constant reference with the same name that resolves to
   * this constant, as in const A = self::A + 1;.
   */
  private static boolean expressionHasReferenceToConstant(@NotNull Field constant, @NotNull PsiElement expression) {
    return SyntaxTraverser.psiTraverser(expression)
      .filter(ClassConstantReference.class)
      .filter(e -> constant.getName().equals(e.getName()))
      .filter(e -> constant.isEquivalentTo(e.resolve()))
      .isNotEmpty();
  }

  /**
   * For a property with a declared type other than mixed, an incompatible default is reported with
   * fixes built from a compatible type: public int $x = 'a'; is reported.
   */
  private void checkTypedPropertyDefaultValue(@NotNull Field field, @NotNull PsiElement defaultValue) {
    if (!(defaultValue instanceof PhpTypedElement)) {
      return;
    }

    PhpType declaredType = field.getDeclaredType();
    if (declaredType.isEmpty() || declaredType.equals(PhpType.MIXED)) {
      return;
    }

    PhpType defaultValueType = ((PhpTypedElement)defaultValue).getGlobalType();
    if (isPropertyDefaultValueTypeCompatible(field, declaredType, defaultValue)) {
      return;
    }

    PhpType type = getCompatibleType(declaredType, defaultValueType);
    createIncompatibleDefaultValueAnnotation(holder, declaredType, defaultValue, getChangeFieldTypeFixes(field, defaultValue, declaredType, type));
  }

  /**
   * No type fixes when no compatible type exists, when the field overrides or is overridden, or
   * for intersection types.
   */
  private static IntentionAction[] getChangeFieldTypeFixes(@NotNull Field field, @NotNull PsiElement defaultValue, @NotNull PhpType declaredType, @Nullable PhpType type) {
    if (type == null || isInsideHierarchy(field) || declaredType.hasIntersectionType()) {
      return IntentionAction.EMPTY_ARRAY;
    }
    java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory = newType -> new PhpChangeFieldTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);
    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  /**
   * Parameters look at the hierarchy of their method instead.
   */
  private static IntentionAction[] getChangeParameterTypeFixes(@NotNull Parameter parameter, @NotNull PsiElement defaultValue, @NotNull PhpType declaredType, @Nullable PhpType type) {
    if (type == null) {
      return IntentionAction.EMPTY_ARRAY;
    }
    Method method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    if (method != null && isInsideHierarchy(method) || declaredType.hasIntersectionType()) {
      return IntentionAction.EMPTY_ARRAY;
    }
    java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory = newType -> new PhpChangeParameterTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);
    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  /**
   * The first fix changes the type to the generalised default type; with union types it also
   * offers declared|default and, when that union contains false, its generalised form.
   */
  private static IntentionAction[] getChangeTypeFixes(@NotNull PsiElement defaultValue,
                                                      @NotNull PhpType declaredType,
                                                      @NotNull PhpType type,
                                                      @NotNull java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> typeFixerFactory) {
    Collection<IntentionAction> fixes = new ArrayList<>();

    PhpChangeTypeToMatchDefaultValueFix changeFix = typeFixerFactory.apply(ParameterImpl.generaliseDefaultValueType(type));
    fixes.add(changeFix);
    if (PhpLanguageFeature.UNION_TYPES.isSupported(defaultValue.getProject())) {
      PhpType appendedType = new PhpType().add(declaredType).add(type);
      fixes.add(typeFixerFactory.apply(appendedType));

      if (appendedType.getTypes().contains("\\false")) {
        fixes.add(typeFixerFactory.apply(ParameterImpl.generaliseDefaultValueType(appendedType)));
      }
    }

    return fixes.toArray(IntentionAction.EMPTY_ARRAY);
  }

  /**
   * Private members are outside any hierarchy; others are inside when at least one overriding or
   * overridden member exists, since each processor stops at the first one.
   */
  public static boolean isInsideHierarchy(@NotNull PhpClassMember classMember) {
    if (classMember.getModifier().isPrivate()) {
      return false;
    }

    // inside a hierarchy if any overriding member or any super member exists
    return !PhpClassHierarchyUtils.processOverridingMembers(classMember, (superMember, subClass, baseClass) -> false) ||
           !PhpClassHierarchyUtils.processSuperMembers(classMember, (member, subClass, baseClass) -> false);
  }

  /**
   * The message names the primitive part of the declared type when there is one; otherwise, e.g.
   * for Foo $x = 1, it says the value is illegal for the whole type.
   */
  private static void createIncompatibleDefaultValueAnnotation(@NotNull AnnotationHolder holder,
                                                               @NotNull PhpType declaredType,
                                                               @NotNull PsiElement defaultValue,
                                                               IntentionAction @NotNull [] fixes) {
    PhpType globalDeclaredType = declaredType.global(defaultValue.getProject());
    PhpType typesThatCanHaveDefaultValue = globalDeclaredType.filterOut(Predicates.not(PhpType::isPrimitiveType));
    if (!typesThatCanHaveDefaultValue.isEmpty()) {
      // change `iterable` to `iterable|array` but nothing for other types
      PhpType mustBeType = PhpType.intersects(typesThatCanHaveDefaultValue, PhpType.ITERABLE)
                           ? typesThatCanHaveDefaultValue.filter(PhpType.ITERABLE).add(PhpType.ARRAY)
                           : typesThatCanHaveDefaultValue;

      createErrorAnnotation(holder,
                            defaultValue,
                            PhpBundle.message("php.annotator.typed.property.type.mismatch", mustBeType),
                            fixes);
    }
    else {
      createErrorAnnotation(holder,
                            defaultValue,
                            PhpBundle.message("php.annotator.typed.property.illegal.value", globalDeclaredType),
                            fixes);
    }
  }

  /**
   * Suggests a type for the fixes: null unless the default has one unambiguous type; arrays become
   * array, null extends the declared type, so int with = null gives int|null, and anything else is
   * used as is.
   */
  private static @Nullable PhpType getCompatibleType(@NotNull PhpType declaredType, @NotNull PhpType defaultValueType) {
    if (defaultValueType.size() != 1 || defaultValueType.isAmbiguous()) {
      return null;
    }
    else if (PhpType.isArray(defaultValueType)) {
      return PhpType.ARRAY;
    }
    else if (PhpType.NULL.equals(defaultValueType)) {
      return new PhpType().add(declaredType).add(PhpType.NULL); // `int` with `= null` -> `int|null`
    }
    else {
      return defaultValueType;
    }
  }

  /**
   * A missing default is compatible; null needs a nullable or mixed type; otherwise the parameter
   * rule applies, strict except for promoted parameters.
   */
  public static boolean isPropertyDefaultValueTypeCompatible(final Field field, @NotNull PhpType fieldDeclaredType, @Nullable PsiElement defaultValue) {
    if (defaultValue == null) return true;

    if (PhpLangUtil.isNull(defaultValue) && !fieldDeclaredType.isNullable() && !PhpType.intersects(fieldDeclaredType, PhpType.MIXED)) {
      return false;
    }

    return isParameterDefaultValueCompatibleWithType(defaultValue, fieldDeclaredType, !(field instanceof PhpPromotedFieldParameterImpl));
  }

  /**
   * A type containing false does not accept a general bool value.
   */
  public static boolean falseAndBooleanNonCompatible(@NotNull PhpType fieldDeclaredType, @NotNull PhpType defaultValueType) {
    return fieldDeclaredType.getTypes().contains("\\false") && defaultValueType.equals(PhpType.BOOLEAN);
  }

  private static TextAttributesKey getInstanceFieldHighlightingData(@Nullable Field field) {
    switch (field != null ? field.getModifier().getAccess() : PhpModifier.Access.PUBLIC) {
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_FIELD;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_FIELD;
      default:
        return PhpHighlightingData.INSTANCE_FIELD;
    }
  }

  @Override
  public void visitPhpConstant(final Constant constant) {
    super.visitPhpConstant(constant);

    // For define() calls the second argument, the value, must be scalar, array or resource-like.
    if (constant instanceof PhpDefineImpl) {
      PsiElement[] parameters = ((PhpDefineImpl)constant).getParameters();
      if (parameters.length > 1) {
        PsiElement value = parameters[1];
        if (!allowedDefineValue(value)) {
          createErrorAnnotation(holder, value, PhpBundle.message("constants.may.only.evaluate.to.scalar.values.arrays.or.resources"));
        }
      }
    }
    else {
      // For const declarations a built-in name, an invalid value, and placement inside a function,
      // class, control statement or try are reported; the last two offer rewriting as define()
      // when the value suits it.
      String constantName = constant.getName();
      if (PhpLangUtil.isBuiltInConstant(constantName)) {
        createErrorAnnotation(holder, constant, PhpBundle.message("cannot.redeclare.constant.0", constantName));
      }

      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);
      PsiElement value = constant.getValue();

      if (value != null && !PhpCodeValidationUtil.isAllowedAsConstantValue(value)) {
        createErrorAnnotation(holder,
                              value,
                              PhpBundle.message("expression.is.not.allowed.as.constant.value"),
                              getFix(constant));
      }

      if (notAllowedConstantDeclarationPlace(constant)) {
        createErrorAnnotation(holder,
                              constant,
                              PhpBundle.message("constants.defined.using.the.const.keyword.must.be.declared.at.the.top.level.scope"),
                              getFix(constant));
      }
    }
  }

  private static IntentionAction[] getFix(Constant constant) {
    PsiElement value = constant.getValue();
    if (value != null && allowedDefineValue(value)) {
      return new IntentionAction[]{new PhpReplaceWithDefineQuickFix(constant)};
    }

    return IntentionAction.EMPTY_ARRAY;
  }

  /**
   * Accepts new expressions except anonymous classes, values of unknown type, and values with at
   * least one allowed type component.
   */
  private static boolean allowedDefineValue(PsiElement value) {
    if (value instanceof NewExpression && !(((NewExpression)value).getFirstPsiChild() instanceof PhpClass)) {
      return true;
    }

    PhpIndex index = PhpIndex.getInstance(value.getProject());
    PhpType type = new PhpType().add(value).global(value.getProject());
    return type.isEmpty() || ContainerUtil.exists(type.getTypes(), (t) -> allowedDefineValueType(index, t));
  }

  /**
   * Non-extendable primitives, arrays and plural primitives pass; another type passes when
   * nonPrimitiveWithoutToString is false for it.
   */
  private static boolean allowedDefineValueType(PhpIndex index, String t) {
    if (PhpType.isAnonymousClass(t)) return false;

    return PhpType.isNotExtendablePrimitiveType(t) ||
           PhpType.isArray(t) ||
           PhpType.isPluralPrimitiveType(t) ||
           !PhpType.nonPrimitiveWithoutToString(t, index);
  }

  /**
   * Not allowed inside any named element other than a namespace, or inside a control statement or
   * try.
   */
  public static boolean notAllowedConstantDeclarationPlace(Constant constant) {
    PhpNamedElement namedElement = PhpPsiUtil.getParentByCondition(constant, true, PhpNamedElement.INSTANCEOF);
    return namedElement != null && !(namedElement instanceof PhpNamespace) ||
           PhpPsiUtil.getParentByCondition(constant, true, NOT_ALLOWED_STATEMENT) != null;
  }

  @Override
  public void visitPhpBreak(@NotNull PhpBreak breakStatement) {
    super.visitPhpBreak(breakStatement);
    // Break and continue share checkBreakOrContinue.
    checkBreakOrContinue(breakStatement, holder);
  }

  @Override
  public void visitPhpContinue(final PhpContinue continueStatement) {
    super.visitPhpContinue(continueStatement);
    checkBreakOrContinue(continueStatement, holder);
  }

  @Override
  public void visitPhpModifierList(final PhpModifierList modifierList) {
    super.visitPhpModifierList(modifierList);

    PsiElement parent = modifierList.getParent();
    // Only method modifiers are checked here; property and constant lists go through
    // visitPhpClassFieldsList.
    if (parent instanceof Method) {
      checkMemberModifiers((Method)parent, modifierList, holder);
    }
  }

  @Override
  public void visitPhpNewExpression(final NewExpression expression) {
    super.visitPhpNewExpression(expression);

    final ClassReference classReference = expression.getClassReference();
    final PhpClass containingClass = PsiTreeUtil.getParentOfType(expression, PhpClass.class);
    // new static is skipped; the class reference is resolved globally, and the checks run only
    // when every result is a class.
    if (classReference != null && !PhpLangUtil.equalsClassNames("static", classReference.getName())) {
      final Collection<? extends PhpNamedElement> elements =
        ClassReferenceImpl.resolveGlobal(classReference, classReference.getName(), classReference.getNamespaceName(), true);
      final Collection<PhpClass> classes = StreamEx.of(elements).select(PhpClass.class).collect(Collectors.toSet());
      if (!classes.isEmpty() && classes.size() == elements.size()) {
        final PhpClass clazz = ContainerUtil.getFirstItem(classes);
        // Only one kind is reported, tried in order: interface, trait (except new self inside the
        // trait), abstract class, enum; the message names the first class.
        if (ContainerUtil.and(classes, PhpClass::isInterface)) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.interface", clazz.getName()));
        }
        else if (ContainerUtil.and(classes, PhpClass::isTrait) && !PhpLangUtil.equalsClassNames("self", classReference.getName())) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.trait", clazz.getName()));
        }
        else if (ContainerUtil.and(classes, PhpClass::isAbstract)) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.abstract", clazz.getName()));
        }
        else if (ContainerUtil.and(classes, PhpClass::isEnum)) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.enum", clazz.getName()));
        }
        // The constructor error needs every candidate to have an inaccessible constructor; the
        // message uses the first class's constructor and its declaring class, which may be a
        // parent.
        if (ContainerUtil.and(classes, resolved -> inaccessibleConstructorExists(containingClass, resolved))) {
          Method constructor = clazz.getConstructor();
          PhpClass constructorClass = constructor != null ? constructor.getContainingClass() : null;
          if (constructorClass != null) {
            createErrorAnnotation(holder, expression,
                                  PhpBundle.message("call.to.0.1.construct.from.invalid.context", constructor.getAccess(),
                                                    constructorClass.getName()));
          }
        }
      }
    }

    ParameterList parameterList = expression.getParameterList();
    // new Foo(...) cannot create a closure; the error sits on the ... and the fix rewrites the
    // expression.
    if (hasOnlyVariadicOperator(parameterList)) {
      createErrorAnnotation(holder, parameterList.getFirstChild(), PhpBundle.message("cannot.create.closure.for.new.expression"), new PhpReplaceFirstClassCallableInNewExpressionQuickFix(expression));
    }
  }

  /**
   * True when the list's first child is ... and nothing but whitespace follows it.
   */
  private static boolean hasOnlyVariadicOperator(@Nullable PhpPsiElement elementsList) {
    if (elementsList == null) return false;
    return PhpPsiUtil.isOfType(elementsList.getFirstChild(), PhpTokenTypes.opVARIADIC)
           && PhpPsiUtil.getNextSiblingIgnoreWhitespace(elementsList.getFirstChild(), true) == null;
  }

  private static boolean inaccessibleConstructorExists(final PhpClass containingClass, final PhpClass clazz) {
    Method constructor = clazz.getConstructor();
    return constructor != null && !constructorAccessibleInContext(constructor, containingClass);
  }

  @Override
  public void visitPhpTraitUseRule(PhpTraitUseRule traitUseRule) {
    super.visitPhpTraitUseRule(traitUseRule);

    // An alias naming a method the original trait already has, as in T::foo as bar when T declares
    // bar, is an error.
    String alias = traitUseRule.getAlias();
    if (alias != null) {
      MethodReference methodReference = traitUseRule.getOriginalReference();
      if (methodReference != null) {
        ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
        if (originalTraitReference != null) {
          PhpClass aClass = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
          if (aClass != null && aClass.findMethodByName(alias) != null) {
            createErrorAnnotation(holder, traitUseRule.getNameNode(),
                                  PhpBundle.message("trait.already.contains.method", aClass.getName(), alias));
          }
        }
      }
    }

    // insteadof rules: a target trait is required, listed traits must be used by the class, the
    // method must be qualified by its trait, and a trait may not replace itself.
    if (traitUseRule.isInsteadOf()) {
      Collection<ClassReference> overrides = traitUseRule.getOverrides();
      if (overrides.isEmpty()) {
        createErrorAnnotation(holder, traitUseRule, PhpBundle.message("target.trait.should.be.specified"));
      }

      MethodReference methodReference = traitUseRule.getOriginalReference();
      if (methodReference == null) {
        return;
      }

      checkRequiredTraitsArePresent(overrides, methodReference);

      ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
      if (originalTraitReference == null) {
        // the method reference has no trait qualifier
        if (methodReference.getTextLength() != 0) {
          holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.absolute.method.reference.should.be.specified.for.insteadof.trait.use.rule"))
            .range(methodReference).withFix(new PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction(methodReference)).create();
        }
        return;
      }

      PhpClass originalTrait = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
      if (originalTrait == null) {
        return;
      }

      // T::foo insteadof T is reported on the repeated trait.
      for (ClassReference override : overrides) {
        if (PhpClassHierarchyUtils.classesEqual(ObjectUtils.tryCast(override.resolve(), PhpClass.class), originalTrait)) {
          createErrorAnnotation(holder, override,
                                PhpBundle.message("method.0.can.t.be.overridden.with.same.trait.1", methodReference.getName(),
                                                  originalTrait.getName()));
        }
      }
    }
    else if (traitUseRule.getAlias() != null) {
      // An unqualified alias rule whose method resolves into several traits is ambiguous; the
      // error lists those traits and carries one choice per trait.
      MethodReference reference = traitUseRule.getOriginalReference();
      if (reference == null || reference.getFirstPsiChild() instanceof ClassReference) {
        return;
      }

      List<String> traitsNamesWithResolvedMethod =
        StreamEx.of(reference.multiResolve(false)).map(ResolveResult::getElement).select(Method.class).map(Method::getContainingClass)
          .nonNull()
          .map(PhpClass::getName).collect(Collectors.toList());
      String name = reference.getName();
      if (traitsNamesWithResolvedMethod.size() > 1) {
        IntentionAction[] fixes = ContainerUtil.map2Array(traitsNamesWithResolvedMethod, IntentionAction.class,
                                                          fqn -> new IntentionAction() {
                                                            @Override
                                                            public @NotNull
                                                            @IntentionName String getText() {
                                                              return PhpBundle.message("use.trait.0.insteadof", fqn);
                                                            }

                                                            @Override
                                                            public @NotNull @IntentionFamilyName
                                                            String getFamilyName() {
                                                              return getText();
                                                            }

                                                            @Override
                                                            public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
                                                              return true;
                                                            }

                                                            @Override
                                                            public void invoke(@NotNull Project project, Editor editor, PsiFile file) {

                                                            }

                                                            @Override
                                                            public boolean startInWriteAction() {
                                                              return false;
                                                            }
                                                          });

        createErrorAnnotation(holder, reference,
                              PhpBundle.message("an.alias.was.defined.for.method.0.which.exists.in.1", name,
                                                StringUtil.join(traitsNamesWithResolvedMethod, ", ")), fixes);
      }
    }
  }

  /**
   * insteadof targets must be among the class's used traits, compared ignoring case; classes
   * without traits are skipped, and a missing trait gets a fix that adds it.
   */
  public void checkRequiredTraitsArePresent(Collection<ClassReference> overrides, MethodReference methodReference) {
    PhpClass containingClass = ObjectUtils.tryCast(PhpPsiUtil.getParentByCondition(methodReference, PhpClass.INSTANCEOF), PhpClass.class);
    if (containingClass == null) {
      return;
    }
    Collection<String> usedTraitNames = CollectionFactory.createCaseInsensitiveStringSet();
    ContainerUtil.addAll(usedTraitNames, containingClass.getTraitNames());
    if (usedTraitNames.isEmpty()) {
      return;
    }

    for (ClassReference override : overrides) {
      String fqn = override.getFQN();
      if (fqn != null && !usedTraitNames.contains(fqn)) {
        createErrorAnnotation(holder, override,
                              PhpBundle.message("required.trait.0.wasn.t.added.to.1", PhpLangUtil.toShortName(fqn),
                                                PhpLangUtil.toShortName(containingClass.getFQN())), new PhpAddTraitUseRuleQuickFix(fqn));
      }
    }
  }

  /**
   * Accessible unless the context grants only weaker access than the constructor declares: a
   * private constructor called from another class is inaccessible, because public access is weaker
   * than private.
   */
  public static boolean constructorAccessibleInContext(@NotNull Method constructor, @Nullable PhpClass contextClass) {
    return !getStrictestAccessibleInContextReferenceAccess(
      constructor.getContainingClass(),
      contextClass,
      constructor.getName()
    ).isWeakerThan(constructor.getAccess());
  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    super.visitPhpThrowExpression(throwExpression);
    PhpTypedElement argument = throwExpression.getArgument();
    // A thrown value whose type cannot be Throwable is an error, e.g. throw 5;.
    if (argument != null && !isCouldBeDerivedFromException(throwExpression.getProject(), argument)) {
      createErrorAnnotation(holder, argument, PhpBundle.message("inspection.wrong.exception.type.problem.throw"));
    }
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    super.visitPhpCatch(phpCatch);
    Collection<ClassReference> exceptionTypes = phpCatch.getExceptionTypes();
    // In catch clauses the same test gives only a warning, per listed type.
    for (ClassReference exceptionType : exceptionTypes) {
      if (exceptionType != null && !isCouldBeDerivedFromException(phpCatch.getProject(), exceptionType)) {
        holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.wrong.exception.type.problem.catch"))
          .range(exceptionType)
          .create();
      }
    }
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    super.visitPhpStringLiteralExpression(expression);
    // Each interpolated part must be simple: a plain variable, or a part whose first PSI child is
    // of a kind accepted by possiblePartOfStringInterpolation given the token the part starts
    // with.
    for (PhpPsiElement psiChild = expression.getFirstPsiChild(); psiChild != null; psiChild = psiChild.getNextPsiSibling()) {
      PhpPsiElement firstPsiChild = psiChild.getFirstPsiChild();
      IElementType type = psiChild.getFirstChild().getNode().getElementType();
      if ((!(psiChild instanceof Variable) || firstPsiChild != null) && (firstPsiChild == null
          || !possiblePartOfStringInterpolation(firstPsiChild.getClass(), type))) {
        createErrorAnnotation(holder, psiChild, PhpBundle.message("only.simple.expressions.are.allowed"));
      }
    }
    // Flexible heredoc indentation is validated as well.
    if (expression.isHeredoc()) {
      Pair<TextRange, @Nls String> validationMessage = PhpFlexibleHeredocHelper.validateHeredocIndentation(expression);
      if (validationMessage != null) {
        // the reported range is relative to the literal, shift it to the file offset
        holder.newAnnotation(HighlightSeverity.ERROR, validationMessage.second)
          .range(validationMessage.first
                   .shiftRight(expression.getTextRange().getStartOffset())).create();
      }
    }
    super.visitPhpStringLiteralExpression(expression);
  }

  /**
   * Variables, array accesses and string literals always qualify; field, method and function
   * references qualify only when the part does not start with ${ or a variable element.
   */
  public static boolean possiblePartOfStringInterpolation(Class<? extends PsiElement> element,
                                                          IElementType firstElementType) {
    return Variable.class.isAssignableFrom(element) || ArrayAccessExpression.class.isAssignableFrom(element)
           || StringLiteralExpression.class.isAssignableFrom(element) || !PhpTokenTypes.DOLLAR_LBRACE
      .equals(firstElementType) && !PhpStubElementTypes.VARIABLE.equals(firstElementType)
                                                                            && (FieldReference.class.isAssignableFrom(element) || MethodReference.class.isAssignableFrom(element)
                                                                                || FunctionReference.class.isAssignableFrom(element));
  }

  @Override
  public void visitPhpGotoLabel(PhpGotoLabel label) {
    super.visitPhpGotoLabel(label);
    ASTNode nameNode = label.getNameNode();
    if (nameNode != null) {
      // Goto label names get label coloring.
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(nameNode)
        .textAttributes(PhpHighlightingData.GOTO_LABEL).create();
    }
  }

  /**
   * True when the type converts to Throwable, or when some non-primitive component is unknown to
   * the index or is an interface; false for e.g. a type made only of int or array.
   */
  public static boolean isCouldBeDerivedFromException(@NotNull Project project, @NotNull PhpTypedElement typedElement) {
    PhpType t = typedElement.getType();
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    if (!PhpType.THROWABLE.isConvertibleFromGlobal(project, t)) {
      // unknown classes and interfaces may still turn out to be throwable
      for (String type : t.global(project).getTypes()) {
        if (!PhpType.isPrimitiveType(type)) {
          if (phpIndex.getClassesByFQN(type).isEmpty()) {
            return true;
          }
          if (!phpIndex.getInterfacesByFQN(type).isEmpty()) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public void visitPhpParameter(Parameter parameter) {
    super.visitPhpParameter(parameter);
    // Parameters of @method doc methods only get doc coloring.
    PsiElement method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    if (method instanceof PhpDocMethod) {
      PsiElement typeNode = getDeclaredTypeNode(parameter);
      highlightPhpDocType(typeNode);
      highlightInfo(parameter.getNameNode(), PhpHighlightingData.DOC_PARAMETER);
      return;
    }
    boolean parameterTypeIsIncompatible = false;
    PsiElement defaultValue = parameter.getDefaultValue();
    // Default values: variadics may not have one, the value must be allowed, and a typed default
    // must match; parameterTypeIsIncompatible records a reported problem so the promoted-property
    // check does not report it again.
    if (defaultValue != null) {
      if (parameter.isVariadic()) {
        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("variadic.parameter.cannot.have.a.default.value"));
      }
      if (!isAllowedAsParameterDefaultValue(defaultValue)) {
        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("expression.is.not.allowed.as.parameter.default.value"));
        parameterTypeIsIncompatible = true;
      }
      else if (!parameter.isVariadic() && defaultValue instanceof PhpTypedElement) {
        parameterTypeIsIncompatible = checkParameterTypeCompatibility(parameter, (PhpTypedElement)defaultValue);
      }
    }
    // A variadic parameter followed by another parameter is an error.
    if (parameter.isVariadic() && parameter.getNextPsiSibling() != null) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("only.the.last.parameter.can.be.variadic"));
    }
    // Class references in the type declaration are checked for reserved names and static.
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpTypeDeclaration) {
        for (ClassReference classReference : ((PhpTypeDeclaration)child).getClassReferences()) {
          checkParameterClassReference(classReference);
        }
      }
    }
    if ("this".equals(parameter.getName())) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.use.this.as.parameter"));
    }
    // Promoted properties: readonly needs a type, defaults are type-checked as property defaults,
    // and the parameter must belong to a non-abstract constructor and not be variadic.
    if (parameter.isPromotedField()) {
      if (((PhpPromotedFieldParameterImpl)parameter).isReadonly() && parameter.getTypeDeclaration() == null) {
        createErrorAnnotation(holder, parameter.getNameNode(),
                              PhpBundle.message("readonly.property.must.have.type"));
      }
      if (defaultValue != null && parameter.getTypeDeclaration() != null && !parameterTypeIsIncompatible) {
        checkTypedPropertyDefaultValue((PhpPromotedFieldParameterImpl)parameter, defaultValue);
      }
      com.jetbrains.php.lang.psi.elements.Function parentFunction =
        (com.jetbrains.php.lang.psi.elements.Function)PhpPsiUtil.getParentByCondition(parameter,
                                                                                       com.jetbrains.php.lang.psi.elements.Function.INSTANCEOF);
      if (parentFunction instanceof Method
          && ((Method)parentFunction).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        if (((Method)parentFunction).isAbstract()) {
          createErrorAnnotation(holder, parameter,
                                PhpBundle.message("cannot.declare.promoted.property.in.an.abstract.constructor"));
        }
        else if (parameter.isVariadic()) {
          createErrorAnnotation(holder, parameter,
                                PhpBundle.message("cannot.declare.variadic.promoted.property"));
        }
      }
      else {
        createErrorAnnotation(holder, parameter,
                              PhpBundle.message("cannot.declare.promoted.property.outside.a.constructor"));
      }
      // Only visibility modifiers are allowed, and callable is illegal as a property type.
      checkPromotedPropertyModifiers(parameter);
      checkCallablePropertyTypeDeclaration(parameter.getTypeDeclaration());
    }
    highlightInfo(parameter.getNameNode(), PhpHighlightingData.PARAMETER);
  }

  /**
   * Array literals or values allowed as constant values.
   */
  public static boolean isAllowedAsParameterDefaultValue(PsiElement defaultValue) {
    return defaultValue instanceof ArrayCreationExpression
           || PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue);
  }

  /**
   * Non-visibility property modifiers such as static or var are reported, and var also gets a fix
   * to public; readonly is colored as a keyword.
   */
  private void checkPromotedPropertyModifiers(Parameter parameter) {
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVARIABLE_MODIFIERS)
          && !PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVISIBILITY_MODIFIERS)) {
        PhpDeleteElementQuickFix deleteElementQuickFix = new PhpDeleteElementQuickFix(child);
        IntentionAction[] fixes;
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwVAR)) {
          fixes = new IntentionAction[]{deleteElementQuickFix, new PhpReplaceWithPublicQuickFix(child)};
        }
        else {
          fixes = new IntentionAction[]{deleteElementQuickFix};
        }
        createErrorAnnotation(holder, child,
                              PhpBundle.message("only.visibility.modifiers.can.be.applied.to.promoted.property"), fixes);
      }
      else if (isReadonlyKeyword(parameter.getProject(), child.getNode())) {
        highlightInfo(child.getNode(), PhpHighlightingData.KEYWORD);
      }
    }
  }

  /**
   * Returns true after reporting a default incompatible with the declared type, e.g. int $x = 'a',
   * with fixes from getCompatibleType; returns false when compatible.
   */
  private boolean checkParameterTypeCompatibility(Parameter parameter, PhpTypedElement defaultValue) {
    PhpType parameterType = parameter.getDeclaredType().global(parameter.getProject());
    if (isParameterDefaultValueCompatibleWithType(defaultValue, parameterType, false)) {
      return false;
    }
    PhpType defaultValueType = defaultValue.getGlobalType();
    PhpType compatibleType = getCompatibleType(parameterType, defaultValueType);
    IntentionAction[] fixes = getChangeParameterTypeFixes(parameter, defaultValue, parameterType, compatibleType);
    createErrorAnnotation(holder, defaultValue,
                          PhpBundle.message("argument.passed.must.be.of.the.type.0.1.given", parameterType, defaultValueType),
                          fixes);
    return true;
  }

  /**
   * No declared type means any default fits.
   */
  public static boolean isParameterDefaultValueCompatibleWithType(PsiElement defaultValue, PhpType parameterType,
                                                                  boolean strict) {
    if (parameterType.isEmpty()) {
      return true;
    }
    PhpType defaultValueType = new PhpType().add(defaultValue).global(defaultValue.getProject());
    return isDefaultValueCompatibleWithParameterType(defaultValue.getProject(), parameterType, defaultValue,
                                                     defaultValueType, strict);
  }

  public static boolean isDefaultValueCompatibleWithParameterType(@NotNull Project project,
                                                                  @NotNull PhpType parameterType, @NotNull PsiElement defaultValue, @NotNull PhpType defaultValueType,
                                                                  boolean strict) {
    return isDefaultValueCompatibleWithParameterType(project, parameterType, defaultValueType, strict,
                                                     isComputableCompileTimeDefaultValue(defaultValue));
  }

  /**
   * Empty or mixed types accept anything. A nullable default fits unless the type is an
   * intersection, provided the default is computable at compile time or the type is nullable or
   * includes mixed, so int $x = null passes. false does not take bool; otherwise some non-null
   * part of the type must accept the default.
   */
  public static boolean isDefaultValueCompatibleWithParameterType(@NotNull Project project,
                                                                  @NotNull PhpType parameterType, @NotNull PhpType defaultValueType, boolean strict,
                                                                  boolean isComputableCompileTimeDefaultValue) {
    if (!parameterType.isEmpty() && !parameterType.equals(PhpType.MIXED)) {
      if (defaultValueType.isNullable()) {
        return !parameterType.hasIntersectionType() && (isComputableCompileTimeDefaultValue
                                                        || parameterType.isNullable() || PhpType.intersects(PhpType.MIXED, parameterType));
      }
      if (falseAndBooleanNonCompatible(parameterType, defaultValueType)) {
        return false;
      }
      if (defaultValueType.isNullable()) {
        return parameterType.isNullable();
      }
      return parameterType.filterNull().getTypes().stream()
        .anyMatch(t -> isCompatible(project, t, defaultValueType, strict,
                                    isComputableCompileTimeDefaultValue));
    }
    return true;
  }

  /**
   * Reserved names and static are not allowed as parameter types.
   */
  private void checkParameterClassReference(ClassReference classReference) {
    checkInvalidClassName(classReference);
    if (isStaticKeywordClassReference(classReference)) {
      createErrorAnnotation(holder, classReference,
                            PhpBundle.message("static.is.not.allowed.in.parameter.type.declaration"));
    }
  }

  /**
   * Colors the type node when its text is a primitive type name.
   */
  private void highlightPrimitiveTypeHint(@Nullable PsiElement element) {
    PsiElement declaredTypeNode = getDeclaredTypeNode(element);
    if (declaredTypeNode != null && PhpType.isPrimitiveType(declaredTypeNode.getText())) {
      highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.PRIMITIVE_TYPE_HINT);
    }
  }

  @Override
  public void visitPhpFieldTypeDeclaration(PhpFieldType fieldTypeDeclaration) {
    super.visitPhpFieldTypeDeclaration(fieldTypeDeclaration);
    checkCallablePropertyTypeDeclaration(fieldTypeDeclaration);
  }

  /**
   * callable, by name, in a property type is an error.
   */
  private void checkCallablePropertyTypeDeclaration(@Nullable PhpTypeDeclaration fieldTypeDeclaration) {
    if (fieldTypeDeclaration == null) {
      return;
    }
    fieldTypeDeclaration.getClassReferences().stream()
      .filter(r -> PhpLangUtil.equalsClassNames("callable", r.getText()))
      .forEach(r -> createErrorAnnotation(holder, r,
                                          PhpBundle.message("php.annotator.typed.property.callable.is.illegal")));
  }

  @Override
  public void visitPhpTypeDeclaration(PhpTypeDeclaration typeDeclaration) {
    // A backing type other than int or string is an error with fixes for both.
    if (typeDeclaration instanceof PhpBackedEnumTypeImpl) {
      PhpType type = typeDeclaration.getGlobalType();
      if (!type.isEmpty() && !type.equals(PhpType.INT) && !type.equals(PhpType.STRING)) {
        createErrorAnnotation(holder, typeDeclaration,
                              PhpBundle.message("enum.backing.type.must.be.int.or.string"),
                              new PhpUpdateTypeDeclarationQuickFix(typeDeclaration, PhpType.STRING),
                              new PhpUpdateTypeDeclarationQuickFix(typeDeclaration, PhpType.INT));
      }
    }
    boolean isUnionTypeSupported = PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject());
    boolean isIntersectionTypeSupported = PhpLanguageFeature.INTERSECTION_TYPES.isSupported(typeDeclaration.getProject());
    boolean isIntersectionType = typeDeclaration.isIntersection();
    Collection<ClassReference> classReferences = typeDeclaration.getClassReferences();
    for (ClassReference reference : classReferences) {
      boolean isVoid = isVoid(reference);
      // With union types supported, void in a return type union and mixed in any union must stand
      // alone.
      if (isUnionTypeSupported && (isVoid && typeDeclaration instanceof PhpReturnType
                                   || reference.resolveLocalType().equals(PhpType.MIXED)) && classReferences.size() > 1) {
        createErrorAnnotation(holder, reference,
                              PhpBundle.message("can.only.be.used.as.standalone.type",
                                                StringUtil.capitalize(reference.getText())),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }
      else if (isVoid && !(typeDeclaration instanceof PhpReturnType)
               && PhpLanguageFeature.RETURN_VOID.isSupported(typeDeclaration.getProject())) {
        // Otherwise void outside a return type is reported once void is supported.
        createErrorAnnotation(holder, reference, PhpBundle.message("void.can.only.be.used.as.return.type"),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }
      else if (PhpLanguageFeature.RETURN_NEVER.isSupported(typeDeclaration.getProject())
               && reference.resolveLocalType().equals(PhpType.NEVER)) {
        // never must stand alone and appear only in return types.
        if (classReferences.size() > 1) {
          createErrorAnnotation(holder, reference,
                                PhpBundle.message("can.only.be.used.as.standalone.type",
                                                  StringUtil.capitalize(reference.getText())));
        }
        else if (!(typeDeclaration instanceof PhpReturnType)) {
          createErrorAnnotation(holder, reference, PhpBundle.message("never.can.only.be.used.as.return.type"));
        }
      }
      // Bracketed types such as int[] are doc syntax; the error spans the brackets and offers
      // removing them or converting to array types.
      if (getPluralDimension(reference) > 0) {
        createErrorAnnotation(holder, getRangeUntilLastBracket(reference),
                              PhpBundle.message("plural.types.are.not.allowed.in.real.types"), PhpRemoveBracketsFix.INSTANCE,
                              PhpUpdateTypeFix.INSTANCE);
      }
      // Members of an intersection must be class types; no remove fix is offered for the non-null
      // member of a two-member intersection containing null, e.g. int in int&null.
      if (isIntersectionTypeSupported && isIntersectionType && !isTypeCanBePartOfIntersection(reference)) {
        ArrayList<IntentionAction> fixes = new ArrayList<>();
        boolean isNullable = ContainerUtil.exists(classReferences,
                                                  c -> PhpLangUtil.equalsClassNames(c.getName(), "null"));
        if (reference.getType().isNullable() || !isNullable || classReferences.size() > 2) {
          fixes.add(new PhpChangeTypeQuickFix(reference, null));
        }
        createErrorAnnotation(holder, reference,
                              PhpBundle.message("type.0.cannot.be.part.of.an.intersection.type", reference.getText()),
                              fixes.toArray(IntentionAction.EMPTY_ARRAY));
      }
      highlightPrimitiveTypeHint(reference);
    }
    // Union-level checks: mixing & and |, duplicates, and any ? token.
    if (isUnionTypeSupported) {
      if (classReferences.size() > 1) {
        if (isIntersectionType && PhpPsiUtil.getChildOfType(typeDeclaration, PhpTokenTypes.opBIT_OR) != null) {
          createErrorAnnotation(holder, typeDeclaration,
                                PhpBundle.message("cannot.mix.amp.and.pipe.in.type.declaration"));
        }
        checkDuplicateTypes(classReferences);
        // Each ? in a multi-type declaration is reported; the fixes depend on whether null is
        // already a member.
        boolean nullReferenceExists = ((PhpTypeDeclarationImpl)typeDeclaration).findNullReference() != null;
        SyntaxTraverser.psiApi().children(typeDeclaration)
          .filter(e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opQUEST))
          .forEach(quest -> registerInvalidNullabilityNotationError(quest, nullReferenceExists,
                                                                    isIntersectionType));
      }
      else if (typeDeclaration.isNullable() && classReferences.size() == 1
               && ContainerUtil.getFirstItem(classReferences).resolveLocalType()
                 .equals(PhpType.MIXED)) {
        // ?mixed is an error with a fix deleting the ?.
        PsiElement quest = typeDeclaration.getFirstChild();
        createErrorAnnotation(holder, quest, PhpBundle.message("union.types.mixed.cannot.be.nullable"),
                              new PhpDeleteElementQuickFix(quest, PhpBundle.message("quick.fix.delete", "?")));
      }
      // null or false may not stand alone: the check looks at the only non-null member, or the
      // first member when all are null, so false|null and null are both reported.
      if (!classReferences.isEmpty()) {
        List<ClassReference> notNullReferences = ContainerUtil.filter(classReferences,
                                                                      c -> !PhpLangUtil.equalsClassNames(c.getName(), "null"));
        if (notNullReferences.size() <= 1) {
          ClassReference referenceToCheck = ContainerUtil.getFirstItem(notNullReferences,
                                                                       ContainerUtil.getFirstItem(classReferences));
          String name = referenceToCheck.getName();
          if (PhpLangUtil.equalsClassNames(name, "false") || PhpLangUtil.equalsClassNames(name, "null")) {
            createErrorAnnotation(holder, referenceToCheck,
                                  PhpBundle.message("type.null.and.false.cannot.be.used.as.as.standalone.type"));
          }
        }
      }
    }
  }

    /**
     * self, parent and static are not allowed; mixed, void and never return true here, as the
     * standalone checks report them; other types must contain no primitive.
     */
    private static boolean isTypeCanBePartOfIntersection(@NotNull ClassReference reference) {
        String className = reference.getName();
        if ("parent".equalsIgnoreCase(className) ||
                "self".equalsIgnoreCase(className) ||
                "static".equalsIgnoreCase(className)) {
            return false;
        }

        PhpType localType = reference.resolveLocalType();

        PhpType standaloneTypes = PhpType.or(PhpType.MIXED, PhpType.or(PhpType.VOID, PhpType.NEVER));
        if (PhpType.intersects(standaloneTypes, localType)) {
            return true;
        }

        return !ContainerUtil.exists(localType.getTypes(), PhpType::isPrimitiveType);
    }

    /**
     * Counts [] pairs after the reference, ignoring whitespace: int[][] gives 2, and a lone [
     * gives 0.
     */
    private static int getPluralDimension(ClassReference reference) {
        PsiElement sibling = reference;
        int res = 0;
        while (PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chLBRACKET) && PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chRBRACKET)) {
            res++;
        }
        return res;
    }

    /**
     * Extends the range over all bracket tokens that follow the reference.
     */
    private static @NotNull TextRange getRangeUntilLastBracket(@NotNull ClassReference reference) {
        PsiElement lastBracket = reference;
        PsiElement next;
        while (PhpPsiUtil.isOfType(next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(lastBracket, true), PhpTokenTypes.tsBRACKETS)) {
            lastBracket = next;
        }
        final TextRange range = TextRange.create(reference.getTextRange().getStartOffset(), lastBracket.getTextRange().getEndOffset());
        return range;
    }

    /**
     * No fixes for a multi-type when unions are unsupported, or for false|void. Removing void is
     * offered in a union or for void outside a return type; adding null when the type is neither
     * nullable nor plain void.
     */
    private static IntentionAction[] getFixesForIncorrectVoidUsages(PhpTypeDeclaration typeDeclaration, ClassReference reference) {
        ArrayList<IntentionAction> fixes = new ArrayList<>();
        PhpType type = typeDeclaration.getType();
        PhpType nonNullableType = type.filterNull();
        if (nonNullableType.size() > 1 && !PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject())) {
            return IntentionAction.EMPTY_ARRAY;
        }
        if (nonNullableType.equals(PhpType.or(PhpType.FALSE, PhpType.VOID))) {
            return IntentionAction.EMPTY_ARRAY;
        }
        if (nonNullableType.size() > 1 ||
                (type.equals(PhpType.VOID) && !(typeDeclaration instanceof PhpReturnType))) {
            // remove void type
            fixes.add(new PhpChangeTypeQuickFix(reference, null));
        }
        if (!type.isNullable() && !type.equals(PhpType.VOID)) {
            // add null type
            fixes.add(new PhpChangeTypeQuickFix(reference, PhpType.NULL.toString()));
        }
        return fixes.toArray(IntentionAction.EMPTY_ARRAY);
    }

    /**
     * Compares each reference with those kept so far; on a match both are reported and the earlier
     * one is dropped from the kept set, so in int|int|int the first two are reported and the third
     * is kept silently.
     */
    private void checkDuplicateTypes(Collection<ClassReference> references) {
        Collection<ClassReference> processedReferences = new HashSet<>();
        for (ClassReference reference : references) {
            ClassReference duplicatedReference = ContainerUtil.find(processedReferences, r -> isDuplicatedBy(reference, r));
            if (duplicatedReference != null) {
                processedReferences.remove(duplicatedReference);
                registerDuplicatedReference(reference, duplicatedReference);
                registerDuplicatedReference(duplicatedReference, reference);
            }
            else {
                processedReferences.add(reference);
            }
        }
    }

    /**
     * Symmetric: either type may cover the other.
     */
    private static boolean isDuplicatedBy(@NotNull ClassReference reference, @NotNull ClassReference possibleDuplicate) {
        final PhpType referenceFQN = reference.resolveLocalType();
        final PhpType possibleDuplicateFQN = possibleDuplicate.resolveLocalType();
        return coveredBy(reference.getProject(), referenceFQN, possibleDuplicateFQN) || coveredBy(reference.getProject(), possibleDuplicateFQN, referenceFQN);
    }

    /**
     * Covered pairs: a polymorphic class signature only by object; equal types; bool covers false;
     * any class type is covered by object; iterable covers Traversable and array. Global types are
     * computed only after the equality test.
     */
    private static boolean coveredBy(@NotNull Project project, PhpType referenceFQN, PhpType possibleDuplicateFQN) {
        if (ContainerUtil.exists(referenceFQN.getTypes(), PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)) {
            return PhpType.OBJECT.equals(possibleDuplicateFQN);
        }
        if (referenceFQN.equals(possibleDuplicateFQN)) {
            return true;
        }
        referenceFQN = referenceFQN.global(project);
        possibleDuplicateFQN = possibleDuplicateFQN.global(project);
        if (PhpType.BOOLEAN.equals(referenceFQN) && PhpType.FALSE.equals(possibleDuplicateFQN)) {
            return true;
        }
        if (!referenceFQN.filterOut(PhpType::isPrimitiveType).isEmpty() && PhpType.OBJECT.equals(possibleDuplicateFQN)) {
            return true;
        }
        if (PhpType.ITERABLE.equals(referenceFQN) && (PhpType.TRAVERSABLE.equals(possibleDuplicateFQN) || PhpType.ARRAY.equals(possibleDuplicateFQN))) {
            return true;
        }
        return false;
    }

    private void registerDuplicatedReference(ClassReference reference, ClassReference duplicatedReference) {
        createErrorAnnotation(holder,
                reference,
                PhpBundle.message("is.duplicated.by.0", duplicatedReference.getText()),
                new PhpRemoveUnionTypeReference(reference, duplicatedReference));
    }

    /**
     * Intersections get no fixes; unions get deleting the ?, plus adding null as a member when it
     * is not one yet.
     */
    private void registerInvalidNullabilityNotationError(PsiElement quest, boolean nullReferenceExists, boolean isIntersectionType) {
        IntentionAction @NotNull [] fixes = isIntersectionType ? IntentionAction.EMPTY_ARRAY : getUnionTypeFixes(quest, nullReferenceExists);
        final String message = isIntersectionType
                ? PhpBundle.message("intersection.types.and.the.nullable.type.notation.cannot.be.mixed")
                : PhpBundle.message("union.types.and.the.nullable.type.notation.cannot.be.mixed");
        createErrorAnnotation(holder, quest, message, fixes);
    }

    /**
     * Deleting the ? is offered with low priority.
     */
    private @NotNull IntentionAction @NotNull [] getUnionTypeFixes(PsiElement quest, boolean nullReferenceExists) {
        final PhpDeleteElementQuickFix deleteQuestionMark = new PhpDeleteElementQuickFixLowPriority(quest, PhpBundle.message("quick.fix.delete", "?"));
        final IntentionAction[] actions = nullReferenceExists ? new IntentionAction[]{deleteQuestionMark} :
                new IntentionAction[]{deleteQuestionMark, new PhpReplaceNullableNotationWithNullAsPartOfUnionType(quest)};
        return actions;
    }

    private static boolean isVoid(@Nullable ClassReference classReference) {
        if (classReference == null) {
            return false;
        }
        return PhpType.VOID.equals(classReference.resolveLocalType());
    }

    private static PsiElement getDeclaredTypeNode(@Nullable PsiElement element) {
        if (element == null) return null;
        if (PhpPsiUtil.isOfType(element, POSSIBLE_TYPE_HINT)) return element;
        return PhpPsiUtil.getChildOfType(element, POSSIBLE_TYPE_HINT);
    }

    @Override
    public void visitPhpReturnType(PhpReturnType returnType) {
        super.visitPhpReturnType(returnType);
        for (ClassReference classReference : returnType.getClassReferences()) {
            // ?void is an error with a fix removing the ?.
            if (returnType.isNullable() && isVoid(classReference)) {
                createErrorAnnotation(holder,
                        returnType,
                        PhpBundle.message("void.type.cannot.be.nullable"),
                        new PhpDeleteElementQuickFix(returnType.getFirstChild(), PhpBundle.message("make.non.nullable")));
            }

            // static as a return type outside a class is an error, except in type code fragments.
            if (!(returnType.getContainingFile() instanceof PhpTypeCodeFragment) &&
                    isStaticKeywordClassReference(classReference) && PhpPsiUtil.getParentByCondition(returnType, PhpClass.INSTANCEOF) == null) {
                createErrorAnnotation(holder, returnType, PhpBundle.message("cannot.use.static.as.function.return.type.declaration"));
            }
        }
    }

    public static boolean isStaticKeywordClassReference(ClassReference classReference) {
        return classReference != null && PhpPsiUtil.isOfType(classReference.getFirstChild(), PhpTokenTypes.kwSTATIC);
    }

    /**
     * In strict mode, or when the default is computable at compile time, a non-extendable
     * primitive parameter type or a default with other types uses the strict comparison. Otherwise
     * int and float reject string defaults, and convertibility decides; float $x = 1 passes either
     * way.
     */
    private static boolean isCompatible(@NotNull Project project, String parameterType, @NotNull PhpType defaultValueType, boolean strict, boolean isComputableCompileTimeDefaultValue) {
        if (strict || isComputableCompileTimeDefaultValue) {
            if (PhpType.isNotExtendablePrimitiveType(parameterType) ||
                    !ContainerUtil.all(defaultValueType.getTypes(), t -> PhpType.isNotExtendablePrimitiveType(t))) {
                return isCompatibleStrict(parameterType, defaultValueType);
            }
        }
        if (("\\float".equals(parameterType) || "\\int".equals(parameterType)) && PhpType.intersects(PhpType.STRING, defaultValueType)) {
            return false;
        }
        return new PhpType().add(parameterType).isConvertibleFrom(defaultValueType, PhpIndex.getInstance(project));
    }

    /**
     * True when no expression inside, the value included, is a constant other than true, false or
     * null, a class constant or a new expression: [1, 2] and null are computable, PHP_EOL and A::B
     * are not.
     */
    public static boolean isComputableCompileTimeDefaultValue(@NotNull PsiElement defaultValue) {
        return ContainerUtil.all(PhpPsiUtil.findChildrenNonStrict(defaultValue, PhpExpression.class), expression -> isComputableCompileTime((PsiElement)expression));
    }

    private static boolean isComputableCompileTime(@NotNull PsiElement defaultValue) {
        return (!(defaultValue instanceof ConstantReference) || PhpLangUtil.isTrue(defaultValue) || PhpLangUtil.isNull(defaultValue) || PhpLangUtil.isFalse(defaultValue)) &&
                !(defaultValue instanceof ClassConstantReference) && !(defaultValue instanceof NewExpression);
    }

    /**
     * Mixed defaults pass; array and iterable accept each other's array forms; float accepts int;
     * otherwise the types must intersect.
     */
    private static boolean isCompatibleStrict(String parameterType, @NotNull PhpType defaultValueType) {
        if (PhpType.intersects(defaultValueType, PhpType.MIXED)) {
            return true;
        }

        boolean isFloat = "\\float".equals(parameterType);

        if ((PhpType.isArray(parameterType) || "\\iterable".equals(parameterType))
                && ContainerUtil.exists(defaultValueType.getTypes(), type -> PhpType.isArray(type) || "\\iterable".equals(type))) {
            return true;
        }
        return PhpType.intersects(isFloat ? PhpType.FLOAT_INT : new PhpType().add(parameterType), defaultValueType);
    }

    /**
     * Only names written with a leading backslash, such as \int, are checked against reserved
     * names.
     */
    private void checkInvalidClassName(@Nullable ClassReference element) {
        if (element == null || !"\\".equals(element.getImmediateNamespaceName())) {
            return;
        }

        String type = element.getText();
        if (PhpLangUtil.isPhpReservedClassName(PhpLangUtil.toName(type))) {
            createErrorAnnotation(holder, element, PhpBundle.message("annotator.invalid.class.name", type));
        }
    }

    /**
     * A missing level means 1; a non-numeric level is checked as 1 and reported as any. break 3
     * inside two loops has no target and is reported; otherwise leaving a finally block is
     * checked.
     */
    private void checkBreakOrContinue(StatementWithArgument breakOrContinue, AnnotationHolder holder) {
        Integer arg;
        PsiElement argument = breakOrContinue.getArgument();
        if (argument == null) {
            arg = 1;
        }
        else {
            arg = PhpCodeInsightUtil.toInt(argument);
        }

        Statement loopStatement;
        if (arg != null) {
            loopStatement = PhpPsiUtil.getLoopStatement(breakOrContinue, arg);
        }
        else {
            loopStatement = PhpPsiUtil.getLoopStatement(breakOrContinue, 1);
        }

        if (loopStatement == null) {
            createErrorAnnotation(holder, breakOrContinue, PhpBundle.message("annotator.cannot.break.continue", arg != null ? arg : "any"));
        }
        else {
            Finally finallyStatement = (Finally)PhpPsiUtil.getParentByCondition(breakOrContinue, true, Finally.INSTANCEOF);
            checkJumpOutOfFinallyStatement(finallyStatement, breakOrContinue, loopStatement);
        }
    }

    /**
     * Each label the goto resolves to is checked: jumping into a different finally block is an
     * error, and so is leaving the finally block that contains the goto.
     */
    @Override
    public void visitPhpGoto(PhpGoto element) {
        super.visitPhpGoto(element);
        Finally finallyStatement = (Finally)PhpPsiUtil.getParentByCondition(element, true, Finally.INSTANCEOF);
        for (ResolveResult resolveResult : element.multiResolve(false)) {
            PsiElement targetLabel = resolveResult.getElement();
            PsiElement targetFinally = PhpPsiUtil.getParentByCondition(targetLabel, true, Finally.INSTANCEOF);
            if (targetFinally != null && targetFinally != finallyStatement) {
                createErrorAnnotation(holder, element, PhpBundle.message("jump.into.a.finally.block.is.disallowed"));
            }
            else if (finallyStatement != null) {
                checkJumpOutOfFinallyStatement(finallyStatement, element, targetLabel);
            }
        }
    }

    /**
     * Reports when the target lies outside the finally block that contains the jump.
     */
    private void checkJumpOutOfFinallyStatement(@Nullable Finally finallyStatement, @Nullable PsiElement jumpFrom, @Nullable PsiElement jumpTo) {
        if (jumpTo != null && finallyStatement != null && !PsiTreeUtil.isAncestor(finallyStatement, jumpTo, true)) {
            createErrorAnnotation(holder, jumpFrom, PhpBundle.message("annotator.jump.out.of.finally"));
        }
    }

    /**
     * Counts modifiers of each kind while scanning and reports as it goes, so order matters: in
     * abstract final the final is reported, in final abstract the abstract. Each repeat of a kind
     * after the first is reported.
     */
    private void checkMemberModifiers(@NotNull PhpClassMember member, @NotNull PhpModifierList modifierList, AnnotationHolder holder) {
        ASTNode[] nodes = modifierList.getNode().getChildren(null);
        int staticMod = 0;
        int visibilityMod = 0;
        int abstractnessMod = 0;
        int finalityMod = 0;
        int readonlyMod = 0;

        PhpClass containingClass = member.getContainingClass();
        final PhpModifier modifier = member.getModifier();
        final boolean isInterface = containingClass != null && containingClass.isInterface();
        final Project project = member.getProject();

        for (ASTNode node : nodes) {
            final IElementType type = node.getElementType();
            if (PhpTokenTypes.tsVARIABLE_MODIFIERS.contains(type) || isReadonlyKeyword(project, node)) {
                final boolean isClassConstant = member instanceof Field && ((Field)member).isConstant();
                if (type == PhpTokenTypes.kwSTATIC) {
                    staticMod++;
                    if (isClassConstant) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("static.modifier.is.not.allowed.here"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                }
                else if (type == PhpTokenTypes.kwABSTRACT) {
                    // abstract: never on properties or constants; on methods not after final, not
                    // in interfaces, and not when private outside a trait.
                    if (member instanceof Field) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("fields.cannot.be.declared.abstract"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    else if (finalityMod > 0 || isInterface || modifier.isPrivate() && (containingClass == null || !containingClass.isTrait())) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("abstract.modifier.is.not.allowed.here"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    abstractnessMod++;
                }
                else if (type == PhpTokenTypes.kwFINAL) {
                    // final: not on properties, not after abstract or in interfaces except on
                    // constants, and not on private constants once final constants are supported.
                    if (member instanceof Field && !((Field)member).isConstant()) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("fields.cannot.be.declared.final"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    else if ((abstractnessMod > 0 || isInterface) && !isClassConstant) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("final.modifier.is.not.allowed.here"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    else if (isClassConstant && modifier.isPrivate() && PhpLanguageFeature.FINAL_CLASS_CONSTANTS.isSupported(project)) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("private.constant.cannot.be.final"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    finalityMod++;
                }
                else if (isReadonlyKeyword(project, node)) {
                    // readonly is colored as a keyword and may not be combined with static.
                    highlightInfo(node, PhpHighlightingData.KEYWORD);
                    if (modifierList.hasStatic()) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("static.property.cannot.be.readonly"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }
                    readonlyMod++;
                }
                else if (PhpTokenTypes.tsVISIBILITY_MODIFIERS.contains(type)) {
                    // Interface members may not be private or protected.
                    if (isInterface && (PhpTokenTypes.kwPRIVATE == type || PhpTokenTypes.kwPROTECTED == type)) {
                        createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("access.type.for.interface.member.must.be.omitted"), new PhpDeleteElementQuickFix(node.getPsi()));
                    }

                    visibilityMod++;
                }

                if (staticMod > 1 || abstractnessMod > 1 || finalityMod > 1 || visibilityMod > 1 || readonlyMod > 1) {
                    createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("multiple.modifiers.are.not.allowed"), new PhpDeleteElementQuickFix(node.getPsi()));
                }
            }
        }
    }

  /**
   * readonly counts as a keyword only at language levels with readonly properties.
   */
  public static boolean isReadonlyKeyword(@NotNull Project project, @NotNull ASTNode node) {
    return PhpLanguageFeature.READONLY_PROPERTIES.isSupported(project) &&
           FieldImpl.isReadonlyKeyword(node);
  }

  /**
   * Each resolved entry must be an interface exactly when expectingInterfaces is set; unresolved
   * entries are skipped.
   */
  private void checkClassRefsOfAppropriateType(PhpClass clazz, boolean expectingInterfaces, @NotNull List<ClassReference> referenceElements) {
    for (ClassReference classRef : referenceElements) {
      PsiElement element = classRef.resolve();
      if (element instanceof PhpClass && ((PhpClass)element).isInterface() != expectingInterfaces) {
        createErrorAnnotation(holder, classRef,
                              PhpBundle.message(expectingInterfaces ? "php.annotator.expecting.interface" : "php.annotator.expecting.class"),
                              new PhpExchangeExtendsImplementsQuickFix(clazz, classRef));
      }
    }
  }

  @Override
  public void visitPhpYield(PhpYield element) {
    super.visitPhpYield(element);
    // The from of yield from is colored as a keyword.
    LeafPsiElement from = PhpYieldImpl.getFrom(element);
    if (from != null) {
      highlightInfo(from.getNode(), PhpHighlightingData.KEYWORD);
    }
    // yield outside any function is an error, and so is yield from inside a function returning by
    // reference.
    Function function = PhpPsiUtil.getParentByCondition(element, Function.INSTANCEOF);
    if (function == null) {
      createErrorAnnotation(holder, element, PhpBundle.message("the.yield.expression.can.only.be.used.inside.a.function"));
    }
    else if (function.isReturningByReference() && from != null) {
      createErrorAnnotation(holder, from, PhpBundle.message("cannot.use.yield.from.inside.a.by.reference.generator"));
    }
  }

  /**
   * A generator with a non-empty return type must declare Generator or a type the return-points
   * inspection treats as a probable generator; the message shows the type relative to the
   * namespace.
   */
  private void checkCorrectReturnGeneratorType(@NotNull Function function) {
    PsiElement returnType = function.getTypeDeclaration();
    if (returnType != null && returnType.getTextLength() != 0) {
      PhpType declaredType = function.getDeclaredType().global(function.getProject());
      if (!PhpType.intersects(PhpInconsistentReturnPointsInspection.GENERATOR_TYPE, declaredType) &&
          !PhpInconsistentReturnPointsInspection.isProbablyGenerator(declaredType)) {
        String type = declaredType.toStringRelativized(function.getNamespaceName());
        createErrorAnnotation(holder, returnType,
                              PhpBundle.message("inspection.message.generators.may.only.declare.return.type.generator.iterator.or.traversable.or.iterable.permitted",
                                                type));
      }
    }
  }

  @Override
  public void visitPhpStatement(Statement statement) {
    super.visitPhpStatement(statement);
    // declare(strict_types=...) must be the first statement, may not use block form, and takes 0
    // or 1 with fixes for both; every directive name must be known.
    if (statement instanceof Declare) {
      if (DeclareImpl.getStrictTypesDirective((Declare)statement) != null) {
        if (!allowedPlaceForStrictTypesDeclareStatement(statement)) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.first.statement"));
        }
        else if (statement.getLastChild() instanceof GroupStatement) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.block.mode"));
        }

        PhpExpression value = PhpCodeInsightUtil.getStrictTypeDirectiveValue((Declare)statement);
        if (value != null && !"1".equals(value.getText()) && !"0".equals(value.getText())) {
          createErrorAnnotation(holder, value, PhpBundle.message("strict.types.declaration.must.have.0.or.1.as.its.value"),
                                new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 0),
                                new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 1));
        }
      }

      checkSupportedDirectiveNames(statement);
    }
  }

  /**
   * Directive names are compared lowercased against the known set.
   */
  private void checkSupportedDirectiveNames(Statement statement) {
    for (PsiElement directive : DeclareImpl.getDirectivesNames((Declare)statement)) {
      String directiveName = directive.getText();
      if (!PhpKeywordsCompletionContributor.ALL_DIRECTIVES.contains(StringUtil.toLowerCase(directiveName))) {
        createErrorAnnotation(holder, directive, PhpBundle.message("unsupported.declare.0", directiveName),
                              PhpChangeToSupportDirectiveQuickFix.getFixes(directive));
      }
    }
  }

  @Override
  public void visitPhpForeach(ForeachStatement foreach) {
    super.visitPhpForeach(foreach);
    Variable key = foreach.getKey();
    // The key and value of foreach are write targets; a & before the key is an error with a fix
    // that removes it.
    checkIsVariableAssignable(key);
    checkIsVariableAssignable(((ForeachImpl)foreach).getValueExpression());

    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(key, true);
    if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opBIT_AND)) {
      holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.key.element.cannot.be.reference"))
        .range(TextRange.create(prevSibling.getTextRange().getStartOffset(), key.getTextRange().getEndOffset()))
        .withFix(new PhpDeleteElementQuickFix(prevSibling, PhpBundle.message("remove.pass.by.ref.sign")))
        .create();
    }
  }

  /**
   * The element before the first statement must be the PHP opening tag, a leading shebang being
   * skipped, and that first statement must be this declare.
   */
  public static boolean allowedPlaceForStrictTypesDeclareStatement(PsiElement place) {
    PsiElement phpOpeningTag = place.getParent().getFirstChild();
    if (isShebang(phpOpeningTag)) {
      phpOpeningTag = phpOpeningTag.getNextSibling();
    }
    PsiElement declare = PhpPsiUtil.getNextSibling(phpOpeningTag, Conditions.not(Statement.INSTANCEOF));

    return PhpPsiUtil.isOfType(phpOpeningTag, PhpTokenTypes.PHP_OPENING_TAG) && place == declare;
  }

  @Override
  public void visitPhpUnset(PhpUnset unsetStatement) {
    super.visitPhpUnset(unsetStatement);
    for (PhpPsiElement argument : unsetStatement.getArguments()) {
      // unset on a static property is an error; other arguments must be writable.
      if (argument instanceof FieldReference && ((FieldReference)argument).isStatic()) {
        createErrorAnnotation(holder, argument, PhpBundle.message("static.property.cannot.be.unset"));
      }
      else {
        checkIsVariableAssignable(argument);
      }
    }
  }

  @Override
  public void visitPhpDocType(PhpDocType type) {
    super.visitPhpDocType(type);
    // Doc types get doc coloring, and the leading asterisks inside them comment coloring.
    PsiElement declaredTypeNode = getDeclaredTypeNode(type);
    highlightPhpDocType(declaredTypeNode);
  }

  private void highlightPhpDocType(@Nullable PsiElement declaredTypeNode) {
    if (declaredTypeNode == null) return;
    highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
    highlightAsterisks(PhpPsiUtil.getChildOfType(declaredTypeNode, PhpDocElementTypes.phpDocAttributeList));
    highlightAsterisks(declaredTypeNode);
  }

  /**
   * Every leading asterisk among the element's children is colored as a doc comment.
   */
  private void highlightAsterisks(@Nullable PsiElement element) {
    if (element == null) return;
    PsiElement child = element.getFirstChild();
    while ((child = getNextLeadingAsterisk(child)) != null) {
      highlightInfo(child.getNode(), PhpHighlightingData.DOC_COMMENT);
    }
  }

  @Nullable
  private static PsiElement getNextLeadingAsterisk(PsiElement child) {
    return PhpPsiUtil.getNextSiblingByCondition(child, e -> PhpPsiUtil.isOfType(e, PhpDocTokenTypes.DOC_LEADING_ASTERISK));
  }

  @Override
  public void visitPhpDocTag(PhpDocTag tag) {
    super.visitPhpDocTag(tag);

    // The tag name, then either its variable, colored as a parameter for @param and as a variable
    // otherwise, or its references and, for @method, every doc type inside.
    highlightDocTagNamePart(tag);

    String name = tag.getName();

    PhpDocVariable var = PsiTreeUtil.getChildOfType(tag, PhpDocVariable.class);
    if (var != null) {
      highlightInfo(var.getNode(), "@param".equalsIgnoreCase(name) ? PhpHighlightingData.DOC_PARAMETER : PhpHighlightingData.DOC_VAR);
      return;
    }
    PhpDocRef[] refs = PsiTreeUtil.getChildrenOfType(tag, PhpDocRef.class);
    if (refs != null) {
      for (final PhpDocRef ref : refs) {
        highlightInfo(ref.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
      }
    }
    if (tag instanceof PhpDocMethodTag) {
      for (PsiElement docMethodType : SyntaxTraverser.psiTraverser(tag)
        .filter(element -> element instanceof PhpDocType)) {
        highlightPhpDocType(docMethodType);
      }
    }
  }

  private void highlightDocTagNamePart(PhpDocTag tag) {
    if (tag instanceof PhpDocMethodTag) {
      PsiElement firstChild = tag.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.opSILENCE)) {
        PsiElement nextSibling = firstChild.getNextSibling();
        if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.IDENTIFIER) && nextSibling.textMatches("method")) {
          highlightInfo(TextRange.create(firstChild.getTextRange().getStartOffset(), nextSibling.getTextRange().getEndOffset()), PhpHighlightingData.DOC_TAG);
        }
      }
    }
  }

  @Override
  public void visitPhpElement(PhpPsiElement element) {
    // Code other than namespaces next to a namespace declaration is an error, except declare
    // statements and inline HTML before one.
    if (!(element instanceof PhpNamespace) && !(element instanceof PhpDocComment) &&
        (element.getPrevPsiSibling() instanceof PhpNamespace ||
         (!PhpPsiUtil.isOfType(element, PhpElementTypes.DECLARE, PhpElementTypes.HTML) &&
          element.getNextPsiSibling() instanceof PhpNamespace))) {
      createErrorAnnotation(holder, element, PhpBundle.message("global.code.should.be.enclosed.in.global.namespace.declaration"));
    }

    if (element instanceof PhpDocMethod) {
      highlightInfo(((PhpDocMethod)element).getNameNode(), PhpHighlightingData.DOC_METHOD_IDENTIFIER);
    }
    if (element instanceof PhpDocProperty) {
      highlightInfo(((PhpDocProperty)element).getNameNode(), PhpHighlightingData.DOC_PROPERTY_IDENTIFIER);
    }

    // A class's doc comment triggers the duplicate checks for its doc methods and properties.
    if (element instanceof PhpDocComment) {
      PhpClass clazz = ObjectUtils.tryCast(((PhpDocComment)element).getOwner(), PhpClass.class);
      if (clazz == null) return;
      markDuplicateMethods(clazz, true);
      markDuplicateFields(clazz, true);
    }

    // The first inline HTML of a run at the top of the file, other than a shebang, is an error
    // when a namespace follows.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML) &&
        PhpPsiUtil.getPrevSiblingByCondition(element, candidate -> !PhpPsiUtil.isOfType(candidate, PhpElementTypes.HTML)) == null) {
      PsiElement parent = element.getParent();
      if (parent instanceof GroupStatement && parent.getParent() instanceof PhpFile &&
          !isShebang(element) &&
          PhpPsiUtil.getNextSiblingByCondition(element, PhpNamespace.INSTANCEOF) != null) {
        createErrorAnnotation(holder, element, PhpBundle.message("no.content.allowed.before.namespace.declaration"));
      }
    }
  }

  @Override
  public void visitPhpClassFieldsList(PhpClassFieldsList classFieldsList) {
    // Modifiers are checked once per list through its first field; an empty list or one without
    // modifiers is skipped. Enums may not contain property lists.
    Field field = ContainerUtil.getFirstItem(classFieldsList.getFields());
    if (field == null) {
      return;
    }
    PhpModifierList modifierList = classFieldsList.getModifierList();
    if (modifierList == null) {
      return;
    }
    checkMemberModifiers(field, modifierList, holder);

    PhpClass containingClass = field.getContainingClass();
    if (!(classFieldsList instanceof PhpClassConstantsListImpl) && containingClass != null && containingClass.isEnum()) {
      createErrorAnnotation(holder, classFieldsList, PhpBundle.message("enums.may.not.include.properties"), new PhpDeleteElementQuickFix(classFieldsList));
    }
  }

  /**
   * Method names are compared lowercased; docMethods selects whether doc or real methods are
   * reported, while both are recorded.
   */
  private void markDuplicateMethods(PhpClass clazz, final boolean docMethods) {
    PhpClassHierarchyUtils.processMethods(clazz, clazz, new PhpClassHierarchyUtils.HierarchyMethodProcessor() {
      final Set<String> methodNames = new THashSet<>();

      @Override
      public boolean process(Method method, PhpClass subClass, PhpClass baseClass) {
        String name = StringUtil.toLowerCase(method.getName());
        if (!StringUtil.isEmpty(name)) {
          if (!methodNames.add(name) && (docMethods == method instanceof PhpDocMethod)) {
            createErrorAnnotation(holder, method.getNameIdentifier(), PhpBundle.message("method.with.same.name.already.defined.in.this.class"));
          }
        }
        return true;
      }
    }, true, false);
  }

  /**
   * True for a #! line followed by PHP code. Inline HTML is mapped to the HTML tree's leaf at the
   * same offset; after #!, whitespace and text are skipped up to the first line break, a break
   * ending its whitespace moves one sibling further, and running out of siblings continues from
   * the parent's next sibling.
   */
  public static boolean isShebang(@NotNull PsiElement element) {
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML)) {
      PsiFile phpFile = element.getContainingFile();
      if (phpFile != null) {
        PsiFile htmlFile = phpFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
        if (htmlFile != null) {
          element = htmlFile.findElementAt(element.getTextOffset());
        }
      }
    }

    if (PhpPsiUtil.isOfType(element, XmlTokenType.XML_DATA_CHARACTERS) && element.getText().startsWith("#!")) {
      PsiElement next = element.getNextSibling();
      while (next instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(next, XmlTokenType.XML_DATA_CHARACTERS)) {
        if (next instanceof PsiWhiteSpace) {
          String text = next.getText();
          int lineBreak = text.indexOf('\n');
          if (lineBreak != -1) {
            if (lineBreak == text.length() - 1) {
              next = next.getNextSibling();
            }
            break;
          }
        }
        next = next.getNextSibling();
      }
      if (next == null) {
        next = element.getParent().getNextSibling();
      }
      if (PhpPsiUtil.isOfType(next, PhpElementTypes.PHP_OUTER_TYPE)) {
        return true;
      }
    }
    return false;
  }

  private void highlightInfo(@Nullable ASTNode node, TextAttributesKey textAttributeKey) {
    if (node == null) return;
    highlightInfo(node.getTextRange(), textAttributeKey);
  }

  /**
   * Outside tests the annotation is silent; in unit-test mode it carries the attribute key's
   * external name as its message.
   */
  private void highlightInfo(@NotNull TextRange range, TextAttributesKey textAttributeKey) {
    @NlsSafe String name = textAttributeKey.getExternalName();
    AnnotationBuilder builder =
      isUnitTestMode ? holder.newAnnotation(HighlightSeverity.INFORMATION, name) :
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION);
    builder.range(range).textAttributes(textAttributeKey).create();
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    super.visitPhpMatchExpression(matchExpression);
    // The match keyword is colored, then arm separators, default arms and coverage of the argument
    // are checked.
    highlightInfo(matchExpression.getFirstChild().getNode(), PhpHighlightingData.KEYWORD);
    checkConditionToBodySeparator(matchExpression);
    checkDefaultArms(matchExpression);
    checkMatchArgumentIsHandled(matchExpression);
  }

  @Override
  public void visitPhpEnumCase(PhpEnumCase enumCase) {
    // Case names are colored as constants and class is reserved; a case outside an enum gets fixes
    // that make the class an enum or delete the case.
    ASTNode nameNode = enumCase.getNameNode();
    highlightInfo(nameNode, PhpHighlightingData.CONSTANT);
    checkClassConstantNamedClass(nameNode);

    PhpClass containingClass = enumCase.getContainingClass();
    if (containingClass != null && !containingClass.isEnum()) {
      createErrorAnnotation(holder, enumCase, PhpBundle.message("enum.case.should.be.located.only.inside.enum.classes"),
                            new PhpMakeClassEnumQuickFix(containingClass),
                            new PhpDeleteElementQuickFix(enumCase));
    }

    PhpExpression enumCaseExpression = enumCase.getExpression();
    if (enumCaseExpression != null) {
      // The value must be a constant expression without constant references or new; a valid value
      // may not refer to enum cases and must be int or string.
      if (!PhpCodeValidationUtil.checkStaticAllowedExpression(enumCaseExpression, ALLOWED_ENUM_CASES_EXPRESSIONS)) {
        createErrorAnnotation(holder, enumCaseExpression, PhpBundle.message("enum.case.value.must.be.constant"));
      }
      else {
        highlightEnumCaseReferences(enumCaseExpression);

        PhpType expressionType = enumCaseExpression.getGlobalType();
        if (!isExpressionTypeIsSuitableForBackedEnum(expressionType)) {
          createErrorAnnotation(holder, enumCaseExpression,
                                PhpBundle.message("enum.backing.type.must.be.int.or.string.0.given", expressionType));
        }
      }
    }

    // Extra identifiers, B and C in case A, B, C;, are each reported with one shared split fix.
    PhpAnnotatorVisitor.PhpSplitIdentifiersToEnumCasesQuickFix fix = new PhpSplitIdentifiersToEnumCasesQuickFix(enumCase);
    processRedundantEnumCaseNameIdentifiers(enumCase,
                                            identifier -> createErrorAnnotation(holder, identifier,
                                                                                PhpBundle.message("multiple.enum.identifiers.should.be.stated.in.different.cases"),
                                                                                fix));
  }

  /**
   * A class constant reference whose every resolution is an enum case is reported, e.g. case B =
   * self::A;.
   */
  private void highlightEnumCaseReferences(PhpExpression enumCaseExpression) {
    for (ClassConstantReference reference : PhpPsiUtil.findChildrenNonStrict(enumCaseExpression, ClassConstantReference.class)) {
      Collection<PhpClassMember> resolvedMembers = reference.multiResolveStrict(PhpClassMember.class);
      if (!resolvedMembers.isEmpty() && ContainerUtil.all(resolvedMembers, PhpEnumCase.class::isInstance)) {
        createErrorAnnotation(holder, reference, PhpBundle.message("enum.value.cannot.referer.to.enum.cases"));
      }
    }
  }

  /**
   * Passes every identifier token following the case name, not only the adjacent one.
   */
  private static void processRedundantEnumCaseNameIdentifiers(PhpEnumCase enumCase, Consumer<PsiElement> consumer) {
    PsiElement identifier = enumCase.getNameIdentifier();
    while (identifier != null &&
           (identifier = PhpPsiUtil.getNextSiblingByCondition(identifier, given -> PhpPsiUtil.isOfType(given, PhpTokenTypes.IDENTIFIER))) !=
           null) {
      consumer.accept(identifier);
    }
  }

  /**
   * A : used instead of => in any arm gets a replace fix.
   */
  private void checkConditionToBodySeparator(@NotNull final PhpMatchExpression matchExpression) {
    for (PhpMatchArm arm : ((PhpMatchExpressionImpl)matchExpression).getAllMatchArms()) {
      SyntaxTraverser.psiApi().children(arm)
        .filter(given -> PhpPsiUtil.isOfType(given, PhpTokenTypes.opCOLON))
        .forEach(opColon -> createErrorAnnotation(holder, opColon, PhpBundle.message("invalid.condition.to.body.separator.should.be.used"),
                                                  new PhpReplaceWithOpHashFix(opColon)));
    }
  }

  /**
   * Without a default arm, a known argument type that is not mixed and has no unknown parts must
   * be compatible with the union of the condition types, else an error with a fix adding a default
   * arm; e.g. an int|string argument with only integer conditions.
   */
  private void checkMatchArgumentIsHandled(@NotNull final PhpMatchExpression matchExpression) {
    PhpExpression argument = matchExpression.getArgument();
    if (argument == null || matchExpression.getDefaultMatchArm() != null) return;

    Project project = matchExpression.getProject();
    PhpType argumentType = argument.getGlobalType();
    if (argumentType.isEmpty() || PhpType.intersects(argumentType, PhpType.MIXED) || argumentType.hasUnknown()) return;

    PhpType cumulativeConditionsType = new PhpType();
    for (PhpExpression condition : PhpMatchExpressionImpl.getAllConditions(matchExpression)) {
      cumulativeConditionsType.add(condition.getType());
    }

    if (!PhpStrictTypeCheckingInspection.isTypeCompatible(argumentType, cumulativeConditionsType.global(project))) {
      createErrorAnnotation(holder, argument, PhpBundle.message("annotator.unhandled.match.argument"),
                            new PhpAddDefaultMatchArmQuickFix(argument));
    }
  }

  /**
   * In each default arm only the first default keyword may remain: other conditions and repeated
   * keywords are reported with delete fixes. With several default arms, each arm's first keyword
   * is reported as a duplicate.
   */
  private void checkDefaultArms(@NotNull final PhpMatchExpression matchExpression) {
    List<PhpDefaultMatchArm> defaultArms = PhpPsiUtil.getChildren(matchExpression, PhpDefaultMatchArm.class::isInstance);
    for (PhpDefaultMatchArm defaultArm : defaultArms) {
      List<PsiElement> defaultKeywords = ContainerUtil.map(defaultArm.getNode().getChildren(TokenSet.create(PhpTokenTypes.kwDEFAULT)),
                                                           ASTNode::getPsi);
      PsiElement firstDefaultKeyword = ContainerUtil.getFirstItem(defaultKeywords);
      if (firstDefaultKeyword == null) continue;

      for (PsiElement condition: ContainerUtil.concat(defaultArm.getConditions(), defaultKeywords)) {
        if (condition != firstDefaultKeyword) {
          createErrorAnnotation(holder, condition, PhpBundle.message("annotator.only.default.condition.allowed"),
                                new PhpDeleteElementQuickFix(condition, PhpTokenTypes.opCOMMA));
        }
      }

      if (defaultArms.size() > 1) {
        createErrorAnnotation(holder, firstDefaultKeyword, PhpBundle.message("annotator.duplicate.default.match.condition"),
                              new PhpDeleteElementQuickFix(defaultArm, PhpBundle.message("quickfix.remove.default.arm"), PhpTokenTypes.opCOMMA));
      }
    }
  }

  @Override
  public void visitPhpAttributesList(PhpAttributesList attributesList) {
    // The first and last tokens of the list are colored as attribute syntax.
    highlightInfo(attributesList.getFirstChild().getNode(), PhpHighlightingData.ATTRIBUTE);
    highlightInfo(attributesList.getLastChild().getNode(), PhpHighlightingData.ATTRIBUTE);
    // Attributes on constants are errors.
    if (PhpPsiUtil.isOfType(attributesList.getParent(), PhpElementTypes.CONSTANTS)) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attributes.are.inapplicable.for.constants"),
                            new PhpDeleteElementQuickFix(attributesList));
    }

    // A list preceded by anything other than whitespace, comments or other attribute lists must
    // move to the front of its parent.
    boolean hasPrevVisibleSiblings =
      PhpPsiUtil.getPrevSibling(attributesList, PsiWhiteSpace.class::isInstance,
                                PsiComment.class::isInstance,
                                PhpAttributesList.class::isInstance) != null;
    if (hasPrevVisibleSiblings) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attribute.must.be.first.child.of.parent.element"),
                            new PhpMoveAttributeToStartOfElementQuickFix(attributesList));
    }
  }

  @Override
  public void visitPhpAttribute(PhpAttribute attribute) {
    // The attribute's text outside its argument list is colored; without both parentheses the
    // whole attribute is.
    final PsiElement lParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chLPAREN);
    final PsiElement rParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chRPAREN);
    TextRange attributeTextRange = attribute.getTextRange();

    if (lParen != null && rParen != null) {
      highlightInfo(TextRange.create(attributeTextRange.getStartOffset(), lParen.getTextRange().getStartOffset()),
                    PhpHighlightingData.ATTRIBUTE);
      highlightInfo(TextRange.create(rParen.getTextRange().getEndOffset(), attributeTextRange.getEndOffset()),
                    PhpHighlightingData.ATTRIBUTE);
    }
    else {
      highlightInfo(attributeTextRange, PhpHighlightingData.ATTRIBUTE);
    }

    // ... in attribute arguments is an error, and each argument must be a constant expression
    // unless it is an unpacking.
    final ParameterList list = attribute.getParameterList();
    for (PsiElement child = list != null ? list.getFirstChild() : null; child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.unpacking.in.attribute.argument.list"));
      }
    }

    for (PsiElement parameter : attribute.getParameters()) {
      if (!PhpCodeValidationUtil.isAllowedAsConstantValue(parameter) && !PhpPsiUtil.isArgumentUnpacking(parameter)) {
        createErrorAnnotation(holder, parameter, PhpBundle.message("constant.expression.contains.invalid.operations"));
      }
    }
  }

  /**
   * case 1, 2: is reported from the first comma to the last expression, with a fix splitting it
   * into separate cases.
   */
  @Override
  public void visitPhpCase(PhpCase phpCase) {
    final List<PsiElement> expressions = PhpPsiUtil.getChildren(phpCase, PhpExpression.INSTANCEOF);
    if (expressions.size() <= 1) {
      return;
    }

    final PsiElement prevComma = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(expressions.get(1), true);
    if (prevComma == null) {
      return;
    }

    final TextRange multipleExpressionsRange = TextRange
      .create(prevComma.getTextRange().getStartOffset(), ContainerUtil.getLastItem(expressions).getTextRange().getEndOffset());
    createErrorAnnotation(holder,
                          multipleExpressionsRange,
                          PhpBundle.message("invalid.syntax.for.multiple.case.expressions"),
                          PhpSplitIntoSeparateCasesQuickFix.INSTANCE);
  }

  /**
   * Deletes bracket tokens directly after the reference; whitespace between them stops the loop.
   */
  private static void removeBrackets(@NotNull ClassReference classReference) {
    PsiElement sibling;
    while (PhpPsiUtil.isOfType(sibling = classReference.getNextSibling(), PhpTokenTypes.tsBRACKETS)) {
      sibling.delete();
    }
  }

  private static void replaceMultiAssignmentElement(@NotNull Project project, @NotNull PsiElement element, PsiElement lParen,
                                                    PsiElement rParen, String format) {
    if (lParen == null || rParen == null) return;
    String elementsText = element.getText().substring(lParen.getTextRangeInParent().getEndOffset(),
                                                      rParen.getTextRangeInParent().getStartOffset());
    String arrayText = String.format(format, elementsText);
    MultiassignmentExpression multiAssignment =
      PhpPsiElementFactory.createPhpPsiFromText(project, MultiassignmentExpression.class,
                                                String.format("list(%s) = $a;", arrayText));
    element.replace(multiAssignment.getFirstPsiChild());
  }

  /**
   * Result of resolveAccess: the member's declared access, the access the context grants, and the
   * magic method name when one covers the access.
   */
  private static class PhpResolvedElementAccessDescriptor {
    static final PhpResolvedElementAccessDescriptor PUBLIC = new PhpResolvedElementAccessDescriptor(PhpModifier.Access.PUBLIC, PhpModifier.Access.PUBLIC, null);

    private final @NotNull PhpModifier.Access myResolvedElementAccess;
    private final @NotNull PhpModifier.Access myAccessibleInContextAccess;
    private final @Nullable String myResolvedClassMagicMethodName;

    private PhpResolvedElementAccessDescriptor(@NotNull PhpModifier.Access resolvedElementAccess,
                                               @NotNull PhpModifier.Access accessibleInContextAccess,
                                               @Nullable String resolvedClassMagicMethodName) {
      myResolvedElementAccess = resolvedElementAccess;
      myAccessibleInContextAccess = accessibleInContextAccess;
      myResolvedClassMagicMethodName = resolvedClassMagicMethodName;
    }
  }

  /**
   * Class and function names, and the namespaces of constants, are compared ignoring case;
   * constant names within one namespace are compared exactly.
   */
  private class PhpDeclarationDuplicateCheckerVisitor extends PsiRecursiveElementWalkingVisitor {
    final Set<String> classes = new TreeSet<>(String::compareToIgnoreCase);
    final Set<String> functions = new TreeSet<>(String::compareToIgnoreCase);
    final MultiMap<String, String> constants = new MultiMap<String, String>(new TreeMap<>(String::compareToIgnoreCase)) {
      @Override
      protected @NotNull Collection<String> createCollection() {
        return new SmartHashSet<>();
      }
    };

    /**
     * Checks declarations and imports, then descends only into statement groups, constant lists
     * and non-statement elements; classes, functions, constants and other statements are not
     * entered.
     */
    @Override
    public void visitElement(@NotNull PsiElement element) {
      if (element instanceof PhpClass) {
        visitPhpClass((PhpClass)element);
      }
      if (element instanceof com.jetbrains.php.lang.psi.elements.Function) {
        visitPhpFunction((com.jetbrains.php.lang.psi.elements.Function)element);
      }
      if (element instanceof Constant) {
        visitPhpConstant((Constant)element);
      }
      if (element instanceof PhpUse) visitPhpUse((PhpUse)element);
      // do not descend into declarations or into statements other than groups and constant lists
      if (element instanceof PhpClass || element instanceof com.jetbrains.php.lang.psi.elements.Function
          || element instanceof Constant ||
          (element instanceof Statement) && !(element instanceof GroupStatement) && !(PhpPsiUtil.isOfType(element, PhpElementTypes.CONSTANTS))) {
        return;
      }

      super.visitElement(element);
    }

    /**
     * Trait imports are skipped; functions and classes are keyed by namespace plus name, constants
     * by name under their namespace.
     */
    public void visitPhpUse(PhpUse use) {
      if (use.isTraitImport()) {
        return;
      }
      final String name = use.getName();
      String namespace = use.getNamespaceName();

      if (PhpUseImpl.isOfFunction(use)) {
        checkUseDupe(use, namespace + name, functions);
      }
      else if (PhpUseImpl.isOfConst(use)) {
        checkUseDupe(use, name, constants.getModifiable(namespace));
      }
      else {
        checkUseDupe(use, namespace + name, classes);
      }
    }

    /**
     * The first import of a name wins; later ones are reported.
     */
    private void checkUseDupe(@NotNull PhpUse use, @NotNull String name, Collection<String> collection) {
      if (!collection.contains(name)) {
        collection.add(name);
      }
      else {
        createErrorAnnotation(holder, use, PhpBundle.message("annotator.duplicate.use.statement", use.getName()));
      }
    }

    public void visitPhpClass(PhpClass clazz) {
      checkDupe(clazz, classes);
    }

    /**
     * Functions carrying the stubs availability attribute are not checked.
     */
    public void visitPhpFunction(com.jetbrains.php.lang.psi.elements.Function function) {
      if (!function.getAttributes("\\JetBrains\\PhpStorm\\Internal\\PhpStormStubsElementAvailable").isEmpty()) return;
      checkDupe(function, functions);
    }

    /**
     * A constant is reported when its namespace already holds that name among imported constants;
     * declarations themselves are not added to the set.
     */
    public void visitPhpConstant(@NotNull Constant constant) {
      ASTNode nameNode = constant.getNameNode();
      if (nameNode != null) {
        final String ns = constant.getNamespaceName();
        Collection<String> namespaceConstants = constants.getModifiable(ns);
        if (namespaceConstants.contains(constant.getName())) {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("another.definition.with.same.name.exists.in.this.file"));
        }
      }
    }

    /**
     * Declarations inside else or elseif are skipped; the first declaration of an FQN wins and
     * later ones are reported.
     */
    void checkDupe(PhpNamedElement e, Set<String> set) {
      if (PsiTreeUtil.getParentOfType(e, Else.class) != null) return;
      if (PsiTreeUtil.getParentOfType(e, ElseIf.class) != null) return;
      final @NonNls String fqn = e.getFQN();
      ASTNode nameNode = e.getNameNode();
      if (nameNode != null && !set.add(fqn)) {
        createErrorAnnotation(holder, nameNode, PhpBundle.message("another.definition.with.same.name.exists.in.this.file"));
      }
    }
  }

  /**
   * Rewrites ?T as T|null.
   */
  public static class PhpReplaceNullableNotationWithNullAsPartOfUnionType extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceNullableNotationWithNullAsPartOfUnionType(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Does nothing when the parent is not a type declaration or null is already a member.
      PhpTypeDeclarationImpl typeDeclaration = ObjectUtils.tryCast(startElement.getParent(), PhpTypeDeclarationImpl.class);
      if (typeDeclaration != null && typeDeclaration.findNullReference() == null) {
        replaceNullableNotationWithNullReference(typeDeclaration, startElement);
      }
    }

    public static void replaceNullableNotationWithNullReference(@NotNull PhpTypeDeclarationImpl typeDeclaration,
                                                                @NotNull PsiElement nullableNotation) {
      typeDeclaration.addTypeReference("null");
      nullableNotation.delete();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }
  }

  /**
   * Runs outside a write action because it may show a popup; the edits are wrapped in write
   * actions themselves.
   */
  final static class PhpRemoveUnionTypeReference extends LocalQuickFixAndIntentionActionOnPsiElement {
    @Override
    public boolean startInWriteAction() {
      return false;
    }

    private PhpRemoveUnionTypeReference(ClassReference reference, ClassReference duplicatedReference) {
      super(reference, duplicatedReference);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The references differ in text, so let the user pick which one to remove
      if (editor != null && !startElement.textMatches(endElement)) {
        // The popup lists both references; selecting one highlights it, choosing one removes it
        // inside a command named after its text, and closing drops the highlight.
        final ScopeHighlighter highlighter = new ScopeHighlighter(editor);
        JBPopupFactory.getInstance().createPopupChooserBuilder(Arrays.asList(startElement, endElement))
          .setMovable(false).setRequestFocus(true).setResizable(false)
          .setRenderer(SimpleListCellRenderer.create("", element -> PhpBundle.message("php.remove.doc.tag.quick.fix.family.name", element.getText())))
          .setItemChosenCallback(element -> CommandProcessor.getInstance().executeCommand(project, () -> WriteAction.run(() ->
                                                                                                                          removeClassReference(
                                                                                                                            element)),
                                                                                          element.getText(), null))
          .setItemSelectedCallback(element -> {
            if (element == null) return;
            highlighter.dropHighlight();
            highlighter.highlight(element, Collections.singletonList(element));
          })
          .setTitle(PhpBundle.message("popup.title.select.reference.to.remove"))
          .addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
              highlighter.dropHighlight();
            }
          })
          .createPopup()
          .showInBestPositionFor(editor);
      }
      else {
        // With no editor or identical texts, the reported reference is removed directly.
        WriteAction.run(() -> removeClassReference(startElement));
      }
    }

    /**
     * Removes the reference with its neighboring & or | once the file is writable.
     */
    public static void removeClassReference(PsiElement classReference) {
      if (ReadonlyStatusHandler.ensureFilesWritable(classReference.getProject(), classReference.getContainingFile().getVirtualFile())) {
        final PhpTypeDeclaration typeDeclaration = PsiTreeUtil.getParentOfType(classReference, PhpTypeDeclaration.class);
        final boolean isIntersection = typeDeclaration != null && typeDeclaration.isIntersection();
        PhpCodeEditUtil.removeStatementWithDelivery(classReference, isIntersection ? PhpTokenTypes.opBIT_AND : PhpTokenTypes.opBIT_OR);
      }
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }
  }

  /**
   * Removes [] after the class reference whose range, brackets included, contains the caret.
   */
  protected static class PhpRemoveBracketsFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpRemoveBracketsFix();

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.remove.brackets");
    }

    @NotNull
    @Override
    public @IntentionFamilyName String getFamilyName() {
      return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      final int offset = editor.getCaretModel().getOffset();
      final PhpTypeDeclaration typeDeclaration = getTypeDeclarationAt(file, offset);
      if (typeDeclaration == null) {
        return;
      }
      final ClassReference fixedClassReference = ContainerUtil
        .find(typeDeclaration.getClassReferences(), reference -> PhpAnnotatorVisitor.getRangeUntilLastBracket(reference).containsOffset(offset));
      if (fixedClassReference != null) {
        PhpAnnotatorVisitor.removeBrackets(fixedClassReference);
      }
    }

    /**
     * The type declaration of the nearest owner around the offset, or null.
     */
    @Nullable
    public static PhpTypeDeclaration getTypeDeclarationAt(PsiFile file, int offset) {
      PsiElement element = file.findElementAt(offset);
      PhpTypeDeclarationOwner typeOwner = PhpPsiUtil.getParentByCondition(element, PhpTypeDeclarationOwner.class::isInstance);
      return typeOwner != null ? typeOwner.getTypeDeclaration() : null;
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * Removes a duplicated closure variable together with an adjoining comma.
   */
  private static class PhpRemoveVariableIntention extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpRemoveVariableIntention(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opCOMMA);
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
      final Variable variable = ObjectUtils.tryCast(getStartElement(), Variable.class);
      return variable != null ? PhpBundle.message("annotator.fix.remove", variable.getText()) : getFamilyName();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("remove.variable");
    }
  }

  private static class PhpReplaceWithOpHashFix extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpReplaceWithOpHashFix(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The => token is taken from a parsed match expression.
      startElement.replace(
        PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opHASH_ARRAY, "match(1) { true => 1 };"));
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.with.01", "'=>'");
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }
  }

  /**
   * Turns T[] into array forms: brackets are removed, each type's dimension is remembered, and the
   * declaration's type is rebuilt with the pluralised forms.
   */
  private static class PhpUpdateTypeFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpUpdateTypeFix();

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      final String message = PhpBundle.message("intention.name.replace.brackets.with.types");
      return message;
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      final String text = getText();
      return text;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpTypeDeclaration typeDeclaration = PhpRemoveBracketsFix.getTypeDeclarationAt(file, editor.getCaretModel().getOffset());
      assert typeDeclaration != null;

      // Keys are the global unbracketed types, values their bracket counts.
      final TObjectIntHashMap<PhpType> unpluralisedTypes = new TObjectIntHashMap<>();
      for (ClassReference classReference : typeDeclaration.getClassReferences()) {
        int pluralDimension = getPluralDimension(classReference);
        if (pluralDimension > 0) {
          removeBrackets(classReference);
          unpluralisedTypes.put(classReference.resolveLocalType().global(project), pluralDimension);
        }
      }

      final PhpType[] newType = {new PhpType().add(typeDeclaration.getGlobalType())};
      // replace each bracketed type with its array form of the same dimension
      unpluralisedTypes.forEachEntry((type, dimension) -> {
        newType[0] = newType[0].filter(type).add(type.pluralise(dimension));
        return true;
      });

      typeDeclaration.update(newType[0]);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * Replaces ?? after the class part of the member reference at the caret by ?.
   */
  private static class PhpReplaceWithQuestionQuickFix implements IntentionAction {
    static final IntentionAction[] INSTANCE = {new PhpReplaceWithQuestionQuickFix()};

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      final String message = PhpBundle.message("replace.with.quest");
      return message;
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      final String text = getText();
      return text;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
      final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      MemberReference callMethodReference = (MemberReference)PhpPsiUtil.getParentByCondition(element, false, MemberReference.class::isInstance);
      PhpExpression classReference = callMethodReference != null ? callMethodReference.getClassReference() : null;
      PsiElement nextElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
      if (PhpPsiUtil.isOfType(nextElement, PhpTokenTypes.opCOALESCE)) {
        nextElement.replace(PhpPsiElementFactory.createQuest(project));
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpMakeReferenceAbsoluteQuickFix  implements IntentionAction {

    private final String myTraitName;

    private PhpMakeReferenceAbsoluteQuickFix(String traitName) {
      myTraitName = traitName;
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      final String text = getFamilyName();
      return text;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.append.absolute.trait", myTraitName);
      return message;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      PsiElement methodReference = PhpPsiUtil.getParentByCondition(element, false, MethodReference.class::isInstance);
      if (methodReference == null)
        return;
      MethodReference replacement = PhpPsiElementFactory.createPhpPsiFromText(project, MethodReference.class,
                                                                              String.format("class a { use T1 {%s::%s}}", myTraitName,
                                                                                            methodReference.getText()));
      methodReference.replace(replacement);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * Adds a trait to the class's use list: after the last declaration a comma is added and the new
   * use follows it; an empty list gets it after its first child.
   */
  private static class PhpAddTraitUseRuleQuickFix implements IntentionAction {
    private final String myTraitFQN;

    private PhpAddTraitUseRuleQuickFix(String traitFQN) {
      myTraitFQN = traitFQN;
    }

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      final String message = PhpBundle.message("intention.name.add.trait.to.use.list", PhpLangUtil.toShortName(myTraitFQN));
      return message;
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.add.trait.to.use.list");
      return message;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      PhpUseList useList = PhpPsiUtil.getParentByCondition(element, PhpUseList.INSTANCEOF);
      if (useList == null)
        return;
      PhpUse lastUseDeclaration = ArrayUtil.getLastElement(useList.getDeclarations());
      PsiElement anchor = lastUseDeclaration != null
                     ? useList.addAfter(PhpPsiElementFactory.createComma(project), lastUseDeclaration)
                     : useList.getFirstChild();

      PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(element);
      if (scopeForUseOperator == null)
        return;

      // The trait name is qualified relative to the scope at the caret.
      String traitImportedName = PhpCodeInsightUtil.createQualifiedName(scopeForUseOperator, myTraitFQN);
      PhpUse newUse =
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpUse.class, "<?php class a { use " + traitImportedName + ";}");
      useList.addAfter(newUse, anchor);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * Moves the attribute list before the parent's first child by copying and deleting it.
   */
  private static class PhpMoveAttributeToStartOfElementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

    private PhpMoveAttributeToStartOfElementQuickFix(PhpAttributesList attribute) {
      super(attribute);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiElement parent = startElement.getParent();
      parent.addBefore(startElement.copy(), parent.getFirstChild());
      startElement.delete();
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      final String familyName = getFamilyName();
      return familyName;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.move.attribute.to.start.element");
      return message;
    }
  }

  /**
   * Replaces var with a public keyword taken from a generated modifier list.
   */
  private static class PhpReplaceWithPublicQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithPublicQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      startElement.replace(PhpPsiUtil.getChildOfType(PhpPsiElementFactory.createModifierList(
        project, PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC), PhpTokenTypes.kwPUBLIC));
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      final String familyName = getFamilyName();
      return familyName;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      final String message = PhpBundle.message("intention.family.name.replace.with.public");
      return message;
    }
  }

  /**
   * Appends default => throw new \Exception(...) and, with an editor, starts an inline template on
   * the thrown expression.
   */
  public static class PhpAddDefaultMatchArmQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    public PhpAddDefaultMatchArmQuickFix(final @Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The assert requires that the match has no default arm yet.
      PhpMatchExpression matchExpression = (PhpMatchExpression)PhpPsiUtil.getParentByCondition(startElement, PhpMatchExpression.class::isInstance);
      assert matchExpression != null && matchExpression.getDefaultMatchArm() == null;

      PhpMatchArm defaultArm = PhpPsiElementFactory.createMatchArm(project, "default", "throw new \\Exception('Unexpected match value')");
      PhpUncoveredEnumCasesInspection.PhpAddMissingEnumCasesQuickFix.appendMatchArm(project, matchExpression, defaultArm);

      if (editor == null) return;

      // The document is unblocked so the template can run on the fresh text.
      PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(editor.getDocument());
      runTemplate(project, editor, file);
    }

    /**
     * Finds the match at the caret; the asserts rely on it now having a default arm with a body.
     */
    private static void runTemplate(@NotNull Project project, Editor editor, PsiFile file) {
      PhpMatchExpression matchExpression = (PhpMatchExpression)PhpPsiUtil.getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()),
                                                                                       false, PhpMatchExpression.class::isInstance);
      assert matchExpression != null;

      PhpDefaultMatchArm defaultArmExpression = matchExpression.getDefaultMatchArm();
      assert defaultArmExpression != null;

      PhpExpression value = defaultArmExpression.getBodyExpression();
      assert value != null;

      editor.getCaretModel().moveToOffset(value.getTextRange().getStartOffset());

      TemplateBuilderImpl builder = new TemplateBuilderImpl(value);
      builder.replaceElement(value, new ConstantNode(value.getText()));
      Template template = builder.buildInlineTemplate();
      TemplateManager.getInstance(project).startTemplate(editor, template);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.default.match.arm");
    }
  }

  /**
   * Inserts define('FQN', value); before the const statement, then deletes the original
   * declaration.
   */
  private static class PhpReplaceWithDefineQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithDefineQuickFix(final @Nullable PsiElement constDeclaration) {
      super(constDeclaration);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      Constant constantElement = (Constant)startElement;
      PsiElement value = constantElement.getValue();
      if (value == null) return;
      String defineString = String.format("define('%s', %s);", PhpLangUtil.toPresentableFQN(constantElement.getFQN()), value.getText());
      PsiElement oldExpr = constantElement.getParent();
      PhpDefine defineStmt = PhpPsiElementFactory.createPhpPsiFromText(project, PhpDefine.class, defineString);
      oldExpr.getParent().addBefore(defineStmt.getParent(), oldExpr);

      PhpMoveFileConstantProcessor.deleteOriginalConstantDeclaration(constantElement);
    }

    @Override
    public @IntentionName @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.define.call");
    }
  }

  /**
   * Builds a class constant from one property: the property is copied into a single-field list,
   * the text before it in that list is kept, and a constant list parsed from a dummy class is
   * inserted before the original list, which then loses the property and its doc.
   */
  private static class PhpReplaceWithConstantQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithConstantQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpClassFieldsList fieldList = ((PhpClassFieldsList)startElement.getParent());
      PhpClassFieldsList fieldListSingleElement = FieldImpl.copyListWithSingleField(((Field)startElement), fieldList);
      Field field = ContainerUtil.getFirstItem(fieldListSingleElement.getFields());
      PsiElement fieldValue = field.getDefaultValue();
      if (fieldValue == null) return;
      String fieldListText = fieldListSingleElement.getText();
      String constantText = String.format("class a{%s const %s = %s;}",
                                          fieldListText.substring(0, field.getTextRangeInParent().getStartOffset()),
                                          field.getName(), fieldValue.getText());
      PhpClassConstantsListImpl constantListStub =
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpClassConstantsListImpl.class, constantText);
      fieldList.getParent().addBefore(constantListStub, fieldList);
      PhpMoveClassMemberBase.removeFieldWithPhpDoc(((Field)startElement));
    }

    @Override
    public @IntentionName @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.class.constant");
    }
  }

  /**
   * Deletes the property together with its doc comment.
   */
  private static class PhpDeleteFieldQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteFieldQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpMoveClassMemberBase.removeFieldWithPhpDoc(((Field)startElement));
    }

    @Override
    public @IntentionName @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.field");
    }
  }

  /**
   * A delete fix marked low priority among the offered fixes.
   */
  private static class PhpDeleteElementQuickFixLowPriority extends PhpDeleteElementQuickFix implements LowPriorityAction {
    private PhpDeleteElementQuickFixLowPriority(@NotNull PsiElement element, @Nls String elementTitle) {
      super(element, elementTitle);
    }
  }

  /**
   * Splits case 1, 2, 3: walking backwards from the second-to-last value: each value is removed
   * with its comma and becomes a new case inserted before the previous anchor, giving case 1: case
   * 2: case 3:.
   */
  private static class PhpSplitIntoSeparateCasesQuickFix implements IntentionAction {

    static final IntentionAction INSTANCE = new PhpSplitIntoSeparateCasesQuickFix();

    @Override
    public @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.separate.case.statements");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpCase _case = (PhpCase)PhpPsiUtil.getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()), PhpCase.INSTANCEOF);
      if (_case == null) return;
      List<PsiElement> values = PhpPsiUtil.getChildren(_case, PhpExpression.INSTANCEOF);
      PsiElement anchor = _case;
      for (int i = values.size() - 2; i >= 0; i--) {
        PsiElement toMove = values.get(i);
        PhpCodeEditUtil.removeStatementWithDelivery(toMove, PhpTokenTypes.opCOMMA);

        PhpCase newCase = PhpPsiElementFactory.createPhpPsiFromText(project, PhpCase.class, String.format("switch(){case %s: }", toMove.getText()));
        anchor = anchor.getParent().addBefore(newCase, anchor);
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  /**
   * Deletes the = and the value of an enum case.
   */
  private static class PhpDeleteCaseInitExpressionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteCaseInitExpressionQuickFix(PhpEnumCase aCase) {
      super(aCase);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpExpression expression = ((PhpEnumCase)startElement).getExpression();
      PsiElement opAsgn = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(expression, true);
      if (expression != null && PhpPsiUtil.isOfType(opAsgn, PhpTokenTypes.opASGN)) {
        startElement.deleteChildRange(opAsgn, expression);
      }
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.initializer");
    }
  }

  /**
   * Adds a backing type: inserts a colon after the name if missing, leaves an existing type alone,
   * else inserts a type declaration parsed from a dummy enum.
   */
  private static class PhpAddEnumBackedTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final PhpType myBackedType;

    private PhpAddEnumBackedTypeQuickFix(PhpClass phpClass, PhpType backedType) {
      super(phpClass);
      myBackedType = backedType;
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiElement nameIdentifier = ((PhpClass)startElement).getNameIdentifier();
      if (nameIdentifier == null) return;
      PsiElement opColon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
      if (!PhpPsiUtil.isOfType(opColon, PhpTokenTypes.opCOLON)) {
        opColon = startElement.addAfter(PhpPsiElementFactory.createColon(project), nameIdentifier);
      }

      PsiElement backedType = PhpPsiUtil.getNextSiblingIgnoreWhitespace(opColon, true);
      if (backedType instanceof PhpTypeDeclaration) return;

      // the type declaration is taken from a throwaway enum parsed from text
      PhpTypeDeclaration backedTypeToInsert =
        PhpPsiElementFactory.createPhpPsiFromText(project, PhpTypeDeclaration.class, "<?php enum a : " + myBackedType.toString() + " {}");
      opColon.getParent().addAfter(backedTypeToInsert, opColon);
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.to.containing.enum", myBackedType.toString());
    }
  }

  /**
   * Removes the colon and backing type declaration from the enum.
   */
  private static class PhpDeleteEnumBackedTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteEnumBackedTypeQuickFix(PhpClass clazz) {
      super(clazz);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpTypeDeclaration typeDeclaration = (PhpTypeDeclaration)PhpPsiUtil.getChildByCondition(startElement, PhpTypeDeclaration.class::isInstance);
      PsiElement opColon = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(typeDeclaration, true);
      if (typeDeclaration != null && PhpPsiUtil.isOfType(opColon, PhpTokenTypes.opCOLON)) {
        startElement.deleteChildRange(opColon, typeDeclaration);
      }
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.backed.type.from.containing.enum");
    }
  }

  /**
   * Splits case A, B = 2, C; into separate cases: names already taken only disappear, the others
   * become cases inserted after the original with any = value that follows them, and the extra
   * identifiers are deleted.
   */
  private static class PhpSplitIdentifiersToEnumCasesQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpSplitIdentifiersToEnumCasesQuickFix(PhpEnumCase enumCase) {
      super(enumCase);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement enumCase,
                       @NotNull PsiElement endElement) {
      PhpClass containingClass = ((PhpEnumCase)enumCase).getContainingClass();
      if (containingClass == null) return;

      Collection<String> alreadyTakenEnumCases = new HashSet<>(ContainerUtil.map2Set(containingClass.getEnumCases(),
                                                                                     enumCaseItem -> ((PhpNamedElement)enumCaseItem).getName()));
      List<PsiElement> identifiersToDelete = new ArrayList<>();
      Collection<PhpEnumCase> enumCasesNamesToInsert = new ArrayList<>();

      processRedundantEnumCaseNameIdentifiers(((PhpEnumCase)enumCase), identifier -> {
        identifiersToDelete.add(identifier);
        if (alreadyTakenEnumCases.add(identifier.getText())) {
          PsiElement defaultValue = getNextDefaultValue(identifier);
          PhpEnumCase enumCaseToInsert = PhpPsiElementFactory.createEnumCase(project, identifier.getText(), defaultValue != null ? defaultValue.getText() : null);
          enumCasesNamesToInsert.add(enumCaseToInsert);
        }
      });

      insertNewCases(enumCase, containingClass, enumCasesNamesToInsert);
      deleteRedundantIdentifiers(enumCase, identifiersToDelete);
    }

    private static @Nullable PsiElement getNextDefaultValue(PsiElement identifier) {
      PsiElement asgn = PhpPsiUtil.getNextSiblingIgnoreWhitespace(identifier, true);
      return PhpPsiUtil.isOfType(asgn, PhpTokenTypes.opASGN) ? ObjectUtils.tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(asgn, true), PhpExpression.class) : null;
    }

    private static void deleteRedundantIdentifiers(@NotNull PsiElement enumCase, List<PsiElement> identifiersToDelete) {
      if (!identifiersToDelete.isEmpty()) {
        PsiElement first = ContainerUtil.getFirstItem(identifiersToDelete);
        PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(first, true);
        if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opCOMMA)) {
          first = prev;
        }
        PsiElement last = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(enumCase.getLastChild(), true);
        enumCase.deleteChildRange(first, last);
      }
    }

    private static void insertNewCases(@NotNull PsiElement enumCase, PhpClass containingClass, Collection<PhpEnumCase> enumCasesToInsert) {
      PsiElement anchor = enumCase;
      for (PhpEnumCase caseToInsert : enumCasesToInsert) {
        anchor = containingClass.addAfter(caseToInsert, anchor);
      }
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.multiple.enum.cases");
    }
  }

  private static class PhpInitializePropertyInConstructorQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpInitializePropertyInConstructorQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement defaultValue,
                       @NotNull PsiElement endElement) {
      final Field field = (Field)PhpPsiUtil.getParentByCondition(defaultValue, Field.INSTANCEOF);
      assert field != null;

      final PhpClass clazz = field.getContainingClass();
      assert clazz != null;

      Method constructor = PhpIntroduceFieldHandler.getOrCreateConstructor(clazz);

      Statement initStatement = PhpIntroduceFieldHandler.getFieldInitialization(project, field.getName(), false, defaultValue.getText());

      GroupStatement methodBlock= PsiTreeUtil.getChildOfType(constructor, GroupStatement.class);
      assert methodBlock != null;

      if (methodBlock.getChildren().length == 0) {
        methodBlock.addAfter(initStatement, methodBlock.getFirstChild());
      }
      else {
        methodBlock.addBefore(initStatement, methodBlock.getLastChild());
      }

      field.replace(PhpUnusedFieldDefaultValueInspection.PhpRemoveFieldDefaultValueQuickFix.createFieldWithoutDefaultValue(project, field));
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.initialize.property.in.constructor");
    }
  }
}

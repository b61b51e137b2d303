/*
 * Registers the PHP code completion providers and holds the helpers they share. The constructor
 * binds each provider to a PSI pattern for basic or smart completion, and fillCompletionVariants
 * wraps the result set with PHP sorting before the matching providers run. A typical provider
 * climbs from the caret leaf to its parent and grandparent, returns early in contexts another
 * provider owns (list() targets, foreach key or value, isset/unset, closure use lists, global
 * statements), then collects candidates from PhpIndex, the file-based indexes or nearby PSI and
 * adds lookup elements. Index-wide scans are capped by PhpCompletionUtil.getLimit(); on overflow
 * handleOverflow makes completion restart on every prefix change. Several providers offer more on
 * a second explicit invocation and call stopHere() on the first.
 */
package com.jetbrains.php.completion;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.CollectionPattern;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.NameSuggestionProvider;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.text.LineReader;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionArgumentLookupElement;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedFunctionCallArgumentLookupElement;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedInstanceMethodCallArgumentLookupElement;
import com.jetbrains.php.completion.expectedArguments.PhpExpectedStaticMethodCallArgumentLookupElement;
import com.jetbrains.php.completion.insert.PhpCastTypeInsertHandler;
import com.jetbrains.php.completion.insert.PhpClassConstructorInsertHandler;
import com.jetbrains.php.completion.insert.PhpClassStaticInsertHandler;
import com.jetbrains.php.completion.insert.PhpDocTagInsertHandler;
import com.jetbrains.php.completion.insert.PhpDocVariableInsertHandler;
import com.jetbrains.php.completion.insert.PhpFunctionInsertHandler;
import com.jetbrains.php.completion.insert.PhpNamedElementInStringLiteralInsertHandler;
import com.jetbrains.php.completion.insert.PhpNamespaceInsertHandler;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.completion.insert.PhpTypeReferenceInsertHandler;
import com.jetbrains.php.completion.insert.PhpVariableInsertHandler;
import com.jetbrains.php.completion.phpunit.PhpUnitCoversClassInsertHandler;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugRuntimeEnvironment;
import com.jetbrains.php.injection.PhpInjectionUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.PhpDocLinkResolver;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocCoversTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocDataProviderTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocExpectedExceptionTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocLangTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedFieldInspection;
import com.jetbrains.php.lang.inspections.PhpUndefinedMethodInspection;
import com.jetbrains.php.lang.inspections.attributes.PhpClassCantBeUsedAsAttributeInspection;
import com.jetbrains.php.lang.inspections.attributes.PhpInapplicableAttributeTargetDeclarationInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpTypeCodeFragment;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpGotoImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpConstantNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpDocTagNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFlatCollectionIndexBase;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpPutEnvArgumentsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsRegistry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedReturnValuesIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.util.PhpStringUtil;
import gnu.trove.THashMap;
import gnu.trove.THashSet;
import one.util.streamex.StreamEx;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * Public lookup text for the PHP opening tag; PhpOpeningTagCompletionProvider adds an item with
   * the same text "php", shown as "<?php", right after an opening-tag token.
   */
  public static final String PHP_OPENING_TAG_LOOKUP_STRING = "php";

  /**
   * Accepts only a Method whose getMethodType(false) is CONSTRUCTOR. The constructor pattern tests
   * it on the third ancestor of the caret leaf, so field-name suggestions are limited to
   * constructor parameters.
   */
  private static final PatternCondition<PsiElement> CONSTRUCTOR_PATTERN = new PatternCondition<>("constructor") {
    @Override
    public boolean accepts(@NotNull final PsiElement element, final ProcessingContext context) {
      return element instanceof Method && ((Method)element).getMethodType(false) == Method.MethodType.CONSTRUCTOR;
    }
  };

  /**
   * Accepts files that PhpParameterBasedTypeProvider.isMeta reports as meta files. It is used with
   * inVirtualFile so that PhpArgumentSetCompletionProvider runs only for argument lists inside
   * such files.
   */
  private static final PatternCondition<VirtualFile> META_FILE_PATTERN = new PatternCondition<>("isPhpstormMetaFile") {
    @Override
    public boolean accepts(@NotNull final VirtualFile file, final ProcessingContext context) {
      return PhpParameterBasedTypeProvider.isMeta(file);
    }
  };

  /**
   * A single shared instance with no fields. It is also called directly from
   * PhpGlobalCompletionProviderFacade and addClassesAndFunctions, so every class suggestion comes
   * from the same code whichever route reaches it.
   */
  private static final PhpClassRefCompletionProvider PHP_CLASS_REF_COMPLETION_PROVIDER = new PhpClassRefCompletionProvider();

  /**
   * A shared instance that is both registered for FunctionReference parents and called from
   * addClassesAndFunctions, for example when completing doc-tag values.
   */
  private static final PhpFuncRefCompletionProvider PHP_FUNC_REF_COMPLETION_PROVIDER = new PhpFuncRefCompletionProvider();

  /**
   * A sorted set of built-in function names. The static initializer fills it once from the
   * functions.txt resource. If the resource is missing, the set stays empty.
   */
  @NonNls public static final SortedSet<String> PHP_PREDEFINED_FUNCTIONS = new TreeSet<>();
  /**
   * True when the element's direct parent is a foreach statement. isForeachKeyOrValue uses it to
   * find which child of the foreach contains the caret.
   */
  private static final Condition<PsiElement> CHILD_OF_FOREACH = element -> element.getParent() instanceof ForeachStatement;


  /**
   * Sorts on the key "is not a built-in constant". Boolean false orders before true, so a name for
   * which isBuiltInConstant holds (key false) goes ahead of a user constant (key true).
   */
  private static final Comparator<String> POSSIBLE_KEYWORD_COMPARATOR = Comparator.comparing(e -> !PhpLangUtil.isBuiltInConstant(e));

  /**
   * Matches a function reference whose name equals "getenv" under PhpLangUtil.equalsClassNames.
   * Other function names are rejected, so the getenv provider never sees them.
   */
  public static final PatternCondition<FunctionReference> GETENV_FUNCTION_REFERENCE = new PatternCondition<FunctionReference>(
    "withGetEnvFunction") {
    @Override
    public boolean accepts(@NotNull FunctionReference functionReference, ProcessingContext context) {
      return PhpLangUtil.equalsClassNames("getenv", functionReference.getName());
    }
  };

  /**
   * Matches a leaf inside a string literal that is directly in the parameter list of a getenv
   * call, for example getenv('<caret>'). The provider also checks that the literal is the first
   * argument.
   */
  private static final PsiElementPattern.Capture<PsiElement> INSIDE_GETENV_ARGUMENT = PlatformPatterns.psiElement()
    .withParent(StringLiteralExpression.class)
    .withSuperParent(2, ParameterList.class)
    .withSuperParent(3,
                     PlatformPatterns.psiElement(FunctionReference.class).with(GETENV_FUNCTION_REFERENCE)
    );

  /**
   * Keywords offered inside parentheses by PhpCastCompletionProvider. Each one is displayed
   * wrapped, so "int" appears as "(int)", and is inserted through PhpCastTypeInsertHandler.
   */
  private static final String[] castTypesStrings = {
    "int", "integer",
    "bool", "boolean",
    "float", "double", "real",
    "string", "array", "object",
    "unset", "binary"
  };


  /**
   * Candidate keywords for native type declarations. addTypeDeclarations checks each one against
   * the position with PhpUndefinedClassInspection, so a keyword listed here can still be rejected
   * at a given place or language level.
   */
  private static final String[] typeDeclarationsStrings = {
    "self",
    "parent",
    "array",
    "callable",
    "bool",
    "float",
    "int",
    "string",
    "void",
    "object",
    "false",
    "null",
    "mixed",
    "static",
    "never"
  };

  /**
   * Types offered where a doc comment expects a type, added by addPhpDocTypes in bold with no
   * insert handler. The list includes doc-only forms such as "resource" and "$this".
   */
  private static final String[] phpDocTypesStrings = {
    "int", "integer", "bool", "boolean", "float", "double", "string",
    "array", "object", "callable", "true", "false", "null", "mixed", "resource", "void", "self", "static", "parent", "$this"
  };

  /**
   * Tags offered in a doc comment placed before a function or method. getApplicableDocTags appends
   * phpunittags when the method is a test method and everywheretags in every case.
   */
  private static final String[] functags = new String[]{
    "@deprecated",
    "@inheritDoc",
    "@param",
    "@return",
    "@throws",
    "@codeCoverageIgnore"
  };

  /**
   * Tags offered in a doc comment placed before a class. getApplicableDocTags appends phpunittags
   * when PhpUnitUtil.isTestClass accepts the class.
   */
  private static final String[] classtags = new String[]{
    "@deprecated",
    "@inheritDoc",
    "@method",
    "@property",
    "@property-read",
    "@property-write",
    "@mixin",
    "@codeCoverageIgnore"
  };

  /**
   * The fallback tag list, used when the documented element is neither a class nor a function nor
   * something with an injectable string literal, for example a field or a plain statement.
   */
  private static final String[] vartags = new String[]{
    "@deprecated",
    "@global",
    "@psalm-trace",
    "@var"
  };

  /**
   * Appended by getApplicableDocTags to whichever specific list it chose, so these tags are
   * offered before any kind of element.
   */
  private static final String[] everywheretags = new String[]{
    "@api",
    "@internal",
    "@author",
    "@copyright",
    "@example",
    "@license",
    "@package",
    "@see",
    "@link",
    "@uses",
    "@since",
    "@version",
    "@todo"
  };

  private static final String @NlsSafe [] phpunittags = new String[]{
    "@after",
    "@afterClass",
    "@backupGlobals",
    "@backupStaticAttributes",
    "@before",
    "@beforeClass",
    "@codeCoverageIgnore",
    "@covers",
    "@coversDefaultClass",
    "@coversNothing",
    "@dataProvider",
    "@depends",
    "@expectedException",
    "@expectedExceptionCode",
    "@expectedExceptionMessage",
    "@expectedExceptionMessageRegExp",
    "@group",
    "@large",
    "@medium",
    "@outputBuffering",
    "@preserveGlobalState",
    "@requires",
    "@runTestsInSeparateProcesses",
    "@runInSeparateProcess",
    "@small",
    "@test",
    "@testdox",
    "@ticket",
    "@uses"
  };

  /**
   * Doc-block tags, that's can be used with {} construction.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private static final Collection<String> possibleInlineDocTags =
    CollectionFactory.createCaseInsensitiveStringSet(Arrays.asList("@example", "@internal", "@inheritdoc", "@link", "@see"));

  /**
   * Adds each line of a classpath resource to the set, decoded as UTF-8. The name has no leading
   * slash, so it resolves relative to this class's package. A missing resource is skipped without
   * error. Any read failure is rethrown as an unchecked exception, which inside the static
   * initializer makes class initialization fail. The stream is closed in finally, and an exception
   * from close is ignored.
   */
  private static void readFileToSet(@NotNull String filename, @NotNull Set<String> set) {
    InputStream predefined = null;
    try {
      predefined = PhpCompletionContributor.class.getResourceAsStream(filename);
      if (predefined != null) {
        final LineReader lineReader = new LineReader(predefined);
        final List<byte[]> list = lineReader.readLines();
        for (byte[] bytes : list) {
          set.add(new String(bytes, StandardCharsets.UTF_8));
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      if (predefined != null) {
        try {
          predefined.close();
        }
        catch (IOException ignore) {
        }
      }
    }
  }

  static {
    // Runs once when the class is loaded, so PHP_PREDEFINED_FUNCTIONS is filled before any
    // provider or static helper uses it.
    readFileToSet("functions.txt", PHP_PREDEFINED_FUNCTIONS);
  }

  /**
   * Adds all cast keywords without checking the prefix. The result set's prefix matcher drops the
   * ones that do not match what was typed.
   */
  private static void addCastTypes(@NotNull final CompletionResultSet result) {
    final PhpCastTypeInsertHandler insertHandler = PhpCastTypeInsertHandler.getInstance();
    for (final String type : castTypesStrings) {
      result.addElement(LookupElementBuilder.create(type).withPresentableText("(" + type + ")").withInsertHandler(insertHandler));
    }
  }

  /**
   * Adds native type keywords for a type declaration in one of two modes. In a PhpTypeCodeFragment
   * (standalone type text), a keyword is kept if it is a valid return type hint, a usable false or
   * null, or self or parent, and it gets no insert handler. Elsewhere it must suit the position
   * per the inspection, be a usable false or null, be "self" inside a class, or be "parent" when a
   * superclass exists, and it is inserted through PhpTypeReferenceInsertHandler. For example,
   * outside any class "self" is offered only if the inspection accepts it for that position.
   */
  private static void addTypeDeclarations(@NotNull final Project project,
                                          @NotNull final CompletionResultSet result,
                                          @NotNull final PhpTypeDeclaration position,
                                          @Nullable final PhpClass currentClass,
                                          boolean superClassExists) {
    boolean isTypeCodeFragment = position.getContainingFile() instanceof PhpTypeCodeFragment;
    // Looks for a Field among the children of the declaration's parent. If that field exists and
    // is not static, a bold "static" item is added before the keyword loop runs.
    final Field field = PhpPsiUtil.getChildByCondition(position.getParent(), Field.class::isInstance);
    if (field != null && !field.getModifier().isStatic()) {
      result.addElement(LookupElementBuilder.create("static").withBoldness(true).withInsertHandler(PhpTypeReferenceInsertHandler.getInstance()));
    }
    for (final String declaration : typeDeclarationsStrings) {
      if (isTypeCodeFragment &&
          (PhpLangUtil.isReturnTypeHint(declaration, project) ||
           PhpUndefinedClassInspection.isFalseOrNullCanBeUsedInTypeDeclaration(position, declaration) ||
           "self".equalsIgnoreCase(declaration) || "parent".equalsIgnoreCase(declaration))
      ) {
        result.addElement(LookupElementBuilder.create(declaration).withBoldness(true));
      }
      else if (PhpUndefinedClassInspection.isSuitableTypeDeclarationForPosition(project, position, declaration) ||
               PhpUndefinedClassInspection.isFalseOrNullCanBeUsedInTypeDeclaration(position, declaration) ||
               ("self".equalsIgnoreCase(declaration) && currentClass != null) ||
               ("parent".equalsIgnoreCase(declaration) && superClassExists)) {
        result.addElement(LookupElementBuilder.create(declaration).withBoldness(true).withInsertHandler(PhpTypeReferenceInsertHandler.getInstance()));
      }
    }
  }

  /**
   * Adds every entry of phpDocTypesStrings in bold. There is no insert handler, so accepting an
   * item inserts only its text.
   */
  public static void addPhpDocTypes(@NotNull final CompletionResultSet result) {
    for (final String type : phpDocTypesStrings) {
      result.addElement(LookupElementBuilder.create(type).withBoldness(true));
    }
  }

  /**
   * Each extend call binds a provider to a completion type and a pattern on the caret leaf. Many
   * patterns overlap: a leaf under a ConstantReference reaches the variable, member, qualified
   * function/constant, global facade and undeclared-variable providers. Providers run in
   * registration order, so one that calls stopHere() hides those registered after it.
   */
  public PhpCompletionContributor() {
    // Completes exception classes in the type position of catch (Foo $e). The same provider is
    // registered for basic and smart completion.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParent(ClassReference.class).withSuperParent(2, Catch.class),
           new PhpExceptionCompletionProvider());

    extend(CompletionType.SMART,
           PlatformPatterns.psiElement().withParent(ClassReference.class).withSuperParent(2, Catch.class),
           new PhpExceptionCompletionProvider());

    // Matches a leaf three levels below a throw expression, such as the class name in throw new
    // Foo(). The provider suggests only subclasses of Throwable.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(3, PhpThrowExpression.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withSuperParent(3, PhpThrowExpression.class),
           new PhpExceptionCompletionProvider());
    // Also completes exception classes inside @expectedException and @throws doc tags, for both
    // basic and smart completion.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PhpDocExpectedExceptionTag.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withSuperParent(2, PhpDocExpectedExceptionTag.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PhpDocThrowsTag.class),
           new PhpExceptionCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withSuperParent(2, PhpDocThrowsTag.class),
           new PhpExceptionCompletionProvider());

    // Matches the variable of a catch clause. The provider suggests names derived from the caught
    // type and stops other providers on the first invocation.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Variable.class).withSuperParent(2, Catch.class),
           new PhpCatchVariableCompletionProvider());

    // Registered before the other PhpReference providers. When the leaf directly follows an
    // opening-tag token, its stopHere() keeps later providers from adding anything.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpReference.class),
           new PhpOpeningTagCompletionProvider());

    // Three providers share this pattern and all of them contribute inside array brackets: plain
    // keys, array-shape keys and named groups from regular expressions.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ArrayIndex.class), new PhpArrayIndexCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ArrayIndex.class), new PhpArrayShapeIndexCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ArrayIndex.class), new PhpRegexpCapturedGroupNamesArrayIndexCompletionProvider());
    // Array-shape key completion inside array literals, both in an explicit key position and in a
    // value of an array creation expression where a key may be typed.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.ARRAY_KEY)), new PhpArrayShapeIndexCompletionProvider.PhpArrayShapeInLiteralCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
                                                   .withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.ARRAY_VALUE).withParent(ArrayCreationExpression.class)),
           new PhpArrayShapeIndexCompletionProvider.PhpArrayShapeInLiteralCompletionProvider());

    // Sub-namespace completion for any non-variable reference. PhpNamespaceCompletionProvider
    // itself returns early for member references, goto labels, trait use and the other skipped
    // contexts.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PhpReference.class).andNot(PlatformPatterns.psiElement(Variable.class))),
           new PhpNamespaceCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpDocRef.class), new PhpNamespaceCompletionProvider());

    // Variables are offered even when the typed text parses as a ConstantReference (a bare
    // identifier), or as a string argument of compact(), as well as under a Variable parent.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpVariableCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(compactFunctionCallArgument()), new PhpVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(compactFunctionCallArgument()), new PhpVariableCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Variable.class), new PhpVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(Variable.class), new PhpVariableCompletionProvider());

    // Expected values for the other side of an equality or bitwise expression, for example $mode
    // == <caret>. The values come from the expected-arguments registry of the opposite operand.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, StandardPatterns.or(
      PlatformPatterns.psiElement(PhpElementTypes.EQUALITY_EXPRESSION),
      PlatformPatterns.psiElement(PhpElementTypes.BIT_EXPRESSION)
    )), new PhpExpectedReturnValuesCompletionProvider());

    // Expected values for a switch case or a return statement. The provider climbs to the
    // enclosing switch or return and uses its argument.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
      .withSuperParent(2, PlatformPatterns.psiElement(PhpCase.class)), new PhpExpectedReturnValuesInStatementWithArgumentCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
      .withSuperParent(2, PlatformPatterns.psiElement(PhpReturn.class)), new PhpExpectedReturnValuesInStatementWithArgumentCompletionProvider());

    // Expected values inside a match arm condition. The provider returns unless the caret is
    // before the arm's "=>".
    extend(CompletionType.BASIC, PlatformPatterns.psiElement()
      .withSuperParent(2, PlatformPatterns.psiElement(PhpMatchArm.class)), new PhpExpectedReturnValuesInMatchExpressionCompletionProvider());

    // Matches a leaf that is a direct call argument, or an operand of a bitwise expression that is
    // itself an argument, for example foo(A | <caret>).
    extend(CompletionType.BASIC, StandardPatterns.or(PlatformPatterns.psiElement().withSuperParent(2, ParameterList.class),
                                                                  PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(PhpElementTypes.BIT_EXPRESSION)).withSuperParent(3, ParameterList.class)),
           new PhpExpectedFunctionArgumentsCompletionProvider());

    // Expected values when assigning to a property, using the property's declared expected values.
    // The second registration covers the same inside a binary expression on the right-hand side.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(AssignmentExpression.class)),
           new PhpExpectedPropertyValuesCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(BinaryExpression.class)),
           new PhpExpectedPropertyValuesCompletionProvider());

    extend(CompletionType.BASIC, INSIDE_GETENV_ARGUMENT, new PhpGetEnvArgumentCompletionProvider());

    // Member completion after "->" or "::", for callable method references, and for bare
    // identifiers (ConstantReference) inside a class body.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(MemberReference.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpCallableMethod.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(MemberReference.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpMemberRefCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpMemberRefCompletionProvider());

    // Functions and constants after a namespace qualifier, for example \Foo\ba<caret>. This runs
    // alongside the unqualified global providers.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpQualifiedFunctionAndConstantCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpQualifiedFunctionAndConstantCompletionProvider());

    // Doc-comment completion for leaves under any doc PSI element, plus identifiers inside a tag
    // value.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(1, PhpDocPsiElement.class), new PhpDocCompletionProvider());
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement(PhpDocTokenTypes.DOC_IDENTIFIER).withSuperParent(1, PlatformPatterns.psiElement(PhpDocElementTypes.phpDocTagValue)),
           new PhpDocCompletionProvider());

    // Method names for @dataProvider. The provider falls back to classes and functions on a second
    // invocation.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PhpDocDataProviderTag.class), new PhpDataProviderTagCompletionProvider());

    // Classes and members for @covers, and the same provider for @coversDefaultClass, which is
    // matched by tag name.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PhpDocCoversTag.class), new PhpCoversTagCompletionProvider());
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(PhpDocTag.class)
             .with(PhpCompletionUtil.getDocTagNamedPattern("@coversDefaultClass"))),
           new PhpCoversTagCompletionProvider());

    // Language IDs for the @lang doc tag.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withSuperParent(2, PhpDocLangTag.class), new PhpLangTagCompletionProvider());

    // Uses the shared function-reference provider instance.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(FunctionReference.class), PHP_FUNC_REF_COMPLETION_PROVIDER);

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpNamespace.class), new PhpNamespaceCompletionProvider());

    // Lists the labels visible from a goto statement.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpGoto.class), new PhpGotoLabelCompletionProvider());

    // Suggests variable names for parameters and fields from the declared type, through the
    // platform's name suggestion providers.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Parameter.class), new TypeHintSuggestionsProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Field.class), new TypeHintSuggestionsProvider());

    // Suggests parameter names taken from the function's @param tags.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Parameter.class), new PhpParameterNameFromDocTagsProvider());
    // Also covers a parameter that so far holds only a type-like identifier, that is a class
    // reference whose next leaf is not a variable token.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PhpElementTypes.CLASS_REFERENCE).
                                                           beforeLeaf(StandardPatterns.not(PlatformPatterns.psiElement(PhpTokenTypes.VARIABLE)))),
           new PhpParameterNameFromDocTagsProvider());

    // Matches parameters whose third ancestor is a constructor, so the class's field names can be
    // offered as $name parameters.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Parameter.class).
      withSuperParent(3, PlatformPatterns.psiElement().with(CONSTRUCTOR_PATTERN)), new PhpFieldNamesForConstructorParametersCompletionProvider());

    // Matches leaves two or three levels under a foreach. The provider checks whether the caret is
    // in the key or value part.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ForeachStatement.class),
           new PhpForeachKeyAndValueCompletionProvider());

    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(3, ForeachStatement.class),
           new PhpForeachKeyAndValueCompletionProvider());

    // Matches a leaf two levels under parentheses, excluding leaves inside string literals, so
    // cast keywords appear after "(".
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement()
             .withParent(StandardPatterns.not(PlatformPatterns.psiElement(StringLiteralExpression.class)))
             .withSuperParent(2, ParenthesizedExpression.class),
           new PhpCastCompletionProvider());

    // Offers the whole parameter list of the enclosing function when the call's argument list is
    // empty apart from the caret reference.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ParameterList.class),
           new PhpSmartFunctionParametersCompletionProvider());

    // Suggests the file name as the name of a class, interface, trait or enum being declared.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(PhpTokenTypes.IDENTIFIER).withParent(PhpClass.class),
           new PhpClassNameByFileNameCompletionProvider());

    // Two providers run inside any string literal: class names (only on extended completion) and
    // regular-expression pattern modifiers.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class),
           new PhpStringLiteralClassesCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class),
           new PhpRegExpPatternModifierCompletionProvider());
    // Function names inside a string literal that is a direct function-call argument, for example
    // call_user_func('<caret>').
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(functionCallArgument(PlatformPatterns.psiElement(StringLiteralExpression.class))),
           new PhpFunctionNamesInStringLiteralCompletionProvider());
    // Argument-set completion inside call arguments in meta files only.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withSuperParent(2, ParameterList.class)
                                                  .inVirtualFile(PlatformPatterns.virtualFile().with(META_FILE_PATTERN)),
           new PhpArgumentSetCompletionProvider());

    // Class and method names inside an array literal passed to a function, and inside arrays whose
    // first element references a value, for example [$obj, '<caret>'].
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class)
             .withSuperParent(3, functionCallArgument(PlatformPatterns.psiElement(ArrayCreationExpression.class))),
           new PhpClassAndMethodNamesInStringLiteralCompletionProvider());
    extend(CompletionType.BASIC, methodRefInArray(), new PhpClassAndMethodNamesInStringLiteralCompletionProvider());
    // Method names for test mock setups written in string literals.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(StringLiteralExpression.class),
           new PhpTestMockMethodCompletionProvider());

    // Registered last among the PhpReference providers. It merges class references and global
    // functions and constants in an order chosen from the prefix.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(PhpReference.class), new PhpGlobalCompletionProviderFacade());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(PhpReference.class), new PhpGlobalCompletionProviderFacade());
    // Offers variables that are used but not declared in nearby statements of the same scope.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpUndeclaredVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(ConstantReference.class), new PhpUndeclaredVariableCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(Variable.class), new PhpUndeclaredVariableCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement().withParent(Variable.class), new PhpUndeclaredVariableCompletionProvider());
  }

  @NotNull
  private static PsiElementPattern.Capture<StringLiteralExpression> compactFunctionCallArgument() {
    PsiElementPattern.Capture<StringLiteralExpression> pattern = PlatformPatterns.psiElement(StringLiteralExpression.class)
      .with(new PatternCondition<StringLiteralExpression>("compact function call argument") {
        @Override
        public boolean accepts(@NotNull StringLiteralExpression expression, ProcessingContext context) {
          return PhpControlFlowBuilder.isCompactFunctionVariable(expression);
        }
      });
    return pattern;
  }

  /**
   * Narrows the given pattern so that its element sits directly in a parameter list whose parent
   * is a FunctionReference, that is, it is a call argument.
   */
  private static PsiElementPattern.Capture<? extends PsiElement> functionCallArgument(PsiElementPattern.Capture<? extends PsiElement> pattern) {
    return pattern.withParent(ParameterList.class).withSuperParent(2, FunctionReference.class);
  }

  /**
   * String literal inside an array literal whose first element holds a reference, e.g. [$object, 'method'].
   */
  private static PsiElementPattern.Capture<? extends PsiElement> methodRefInArray() {
    // Applies the first-element check to the array's PhpPsiElement children only. Whitespace and
    // comma leaves are filtered out before "first" is taken.
    CollectionPattern<PsiElement> firstIsRef = StandardPatterns.collection(PsiElement.class).first(PlatformPatterns.psiElement().withChild(PlatformPatterns.psiElement(PhpReference.class)));
    PsiElementPattern.Capture<ArrayCreationExpression> arrayWithFirstRef =
      PlatformPatterns.psiElement(ArrayCreationExpression.class).withChildren(StandardPatterns.collection(PsiElement.class)
                                                                                .filter(PlatformPatterns.psiElement(PhpPsiElement.class), firstIsRef));
    // The leaf's parent is the string literal and its third ancestor is the array. The array value
    // element sits between them.
    return PlatformPatterns.psiElement().withParent(StringLiteralExpression.class)
      .withSuperParent(3, arrayWithFirstRef);
  }

    /**
     * A reaching-definition analyzer for one receiver expression that records the method name seen
     * in a method_exists() guard. findMethodsNamesFromDfa then offers that name even when the
     * class does not declare it. Only the last name passed to createResult is kept.
     */
    private static final class PhpMethodExistsNameFinder extends PhpUndefinedMethodInspection.PhpMethodExistsReachingDFAnalyzer {
        private String myFoundMethodName;

        private PhpMethodExistsNameFinder(@NotNull PhpExpression classReference) {
            super(classReference, null);
            // A null receiver is rejected with an IllegalArgumentException through
            // $$$reportNull$$$0.
            if (classReference == null) {
                $$$reportNull$$$0(0);
            }
        }

        // remembers the method name seen inside method_exists()
        @Nullable
        @Override
        protected PhpReachingDefinitionDFAnalyzer.Result createResult(String methodNameInsideMethodExists, boolean result) {
            // Stores the name before delegating, so the base analyzer's result is unchanged and
            // the name is available after performReachingDefinition returns.
            myFoundMethodName = methodNameInsideMethodExists;
            return super.createResult(methodNameInsideMethodExists, result);
        }

        /**
         * Formats a message naming the classReference parameter of the constructor and throws
         * IllegalArgumentException. The index argument does not change the message.
         */
        private static void $$$reportNull$$$0(int i) {
            String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "classReference",
                    "com/jetbrains/php/completion/PhpCompletionContributor$PhpMethodExistsNameFinder", "<init>");
            throw new IllegalArgumentException(message);
        }
    }

  /**
   * Adjusts how much text the accepted item will replace. By default completion replaces the
   * identifier around the caret; setting the replacement offset to the caret keeps everything
   * after it.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    PhpExpression expression = ObjectUtils.tryCast(
      TargetElementUtil.findReference(context.getEditor(), context.getSelectionEndOffset()), PhpExpression.class
    );
    // For a reference inside a string literal whose last child is "}", such as
    // "{$obj->na<caret>me}", nothing after the caret is replaced.
    if (expression != null && expression.getParent() instanceof StringLiteralExpression && PhpPsiUtil.isOfType(expression.getLastChild(), PhpTokenTypes.chRBRACE)) {
      context.setReplacementOffset(context.getSelectionEndOffset());
    }
    else if (expression instanceof MemberReference) {
      PsiFile file = context.getFile();
      PsiElement currElement = file.findElementAt(context.getSelectionEndOffset());
      // Handles a member reference where the caret is followed by whitespace containing a newline
      // and the previous character is "->". Without this, the identifier parsed on the next line
      // would be treated as the member name and overwritten.
      if (currElement instanceof PsiWhiteSpace && StringUtil.countNewLines(currElement.getText()) > 0) {
        PsiElement prevElement = file.findElementAt(context.getSelectionEndOffset() - 1);
        if (PhpPsiUtil.isOfType(prevElement, PhpTokenTypes.ARROW)) {
          // for cases like: $var->
          context.setReplacementOffset(context.getSelectionEndOffset());
        }
      }
    }
  }

  /**
   * Every provider of this contributor receives the result set wrapped by
   * PhpCompletionSorting.addPhpSorting, so PHP-specific ordering applies to all items.
   */
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, PhpCompletionSorting.addPhpSorting(parameters, result));
  }

  /**
   * Flattens nested binary expressions left to right and drops null operands. For example, (a ==
   * b) | c gives [a, b, c]; an incomplete a == gives [a].
   */
  @NotNull
  public static Collection<PsiElement> unwrapOperands(@NotNull BinaryExpression expression) {
    List<PsiElement> result = new SmartList<PsiElement>();

    PsiElement left = expression.getLeftOperand();
    if (left instanceof BinaryExpression) {
      result.addAll(unwrapOperands((BinaryExpression) left));
    }
    else {
      ContainerUtil.addIfNotNull(result, left);
    }

    PsiElement right = expression.getRightOperand();
    if (right instanceof BinaryExpression) {
      result.addAll(unwrapOperands((BinaryExpression) right));
    }
    else {
      ContainerUtil.addIfNotNull(result, right);
    }
    return result;
  }

  /**
   * True when a PhpAttribute encloses the element before the search reaches a Statement, that is,
   * the caret is inside an attribute such as #[Foo(<caret>)].
   */
  public static boolean inAttribute(PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, false, PhpAttribute.class::isInstance, Statement.INSTANCEOF) != null;
  }

  /**
   * Combines two sources for one receiver: a name from a method_exists() guard, used only if
   * reachability is not UNDEFINED, and methods configured on a test mock builder when the access
   * instruction is a variable access. The HashSet removes duplicates between the two.
   */
  private static Collection<String> findMethodsNamesFromDfa(@NotNull PhpExpression classReference) {
    final PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);
    final PhpMethodExistsNameFinder analyzer = new PhpMethodExistsNameFinder(classReference);

    PhpUndefinedMethodInspection.Reachability reachability = PhpUndefinedMethodInspection.performReachingDefinition(analyzer, instruction);
    String methodName = reachability != PhpUndefinedMethodInspection.Reachability.UNDEFINED ? analyzer.myFoundMethodName : null;

    Collection<String> res = new HashSet<>();
    ContainerUtil.addIfNotNull(res, methodName);
    res.addAll(PhpUndefinedMethodInspection.findMethodsFromPhpUnitMockBuilder(ObjectUtils.tryCast(instruction, PhpAccessVariableInstruction.class)));
    return res;
  }

  /**
   * Turns the DFA names into method items. visitedMethodNames is shared with the caller, and add()
   * returning false skips names already offered from real class members. A null receiver yields an
   * empty list.
   */
  public static Collection<LookupElement> getMethodsNamesFromDfa(@Nullable PhpExpression classReference,
                                                                 Collection<? super String> visitedMethodNames) {
    Collection<LookupElement> res = new ArrayList<>();
    if (classReference != null) {
      for (String methodName : findMethodsNamesFromDfa(classReference)) {
        if (visitedMethodNames.add(methodName)) {
          res.add(LookupElementBuilder.create(methodName).withIcon(PhpIcons.METHOD));
        }
      }
    }
    return res;
  }

  /**
   * Finds the element just before the typed prefix. Example: offset 10 and prefix "ph" (length 2)
   * look at offset 7, the character before "ph".
   */
  static PsiElement findPrevElement(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    return parameters.getOriginalFile().findElementAt(
      parameters.getOffset() - 1 - result.getPrefixMatcher().getPrefix().length()
    );
  }

  /**
   * Anonymous class FQNs end with a numeric file offset after "__anonymous@". For example,
   * "__anonymous@120" finds the PhpClass at offset 120 in the caret's file. A non-numeric suffix
   * makes parseInt throw.
   */
  public static PhpClass findAnonymousClass(PsiElement position, String anonymousClassFqn) {
    int anonymousClassOffset = Integer.parseInt(anonymousClassFqn.substring("__anonymous@".length()));
    return PsiTreeUtil.findElementOfClassAtOffset(position.getContainingFile(), anonymousClassOffset, PhpClass.class, true);
  }

  /**
   * For $this, returns only the enclosing class when its FQN matches. Otherwise it merges index
   * classes and local classes in a LinkedHashSet, keeping index order first and removing
   * duplicates.
   */
  @NotNull
  private static Collection<PhpClass> findClasses(PhpExpression classReference, String fqn, PhpIndex index) {
    if (PhpLangUtil.isThisReference(classReference)) {
      //noinspection ConstantConditions
      PhpClass containingClass = PhpClassImpl.getContainingClass(classReference);
      if (containingClass != null && PhpLangUtil.equalsClassNames(containingClass.getFQN(), fqn)) {
        return Collections.singleton(containingClass);
      }
    }

    Collection<PhpClass> phpClasses = new LinkedHashSet<>(index.getAnyByFQN(fqn));
    phpClasses.addAll(PhpLangUtil.getLocalClasses(classReference, fqn));
    return phpClasses;
  }

  /**
   * Takes the class part of a trait use rule's qualified method, for example A in A::foo insteadof
   * B. It returns null when there is no such reference or it is a namespace reference.
   */
  @Nullable
  static ClassReference getTraitReference(@NotNull PhpTraitUseRule traitUseRule) {
    MethodReference methodReference = traitUseRule.getOriginalReference();
    if (methodReference != null) {
      PsiElement classReference = methodReference.getFirstChild(); // NAMESPACE_REFERENCE/CLASS_REFERENCE
      if (classReference instanceof ClassReference) {
        return (ClassReference) classReference;
      }
    }

    return null;
  }

  /**
   * Prepares a usage context for members of the enclosing class. The scope is the enclosing
   * method's static or dynamic state, or null outside methods. Both the target and the
   * access-filter class are the containing class, and there is no explicit receiver.
   */
  private static void fillContextByPosition(UsageContext usageContext, PsiElement position, PhpClass containingClass) {
    final Method method = (Method) PhpPsiUtil.getParentByCondition(position, true, Method.INSTANCEOF);
    usageContext.setScope(method != null ? method.getModifier().getState() : null);
    usageContext.setTargetObjectClass(containingClass);
    usageContext.setClassForAccessFilter(containingClass);
    usageContext.setHavePredecessorClassReference(false);
    usageContext.setInAttribute(inAttribute(position));
  }

  /**
   * Used when an index scan hits the item limit. Restarting on every prefix change lets the next
   * keystroke rebuild the list with a narrower prefix, and the advertisement tells the user the
   * list is incomplete.
   */
  public static void handleOverflow(CompletionResultSet set) {
    set.restartCompletionOnAnyPrefixChange();
    set.addLookupAdvertisement(AnalysisBundle.message("completion.not.all.variants.are.shown"));
  }

  /**
   * The search stops at a namespace, so a class found must lie in the same namespace block.
   * Outside any class this returns false.
   */
  private static boolean isInInterface(@Nullable PsiElement position) {
    final PhpClass containingClass = (PhpClass) PhpPsiUtil.getParentByCondition(position, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
    return containingClass != null && containingClass.isInterface();
  }

  /**
   * Decides whether a concrete class fits. Interfaces, traits and enums are excluded. The class
   * being declared is excluded in its own extends or implements list. Classes in the internal
   * helper namespace are excluded.
   */
  private static boolean shouldAddClass(@NotNull PhpClass aClass, @NotNull ClassUsageContext context, @Nullable PhpClass current) {
    if (aClass.isInterface() || aClass.isTrait() || aClass.isEnum()) {
      return false;
    }

    String currentFqn = current != null ? current.getFQN() : null;
    String itemFqn = aClass.getFQN();
    if (current != null
        && (context.isInExtends() || context.isInImplements())
        && PhpLangUtil.equalsClassNames(currentFqn, itemFqn)) {
      return false;
    }

    if (itemFqn.startsWith("\\___PHPSTORM_HELPERS")) {
      return false;
    }

    return true;
  }

  /**
   * Enums are offered only where neither extends, implements nor new applies, because none of
   * those positions accepts an enum.
   */
  private static boolean shouldAddEnum(@NotNull PhpClass aClass, @NotNull ClassUsageContext context) {
    if (!aClass.isEnum()) {
      return false;
    }

    if (context.isInExtends() || context.isInImplements() || context.isInNew()) {
      return false;
    }

    return true;
  }

  public static boolean isSuitableForPhpDocMethodType(PsiElement position) {
    return position instanceof PhpDocMethod && !PhpPsiUtil.isOfType(((PhpDocMethod) position).getPrevPsiSibling(), PhpDocElementTypes.phpDocMethodType);
  }

  /**
   * Returns no imports when the caret is inside a non-trait use statement, so imports are not
   * suggested while writing an import. Otherwise it collects every named import visible from the
   * enclosing use scope. An import with an empty name is skipped.
   */
  private static Collection<PhpUse> getUses(PsiElement position) {
    PhpUseList useList = PhpUseImpl.getUseList(position);
    if (useList != null && !useList.isTraitImport()) {
      return Collections.emptyList();
    }

    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(position);
    if (scope == null) {
      return Collections.emptyList();
    }

    Collection<PhpUse> uses = new SmartList<PhpUse>();
    for (PhpUseList list : PhpCodeInsightUtil.collectImports(scope)) {
      for (PhpUse use : list.getDeclarations()) {
        String name = use.getName();
        if (!StringUtil.isEmpty(name)) {
          uses.add(use);
        }
      }
    }

    return uses;
  }

  @Nullable
  public static String createDocParamPresentation(PhpDocParamTag paramTag) {
    PhpDocComment docComment = (PhpDocComment) PhpPsiUtil.getParentByCondition(paramTag, PhpDocComment.INSTANCEOF);

    final Function function = docComment != null ? ObjectUtils.tryCast(docComment.getOwner(), Function.class) : null;
    if (function == null) {
      return null;
    }

    final String name = paramTag.getVarName();
    final Parameter actualParameter = ContainerUtil.find(function.getParameters(), item -> item.getName().equals(name));
    if (actualParameter == null) {
      return null;
    }

    final boolean variadic = actualParameter.isVariadic();
    final PhpType paramType = PhpDocUtil.getParameterType(actualParameter);
    if (paramType == null || paramType.isEmpty()) {
      return null;
    }

    final PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(function);
    final String parameterName = actualParameter.getName();

    if (variadic) {
      final PhpType elementType = paramType.elementType();
      return String.format("%s ...$%s",
                           PhpDocUtil.getTypePresentation(paramTag.getProject(), elementType, scope,
                                                          actualParameter.getTypeDeclaration()),
                           parameterName);
    }

    return String.format("%s $%s",
                         PhpDocUtil.getTypePresentation(paramTag.getProject(), paramType, scope, actualParameter.getTypeDeclaration()),
                         parameterName);
  }

  /**
   * True when the leaf directly follows the static-access token inside a doc reference, for
   * example Foo::<caret> in a doc tag.
   */
  public static boolean afterPhpDocRefAndStaticModifier(PsiElement position, PsiElement parent) {
    return parent instanceof PhpDocRef && PhpPsiUtil.isOfType(position.getPrevSibling(), PhpDocTokenTypes.DOC_STATIC);
  }

  /**
   * Resolves the doc reference text to classes and collects their methods, and their fields when
   * addFields is set. Magic members are included from the second invocation on. Results from every
   * resolved class are concatenated without removing duplicates.
   */
  public static List<LookupElement> collectMembersOfClassByDocRef(@NotNull CompletionParameters parameters,
                                                                  @NotNull CompletionResultSet result,
                                                                  PsiElement position,
                                                                  PsiElement parent,
                                                                  boolean addFields) {
    List<LookupElement> members  = new SmartList<>();

    for (PhpDocLinkResolver.Result element :  PhpDocLinkResolver.resolve(parent.getText(), position)) {
      PhpClass phpClass = element.getPhpClass();
      if (phpClass != null) {
        boolean includeMagic = parameters.getInvocationCount() > 1;

        members.addAll(PhpVariantsUtil.getLookupItems(phpClass.getMethods(), includeMagic, null));

        if (addFields) {
          members.addAll(PhpVariantsUtil.getLookupItems(phpClass.getFields(), includeMagic, null));
        }
      }
    }

    return members;
  }

  /**
   * Runs the shared class and function providers in that order on the same result set. Doc-tag and
   * data-provider completion use this to offer both kinds together.
   */
  public static void addClassesAndFunctions(@NotNull CompletionParameters parameters,
                                            @NotNull ProcessingContext context,
                                            @NotNull CompletionResultSet result) {
    PHP_CLASS_REF_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
    PHP_FUNC_REF_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
  }

  /**
   * Drops variable sigils so names match without them: "${foo" and "{$foo" become "foo", and
   * "$foo" becomes "foo". Other prefixes are returned unchanged.
   */
  @NotNull
  private static CompletionResultSet patchResultIfNeeded(@NotNull CompletionResultSet result) {
    String prefix = result.getPrefixMatcher().getPrefix();
    if (prefix.startsWith("${")) {
      result = result.withPrefixMatcher(prefix.substring(2));
    }
    else if (prefix.startsWith("{$")) {
      result = result.withPrefixMatcher(prefix.substring(2));
    }
    else if (prefix.startsWith("$")) {
      result = result.withPrefixMatcher(prefix.substring(1));
    }
    return result;
  }

  /**
   * True in two cases. The first is a variable directly inside a global statement, except forms
   * using braces such as global ${'x'}. The second is a statement right after a global statement
   * that has no closing semicolon yet, which the parser may have split.
   */
  static boolean isGlobal(PsiElement position) {
    final Variable variable = (Variable) PhpPsiUtil.getParentByCondition(position, false, Variable.INSTANCEOF, GroupStatement.INSTANCEOF);
    if (variable != null && variable.getParent() instanceof Global &&
        PhpPsiUtil.findNextSiblingOfAnyType(variable.getFirstChild(), PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE) == null) { // ignore global's in braces
      return true;
    }

    Statement statement = (Statement) PhpPsiUtil.getParentByCondition(position, false, Statement.INSTANCEOF, GroupStatement.INSTANCEOF);
    if (statement != null) {
      final PsiElement sibling = statement.getPrevSibling();
      return sibling instanceof Global && !PhpPsiUtil.isOfType(sibling.getLastChild(), PhpTokenTypes.opSEMICOLON); // ignore already finished globals
    }

    return false;
  }

  /**
   * True inside a list()/[] assignment target but not in its right-hand value. For example, [$a,
   * <caret>] = $arr is true, while [$a] = foo(<caret>) is false.
   */
  private static boolean isList(PsiElement position) {
    final MultiassignmentExpression list = (MultiassignmentExpression) PhpPsiUtil.getParentByCondition(
      position, true, MultiassignmentExpression.INSTANCEOF, GroupStatement.INSTANCEOF
    );
    return list != null && !PsiTreeUtil.isAncestor(list.getValue(), position, true);
  }

  /**
   * Collects names from all registered NameSuggestionProviders for the element. The set removes
   * duplicates, and the iteration order is not defined.
   */
  private static Collection<String> suggestNames(@NotNull PsiElement element, @Nullable PsiElement context) {
    final Set<String> result = new HashSet<>();
    NameSuggestionProvider.suggestNames(element, context, result);
    return result;
  }

  /**
   * True when the previous element is a namespace reference, or a "\" that follows the namespace
   * keyword, as in namespace\foo.
   */
  static boolean isNamespace(PsiElement prev) {
    return prev instanceof PhpNamespaceReference ||
           PhpPsiUtil.isOfType(prev, PhpTokenTypes.NAMESPACE_RESOLUTION) && PhpPsiUtil.isOfType(prev.getPrevSibling(), PhpTokenTypes.kwNAMESPACE);
  }

  @Nullable
  private static String getNamespace(PsiElement prev, PsiElement parent) {
    if (prev instanceof PhpNamespaceReference) {
      return ((PhpNamespaceReference) prev).getFullName();
    }
    else if (parent instanceof PhpReference) {
      return ((PhpReference) parent).getNamespaceName();
    }
    return null;
  }

  /**
   * Keeps only index keys that the prefix matcher accepts. It always returns true, so the key scan
   * continues past rejected keys, and the base class removes duplicates.
   */
  private static class CollectFilteredUniquesProcessor extends CommonProcessors.CollectUniquesProcessor<String> {
    @NotNull
    private final PrefixMatcher myPrefixMatcher;

    CollectFilteredUniquesProcessor(@NotNull PrefixMatcher prefixMatcher) {
      myPrefixMatcher = prefixMatcher;
    }

    @Override
    public boolean process(String s) {
      if (myPrefixMatcher.prefixMatches(s)) {
        return super.process(s);
      }
      return true;
    }
  }

  /**
   * Add function variants to result set; with <code>filterSpecialReferences</code> enabled,
   * names from {@link PhpReferenceInsertHandler#SPECIAL_REFERENCES} are skipped
   *
   * @param project                the project
   * @param grandParent            the parent element
   * @param namespaceName          the namespace name
   * @param result                 the completion result set
   * @param parameters             the completion parameter
   * @param filterSpecialReferences if true, exclude special references from suggest list
   */
  private static void addFunctionVariants(@NotNull Project project,
                                          PsiElement grandParent,
                                          @Nullable String namespaceName,
                                          @NotNull CompletionResultSetWrapper result,
                                          CompletionParameters parameters, boolean filterSpecialReferences) {
    // Inside a use statement that imports something other than functions, nothing is added. Inside
    // an attribute, functions are not offered either.
    if (grandParent instanceof PhpUse && !PhpUseImpl.isOfFunction((PhpUse)grandParent)) {
      return;
    }
    if(inAttribute(grandParent)) {
      return;
    }

    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    // The limit counts items actually added, not index keys.
    int limit = PhpCompletionUtil.getLimit();

    final CollectFilteredUniquesProcessor processor = new CollectFilteredUniquesProcessor(result.getPrefixMatcher());
    // Scans every key of the function-name index for the project. Only matching keys are kept, and
    // they are sorted by match quality below.
    FileBasedIndex.getInstance().processAllKeys(PhpFunctionNameIndex.KEY, processor, project);
    final PhpNamespace namespace = PhpPsiUtil.getParentByCondition(parameters.getPosition(), PhpNamespace.INSTANCEOF);
    // Gives the meta namespace name without its trailing separator, so it can be compared with the
    // caret namespace's FQN.
    String metaNamespace = StringUtil.trimEnd("\\PHPSTORM_META\\", '\\');
    boolean insideMetaNamespace = namespace != null && PhpLangUtil.equalsNamespaceNames(namespace.getFQN(), metaNamespace);
    for (String functionName : result.getPrefixMatcher().sortMatching(processor.getResults())) {
      // For a qualified or group-use context, functions are looked up by the namespace name
      // followed by the key, so unrelated namespaces are never listed.
      if (namespaceName != null) {
        List<PhpLookupElement> functions = ContainerUtil.map(phpIndex.getFunctionsByFQN(namespaceName + functionName),
                                                             f -> PhpVariantsUtil.getLookupItem(f, null));
        result.addAllElements(functions);
        limit -= functions.size();
      }
      else if (!filterSpecialReferences || !PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains(functionName)) {
        List<PhpLookupElement> functions = phpIndex.getFunctionsByName(functionName)
                                                   .stream()
                                                   .filter(e -> insideMetaNamespace
                                                                || !PhpLangUtil.equalsClassNames(e.getNamespaceName(), "\\PHPSTORM_META\\"))
                                                   .map(function -> PhpVariantsUtil.getLookupItem(function, null))
                                                   .collect(Collectors.toList());
        result.addAllElements(functions);
        limit -= functions.size();
      }

      // The limit is checked after all functions for one name have been added, so the total can
      // exceed the limit by the size of the last group before stopping.
      if (limit <= 0) {
        handleOverflow(result.getResult());
        break;
      }
    }
    // A second explicit invocation also lists static methods of every indexed class. The loop
    // above stops early on overflow, but this step still runs afterwards.
    if (parameters.getInvocationCount() > 1) { // double stroke completion
      addAllClassesStaticMembers(result, parameters, phpIndex, false);
    }
  }

  /**
   * Works like addFunctionVariants for constants, with two differences. The limit is checked after
   * each single item, and on overflow the method returns at once, so the double-invocation static
   * members are not added.
   */
  private static void addConstantVariants(@NotNull Project project,
                                          @Nullable String namespaceName,
                                          @NotNull CompletionResultSetWrapper result,
                                          CompletionParameters parameters, boolean filterSpecialReferences) {
    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    int limit = PhpCompletionUtil.getLimit();

    final CollectFilteredUniquesProcessor processor = new CollectFilteredUniquesProcessor(result.getPrefixMatcher());
    FileBasedIndex.getInstance().processAllKeys(PhpConstantNameIndex.KEY, processor, project);
    // Built-in constants are placed first before the list goes to sortMatching.
    final List<String> resultWithKeywordsFirst = ContainerUtil.sorted(processor.getResults(), POSSIBLE_KEYWORD_COMPARATOR);
    for (String constantName : result.getPrefixMatcher().sortMatching(resultWithKeywordsFirst)) {
      if (namespaceName != null) {
        for (LookupElement element : PhpVariantsUtil.getLookupItems(phpIndex.getConstantsByFQN(namespaceName + constantName), true, null)) {
          result.addElement(element);

          if (--limit <= 0) {
            handleOverflow(result.getResult());
            return;
          }
        }
      }
      else if (!filterSpecialReferences || !PhpReferenceInsertHandler.SPECIAL_REFERENCES.contains(constantName)) {
        for (LookupElement element : PhpVariantsUtil.getLookupItems(phpIndex.getConstantsByName(constantName), true, null)) {
          result.addElement(element);

          if (--limit <= 0) {
            handleOverflow(result.getResult());
            return;
          }
        }
      }
    }

    if (parameters.getInvocationCount() > 1) { // double stroke completion
      addAllClassesStaticMembers(result, parameters, phpIndex, true);
    }
  }

  /**
   * Lists, across all indexed classes, either their own static methods or their own constants,
   * depending on the fields flag. Constants of all interfaces are added too. Because it walks
   * every class FQN, it is only reached on a second invocation.
   */
  private static void addAllClassesStaticMembers(@NotNull CompletionResultSetWrapper result,
                                                 CompletionParameters parameters,
                                                 PhpIndex phpIndex,
                                                 boolean fields) {
    final UsageContext usageContext = getContext(parameters);
    for (String classFqn : phpIndex.getAllClassFqns(null)) {
      for (PhpClass aClass : phpIndex.getClassesByFQN(classFqn)) {
        // Only the class's own members are examined, so an inherited member is listed under the
        // class that declares it.
        final Collection<? extends PhpClassMember> members = Arrays.asList(fields ? aClass.getOwnFields() : aClass.getOwnMethods());

        for (PhpClassMember classMember : members) {
          if (accessibleStaticMember(usageContext, classMember, members)) {
            result.addElement(new PhpClassStaticMemberLookupElement(classMember));
          }
        }
      }
    }
    
    if (fields) {
      for (String fqn : phpIndex.getAllInterfacesFqns(null)) {
        for (PhpClass anInterface : phpIndex.getInterfacesByFQN(fqn)) {
          Collection<Field> ownFields = Arrays.asList(anInterface.getOwnFields());
          for (Field field : ownFields) {
            if (accessibleStaticMember(usageContext, field, ownFields)) {
              result.addElement(new PhpClassStaticMemberLookupElement(field));
            }
          }
        }
      }
    }
  }

  /**
   * True for static members, and for fields only when they are constants, that
   * PhpVariantsUtil.shouldAdd accepts for the usage context. Static properties are therefore never
   * offered here.
   */
  public static boolean accessibleStaticMember(UsageContext usageContext,
                                               PhpClassMember classMember,
                                               Collection<? extends PhpNamedElement> allElements) {
    return classMember.getModifier().isStatic() &&
           (!(classMember instanceof Field) || ((Field)classMember).isConstant()) &&
           PhpVariantsUtil.shouldAdd(classMember, usageContext, allElements, false);
  }

  /**
   * For a caret inside a group use statement, such as use A\B\{<caret>}, returns the group's
   * namespace prefix as an FQN. It returns null when there is no use list or no prefix.
   */
  @Nullable
  private static String getNamespaceNameForGroupUse(@NotNull PsiElement position) {
    final PhpUseList useList = PhpUseImpl.getUseList(position);

    if (useList != null) {
      final PhpNamespaceReference namespaceReference = useList.getNamespaceReference();
      if (namespaceReference != null) {
        return PhpLangUtil.toFQN(namespaceReference.getFullName());
      }
    }

    return null;
  }

  /**
   * Finds the foreach child that holds the caret and requires the nearest preceding parenthesis
   * sibling to be "(". It then returns true only if the caret is not inside the iterated array
   * expression, so foreach($arr as <caret>) counts and foreach(<caret> as $v) does not.
   */
  static boolean isForeachKeyOrValue(@NotNull PsiElement position) {
    final PsiElement parent = PhpPsiUtil.getParentByCondition(position, true, CHILD_OF_FOREACH, ForeachStatement.INSTANCEOF);
    if (parent != null && isInsideParentheses(parent)) {
      final PsiElement array = ((ForeachStatement)parent.getParent()).getArray();

      return null == PhpPsiUtil.getParentByCondition(position, true, given -> given == array, ForeachStatement.INSTANCEOF);
    }

    return false;
  }

  /**
   * Looks back over siblings for the nearest "(" or ")". A "(" means the element is still within
   * the open header parentheses.
   */
  static boolean isInsideParentheses(PsiElement parent) {
    final PsiElement sibling = PhpPsiUtil.findPrevSiblingOfAnyType(parent, PhpTokenTypes.chLPAREN, PhpTokenTypes.chRPAREN);
    return PhpPsiUtil.isOfType(sibling, PhpTokenTypes.chLPAREN);
  }

  /**
   * Climbs from an identifier leaf through an optional ConstantReference, then checks for isset()
   * or unset(). A bare name inside them is treated as a variable slot.
   */
  static boolean isIssetOrUnset(PsiElement position) {
    if (PhpPsiUtil.isOfType(position, PhpTokenTypes.IDENTIFIER)) {
      position = position.getParent();
    }

    if (position instanceof ConstantReference) {
      position = position.getParent();
    }

    return position instanceof PhpIsset || position instanceof PhpUnset;
  }

  /**
   * True when the caret is in a use list that belongs to a function before any statement is
   * reached, that is, a closure's use($x) clause.
   */
  static boolean isClosureUse(@NotNull PsiElement position) {
    final PhpUseList useList = PhpUseImpl.getUseList(position);
    return PhpPsiUtil.getParentByCondition(useList, true, Function.INSTANCEOF, Statement.INSTANCEOF) != null;
  }

  /**
   * Visits PSI near the caret in the current scope. It finds the ancestor whose grandparent is the
   * scope holder (a statement of its body), then walks sibling statements outward from there,
   * nearest first. Each subtree is walked depth first. When the processor returns false, the walk
   * does not descend into that node, but it continues with other nodes. A shared counter stops the
   * whole walk after 500 visited elements, which bounds the cost in very large functions.
   */
  private static void visitScopeHolderBranches(PsiElement position, @NotNull Processor<PsiElement> processor) {
    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(position);
    final int[] count = new int[1];

    if (scopeHolder != null) {
      final PsiElement parent =
        PhpPsiUtil.getParentByCondition(position, given -> given.getParent() != null && given.getParent().getParent() == scopeHolder);

      if (parent != null) {
        final Iterator<PsiElement> iterator = new PhpRadialSiblingIterator(parent);

        while (iterator.hasNext() && count[0] < 500) {
          iterator.next().accept(new PsiRecursiveElementWalkingVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
              count[0]++;

              if (processor.process(element)) {
                if (count[0] >= 500) {
                  stopWalking();
                }
                else {
                  super.visitElement(element);
                }
              }
            }
          });
        }
      }
    }
  }

  /**
   * True when the expected value already appears as a condition of the enclosing match expression
   * or switch, so it is not suggested again. Switch cases without a condition are ignored.
   */
  private static boolean isAlreadyCovered(@NotNull PsiElement element, @NotNull PhpExpectedFunctionArgument argument) {
    final PsiElement parent = element.getParent();
    if (parent instanceof PhpMatchExpression) {
      return ContainerUtil.exists(PhpMatchExpressionImpl.getAllConditions((PhpMatchExpression)parent), argument::matches);
    }
    if (parent instanceof PhpSwitch) {
      return StreamEx.of(((PhpSwitch)parent).getAllCases())
                           .map(ControlStatement::getCondition)
                           .nonNull()
                           .anyMatch(argument::matches);
    }

    return false;
  }

  /**
   * Builds a static-access usage context for the caret, filled from its enclosing class and
   * method.
   */
  @NotNull
  public static UsageContext getContext(@NotNull CompletionParameters parameters) {
    PhpClass phpClass = PhpPsiUtil.getParentByCondition(parameters.getPosition(), PhpClass.INSTANCEOF);
    UsageContext usageContext = new UsageContext(PhpModifier.State.STATIC);
    fillContextByPosition(usageContext, parameters.getPosition(), phpClass);
    return usageContext;
  }

  /**
   * Keeps arguments that PhpExpectedFunctionArgumentLookupElement accepts for the parent element,
   * builds items, drops nulls and removes duplicates by lookup string, so two arguments that
   * render the same text appear once.
   */
  public static void addExpectedValues(@NotNull CompletionResultSet result,
                                       PsiElement parentElement,
                                       Stream<PhpExpectedFunctionArgument> arguments) {
    StreamEx.of(arguments)
            .filter(argument -> PhpExpectedFunctionArgumentLookupElement.accept(argument, parentElement))
            .map(argument -> PhpExpectedFunctionArgumentLookupElement.create(parentElement.getProject(), parentElement, argument))
            .nonNull()
            .distinct(LookupElement::getLookupString)
            .forEach(result::addElement);
  }

  /**
   * Returns the first keyboard shortcut bound to code completion. It is used in the "press again"
   * advertisements.
   */
  @NotNull
  static String getCompletionActionShortcut() {
    String keyStroke = KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion");

    return keyStroke;
  }

  /**
   * After an opening-tag token, offers "php" displayed as "<?php" and stops the other providers,
   * so no identifiers are suggested there.
   */
  private static class PhpOpeningTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement prevElement = findPrevElement(parameters, result);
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

      // Expression items (constants and functions) go first unless the case-sensitivity setting
      // equals 2 or the prefix is capitalized. For example, "foo" lists constants and functions
      // before classes, while "Foo" lists classes first.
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

  private static class PhpExpressionGlobalCompletionProvider extends CompletionProvider<CompletionParameters> {
    private static final PhpExpressionGlobalCompletionProvider INSTANCE = new PhpExpressionGlobalCompletionProvider();

    @Override
    public void addCompletions(@NotNull CompletionParameters parameters,
                               @NotNull ProcessingContext context,
                               @NotNull CompletionResultSet result) {
      // The parent and grandparent are read without null checks, so the leaf is assumed to be at
      // least two levels deep.
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();
      final PsiElement grandParent = parent.getParent();
      boolean nsp = false;
      PsiElement prev = position.getPrevSibling();
      // After a namespace qualifier, this provider proceeds only for a fully qualified global
      // namespace such as \foo; any other qualifier is left to the qualified-name provider.
      if (isNamespace(prev)) {
        String fqn = getNamespace(prev, parent);
        if (fqn == null || !PhpLangUtil.isFqn(fqn) || !PhpLangUtil.isGlobalNamespaceFQN(fqn)) {
          nsp = true;
        }
      }

      // Returns in contexts where global names are not valid or another provider handles them.
      if (!nsp && !isList(position) && !isForeachKeyOrValue(position) && !isIssetOrUnset(position) && !isClosureUse(position)
          && !isGlobal(position)) {
        // Only leaf elements are completed. A leaf under a variable, class, member, function or
        // goto reference, a comment, or a doc comment belongs to other providers, so this method
        // returns.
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
        // Autopopup has invocation count 0, so with an empty prefix nothing is added until the
        // user types or invokes completion explicitly.
        if (invocationCount > 0 || wrappedResult.getPrefixMatcher().getPrefix().length() > 0) {
          // global constants
          final boolean isUse = grandParent instanceof PhpUse;
          // Inside a use statement, only use const gets constants, and isUse also turns on
          // filtering of special references.
          if (!isUse || PhpUseImpl.isOfConst((PhpUse)grandParent)) {
            addConstantVariants(position.getProject(), PhpCompletionContributor.getNamespaceNameForGroupUse(position), wrappedResult, parameters, isUse);
          }

          // global functions
          addFunctionVariants(position.getProject(), grandParent, PhpCompletionContributor.getNamespaceNameForGroupUse(position),
                              wrappedResult, parameters, isUse);

          // uses
          Collection<PhpUse> uses = PhpCompletionContributor.getUses(position);
          // Imported constants and functions are offered by their import name, each with the
          // insert handler for its kind. Class imports are left to the class provider.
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

  /**
   * Completes class members after "->" or "::", callable method references, and bare names inside
   * a class. Members come from every class in the receiver's type, including trait users and
   * anonymous classes, and are supplemented by names inferred through data flow. Names added are
   * recorded in two sets so that inferred names do not duplicate declared members.
   */
  protected static class PhpMemberRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    /**
     * The short name of the meta namespace, compared by isPositionInMeta with the name of the
     * topmost enclosing namespace.
     */
    private static final String META_NAMESPACE_NAME = PhpLangUtil.toName("\\PHPSTORM_META\\");

    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Here "position" is the reference that contains the leaf, not the leaf itself, so the
      // checks below see the reference's parents.
      final PsiElement position = parameters.getPosition().getOriginalElement().getParent();
      final boolean smart = parameters.getCompletionType() == CompletionType.SMART;

      if (isNamespace(parameters.getPosition().getPrevSibling()) || isForeachKeyOrValue(position) ||
          isClosureUse(position) || isGlobal(position)) {
        return;
      }

      // These sets are filled as members are added through the memorable wrapper. They are then
      // used to skip data-flow names already present.
      Set<String> addedFieldNames = new HashSet<>();
      Set<String> addedMethodNames = new HashSet<>();

      final CompletionResultSetWrapper wrappedResult =
        PhpCompletionSorting.wrapMemorableResult(parameters, context, result, addedFieldNames, addedMethodNames);

      // A bare identifier inside a class offers that class's methods and fields in a dynamic
      // context. Outside a class nothing is offered.
      if (position instanceof ConstantReference) {
        final PhpClass phpClass = (PhpClass)PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
        if (phpClass == null) {
          // TODO: add some completion for constants in global namespace
          return;
        }
        UsageContext usageContext = new UsageContext(PhpModifier.State.DYNAMIC);
        fillContextByPosition(usageContext, position, phpClass);

        // Magic members are shown on a second invocation or when the typed text starts with "__",
        // for example "__con" for __construct. Otherwise an advertisement says that pressing again
        // shows more.
        boolean includeMagic =
          parameters.getInvocationCount() > 1 || parameters.getPosition().getText().startsWith("__");
        if (!includeMagic) {
          result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
        }

        // Inside isset() or unset(), methods cannot be used, so only fields are added.
        if (!isIssetOrUnset(position)) {
          wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getMethods(), includeMagic, usageContext));
        }

        wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getFields(), includeMagic, usageContext));
      }
      else if (position instanceof MemberReference || position instanceof PhpCallableMethod) {
        PsiElement parent = position.getParent();
        // In a trait use rule block, methods of the referenced trait come first. A first
        // invocation, or smart completion, stops there, and regular member completion runs only on
        // a second basic invocation.
        if (parent instanceof PhpTraitUseRule) {
          addTraitUseRuleMethods(result, position, (PhpTraitUseRule)parent);
          final int invocationCount = parameters.getInvocationCount();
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

        // Without a receiver expression there is nothing to resolve, so the method returns.
        if (classReference == null) return;
        PhpType phpType = classReference.getGlobalType();
        PsiFile containingFile = classReference.getContainingFile();
        if (classReference instanceof PhpReference && containingFile instanceof PhpExpressionCodeFragment) {
          //Collecting additional types from all resolve candidates (for multiresolve).
          phpType = new PhpType().add(phpType);
          // In an expression code fragment the reference may resolve to several candidates, and
          // the global type of each is merged into the receiver type.
          StreamEx.of(((PhpExpressionCodeFragment)containingFile).resolve(((PhpReference)classReference)))
            .select(PhpTypedElement.class).map(PhpTypedElement::getGlobalType).forEach(phpType::add);
        }
        String name = classReference.getName();
        // When a runtime environment is active, the type it reports for the receiver's name is
        // merged in too.
        if (StringUtil.isNotEmpty(name)) {
          PhpDebugRuntimeEnvironment environment =
            PhpDebugUtil.getCurrentRuntimeEnvironment(classReference.getProject());
          if (environment != null) {
            phpType = new PhpType().add(phpType).add(environment.getType(name));
          }
        }
        // A callable method has no reference type of its own, so its state is derived from
        // isStatic.
        boolean isStatic;
        PhpModifier.State referenceType;
        if (position instanceof MemberReference) {
          MemberReference memberReference = (MemberReference)position;
          isStatic = memberReference.isStatic();
          referenceType = memberReference.getReferenceType();
        }
        else {
          isStatic = ((PhpCallableMethod)position).isStatic();
          referenceType = isStatic ? PhpModifier.State.STATIC : PhpModifier.State.DYNAMIC;
        }
        UsageContext usageContext = new UsageContext(referenceType);
        usageContext.setHavePredecessorClassReference(true);

        // Members are collected once per type in the receiver's type set.
        Set<String> set = phpType.getTypes();

        final boolean includeMagic =
          parameters.getInvocationCount() > 1 || parameters.getPosition().getText().startsWith("__");
        if (!includeMagic) {
          result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
        }

        for (String fqn : set) {
          Project project = position.getProject();
          // For a receiver typed $this or static that is itself a member reference, steps left to
          // its own receiver and uses the first sorted type. For example, $a->self()->, where
          // self() returns static, resolves through $a.
          while (classReference instanceof MemberReference && ("$this".equals(fqn) || "static".equals(fqn))) {
            classReference = ((MemberReference)classReference).getClassReference();
            assert classReference != null;
            fqn = ContainerUtil.getFirstItem(classReference.getGlobalType().getTypesSorted());
          }
          // A variable typed $this or static means the enclosing class. Outside any class this
          // type is skipped.
          if (classReference instanceof Variable && ("$this".equals(fqn) || "static".equals(fqn))) {
            PhpClass aClass = (PhpClass)PhpPsiUtil.getParentByCondition(classReference, PhpClass.INSTANCEOF);
            if (aClass == null) continue;
            fqn = aClass.getFQN();
          }

          PhpIndex index = PhpIndex.getInstance(project);
          Deque<PhpClass> classes = new ArrayDeque<>(findClasses(classReference, fqn, index));

          // Static access through a variable that holds a class name ($cls::) adds classes whose
          // FQNs can be inferred from that variable's assignments.
          if (isStatic && classReference instanceof Variable) {
            for (String dynamicFQN : ClassReferenceImpl.inferDynamicClassReferenceFQNs(((Variable)classReference))) {
              classes.addAll(index.getAnyByFQN(dynamicFQN));
            }
          }

          // For $this, the enclosing class is added even when the type lookup missed it, which can
          // list the same class twice.
          if (PhpLangUtil.isThisReference(classReference)) {
            ContainerUtil.addIfNotNull(classes, (PhpClass)PhpPsiUtil.getParentByCondition(classReference, PhpClass.INSTANCEOF));
          }

          // The deque is a work list. A trait is replaced by nothing but appends its users, so
          // members are also gathered from every class that uses the trait. Each trait overwrites
          // the context's trait users, so the last trait processed wins.
          while (classes.size() > 0) {
            PhpClass phpClass = classes.removeFirst();
            if (phpClass.isTrait()) {
              Collection<PhpClass> users = index.getNestedTraitUsages(phpClass, null);
              classes.addAll(users);
              usageContext.setTraitUsers(new HashSet<>(users));
            }
            addMembersForClass((PhpReference)position, wrappedResult, parent, name, usageContext, includeMagic, phpClass);
          }

          // Anonymous class types are not in the index, so the class is located by the offset
          // encoded in its name.
          if (fqn != null && fqn.startsWith("__anonymous@")) {
            PhpClass anonymousClass = findAnonymousClass(position, fqn);
            if (anonymousClass != null) {
              addMembersForClass((PhpReference)position, wrappedResult, parent, name, usageContext, includeMagic, anonymousClass);
            }
          }
        }

        PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);

        // Adds method names found in method_exists() guards or mock builders, skipping names
        // already offered.
        Collection<LookupElement> methodsNamesFromDfa = getMethodsNamesFromDfa(classReference, addedMethodNames);
        methodsNamesFromDfa.forEach(wrappedResult::addElement);

        PhpFieldExistsNameFinder fieldExistsNameFinder = new PhpFieldExistsNameFinder(classReference);
        // For a field access, a name from a property_exists() guard on the receiver is offered
        // when reachability is not UNDEFINED and the name is new.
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

        // Also offers fields that earlier code wrote dynamically on the same receiver, showing
        // each one's inferred type relative to the global namespace.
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
        // "::class" is offered for static access when the context is not marked as $this and the
        // project language level supports class-name constants.
        if (usageContext.getState().isStatic() && !usageContext.isThis() && PhpLanguageFeature.CLASS_NAME_CONST.isSupported(position.getProject())) {
          wrappedResult.addElement(LookupElementBuilder.create("class"));
        }
      }
    }

    /**
     * Same approach as PhpMethodExistsNameFinder, but for property_exists(). The last name seen is
     * kept for a field item.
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

    /**
     * Adds members of one class through the shared usage context. The context is updated first:
     * the access filter uses the caller's class, or the class resolved for "this" outside a class,
     * and the target is phpClass. Because the context object is shared, these settings remain for
     * later calls.
     */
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
      // Methods are skipped when the reference is inside a list() assignment target, or when its
      // parent is a Variable whose reference is not preceded by "{".
      if (!VariableImpl.inMultiAssignment(parent) &&
          (!(parent instanceof Variable) || PhpPsiUtil.isOfType(position.getPrevSibling(), PhpTokenTypes.chLBRACE))) {
        // In the meta namespace of a meta file, every method is listed through getLookupItem
        // without the usual magic-member filtering.
        if (isPositionInMeta(position)) {
          wrappedResult.addAllElements(ContainerUtil.map(phpClass.getMethods(),
                                                         (Method method) -> PhpVariantsUtil.getLookupItem(method, usageContext)));
        }
        else {
          wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getMethods(), includeMagic, usageContext));
        }
      }
      // Method references and callable methods cannot name fields, so fields are added only for
      // other references.
      if (!(position instanceof MethodReference) && !(position instanceof PhpCallableMethod)) {
        wrappedResult.addAllElements(PhpVariantsUtil.getLookupItems(phpClass.getFields(), includeMagic, usageContext));
      }
      // For Enum::<caret>, enum cases are offered in addition to constants and static members.
      if (position instanceof ClassConstantReference && phpClass.isEnum()) {
        for (PhpEnumCase enumCase : phpClass.getEnumCases()) {
          wrappedResult.addElement(PhpVariantsUtil.getLookupItem(enumCase, usageContext));
        }
      }
    }

    /**
     * Offers methods of the trait named on the left of "::" in the use rule, or of every trait in
     * the rule when no qualifier is written yet. Access is filtered against the using class.
     */
    private static void addTraitUseRuleMethods(@NotNull CompletionResultSet result,
                                               @NotNull PsiElement position,
                                               @NotNull PhpTraitUseRule traitUseRule) {
      ClassReference traitReference = getTraitReference(traitUseRule);
      PhpClass phpClass = PsiTreeUtil.getParentOfType(position, PhpClass.class);
      if (traitReference != null) {
        PsiElement trait = traitReference.resolve();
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
     * The PARENT state makes trait methods appear as if accessed from a subclass, so protected
     * methods qualify. Magic members are not offered.
     */
    private static void addTraitMethods(@NotNull CompletionResultSet result, @Nullable PhpClass phpClass, @NotNull PhpClass trait) {
      UsageContext usageContext = new UsageContext(PhpModifier.State.PARENT);
      usageContext.setClassForAccessFilter(phpClass);
      usageContext.setTargetObjectClass(trait);
      result.addAllElements(PhpVariantsUtil.getLookupItems(trait.getMethods(), false, usageContext));
    }

    /**
     * True when the topmost enclosing namespace is the meta namespace and the file being edited is
     * a meta file.
     */
    private static boolean isPositionInMeta(@NotNull PhpReference position) {
      PhpNamespace namespace = PsiTreeUtil.getTopmostParentOfType(position, PhpNamespace.class);
      return namespace != null &&
             META_NAMESPACE_NAME.equals(namespace.getName()) &&
             PhpParameterBasedTypeProvider.isMeta(position.getOriginalElement().getContainingFile().getOriginalFile());
    }
  }

  /**
   * Completes class-like names: class references, bare identifiers that could be classes, doc
   * types and doc references. The usage context derived from the reference decides which kinds
   * fit, for example only interfaces in implements. Adds imports, native and doc type keywords,
   * indexed classes filtered by namespace and applicability, and the self, parent and static
   * keywords.
   */
  private static class PhpClassRefCompletionProvider extends CompletionProvider<CompletionParameters> {
    /**
     * In a trait use block, offers traits in two places: before "::" of an unqualified method
     * reference, and after "insteadof". After "insteadof", the trait already named on the left is
     * skipped. An import whose alias differs from the trait's short name is offered by alias;
     * otherwise the traits are looked up by FQN.
     */
    private static void addTraitUseRuleTraits(@NotNull CompletionResultSet result,
                                              @NotNull PsiElement position,
                                              @NotNull PhpTraitUseRule traitUseRule) {
      boolean methodReference = position instanceof MethodReference && !(position.getFirstChild() instanceof ClassReference);
      boolean classReference = PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(position, true), PhpTokenTypes.kwINSTEADOF);
      if (!methodReference && !classReference) {
        return;
      }

      String traitToSkip = null;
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
      // For a return or property type, the type declaration sits between the reference and the
      // owner, so the owner is taken as the parent.
      if (parent instanceof PhpTypeDeclaration) {
        // return type declaration
        // ex: function foo(): str<caret> {}
        parent = parent.getParent();
      }
      // Property types are not offered when the language level lacks typed properties or the
      // property is in an interface.
      if (PhpPsiUtil.isOfType(parent, PhpElementTypes.CLASS_FIELDS) && (
        !PhpLanguageFeature.TYPED_PROPERTIES.isSupported(position.getProject()) || isInInterface(position)
      )) {
        return;
      }

      boolean smart = parameters.getCompletionType() == CompletionType.SMART;
      // Inside trait use rules, trait names come first. A first invocation, or smart completion,
      // stops there.
      if (parent instanceof PhpTraitUseRule) {
        addTraitUseRuleTraits(result, position, (PhpTraitUseRule)parent);
        if (parameters.getInvocationCount() <= 1 || smart) {
          if (!smart) {
            result.addLookupAdvertisement(
              PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
          }
          return;
        }
      }
      // Only class references, constant references, doc types, doc references and untyped @method
      // entries can name a class.
      if (!(position instanceof ClassReference) &&
          !(position instanceof ConstantReference) &&
          !(position instanceof PhpDocType) &&
          !(position instanceof PhpDocRef) &&
          !isSuitableForPhpDocMethodType(position)) {
        return;
      }
      if (isList(position) || isForeachKeyOrValue(position) || isIssetOrUnset(position) || isClosureUse(position) ||
          isGlobal(position)) {
        return;
      }
      // In use function or use const statements, classes do not fit.
      if (parent instanceof PhpUse && (PhpUseImpl.isOfFunction((PhpUse)parent) || PhpUseImpl.isOfConst((PhpUse)parent))) {
        return;
      }

      // A class reference gets its context from its position (new, extends, instanceof and so on).
      // Other references use a generic context, static for constant references.
      ClassUsageContext context = position instanceof ClassReference
                                  ? PhpCompletionUtil.getUsageContext((ClassReference)position)
                                  : new ClassUsageContext(position instanceof ConstantReference);
      // A second basic invocation drops the position context, so every kind of class is offered.
      if (parameters.getInvocationCount() > 1 && !smart) {
        context = new ClassUsageContext(false);
      }

      final boolean namespace = isNamespace(parameters.getPosition().getPrevSibling()) ||
                                getNamespaceNameForGroupUse(position) != null;
      // Results are restricted for smart completion, and on a first invocation after a namespace
      // qualifier or with an empty prefix. The advertisement then says that pressing again shows
      // global classes.
      final boolean restrict = smart ||
                               parameters.getInvocationCount() <= 1 &&
                               (namespace || result.getPrefixMatcher().getPrefix().length() == 0);
      if (restrict && !smart) {
        result.addLookupAdvertisement(
          PhpBundle.message("completion.press.again.to.see.global.variants", getCompletionActionShortcut()));
      }

      CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, processingContext, result);

      // The enclosing class, searched up to its namespace. It feeds the type keywords and the
      // self, parent and static items.
      PhpClass currentClass = (PhpClass)PhpPsiUtil.getParentByCondition(parent, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
      // Keywords and imports are offered only for unqualified names, because they cannot follow a
      // namespace qualifier.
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
        // Inside test-framework tags, imports are not offered and only indexed classes are listed.
        if (!PhpUnitUtil.isInPhpUnitTag(position)) {
          addUsedClassesAndNamespaces(wrappedResult, position, context);
        }
      }
      addClassesContextAware(namespace, position, parameters, context, wrappedResult, restrict);

      Project project = position.getProject();
      // The self, parent and static keywords are offered in new expressions, or in generic or
      // static contexts that are not imports, parameters, functions, return types, type
      // declarations or doc positions. Outside a class, their type is built from a null FQN.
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

    /**
     * Offers class and namespace imports, skipping function and constant imports. An import that
     * does not resolve to a class is still offered; a resolved one must pass shouldAddElement.
     */
    private static void addUsedClassesAndNamespaces(@NotNull CompletionResultSetWrapper wrappedResult, @NotNull PsiElement position, @NotNull ClassUsageContext context) {
      for (PhpUse use : getUses(position)) {
        if (use == null || PhpUseImpl.isOfFunction(use) || PhpUseImpl.isOfConst(use)) {
          continue;
        }

        PhpClass aClass = getClass(use);

        if (aClass == null || shouldAddElement(position, context, aClass)) {
          wrappedResult.addElement(createLookupElement(context, use));
        }
      }
    }

    /**
     * Scans indexed class-like names for the context. The predicate checks availability,
     * applicability and the namespace restriction, and each accepted class is added as an item. An
     * overflow report from addVariants triggers handleOverflow.
     */
    private static void addClassesContextAware(boolean namespace,
                                               @NotNull PsiElement position,
                                               @NotNull CompletionParameters parameters,
                                               @NotNull ClassUsageContext context,
                                               @NotNull CompletionResultSetWrapper result,
                                               boolean restrict) {
      PrefixMatcher matcher = result.getPrefixMatcher();
      // Without a namespace qualifier, and when fully qualified class completion is enabled, the
      // matcher also accepts the typed text against fully qualified names.
      PrefixMatcher prefixMatcher = !namespace && PhpVariantsUtil.fqcnCompletionEnabled() ? new PhpFqnPrefixMatcher(matcher) : matcher;

      PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());
      Predicate<PhpClass> predicate = phpClass -> PhpVariantsUtil.lookupItemForClassAvailable(phpClass, context) && shouldAddElement(position, context, phpClass)
                                                && filterByNamespace(phpClass, restrict, position, parameters, namespace);
      if (addVariants(context, prefixMatcher, phpIndex, predicate, phpClass -> addLookupElement(phpClass, context, position, result))) {
        handleOverflow(result.getResult());
      }
    }

    /**
     * Chooses which index kinds to scan, and their order, from the context: classes then
     * interfaces for instanceof and extends, interfaces then classes for implements, classes only
     * for new or attributes, traits for class use, and otherwise classes, interfaces and traits.
     * Returns true if any scan reported overflow; the || short-circuit means a later kind is
     * skipped once an earlier one overflowed.
     */
    private static boolean addVariants(@NotNull ClassUsageContext context,
                                       @NotNull PrefixMatcher prefixMatcher,
                                       PhpIndex phpIndex,
                                       Predicate<PhpClass> predicate,
                                       Consumer<PhpClass> adder) {
      PhpCompletionUtil.LimitedProcessor<PhpClass> processor = new PhpCompletionUtil.LimitedProcessor<>(predicate, adder);
      if (context.isInInstanceof() || context.isInExtends()) {
        return !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.CLASS, prefixMatcher, processor)
               || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.INTERFACE, prefixMatcher, processor);
      }

      if (context.isInImplements()) {
        return !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.INTERFACE, prefixMatcher, processor)
               || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.CLASS, prefixMatcher, processor);
      }

      if (context.isInNew() || context.isInAttribute()) {
        return !PhpCompletionUtil.addClasses(phpIndex, prefixMatcher, predicate, adder);
      }

      if (context.isInClassUse()) {
        return !PhpCompletionUtil.addTraits(phpIndex,
                                            prefixMatcher,
                                            predicate,
                                            adder);
      }

      boolean result = !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.CLASS, prefixMatcher, processor);
      result = result || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.INTERFACE, prefixMatcher, processor);
      return result || !PhpCompletionUtil.addClassEntries(phpIndex, PhpCompletionUtil.PhpClassKind.TRAIT, prefixMatcher, processor);
    }


    /**
     * Without a restriction every class passes. With one, the namespace typed before a doc
     * reference is taken from the leaf's previous sibling, and PhpCompletionUtil.hasNamespace
     * decides.
     */
    private static boolean filterByNamespace(PhpClass element, boolean restrict, PsiElement position, CompletionParameters parameters, boolean namespace) {
      if (restrict) {
        PsiElement prev = position instanceof PhpDocRef ? parameters.getPosition().getOriginalElement().getPrevSibling() : null;
        final String namespaceName = namespace ? getNamespace(prev, position): null;
        return PhpCompletionUtil.hasNamespace(namespaceName, false, element);
      } else{
        return true;
      }
    }
    /**
     * Applies context rules per class. In an attribute, the class must be an attribute class and
     * be usable on the declaration that carries the attribute list. In new, its constructor must
     * be accessible from the current class. In extends, a final class is rejected unless the
     * current class is an interface. In class use, only traits qualify. Everywhere else classes,
     * interfaces and enums qualify, and traits too outside type declarations.
     */
    private static boolean shouldAddElement(@NotNull PsiElement position, @NotNull ClassUsageContext context, @Nullable PhpClass aClass) {
      if (aClass == null) {
        return false;
      }
      PhpClass current = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);

      if (context.isInAttribute()) {
        final List<PhpAttribute> rootAttributes = PhpClassCantBeUsedAsAttributeInspection.rootAttributes(aClass).collect(Collectors.toList());
        if (rootAttributes.isEmpty()) return false;

        final PsiElement attributeList = PhpPsiUtil.getParentByCondition(position, PhpAttributesList.class::isInstance);
        //noinspection DataFlowIssue
        return attributeList == null ||
               PhpInapplicableAttributeTargetDeclarationInspection.getInapplicableDeclarationName(attributeList.getParent(), rootAttributes) == null;
      }
      else if (context.isInInstanceof()) {
        return PhpCompletionContributor.shouldAddClass(aClass, context, current) || shouldAddInterface(aClass, context, position) ||
               shouldAddEnum(aClass, context);
      }
      else if (context.isInExtends()) {
        if (current != null && current.isInterface()) {
          return shouldAddInterface(aClass, context, position) || PhpCompletionContributor.shouldAddClass(aClass, context, current);
        }
        return
          !aClass.isFinal() && (PhpCompletionContributor.shouldAddClass(aClass, context, current) || shouldAddInterface(aClass, context,
                                                                                                                                    position));
      }
      else if (context.isInImplements()) {
        return shouldAddInterface(aClass, context, position) || PhpCompletionContributor.shouldAddClass(aClass, context, current);
      }
      else if (context.isInNew()) {
        final Method constructor = aClass.getConstructor();
        return (constructor == null || PhpAnnotatorVisitor.constructorAccessibleInContext(constructor, current))
               && PhpCompletionContributor.shouldAddClass(aClass, context, current);
      }
      else if (context.isInClassUse()) {
        return aClass.isTrait();
      }

      return PhpCompletionContributor.shouldAddClass(aClass, context, current) || shouldAddInterface(aClass, context, position) ||
             shouldAddEnum(aClass, context) || (!context.isInTypeDeclaration() && aClass.isTrait());
    }

    /**
     * Imports that resolve to a class get the context's class insert handler. Anything else is
     * treated as a namespace import and gets the namespace handler.
     */
    @NotNull
    private static PhpLookupElement createLookupElement(@NotNull ClassUsageContext context,
                                                        @NotNull PhpUse use) {
      final PhpLookupElement lookupElement = new PhpLookupElement(use);
      if (PhpUseImpl.resolvesToClass(use)) {
        lookupElement.handler = PhpVariantsUtil.getInsertHandlerForClassContext(context);
      }
      else {
        lookupElement.handler = PhpNamespaceInsertHandler.getInstance();
      }
      return lookupElement;
    }

    /**
     * Returns the first PhpClass among the import target's global resolve results, or null when
     * the import does not resolve or is null.
     */
    @Nullable
    private static PhpClass getClass(@Nullable PhpUse phpUse) {
      if (phpUse != null) {
        final PhpReference reference = phpUse.getTargetReference();
        return reference != null
               ? (PhpClass)reference.resolveGlobal(false).stream().filter(PhpClass.class::isInstance).findAny().orElse(null)
               : null;
      }
      return null;
    }

    /**
     * Decides whether an interface fits. In implements, one already listed is skipped. In an
     * interface's extends list, the interface itself and ones already extended are skipped. The
     * built-in iterable pseudo-interface is rejected in extends, implements, static and use
     * contexts.
     */
    private static boolean shouldAddInterface(@NotNull PhpClass anInterface,
                                              @NotNull ClassUsageContext context,
                                              @NotNull PsiElement position) {
      if (!anInterface.isInterface()) {
        return false;
      }
      if (context.isInImplements()) {
        // The position is expected to sit in the implements list of a class, so its grandparent is
        // cast to PhpClass.
        PhpClass aClass = (PhpClass)position.getParent().getParent();
        if (containsReferenceToInterface(aClass.getImplementsList().getReferenceElements(), anInterface)) {
          return false;
        }
      }
      else if (context.isInExtends()) {
        PhpClass extendingInterface = (PhpClass)position.getParent().getParent();
        if (PhpLangUtil.equalsClassNames(extendingInterface.getFQN(), anInterface.getFQN()) ||
            containsReferenceToInterface(extendingInterface.getExtendsList().getReferenceElements(), anInterface)) {
          return false;
        }
      }
      if (!isNotIterable(anInterface) &&
          (context.isInExtends() || context.isStatic() || context.isInImplements() ||
           position.getParent() instanceof PhpUse)) {
        return false;
      }
      return true;
    }

    private static boolean containsReferenceToInterface(@NotNull Collection<ClassReference> classReferences,
                                                        @NotNull PhpClass anInterface) {
      String interfaceFQN = anInterface.getFQN();
      return ContainerUtil.exists(classReferences, reference -> PhpLangUtil.equalsClassNames(reference.getFQN(), interfaceFQN));
    }

    /**
     * Adds the class's item, but marks it not applicable when it cannot appear in the surrounding
     * extends or implements list. The item is still shown rather than dropped.
     */
    private static void addLookupElement(@NotNull PhpClass aClass, @NotNull ClassUsageContext context, @NotNull PsiElement position,
                                         @NotNull CompletionResultSetWrapper result) {
      PhpLookupElement lookupElement = PhpVariantsUtil.getLookupItemForClass(aClass, context);
      if (lookupElement == null) {
        return;
      }
      if (!canBeReferencedAsSuperClass(aClass, position)) {
        lookupElement.setNotApplicable();
      }
      result.addElement(lookupElement);
    }

    /**
     * Only interfaces fit an implements list. In an extends list, the candidate must match the
     * declaring type's kind, that is an interface for an interface and a non-interface for a
     * class.
     */
    private static boolean canBeReferencedAsSuperClass(@NotNull PhpClass aClass, @NotNull PsiElement position) {
      PsiElement parent = position.getParent();
      if (parent instanceof ImplementsList) {
        return aClass.isInterface();
      }
      if (parent instanceof ExtendsList) {
        PsiElement classDeclaration = parent.getParent();
        if (classDeclaration instanceof PhpClass) {
          return ((PhpClass)classDeclaration).isInterface() == aClass.isInterface();
        }
      }
      return true;
    }

    private static boolean isNotIterable(@NotNull PhpClass anInterface) {
      return !PhpLangUtil.equalsClassNames(anInterface.getFQN(), "\\iterable");
    }

    /**
     * Builds a bold keyword item typed with the given FQN. In new, it uses the constructor insert
     * handler; elsewhere it uses the static-access handler.
     */
    private static LookupElement getBindingKeyword(@NotNull String keyword,
                                                   @NotNull ClassUsageContext context,
                                                   @NotNull Project project, @Nullable @NlsSafe String fqn) {
      PhpType type = new PhpType().add(fqn);
      final InsertHandler handler = context.isInNew() ? PhpClassConstructorInsertHandler.getInstance() : PhpClassStaticInsertHandler.getInstance();
      final PhpLookupElement element = new PhpLookupElement(keyword, PhpClassIndex.KEY, PhpIcons.STATIC_CLASS, type, project, handler);
      element.bold = true;
      return element;
    }
  }

  /**
   * Completes inside doc comments: tag names, variable names after a type in a tag, class members
   * after Foo::, and classes, functions and constants in tag values. It first finds the element
   * the comment documents, because which tags and variables apply depends on that element.
   */
  private static class PhpDocCompletionProvider extends CompletionProvider<CompletionParameters> {
        /**
         * Tags that createDocTagLookup shows struck out. They stay in the list so they can still
         * be selected.
         */
        private static final Collection<String> DEPRECATED_DOC_TAGS = ContainerUtil.set("@expectedException",
                                                                                        "@expectedExceptionMessage",
                                                                                        "@expectedExceptionCode",
                                                                                        "@expectedExceptionMessageRegExp");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();

      final PhpDocComment docComment = PhpPsiUtil.getParentByCondition(position, PhpDocComment.INSTANCEOF);
      final PhpDocTag docTag = PhpPsiUtil.getParentByCondition(position, PhpDocTag.INSTANCEOF);
      if (docComment == null) {
        return;
      }
      // The documented element is the comment's next sibling. A group statement is replaced by its
      // first child.
      PhpPsiElement next = docComment.getNextPsiSibling();
      if (next instanceof GroupStatement) {
        next = next.getFirstPsiChild();
      }

      // A parent that is the comment or a tag means a tag name is being typed; every other parent
      // is a tag value.
      if (!(parent instanceof PhpDocComment) && !(parent instanceof PhpDocTag)) {

        // Variable position: for a function, offers parameters that have no doc tag yet. For other
        // elements, offers variables found in the following code.
        if (parent instanceof PhpDocVariable || isSuitableForPhpDocVariable(position)) {
          result = patchResultIfNeeded(result);
          if (next instanceof Function) {
            final Parameter[] params = ((Function)next).getParameters();
            for (Parameter p : params) {
              if (p.getDocTag() == null) {
                final PhpLookupElement item = PhpVariantsUtil.getLookupItem(p, null);
                item.handler = PhpDocVariableInsertHandler.getInstance();
                result.addElement(item);
              }
            }
          }
          else if (next != null) {
            final Collection<LookupElement> elements = new SmartList<>();

            // Collects variables declared in the following element. visitPhpElement descends only
            // while fewer than 100 elements have been visited and fewer than 10 variables
            // collected, and never into group statements, so only the statement's own head is
            // searched.
            next.accept(new PhpElementVisitor() {
              int visited = 0;

              @Override
              public void visitElement(final @NotNull PsiElement element) {
                ++visited;

                if (PhpPsiUtil.isOfType(element, PhpTokenTypes.VARIABLE)) {
                  final PsiElement parent = element.getParent();
                  if (parent instanceof PhpNamedElement) {
                    final PhpLookupElement lookupElement = PhpVariantsUtil.getLookupItem((PhpNamedElement)parent, null);
                    lookupElement.handler = PhpVariableInsertHandler.getInstance();
                    elements.add(lookupElement);
                  }
                }
              }

              @Override
              public void visitPhpElement(final PhpPsiElement element) {
                // bounded walk: stop after 100 visited elements or 10 collected variables
                if (visited < 100 && elements.size() < 10 && !(element instanceof GroupStatement)) {
                  element.acceptChildren(this);
                }
              }
            });
            result.addAllElements(elements);
          }
        }
        else if (!PhpUnitUtil.isPhpUnitTag(docTag) && afterPhpDocRefAndStaticModifier(position, parent)) {
          result.addAllElements(collectMembersOfClassByDocRef(parameters, result, position, parent, true));
        }
        else if (docTag != null && !PhpUnitUtil.isPhpUnitTag(docTag)) {
          addClassesAndFunctions(parameters, context, result);

          if ("@see".equals(docTag.getName())) {
            final CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
            addConstantVariants(position.getProject(), getNamespace(position.getPrevSibling(), parent),
                                wrappedResult, parameters, false);
          }
        }
      }
      else {
        addDocTagLookupElements(result, parent, docComment, next, position, parameters.getOriginalPosition());
      }
    }

    private static void addDocTagLookupElements(@NotNull CompletionResultSet result,
                                                PsiElement parent,
                                                PhpDocComment docComment,
                                                PhpPsiElement next,
                                                PsiElement position,
                                                @Nullable PsiElement originalPosition) {
      Collection<String> applicableTags = getApplicableDocTags(next, originalPosition);
      final PhpDocTag docTag = PhpPsiUtil.getParentByCondition(position, PhpDocTag.INSTANCEOF);

      // An inline tag is one whose previous non-whitespace sibling is the doc "{" token.
      final boolean startOfInlineDocTag = docTag != null && PhpPsiUtil
        .isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(docTag, true), PhpDocTokenTypes.DOC_LBRACE);

      // When the parent is a tag, the "@" is already typed, so lookup strings omit it.
      final boolean at = parent instanceof PhpDocTag;
      for (String applicableTag : applicableTags) {
        if (startOfInlineDocTag && !possibleInlineDocTags.contains(applicableTag)) {
          continue;
        }
        result.addElement(createDocTagLookup(at, applicableTag));
      }

      // possibleInlineDocTags does not contain "@param", so missing @param items are added only
      // outside inline tags.
      if (next instanceof Function && (!startOfInlineDocTag || possibleInlineDocTags.contains("@param"))) {
        addMissingParamDocTagElements(result, docComment, (Function)next, at);
      }
    }

        private static Collection<String> getApplicableDocTags(PhpPsiElement next, PsiElement originalPosition) {
            Collection<String> result = new ArrayList<>();
            if (next instanceof PhpClass) {
                Collections.addAll(result, classtags);
                if (PhpUnitUtil.isTestClass((PhpClass)next, false)) {
                    Collections.addAll(result, phpunittags);
                }
            }
            else if (next instanceof Function) {
                Collections.addAll(result, functags);
                if (next instanceof Method && PhpUnitUtil.isTestMethod((Method)next)) {
                    Collections.addAll(result, phpunittags);
                }
            }
            else if (PhpInjectionUtil.getLargestStringLiteral(next) != null) {
                result.add("@lang");
            }
            else {
                Collections.addAll(result, vartags);
            }
            Collections.addAll(result, everywheretags);

            // Scans the doc-tag-name index across all scopes. Tags starting with "@" are kept,
            // except one equal, ignoring case, to the text being typed, so a half-typed tag is not
            // suggested back. Duplicates across files are not removed.
            if (originalPosition != null) {
                final String originalPositionText = originalPosition.getText();
                // add custom tags found in the index, except the one being typed
                PhpFlatCollectionIndexBase.processValues(PhpDocTagNameIndex.KEY, (file, value) -> {
                    for (String customTag : value) {
                        if (!customTag.equalsIgnoreCase(originalPositionText) && customTag.startsWith("@")) //NON-NLS
                            result.add(customTag);
                    }
                    return true;
                }, GlobalSearchScope.allScope(originalPosition.getProject()));
            }
            return result;
        }

        private static void addMissingParamDocTagElements(@NotNull CompletionResultSet result, PhpDocComment docComment, Function next, boolean at) {
            final Set<String> actualDocParamNames = ContainerUtil.map2Set(docComment.getParamTags(), tag -> tag.getVarName());
            Arrays.stream(next.getParameters())
                .map(Parameter::getName)
                .filter(name -> !actualDocParamNames.contains(name))
                .map(name -> new PhpParamDocTagLookupElement(name, at))
                .forEach(result::addElement);
        }

        private static boolean isSuitableForPhpDocVariable(PsiElement position) {
            if (position.getPrevSibling() != null) {
                return false;
            }
            PsiElement parent = position.getParent();
            if (PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocType)) {
                return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parent, true), PhpDocTokenTypes.DOC_TAG_NAME)
                       && !PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(parent, true), PhpDocElementTypes.phpDocVariable);
            } else if (PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocTagValue)) {
                PsiElement prevSibling = ((PhpPsiElement)parent).getPrevPsiSibling();
                if (prevSibling instanceof PhpDocType) {
                    parent = parent.getParent();
                    return parent instanceof PhpDocParamTag && ((PhpDocParamTag)parent).getFirstPsiChild() == prevSibling;
                }
            }
            return false;
        }

        private static LookupElementBuilder createDocTagLookup(boolean at, String s) {
            String lookupString = at ? s.substring(1) : s; //NON-NLS
            LookupElementBuilder builder = LookupElementBuilder.create(lookupString).withBoldness(true);
            if (DEPRECATED_DOC_TAGS.contains(s)) {
                builder = builder.strikeout();
            }
            if ("@inheritDoc".equals(s)) {
                return builder.withInsertHandler(PhpDocTagInsertHandler.INSTANCE_WITHOUT_SPACE_SYMBOL);
            }
            else {
                return builder.withInsertHandler(PhpDocTagInsertHandler.INSTANCE);
            }
        }

        private static final class PhpParamDocTagLookupElement extends LookupElement {
            private final String myName;
            private final boolean myAt;

            private PhpParamDocTagLookupElement(String name, boolean at) {
                myName = name;
                myAt = at;
            }

            @Override
            public void handleInsert(@NotNull InsertionContext context) {
                PsiFile file = context.getFile();
                int tagOffset = context.getStartOffset();
                PsiElement element = PsiUtilCore.getElementAtOffset(file, tagOffset);
                PhpDocParamTag paramTag = PhpPsiUtil.<PhpDocParamTag>getParentByCondition(element, PhpDocParamTag.INSTANCEOF);
                if (paramTag == null) {
                    return;
                }
                final String paramPresentation = createDocParamPresentation(paramTag);
                if (paramPresentation == null) {
                    return;
                }
                PhpDocTag docTagWithType = PhpPsiElementFactory.createPhpDocTag(context.getProject(), "@param " + paramPresentation);
                paramTag.replace(docTagWithType);
            }

            @Override
            public @NotNull String getLookupString() {
                // With "@" typed and name "x" this gives "param $x"; otherwise "@param $x".
                return (myAt ? "@param".substring(1) : "@param") + " $" + myName;
            }
        }

  }
    /**
     * Suggests variable names for the caught exception. A first invocation stops later providers,
     * so only these names appear.
     */
    private static class PhpCatchVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement variable = position.getParent();

            if (!(variable instanceof Variable)) return;

            // Each suggestion gets a "$" prefix to match variable syntax.
            suggestNames(variable, position).stream().map((name) -> "$" + name).map(LookupElementBuilder::create).forEach(result::addElement);

            if (parameters.getInvocationCount() <= 1) {
                result.stopHere();
            }
        }
    }

    /**
     * Completes sub-namespaces under the namespace typed so far, and adds the "namespace" keyword
     * as a relative qualifier where that is valid.
     */
    private static class PhpNamespaceCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement parent = position.getParent();
            PsiElement grandParent = parent.getParent();
            // A type declaration between the reference and its owner is skipped, so a property
            // type is recognized by the owner.
            grandParent = grandParent instanceof PhpTypeDeclaration ? grandParent.getParent() : grandParent;
            if (PhpPsiUtil.isOfType(grandParent, PhpElementTypes.CLASS_FIELDS) &&
                (!PhpLanguageFeature.TYPED_PROPERTIES.isSupported(position.getProject()) || isInInterface(position))) {
                return;
            }

            // Member references, goto labels, trait use in a class, and the variable-only contexts
            // have no namespace part.
            if (parent instanceof MemberReference || parent instanceof PhpCallableMethod) {
                return;
            }
            else if (parent instanceof PhpGoto) {
                return;
            }
            else if (parent instanceof ClassReference && PhpCompletionUtil.getUsageContext((ClassReference)parent).isInClassUse()) {
                return;
            }
            else if (isList(position) ||
                     isForeachKeyOrValue(position) ||
                     isIssetOrUnset(position) ||
                     isClosureUse(position) ||
                     isGlobal(position)) {
                return;
            }
            else if (PhpPsiUtil.getParentByCondition(position, true, PhpTraitUseRule.INSTANCEOF, Statement.INSTANCEOF) != null) {
                return;
            }

            // The base namespace comes from the reference, from the namespace declaration's
            // parent, or from a doc reference's qualifier. Anything else returns, and a doc
            // reference without a qualifier returns too.
            String namespaceName;
            if (parent instanceof PhpReference) {
                namespaceName = ((PhpReference)parent).getNamespaceName();
            }
            else if (parent instanceof PhpNamespace) {
                namespaceName = ((PhpNamespace)parent).getParentNamespaceName();
            } else if (parent instanceof PhpDocRef) {
                namespaceName = getNamespace(position.getPrevSibling(), null);
                if (namespaceName == null) return;
            }
            else {
                return;
            }
            final Project project = position.getProject();
            PhpCompletionUtil.addSubNamespaces(project, namespaceName, result, PhpNamespaceInsertHandler.getInstance(), grandParent instanceof PhpAttribute);
            // The "namespace" keyword item, with the current namespace shown as tail text, is
            // offered only for unqualified names outside namespace declarations, imports and doc
            // comments.
            if (!(parent instanceof PhpNamespace)
                && !isNamespace(position.getPrevSibling())
                && PhpUseImpl.getUseList(position) == null
                && PhpPsiUtil.getParentByCondition(position, true, PhpDocComment.INSTANCEOF, Statement.INSTANCEOF) == null) {
                final LookupElementBuilder lookupElement =
                        LookupElementBuilder.create("namespace").withTailText("(" + namespaceName + ")", true).withIcon(PhpIcons.NAMESPACE).
                                withBoldness(true).withInsertHandler(PhpNamespaceInsertHandler.getInstance());
                result.addElement(lookupElement);
            }
        }
    }

    /**
     * Offers every class below \Throwable, and \Throwable itself, for catch, throw and exception
     * doc tags. After a namespace qualifier, the list is filtered to that namespace. A first
     * invocation or smart completion stops other providers, so only exceptions appear.
     */
    private static class PhpExceptionCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            final PsiElement position = parameters.getPosition().getOriginalElement();
            final PsiElement parent = position.getParent();
            final ClassUsageContext usageContext = parent instanceof ClassReference
                                                   ? PhpCompletionUtil.getUsageContext((ClassReference)parent)
                                                   : new ClassUsageContext(false);
            final PhpIndex index = PhpIndex.getInstance(parameters.getPosition().getProject());

            Collection<PhpClass> subclasses = new ArrayList<>(index.getAllSubclasses("\\Throwable"));
            subclasses.addAll(index.getAnyByFQN("\\Throwable"));
            if (parent instanceof PhpReference && isNamespace(position.getPrevSibling())) {
                final String namespaceName = ((PhpReference)parent).getNamespaceName();
                subclasses = index.filterByNamespace(subclasses, namespaceName);
            }
            CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);

            for (PhpClass phpClass : subclasses) {
                PhpLookupElement item = PhpVariantsUtil.getLookupItemForClass(phpClass, usageContext);
                if (item != null) {
                    wrappedResult.addElement(item);
                }
            }

            final boolean smart = parameters.getCompletionType() == CompletionType.SMART;
            if (parameters.getInvocationCount() <= 1 || smart) {
                result.stopHere();
                if (!smart) {
                    result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.all.classes", getCompletionActionShortcut()));
                }
            }
        }
    }

    private static class PhpGotoLabelCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            // The visitor walks the goto visibility scope and adds each label it meets.
            PsiElement visibilityScope = PhpGotoImpl.getVisibilityScope(parameters.getPosition());
            visibilityScope.accept(new PhpGotoImpl.PhpGotoBaseVisitor(visibilityScope) {
                @Override
                public void visitPhpGotoLabel(PhpGotoLabel reference) {
                    result.addElement(LookupElementBuilder.create(reference));
                }
            });
        }
    }

  /**
   * Completes variable names with sigils stripped from the prefix. In a closure use() list,
   * variables come from the scope enclosing the closure and $this is excluded. Globals are
   * searched on a second invocation or inside a global statement. Superglobals are offered except
   * in smart completion, global statements and use lists.
   */
  protected static class PhpVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
    protected void addCompletions(@NotNull final CompletionParameters parameters,
                                  @NotNull final ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      result = patchResultIfNeeded(result);

      PsiElement position = parameters.getPosition();
      boolean global = isGlobal(position);
      // Global variables are listed on a second invocation, or always when typing inside a global
      // statement.
      boolean allGlobals = (parameters.getInvocationCount() > 1) || global;
      PhpUseList useList = PhpUseImpl.getUseList(position);
      if (useList != null) {
        // closure use() list -- do not search for global variables
        allGlobals = false;
        // variables inside a closure is declared in outer scope (may be method, function, or global scope)
        position = useList.getParent().getParent();
      }
      else if (!allGlobals) {
        // An advertisement points to global variables when they are not being shown yet.
        result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.global.variants", getCompletionActionShortcut()));
      }

      if (isNamespace(position.getPrevSibling()) ||
          isForeachKeyOrValue(position)) {
        return;
      }

      boolean smart = parameters.getCompletionType() == CompletionType.SMART;
      // Superglobals are offered in basic completion outside global statements and use lists, and,
      // on a first invocation, not in list() targets or isset/unset.
      boolean allSuperGlobals = !smart && !global && useList == null && (allGlobals || !isList(position) && !isIssetOrUnset(position));

      final CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
      // Variables are gathered around the chosen position, which is the closure's enclosing scope
      // for use lists. The item text "this" is removed there.
      PhpVariantsUtil.getVariableVariants(position, parameters.getOriginalPosition(), allGlobals, allSuperGlobals).stream().
        // useList is not a scope -- filter out context variable ($this)
        filter(e -> useList == null || !"this".equals(e.getLookupString())).
        forEach(wrappedResult::addElement);
    }
  }

  /**
   * After Foo:: offers that class's methods. Otherwise it offers the enclosing class's own
   * non-test methods and stops on a first invocation. Outside a class, or on a second invocation,
   * classes and functions follow.
   */
  private static class PhpDataProviderTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull final ProcessingContext context,
                                  @NotNull final CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();

      if (afterPhpDocRefAndStaticModifier(position, parent)) {
        result.addAllElements(collectMembersOfClassByDocRef(parameters, result, position, parent, false));
      }
      else {
        final PhpClass containingClass = PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
        if (containingClass != null) {
          for (Method m : containingClass.getOwnMethods()) {
            if (!PhpUnitUtil.isTestMethod(m)) {
              result.addElement(new PhpLookupElement(m));
            }
          }
          if (parameters.getInvocationCount() <= 1) {
            result.stopHere();
            result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
            return;
          }
        }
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
      if (!PhpPsiUtil.isOfType(position.getPrevSibling(), PhpDocTokenTypes.DOC_STATIC)) {
        addNonTestClasses(parameters, result, position, phpIndex);
      }
      else {
        PsiElement parent = position.getParent();
        if (afterPhpDocRefAndStaticModifier(position, parent)) {
          // <ClassName::
          for (LookupElement element : collectMembersOfClassByDocRef(parameters, result, position, parent, false)) {
            ((PhpLookupElement)element).handler = null;
            // The insert handler is cleared, so only the method name is inserted, without
            // parentheses.
            result.addElement(element);
          }
          if (parameters.getInvocationCount() > 1) {
            // For each access level two items are added, such as "<public>" and "<!public>",
            // selecting members with or without that access.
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

    /**
     * Lists classes that are not test classes, limited to the typed namespace if one precedes the
     * leaf, and inserts them with the covers handler. A first invocation stops other providers.
     */
    private static void addNonTestClasses(@NotNull CompletionParameters parameters,
                                          @NotNull CompletionResultSet result,
                                          @NotNull PsiElement position,
                                          @NotNull PhpIndex phpIndex) {
      String namespace = getNamespace(position.getPrevSibling(), position);
      Predicate<PhpClass> predicate = clazz -> {
        return (namespace == null || PhpLangUtil.equalsNamespaceNames(clazz.getNamespaceName(), namespace)) &&
               !PhpUnitUtil.isTestClass(clazz, false);
      };
      Consumer<PhpClass> adder = clazz -> {
        PhpLookupElement item = PhpVariantsUtil.getLookupItem(clazz, null);
        item.handler = PhpUnitCoversClassInsertHandler.INSTANCE;
        result.addElement(item);
      };
      PhpCompletionUtil.addClasses(phpIndex, result.getPrefixMatcher(), predicate, adder);
      boolean shouldShowAllClasses = parameters.getInvocationCount() > 1;
      if (!shouldShowAllClasses) {
        result.stopHere();
        result.addLookupAdvertisement(PhpBundle.message("completion.press.again.to.see.more.variants", getCompletionActionShortcut()));
      }
    }

    /**
     * With a default covered class, lists its methods, with magic methods on a second invocation.
     * Otherwise it lists global functions with special references filtered out.
     */
    private static void addCoveredFunctionVariants(@NotNull CompletionParameters parameters,
                                                   ProcessingContext context,
                                                   @NotNull CompletionResultSet result,
                                                   @NotNull PhpIndex phpIndex,
                                                   @NotNull Project project,
                                                   @Nullable String coveredClassName) {
      if (coveredClassName != null) {
        boolean shouldShowAllMethods = parameters.getInvocationCount() > 1;
        for (PhpClass phpClass : phpIndex.getClassesByFQN(PhpLangUtil.toFQN(coveredClassName))) {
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

  /**
   * Offers "text" and the ID of every registered injectable language with a non-empty ID.
   */
  private static class PhpLangTagCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      result.addElement(LookupElementBuilder.create("text"));

      final Collection<Language> languages = Language.getRegisteredLanguages();
      for (Language language : languages) {
        if (LanguageUtil.isInjectableLanguage(language)) {
          final String id = language.getID();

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
        if (comment == null) return;
        // A parameter with no doc tag maps to null in this set. That does not affect the contains
        // check on real tags.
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

    /**
     * Computes the type hint once from the tag's global type for this function. Empty text means
     * no hint is available.
     */
    private PhpParameterFromTagLookupElement(PhpDocParamTag tag, Function function) {
      final Project project = tag.getProject();
      myTypeHint = PhpAddMethodDeclarationQuickFix
        .createTypeHint(project, tag.getGlobalType(), function, false, false);
      myName = tag.getVarName();
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context) {
      // After the default insertion of "$name", finds the parameter at the caret. If it has no
      // class type yet, the parameter is rebuilt with the hint in front, for example "int" and
      // "$x" give "int $x".
      super.handleInsert(context);
      final PsiElement at = context.getFile().findElementAt(context.getEditor().getCaretModel().getOffset() - 1);
      final Parameter parameter = PhpPsiUtil.getParentByCondition(at, false, Parameter.INSTANCEOF);
      if (parameter == null) return;
      final PhpTypeDeclaration typeDeclaration = PsiTreeUtil.getChildOfType(parameter, PhpTypeDeclaration.class);
      final PsiElement classReference = typeDeclaration != null ? ContainerUtil.getFirstItem(typeDeclaration.getClassReferences()) : null;
      // An existing class type is kept and not overwritten.
      if (classReference != null) {
        return;
      }
      final Parameter parameterWithTypeHint =
        PhpPsiElementFactory.createComplexParameter(context.getProject(), myTypeHint + " " + parameter.getText());
      parameter.replace(parameterWithTypeHint);
    }

    @NotNull
    @Override
    public String getLookupString() {
      return "$" + myName;
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      super.renderElement(presentation);
      if (StringUtil.isNotEmpty(myTypeHint)) {
        presentation.setTypeText(myTypeHint);
      }
      presentation.setIcon(PhpIcons.PARAMETER);
    }
  }

  /**
   * Suggests "$name" variable names for the parameter or field that owns the caret, from name
   * suggestion providers.
   */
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
          // Names containing a namespace separator are skipped because they cannot form a variable
          // name.
          if (StringUtil.containsChar(name, NAMESPACE_SEPARATOR)) {
            // skip completion for namespace
            continue;
          }
          final String lookupName = VARIABLE_PREFIX + name;
          // A suggestion equal to the current text is skipped, because it would change nothing.
          if (!positionText.equals(lookupName)) {
            resultSet.addElement(LookupElementBuilder.create(lookupName));
          }
        }
      }
    }
  }

  /**
   * Offers "$field" for each non-constant field declared in the constructor's class that no
   * parameter of the list already uses, which supports writing promoted or assigning constructors.
   */
  private static class PhpFieldNamesForConstructorParametersCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext processingContext,
                                  @NotNull CompletionResultSet resultSet) {
      PsiElement position = parameters.getPosition();
      ParameterList parameterList = PhpPsiUtil.getParentByCondition(position, ParameterList.INSTANCEOF);
      PhpClass phpClass = PhpPsiUtil.getParentByCondition(parameterList, PhpClass.INSTANCEOF);

      if (parameterList == null || phpClass == null) {
        return;
      }

      Set<String> usedParameterNames = StreamEx.of(parameterList.getParameters())
        .select(Parameter.class)
        .map(Parameter::getName)
        .toSet();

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
      // Applies to plain function references, not member references, and to doc references.
      // Completion right after "->" is left to the member provider.
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      if (parent instanceof FunctionReference && !(parent instanceof MemberReference) || parent instanceof PhpDocRef) {
        PsiElement prev = position.getPrevSibling();
        if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.ARROW)) return;

        // A group use prefix wins. Otherwise a typed namespace qualifier is converted to an FQN
        // for the lookup.
        String namespaceName = getNamespaceNameForGroupUse(position);
        if (namespaceName == null && isNamespace(prev)) {
          String fqn = getNamespace(prev, parent);
          namespaceName = fqn != null ? PhpLangUtil.toFQN(fqn) : null;
        }

        // Inside a use statement, special references are filtered out of the names.
        addFunctionVariants(position.getProject(), null, namespaceName,
                            PhpCompletionSorting.wrapResult(parameters, context, result), parameters,
                            parent.getParent() instanceof PhpUse);
      }
    }
  }

  /**
   * After a non-global fully qualified namespace, offers functions and constants under it.
   * Constants are skipped in a use statement that is not use const.
   */
  private static class PhpQualifiedFunctionAndConstantCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement grandParent = parent.getParent();
      if (isNamespace(position.getPrevSibling()) && parent instanceof PhpReference) {
        String namespaceName = ((PhpReference)parent).getNamespaceName();
        if (PhpLangUtil.isFqn(namespaceName) && !PhpLangUtil.isGlobalNamespaceFQN(namespaceName)) {
          CompletionResultSetWrapper wrappedResult = PhpCompletionSorting.wrapResult(parameters, context, result);
          if (!(grandParent instanceof PhpUse) || PhpUseImpl.isOfConst((PhpUse)grandParent)) {
            addConstantVariants(position.getProject(), namespaceName, wrappedResult, parameters, false);
          }
          addFunctionVariants(position.getProject(), grandParent, namespaceName, wrappedResult, parameters, false);
        }
      }
    }
  }

  private static class PhpForeachKeyAndValueCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // In a foreach key or value slot, a "$" prefix gets names suggested from the iterated
      // element; otherwise the list() function is offered for destructuring.
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (isForeachKeyOrValue(position)) {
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

  /**
   * Offers the enclosing function's whole parameter list as one argument item. This happens only
   * for a bare identifier that is the sole content of a call's argument list, with no live
   * template active.
   */
  private static class PhpSmartFunctionParametersCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (!(position.getParent() instanceof ConstantReference)) {
        return;
      }
      TemplateManager manager = TemplateManager.getInstance(position.getProject());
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
      // Proceeds only if the argument list is empty or holds exactly the caret's reference.
      if (referenceParameters.length != 0 && (referenceParameters.length != 1 || referenceParameters[0] != position.getParent())) {
        return;
      }

      // ensure that this reference has function as parent
      Parameter parameter = PhpWorkaroundUtil.getFunctionParameter(position);
      // The function is searched up to the nearest statement from the parameter that
      // PhpWorkaroundUtil reports for the position.
      Function function = PhpPsiUtil
        .getParentByCondition(parameter, true, Function.INSTANCEOF, Statement.INSTANCEOF);
      if (function != null) {
        result.addElement(new PhpSmartFunctionParametersLookupElement(function));
      }
    }
  }

  /**
   * Offers variables seen in nearby code of the same scope, excluding the enclosing function's
   * parameters. It is skipped in use lists, after namespace qualifiers and in foreach slots.
   */
  private static class PhpUndeclaredVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (PhpUseImpl.getUseList(position) != null ||
          isNamespace(position.getPrevSibling()) ||
          isForeachKeyOrValue(position)) {
        return;
      }
      Function function = (Function)PhpPsiUtil.getParentByCondition(position, Function.INSTANCEOF);

      Set<String> parameterNames =
        function != null ? Arrays.stream(function.getParameters()).map(Parameter::getName).collect(Collectors.toSet())
                          : Collections.emptySet();


      CompletionResultSetWrapper wrappedResult =
        PhpCompletionSorting.wrapResult(parameters, context, patchResultIfNeeded(result));
      // Returning false after adding a variable keeps the walk from descending into it, while
      // other nodes are still visited.
      visitScopeHolderBranches(position, element -> {
        if (element instanceof Variable && !parameterNames.contains(((Variable)element).getName())) {
          wrappedResult.addElement(PhpVariantsUtil.getLookupItem((Variable)element, null));
          return false;
        }
        return true;
      });
    }
  }

  /**
   * Yields siblings outward from a start element, nearest first: the element, then alternately one
   * to the left and one to the right. When one side runs out, the other continues. For siblings A
   * B P C D starting at P, the order is P, B, C, A, D.
   */
  private static final class PhpRadialSiblingIterator implements Iterator<PsiElement> {
    private PsiElement left;
    private PsiElement right;
    private boolean isLeftNext;

    private PhpRadialSiblingIterator(@NotNull PsiElement parent) {
      // The first left step uses the raw previous sibling; later steps skip whitespace.
      left = parent.getPrevSibling();
      right = parent;
    }

    @Override
    public boolean hasNext() {
      return left != null || right != null;
    }

    @Override
    public PsiElement next() {
      // isLeftNext starts false, so the start element on the right side comes first.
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

      // Reached only when both sides are exhausted.
      throw new IllegalStateException("hasNext() has not been called");
    }
  }

  private static class PhpExpectedReturnValuesInStatementWithArgumentCompletionProvider
    extends CompletionProvider<CompletionParameters> {

    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters, @NotNull final ProcessingContext context,
                                  @NotNull final CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // Switch and return both carry an argument, so the nearest one of either kind supplies the
      // value whose expected values are offered.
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
      // The caret is in the arm condition when no "=>" precedes its parent among siblings.
      final boolean isInsideMatchArmCondition = PhpPsiUtil.getPrevSiblingByCondition(
        position.getParent(), psiElement -> PhpPsiUtil.isOfType(psiElement, PhpTokenTypes.opHASH_ARRAY)) == null;

      if (matchExpression == null || !isInsideMatchArmCondition) {
        return;
      }

      PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(matchExpression.getArgument(), position, result, false);
    }
  }
  /**
   * Offers environment variable names set through putenv() in indexed code, with the value as type
   * text when exactly one value is known.
   */
  private static class PhpGetEnvArgumentCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      ParameterList parameterList = PhpPsiUtil.getParentByCondition(position, true, ParameterList.INSTANCEOF, Statement.INSTANCEOF);
      if (parameterList == null) {
        return;
      }

      // Only the first argument of getenv() takes a variable name.
      int argumentIndex = PhpWorkaroundUtil.getArgumentIndex(position, parameterList);
      if (argumentIndex != 0) {
        return;
      }

      var index = FileBasedIndex.getInstance();
      GlobalSearchScope scope = GlobalSearchScope.allScope(parameterList.getProject());

      // Walks every key of the putenv index. A key is kept only when some file in the project
      // scope contains it, because the key scan can also return keys for files outside it.
      index.processAllKeys(PhpPutEnvArgumentsIndex.KEY, putEnvArgument -> {
        if (belongsToProject(putEnvArgument, scope)) {
          PhpPutEnvArgumentsIndex.PhpEnvArgument onlyValue =
            ContainerUtil.getOnlyItem(index.getValues(PhpPutEnvArgumentsIndex.KEY, putEnvArgument, scope));
          // getOnlyItem returns null unless there is exactly one value, so a name set to different
          // values shows no type text.
          LookupElementBuilder lookupElement = LookupElementBuilder.create(putEnvArgument);

          if (onlyValue != null && StringUtil.isNotEmpty(onlyValue.getValue())) {
            result.addElement(lookupElement.withTypeText(onlyValue.getValue(), true));
          }
          else {
            result.addElement(lookupElement);
          }
        }
        return true;
      }, parameterList.getProject());
    }

    private static boolean belongsToProject(String putEnvArgument, GlobalSearchScope filter) {
      var getContainingFiles = FileBasedIndex.getInstance()
        .getContainingFiles(PhpPutEnvArgumentsIndex.KEY, putEnvArgument, filter);
      return !getContainingFiles.isEmpty();
    }
  }

  /**
   * Offers expected values of the property being assigned, such as $obj->mode = <caret>. Inside a
   * bitwise expression only flag values are kept; otherwise only non-flag values.
   */
  private static class PhpExpectedPropertyValuesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      AssignmentExpression assignmentExpression = PhpPsiUtil.getParentByCondition(position, AssignmentExpression.INSTANCEOF);
      if (assignmentExpression == null) {
        return;
      }

      // The nearest binary expression decides flag mode. Without one, non-flag values are used.
      BinaryExpression expression = PhpPsiUtil.getParentByCondition(position, BinaryExpression.class::isInstance);
      FieldReference fieldReference = ObjectUtils.tryCast(assignmentExpression.getVariable(), FieldReference.class);
      if (fieldReference == null) {
        return;
      }

      if (expression != null) {
        PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(fieldReference, position, result,
                                                                              PhpPsiUtil.isOfType(expression,
                                                                                                  PhpElementTypes.BIT_EXPRESSION));
      }
      else {
        PhpExpectedReturnValuesCompletionProvider.addExpectedValuesForElement(fieldReference, position, result, false);
      }
    }
  }

  /**
   * Offers expected values for the opposite operand of the enclosing binary expression. A bitwise
   * expression keeps only flags, and any other only non-flags.
   */
  private static class PhpExpectedReturnValuesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      BinaryExpression binaryExpression = PhpPsiUtil.getParentByCondition(position, true, BinaryExpression.class::isInstance,
                                                                          Statement.INSTANCEOF);
      if (binaryExpression == null) return;

      boolean bitExpression = PhpPsiUtil.isOfType(binaryExpression, PhpElementTypes.BIT_EXPRESSION);
      PsiElement oppositeOperand = getOppositeOperand(position, binaryExpression);
      addExpectedValuesForElement(oppositeOperand, position, result, bitExpression);
    }

    /**
     * From the flattened operands, takes the first one that does not contain the caret and is
     * either a variable or cannot itself be an expected argument. For $x == <caret>, that gives
     * $x.
     */
    @Nullable
    private static PsiElement getOppositeOperand(PsiElement position, BinaryExpression binaryExpression) {
      Collection<PsiElement> operands = PhpCompletionContributor.unwrapOperands(binaryExpression);
      return StreamEx.of(operands)
        .filter(a -> a instanceof Variable || !PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(a))
        .findFirst(e -> !PsiTreeUtil.isAncestor(e, position, false))
        .orElse(null);
    }

    /**
     * Finds the caret's nearest ancestor that can hold an expected argument, gathers expected
     * values of the element from the registry, and drops those already used by the enclosing match
     * or switch. Returns when any step yields nothing.
     */
    private static void addExpectedValuesForElement(@Nullable PsiElement element,
                                                    PsiElement position,
                                                    @NotNull CompletionResultSet result,
                                                    boolean bitExpression) {
      if (element == null) return;

      PsiElement parameter = PhpPsiUtil.getParentByCondition(position, false,
                                                             PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT,
                                                             ParameterList.INSTANCEOF);
      if (parameter == null) return;

      List<PhpExpectedFunctionArgument>
        arguments = PhpExpectedFunctionArgumentsRegistry.fromMethodReference(element)
        .stream()
        .flatMap(c -> c.getValues(element, true).stream())
        .filter(c -> !PhpCompletionContributor.isAlreadyCovered(element, c))
        .collect(Collectors.toList());
      if (arguments.isEmpty()) return;

      // Flag mode must match exactly: inside a bitwise expression only flags, elsewhere only
      // non-flags.
      PhpCompletionContributor.addExpectedValues(result, parameter, arguments.stream().filter(e -> e.isFlag() == bitExpression));
    }
  }

  /**
   * Offers expected argument values for the argument at the caret, for calls and for constructor
   * calls in new or attributes. For argument sets it also offers calls of functions whose return
   * values belong to the same set, such as getMode() for a mode argument.
   */
  private static class PhpExpectedFunctionArgumentsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parameter = getParameter(position);

      ParameterList parameterList = PhpPsiUtil.getParentByCondition(parameter, true, ParameterList.INSTANCEOF, Statement.INSTANCEOF);
      if (parameterList == null) return;

      // The index is that of the argument containing the caret, mapped through named or variadic
      // arguments by PhpWorkaroundUtil. A negative index means no argument was found.
      int argumentIndex = PhpWorkaroundUtil.resolveMappedParameterIndex(ContainerUtil.find(parameterList.getParameters(),
                                                           element -> PsiTreeUtil.isAncestor(element, position, false)));

      if (argumentIndex < 0) return;

      FunctionReference functionReference =
        PhpPsiUtil.getParentByCondition(position, true, FunctionReference.INSTANCEOF, Statement.INSTANCEOF);
      Function function = getFunction(position, functionReference);
      if (function == null) return;

      boolean bitExpression = PhpPsiUtil.isOfType(parameter.getParent(), PhpElementTypes.BIT_EXPRESSION);

      List<PhpExpectedFunctionArgument>
        arguments = PhpExpectedFunctionArgumentsRegistry.fromMethodReference(functionReference)
        .stream()
        .flatMap(c -> c.getParameterValues(function, argumentIndex).stream())
        .collect(Collectors.toList());

      // Inside a bitwise argument only flags are offered; otherwise flags and non-flags both are.
      PhpCompletionContributor.addExpectedValues(result, parameter,
                                                 arguments
                                                   .stream()
                                                   .filter(argument -> !bitExpression || argument.isFlag()));

      // Argument sets of the expected values. When none exist, no function-call items are added.
      Set<String>
        argumentsSet = arguments.stream().map(expectedArgument -> expectedArgument.getArgumentSet()).collect(Collectors.toSet());
      if (argumentsSet.isEmpty()) return;

      fillExpectedFunctionCallsWithArgumentsSet(parameter.getProject(), parameters, result, argumentsSet);
    }

    @Nullable
    private static PsiElement getParameter(PsiElement position) {
      if (PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(position)) return position;
      PsiElement parent = position.getParent();
      return PhpExpectedFunctionArgumentLookupElement.ELEMENT_CAN_BE_EXPECTED_ARGUMENT.value(parent) ? parent : null;
    }

    private static void fillExpectedFunctionCallsWithArgumentsSet(@NotNull Project project,
                                                                  @NotNull CompletionParameters parameters,
                                                                  @NotNull CompletionResultSet result,
                                                                  @NotNull Set<String> argumentsSet) {
      Collection<Function> functions = collectionFunctionsWithMatchingExpectedReturnSet(project, argumentsSet);
      Map<String, Collection<PhpLookupElement>> localsWithType = collectLocalElementsByType(parameters.getPosition());
      UsageContext usageContext = PhpCompletionContributor.getContext(parameters);
      CompletionResultSet patchedResult = PhpCompletionContributor.patchResultIfNeeded(result);

      for (Function function : functions) {
        // Accessible static methods become Class::method() items. A non-static method becomes
        // $var->method() for each local variable typed with the method's class, skipping $this.
        if (function instanceof Method) {
          if (PhpCompletionContributor.accessibleStaticMember(usageContext, (Method)function, functions)) {
            patchedResult.addElement(new PhpExpectedStaticMethodCallArgumentLookupElement((PhpClassMember)function));
          }
          else if (!((Method)function).isStatic()) {
            PhpClass clazz = ((Method)function).getContainingClass();
            if (clazz != null && localsWithType.containsKey(clazz.getFQN())) {
              for (PhpLookupElement element : localsWithType.get(clazz.getFQN())) {
                String lookupString = element.getLookupString();
                if (!StringUtil.equals("this", lookupString)) {
                  patchedResult.addElement(new PhpExpectedInstanceMethodCallArgumentLookupElement((Method)function, lookupString));
                }
              }
            }
          }
        }
        else {
          patchedResult.addElement(new PhpExpectedFunctionCallArgumentLookupElement(function));
        }
      }
    }

    /**
     * Groups local variable items by each fully qualified type they have. A variable typed A|B is
     * listed under both.
     */
    private static Map<String, Collection<PhpLookupElement>> collectLocalElementsByType(PsiElement position) {
      Map<String, Collection<PhpLookupElement>> result = new THashMap<>();

      for (LookupElement variant : VariableImpl.getVariableVariants(position, true)) {
        if (variant instanceof PhpLookupElement) {
          PhpType type = ((PhpLookupElement)variant).getPhpType();
          if (type == null) continue;

          for (String fqn : type.getTypes()) {
            if (PhpLangUtil.isFqn(fqn)) {
              result.computeIfAbsent(fqn, k -> new THashSet<>()).add((PhpLookupElement)variant);
            }
          }
        }
      }

      return result;
    }

    /**
     * Index keys containing a dot name a method as class FQN, dot, method name, for example
     * "\A\B.foo". Other keys are function FQNs. A dot at position 0 is treated as a function key.
     */
    @NotNull
    private static Collection<Function> collectionFunctionsWithMatchingExpectedReturnSet(Project project, Set<String> argumentsSet) {
      Collection<Function> functionsWithMatchingExpectedReturnArguments = new THashSet<>();
      PhpIndex index = PhpIndex.getInstance(project);

      for (String fqn : collectFunctionsFqnsWithMatchingExpectedReturnsSet(project, argumentsSet)) {
        if (fqn.indexOf('.') > 0) {
          String[] classFqnAndMethodName = fqn.split("\\.", 2);
          if (classFqnAndMethodName.length == 2) {
            StreamEx.of(index.getClassesByFQN(classFqnAndMethodName[0]))
              .map(aClass -> aClass.findOwnMethodByName(classFqnAndMethodName[1]))
              .nonNull()
              .forEach(functionsWithMatchingExpectedReturnArguments::add);
          }
        }
        else {
          functionsWithMatchingExpectedReturnArguments.addAll(index.getFunctionsByFQN(fqn));
        }
      }
      return functionsWithMatchingExpectedReturnArguments;
    }

    /**
     * Scans every key of the expected-return-values index and keeps the functions with at least
     * one return value in a wanted argument set. A null set counts as the empty string.
     */
    @NotNull
    private static Collection<String> collectFunctionsFqnsWithMatchingExpectedReturnsSet(Project project,
                                                                                         Set<String> expectedArgumentsSet) {
      Collection<String> functionsFqnsWithMatchingExpectedReturnArgumentsSet = new THashSet<>();
      FileBasedIndex fbi = FileBasedIndex.getInstance();

      for (String expectedFunctionFqn : fbi.getAllKeys(PhpExpectedReturnValuesIndex.KEY, project)) {
        Collection<PhpExpectedFunctionArgument> arguments =
          PhpExpectedFunctionArgumentsIndex.getUnpackedArguments(project, expectedFunctionFqn, PhpExpectedReturnValuesIndex.KEY);

        boolean functionHasOneOfExpectedReturnArgumentsSet =
          ContainerUtil.find(arguments, argument -> expectedArgumentsSet.contains(StringUtil.notNullize(argument.getArgumentSet()))) != null;

        if (functionHasOneOfExpectedReturnArgumentsSet) {
          functionsFqnsWithMatchingExpectedReturnArgumentsSet.add(expectedFunctionFqn);
        }
      }

      return functionsFqnsWithMatchingExpectedReturnArgumentsSet;
    }

    /**
     * Resolves the called function. Without a function reference, it falls back to the constructor
     * of the class named first in an enclosing new expression or attribute.
     */
    @Nullable
    private static Function getFunction(PsiElement position, FunctionReference functionReference) {
      if (functionReference != null) {
        return FunctionReferenceImpl.resolveFunction(functionReference);
      }

      PhpPsiElement constructorInvocation = PhpPsiUtil.getParentByCondition(position, true, Conditions.or(NewExpression.INSTANCEOF,
                                                                                               PhpAttribute.class::isInstance),
                                                                            Statement.INSTANCEOF);
      if (constructorInvocation != null) {
        PsiElement classReference = constructorInvocation.getFirstPsiChild();
        if (classReference instanceof ClassReference) {
          return FunctionReferenceImpl.resolveFunction((ClassReference)classReference);
        }
      }

      return null;
    }

        private static void $$$reportNull$$$0(int i) {
            String template;
            switch(i) {
                case 4:
                default:
                    template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                    break;
                case 7:
                case 8:
                    template = "@NotNull method %s.%s must not return null";
            }

            int argCount;
            switch(i) {
                case 4:
                default:
                    argCount = 3;
                    break;
                case 7:
                case 8:
                    argCount = 2;
            }

            Object[] args = new Object[argCount];
            switch(i) {
                case 1:
                    args[0] = "context";
                    break;
                case 2:
                case 5:
                    args[0] = "result";
                    break;
                case 3:
                    args[0] = "project";
                    break;
                case 6:
                    args[0] = "argumentsSet";
                    break;
                case 7:
                case 8:
                    args[0] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpExpectedFunctionArgumentsCompletionProvider";
                    break;
                default:
                    args[0] = "parameters";
            }

            switch(i) {
                case 7:
                    args[1] = "collectionFunctionsWithMatchingExpectedReturnSet";
                    break;
                case 8:
                    args[1] = "collectFunctionsFqnsWithMatchingExpectedReturnsSet";
                    break;
                default:
                    args[1] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpExpectedFunctionArgumentsCompletionProvider";
            }

            switch(i) {
                case 3:
                case 4:
                case 5:
                case 6:
                    args[2] = "fillExpectedFunctionCallsWithArgumentsSet";
                    break;
                case 7:
                case 8:
                    break;
                default:
                    args[2] = "addCompletions";
            }

            String message = String.format(template, args);
            switch(i) {
                case 7:
                case 8:
                    throw new IllegalStateException(message);
                default:
                    throw new IllegalArgumentException(message);
            }
        }
  }

    /**
     * After a class, interface, trait or enum keyword, suggests the file name without its
     * extension when it is a valid class name. For example, UserRepository.php gives
     * "UserRepository".
     */
    private static class PhpClassNameByFileNameCompletionProvider extends CompletionProvider<CompletionParameters> {
        @Override
        protected void addCompletions(@NotNull final CompletionParameters parameters,
                                      @NotNull final ProcessingContext context,
                                      @NotNull final CompletionResultSet result) {
            // Each null argument is reported with its own index, so the exception names the exact
            // parameter.
            if (parameters == null) {
                $$$reportNull$$$0(0);
            }

            if (context == null) {
                $$$reportNull$$$0(1);
            }

            if (result == null) {
                $$$reportNull$$$0(2);
            }

            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(position, true);
            if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.kwCLASS, PhpTokenTypes.kwINTERFACE, PhpTokenTypes.kwTRAIT, PhpTokenTypes.kwENUM)) {
                PsiFile file = position.getContainingFile();
                String fileName = PhpNameUtil.getNameWithoutExtension(file.getName());
                if (PhpNameUtil.isValidClassName(fileName)) {
                    result.addElement(LookupElementBuilder.create(fileName));
                }
            }
        }

        /**
         * Maps the index to a parameter name (1 context, 2 result, anything else parameters) and
         * throws IllegalArgumentException naming addCompletions.
         */
        private static void $$$reportNull$$$0(int i) {
            String parameterName;
            switch(i) {
                case 1:
                    parameterName = "context";
                    break;
                case 2:
                    parameterName = "result";
                    break;
                default:
                    parameterName = "parameters";
            }

            String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", parameterName, "com/jetbrains/php/completion/PhpCompletionContributor$PhpClassNameByFileNameCompletionProvider", "addCompletions");
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Completes class and namespace names written inside string literals. The registered provider
     * runs only on extended completion, while the static helpers can be reused elsewhere. The
     * typed text is unescaped, split into a namespace part and a short name, and items carry
     * lookup strings rewritten to match the escaping and leading backslash already typed.
     */
    public static class PhpStringLiteralClassesCompletionProvider extends CompletionProvider<CompletionParameters> {

        @Override
        protected void addCompletions(@NotNull final CompletionParameters parameters,
                                      @NotNull final ProcessingContext context,
                                      @NotNull final CompletionResultSet result) {
            if (parameters == null) {
                $$$reportNull$$$0(0);
            }

            if (context == null) {
                $$$reportNull$$$0(1);
            }

            if (result == null) {
                $$$reportNull$$$0(2);
            }

            // Extended completion means a second invocation, so string literals are not flooded
            // with class names by default.
            if (parameters.isExtendedCompletion()) {
                addCompletions(parameters, result);
            }
        }

        public static void addCompletions(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
            if (parameters == null) {
                $$$reportNull$$$0(3);
            }

            if (result == null) {
                $$$reportNull$$$0(4);
            }

            PsiElement position = parameters.getPosition().getOriginalElement();
            PsiElement parent = position.getParent();
            // Heredoc strings are skipped.
            if (PhpPsiUtil.isOfType(parent, PhpElementTypes.HEREDOC)) {
                return;
            }
            // Works on the unescaped prefix, so "A\\B" in a double-quoted string is read as A\B.
            result = patchPrefixMatcher(result, position);
            final String text = getPrefixWithoutEscaping(parent, result.getPrefixMatcher());
            String namespace = getNamespace(text);
            final PhpIndex phpIndex = PhpIndex.getInstance(position.getProject());
            addMatchedSubNamespaces(result.getPrefixMatcher(), namespace, result, phpIndex);
            addMatchedPhpClasses(result.getPrefixMatcher(), namespace, result, phpIndex, PhpLangUtil.toShortName(text));
        }

        @NotNull
        public static CompletionResultSet patchPrefixMatcher(@NotNull CompletionResultSet result, PsiElement position) {
            if (result == null) {
                $$$reportNull$$$0(5);
            }

            final String prefix = result.getPrefixMatcher().getPrefix();
            if (position.getText().startsWith("\\") && !prefix.startsWith("\\")) {
                result = result.withPrefixMatcher("\\" + prefix);
            }

            CompletionResultSet patched = result;
            if (patched == null) {
                $$$reportNull$$$0(6);
            }

            return result;
        }

        @NotNull
        public static String getNamespace(String text) {
            // Takes the qualifier before the last name segment, makes it fully qualified, and
            // appends a trailing backslash when it is non-empty and does not already end with one.
            String namespace = PhpLangUtil.toFQN(PhpLangUtil.getParentQualifiedName(text));
            if (!namespace.endsWith("\\") && !StringUtil.isEmpty(namespace)) {
                namespace = namespace + "\\";
            }
            if (namespace == null) {
                $$$reportNull$$$0(7);
            }

            return namespace;
        }

        /**
         * Single-quoted literals are unescaped by their own rules, which differ from those for
         * other string tokens.
         */
        protected static String getPrefixWithoutEscaping(PsiElement parent, PrefixMatcher prefixMatcher) {
            return PhpStringUtil.unescapeText(prefixMatcher.getPrefix(), PhpPsiUtil.isOfType(parent, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE));
        }

        /**
         * Offers the namespaces directly under the given namespace. Their lookup strings are
         * rewritten so they continue the typed prefix in the same escaping.
         */
        public static void addMatchedSubNamespaces(@NotNull PrefixMatcher prefixMatcher,
                                                   @NotNull String namespace,
                                                   @NotNull CompletionResultSet result,
                                                   @NotNull PhpIndex phpIndex) {
            if (prefixMatcher == null) {
                $$$reportNull$$$0(8);
            }

            if (namespace == null) {
                $$$reportNull$$$0(9);
            }

            if (result == null) {
                $$$reportNull$$$0(10);
            }

            if (phpIndex == null) {
                $$$reportNull$$$0(11);
            }

            Collection<String> phpNamespaces = PhpCompletionUtil.getAllChildNamespaceNames(phpIndex, namespace);
            for (final String i : phpNamespaces) {
                String fqn = PhpLangUtil.toFQN(i);
                // internal helper namespaces are not offered
                if (fqn.startsWith("\\___PHPSTORM_HELPERS")) {
                    continue;
                }
                for (final PhpNamespace phpNamespace : phpIndex.getNamespacesByName(fqn)) {
                    final PhpLookupElement element = new PhpLookupElement(phpNamespace);
                    element.handler = PhpNamedElementInStringLiteralInsertHandler.getInstance();
                    // The lookup string follows the typed prefix: with or without a leading
                    // backslash, and with doubled separators when the user typed escaped ones.
                    element.lookupString = adjustNamespaceToPrefix(phpNamespace.getFQN(), prefixMatcher.getPrefix());
                    result.addElement(element);
                }
            }
        }

        /**
         * Classes and interfaces are matched by the short name after the last separator. Traits
         * use the full prefix matcher. All three kinds share the namespace filter and the item
         * builder.
         */
        private static void addMatchedPhpClasses(@NotNull PrefixMatcher prefixMatcher,
                                                 @NotNull String namespace,
                                                 @NotNull CompletionResultSet result,
                                                 @NotNull PhpIndex phpIndex,
                                                 @NotNull String classPrefix) {
            if (prefixMatcher == null) {
                $$$reportNull$$$0(12);
            }

            if (namespace == null) {
                $$$reportNull$$$0(13);
            }

            if (result == null) {
                $$$reportNull$$$0(14);
            }

            if (phpIndex == null) {
                $$$reportNull$$$0(15);
            }

            if (classPrefix == null) {
                $$$reportNull$$$0(16);
            }

            final boolean globalNamespace = PhpLangUtil.isGlobalNamespaceFQN(namespace);
            PrefixMatcher classMatcher = prefixMatcher.cloneWithPrefix(classPrefix);
            Predicate<PhpClass> predicate = aClass -> filterElement(namespace, globalNamespace, aClass);
            Consumer<PhpClass> adder = aClass -> addElement(prefixMatcher, namespace, result, globalNamespace, aClass);
            PhpCompletionUtil.addClasses(phpIndex, classMatcher, predicate, adder);
            PhpCompletionUtil.addInterfaces(phpIndex, predicate, adder, classMatcher);
            PhpCompletionUtil.addTraits(phpIndex, prefixMatcher, predicate, adder);
        }

        /**
         * Outside the global namespace, the element must lie in the typed namespace. Internal
         * helper classes are always excluded.
         */
        public static boolean filterElement(@NotNull String namespace, final boolean globalNamespace, PhpNamedElement element) {
            if (namespace == null) {
                $$$reportNull$$$0(17);
            }

            if (!globalNamespace && !PhpCompletionUtil.hasNamespace(namespace, false, element)) {
                return false;
            }

            return !element.getFQN().startsWith("\\___PHPSTORM_HELPERS");
        }

        /**
         * Builds an item for a class-like element inserted by the string-literal handler. Outside
         * the global namespace, the lookup string is the adjusted namespace plus the element name,
         * so it matches the typed qualifier.
         */
        public static void addElement(@NotNull PrefixMatcher prefixMatcher,
                                      @NotNull String namespace,
                                      @NotNull CompletionResultSet result,
                                      boolean globalNamespace,
                                      PhpNamedElement namedElement) {
            if (prefixMatcher == null) {
                $$$reportNull$$$0(18);
            }

            if (namespace == null) {
                $$$reportNull$$$0(19);
            }

            if (result == null) {
                $$$reportNull$$$0(20);
            }

            final PhpLookupElement element = new PhpLookupElement(namedElement);
            element.handler = PhpNamedElementInStringLiteralInsertHandler.getInstance();
            if (!globalNamespace) {
                String prefix = adjustNamespaceToPrefix(namespace, prefixMatcher.getPrefix());
                element.lookupString = prefix + namedElement.getName();
            }
            result.addElement(element);
        }

        /**
         * Formats a namespace to match the typed prefix. Without a leading backslash in the
         * prefix, the presentable form is used. A trailing separator is appended when non-empty,
         * and if the prefix contains a doubled backslash every separator is doubled. For example,
         * A\B\ becomes A\\B\\.
         */
        @NotNull
        public static String adjustNamespaceToPrefix(@NotNull String namespace, @NotNull String prefix) {
            if (namespace == null) {
                $$$reportNull$$$0(21);
            }

            if (prefix == null) {
                $$$reportNull$$$0(22);
            }

            namespace = prefix.startsWith("\\") ? namespace : PhpLangUtil.toPresentableFQN(namespace);
            if (!StringUtil.isEmpty(namespace)) {
                namespace = namespace + "\\";
            }
            if (prefix.contains("\\\\")) {
                namespace = StringUtil.replace(namespace, "\\", "\\\\");
            }
            if (namespace == null) {
                $$$reportNull$$$0(23);
            }

            return namespace;
        }

        /**
         * Maps the index to a parameter or method name and formats the message. Indexes 6, 7 and
         * 23 report a null return and throw IllegalStateException; all others report a null
         * argument and throw IllegalArgumentException. For example, 22 names parameter "prefix" of
         * adjustNamespaceToPrefix.
         */
        private static void $$$reportNull$$$0(int i) {
            String template;
            switch(i) {
                case 6:
                case 7:
                case 23:
                    template = "@NotNull method %s.%s must not return null";
                    break;
                default:
                    template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
            }

            int argCount;
            switch(i) {
                case 6:
                case 7:
                case 23:
                    argCount = 2;
                    break;
                default:
                    argCount = 3;
            }

            Object[] args = new Object[argCount];
            switch(i) {
                case 1:
                    args[0] = "context";
                    break;
                case 2:
                case 4:
                case 5:
                case 10:
                case 14:
                case 20:
                    args[0] = "result";
                    break;
                case 6:
                case 7:
                case 23:
                    args[0] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpStringLiteralClassesCompletionProvider";
                    break;
                case 8:
                case 12:
                case 18:
                    args[0] = "prefixMatcher";
                    break;
                case 9:
                case 13:
                case 17:
                case 19:
                case 21:
                    args[0] = "namespace";
                    break;
                case 11:
                case 15:
                    args[0] = "phpIndex";
                    break;
                case 16:
                    args[0] = "classPrefix";
                    break;
                case 22:
                    args[0] = "prefix";
                    break;
                default:
                    args[0] = "parameters";
            }

            switch(i) {
                case 6:
                    args[1] = "patchPrefixMatcher";
                    break;
                case 7:
                    args[1] = "getNamespace";
                    break;
                case 23:
                    args[1] = "adjustNamespaceToPrefix";
                    break;
                default:
                    args[1] = "com/jetbrains/php/completion/PhpCompletionContributor$PhpStringLiteralClassesCompletionProvider";
            }

            switch(i) {
                case 5:
                    args[2] = "patchPrefixMatcher";
                    break;
                case 6:
                case 7:
                case 23:
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    args[2] = "addMatchedSubNamespaces";
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    args[2] = "addMatchedPhpClasses";
                    break;
                case 17:
                    args[2] = "filterElement";
                    break;
                case 18:
                case 19:
                case 20:
                    args[2] = "addElement";
                    break;
                case 21:
                case 22:
                    args[2] = "adjustNamespaceToPrefix";
                    break;
                default:
                    args[2] = "addCompletions";
            }

            String message = String.format(template, args);
            RuntimeException exception;
            switch(i) {
                case 6:
                case 7:
                case 23:
                    exception = new IllegalStateException(message);
                    break;
                default:
                    exception = new IllegalArgumentException(message);
            }

            throw exception;
        }
    }
}

/*
 * Supplies PHP keyword completion items chosen by where the caret sits in the PSI tree. The
 * constructor pairs many PSI patterns with providers, so one request can run several providers
 * whose items merge into one result set. beforeCompletion may append a semicolon to the dummy
 * identifier before the copy is parsed. fillCompletionVariants ends completion right after a
 * number literal, and otherwise wraps the result with PHP sorting before the providers run. Every
 * item is built through the e and k factories, which turn a token type into its keyword text, make
 * it bold and attach an insert handler.
 */
package com.jetbrains.php.completion;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.completion.insert.PhpKeywordInsertHandler;
import com.jetbrains.php.completion.insert.PhpReturnKeywordInsertHandler;
import com.jetbrains.php.completion.insert.PhpSymbolInsertHandler;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.elementType;
import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.alwaysFalse;
import static com.intellij.patterns.StandardPatterns.or;
import static com.jetbrains.php.completion.PhpCompletionContributor.findPrevElement;
import static com.jetbrains.php.completion.PhpCompletionContributor.isGlobal;
import static com.jetbrains.php.completion.PhpCompletionContributor.isInsideParentheses;
import static com.jetbrains.php.completion.PhpCompletionContributor.isNamespace;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsNUMBERS;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getNextSiblingIgnoreWhitespace;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getParentByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getPrevSiblingByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getPrevSiblingIgnoreWhitespace;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

/**
 * Marked DumbAware, so these providers are also offered while indexes are being built; the shown
 * providers only walk the PSI tree and query language-feature checks on the project.
 */
public class PhpKeywordsCompletionContributor extends CompletionContributor implements DumbAware {

  /**
   * Matches a leaf inside a ClassReference whose PhpTypeDeclaration follows a PhpModifierList,
   * such as an identifier being typed after `private` in a class body. It is registered with the
   * class-level provider so modifier keywords can still be offered where the text parses as a
   * field type.
   */
  public static final ElementPattern<PsiElement> IN_FIELD_TYPE = PlatformPatterns.psiElement()
    .withParent(
      PlatformPatterns.psiElement(ClassReference.class)
        .withParent(
          PlatformPatterns.psiElement(PhpTypeDeclaration.class)
            .afterSibling(PlatformPatterns.psiElement(PhpModifierList.class))
        ));

  /**
   * afterLeafSkipping with alwaysFalse skips no leaves, so this accepts only when the leaf
   * directly before the position is a number token, as when typing right after `10`.
   */
  private static final ElementPattern<PsiElement> AFTER_NUMBER_LITERAL =
    psiElement().afterLeafSkipping(alwaysFalse(), psiElement().withElementType(elementType().oneOf(tsNUMBERS.getTypes())));

  /**
   * Suffix that getString strips from a token's toString text to get the bare keyword.
   */
  private static final String KEYWORD_SUFFIX = " keyword";

  /**
   * Lets the use-clause provider test in one call whether a trait rule already holds either `as`
   * or `insteadof`.
   */
  private static final TokenSet AS_INSTEADOF = TokenSet.create(PhpTokenTypes.kwAS, PhpTokenTypes.kwINSTEADOF);

  /**
   * Serves both as a guard, checking whether a use statement already names `const` or `function`,
   * and as the pair of items offered after `use`.
   */
  static final TokenSet CONST_FUNCTION = TokenSet.create(PhpTokenTypes.kwCONST, PhpTokenTypes.kwFUNCTION);

  /**
   * These literal items are matched by isReturnCompletionItem and are inserted with a semicolon
   * handler by the basic provider.
   */
  private static final String RETURN_TRUE_ITEM = "return true";
  private static final String RETURN_FALSE_ITEM = "return false";
  private static final String RETURN_NULL_ITEM = "return null";

  /**
   * Full directive list; getSupportedDeclareDirectives returns either this or the list below,
   * which lacks strict_types.
   */
  public static final List<String> ALL_DIRECTIVES = ContainerUtil.immutableList("ticks", "encoding", "strict_types");
  private static final List<String> DIRECTIVES_WITHOUT_SCALARS = Arrays.asList("ticks", "encoding");

  /**
   * Builds a new mutable list on each call so the feature-dependent `fn` can be appended. k items
   * get a PhpKeywordInsertHandler for their token, one-argument e items get a trailing-space
   * handler, and do and function are given a null handler so only the bare word is inserted.
   */
  @NotNull
  private static List<LookupElementBuilder> getStatementKeywords(@NotNull Project project) {
    ArrayList<LookupElementBuilder> items = new ArrayList<>(
      Arrays.asList(k(PhpTokenTypes.kwIF),
                    k(PhpTokenTypes.kwSWITCH),
                    k(PhpTokenTypes.kwWHILE),
                    k(PhpTokenTypes.kwFOR),
                    k(PhpTokenTypes.kwFOREACH),
                    e(PhpTokenTypes.kwDECLARE, ParenthesesInsertHandler.WITH_PARAMETERS),
                    e(PhpTokenTypes.kwDO, null),
                    e(PhpTokenTypes.kwRETURN, PhpReturnKeywordInsertHandler.getInstance()),
                    e(PhpTokenTypes.kwTRY, PhpGroupStatementBodyInsertHandler.TRY_INSTANCE),
                    e(PhpTokenTypes.kwFUNCTION, null),
                    e(PhpTokenTypes.kwTHROW),
                    e(PhpTokenTypes.kwCONST),
                    e(PhpTokenTypes.kwCLASS),
                    e(PhpTokenTypes.kwINTERFACE),
                    e(PhpTokenTypes.kwTRAIT),
                    e(PhpTokenTypes.kwENUM),
                    e(PhpTokenTypes.kwGOTO),
                    e(PhpTokenTypes.kwGLOBAL),
                    e(PhpTokenTypes.kwABSTRACT),
                    e(PhpTokenTypes.kwFINAL),
                    e(PhpTokenTypes.kwECHO)
      ));

    // `fn` is offered only when the project reports arrow function syntax as supported.
    if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(project)) {
      items.add(k(PhpTokenTypes.kwFN));
    }

    return items;
  }

  /**
   * Keywords that may open an expression; the basic provider offers these even inside parentheses,
   * assignments and return values, where statement keywords are withheld. `match` is appended only
   * when the match expression feature is supported.
   */
  @NotNull
  private static List<LookupElementBuilder> getExpressionKeywords(@NotNull Project project) {
    ArrayList<LookupElementBuilder> items = new ArrayList<>(
      Arrays.asList(e(PhpTokenTypes.kwCLONE),
                    e(PhpTokenTypes.kwNEW),
                    e(PhpTokenTypes.kwINCLUDE),
                    e(PhpTokenTypes.kwINCLUDE_ONCE),
                    e(PhpTokenTypes.kwREQUIRE),
                    e(PhpTokenTypes.kwREQUIRE_ONCE),
                    e(PhpTokenTypes.kwPRINT)
      ));

    if (PhpLanguageFeature.MATCH_EXPRESSION.isSupported(project)) {
      items.add(k(PhpTokenTypes.kwMATCH));
    }

    return items;
  }

  /**
   * Modifiers for bodies that are not interfaces. The class-level provider always adds
   * getInterfaceKeywords as well, which supplies function, public and static, so the two lists
   * together form the full set for a class. readonly is built from a string, not a token.
   */
  @NotNull
  private static List<LookupElementBuilder> getClassKeywords(@NotNull Project project) {
    ArrayList<LookupElementBuilder> items = new ArrayList<>(
      Arrays.asList(e(PhpTokenTypes.kwABSTRACT),
                    e(PhpTokenTypes.kwFINAL),
                    e(PhpTokenTypes.kwPRIVATE),
                    e(PhpTokenTypes.kwPROTECTED),
                    e(PhpTokenTypes.kwUSE),
                    e(PhpTokenTypes.kwVAR))
    );

    if (PhpLanguageFeature.READONLY_PROPERTIES.isSupported(project)) {
      items.add(e("readonly"));
    }
    return items;
  }

  /**
   * Returns a fixed-size list from Arrays.asList; callers only pass it to addAllElements.
   */
  @NotNull
  private static List<LookupElementBuilder> getInterfaceKeywords() {
    return Arrays.asList(e(PhpTokenTypes.kwFUNCTION), e(PhpTokenTypes.kwPUBLIC), e(PhpTokenTypes.kwSTATIC));
  }

  /**
   * Registers every provider. withSuperParent(n, X) tests exactly the nth ancestor, so one
   * provider is registered at several depths to cover the caret nested in more wrapping nodes.
   * Providers run in the order added; once one calls stopHere, later ones in this contributor are
   * skipped, so moving a registration can change which items appear.
   */
  public PhpKeywordsCompletionContributor() {
    PhpClassDeclarationCompletionProvider classDeclarationCompletionProvider = new PhpClassDeclarationCompletionProvider();
    // The class declaration provider has three entry points: caret directly in a class node, or
    // two levels under a node that follows a class or any statement. The provider itself decides
    // whether a class header is still open there.
    extend(
      CompletionType.BASIC, psiElement().withParent(PlatformPatterns.psiElement(PhpClass.class)),
      classDeclarationCompletionProvider
    );
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(PhpClass.class))),
      classDeclarationCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(Statement.class))),
      classDeclarationCompletionProvider);
    // Caret whose grandparent follows a try statement, where catch and finally may come next.
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(Try.class))),
      new PhpCatchFinallyCompletionProvider()
    );

    // One anonymous-function provider covers call arguments, assignment values, return and yield
    // values, and statements that follow a function or another statement, the last two being where
    // a closure's `use` may be typed.
    PhpAnonymousFunctionCompletionProvider anonymousFunctionCompletionProvider = new PhpAnonymousFunctionCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, ParameterList.class),
      anonymousFunctionCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, AssignmentExpression.class),
      anonymousFunctionCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, PhpReturn.class),
      anonymousFunctionCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, PhpYield.class),
      anonymousFunctionCompletionProvider
    );
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(Function.class))),
      anonymousFunctionCompletionProvider
    );
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(Statement.class))),
      anonymousFunctionCompletionProvider
    );

    // Class-level keywords apply to a leaf directly in a class node, or one inside a field type as
    // matched by IN_FIELD_TYPE.
    extend(
      CompletionType.BASIC,
      or(psiElement().withParent(PhpClass.class), IN_FIELD_TYPE),
      new PhpClassLevelCompletionProvider()
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, DoWhile.class),
      new PhpDoWhileLevelCompletionProvider()
    );
    // Depths 3 to 5 under a foreach cover the caret inside its parenthesised header, directly or
    // wrapped in further expression nodes.
    PhpForeachLevelCompletionProvider foreachLevelCompletionProvider = new PhpForeachLevelCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, ForeachStatement.class),
      foreachLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, ForeachStatement.class),
      foreachLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, ForeachStatement.class),
      foreachLevelCompletionProvider
    );
    // Logical operator keywords are tried in for, if, elseif and while conditions, after a
    // do-while or any statement, and anywhere inside a case.
    PhpLogicalOperatorCompletionProvider logicalOperatorCompletionProvider = new PhpLogicalOperatorCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, For.class),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, For.class),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, If.class),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, ElseIf.class),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, While.class),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(DoWhile.class))),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(Statement.class))),
      logicalOperatorCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().inside(true, PlatformPatterns.psiElement(PhpCase.class)),
      logicalOperatorCompletionProvider
    );

    // Namespace-level keywords are tried at depths 4 to 6 under both a namespace and the file,
    // covering code with and without a namespace declaration.
    PhpNamespaceLevelCompletionProvider namespaceLevelCompletionProvider = new PhpNamespaceLevelCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, PhpNamespace.class),
      namespaceLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, PhpNamespace.class),
      namespaceLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(6, PhpNamespace.class),
      namespaceLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, PhpFile.class),
      namespaceLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, PhpFile.class),
      namespaceLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(6, PhpFile.class),
      namespaceLevelCompletionProvider
    );
    // A leaf inside a ConstantReference is a bare identifier being typed, which is where most
    // statement and expression keywords apply.
    extend(
      CompletionType.BASIC,
      psiElement().withParent(ConstantReference.class),
      new PhpBasicKeywordsCompletionProvider()
    );
    // Caret two levels under a new expression, used to offer `class` for an anonymous class.
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(2, NewExpression.class),
      new PhpAnonymousClassCompletionProvider()
    );
    // Caret directly inside a trait use rule, such as the text after `A::foo` in a use block.
    extend(
      CompletionType.BASIC,
      psiElement().withParent(PhpTraitUseRule.class),
      new PhpUseClauseCompletionProvider()
    );
    // The if-level provider covers a statement after an if, for else and elseif, and depths 3 to 6
    // under an if, for alternative-syntax keywords.
    PhpIfLevelCompletionProvider ifLevelCompletionProvider = new PhpIfLevelCompletionProvider();
    extend(
      CompletionType.BASIC, psiElement().withSuperParent(2, psiElement().afterSibling(PlatformPatterns.psiElement(If.class))),
      ifLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, If.class),
      ifLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, If.class),
      ifLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, If.class),
      ifLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(6, If.class),
      ifLevelCompletionProvider
    );
    // Within a switch, deeper positions count only at the start of a statement, so `case` is not
    // offered partway through an expression.
    PhpSwitchLevelCompletionProvider switchLevelCompletionProvider = new PhpSwitchLevelCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withParent(PhpSwitch.class),
      switchLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, PhpSwitch.class).atStartOf(PlatformPatterns.psiElement(Statement.class)),
      switchLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, PhpSwitch.class).atStartOf(PlatformPatterns.psiElement(Statement.class)),
      switchLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(6, PhpSwitch.class).atStartOf(PlatformPatterns.psiElement(Statement.class)),
      switchLevelCompletionProvider
    );
    // While, for and declare providers only add the closing keywords of the colon syntax, plus
    // directive names for declare.
    PhpWhileLevelCompletionProvider whileLevelCompletionProvider = new PhpWhileLevelCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, While.class),
      whileLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, While.class),
      whileLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, While.class),
      whileLevelCompletionProvider
    );
    PhpForLevelCompletionProvider forLevelCompletionProvider = new PhpForLevelCompletionProvider();
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(3, For.class),
      forLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(4, For.class),
      forLevelCompletionProvider
    );
    extend(
      CompletionType.BASIC,
      psiElement().withSuperParent(5, For.class),
      forLevelCompletionProvider
    );
    PhpDeclareLevelCompletionProvider declareLevelCompletionProvider = new PhpDeclareLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, Declare.class),
           declareLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, Declare.class),
           declareLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, Declare.class),
           declareLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, Declare.class),
           declareLevelCompletionProvider);
    // Caret two levels under a match arm, where `default` may replace the arm's condition.
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, PhpMatchArm.class),
           new PhpMatchExpressionLevelCompletionProvider());

    // Caret two levels under a parameter type, where constructor promotion modifiers may be typed.
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, PhpParameterType.class),
           new PhpPromotedFieldParametersKeyword());
  }

  /**
   * Runs before the completion copy is built. Only whitespace at the start offset is examined,
   * e.g. a caret on an otherwise empty line whose line is followed by a statement starting with a
   * namespace separator.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    PsiFile file = context.getFile();
    PsiElement currentElement = file.findElementAt(context.getStartOffset());

    if (currentElement instanceof PsiWhiteSpace) {
      // The token right after the whitespace is found at the whitespace's end offset.
      PsiElement nextElement = file.findElementAt(currentElement.getTextRange().getEndOffset());

      // keep the dummy identifier from being parsed together with a namespace reference on the following line
      if (isOfType(nextElement, PhpTokenTypes.NAMESPACE_RESOLUTION) && currentElement.getText().contains("\n")) {
        context.setDummyIdentifier(context.getDummyIdentifier() + ";");
      }
    }
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // After a number literal no keyword fits, and stopHere also keeps later contributors from
    // adding items.
    if (AFTER_NUMBER_LITERAL.accepts(parameters.getOriginalPosition())) {
      result.stopHere();
      return;
    }

    // addPhpSorting wraps the result; super then dispatches to the registered providers with that
    // wrapped set.
    super.fillCompletionVariants(parameters, PhpCompletionSorting.addPhpSorting(parameters, result));
  }

  /**
   * Exact string comparison against the plain return keyword and the three literal items; any
   * other text, such as "return;", gives false.
   */
  public static boolean isReturnCompletionItem(@NotNull String object) {
    return object.equals("return") ||
           object.equals(RETURN_TRUE_ITEM) ||
           object.equals(RETURN_FALSE_ITEM) ||
           object.equals(RETURN_NULL_ITEM);
  }

  /**
   * Adds the modifiers that may still follow an existing member modifier list. Nothing is added
   * outside a class or after `var`. Example: for `private static` in a class, function, abstract
   * and final are added; static and visibility are present, and const and readonly are blocked by
   * static.
   */
  private static void addKeywordsModifierListAware(@NotNull final CompletionResultSet result,
                                                   @Nullable final PhpModifierList modifierList) {
    final PhpClass clazz = (PhpClass) PhpPsiUtil.getParentByCondition(modifierList, PhpClass.INSTANCEOF);

    if (clazz == null || PhpPsiUtil.getChildOfType(modifierList, PhpTokenTypes.kwVAR) != null) {
      return;
    }

    // With readonly already present neither function nor static is offered.
    if (!modifierList.hasReadonly()) {
      result.addElement(e(PhpTokenTypes.kwFUNCTION));
    }

    if (!modifierList.hasStatic() && !modifierList.hasReadonly()) {
      result.addElement(e(PhpTokenTypes.kwSTATIC));
    }

    // Visibility is offered only when none is present; interfaces get public alone.
    if (!modifierList.hasPublic() && !modifierList.hasProtected() && !modifierList.hasPrivate()) {
      result.addElement(e(PhpTokenTypes.kwPUBLIC));
      if (!clazz.isInterface()) {
        result.addAllElements(Arrays.asList(e(PhpTokenTypes.kwPROTECTED), e(PhpTokenTypes.kwPRIVATE)));
      }
    }
    // abstract and final are offered together, only outside interfaces and only when none of
    // abstract, final or readonly is present.
    if (!clazz.isInterface() && !modifierList.hasAbstract() && !modifierList.hasFinal() && !modifierList.hasReadonly()) {
      result.addAllElements(Arrays.asList(e(PhpTokenTypes.kwABSTRACT), e(PhpTokenTypes.kwFINAL)));
    }

    // const needs constant visibility support, a non-trait, no static or abstract, final only if
    // final constants are supported, and a modifier that may open a constant: final, public, or
    // protected or private outside interfaces. An empty list gives no const here; the class-level
    // provider offers it on that path.
    if (PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(modifierList.getProject()) &&
        !clazz.isTrait() &&
        !modifierList.hasStatic() &&
        !modifierList.hasAbstract() &&
        (!modifierList.hasFinal() || PhpLanguageFeature.FINAL_CLASS_CONSTANTS.isSupported(modifierList.getProject())) &&
        (modifierList.hasFinal() || modifierList.hasPublic() || (!clazz.isInterface() && (modifierList.hasProtected() || modifierList.hasPrivate())))) {
      result.addElement(e(PhpTokenTypes.kwCONST));
    }

    // readonly needs feature support and none of static, abstract, final or readonly already in
    // the list.
    if (PhpLanguageFeature.READONLY_PROPERTIES.isSupported(modifierList.getProject()) &&
        !modifierList.hasStatic() &&
        !modifierList.hasAbstract() &&
        !modifierList.hasFinal() &&
        !modifierList.hasReadonly()) {
      result.addElement(e("readonly"));
    }
  }

  /**
   * Offers extends and implements while a class header is open, then stops completion so statement
   * keywords stay out. The class is the caret's direct parent, or it is found by getPhpClass in
   * the statement before the caret's statement.
   */
  private static class PhpClassDeclarationCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();

      // Text inside a string literal gets no keywords.
      if (parent instanceof StringLiteralExpression) {
        return;
      }

      final PsiElement grandParent = parent.getParent();
      final PhpClass phpClass = parent instanceof PhpClass ? (PhpClass) parent : getPhpClass(grandParent);

      // When the class came from a preceding statement, the header is treated as open only if the
      // class does not end with a closing brace.
      if (phpClass != null && (parent instanceof PhpClass || !isOfType(phpClass.getLastChild(), PhpTokenTypes.chRBRACE))) {
        final PsiElement nextBrace = PhpPsiUtil.findNextSiblingOfAnyType(position, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE);
        final PsiElement prevBrace = PhpPsiUtil.findPrevSiblingOfAnyType(position, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE);

        // Directly inside a class, the caret must be before the class's own opening brace, or have
        // no brace on either side; inside the body the next brace is not that one, so nothing is
        // offered.
        if (!(parent instanceof PhpClass) || nextBrace == PhpPsiUtil.getChildOfType(phpClass, PhpTokenTypes.chLBRACE) ||
            (nextBrace == null && prevBrace == null)) {
          PsiElement sibling =
            PhpPsiUtil.getPrevSibling(position, PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF, PhpPsiUtil.PSI_ERROR_ELEMENT_INSTANCEOF);

          // Right after final, abstract, class, interface, enum or trait the class name is
          // expected, so no keyword is added; inside a new expression the anonymous class has no
          // name and the check is skipped.
          if (!isOfType(sibling,
                        PhpTokenTypes.kwFINAL,
                        PhpTokenTypes.kwABSTRACT,
                        PhpTokenTypes.kwCLASS,
                        PhpTokenTypes.kwINTERFACE,
                        PhpTokenTypes.kwENUM,
                        PhpTokenTypes.kwTRAIT) || grandParent instanceof NewExpression) {
            // Traits get neither keyword, but stopHere below still applies.
            if (!phpClass.isTrait()) {
              ImplementsList implementsList = phpClass.getImplementsList();
              ExtendsList extendsList = phpClass.getExtendsList();

              // implements is offered when the class has none yet, is not an interface, and the
              // caret is not right before an existing extends clause, e.g. not for `class A |
              // extends B`.
              if (!isOfType(implementsList.getFirstChild(), PhpTokenTypes.kwIMPLEMENTS) && !phpClass.isInterface() &&
                  !(isOfType(extendsList.getFirstChild(), PhpTokenTypes.kwEXTENDS) && getNextSiblingIgnoreWhitespace(position, true) == extendsList)) {
                result.addElement(e(PhpTokenTypes.kwIMPLEMENTS));
              }

              // extends is offered only when the next non-whitespace sibling is the still empty
              // extends list, that is at the spot where extends belongs.
              if (!isOfType(extendsList.getFirstChild(), PhpTokenTypes.kwEXTENDS) &&
                  getNextSiblingIgnoreWhitespace(position, true) == extendsList) {
                result.addElement(e(PhpTokenTypes.kwEXTENDS));
              }
            }

            // Called even when nothing was added, so no other keywords appear in a class header.
            result.stopHere();
          }
        }
      }
    }

    /**
     * Looks at the statement before the given one for a class: either the class itself, or a
     * statement whose value is a new expression wrapping a class, as in `$x = new class` or `throw
     * new class`. Returns null otherwise.
     */
    @Nullable
    private static PhpClass getPhpClass(@NotNull PsiElement statement) {
      if (statement instanceof Statement) {
        final PhpPsiElement sibling = ((Statement) statement).getPrevPsiSibling();

        if (sibling instanceof PhpClass) {
          return (PhpClass) sibling;
        }
        else if (sibling instanceof Statement) {
          PsiElement child = sibling.getFirstChild();

          if (child instanceof AssignmentExpression) {
            child = ((AssignmentExpression) child).getValue();
          }

          // In a throw statement the first child is the keyword token, so the first PSI child is
          // taken as the new expression.
          if (isOfType(child, PhpTokenTypes.kwTHROW)) {
            child = sibling.getFirstPsiChild();
          }

          if (child instanceof NewExpression) {
            final PhpPsiElement element = ((NewExpression) child).getFirstPsiChild();

            if (element instanceof PhpClass) {
              return (PhpClass) element;
            }
          }
        }
      }

      return null;
    }
  }

  /**
   * Offers catch and finally after a try that has no finally block yet.
   */
  private static class PhpCatchFinallyCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      if (position.getParent() instanceof StringLiteralExpression) {
        return;
      }

      final PsiElement parent = position.getParent().getParent();

      if (parent instanceof Statement) {
        final Try tryStatement = (Try) ((Statement) parent).getPrevPsiSibling();

        if (tryStatement != null && tryStatement.getFinallyBlock() == null) {
          result.addAllElements(Arrays.asList(
            k(PhpTokenTypes.kwCATCH),
            e(PhpTokenTypes.kwFINALLY, PhpGroupStatementBodyInsertHandler.FINALLY_INSTANCE)
          ));

          // With no catch clause yet, the try must be followed by catch or finally, so completion
          // stops here.
          if (tryStatement.getCatchClauses().length == 0) {
            result.stopHere();
          }
        }
      }
    }
  }

  /**
   * Offers function and fn where a closure value may start, and use after a closure header that
   * has no body yet.
   */
  private static class PhpAnonymousFunctionCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();
      final PsiElement grandParent = parent.getParent();

      // The caret must be the first child of a bare identifier that is an argument, return value
      // or yield value, e.g. `return fu|`.
      if ((grandParent instanceof ParameterList || grandParent instanceof PhpReturn || grandParent instanceof PhpYield) &&
          parent instanceof ConstantReference && parent.getFirstChild() == position) {
        result.addElement(k(PhpTokenTypes.kwFUNCTION));

        if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(position.getProject())) {
          result.addElement(k(PhpTokenTypes.kwFN));
        }
      }
      else if (grandParent instanceof AssignmentExpression) {
        final PhpPsiElement value = ((AssignmentExpression) grandParent).getValue();

        // The caret must start the assigned value, and heredoc values are excluded, e.g. `$f =
        // fu|`.
        if (value != null && value.getFirstChild() == position && !isOfType(value, PhpElementTypes.HEREDOC)) {
          result.addElement(k(PhpTokenTypes.kwFUNCTION));

          if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(position.getProject())) {
            result.addElement(k(PhpTokenTypes.kwFN));
          }
        }
      }
      else if (grandParent instanceof Statement) {
        Function function = getFunction((Statement) grandParent);

        // Only a closure that is not an arrow function and whose last child is not a group
        // statement, meaning its body is not written yet, e.g. `function ($a) u|`. use is added
        // only if no use list exists, and stopHere keeps other keywords out either way.
        if (function != null && function.isClosure() && !FunctionImpl.isShortArrowFunction(function) && !(function.getLastChild() instanceof GroupStatement)) {
          if (PhpPsiUtil.getChildByCondition(function, PhpUseList.INSTANCEOF) == null) {
            result.addElement(k(PhpTokenTypes.kwUSE));
          }

          result.stopHere();
        }
      }
    }

    /**
     * Finds the function before the given statement: the sibling itself, or the first child of the
     * sibling's expression, taken from an assignment's value or from a call's last argument when
     * that is a closure, e.g. `foo(function ($x)` followed by the caret's statement.
     */
    @Nullable
    private static Function getFunction(@NotNull Statement statement) {
      final PsiElement sibling = statement.getPrevPsiSibling();

      if (sibling instanceof Function) {
        return (Function) sibling;
      }
      else if (sibling instanceof Statement) {
        PsiElement expression = PhpPsiUtil.getChildByCondition(sibling, PhpExpression.INSTANCEOF);

        if (expression instanceof AssignmentExpression) {
          expression = ((AssignmentExpression) expression).getValue();
        }

        if (expression instanceof FunctionReference) {
          final PsiElement[] parameters = ((FunctionReference) expression).getParameters();
          final PsiElement lastParameter = ArrayUtil.getLastElement(parameters);

          if (isOfType(lastParameter, PhpElementTypes.CLOSURE)) {
            expression = lastParameter;
          }
        }

        if (expression instanceof PhpExpression) {
          final PsiElement child = expression.getFirstChild();

          if (child instanceof Function) {
            return (Function) child;
          }
        }
      }

      return null;
    }
  }

  /**
   * Offers member keywords inside class bodies and modifier keywords for identifiers parsed as
   * field types.
   */
  private static class PhpClassLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();

      if (parent instanceof PhpClass) {
        PhpClass phpClass = (PhpClass) parent;
        boolean notInterface = !phpClass.isInterface(),
          notTrait = !phpClass.isTrait(),
          notEnum = !phpClass.isEnum();

        // A class node that is not an interface, trait or enum and has no class keyword, as when
        // only modifiers precede the caret, gets `class` and nothing else.
        if (notInterface && notTrait && notEnum && PhpPsiUtil.getChildOfType(phpClass, PhpTokenTypes.kwCLASS) == null) {
          result.addElement(e(PhpTokenTypes.kwCLASS));
          result.stopHere();
        }
        else if (isInsideBraces(position)) {
          PsiElement sibling =
            PhpPsiUtil.getPrevSibling(position, PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF, PhpPsiUtil.PSI_ERROR_ELEMENT_INSTANCEOF);
          if (sibling instanceof PhpModifierList) {
            addKeywordsModifierListAware(result, (PhpModifierList) sibling);
          }
          else if (!isOfType(sibling, PhpElementTypes.CLASS_FIELDS) ||
                   isOfType(sibling.getLastChild(), PhpTokenTypes.opSEMICOLON)) {
            result.addAllElements(getInterfaceKeywords());

            if (notInterface) {
              result.addAllElements(getClassKeywords(position.getProject()));
            }

            // const is offered for classes, interfaces and enums but not traits, and case only for
            // enums.
            if (notTrait) {
              result.addElement(e(PhpTokenTypes.kwCONST));
            }

            if (!notEnum) {
              result.addElement(e(PhpTokenTypes.kwCASE));
            }
          }
        }
      }
      else if (parent instanceof ClassReference && !isNamespace(position.getPrevSibling())) {
        PsiElement sibling = getPrevSiblingByCondition(parent, e -> isOfType(e, PhpTokenTypes.opQUEST));

        if (sibling == null) {
          if (parent.getParent() instanceof PhpTypeDeclaration) {
            // The modifier list is a sibling of the type declaration, not of the reference, so the
            // search climbs one level first.
            parent = parent.getParent();
          }
          addKeywordsModifierListAware(result, (PhpModifierList) getPrevSiblingByCondition(parent, PhpModifierList.INSTANCEOF));
        }
      }
    }
  }

  /**
   * True when the nearest preceding brace sibling is an opening brace; e.g. after `{` it is true,
   * after `}` or with no brace before it is false.
   */
  private static boolean isInsideBraces(PsiElement parent) {
    PsiElement sibling = PhpPsiUtil.findPrevSiblingOfAnyType(parent, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE);

    return isOfType(sibling, PhpTokenTypes.chLBRACE);
  }


  /**
   * Offers `as` after an unfinished use statement, `use` at the start of a statement in a group
   * statement where isGlobal is false, and const and function right after a top-level `use`.
   */
  private static class PhpNamespaceLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement grandParent = parent.getParent();

      // One PhpTypeDeclaration level is skipped so the statement checks below see the statement.
      if (grandParent instanceof PhpTypeDeclaration) {
        grandParent = grandParent.getParent();
      }

      if (parent instanceof ConstantReference && grandParent instanceof Statement &&
          grandParent.getFirstChild() == parent && parent.getFirstChild() == position) {
        PhpPsiElement sibling = ((Statement) grandParent).getPrevPsiSibling();

        // A use list not closed by a semicolon, e.g. `use Foo\Bar |`, lets the caret start the
        // following statement; `as` is offered once and completion stops.
        if (sibling instanceof PhpUseList && !isOfType(sibling.getLastChild(), PhpTokenTypes.opSEMICOLON)) {
          if (PhpPsiUtil.getChildOfType(sibling, PhpTokenTypes.kwAS) == null) {
            result.addElement(e(PhpTokenTypes.kwAS));
          }

          result.stopHere();
        }
        else if (grandParent.getParent() instanceof GroupStatement && !isGlobal(position)) {
          result.addElement(e(PhpTokenTypes.kwUSE));
        }
      }
      else if (parent instanceof ClassReference && PhpPsiUtil.getChildByCondition(parent, PhpNamespaceReference.INSTANCEOF) == null &&
               grandParent instanceof PhpUse && PhpPsiUtil.getChildOfType(grandParent.getParent(), CONST_FUNCTION) == null &&
               PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF) == null) {
        addAllElements(result, CONST_FUNCTION);
      }
    }
  }

  private static class PhpDoWhileLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      // The registering pattern puts the do-while two levels up; `while` is offered, with no
      // insert handler, only while the loop lacks it, and then completion stops.
      final PsiElement parent = position.getParent().getParent();

      if (PhpPsiUtil.getChildOfType(parent, PhpTokenTypes.kwWHILE) == null) {
        result.addElement(e(PhpTokenTypes.kwWHILE, null));
        result.stopHere();
      }
    }
  }

  private static class PhpForeachLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      // Climbs to the ancestor that is a direct child of the foreach, so one check serves every
      // registered depth.
      final PsiElement parent = PhpPsiUtil.getParentByCondition(position, element -> element.getParent() instanceof ForeachStatement);

      if (parent != null) {
        ForeachStatement foreachStatement = (ForeachStatement) parent.getParent();

        // Inside the parentheses, past the array expression, with no `as` yet, e.g. `foreach
        // ($items a|`, only `as` is offered.
        if (isInsideParentheses(parent) && foreachStatement.getArray() != parent &&
            PhpPsiUtil.getChildOfType(foreachStatement, PhpTokenTypes.kwAS) == null) {
          result.addElement(e(PhpTokenTypes.kwAS));
          result.stopHere();
        }
        else if (PhpPsiUtil.getChildOfType(foreachStatement, PhpTokenTypes.opCOLON) != null) {
          result.addElement(e(PhpTokenTypes.kwENDFOREACH, PhpSymbolInsertHandler.SEMICOLON));
        }
      }
    }
  }


  /**
   * Offers instanceof, and, or and xor after a complete operand. The node whose previous sibling
   * is tested is chosen first, then the kind of that sibling decides.
   */
  private static class PhpLogicalOperatorCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent().getParent();

      // A for's header parts are its direct children, so the caret's own parent is the node to
      // test.
      if (parent instanceof For) {
        parent = position.getParent();
      }

      // Inside a case, the node taken is the first ancestor that has a previous sibling, searching
      // no higher than the case.
      if (PhpPsiUtil.getParentByCondition(position, false, PhpCase.INSTANCEOF, PhpSwitch.INSTANCEOF) != null) {
        parent = PhpPsiUtil.getParentByCondition(position, false, e -> (e.getPrevSibling() != null), PhpCase.INSTANCEOF);
      }

      if (parent == null) {
        return;
      }

      final PsiElement prevSibling = PhpPsiUtil.getPrevSibling(parent, PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF, PhpPsiUtil.PSI_ERROR_ELEMENT_INSTANCEOF);

      // A previous statement without a semicolon that starts with a reference, new, logical,
      // instanceof or assignment expression, echo or return, or that is a do-while, counts as an
      // operand, e.g. `$a |`.
      if (prevSibling instanceof Statement && !isOfType(prevSibling.getLastChild(), PhpTokenTypes.opSEMICOLON)) {
        PsiElement cousin = prevSibling.getFirstChild();

        if (prevSibling instanceof DoWhile || cousin instanceof PhpReference || cousin instanceof NewExpression ||
            isOfType(cousin, PhpElementTypes.LITERAL_LOGICAL_EXPRESSION, PhpElementTypes.INSTANCEOF_EXPRESSION,
                     PhpElementTypes.ASSIGNMENT_EXPRESSION, PhpTokenTypes.kwECHO, PhpTokenTypes.kwRETURN)) {
          addKeywords(parameters, result);
        }
      }
      else if (prevSibling instanceof PhpExpression) {
        final PsiElement grandParent = parent.getParent();

        final boolean isInParenthesisedCondition = (grandParent instanceof If || grandParent instanceof ElseIf || grandParent instanceof While ||
                                                    grandParent instanceof For) && isInsideParentheses(parent);
        if (isInParenthesisedCondition || grandParent instanceof PhpCase) {
          addKeywords(parameters, result);
        }
      }
    }

    /**
     * Operators are added only when whitespace precedes the caret, so `$a|` gets none; stopHere
     * runs either way and ends completion at this point.
     */
    private static void addKeywords(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
      PsiElement prev = findPrevElement(parameters, result);

      if (prev instanceof PsiWhiteSpace) {
        result.addAllElements(Arrays.asList(
          e(PhpTokenTypes.kwINSTANCEOF),
          e(PhpTokenTypes.opLIT_AND),
          e(PhpTokenTypes.opLIT_OR),
          e(PhpTokenTypes.opLIT_XOR)
        ));
      }

      result.stopHere();
    }
  }

  /**
   * Offers statement, expression and context keywords for a bare identifier, and `new` directly
   * after throw.
   */
  private static class PhpBasicKeywordsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();
      final PsiElement grandParent = parent.getParent();

      if (parent instanceof PhpThrowExpression) {
        result.addElement(e(PhpTokenTypes.kwNEW));
      }
      else if (parent.getFirstChild() == position &&
               !isList(position) && !PhpCompletionContributor.isForeachKeyOrValue(position) && !isUseList(position) &&
               !PhpCompletionContributor.isIssetOrUnset(position) && !isGlobal(position) &&
               !(grandParent instanceof PhpBreak || grandParent instanceof PhpContinue) && !PhpCompletionContributor.inAttribute(grandParent)) {

        result.addAllElements(getExpressionKeywords(position.getProject()));

        // Parentheses around either the identifier or its parent count.
        final boolean insideParentheses = PhpCompletionContributor.isInsideParentheses(parent) ||
                                          PhpCompletionContributor.isInsideParentheses(grandParent);

        // Statement keywords are withheld wherever only an expression fits: parentheses,
        // assignments, return and yield values, argument lists and constants.
        if (!insideParentheses && !(grandParent instanceof AssignmentExpression) && !(grandParent instanceof PhpReturn) &&
            !(grandParent instanceof PhpYield) && !(grandParent instanceof ParameterList) && !(grandParent instanceof Constant)) {
          result.addAllElements(getStatementKeywords(position.getProject()));

          // The full declare statement text is added as one item with no insert handler.
          if (PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(position.getProject()) &&
              PhpAnnotatorVisitor.allowedPlaceForStrictTypesDeclareStatement(grandParent)) {
            result.addElement(LookupElementBuilder.create("declare(strict_types=1);"));
          }

          // The nearest enclosing function, searched no higher than a namespace; declared and doc
          // types are joined.
          final Function function = (Function) PhpPsiUtil.getParentByCondition(position, true, Function.INSTANCEOF, PhpNamespace.INSTANCEOF);

          if (function != null) {
            PhpType functionType = new PhpType().add(function.getDeclaredType()).add(function.getDocType());

            // Example: `function f(): ?bool` is boolean once null is filtered and is nullable, so
            // return true, return false and return null are all added.
            if (functionType.filterNull().isBoolean()) {
              result.addElement(e(RETURN_TRUE_ITEM, PhpSymbolInsertHandler.SEMICOLON));
              result.addElement(e(RETURN_FALSE_ITEM, PhpSymbolInsertHandler.SEMICOLON));
            }

            if (functionType.isNullable()) {
              result.addElement(e(RETURN_NULL_ITEM, PhpSymbolInsertHandler.SEMICOLON));
            }
          }

          // namespace is offered when the node two levels above the statement is the file or a
          // namespace without braces.
          if (grandParent instanceof Statement && grandParent.getParent() != null) {
            PsiElement ancestor = grandParent.getParent().getParent();

            if (ancestor instanceof PhpFile || (ancestor instanceof PhpNamespace && !((PhpNamespace) ancestor).isBraced())) {
              result.addElement(e(PhpTokenTypes.kwNAMESPACE));
            }
          }
        }

        addContextSensitiveKeywords(position, result, insideParentheses);
      }
    }

    /**
     * True when a multi-assignment encloses the position before any group statement is reached.
     */
    private static boolean isList(PsiElement position) {
      PsiElement element = PhpPsiUtil.getParentByCondition(position, true, MultiassignmentExpression.INSTANCEOF, GroupStatement.INSTANCEOF);

      return element != null;
    }

    /**
     * Walks every ancestor up to the root, so outer constructs also count: in an if inside a while
     * body, break and continue still appear. A function body adds yield always and static only
     * outside parentheses.
     */
    private static void addContextSensitiveKeywords(@NotNull PsiElement position, @NotNull CompletionResultSet result, boolean insideParentheses) {
      PsiElement child = position;
      PsiElement parent = position.getParent();

      for (; parent != null; child = parent, parent = parent.getParent()) {
        if (child instanceof GroupStatement) {
          if (parent instanceof For || parent instanceof ForeachStatement || parent instanceof While || parent instanceof DoWhile ||
              parent instanceof PhpCase) {
            if (!insideParentheses) {
              result.addElement(e(PhpTokenTypes.kwCONTINUE, null));
              result.addElement(e(PhpTokenTypes.kwBREAK, null));
            }
          }
          else if (parent instanceof Function) {
            if (!insideParentheses) {
              result.addElement(e(PhpTokenTypes.kwSTATIC));
            }
            result.addElement(e(PhpTokenTypes.kwYIELD, null));
          }
        }
      }
    }
  }

  /**
   * True when a use list encloses the position before any group statement is reached.
   */
  private static boolean isUseList(PsiElement position) {
    PsiElement element = PhpPsiUtil.getParentByCondition(position, true, PhpUseList.INSTANCEOF, GroupStatement.INSTANCEOF);

    return element != null;
  }

  /**
   * Offers `class` for `new |`, when the token before the caret's parent is `new` and the caret
   * does not follow a namespace separator.
   */
  private static class PhpAnonymousClassCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PsiElement parent = position.getParent();

      PsiElement sibling = getPrevSiblingIgnoreWhitespace(parent, true);

      if (isOfType(sibling, PhpTokenTypes.kwNEW) && !isNamespace(position.getPrevSibling())) {
        result.addElement(e(PhpTokenTypes.kwCLASS, null));
      }
    }
  }

  /**
   * After `as` with no visibility yet, visibility modifiers are offered with no insert handler.
   * With neither `as` nor `insteadof`, `as` is offered, and `insteadof` too when the rule has a
   * trait reference, as in `A::foo`.
   */
  private static class PhpUseClauseCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement parent = parameters.getPosition().getOriginalElement().getParent();

      if (PhpPsiUtil.getChildOfType(parent, PhpTokenTypes.kwAS) != null &&
          PhpPsiUtil.getChildOfType(parent, PhpTokenTypes.tsVISIBILITY_MODIFIERS) == null) {
        addAllElements(result, PhpTokenTypes.tsVISIBILITY_MODIFIERS, null);
      }
      else if (PhpPsiUtil.getChildOfType(parent, AS_INSTEADOF) == null) {
        result.addElement(e(PhpTokenTypes.kwAS));

        if (PhpCompletionContributor.getTraitReference((PhpTraitUseRule) parent) != null) {
          result.addElement(e(PhpTokenTypes.kwINSTEADOF));
        }
      }
    }
  }

  /**
   * Offers else and elseif after a braced if, and else, elseif and endif inside an
   * alternative-syntax if.
   */
  private static class PhpIfLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      if (position.getParent() instanceof StringLiteralExpression) {
        return;
      }

      Statement parent = (Statement) PhpPsiUtil.getParentByCondition(position, Statement.INSTANCEOF);

      if (parent != null) {
        PhpPsiElement sibling = parent.getPrevPsiSibling();
        final boolean positionIsFirstChild = position.getParent().getFirstChild() == position;

        // Right after an if with no else, with the caret starting its node; else gets no insert
        // handler.
        if (sibling instanceof If && PhpPsiUtil.getChildByCondition(sibling, Else.INSTANCEOF) == null && positionIsFirstChild) {
          result.addAllElements(Arrays.asList(e(PhpTokenTypes.kwELSE, null), k(PhpTokenTypes.kwELSEIF)));
        }
        else {
          final If ifStatement = (If) PhpPsiUtil.getParentByCondition(position, If.INSTANCEOF);

          // The colon marks the alternative syntax; there else gets a colon handler and endif is
          // offered even when an else exists.
          if (ifStatement != null && PhpPsiUtil.getChildOfType(ifStatement, PhpTokenTypes.opCOLON) != null && positionIsFirstChild) {
            if (PhpPsiUtil.getChildByCondition(ifStatement, Else.INSTANCEOF) == null) {
              result.addAllElements(Arrays
                                      .asList(e(PhpTokenTypes.kwELSE, PhpSymbolInsertHandler.COLON), k(PhpTokenTypes.kwELSEIF)));
            }
            result.addElement(e(PhpTokenTypes.kwENDIF, PhpSymbolInsertHandler.SEMICOLON));
          }
        }
      }
    }
  }

  /**
   * Inside a switch: default only if none exists, endswitch only with the colon syntax, and case
   * always.
   */
  private static class PhpSwitchLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      final PhpSwitch switchStatement = (PhpSwitch) PhpPsiUtil.getParentByCondition(position, PhpSwitch.INSTANCEOF);

      if (switchStatement != null) {
        if (switchStatement.getDefaultCase() == null) {
          result.addElement(e(PhpTokenTypes.kwDEFAULT, null));
        }

        if (PhpPsiUtil.getChildOfType(switchStatement, PhpTokenTypes.opCOLON) != null) {
          result.addElement(e(PhpTokenTypes.kwENDSWITCH, PhpSymbolInsertHandler.SEMICOLON));
        }

          result.addElement(e(PhpTokenTypes.kwCASE));
      }
    }
  }

  private static class PhpMatchExpressionLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final PhpMatchExpression matchExpression = (PhpMatchExpression) getParentByCondition(position, PhpMatchExpression.class::isInstance);

      // default is offered only when the match has no default arm, the caret's arm has a single
      // condition, the one being typed, and no `=>` precedes the caret's parent.
      if (matchExpression != null && matchExpression.getDefaultMatchArm() == null) {
        final PhpMatchArm currentArm = (PhpMatchArm) getParentByCondition(position, PhpMatchArm.class::isInstance);

        if (currentArm != null
            && currentArm.getConditions().size() == 1
            && getPrevSiblingByCondition(position.getParent(), e -> isOfType(e, PhpTokenTypes.opHASH_ARRAY)) == null) {
          result.addElement(e(PhpTokenTypes.kwDEFAULT, null));
        }
      }
    }
  }

  /**
   * Offers endwhile only for a while written with the colon syntax.
   */
  private static class PhpWhileLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final While whileStatement = (While) PhpPsiUtil.getParentByCondition(position, While.INSTANCEOF);

      if (whileStatement != null && PhpPsiUtil.getChildOfType(whileStatement, PhpTokenTypes.opCOLON) != null) {
        result.addElement(e(PhpTokenTypes.kwENDWHILE, PhpSymbolInsertHandler.SEMICOLON));
      }
    }
  }

  /**
   * Offers endfor only for a for written with the colon syntax.
   */
  private static class PhpForLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      final For forStatement = (For) PhpPsiUtil.getParentByCondition(position, For.INSTANCEOF);

      if (forStatement != null && PhpPsiUtil.getChildOfType(forStatement, PhpTokenTypes.opCOLON) != null) {
        result.addElement(e(PhpTokenTypes.kwENDFOR, PhpSymbolInsertHandler.SEMICOLON));
      }
    }
  }

  /**
   * Offers visibility modifiers and readonly for constructor parameters when property promotion is
   * supported. It reads the completion copy's position, not the original element.
   */
  private static class PhpPromotedFieldParametersKeyword extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition();
      final Project project = position.getProject();
      if (PhpLanguageFeature.PROPERTY_PROMOTION.isSupported(project)) {

        Parameter parameter = getParentByCondition(position, false, Parameter.class::isInstance);
        if (parameter != null) {
          Function function = PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
          if (function instanceof Method && ((Method) function).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
            final PsiElement prev = findPrevElement(parameters, result);
            // readonly is found by its text because it is offered as a string; both searches scan
            // siblings before the element preceding the caret.
            boolean declarationContainsReadonly = PhpPsiUtil.getPrevSiblingByCondition(prev, e -> PhpLangUtil.equals(e.getText(), "readonly")) != null;
            boolean declarationContainsVisibilityModifiers = PhpPsiUtil.getPrevSiblingByCondition(prev, e -> isOfType(e, PhpTokenTypes.tsVISIBILITY_MODIFIERS)) != null;
            if (!declarationContainsVisibilityModifiers) {
              result.addElement(e(PhpTokenTypes.kwPRIVATE));
              result.addElement(e(PhpTokenTypes.kwPROTECTED));
              result.addElement(e(PhpTokenTypes.kwPUBLIC));
            }
            if (PhpLanguageFeature.READONLY_PROPERTIES.isSupported(project) && !declarationContainsReadonly) {
              result.addElement(e("readonly"));
            }
          }
        }
      }
    }
  }

  /**
   * Inside a declare directive, offers the supported directive names; elsewhere in a declare with
   * the colon syntax, offers enddeclare.
   */
  private static class PhpDeclareLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();

      if (isOfType(position.getParent(), PhpElementTypes.DECLARE_DIRECTIVE)) {
        Project project = position.getProject();

        PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(parameters.getOriginalFile(), PhpCodeStyleSettings.class);
        // A space handler is used only when the code style asks for spaces around `=` in declare;
        // otherwise only the name is inserted.
        InsertHandler<LookupElement> insertHandler = settings.SPACE_AROUND_ASSIGNMENT_IN_DECLARE ? PhpSymbolInsertHandler.SPACE : null;

        for (String directive : getSupportedDeclareDirectives(project)) {
          result.addElement(LookupElementBuilder.create(directive).withInsertHandler(insertHandler));
        }
      } else {
        final Declare declareStatement = (Declare) PhpPsiUtil.getParentByCondition(position, Declare.INSTANCEOF);

        if (declareStatement != null && PhpPsiUtil.getChildOfType(declareStatement, PhpTokenTypes.opCOLON) != null) {
          result.addElement(e(PhpTokenTypes.kwENDDECLARE, PhpSymbolInsertHandler.SEMICOLON));
        }
      }
    }
  }

  /**
   * Includes strict_types only when scalar type hints are supported.
   */
  public static Collection<String> getSupportedDeclareDirectives(Project project) {
    return PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(project) ? ALL_DIRECTIVES : DIRECTIVES_WITHOUT_SCALARS;
  }

  /**
   * Adds one item per token, each with the default trailing-space handler.
   */
  private static void addAllElements(@NotNull CompletionResultSet result, @NotNull TokenSet tokenSet) {
    for (IElementType token : tokenSet.getTypes()) {
      result.addElement(e(token));
    }
  }

  /**
   * Same as above but with the given handler, which may be null.
   */
  private static void addAllElements(@NotNull CompletionResultSet result, @NotNull TokenSet tokenSet, @Nullable InsertHandler<LookupElement> insertHandler) {
    for (IElementType token : tokenSet.getTypes()) {
      result.addElement(e(token, insertHandler));
    }
  }

  /**
   * Keyword item whose insert handler adds a space.
   */
  @NotNull
  private static LookupElementBuilder e(@NotNull IElementType token) {
    return e(getString(token));
  }

  /**
   * Keyword item whose insertion is handled by a PhpKeywordInsertHandler for that token.
   */
  @NotNull
  private static LookupElementBuilder k(@NotNull IElementType token) {
    return e(getString(token), new PhpKeywordInsertHandler(token));
  }

  @NotNull
  private static LookupElementBuilder e(@NotNull IElementType token, @Nullable InsertHandler<LookupElement> insertHandler) {
    return e(getString(token), insertHandler);
  }

  /**
   * Adds the trailing-space handler to the plain string item.
   */
  @NotNull
  private static LookupElementBuilder e(@NotNull String keyword) {
    return e(keyword, PhpSymbolInsertHandler.SPACE);
  }

  @NotNull
  private static LookupElementBuilder e(@NotNull String keyword, @Nullable InsertHandler<LookupElement> insertHandler) {
    // Every item is shown in bold; a null handler inserts only the text.
    return LookupElementBuilder.create(keyword).withBoldness(true).withInsertHandler(insertHandler);
  }

  /**
   * Strips the suffix from the token's toString text; e.g. "if keyword" becomes "if", and text
   * without the suffix is returned unchanged.
   */
  @NotNull
  static String getString(@NotNull IElementType token) {
    final String text = token.toString();
    return text.endsWith(KEYWORD_SUFFIX) ? text.substring(0, text.length() - KEYWORD_SUFFIX.length()) : text;
  }
}

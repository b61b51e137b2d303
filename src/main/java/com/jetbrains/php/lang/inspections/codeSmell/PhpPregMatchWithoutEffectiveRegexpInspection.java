/*
 * Flags PHP 8 `preg_match` calls whose boolean result could come from `str_starts_with`,
 * `str_contains` or `str_ends_with`, and offers a fix that rewrites them. The call qualifies only
 * with exactly two arguments, a pattern literal without variables, a result used as a boolean, and
 * an injected regexp made only of plain characters, optionally led by `^` or ended by `$`. The
 * visitor runs those checks in order. `getBranch` then reads the regexp PSI, and
 * `getConversionDescriptor` picks the target function. The quick fix uses the chosen descriptor's
 * offsets to cut the delimiters and the anchor out of the literal.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UnfairTextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpNamedArgumentsWithChangedOrderInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitReplaceAssertMethodReferenceQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.List;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpTT;
import org.intellij.lang.regexp.psi.RegExpAtom;
import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.intellij.lang.regexp.psi.RegExpBranch;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpPattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPregMatchWithoutEffectiveRegexpInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        final PsiElement[] parameters = reference.getParameters();
        final ParameterList parameterList = reference.getParameterList();

        // A third argument such as the matches array, or flags, puts the call outside this
        // rewrite, so only exactly two arguments pass.
        if (parameterList == null || parameters.length != 2) {
          return;
        }

        // The lookup goes by the name "pattern" or by position 0, so calls written with named
        // arguments are found as well.
        final StringLiteralExpression pattern = ObjectUtils.tryCast(parameterList.getParameter("pattern", 0), StringLiteralExpression.class);

        // An interpolated string containing a variable has no pattern that is known statically, so
        // it is skipped.
        if (pattern == null || PsiTreeUtil.findChildOfType(pattern, Variable.class) != null) {
          return;
        }

        // The callee name is checked only after the cheaper structural tests have passed.
        if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "preg_match")) return;
        // `preg_match` returns 1, 0 or false rather than a bool, so a `str_*` call can stand in
        // for it only where the value is read as true or false.
        if (!resultIsUsedAsBoolean(reference)) {
          return;
        }

        final RegExpBranch branch = getBranch(pattern);
        if (branch == null) return;

        @Nullable PhpRegExpConversionDescriptor conversionDescriptor = getConversionDescriptor(branch);

        if (conversionDescriptor != null && reference.getNameNode() != null) {
          holder.registerProblem(
            reference,
            PhpBundle.message("inspection.message.can.be.replaced.with.str.function", conversionDescriptor.myFunctionName),
            new PhpReplaceWithStrContainsQuickFix(reference, conversionDescriptor)
          );
        }
      }
    };
  }

  /**
   * Returns a branch only when the literal has exactly one injected file, that file is a regexp,
   * and the injection covers the whole text between the delimiters. The file must also hold a
   * single pattern that spans it, with a single branch. An alternation such as `a|b` gives more
   * than one branch and so yields null.
   */
  public static @Nullable RegExpBranch getBranch(@NotNull StringLiteralExpression pattern) {
    Pair<PsiElement, TextRange> injectionInfo =
      ContainerUtil.getOnlyItem(InjectedLanguageManager.getInstance(pattern.getProject()).getInjectedPsiFiles(pattern));
    final RegExpFile injectedRegexpFile =
      injectionInfo != null ? ObjectUtils.tryCast(injectionInfo.getFirst(), RegExpFile.class) : null;
    // For the value `/abc/`, one character is stripped from each end, giving `abc`, which equals
    // the injected range. For `/abc/i` the stripped range is `abc/`, so any pattern with trailing
    // modifiers is rejected here.
    if (injectedRegexpFile == null || !isInjectedInWholeLiteralWithoutOptions(injectionInfo, pattern)) {
      return null;
    }
    RegExpPattern child = getOnlyChildOfType(injectedRegexpFile, RegExpPattern.class);
    if (child == null) return null;
    return getOnlyChildOfType(child, RegExpBranch.class);
  }

  /**
   * Any one of the three contexts is enough: a direct return from a bool function, a boolean usage
   * context, or a bool-accepting argument.
   */
  public static boolean resultIsUsedAsBoolean(FunctionReference reference) {
    return isReturningFromBooleanFunction(reference)
           || PhpBooleanUsageVisitor.isInBooleanUsageContext(reference)
           || isPassedAsBooleanArgument(reference);
  }

  /**
   * `getParentOfType` is strict, so the enclosing call found here is never the `preg_match`
   * reference itself. Every strictly resolved candidate of that enclosing call must accept bool at
   * the matching parameter.
   */
  private static boolean isPassedAsBooleanArgument(FunctionReference pregMatchInvocation) {
    final FunctionReference parentFunctionReference = PsiTreeUtil.getParentOfType(pregMatchInvocation, FunctionReference.class);
    if (parentFunctionReference == null) return false;

    PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(pregMatchInvocation);

    // A named argument is matched to its parameter by name, since its position need not match the
    // declaration order.
    if (nameIdentifier != null) {
      return ContainerUtil.all(parentFunctionReference.multiResolveStrict(Function.class), candidate -> acceptsBooleanAsNamedArgument(candidate, nameIdentifier.getText()));
    } else {
      int index = PhpCodeInsightUtil.getParameterIndex(pregMatchInvocation);
      // An index of -1 means the argument's position could not be determined, so the call is not
      // treated as a boolean use.
      if (index == -1) return false;

      return ContainerUtil.all(parentFunctionReference.multiResolveStrict(Function.class), candidate -> acceptsBooleanAtPosition(candidate, index));
    }
  }

  private static boolean acceptsBooleanAsNamedArgument(Function function, String name) {
    Parameter param = PhpConditionAlreadyCheckedInspection.findParameterByName(function, name);
    if (param == null) return false;

    // Declared and doc types are joined, so either `bool|int` in the signature or a `@param bool`
    // tag is enough to intersect BOOLEAN.
    return PhpType.intersects(PhpType.BOOLEAN, new PhpType().add(param.getDeclaredType()).add(param.getDocType()));
  }

  private static boolean acceptsBooleanAtPosition(Function function, int index) {
    Parameter[] parameters = function.getParameters();

    // An index past the declared parameters, for example index 2 on a two-parameter function, has
    // no type to check, so it counts as not boolean.
    if (parameters.length <= index) return false;

    return PhpType.intersects(PhpType.BOOLEAN, new PhpType().add(parameters[index].getDeclaredType()).add(parameters[index].getDocType()));
  }

  /**
   * Only the direct form `return preg_match(...)` counts, and the enclosing function's declared or
   * documented return type must include bool.
   */
  private static boolean isReturningFromBooleanFunction(FunctionReference reference) {
    boolean result = false;
    if (reference.getParent() instanceof PhpReturn) {
      final Function parentFunction = PsiTreeUtil.getParentOfType(reference, Function.class);

      if (parentFunction != null) {
        result = PhpType.intersects(PhpType.BOOLEAN,
                                    new PhpType().add(parentFunction.getDeclaredType()).add(parentFunction.getDocType()));
      }
    }
    return result;
  }

  /**
   * The checks run in this order: starts-with, then contains, then ends-with. For atoms `^abc` the
   * result is STR_STARTS_WITH, for `abc` it is STR_CONTAINS, and for `abc$` it is STR_ENDS_WITH.
   * `^abc$` gives null, because each rule rejects the other anchor as a non-simple atom.
   */
  private static @Nullable PhpRegExpConversionDescriptor getConversionDescriptor(RegExpBranch branch) {
    List<RegExpAtom> atoms = Arrays.asList(branch.getAtoms());
    // The size check keeps a lone `^` out of this rule; it then fails the other two rules as well.
    if (atoms.size() > 1 && isLineStart(atoms.get(0)) && atoms.stream().skip(1L).allMatch(PhpPregMatchWithoutEffectiveRegexpInspection::isSimpleCharacter)) {
      return PhpRegExpConversionDescriptor.STR_STARTS_WITH;
    }
    if (ContainerUtil.and(atoms, atom -> isSimpleCharacter(atom))) {
      return PhpRegExpConversionDescriptor.STR_CONTAINS;
    }
    if (atoms.size() > 1 && isLineEnd(atoms.get(atoms.size() - 1)) &&
        atoms.stream().limit(atoms.size() - 1).allMatch(PhpPregMatchWithoutEffectiveRegexpInspection :: isSimpleCharacter)) {
      return PhpRegExpConversionDescriptor.STR_ENDS_WITH;
    }
    return null;
  }

  public static boolean isLineStart(RegExpAtom atom) {
    return atom instanceof RegExpBoundary && ((RegExpBoundary)atom).getType() == RegExpBoundary.Type.LINE_START;
  }
  public static boolean isLineEnd(RegExpAtom atom) {
    return atom instanceof RegExpBoundary && ((RegExpBoundary)atom).getType() == RegExpBoundary.Type.LINE_END;
  }
  /**
   * Quantified or grouped atoms are not RegExpChar. A character whose first token has a type other
   * than CHARACTER, such as an escape sequence, is rejected too.
   */
  static boolean isSimpleCharacter(RegExpAtom atom) {
    return atom instanceof RegExpChar && PhpPsiUtil.isOfType(atom.getNode().getFirstChildNode(), RegExpTT.CHARACTER);
  }

  /**
   * Besides needing one child of the requested class, the method requires that child to cover the
   * parent's full text range, so a parent with extra text around the child yields null.
   */
  public static @Nullable <T extends PsiElement> T getOnlyChildOfType(PsiElement parent, Class<T> clazz) {
    PsiElement[] children = parent.getChildren();
    if (children.length != 1 || !clazz.isInstance(children[0])) return null;
    if (!children[0].getTextRange().equals(parent.getTextRange())) return null;
    return clazz.cast(children[0]);
  }

  private static boolean isInjectedInWholeLiteralWithoutOptions(Pair<PsiElement, TextRange> injectedLanguage, StringLiteralExpression pattern) {
    return injectedLanguage.getSecond().equals(getRegexpPatternRange(pattern));
  }

  // Literal value range without the regexp delimiters
  private static @NotNull UnfairTextRange getRegexpPatternRange(StringLiteralExpression pattern) {
    TextRange valueRange = pattern.getValueRange();
    // This matches the injection range only when a single delimiter character sits at each end and
    // nothing, such as modifiers, follows the closing one.
    return new UnfairTextRange(valueRange.getStartOffset() + 1, valueRange.getEndOffset() - 1);
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The three `str_*` functions the fix produces exist only from PHP 8.0.
    return PhpLanguageLevel.PHP800;
  }

  /**
   * Holds the descriptor chosen at registration, so the text shown and the rewrite both use the
   * same target function.
   */
  private static class PhpReplaceWithStrContainsQuickFix extends LocalQuickFixOnPsiElement {

    private final PhpRegExpConversionDescriptor myDescriptor;

    private PhpReplaceWithStrContainsQuickFix(FunctionReference reference, PhpRegExpConversionDescriptor descriptor) {
      super(reference);
      myDescriptor = descriptor;
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(
      @NotNull Project project,
      @NotNull PsiFile file,
      @NotNull PsiElement functionCall,
      @NotNull PsiElement endElement
    ) {

      // The start element is the `preg_match` reference passed to `super` when the problem was
      // registered.
      final FunctionReference arraySearchCall = (FunctionReference)functionCall;
      final ParameterList parameterList = arraySearchCall.getParameterList();

      if (parameterList == null) return;

      // Sorting the named arguments into declared order and then dropping their names makes index
      // 0 the pattern and index 1 the subject. This holds even for `preg_match(subject: $s,
      // pattern: '/a/')`.
      PhpNamedArgumentsWithChangedOrderInspection.sortNamedArguments(project, parameterList);
      PhpUnitReplaceAssertMethodReferenceQuickFix.dropNameIdentifiers(parameterList);

      PsiElement checkee = parameterList.getParameter(1);

      if (checkee == null) return;

      // For example, `preg_match('/^abc/', $s)` with STR_STARTS_WITH becomes `str_starts_with($s,
      // 'abc')`: the subject comes first and the trimmed literal second.
      String functionReferenceText = String.format("%s(%s, %s)",
                                                   myDescriptor.myFunctionName,
                                                   checkee.getText(),
                                                   composeStringWithoutRegexpBoundaries(ObjectUtils.tryCast(parameterList.getParameter(0), StringLiteralExpression.class)));

      arraySearchCall.replace(PhpPsiElementFactory.createFunctionReference(project, functionReferenceText));
    }

    private String composeStringWithoutRegexpBoundaries(@Nullable StringLiteralExpression parameter) {
      assert parameter != null;
      // The extraction range is relative to the literal's own text, so the substring is taken from
      // `parameter.getText()` and then wrapped in the text of the literal's first and last
      // children.
      TextRange range = myDescriptor.getValueRangeToExtract(parameter.getValueRange());
      return parameter.getFirstChild().getText() + range.substring(parameter.getText()) + parameter.getLastChild().getText();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.str.function.call", myDescriptor.myFunctionName);
    }
  }

  /**
   * Each constant pairs a PHP function name with the offsets that cut the delimiters, and any
   * anchor, out of the literal's value range.
   */
  private static abstract class PhpRegExpConversionDescriptor {
    final static PhpRegExpConversionDescriptor STR_STARTS_WITH = new PhpRegExpConversionDescriptor("str_starts_with") {
      @Override
      protected TextRange getValueRangeToExtract(TextRange patternValueRange) {
        // The value `/^abc/` loses the delimiter and `^` at the start (+2) and the closing
        // delimiter at the end (-1), leaving `abc`.
        return new UnfairTextRange(patternValueRange.getStartOffset() + 2, patternValueRange.getEndOffset() - 1);
      }
    };

    private final static PhpRegExpConversionDescriptor STR_CONTAINS = new PhpRegExpConversionDescriptor("str_contains") {
      @Override
      protected TextRange getValueRangeToExtract(TextRange patternValueRange) {
        // The value `/abc/` loses just the two delimiters, leaving `abc`.
        return new UnfairTextRange(patternValueRange.getStartOffset() + 1, patternValueRange.getEndOffset() - 1);
      }
    };

    private final static PhpRegExpConversionDescriptor STR_ENDS_WITH = new PhpRegExpConversionDescriptor("str_ends_with") {
      @Override
      protected TextRange getValueRangeToExtract(TextRange patternValueRange) {
        // The value `/abc$/` loses the opening delimiter (+1), and both `$` and the closing
        // delimiter (-2), leaving `abc`.
        return new UnfairTextRange(patternValueRange.getStartOffset() + 1, patternValueRange.getEndOffset() - 2);
      }
    };

    private final String myFunctionName;

    private PhpRegExpConversionDescriptor(String functionName) {
      myFunctionName = functionName;
    }

    protected abstract TextRange getValueRangeToExtract(TextRange patternValueRange);
  }
}

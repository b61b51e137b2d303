/*
 * Wraps a block code fragment with its input and output variable sets and ranks it as an
 * extraction candidate. score adds a length bonus, penalties for inputs and for several outputs,
 * and bonuses when the fragment starts or ends at a natural boundary such as a brace, a blank
 * line, a comment or a comment that yields a name. compareTo orders candidates by descending
 * score, so sorting puts the best first.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpExtractMethodCandidate extends PhpExtractMethodBlockCodeFragment implements Comparable<PhpExtractMethodCandidate> {
  private final PhpExtractMethodBlockCodeFragment myFragment;
  /**
   * Fragment length in characters beyond which the length bonus stops growing.
   */
  public static final int CANDIDATE_LENGTH = 3000;
  /**
   * Inputs beyond this count add no further penalty.
   */
  public static final int NUMBER_OF_PARAMETERS_THRESHOLD = 4;

  @NotNull private final Set<PhpPsiElement> myOutputVariables;
  @NotNull private final Set<PhpPsiElement> myInputVariables;

  public PhpExtractMethodBlockCodeFragment getFragment() {
    return myFragment;
  }

  public PhpExtractMethodCandidate(PhpExtractMethodBlockCodeFragment fragment, @NotNull Set<PhpPsiElement> inputVariables,
                                   @NotNull Set<PhpPsiElement> outputVariables) {
    // The same start, end and scope holder go to the superclass so this candidate can itself be
    // passed where a fragment is expected, while myFragment keeps the original for offsets.
    super(fragment.getStartStatement(), fragment.getEndStatement(), fragment.getScopeHolder());
    myFragment = fragment;
    myOutputVariables = outputVariables;
    myInputVariables = inputVariables;
  }

  @NotNull
  public Set<PhpPsiElement> getInputVariables() {
    return myInputVariables;
  }

  @NotNull
  public Set<PhpPsiElement> getOutputVariables() {
    return myOutputVariables;
  }

  public double score() {
    return lengthScore() + inputVariablesScore() + outputVariablesScore() + whiteSpaceAndCommentScore();
  }

  private double lengthScore() {
    // Character span capped at 3000 and scaled by 0.001, so the bonus ranges up to 3.0; a
    // 1200-character fragment scores 1.2.
    return Math.min(myFragment.getEndOffset() - myFragment.getStartOffset(), CANDIDATE_LENGTH) * 0.001;
  }

  private int inputVariablesScore() {
    // Each input costs one point up to four: two inputs give -2, seven give -4.
    return -Math.min(myInputVariables.size(), NUMBER_OF_PARAMETERS_THRESHOLD);
  }

  private int outputVariablesScore() {
    // Zero or one output is free, since it can be a return value; from two up the whole count is
    // subtracted, so two outputs give -2, not -1.
    return -(myOutputVariables.size() < 2 ? 0 : myOutputVariables.size());
  }

  public double whiteSpaceAndCommentScore() {
    return fragmentStartScore() + fragmentEndScore();
  }

  public double fragmentEndScore() {
    PsiElement nextSiblingIgnoreWhitespace = PhpPsiUtil.getNextSiblingIgnoreWhitespace(getEndStatement(), true);
    if (nextSiblingIgnoreWhitespace instanceof PsiComment) {
      return 1;
    }
    else if (PhpPsiUtil.isOfType(nextSiblingIgnoreWhitespace, PhpTokenTypes.chRBRACE) || isMultiLineBreak(getEndStatement().getNextSibling())) {
      return 0.5;
    }
    return 0;
  }

  public double fragmentStartScore() {
    PsiElement prevSiblingIgnoreWhitespace = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(getStartStatement(), true);
    // One point for starting right after an opening brace or a blank line, plus three when
    // getNameByComment returns a non-null name, which outweighs the whole length bonus.
    return (PhpPsiUtil.isOfType(prevSiblingIgnoreWhitespace, PhpTokenTypes.chLBRACE) ||
            isMultiLineBreak(getStartStatement().getPrevSibling()) ? 1 : 0) +
           (getNameByComment() != null ? 3 : 0);
  }

  private static boolean isMultiLineBreak(PsiElement element) {
    if (element instanceof PsiWhiteSpace) {
      String whiteSpaceText = element.getText();
      // Splitting whitespace such as "\n\n    " on line-break characters gives "", "" and "    ",
      // three parts, which marks at least one empty line; a single break with indentation yields
      // only two.
      return whiteSpaceText.split("[\n\r]").length > 2;
    }
    return false;
  }

  // Higher score sorts first.
  @Override
  public int compareTo(@NotNull PhpExtractMethodCandidate o) {
    // The argument order is swapped so a higher score compares as smaller; scores are recomputed
    // on every comparison.
    return Double.compare(o.score(), score());
  }
}

/*
 * Reports PHP functions and methods whose return points disagree: bare return statements in a body
 * that also returns values, and bodies whose end can be reached without a return although the
 * function returns values or declares a return type or a @return tag. analyzeScope sorts the
 * declared type into generator, probably generator, void or other. It then walks the control flow
 * graph backwards from the exit point, collecting returns with and without a value and noting
 * whether execution falls off the end or reaches a yield. Those collected facts decide which
 * problems are registered and where. The public ALLOW_RETURN_NULL_IN_VOID flag, edited through the
 * nested options panel, decides whether a returned null counts as a returned value.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpCustomExitPointRegistry;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInconsistentReturnPointsInspection extends PhpInspection {

  /**
   * A declared type intersecting this marks a real generator, so reaching the end without a yield
   * is the only fall-through case reported for it.
   */
  public static final PhpType GENERATOR_TYPE = new PhpType().add("\\Generator");
  /**
   * Iterator-like types and a plain mixed type may or may not be generators, so a yield found on a
   * path excuses falling off the end.
   */
  public static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType().add("\\Iterator").add("\\Traversable").add("\\iterable");

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Both plain functions and methods go through the same analysis.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        analyzeScope(function, holder);
      }

      @Override
      public void visitPhpMethod(Method method) {
        analyzeScope(method, holder);
      }
    };
  }

  private void analyzeScope(final @NotNull Function function, final @NotNull ProblemsHolder holder) {
    // The three flags are exclusive in this order, so a void check only happens when neither
    // generator test matched.
    final PhpType declaredType = FunctionImpl.getDeclaredType(function);
    final boolean isGenerator = PhpType.intersects(GENERATOR_TYPE, declaredType);
    final boolean isProbablyGenerator = !isGenerator && isProbablyGenerator(declaredType);
    final boolean isVoid = !isGenerator && !isProbablyGenerator && PhpType.intersects(PhpType.VOID, declaredType);
    final Ref<Boolean> yieldIsPresent = new Ref<Boolean>(false);
    final Ref<Boolean> canExitWithoutReturnRef = new Ref<Boolean>(false);
    final List<PhpReturn> returnWithoutArgument = new SmartList<>();
    final List<PsiElement> returnWithArgument = new SmartList<PsiElement>();

    final PhpControlFlow flow = PhpCustomExitPointRegistry.getControlFlow(function);
    // The processor methods return false when the walk should stop at an instruction, as
    // getPredecessorReturnStatement shows by stopping once it finds a return.
    PhpControlFlowUtil.processPredecessors(flow.getExitPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        // entry point instruction doesn't have a statement
        // actually if statement is absent (without body) this also has to result to an error
        if (!isVoid) {
          // Reaching the entry point means some path runs from entry to exit with no statement or
          // return, as in an empty body.
          canExitWithoutReturnRef.set(true);
        }
        return false;
      }

      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        // A statement directly before the exit is code that falls off the end; the predecessor
        // check ignores statements nothing can reach.
        if (!isVoid && instruction.getPredecessors().size() > 0) {
          if (isSkippedStatement(instruction.getStatement())) {
            // A break does not end the function, so the walk keeps going back past it.
            return true;
          }

          if ((isGenerator || isProbablyGenerator) && containsYield(instruction.getStatement())) {
            yieldIsPresent.set(true);
            // A yield on this path makes a generator valid without a return, so the path stops
            // counting as a fall-through.
            return false;
          }
          canExitWithoutReturnRef.set(true);
        }

        // Non-generators stop at the first statement on each path; generator-like functions keep
        // walking back until a yield has been seen.
        return (isGenerator || isProbablyGenerator) && !yieldIsPresent.get();
      }

      private boolean isSkippedStatement(@NotNull Statement statement) {
        return statement instanceof PhpBreak;
      }

      private boolean containsYield(@NotNull Statement statement) {
        final Ref<Boolean> result = Ref.create(false);
        // The walk does not enter GroupStatement nodes, so $x = yield 1; counts but a yield inside
        // a nested braced block does not.
        statement.accept(new PsiRecursiveElementWalkingVisitor() {
          @Override
          public void visitElement(@NotNull PsiElement element) {
            if (element instanceof PhpYield) {
              result.set(true);
              stopWalking();
            }
            else if (!(element instanceof GroupStatement)) {
              super.visitElement(element);
            }
          }
        });
        return result.get();
      }

      @Override
      public boolean stopTraverseOnThrowInterruptingInstruction() {
        return true;
      }

      @Override
      public boolean processCatchConditionInstruction(PhpCatchConditionInstruction instruction) {
        return instruction.getResult();
      }

      @Override
      public boolean processInterruptScriptInstruction(PhpInterruptScriptInstruction instruction) {
        // Paths that end the script are not followed back, so the code before them never counts as
        // falling off the end.
        return false;
      }

      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        PsiElement argument = instruction.getArgument();
        if (argument != null) {
          // With the option on, return null; is left out of both lists, so it neither triggers the
          // bare-return problem nor counts as a returned value.
          if (!ALLOW_RETURN_NULL_IN_VOID || !PhpCodeInsightUtil.isNull(argument)) {
            returnWithArgument.add(argument);
          }
        }
        else if (!isVoid) {
          // The return instruction carries no PSI, so the nearest PhpReturn statement before it is
          // looked up to have an element to highlight.
          PhpReturn phpReturn = getPredecessorReturnStatement(instruction);
          if(phpReturn != null) {
            returnWithoutArgument.add(phpReturn);
          }
        }

        // Only declared generators keep walking past a return, to find out whether a yield
        // precedes it.
        return isGenerator;
      }

      @Nullable
      public PhpReturn getPredecessorReturnStatement(final PhpReturnInstruction instruction) {
        final Ref<PhpReturn> phpReturn = new Ref<PhpReturn>(null);
        PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processStatementInstruction(PhpStatementInstruction instruction) {
            Statement statement = instruction.getStatement();
            if (statement instanceof PhpReturn) {
              phpReturn.set((PhpReturn) statement);
              return false;
            }
            return true;
          }
        });
        return phpReturn.get();
      }
    });

    // Bare returns are only flagged when some other return in the same body yields a value.
    if (returnWithArgument.size() > 0) {
      for (PhpReturn phpReturn : returnWithoutArgument) {
        holder.registerProblem(phpReturn, getPROBLEM_2(), getSeverity(function));
      }
    }

    // Flagged when the function returns values or declares a type or @return tag, and either it
    // can fall off the end as a non-generator or as a probable generator with no yield, or it is a
    // declared generator with no yield and no returned value of a generator type.
    if ((returnWithArgument.size() > 0 || function.getTypeDeclaration() != null || getReturnTag(function) != null) &&
        (canExitWithoutReturnRef.get() &&
         ((!isGenerator && !isProbablyGenerator) || (isProbablyGenerator && !yieldIsPresent.get())) ||
         (isGenerator && !yieldIsPresent.get() && !returnsGeneratorOrProbablyReturnsGenerator(returnWithArgument)))) {
      final PsiElement rBrace = getClosingBrace(function);
      if (rBrace != null) {
        // The yield-specific message is used only for declared generators, not for probable ones.
        holder.registerProblem(rBrace, !isGenerator ? getPROBLEM_1() : getPROBLEM_1_YIELD(), getSeverity(function));
      }
    }
  }

  /**
   * Returns the last } of the first braced body, or null when there is no body, as for an abstract
   * method, in which case no end-of-body problem is shown.
   */
  public static @Nullable PsiElement getClosingBrace(@NotNull Function function) {
    final GroupStatement groupStatement = PsiTreeUtil.getChildOfType(function, GroupStatement.class);
    final ASTNode rBrace = groupStatement != null ? PhpPsiUtil.getLastChildByType(groupStatement.getNode(), PhpTokenTypes.chRBRACE) : null;

    return rBrace != null ? rBrace.getPsi() : null;
  }

  private static @NotNull ProblemHighlightType getSeverity(@NotNull Function function) {
    // Functions with a declared type get hard errors; others get the default severity.
    return function.getDeclaredType().isEmpty() ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : ProblemHighlightType.ERROR;
  }

  public static boolean isProbablyGenerator(PhpType declaredType) {
    return PhpType.intersects(PROBABLY_GENERATOR_TYPE, declaredType) || PhpType.MIXED.equals(declaredType);
  }

  private static @Nullable PhpDocReturnTag getReturnTag(@NotNull Function function) {
    PhpDocComment docComment = function.getDocComment();
    return docComment != null ? docComment.getReturnTag() : null;
  }

  /**
   * Only typed arguments are checked, with global types resolved in the project of the first
   * argument; an empty list gives false, so a generator with neither yield nor returned value is
   * flagged.
   */
  private static boolean returnsGeneratorOrProbablyReturnsGenerator(@NotNull List<PsiElement> returnWithArgument) {
    if (returnWithArgument.isEmpty()) {
      return false;
    }
    Project project = returnWithArgument.get(0).getProject();
    return returnWithArgument
      .stream()
      .filter(PhpTypedElement.class::isInstance)
      .map(PhpTypedElement.class::cast)
      .map(PhpTypedElement::getType)
      .anyMatch(type -> PhpType.intersectsGlobal(project, GENERATOR_TYPE, type) ||
                        isProbablyGenerator(type.global(project)));
  }

  /**
   * Defaults to true; the options panel writes it directly through its change listener.
   */
  public boolean ALLOW_RETURN_NULL_IN_VOID = true;

  /**
   * Inner, not static, so the checkbox reads and writes the flag of the inspection instance that
   * created it.
   */
  public class OptionsPanel {
    private JPanel myMainPanel;
    private JBCheckBox myAllowReturnNullInVoidCheckBox;

    public OptionsPanel() {
      setupUI();

      myAllowReturnNullInVoidCheckBox.setSelected(ALLOW_RETURN_NULL_IN_VOID);
      // Keeps the flag in step with the checkbox on every state change, with no separate apply
      // step.
      myAllowReturnNullInVoidCheckBox.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          ALLOW_RETURN_NULL_IN_VOID = myAllowReturnNullInVoidCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myMainPanel;
    }

    private void setupUI() {
      myMainPanel = new JPanel();
      // Two rows in one column: the checkbox sits in row 0 and a vertically growing spacer in row
      // 1 keeps it at the top.
      myMainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myAllowReturnNullInVoidCheckBox = new JBCheckBox();
      // The label comes from the PHP message bundle and may hold an & mnemonic marker that
      // loadButtonText removes.
      loadButtonText(myAllowReturnNullInVoidCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.inconsistent.return.points.option.treat.return"));
      myMainPanel.add(myAllowReturnNullInVoidCheckBox,
                      new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                          GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0,
                                          false));
      final Spacer spacer1 = new Spacer();
      myMainPanel.add(spacer1,
                      new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                          GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                          null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return myMainPanel;
    }

    // A single '&' marks the mnemonic character; '&&' stands for a literal ampersand.
    private void loadButtonText(AbstractButton button, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      // For "Save && &Exit" the doubled & gives a literal "&", the single & before E sets mnemonic
      // 'E' at index 7, and the text shown is "Save & Exit".
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) {
            // A lone trailing & is dropped rather than shown.
            break;
          }
          // Only the first single & sets the mnemonic; later single & markers are simply removed.
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      button.setText(result.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  @Override
  public JComponent createOptionsPanel() {
    // Each call builds a fresh panel bound to this inspection instance.
    return new OptionsPanel().getComponent();
  }

  @InspectionMessage
  private static String getPROBLEM_1() {
    // Text for the problem placed on the closing brace when the end of the body can be reached
    // without a return.
    return PhpBundle.message("inspection.inconsistent.return.points.problem1");
  }

  @InspectionMessage
  private static String getPROBLEM_1_YIELD() {
    // Closing-brace text used instead of the message above when the function is a declared
    // generator.
    return PhpBundle.message("inspection.inconsistent.return.points.problem1.yield");
  }

  @InspectionMessage
  private static String getPROBLEM_2() {
    // Text for each bare return in a body that also returns values.
    return PhpBundle.message("inspection.inconsistent.return.points.problem2");
  }
}

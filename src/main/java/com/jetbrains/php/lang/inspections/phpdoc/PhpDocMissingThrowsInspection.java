/*
 * Reports PHP functions and methods whose doc comment lacks a @throws entry for an exception the
 * body can throw, and offers quick fixes for it. The visitor takes each function's doc comment,
 * asks the exception analyzer for thrown types, and drops those a documented type can convert
 * from. It then highlights either the last @throws tag or the comment's default ranges. The public
 * SKIP_ON_EMPTY_PHPDOC flag is shared by the visitor and the options panel, whose checkbox writes
 * it back on every change. A nested fix appends a missing type to the existing last @throws tag.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil;
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer;
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService;
import com.jetbrains.php.lang.inspections.probablyBug.PhpUnhandledExceptionInspectionKt;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddThrowsTagQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDocMissingThrowsInspection extends PhpInspection {
  private static final LocalQuickFix[] UPDATE_PHP_DOC_QUICK_FIX = new LocalQuickFix[]{PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX};

  public boolean SKIP_ON_EMPTY_PHPDOC = true;

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function function) {
        PhpDocComment docComment = function.getDocComment();
        // Functions without a doc comment are skipped, as are comments that hasOnlyNoInspectionTag
        // accepts.
        if (docComment == null || PhpDocUtil.hasOnlyNoInspectionTag(docComment)) {
          return;
        }
        if (SKIP_ON_EMPTY_PHPDOC &&
            docComment.getReturnTag() == null && docComment.getParamTags().isEmpty() &&
            !PhpDocUtil.hasDocTagWithName(docComment, "@throws")) {
          return;
        }
        Collection<PhpType> undocumentedExceptions = getAllUndocumentedExceptions(function);
        if (!undocumentedExceptions.isEmpty()) {
          PhpDocTag lastThrowTag = getLastThrowTag(docComment);
          LocalQuickFix[] fixes = getFixes(undocumentedExceptions, lastThrowTag, isOnTheFly);
          // With an existing @throws tag, only that tag's range (relative to the comment) is
          // flagged, once; otherwise one problem is registered per range from
          // getRangesToHighlight, each with the same fix array.
          Collection<TextRange> rangesToHighlight =
            (lastThrowTag != null ? Collections.singleton(lastThrowTag.getTextRangeInParent()) : PhpDocUtil.getRangesToHighlight(docComment));
          for (TextRange range : rangesToHighlight) {
            holder.registerProblem(docComment, range, getMessage(), fixes);
          }
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
        // Methods go through exactly the same check as plain functions.
        visitPhpFunction(method);
      }
    };
  }

  @NotNull
  public static Collection<PhpType> getAllUndocumentedExceptions(Function function) {
    // map2Set keeps only each item's type and collapses duplicates, so two throw sites of the same
    // type count as one undocumented exception.
    Collection<PhpType> thrownExceptions = ContainerUtil.map2Set(getExceptionClasses(function), item -> item.first);
    return getUndocumentedExceptions(thrownExceptions, function)
      .collect(Collectors.toList());
  }

  @NotNull
  public static Collection<PhpExceptionAnalysisService.PhpThrownExceptionItem> getExceptionClasses(@NotNull Function function) {
    Set<PhpExceptionAnalysisService.PhpThrownExceptionItem> exceptions =
      PhpThrownExceptionsAnalyzer.getExceptionClasses(function, null, null, true, false);
    // Callers get this filtered collection rather than the analyzer's raw set.
    return PhpUnhandledExceptionInspectionKt.filterOutPhpUnitExpectedTypes(function, exceptions);
  }

  private static PhpDocTag getLastThrowTag(PhpDocComment docComment) {
    // getLastElement yields null for an empty array, so null here means the comment has no @throws
    // tag at all.
    return ArrayUtil.getLastElement(docComment.getTagElementsByName("@throws"));
  }

  private static LocalQuickFix[] getFixes(Collection<PhpType> undocumentedExceptions, PhpDocTag lastThrowTag, final boolean isOnTheFly) {
    List<LocalQuickFix> fixes = new ArrayList<>();
    // Only a single missing type gets the targeted fixes, such as a new @throws tag or appending
    // to the last existing one; with two missing types, only the general doc update is offered
    // (plus the cause finder in the editor).
    if (undocumentedExceptions.size() == 1) {
      PhpType undocumentedException = undocumentedExceptions.iterator().next();
      fixes.add(new PhpAddThrowsTagQuickFix(undocumentedException));
      fixes.add(PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX);
      if (lastThrowTag != null) {
        fixes.add(new PhpAddToExistingThrowsTagQuickFix(undocumentedException));
      }
    }
    else {
      fixes.add(PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX);
    }
    // The cause-finding fix is added only for on-the-fly (editor) highlighting, not for batch
    // runs.
    if (isOnTheFly) {
      fixes.add(PhpFindCauseOfExceptionsQuickFix.INSTANCE);
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  @NotNull
  public static Stream<PhpType> getUndocumentedExceptions(@NotNull final Collection<PhpType> thrownExceptions,
                                                          @NotNull final Function function) {
    final PhpDocComment comment = function.getDocComment();
    if (comment == null) {
      // With no doc comment, every thrown type counts as undocumented.
      return thrownExceptions.stream();
    }
    final Set<PhpType> docExceptions = getDocExceptions(function, comment);
    return getUndocumentedExceptions(thrownExceptions, function, docExceptions);
  }

  @NotNull
  public static Stream<PhpType> getUndocumentedExceptions(@NotNull final Collection<PhpType> thrownExceptions,
                                                          @NotNull final Function function,
                                                          @NotNull final Collection<PhpType> docExceptions) {
    // Nothing documented means every thrown type is undocumented, and no empty union has to be
    // built.
    if (docExceptions.isEmpty()) {
      return thrownExceptions.stream();
    }

    // Documented types are made location-aware for this function and merged into one union, so a
    // thrown type passes if any member can take it.
    PhpType docException = docExceptions
      .stream()
      .map(type -> type.globalLocationAware(function))
      .reduce(new PhpType(), (a, b) -> a.add(b));

    PhpIndex index = PhpIndex.getInstance(function.getProject());
    // isConvertibleFrom gets the project index, so a thrown subclass of a documented class can
    // count as documented; the returned stream is lazy and filters only when consumed.
    return StreamEx.of(thrownExceptions).filter(thrownException -> !docException.isConvertibleFrom(thrownException, index));
  }

  static Set<PhpType> getDocExceptions(@NotNull final Function function, final PhpDocComment comment) {
    // @throws tags are gathered with inheritance taken into account, while @expectedException tags
    // come only from this comment; the result is the set of their types.
    return StreamEx.of(
      PhpDocUtil.collectTagsConsideringInheritance(function, "@throws"))
      .append(comment.getTagElementsByName("@expectedException"))
      .map(PhpTypedElement::getType)
      .toSet();
  }

  @Override
  public JComponent createOptionsPanel(){
    return new OptionsPanel().getComponent();
  }

  private final class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox mySkipOnEmpty;
    private JPanel myLinkPanel;

    /**
     * Runs first in the setup so myLinkPanel exists before it is added to the second grid row.
     */
    private void createUIComponents() {
      myLinkPanel = PhpInspectionsUtil.createPanelWithSettingsLink(PhpBundle.message("exception.analysis.settings.path"),
                                                                   PhpProjectConfigurable.class,
                                                                   PhpProjectConfigurable::new,
                                                                   PhpProjectConfigurable::openAnalysisTab);
    }

    private OptionsPanel() {
      $$$setupUI$$$();
      // The setup leaves the checkbox ticked, so it is synced here to the current field value; the
      // listener then writes every model change straight into this inspection's field.
      mySkipOnEmpty.setSelected(SKIP_ON_EMPTY_PHPDOC);
      mySkipOnEmpty.getModel().addChangeListener(e -> SKIP_ON_EMPTY_PHPDOC = mySkipOnEmpty.isSelected());
    }

    private JPanel getComponent() {
      return myOptionsPanel;
    }

    private void $$$setupUI$$$() {
      createUIComponents();
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      // Two rows and one column: the skip checkbox goes in row 0, the settings link panel in row
      // 1.
      panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      JBCheckBox checkBox = new JBCheckBox();
      mySkipOnEmpty = checkBox;
      checkBox.setSelected(true);
      $$$loadButtonText$$$(checkBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.doc.throws.option.skip.on.empty.phpdoc"));
      panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
      panel.add(myLinkPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    // The first single '&' marks the mnemonic character; "&&" stands for a literal '&'.
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // Skips the '&' and looks at the next character. For example, "Save &As" appends "Save "
          // (length 5), then takes 'A' as the mnemonic at index 5 and shows "Save As".
          i++;
          if (i == text.length()) {
            // A trailing single '&' has nothing after it and is dropped.
            break;
          }
          // Only the first single '&' sets the mnemonic; "A&&B" appends the second '&' as text,
          // giving "A&B" with no mnemonic.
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

  @InspectionMessage
  private static String getMessage() {
    return PhpBundle.message("inspection.doc.throws.problem");
  }

  private static final class PhpAddToExistingThrowsTagQuickFix implements LocalQuickFix {
    private final PhpType myException;
    private final String myExceptionName;

    private PhpAddToExistingThrowsTagQuickFix(PhpType exception) {
      myException = exception;
      // The short name of the type's text is shown in the fix's family name.
      myExceptionName = PhpLangUtil.toShortName(myException.toString());
    }

    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("php.add.exception", myExceptionName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Searches from the problem's start element up to the enclosing doc comment; the fix
      // silently does nothing if none, or no @throws tag, is found.
      PhpDocComment comment = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpDocComment.INSTANCEOF);
      if (comment == null) {
        return;
      }
      PhpDocTag lastThrowTag = getLastThrowTag(comment);
      if (lastThrowTag == null) {
        return;
      }
      // The last type child of the tag is the anchor: for "@throws A|B" this is B, and the steps
      // below turn it into "A|B|C".
      PhpDocType lastPhpDocType = ContainerUtil.getLastItem(PhpPsiUtil.getChildren(lastThrowTag, PhpDocType.INSTANCEOF));
      if (lastPhpDocType == null) {
        return;
      }
      // The pipe is inserted first, and its returned in-tree element anchors the second insert, so
      // the new type lands after the pipe.
      PsiElement addedPipe = lastThrowTag.addAfter(createDocPipe(project), lastPhpDocType);
      lastThrowTag.addAfter(createDocType(project, comment), addedPipe);
    }

    @NotNull
    private PsiElement createDocPipe(@NotNull Project project) {
      // Parses a throwaway comment holding a union type only to obtain a real pipe token element.
      return PhpPsiElementFactory.createPhpDocTag(project, "<?php /** @var string|int $f */ $f;").getNode().
        findChildByType(PhpDocTokenTypes.DOC_PIPE).getPsi();
    }

    @NotNull
    private PsiElement createDocType(@NotNull Project project, PhpDocComment comment) {
      PhpAddThrowsTagQuickFix fix = new PhpAddThrowsTagQuickFix(myException);
      // Builds a tag through PhpAddThrowsTagQuickFix for the same exception and takes its type
      // child, so the appended type is written as a new tag would write it; requireNonNull throws
      // if that tag has no type child.
      return Objects.requireNonNull(PhpPsiUtil.getChildByCondition(fix.getTag(project, fix.getOwner(comment), comment), PhpDocType.INSTANCEOF));
    }
  }
}

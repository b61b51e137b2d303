/*
 * Generates accessor methods for fields of the PHP class at the caret. invoke collects the class's
 * own non-constant fields that the subclass accepts, lets the user pick some in a member chooser
 * (or takes all of them when headless), then in one write action builds text from each accessor's
 * doc comment and method and inserts it after a class member near the caret. After inserting, it
 * reformats the text, commits the document and imports the class references found in the fields'
 * doc comments into the new doc comments. Subclasses supply the accessors, the field filter, the
 * error text and which chooser options appear; the fluent-setters choice is stored on the handler
 * by each chooseMembers call.
 */
package com.jetbrains.php.lang.actions.generation;

import com.intellij.application.options.CodeStyle;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.ide.util.MemberChooser;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.actions.PhpNamedElementNode;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.formatter.ui.PhpCodeStyleConfigurable;
import com.jetbrains.php.lang.formatter.ui.PhpCodeStyleMainPanel;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorMethodData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class PhpGenerateFieldAccessorHandlerBase implements LanguageCodeInsightActionHandler {
  /**
   * Overwritten by every chooseMembers call, from the chooser checkbox or, when headless, from the
   * test customizer; false before the first call.
   */
  private boolean myFluentSetters = false;

  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    // The action is offered only in PHP files with the caret inside a class that is neither an
    // interface nor an enum.
    if (!(file instanceof PhpFile)) {
      return false;
    }

    PhpClass phpClass = PhpCodeEditUtil.findClassAtCaret(editor, file);
    return phpClass != null && !phpClass.isInterface() && !phpClass.isEnum();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    PhpFile phpFile = (PhpFile) file;

    PhpClass targetClass = PhpCodeEditUtil.findClassAtCaret(editor, phpFile);
    if (targetClass == null) {
      return;
    }
    PhpNamedElementNode[] fieldsToShow = collectFields(targetClass);
    // With no selectable fields, an error hint is shown, except in headless mode where the action
    // just returns.
    if (fieldsToShow.length == 0) {
      if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
        HintManager.getInstance().showErrorHint(editor, getErrorMessage());
      }
      return;
    }

    PhpNamedElementNode[] members = chooseMembers(fieldsToShow, true, file.getProject());
    // A cancelled chooser or an empty selection ends the action before any settings or text are
    // touched.
    if (members == null || members.length == 0) {
      return;
    }

    // May be -1 when no insertion point is found; the accessor text is still built, but the check
    // before inserting skips it.
    final int insertPos = getSuitableEditorPosition(editor, phpFile);

    // Line breaks and blank lines are temporarily not kept so the inserted text is reformatted cleanly
    final CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(file, PhpLanguage.INSTANCE);
    final boolean currLineBreaks = settings.KEEP_LINE_BREAKS;
    final int currBlankLines = settings.KEEP_BLANK_LINES_IN_CODE;
    settings.KEEP_LINE_BREAKS = false;
    settings.KEEP_BLANK_LINES_IN_CODE = 0;

    ApplicationManager.getApplication().runWriteAction(() -> {
      // Counts only accessor doc comments whose field has its own doc comment;
      // collectInsertedElements gathers at most this many inserted doc comments.
      int insertedElementCount = 0;
      final PhpClassReferenceResolver resolver = new PhpClassReferenceResolver();
      final StringBuffer textBuf = new StringBuffer();
      // Members arrive in source order because chooseMembers sorts them, so the generated methods
      // follow the field order.
      for (PhpNamedElementNode member : members) {
        PsiElement field = member.getPsiElement();
        for (final PhpAccessorMethodData accessor : createAccessors(targetClass, field)) {
          // Null entries from createAccessors are skipped.
          if (accessor != null) {
            PhpDocComment comment = accessor.getDocComment();
            if (comment != null) {
              textBuf.append(comment.getText());

              if (field instanceof Field) {
                PhpDocComment originalComment = ((Field) field).getDocComment();
                if (originalComment != null) {
                  // Records the class references used in the field's doc comment, so
                  // importReferences can later add them for the copied comments.
                  resolver.processElement(originalComment);
                  ++insertedElementCount;
                }
              }
            }

            // Each method starts on a new line; its doc comment, if any, sits directly before it.
            textBuf.append('\n').append(accessor.getMethod().getText());
          }
        }
      }

      if (textBuf.length() > 0 && insertPos >= 0) {
        editor.getDocument().insertString(insertPos, textBuf);

        // The end offset is taken before reformatting, so it covers exactly the inserted text.
        final int endPos = insertPos + textBuf.length();
        CodeStyleManager.getInstance(project).reformatText(phpFile, insertPos, endPos);
        // Commits so the PSI matches the reformatted document before collectInsertedElements calls
        // findElementAt on it.
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

        final List<PsiElement> insertedElements = collectInsertedElements(file, insertPos, insertedElementCount);
        if (insertedElements != null && !insertedElements.isEmpty()) {
          // The import scope is taken from the first inserted doc comment and used for all of
          // them.
          final PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(insertedElements.get(0));
          if (scope != null) {
            resolver.importReferences(scope, insertedElements);
          }
        }
      }
    });

    // Restored once runWriteAction returns, since it runs the block synchronously.
    settings.KEEP_LINE_BREAKS = currLineBreaks;
    settings.KEEP_BLANK_LINES_IN_CODE = currBlankLines;
  }

  @Nullable
  private static List<PsiElement> collectInsertedElements(@NotNull final PsiFile file, final int startPos, final int count) {
    // Walks the siblings after the element at startPos, skipping whitespace, and keeps only doc
    // comments until count are found. With a count of 0 the loop stops at once and returns an
    // empty list.
    final PsiElement element = file.findElementAt(startPos);
    if (element == null) {
      return null;
    }

    List<PsiElement> inserted = new ArrayList<>(count);
    for (PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, false);
         sibling != null && inserted.size() < count;
         sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true)) {
      if (sibling instanceof PhpDocComment) {
        inserted.add(sibling);
      }
    }

    return inserted;
  }

  /**
   * Returned entries may be null; invoke skips them.
   */
  protected abstract PhpAccessorMethodData[] createAccessors(PhpClass targetClass, PsiElement field);

  /**
   * Called only for the class's own fields that are not constants.
   */
  protected abstract boolean isSelectable(PhpClass phpClass, Field field);

  @Nls
  protected abstract String getErrorMessage();

  protected abstract boolean containsSetters();

  /**
   * Together with containsSetters, decides which extra controls the chooser shows.
   */
  protected boolean containsGetters() {
    return false;
  }

  @Override
  public boolean startInWriteAction() {
    // invoke shows a dialog first and then opens its own write action.
    return false;
  }

  protected PhpNamedElementNode @Nullable [] chooseMembers(PhpNamedElementNode[] members,
                                                           boolean allowEmptySelection,
                                                           Project project) {
    // Members are put in source order first, so both the chooser and the headless result keep that
    // order.
    final PhpNamedElementNode[] nodes = fixOrderToBeAsOriginalFiles(members).toArray(new PhpNamedElementNode[members.length]);
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      // Headless runs take every field without asking; the fluent flag comes from the test
      // customizer, or is false without one.
      myFluentSetters = ourCustomizer != null && ourCustomizer.isFluentSetters();
      return nodes;
    }
    else {
      MyMemberChooser chooser = new MyMemberChooser(nodes, allowEmptySelection, project, containsSetters(), containsGetters());
      chooser.setTitle(PhpBundle.message("choose.properties"));
      chooser.setCopyJavadocVisible(false);
      chooser.show();

      List<PhpNamedElementNode> list = chooser.getSelectedElements();
      this.myFluentSetters = chooser.isFluentSetters();
      return list == null ? null : list.toArray(new PhpNamedElementNode[0]);
    }
  }

  protected PhpNamedElementNode @NotNull [] collectFields(@NotNull PhpClass phpClass) {
    // Keyed by name, so fields come out sorted by name, and a repeated name keeps only the field
    // put last.
    TreeMap<String, PhpNamedElementNode> nodes = new TreeMap<>();

    for (Field field : phpClass.getOwnFields()) {
      if (!field.isConstant() && isSelectable(phpClass, field)) {
        nodes.put(field.getName(), new PhpNamedElementNode(field));
      }
    }

    return nodes.values().toArray(new PhpNamedElementNode[0]);
  }

  public static Collection<PhpNamedElementNode> fixOrderToBeAsOriginalFiles(final PhpNamedElementNode[] selected) {
    List<PhpNamedElementNode> newSelected = ContainerUtil.newArrayList(selected);
    // Fields in the same file compare by text offset: offsets 120 and 45 give 75, so the field at
    // 45 sorts first. Fields in different files compare by file name.
    newSelected.sort((o1, o2) -> {
      PsiElement psiElement = o1.getPsiElement();
      PsiElement psiElement2 = o2.getPsiElement();
      PsiFile containingFile = psiElement.getContainingFile();
      PsiFile containingFile2 = psiElement2.getContainingFile();
      if (containingFile == containingFile2) {
        return psiElement.getTextOffset() - psiElement2.getTextOffset();
      }
      else {
        return containingFile.getName().compareTo(containingFile2.getName());
      }
    });
    return newSelected;
  }

  private static int getSuitableEditorPosition(Editor editor, PhpFile phpFile) {
    // Walks up from the caret's element. A field list or method among the ancestors makes the text
    // go where its next sibling starts. On reaching the class, it scans back from the class child
    // holding the caret for a member or an opening brace, and failing that uses the class's first
    // opening brace. Returns -1 outside a class.
    final PsiElement currElement = phpFile.findElementAt(editor.getCaretModel().getOffset());
    if (currElement != null) {
      PsiElement parent = currElement.getParent();

      PsiElement prevParent = currElement;
      while (parent != null && !(parent instanceof PhpFile)) {
        if (isClassMember(parent)) {
          return getNextPos(parent);
        }

        if (parent instanceof PhpClass) {
          while (prevParent != null) {
            // The opening brace counts so that a caret before the first member inserts right after
            // the brace.
            if (isClassMember(prevParent) || PhpPsiUtil.isOfType(prevParent, PhpTokenTypes.chLBRACE)) {
              return getNextPos(prevParent);
            }
            prevParent = prevParent.getPrevSibling();
          }

          for (PsiElement classChild = parent.getFirstChild(); classChild != null; classChild = classChild.getNextSibling()) {
            if (PhpPsiUtil.isOfType(classChild, PhpTokenTypes.chLBRACE)) {
              return getNextPos(classChild);
            }
          }
        }

        prevParent = parent;
        parent = parent.getParent();
      }
    }

    return -1;
  }

  private static boolean isClassMember(PsiElement element) {
    return element instanceof PhpClassFieldsList || element instanceof Method;
  }

  private static int getNextPos(PsiElement element) {
    final PsiElement next = element.getNextSibling();
    // -1 when the element has no next sibling.
    return next != null ? next.getTextOffset() : -1;
  }

  public boolean isFluentSetters() {
    return myFluentSetters;
  }

  private static class MyMemberChooser extends MemberChooser<PhpNamedElementNode> {
    /**
     * Key under which the project's PropertiesComponent keeps the last checkbox state.
     */
    private static final String GENERATE_FLUENT_SETTERS_LAST_SELECTED = (MyMemberChooser.class.getName() +
                                                                         ".fluent.setters.last.selected");

    private final Project myProject;
    @Nullable
    private final JCheckBox myFluentSettersBox;

    protected MyMemberChooser(PhpNamedElementNode @NotNull [] nodes,
                              boolean allowEmptySelection,
                              @NotNull Project project,
                              boolean containsSetters,
                              boolean containsGetters) {
      super(nodes, allowEmptySelection, true, project, null, getAdditionalControls(project, containsSetters, containsGetters));

      myProject = project;

      final JComponent[] optionControls = getOptionControls();
      // The checkbox is found only when it is the first option control, which
      // getAdditionalControls ensures only when setters are involved; for getters the first
      // control is the settings link, so no checkbox is found.
      myFluentSettersBox = findFluentSettersCheckBox(optionControls);
      if (myFluentSettersBox != null) {
        // Restores the checkbox state last saved for this project.
        myFluentSettersBox.setSelected(PropertiesComponent.getInstance(myProject).getBoolean(GENERATE_FLUENT_SETTERS_LAST_SELECTED));
      }

      setupMemberFiltering();
    }

    private static JComponent @NotNull [] getAdditionalControls(Project project, boolean containsSetters, boolean containsGetters) {
      final Collection<JComponent> components = new ArrayList<>();
      if (containsSetters) {
        final JCheckBox fluentSettersBox = new JCheckBox(PhpBundle.message("fluent.setters"));
        fluentSettersBox.setMnemonic(PhpBundle.message("fluent.setters").charAt(0));
        components.add(fluentSettersBox);
      }

      if (containsGetters || containsSetters) {
        // Opens the PHP code style settings switched to the generation tab.
        final HyperlinkLabel settingsLink = new HyperlinkLabel(PhpBundle.message("getters.setters.configure"));
        settingsLink.addHyperlinkListener(new HyperlinkListener() {
          @Override
          public void hyperlinkUpdate(final HyperlinkEvent e) {
            PhpUiUtil.editConfigurable(
              project,
              new PhpCodeStyleConfigurable(
                CodeStyle.getSettings(project),
                CodeStyle.getSettings(project)
              ) {
                @Override
                protected CodeStyleAbstractPanel createPanel(final CodeStyleSettings settings) {
                  final CodeStyleAbstractPanel panel = super.createPanel(settings);
                  assert panel instanceof PhpCodeStyleMainPanel;
                  ((PhpCodeStyleMainPanel) panel).changeTab(PhpBundle.message("php.generation.code.style.title"));
                  return panel;
                }
              }
            );
          }
        });
        components.add(settingsLink);
      }

      return components.toArray(new JComponent[0]);
    }

    private void setupMemberFiltering() {
      if (myFluentSettersBox != null) {
        // Computed once from the full element list, so toggling the checkbox always switches
        // between the same two lists.
        final PhpNamedElementNode[] nonStatic = filterNonStatic();
        myFluentSettersBox.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // The selection is copied before resetElements replaces the list, and then reapplied
            // so that chosen fields still shown stay selected; static fields drop out while fluent
            // setters are on.
            final HashSet<PhpNamedElementNode> currSelectedList = (HashSet<PhpNamedElementNode>) mySelectedElements.clone();

            resetElements(myFluentSettersBox.isSelected() ? nonStatic : myElements);

            final PropertiesComponent properties = PropertiesComponent.getInstance(myProject);
            // Each toggle is saved, so the next chooser in this project starts with the same
            // state.
            properties.setValue(GENERATE_FLUENT_SETTERS_LAST_SELECTED, myFluentSettersBox.isSelected());

            selectElements(currSelectedList.toArray(new PhpNamedElementNode[0]));
          }
        });
      }
    }

    private PhpNamedElementNode[] filterNonStatic() {
      final List<PhpNamedElementNode> result = new ArrayList<>();
      for (PhpNamedElementNode node : myElements) {
        PsiElement psi = node.getPsiElement();
        // Nodes that are not fields are left out as well.
        if (psi instanceof Field) {
          if (!((Field)psi).getModifier().isStatic()) {
            result.add(node);
          }
        }
      }

      return result.toArray(new PhpNamedElementNode[0]);
    }

    public boolean isFluentSetters() {
      return myFluentSettersBox != null && myFluentSettersBox.isSelected();
    }
  }

  @Nullable
  private static JCheckBox findFluentSettersCheckBox(final JComponent @Nullable [] optionControls) {
    // Null when there are no option controls or the first one is not a checkbox.
    return optionControls != null && optionControls.length > 0 && optionControls[0] instanceof JCheckBox
      ? (JCheckBox)optionControls[0]
      : null;
  }

  /**
   * Test hook that chooseMembers consults only in headless mode.
   */
  public interface Customizer {
    public boolean isFluentSetters();
  }

  @TestOnly
  private static @Nullable Customizer ourCustomizer;

  @TestOnly
  public static void setCustomizer(@Nullable final Customizer customizer) {
    ourCustomizer = customizer;
  }

}

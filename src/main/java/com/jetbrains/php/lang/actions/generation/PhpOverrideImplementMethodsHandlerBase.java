/*
 * Generates overriding method stubs in the PHP class at the caret. It collects inherited methods
 * the class does not declare yet, lets the user pick some in a dialog (or picks them through the
 * test customizer when headless), and builds each stub's text. It then chooses an insertion point
 * near the caret, inserts and reformats the text inside one write action, and imports the class
 * references the stubs use. Subclasses decide which methods qualify, supply the doc comment for
 * reference scanning, and provide the dialog title and the no-candidates hint.
 */
package com.jetbrains.php.lang.actions.generation;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.util.MemberChooser;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.actions.PhpNamedElementNode;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.classes.PhpIncorrectMagicMethodSignatureInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class PhpOverrideImplementMethodsHandlerBase implements LanguageCodeInsightActionHandler {
  /**
   * Read only in headless mode; when null, headless runs select every candidate and use
   * COPY_IF_ABSTRACT.
   */
  @TestOnly
  @Nullable
  private static Customizer ourCustomizer;

  /**
   * Matches the member enclosing the caret, so new methods go after that whole method or field
   * declaration rather than inside it.
   */
  private static final Condition<PsiElement> CLASS_MEMBER =
    element -> element instanceof Method || element instanceof PhpClassFieldsList;

  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    PhpClass phpClass = PhpCodeEditUtil.findClassAtCaret(editor, file);
    return phpClass != null && isValidClass(phpClass);
  }

  /**
   * Base rule only rejects interfaces; subclasses may narrow it, and isValidFor combines it with
   * finding a class at the caret.
   */
  protected boolean isValidClass(@NotNull PhpClass phpClass) {
    return !phpClass.isInterface();
  }

  @Override
  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    FeatureUsageTracker.getInstance().triggerFeatureUsed("codeassists.overrideimplement");
    // Taken before any edit; it decides the insertion point further down.
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    final PhpClass me = PhpCodeEditUtil.findClassAtCaret(editor, file);
    if (me == null) return;

    Map<String, Method> methodsToOverride = getMethodsToOverride(project, me);
    // Nothing to offer: the hint is shown only with a UI, and the action ends without editing.
    if (methodsToOverride.isEmpty()) {
      if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
        HintManager.getInstance().showErrorHint(editor, getNoCandidatesHintMessage());
      }
      return;
    }

    // Null means the dialog was closed without OK.
    final MethodsToOverrideInfo info = selectMethodsToOverride(project, methodsToOverride, getDialogTitle(), false);
    if (info == null) {
      return;
    }
    final Set<CharSequence> methodNames = new THashSet<>();
    // Fed every class reference from attributes, parameters, doc comment and return type of each
    // selected method; the imports themselves are added only after the text is inserted and
    // reformatted.
    final PhpClassReferenceResolver resolver = new PhpIgnoreInternalAttributesReferenceResolver();
    StringBuilder text = new StringBuilder();

    for (Method method : info.getSelectedMembers()) {
      Parameter[] parameters = method.getParameters();
      processAttributes(method, resolver);
      for (Parameter parameter : parameters) {
        resolver.processElement(parameter, false);
        processAttributes(parameter, resolver);
      }
      PhpDocComment comment = createChildPhpDocComment(method);
      if (comment != null) {
        resolver.processElement(comment);
      }
      PsiElement returnType = method.getTypeDeclaration();
      if (returnType != null) {
        resolver.processElement(returnType);
      }
      // Names are kept so the new methods can be found again in the reparsed class.
      methodNames.add(method.getNameCS());
      if (text.length() > 0) text.append("\n");
      // Magic methods for which the inspection says no types should be generated get text without
      // type declarations; all others get full signatures built against this class.
      if (!PhpIncorrectMagicMethodSignatureInspection.shouldGenerateTypesForMagicMethod(project, method)) {
        text.append(PhpCodeUtil.createOverridingMethodTextWithoutTypeDeclarations(method, null, info.getDocOption()));
      } else {
        text.append(PhpCodeUtil.createOverridingMethodText(me, method, info.getDocOption()));
      }
    }

    PsiElement child = null;

    // Caret inside a method or field list: insert before the sibling following that member,
    // skipping one whitespace.
    PsiElement member = at == null ? null : PhpPsiUtil.getParentByCondition(at, false, CLASS_MEMBER);
    if (member != null) {
      child = member.getNextSibling();
      if (child instanceof PsiWhiteSpace) {
        child = child.getNextSibling();
      }
    }

    // Caret on whitespace directly in the class: scan forward, accepting the spot if a field, a
    // method or the closing brace comes next; an opening brace first means the caret is before the
    // body, so the spot is rejected.
    if (at instanceof PsiWhiteSpace && at.getParent() == me) {
      boolean okplace = false;
      for (PsiElement e = at.getNextSibling(); e != null; e = e.getNextSibling()) {
        if (e instanceof Field || e instanceof Method) {
          okplace = true;
          break;
        }
        IElementType type = e.getNode().getElementType();
        if (type == PhpTokenTypes.chLBRACE) {
          break;
        }
        if (type == PhpTokenTypes.chRBRACE) {
          okplace = true;
          break;
        }
      }
      if (okplace) child = at;
    }

    // Fallback is the class's last child, with an extra trailing newline added.
    if (child == null) {
      child = me.getLastChild();
      text.append("\n");
    }

    // A line comment just before the spot gets a leading newline so the stub starts on its own
    // line; a doc comment just before it moves the spot above the comment so it stays with its
    // member.
    if (child != null) {
      ASTNode childNode = child.getNode();
      assert childNode != null;
      ASTNode prevNode = childNode.getTreePrev();
      if (prevNode != null) {
        if (prevNode.getElementType() == PhpTokenTypes.LINE_COMMENT) {
          text.insert(0, '\n');
        }
        else if (prevNode.getElementType() == PhpDocElementTypes.DOC_COMMENT) {
          child = prevNode.getPsi();
        }
      }
    }
    assert child != null;

    int textOffset = child.getTextRange().getStartOffset();
    // A zero-width marker that is greedy to the right grows over the inserted text, so after
    // insertion it spans exactly the new code for reformatting; the +1 also takes in the next
    // character.
    final RangeMarker rangeMarker = editor.getDocument().createRangeMarker(textOffset, textOffset);
    rangeMarker.setGreedyToRight(true);

    // insertStringAtCaret writes at the caret, so the caret must be at the chosen offset first.
    editor.getCaretModel().moveToOffset(textOffset);

    ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
      // The scope for use statements is looked up before the insertion changes the PSI.
      PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(me);
      EditorModificationUtil.insertStringAtCaret(editor, text.toString());

      // Commit so the PSI matches the inserted text before reformatting and searching it.
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

      CodeStyleManager.getInstance(project).reformatText(file,
                                                         rangeMarker.getStartOffset(),
                                                         rangeMarker.getEndOffset() + 1);
      // Methods are looked up again by class name and method names because the earlier PSI is
      // stale after the edit.
      List<PsiElement> insertedMethods = collectInsertedMethods(file, me.getNameCS(), methodNames);
      if (insertedMethods != null && scopeHolder != null) {
        resolver.importReferences(scopeHolder, insertedMethods);
      }
    });
  }

  /**
   * Attributes are scanned only when the project's language level supports them.
   */
  private static void processAttributes(@NotNull PhpAttributesOwner parameter, PhpClassReferenceResolver resolver) {
    if (PhpLanguageFeature.ATTRIBUTES.isSupported(parameter.getProject())) {
      parameter.getAttributes().forEach((resolver::processElement));
    }
  }

  /**
   * Walks the hierarchy: methods declared in the class itself are set aside, and for inherited
   * ones only the first occurrence of each name is judged, since the name is recorded before the
   * check; a rejected first occurrence therefore hides the same name further along. Methods of the
   * base object class are then added for names not yet present, and finally every name the class
   * already declares is removed. Map keys are method names.
   */
  @NotNull
  public Map<String, Method> getMethodsToOverride(@NotNull Project project, PhpClass me) {
    Map<String, Method> methodsToOverride = new LinkedHashMap<>();
    final List<Method> ownMethods = new ArrayList<>();

    final Collection<String> processedMethods = new HashSet<>();
    PhpClassHierarchyUtils.processMethods(me, me, (m, base, e) -> {
      if (base != e) {
        final String name = m.getName();
        if (!processedMethods.add(name)) {
          return true;
        }
        if (canOverrideOrImplement(e, m)) {
          methodsToOverride.put(name, m);
        }
      } else {
        ownMethods.add(m);
      }
      return true;
    }, false, false);

    PhpClass obj = PhpClassHierarchyUtils.getObject(project);
    if (obj != null) {
      for (Method method : obj.getMethods()) {
        if (!methodsToOverride.containsKey(method.getName())) {
          methodsToOverride.put(method.getName(), method);
        }
      }
    }

    for (Method m : ownMethods) {
      methodsToOverride.remove(m.getName());
    }
    return methodsToOverride;
  }

  /**
   * With a UI, all candidates are listed (all selected when preselectAll is set), and null is
   * returned unless the dialog exits with OK; a null selection becomes an empty list. Headless
   * runs filter through the customizer if one is set, otherwise take all. In both modes the result
   * is reordered to source order.
   */
  @Nullable
  public static MethodsToOverrideInfo selectMethodsToOverride(@NotNull Project project,
                                                              Map<String, Method> methodsToOverride,
                                                              @Nls String title,
                                                              boolean preselectAll) {
    Collection<PhpNamedElementNode> selectedElements = new ArrayList<>();
    PhpDocCreationOption docOption;
    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      for (Method m : methodsToOverride.values()) {
        selectedElements.add(new PhpNamedElementNode(m));
      }
      // The full candidate list goes to the chooser; the selection is read back after show().
      MyMemberChooser chooser = getMethodChooser(project, selectedElements, title);
      if (preselectAll) {
        chooser.selectElements(selectedElements.toArray(ClassMember.EMPTY_ARRAY));
      }
      chooser.show();
      if (chooser.getExitCode() != DialogWrapper.OK_EXIT_CODE) return null;
      docOption = chooser.getDocOption();
      var selected = chooser.getSelectedElements();
      if (selected == null) {
        selectedElements = Collections.emptyList();
      }
      else {
        selectedElements = fixOrderToBeAsOriginalFiles(selected);
      }
    }
    else {
      if (ourCustomizer != null) {
        docOption = ourCustomizer.getDocCreationOption();
        for (Method m : methodsToOverride.values()) {
          if (ourCustomizer.shouldOverrideOrImplement(m)) {
            selectedElements.add(new PhpNamedElementNode(m));
          }
        }
      }
      else {
        docOption = PhpDocCreationOption.COPY_IF_ABSTRACT;
        for (Method m : methodsToOverride.values()) {
          selectedElements.add(new PhpNamedElementNode(m));
        }
      }
      selectedElements = fixOrderToBeAsOriginalFiles(selectedElements);
    }
    var info = new MethodsToOverrideInfo(selectedElements, docOption);
    return info;
  }

  @NotNull
  public static MyMemberChooser getMethodChooser(@NotNull Project project,
                                                 @NotNull Collection<PhpNamedElementNode> selectedElements,
                                                 @NotNull @Nls String dialogTitle) {
    return new MyMemberChooser(selectedElements.toArray(new PhpNamedElementNode[0]), project, dialogTitle);
  }

  @Nullable
  protected abstract PhpDocComment createChildPhpDocComment(@NotNull Method method);

  /**
   * Returns null when the file is not a PHP file or no class with the given name is found;
   * otherwise returns the class's own methods whose names are in the set.
   */
  @Nullable
  private static List<PsiElement> collectInsertedMethods(@NotNull PsiFile file,
                                                         @NotNull CharSequence className,
                                                         @NotNull Set<CharSequence> methodNames) {
    if (!(file instanceof PhpFile)) {
      return null;
    }
    PhpClass clazz = PhpPsiUtil.findClass((PhpFile)file, aClass -> PhpLangUtil.equalsClassNames(aClass.getNameCS(), className));
    if (clazz == null) {
      return null;
    }
    List<PsiElement> insertedMethods = new ArrayList<>();
    for (Method method : clazz.getOwnMethods()) {
      if (methodNames.contains(method.getNameCS())) {
        insertedMethods.add(method);
      }
    }
    return insertedMethods;
  }

  /**
   * Sorts a copy: nodes from the same file by text offset, others by file name. Example: offsets
   * 120 and 40 in A.php give 40 then 120, and both come before any method from B.php.
   */
  private static Collection<PhpNamedElementNode> fixOrderToBeAsOriginalFiles(Collection<PhpNamedElementNode> selected) {
    selected = new ArrayList<>(selected);
    ((List<PhpNamedElementNode>)selected).sort((o1, o2) -> {
      PsiElement psiElement = o1.getPsiElement();
      PsiElement psiElement2 = o2.getPsiElement();
      PsiFile containingFile = psiElement.getContainingFile();
      PsiFile containingFile2 = psiElement2.getContainingFile();
      if (containingFile == containingFile2) {
        return (psiElement.getTextOffset() - psiElement2.getTextOffset());
      }
      return containingFile.getName().compareTo(containingFile2.getName());
    });
    return selected;
  }

  @Nls
  protected abstract String getNoCandidatesHintMessage();


  /**
   * Excludes methods declared only in PHPDoc and those PhpClassHierarchyUtils says cannot be
   * overridden.
   */
  protected boolean canOverrideOrImplement(PhpClass baseClass, Method method) {
    if (method instanceof PhpDocMethod || !PhpClassHierarchyUtils.methodCanHaveOverride(method)) {
      return false;
    }
    return true;
  }

  @Nls
  protected abstract String getDialogTitle();

  /**
   * False because invoke shows a modal dialog first and opens its own write action only for the
   * edit.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @TestOnly
  public static void setCustomizer(@Nullable Customizer customizer) {
    ourCustomizer = customizer;
  }

  public static class MethodsToOverrideInfo {
    private final Collection<PhpNamedElementNode> mySelectedMembers;
    private final PhpDocCreationOption myDocOption;

    MethodsToOverrideInfo(Collection<PhpNamedElementNode> selectedMembers, PhpDocCreationOption docOption) {
      mySelectedMembers = selectedMembers;
      myDocOption = docOption;
    }

    /**
     * Each node's element is cast to Method; nodes here are built only from Method values.
     */
    public Collection<Method> getSelectedMembers() {
      return ContainerUtil.map(mySelectedMembers, e -> (Method)e.getPsiElement());
    }

    public PhpDocCreationOption getDocOption() {
      return myDocOption;
    }
  }

  /**
   * Adds a doc-option panel to the member chooser and stores the chosen option per project under
   * PHP_DOC_PROPERTY, loading it on construction.
   */
  public static class MyMemberChooser extends MemberChooser<PhpNamedElementNode> {
    private static final String PHP_DOC_PROPERTY = "php.override.implement.member.chooser.php.doc";

    private final Project myProject;
    private final PhpAddDocOptionsForm myOptionsForm;

    MyMemberChooser(PhpNamedElementNode[] elements, @NotNull Project project, @NotNull @Nls String title) {
      super(false, true, project, false, null, null);
      myProject = project;
      setTitle(title);
      setCopyJavadocVisible(false);
      myOptionsForm = new PhpAddDocOptionsForm();
      // The options panel and elements are set before init() builds the dialog.
      myOptionControls = new JComponent[]{myOptionsForm.getTopPanel()};
      resetElements(elements);
      init();

      myOptionsForm.init(PropertiesComponent.getInstance(myProject).getValue(PHP_DOC_PROPERTY));
    }

    @Override
    public void dispose() {
      super.dispose();
      // The options form is disposed together with the dialog.
      Disposer.dispose(myOptionsForm);
    }

    public PhpDocCreationOption getDocOption() {
      return myOptionsForm.getDocOption();
    }

    @Override
    protected void doOKAction() {
      super.doOKAction();
      // The option is saved only on OK, so a cancelled dialog keeps the previous choice.
      PropertiesComponent.getInstance(myProject).setValue(PHP_DOC_PROPERTY, myOptionsForm.getDocOption().name());
    }
  }

  public static class Customizer {
    /**
     * The defaults match the headless behaviour without a customizer: every method, with
     * COPY_IF_ABSTRACT.
     */
    public PhpDocCreationOption getDocCreationOption() {
      return PhpDocCreationOption.COPY_IF_ABSTRACT;
    }

    public boolean shouldOverrideOrImplement(@NotNull Method m) {
      return true;
    }
  }

  public static class PhpIgnoreInternalAttributesReferenceResolver extends PhpClassReferenceResolver {
    @Override
    protected boolean skipReference(@NotNull String fqn, @NotNull PhpReference reference) {
      // A reference is also skipped when PhpDocUtil classes its FQN as an internal attribute, so
      // no import is added for it.
      return super.skipReference(fqn, reference) || PhpDocUtil.isInternalAttributeFQN(reference.getFQN());
    }
  }
}

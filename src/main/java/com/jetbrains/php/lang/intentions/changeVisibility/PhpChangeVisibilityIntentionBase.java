/*
 * Changes the visibility of a PHP method, field, promoted constructor field or class constant to
 * the access level a subclass supplies through getTargetAccess. invoke turns the caret element
 * into a class member and routes it one of three ways. Methods go through the change-signature
 * refactoring, optionally targeting a super method picked in a popup. Promoted fields get their
 * visibility token swapped. Field and constant lists are either rewritten as a whole or split so
 * one field gets its own declaration. When the current access is weaker than the target, conflicts
 * are gathered under a progress dialog and shown before any write command runs.
 */
package com.jetbrains.php.lang.intentions.changeVisibility;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifier.Access;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureHandler;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageSearcher;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@SuppressWarnings("ConstantConditions")
public abstract class PhpChangeVisibilityIntentionBase extends BaseElementAtCaretIntentionAction {

  /**
   * Popup labels double as the keys compared with StringUtil.equals in the chosen-item callbacks,
   * so the shown text and the compared text must stay the same constant.
   */
  private static final String ALL_FIELDS_IN_LIST = "All fields";
  private static final String CURRENT_METHOD_TEXT = "Current Method only";
  /**
   * Static, so it is shared by every instance; in unit test mode it replaces the field-choice
   * popup, with true meaning the whole list and false meaning only the caret field.
   */
  private static boolean ourChangeAllFields;

  @TestOnly
  public static void setChangeAllFields(boolean changeAllFields) {
    ourChangeAllFields = changeAllFields;
  }

  /**
   * Its toString is inserted as keyword text into generated PHP and into the action name, so it
   * must give a valid visibility keyword.
   */
  @NotNull
  @NlsSafe
  protected abstract Access getTargetAccess();

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Resolves the member again instead of trusting isAvailable, so a caret on a doc tag or on a
    // multi-field list's shared modifier yields null and the action does nothing.
    final PhpClassMember targetElement = getTargetElement(element);
    if (targetElement == null) {
      return;
    }

    if (targetElement instanceof Method) {
      changeAccess(project, editor, (Method)targetElement);
    }
    else if (targetElement instanceof PhpPromotedFieldParameterImpl) {
      // The promoted-field edit is wrapped in a callback so it can run either directly or after
      // the conflicts dialog, without duplicating the write logic.
      final Runnable callback = () -> {
        PsiElement visibility = PhpPsiUtil.getChildOfType(targetElement, PhpTokenTypes.tsVISIBILITY_MODIFIERS);
        if (visibility != null) {
          if (!ReadonlyStatusHandler.ensureFilesWritable(project, visibility.getContainingFile().getVirtualFile())) return;
          WriteCommandAction.runWriteCommandAction(project, getFamilyName(), null, () -> {
            // The dummy declaration is parsed only to obtain a visibility token; for a private
            // target the text is "function a(private $a){}" and its private token replaces the
            // parameter's existing one.
            visibility.replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.tsVISIBILITY_MODIFIERS, String.format("function a(%s $a){}", getTargetAccess().toString())));
          });
        }
      };

      // A true result means the conflict search was cancelled or the user declined the dialog, so
      // the edit is skipped; otherwise it runs here.
      if (!checkConflicts(project, ((Parameter)targetElement).getPromotedFieldAccess(), Collections.singleton((Field)targetElement), callback)) {
        callback.run();
      }
    }
    else if (targetElement instanceof Field) {
      // A plain field lives in a declaration list; a list such as "public $a, $b;" holds two
      // fields, so the user is asked whether to change one or all of them.
      final PhpClassFieldsList fieldsList =
        (PhpClassFieldsList)PhpPsiUtil.getParentByCondition(targetElement, PhpClassFieldsList.class::isInstance);
      if (fieldsList == null) return;

      final Collection<Field> allFieldsInList = fieldsList.getFields();
      if (allFieldsInList.size() > 1) {
        changeAccessViaPopup(editor, (Field)targetElement, fieldsList, allFieldsInList);
      }
      else {
        changeAccess((Field)targetElement);
      }
    }
  }

  /**
   * Single-field entry point that does no conflict-free shortcut: it passes the field itself, so a
   * one-field list gets its shared modifier rewritten, while a larger list has the field split
   * out.
   */
  public void changeAccess(@NotNull Field element) {
    final PhpClassFieldsList fieldsList =
      (PhpClassFieldsList)PhpPsiUtil.getParentByCondition(element, PhpClassFieldsList.class::isInstance);
    if (fieldsList == null) return;
    final Collection<Field> allFieldsInList = fieldsList.getFields();
    changeAccess(element, fieldsList, allFieldsInList);
  }

  /**
   * The deepest super method is looked up with constructor handling when the caret method is a
   * constructor. The popup is offered only if that super method passes isAvailable, which also
   * covers a null result through its contract.
   */
  public void changeAccess(@NotNull Project project, @NotNull Editor editor, @NotNull Method currentMethod) {
    final Method superMethod =
      PhpChangeSignatureUsageSearcher.findDeepestSuperMethod(currentMethod, currentMethod.getMethodType(false) == Method.MethodType.CONSTRUCTOR);
    if (isAvailable(superMethod)) {
      // A super method without a containing class falls back to its file name for the popup label.
      String containingName = superMethod.getContainingClass() != null
                              ? superMethod.getContainingClass().getName()
                              : superMethod.getContainingFile().getName();
      JBPopupFactory.getInstance().createPopupChooserBuilder(Arrays.asList(CURRENT_METHOD_TEXT, "Method in parent " + containingName + " and its descendants"))
        .setTitle(PhpBundle.message("target"))
        .setMovable(true)
        .setResizable(false)
        .setRequestFocus(true)
        .setItemChosenCallback(option -> doChangeAccess(project, editor, StringUtil.equals(CURRENT_METHOD_TEXT, option) ? currentMethod : superMethod))
        .createPopup()
        .showInBestPositionFor(editor);
    }
    else {
      doChangeAccess(project, editor, currentMethod);
    }
  }

  /**
   * The editor may be null; it is used only to place the error hint. A non-empty refactorStatus
   * message stops the change before anything is modified.
   */
  public void doChangeAccess(@NotNull Project project,
                             @Nullable Editor editor,
                             @NotNull final Method method) {
    final String errorMessage = PhpChangeSignatureHandler.refactorStatus(project, method);
    if (StringUtil.isNotEmpty(errorMessage)) {
      CommonRefactoringUtil.showErrorHint(project, editor, errorMessage, getFamilyName(), null);
      return;
    }
    // Name, return type and parameters are passed unchanged, so the processor produces a signature
    // that differs only in visibility and handles overriding methods and usages itself.
    new PhpChangeSignatureProcessor(project,
                                    new PhpMethodDescriptor(method),
                                    getTargetAccess().toString(),
                                    method.getName(),
                                    getReturnType(method),
                                    getParametersInfo(method),
                                    Collections.emptySet(),
                                    false,
                                    false)
      .run();
  }

  /**
   * Each parameter keeps its original index i, which tells the processor no parameter was moved,
   * added or removed.
   */
  private static PhpParameterInfo @NotNull [] getParametersInfo(@NotNull Method method) {
    final Parameter[] parameters = method.getParameters();
    PhpParameterInfo[] infos = new PhpParameterInfo[parameters.length];
    for (int i = 0; i < parameters.length; i += 1) {
      infos[i] = new PhpParameterInfo(i, parameters[i]);
    }
    return infos;
  }

  /**
   * The highlighters list is shared by the selection callback, which fills it, and the close
   * listener, which empties it, so a highlight never outlives the popup.
   */
  private void changeAccessViaPopup(@NotNull Editor editor,
                                    @NotNull Field selectedField,
                                    @NotNull PhpPsiElement fieldsList,
                                    @NotNull Collection<Field> allFieldsInList) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // A null field means the whole list, matching the popup's "All fields" choice.
      changeAccess(ourChangeAllFields ? null : selectedField, fieldsList, allFieldsInList);
      return;
    }
    final List<RangeHighlighter> highlighters = new SmartList<>();
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(Arrays.asList("Only '" + selectedField.getName() + "'", ALL_FIELDS_IN_LIST))
      .setItemSelectedCallback(option -> handleHighlighting(option, editor, selectedField, fieldsList, highlighters))
      .setTitle(PhpBundle.message("expressions"))
      .setMovable(true)
      .setResizable(false)
      .setRequestFocus(true)
      .setItemChosenCallback(option -> changeAccess(StringUtil.equals(ALL_FIELDS_IN_LIST, option) ? null : selectedField, fieldsList, allFieldsInList))
      .addListener(new JBPopupListener() {
        @Override
        public void onClosed(@NotNull LightweightWindowEvent event) {
          dropHighlighters(highlighters);
        }
      })
      .createPopup()
      .showInBestPositionFor(editor);
  }

  /**
   * A null option arrives when the selection is cleared; the previous highlight is dropped first,
   * so at most one range is highlighted at a time.
   */
  private static void handleHighlighting(String option,
                                         Editor editor,
                                         PhpClassMember targetElement,
                                         PhpPsiElement classFieldsList,
                                         List<RangeHighlighter> highlighters) {
    if (option == null) return;
    dropHighlighters(highlighters);
    if (StringUtil.equals(ALL_FIELDS_IN_LIST, option)) {
      highlighters.add(addRangeHighlighter(editor, classFieldsList));
    }
    else {
      highlighters.add(addRangeHighlighter(editor, targetElement));
    }
  }


  /**
   * Highlights exactly the element's text range with search-result colours; the caller owns the
   * returned highlighter and must dispose of it.
   */
  public static @NotNull RangeHighlighter addRangeHighlighter(Editor editor, PsiElement element) {
    final TextRange range = element.getTextRange();
    return editor.getMarkupModel()
      .addRangeHighlighter(EditorColors.SEARCH_RESULT_ATTRIBUTES, range.getStartOffset(), range.getEndOffset(),
                           5999, HighlighterTargetArea.EXACT_RANGE);
  }

  /**
   * Disposing before clearing removes the marks from the editor and leaves the list empty for the
   * next use.
   */
  public static void dropHighlighters(@NotNull List<RangeHighlighter> highlighters) {
    highlighters.forEach(RangeMarker::dispose);
    highlighters.clear();
  }

  /**
   * Rewrites the modifier shared by the whole list. Abstractness and state are kept from the old
   * modifier, so static survives. The readonly keyword is appended when present, so "protected
   * readonly" becomes "private readonly" for a private target. A list without a modifier list is
   * left unchanged.
   */
  private void changeFieldListAccess(@NotNull PhpPsiElement fieldsList, @NotNull PhpModifier modifier) {
    if (PhpPsiUtil.isOfType(fieldsList, PhpElementTypes.CLASS_CONSTANTS)) {
      changeConstantListAccess(fieldsList, modifier);
    }
    else {
      final PsiElement modifierList = PhpPsiUtil.getChildOfType(fieldsList, PhpElementTypes.MODIFIER_LIST);
      if (modifierList instanceof PhpModifierList) {
        final PhpModifierList changedModifierList =
          PhpPsiElementFactory.createModifierList(fieldsList.getProject(),
                                                  PhpModifier.instance(getTargetAccess(), modifier.getAbstractness(), modifier.getState()));
        if (((PhpModifierList)modifierList).hasReadonly()) {
          changedModifierList.add(PhpPsiElementFactory.createFromText(fieldsList.getProject(), PhpTokenTypes.IDENTIFIER, "readonly"));
        }
        if (!ReadonlyStatusHandler.ensureFilesWritable(modifierList.getProject(), modifierList.getContainingFile().getVirtualFile())) return;
        WriteCommandAction.runWriteCommandAction(fieldsList.getProject(), getFamilyName(), null, () -> {
          modifierList.replace(changedModifierList);
        });
      }
    }
  }

  /**
   * State is forced to DYNAMIC because constants never carry static. An existing modifier list is
   * replaced; otherwise one is inserted before the const keyword, so "const A = 1;" becomes
   * "private const A = 1;". A list with neither is left unchanged.
   */
  private void changeConstantListAccess(@NotNull PhpPsiElement constantsList, @NotNull PhpModifier modifier) {
    final Project project = constantsList.getProject();
    final PhpModifierList modifierList =
      PhpPsiElementFactory.createModifierList(project, PhpModifier.instance(getTargetAccess(), modifier.getAbstractness(), PhpModifier.State.DYNAMIC));
    final PsiElement modifierListChild = PhpPsiUtil.getChildOfType(constantsList, PhpElementTypes.MODIFIER_LIST);
    final PsiElement firstChild = PhpPsiUtil.getChildOfType(constantsList, PhpTokenTypes.kwCONST);
    if (!ReadonlyStatusHandler.ensureFilesWritable(project, constantsList.getContainingFile().getVirtualFile())) return;
    WriteCommandAction.runWriteCommandAction(project, getFamilyName(), null, () -> {
      if (modifierListChild != null) {
        modifierListChild.replace(modifierList);
      }
      else if (firstChild != null) {
        constantsList.addBefore(modifierList, firstChild);
      }
    });
  }

  /**
   * A null field or a one-field list rewrites the list's modifier; otherwise the field is split
   * into its own declaration. Conflicts are checked against the fields actually changing.
   */
  private void changeAccess(@Nullable Field field,
                            @NotNull PhpPsiElement fieldsList,
                            @NotNull Collection<Field> allFieldsInList) {

    // Fields in a list share one modifier, so the first field's modifier stands for all; an empty
    // list would make requireNonNull throw.
    final PhpModifier modifier = Objects.requireNonNull(ContainerUtil.getFirstItem(allFieldsInList)).getModifier();
    final Runnable callback = field == null || allFieldsInList.size() <= 1
                              ? () -> changeFieldListAccess(fieldsList, modifier)
                              : () -> changeModifierAccess(field, fieldsList);

    final Project project = fieldsList.getProject();
    if (checkConflicts(project, modifier.getAccess(), field != null ? Collections.singleton(field) : allFieldsInList, callback)) {
      return;
    }
    callback.run();
  }

  /**
   * Conflicts are searched only when the current access is weaker than the target; true means the
   * caller must not run the edit.
   */
  private boolean checkConflicts(Project project, Access access, Collection<Field> fields, Runnable changeCurrentFieldAccessCallback) {
    if (access.isWeakerThan(getTargetAccess())) {
      MultiMap<PsiElement, String> conflicts = findConflicts(project, fields);
      if (checkConflicts(project, conflicts, changeCurrentFieldAccessCallback)) return true;
    }
    return false;
  }

  /**
   * Null conflicts means the search was cancelled and counts as a stop. In unit test mode any
   * conflict throws a hint exception instead of showing a dialog. Closing the dialog without
   * confirming also stops.
   */
  private static boolean checkConflicts(@NotNull Project project,
                                        MultiMap<PsiElement, String> conflicts,
                                        Runnable callback) {
    if (conflicts != null) {
      if (!conflicts.isEmpty()) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          throw new CommonRefactoringUtil.RefactoringErrorHintException("");
        }
        ConflictsDialog conflictsDialog = new ConflictsDialog(project, conflicts, callback);
        if (!conflictsDialog.showAndGet()) {
          return true;
        }
      }
    }
    else {
      return true;
    }
    return false;
  }

  /**
   * The replacement declaration is built before the write action. The field and its separating
   * comma are then removed, and the copy is added after the old list, so making $b private in
   * "public $a, $b = 1;" yields "public $a;" followed by "private $b = 1;".
   */
  private void changeModifierAccess(@NotNull Field field, @NotNull PhpPsiElement fieldsList) {
    final PhpPsiElement changedFieldsList = copyFieldAndChangeAccess(field, field.getName(), getDefaultValueText(field));
    if (!ReadonlyStatusHandler.ensureFilesWritable(field.getProject(), fieldsList.getContainingFile().getVirtualFile())) return;
    WriteCommandAction.runWriteCommandAction(field.getProject(), getFamilyName(), null, () -> {
      PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
      fieldsList.getParent().addAfter(changedFieldsList, fieldsList);
    });
  }

  /**
   * Returns null for a field without an initializer, so the copy is created without one.
   */
  public static @Nullable String getDefaultValueText(@NotNull Field field) {
    final PsiElement defaultValue = hasDefaultValue(field) ? field.getDefaultValue() : null;
    return defaultValue != null ? defaultValue.getText() : null;
  }

  /**
   * An initializer is detected by an assignment operator immediately before the field's last
   * child, ignoring whitespace.
   */
  private static boolean hasDefaultValue(@NotNull Field field) {
    return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(field.getLastChild(), true), PhpTokenTypes.opASGN);
  }

  /**
   * Constants get a DYNAMIC modifier and an empty value when none was found; fields keep their
   * readonly flag and declared type text.
   */
  private @NotNull PhpPsiElement copyFieldAndChangeAccess(Field field, String fieldName, @Nullable String defaultValueText) {
    PhpModifier changedModifier = PhpModifier.instance(getTargetAccess(), field.getModifier().getAbstractness(), field.getModifier().getState());
    PhpPsiElement element = field.isConstant()
            ? PhpPsiElementFactory.createClassConstant(field.getProject(), changedModifier.copy(PhpModifier.State.DYNAMIC), fieldName, StringUtil.notNullize(defaultValueText))
            : PhpPsiElementFactory.createClassField(field.getProject(), changedModifier, field.isReadonly(), fieldName, defaultValueText,
                                            PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(field.getProject(),
                                                                                                         field.getDeclaredType(),
                                                                                                         field));
    return element;
  }

  /**
   * Runs synchronously under a cancellable progress dialog and inside a read action; it returns
   * null on cancel, which callers treat as stop. Fields with no containing class are skipped.
   */
  private @Nullable MultiMap<PsiElement, String> findConflicts(Project project, Collection<Field> accessChangeCandidates) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    if (ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
      ReadAction.run(() -> {
        for (Field field : accessChangeCandidates) {
          PhpClass containingClass = field.getContainingClass();
          if (containingClass == null) continue;

          collectConflictsFromSuperMembers(conflicts, field);
          collectConflictsFromReferences(conflicts, field, containingClass);
        }
      });
    }, RefactoringBundle.message("detecting.possible.conflicts"), true, project)) {
      return conflicts;
    }
    return null;
  }

  /**
   * For each member reference, the classes in scope at the use site are resolved, and the
   * strictest access usable from that context is computed. If that access is weaker than the
   * target, the use would lose access and is recorded. Returning true keeps the search going over
   * every reference.
   */
  private void collectConflictsFromReferences(MultiMap<PsiElement, String> conflicts, Field field, PhpClass containingClass) {
    ReferencesSearch.search(field, field.getUseScope()).forEach((Processor<PsiReference>)reference -> {
      if (reference instanceof MemberReference) {
        Collection<PhpClass> current = PhpAnnotatorVisitor.resolveCurrentScope(
          (MemberReference)reference, getTargetAccess());
        Access access =
          PhpAnnotatorVisitor.getStrictestAccessibleInContextReferenceAccess((MemberReference)reference, containingClass, current);
        if (access.isWeakerThan(getTargetAccess())) {
          putConflict(conflicts, field, reference.getElement(), ContainerUtil.getFirstItem(current));
        }
      }
      return true;
    });
  }

  /**
   * The first overridden field whose access is weaker than the target is recorded, and returning
   * false stops the walk up the hierarchy there.
   */
  private void collectConflictsFromSuperMembers(MultiMap<PsiElement, String> conflicts, Field field) {
    PhpClassHierarchyUtils.processSuperFields(field, (baseField, subClass, baseClass) -> {
      if (baseField.getModifier().getAccess().isWeakerThan(getTargetAccess())) {
        putConflict(conflicts, field, baseField, baseClass);
        return false;
      }
      return true;
    });
  }

  /**
   * Conflicts are keyed by the usage element, so several messages can attach to one place; the
   * message names the class in scope, or the file when there is none.
   */
  private void putConflict(MultiMap<PsiElement, String> conflicts, Field field, PsiElement usage, @Nullable PhpClass current) {
    String currentName = current != null ? current.getName() : usage.getContainingFile().getName();
    String conflictMessage = PhpBundle.message("change.signature.visibility.not.accessible",
                                               RefactoringUIUtil.getDescription(field, true),
                                               getTargetAccess(), currentName);
    conflicts.putValue(usage, conflictMessage);
  }

  /**
   * Returns the declared return type as written, or null when the function declares none.
   */
  private static @Nullable String getReturnType(@NotNull Function function) {
    final PsiElement returnType = function.getTypeDeclaration();
    return returnType != null ? returnType.getText() : null;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PhpClassMember targetElement = getTargetElement(element);
    return isAvailable(targetElement);
  }

  /**
   * Members of interfaces are never offered. Constants are excluded when the project's language
   * level lacks class constant visibility. Otherwise the action is offered whenever the explicit
   * access differs from the target, including when there is no explicit visibility, since null
   * never equals the target.
   */
  @Contract("null->false")
  private boolean isAvailable(@Nullable PhpClassMember targetElement) {
    final PhpClass containingClass = targetElement != null ? targetElement.getContainingClass() : null;
    if (containingClass != null && !containingClass.isInterface()) {
      if (!PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(targetElement.getProject()) &&
          targetElement instanceof Field && ((Field)targetElement).isConstant()) {
        return false;
      }
      final Access access = getAccess(targetElement);
      return access != getTargetAccess();
    }
    return false;
  }

  /**
   * A method holds its own modifier list, while a field's list sits on its parent declaration.
   * Null is returned when no visibility keyword is written, even though getModifier would still
   * report a default access.
   */
  private static @Nullable Access getAccess(PhpClassMember targetElement) {
    final PhpModifierList modifierList =
      (PhpModifierList)PhpPsiUtil.getChildByCondition(targetElement instanceof Method ? targetElement : targetElement.getParent(),
                                                      PhpModifierList.INSTANCEOF);
    return modifierList != null && PhpPsiUtil.getChildOfType(modifierList, PhpTokenTypes.tsVISIBILITY_MODIFIERS) != null
           ? targetElement.getModifier().getAccess()
           : null;
  }

  /**
   * The caret element's parent is used, skipping one modifier-list level. getOnlyItem gives a
   * field only when the list holds exactly one field and null for larger lists. Doc-comment
   * methods and properties never qualify.
   */
  private static @Nullable PhpClassMember getTargetElement(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof PhpModifierList) {
      parent = parent.getParent();
    }
    if (parent instanceof PhpDocMethod || parent instanceof PhpDocProperty) {
      return null;
    }

    if (parent instanceof PhpClassFieldsList) {
      return (PhpClassMember)ContainerUtil.getOnlyItem(((PhpClassFieldsList)parent).getFields());
    }
    return parent instanceof Method || parent instanceof Field ? ObjectUtils.tryCast(parent, PhpClassMember.class) : null;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("make.01", getTargetAccess().toString());
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }

  /**
   * False because popups, the progress dialog and the conflicts dialog must run outside a write
   * action; each edit opens its own write command action afterwards.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
}

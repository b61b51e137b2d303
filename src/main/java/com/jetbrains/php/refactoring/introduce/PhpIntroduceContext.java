/*
 * Holds the state of one PHP introduce refactoring: the selected (physical) element, the
 * expression being introduced (logical element) with its range, and the scope and context it lives
 * in. The constructor fixes whether the source element itself is replaced and which PSI element
 * supplies the initial value. Occurrence collections are filled in afterwards through the setters
 * and read back according to the user's replace choice. Occurrence getters add the logical element
 * unless the source element is being replaced, and `getOccurrencesCount` adds one for it in every
 * case.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpIntroduceContext {
  private final Project myProject;
  private final Editor myEditor;
  private final PsiFile myFile;
  /**
   * Scope and context are held through smart pointers so they can be found again after PSI edits;
   * their getters may return null once the element no longer exists.
   */
  private final SmartPsiElementPointer<PsiElement> myScope;
  private final PsiElement myLogicalElement;
  private final PsiElement myPhysicalElement;
  private final boolean myReplaceSourceElement;
  private final PsiElement myInitValue;
  private final SmartPsiElementPointer<PsiElement> myContext;
  private final TextRange myLogicalElementRange;
  /**
   * Stays null until `setOccurrences` is called, which `getOccurrencesWithLogicalElement`,
   * `getOccurrencesCount` and the ALL choice of `getOccurrences` all rely on.
   */
  private Collection<PsiElement> myElementOccurrences;
  private Collection<PsiElement> myNonModifyingElementOccurrences;
  private boolean myTransformArrowFunction;


  public PhpIntroduceContext(Editor editor,
                             PsiElement physicalElement,
                             PsiElement logicalElement,
                             TextRange logicalElementRange,
                             PsiElement scope,
                             PsiElement context,
                             PsiFile file,
                             boolean replaceSourceElement) {
    myEditor = editor;
    myPhysicalElement = physicalElement;
    myLogicalElement = logicalElement;

    final AssignmentExpression assignment = (AssignmentExpression)PhpPsiUtil.getParentByCondition(myPhysicalElement, AssignmentExpression.INSTANCEOF);
    final PhpPsiElement assignmentVariable = assignment == null ? null : assignment.getVariable();
    // Set only when requested, the selection is a variable, and that variable is the target of the
    // enclosing assignment; e.g. selecting `$a` in `$a = foo();` sets it, while `$b = $a;` does
    // not.
    myReplaceSourceElement = replaceSourceElement && myPhysicalElement instanceof Variable && assignmentVariable == myPhysicalElement;
    // When the flag is set, `assignment` cannot be null because the assigned variable matched a
    // non-null element; the right side, `foo()` in the example, becomes the initial value.
    myInitValue = myReplaceSourceElement ? assignment.getValue() : myLogicalElement;
    myLogicalElementRange = logicalElementRange;

    myFile = file;
    // The project is taken from the file, so the file must be non-null.
    myProject = file.getProject();

    myScope = SmartPointerManager.createPointer(scope);
    myContext = SmartPointerManager.createPointer(context);
  }

  public void setOccurrences(Collection<PsiElement> elementOccurrences) {
    myElementOccurrences = elementOccurrences;
  }

  public void setNonModifyingElementOccurrences(Collection<PsiElement> elementOccurrences) {
    myNonModifyingElementOccurrences = elementOccurrences;
  }

  /**
   * Without source replacement, the logical element is appended to a new list so it is treated as
   * one more side-effect-free occurrence; otherwise the stored collection is returned as is.
   */
  public Collection<PsiElement> getNonModifyingElementOccurrences() {
    if (myReplaceSourceElement) return myNonModifyingElementOccurrences;

    final SmartList<PsiElement> result = new SmartList<>(myNonModifyingElementOccurrences);
    result.add(myLogicalElement);
    return result;
  }

  public PsiElement getLogicalElement() {
    return myLogicalElement;
  }

  public TextRange getLogicalElementRange() {
    return myLogicalElementRange;
  }

  public TextRange getPhysicalElementRange() {
    return myPhysicalElement.getTextRange();
  }

  /**
   * ALL gives every occurrence, the side-effect-free choice gives only non-modifying ones, and any
   * other choice gives an empty list; none of these include the logical element.
   */
  public @NotNull Collection<PsiElement> getOccurrences(OccurrencesChooser.BaseReplaceChoice replaceChoice) {
    if (replaceChoice == OccurrencesChooser.ReplaceChoice.ALL) {
      return myElementOccurrences;
    }
    else if (replaceChoice == PhpIntroduceBaseHandler.WITHOUT_SIDE_EFFECTS_REPLACE_CHOICE) {
      return myNonModifyingElementOccurrences;
    }
    else {
      return Collections.emptyList();
    }
  }

  /**
   * With two stored occurrences and no source replacement this returns three elements, the logical
   * element last.
   */
  public PsiElement[] getOccurrencesWithLogicalElement() {
    if (myReplaceSourceElement) return PsiUtilCore.toPsiElementArray(myElementOccurrences);

    return ArrayUtil.append(PsiUtilCore.toPsiElementArray(myElementOccurrences), myLogicalElement);
  }

  /**
   * Counts the selected element on top of the stored occurrences, so two stored occurrences give
   * 3.
   */
  public int getOccurrencesCount() {
    return myElementOccurrences.size() + 1;
  }

  public boolean isPhysical() {
    // Non-strict check: the logical element being the physical element itself also counts as
    // physical.
    return PsiTreeUtil.isAncestor(myPhysicalElement, myLogicalElement, false);
  }

  public @Nullable PsiElement getScope() {
    return myScope.getElement();
  }

  public Project getProject() {
    return myProject;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public PsiElement getPhysicalElement() {
    return myPhysicalElement;
  }

  public @Nullable PsiElement getContext() {
    return myContext.getElement();
  }

  /**
   * A class reference with a known fully qualified name is written as that name in single quotes,
   * i.e. as a string literal; otherwise the initial value's source text is used, or an empty
   * string if there is none.
   */
  public String getElementDeclarationText() {
    if (myInitValue instanceof ClassReference) {
      String fqn = ((ClassReference)myLogicalElement).getFQN();
      if (fqn != null) {
        return "'" + fqn + "'";
      }
    }
    return myInitValue == null ? "" : myInitValue.getText();
  }

  public PsiElement getInitializeValue() {
    return myInitValue;
  }

  public boolean isToReplaceSourceElement() {
    return myReplaceSourceElement;
  }

  public boolean isTransformArrowFunction() {
    return myTransformArrowFunction;
  }

  public void setTransformArrowFunction(boolean transformArrowFunction) {
    myTransformArrowFunction = transformArrowFunction;
  }
}

/*
 * Quick fix that moves a class reference between a class's extends and implements lists. The
 * constructor resolves the reference and fixes the direction once in toExtends. invoke removes the
 * reference from one list, adds it to the other through updateList, then replaces a line-breaking
 * whitespace after the extends list. Each edit swaps a list for one parsed out of synthetic "class
 * A ..." text.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExchangeExtendsImplementsQuickFix implements IntentionAction {
  @IntentionName
  private final String myName;
  /**
   * True when the class and the resolved type are both interfaces or both not; then the reference
   * leaves implements and goes into extends, otherwise it leaves extends and goes into implements.
   */
  private final boolean toExtends;

  private final ClassReference myClassReference;
  private final PhpClass myClass;

  public PhpExchangeExtendsImplementsQuickFix(PhpClass phpClass, @NotNull ClassReference myClassToExtendFromRef) {
    PhpClass myClassToExtendFrom = (PhpClass)myClassToExtendFromRef.resolve();
    myClass = phpClass;
    myClassReference = myClassToExtendFromRef;
    // The reference has to resolve to a class or interface, since its kind and name are read next.
    assert myClassToExtendFrom != null;
    toExtends = phpClass.isInterface() == myClassToExtendFrom.isInterface();
    // The first two arguments are the keyword replaced and its replacement: implements then
    // extends when toExtends, else extends then implements.
    myName = PhpBundle.message("php.annotator.exchange.extends.implements.keyword",
                               (toExtends ? "implements" : "extends"),
                               (toExtends ? "extends" : "implements"),
                               myClassToExtendFrom.getName());
  }

  @NotNull
  @Override
  public String getText() {
    return myName;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("replace.extends.implements");
  }


  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Moving into extends is offered only while the class's extends list holds no references.
    return myClass.isValid()
           && myClass.getManager().isInProject(file)
           && (!toExtends || myClass.getExtendsList().getReferenceElements().size() <= 0);
  }

  @Nullable
  private static PsiWhiteSpace getNextWhiteSpace(PhpPsiElement element) {
    final PsiElement nextSibling = element.getNextSibling();
    // Only whitespace containing a line break is returned; anything else gives null.
    return nextSibling instanceof PsiWhiteSpace && nextSibling.textContains('\n') ? (PsiWhiteSpace)nextSibling : null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final PhpClass me = (PhpClass)PhpPsiUtil.getParentByCondition(myClassReference, PhpClass.INSTANCEOF);
    if (me != null) {
      final ExtendsList extendsList = me.getExtendsList();
      final ImplementsList implementsList = me.getImplementsList();
      if (!toExtends) {
        // Parsing "class A " gives an extends list with no references, so replacing the current
        // one drops the reference from extends.
        final ExtendsList newList = PhpPsiElementFactory.createFromText(extendsList.getProject(), ExtendsList.class, "class A ");
        if (newList != null) {
          extendsList.replace(newList);
        }
      }
      else {
        List<ClassReference> refs = implementsList.getReferenceElements();
        // Moving into extends takes the reference out of implements, so that list must hold at
        // least one entry here.
        assert (refs.size() > 0);
        if (refs.size() == 1) {
          final ImplementsList newList = PhpPsiElementFactory.createFromText(extendsList.getProject(), ImplementsList.class, "class A ");
          if (newList != null) {
            implementsList.replace(newList);
          }
        }
        else {
          // Otherwise the list is rebuilt from the remaining references.
          final String others = refs.stream().filter(ref -> ref != myClassReference).map(PsiElement::getText).collect(Collectors.joining(","));
          // Other entries are picked by identity with the stored reference, so implements A,B,C
          // with B moved is rebuilt as "class A implements A,C".
          final ImplementsList newList = PhpPsiElementFactory.createFromText(extendsList.getProject(), ImplementsList.class, "class A implements " + others);
          if (newList != null) {
            implementsList.replace(newList);
          }
        }
      }

      // Adds the reference to the list it was not removed from: extends when toExtends, implements
      // otherwise.
      updateList(extendsList, implementsList, myClassReference, toExtends);
      // The extends list is read again from the class because the local variable may refer to a
      // list replaced above.
      final PsiWhiteSpace newLine = getNextWhiteSpace(myClass.getExtendsList());
      if (newLine != null) {
        newLine.replace(PhpPsiElementFactory.createWhiteSpace(project));
      }
    }
  }

  /**
   * An empty target list is replaced by one parsed from "class A extends " or "class A implements
   * " plus the reference text; a non-empty one gets the reference appended.
   */
  public void updateList(@NotNull ExtendsList extendsList,
                         @NotNull ImplementsList implementsList,
                         @NotNull ClassReference classReference,
                         boolean toExtends) {
    if (toExtends) {
      final List<ClassReference> referenceElements = extendsList.getReferenceElements();
      if (referenceElements.isEmpty()) {
        ExtendsList newExtendsList = PhpPsiElementFactory.createFromText(extendsList.getProject(), ExtendsList.class,
                                                                         "class A extends " + classReference.getText());
        if (newExtendsList != null) {
          extendsList.replace(newExtendsList);
        }
      }
      else {
        addClassReferenceToExtendsList(extendsList, classReference);
      }
    }
    else {
      final List<ClassReference> referenceElements = implementsList.getReferenceElements();
      if (referenceElements.isEmpty()) {
        ImplementsList newImplementsList = PhpPsiElementFactory.createFromText(extendsList.getProject(), ImplementsList.class,
                                                                               "class A implements " + classReference.getText());
        if (newImplementsList != null) {
          implementsList.replace(newImplementsList);
        }
      }
      else {
        addClassReferenceToImplementsList(implementsList, classReference);
      }
    }
  }

  public void addClassReferenceToImplementsList(@NotNull ImplementsList implementsList, @NotNull ClassReference classReference) {
    // Works on the list's own text, so "implements Foo" plus Bar becomes "class A implements
    // Foo,Bar", whose list replaces the old one; a null parse leaves it unchanged.
    String textList = implementsList.getText();
    textList += ("," + classReference.getText());

    ImplementsList newImplementsList = PhpPsiElementFactory
      .createFromText(classReference.getProject(), ImplementsList.class, "class A " + textList);
    if (newImplementsList != null) {
      implementsList.replace(newImplementsList);
    }
  }

  public void addClassReferenceToExtendsList(@NotNull ExtendsList extendsList, @NotNull ClassReference classReference) {
    String textList = extendsList.getText();
    textList += ("," + classReference.getText());

    ExtendsList newExtendsList = PhpPsiElementFactory
      .createFromText(classReference.getProject(), ExtendsList.class, "class A " + textList);
    if (newExtendsList != null) {
      extendsList.replace(newExtendsList);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // invoke edits the PSI directly, so the platform must run it inside a write action.
    return true;
  }
}

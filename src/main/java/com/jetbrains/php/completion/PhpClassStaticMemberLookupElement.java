/*
 * Completion item for a static class member, shown and matched as "ClassName::member", that can
 * also be found by the bare member name. updatePresentation builds that lookup string, and the
 * default insert handler relies on it: the handler computes where the class name starts from the
 * caret and the lookup string's length, may swap that class name for "self", and then passes
 * insertion on to the PHP function or reference insert handler.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.completion.insert.PhpFunctionInsertHandler;
import com.jetbrains.php.completion.insert.PhpReferenceInsertHandler;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import gnu.trove.THashSet;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassStaticMemberLookupElement extends PhpLookupElement {

  /**
   * Shared default handler. Enum cases never get the "self" rewrite. Methods go to the function
   * insert handler; every other member, enum cases included, goes to the reference handler.
   */
  private static final InsertHandler<LookupElement> HANDLER = new InsertHandler<LookupElement>() {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      final PhpClassMember classMember = ObjectUtils.tryCast(item.getObject(), PhpClassMember.class);
      if (classMember != null) {
        if (!(classMember instanceof PhpEnumCase)) {
          tryToReplaceClassReferenceWithSelf(context, item, classMember);
        }

        if (classMember instanceof Method) {
          PhpFunctionInsertHandler.getInstance().handleInsert(context, item);
        }
        else {
          PhpReferenceInsertHandler.getInstance().handleInsert(context, item);
        }
      }
    }

    private void tryToReplaceClassReferenceWithSelf(@NotNull InsertionContext context,
                                                    @NotNull LookupElement item,
                                                    PhpClassMember classMember) {
      PhpClass containingClass = getContainingClass(classMember);
      PsiElement leaf = PsiUtilCore.getElementAtOffset(context.getFile(), context.getStartOffset());
      // The nearest PHP PSI ancestor of the leaf at the completion start is the usage checked
      // against the member's class.
      PhpPsiElement usage = (PhpPsiElement)PhpPsiUtil.getParentByCondition(leaf, PhpPsiElement.class::isInstance);
      if (usage != null && containingClass != null &&
          PhpMoveMemberProcessor.targetCanBeReferencedAsSelf(usage, Collections.emptyList(), containingClass.getFQN())) {
        // PSI was read above; postponed PSI operations are flushed and the document is unblocked
        // before it is edited directly.
        PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());

        String containingClassName = containingClass.getName();
        // Assumes the caret ends the inserted "Class::member" text. Example: lookup "Foo::bar" (8
        // chars) with the caret at 108 gives start 100, and range 100..103 ("Foo") becomes "self".
        int startOffset = context.getEditor().getCaretModel().getOffset() - item.getLookupString().length();
        context.getEditor().getDocument()
          .replaceString(startOffset, startOffset + containingClassName.length(), "self");
      }
    }
  };


  public PhpClassStaticMemberLookupElement(PhpClassMember phpClassMember) {
    super(phpClassMember);
    this.handler = HANDLER;
  }

  public PhpClassStaticMemberLookupElement(PhpClassMember phpClassMember, InsertHandler<? extends LookupElement> insertHandler) {
    super(phpClassMember);
    this.handler = insertHandler;
  }

  @Override
  protected void updatePresentation(PhpNamedElement myNamedElement) {
    super.updatePresentation(myNamedElement);
    PhpClass containingClass = getContainingClass(myNamedElement);
    if (containingClass != null) {
      // For example, member "bar" in class Foo gives "Foo::bar". Without a containing class, the
      // lookup string set by super is kept.
      lookupString = containingClass.getName() + "::" + myNamedElement.getName();
    }
  }

  @Nullable
  private static PhpClass getContainingClass(PhpNamedElement myNamedElement) {
    // Anything that is not a class member yields null, so no class prefix and no "self" rewrite
    // happen.
    return myNamedElement instanceof PhpClassMember ? ((PhpClassMember)myNamedElement).getContainingClass() : null;
  }

  @Override
  public Set<String> getAllLookupStrings() {
    PhpNamedElement element = ObjectUtils.tryCast(getNamedElement(), PhpNamedElement.class);
    Set<String> result = super.getAllLookupStrings();
    if (element != null) {
      // The inherited set is copied so that adding the bare name leaves super's set untouched.
      Set<String> lookupStrings = new THashSet<>(result);
      // The bare member name also matches, not only "Class::name".
      lookupStrings.add(element.getName());
      return lookupStrings;
    }
    return result;
  }
}

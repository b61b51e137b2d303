/*
 * Checks the members chosen for a push-down against the class they leave and reports each problem
 * as a message keyed by a PSI element. For each selected member, checkSourceClassConflicts finds
 * references to it. A reference through an expression typed as the source class, or any callback
 * reference, becomes a "uses ... which is pushed down" conflict keyed by the resolved element. A
 * member whose name matches a method declared in an interface the class implements becomes a
 * conflict keyed by that interface. Checks on target classes are inherited and run separately per
 * subclass.
 */
package com.jetbrains.php.refactoring.pullPush.pushDown;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseConflicts;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPushDownConflicts extends PhpPullPushBaseConflicts {
  private static final Logger LOG = Logger.getInstance(PhpPushDownConflicts.class);

  public PhpPushDownConflicts(final PhpClass clazz, final Collection<PhpMemberInfo> members) {
    super(clazz, members);
  }

  /**
   * Always returns null, so a static reference never produces a conflict here.
   */
  @Override
  protected String checkStaticReference(@NotNull final MemberReference reference, final String name, final PhpClass containingClass, final PhpClassMember member) {
    return null;
  }

  @Nullable
  @Override
  protected String checkMemberAccess(@NotNull final String classReference, @NotNull final PhpClassMember member) {
    // Only private members are flagged; protected and public ones remain reachable from the
    // subclasses they move into.
    final PhpModifier.Access access = member.getModifier().getAccess();
    return access.isPrivate() ? PhpBundle.message("refactoring.pull.up.is.1.and.will.not.be.accessible.in.the.target.class", RefactoringUIUtil.getDescription(member, true)) : null;
  }

  public void checkSourceClassConflicts() {
    // Casts every selected member to PhpPsiElement, so the loop below assumes each member is one.
    final List<PhpPsiElement> memberElements = ContainerUtil.map(myMembers, info -> (PhpPsiElement) info.getMember());
    for (final PhpPsiElement memberElement : memberElements) {
      // Only methods are scanned with the inherited internal-reference check; fields skip it.
      if (memberElement instanceof final Method method) {
        checkInternalReferences(method);
      }
      final Query<PsiReference> refs = ReferencesSearch.search(memberElement);
      for (PsiReference ref : refs) {
        if (ref instanceof MemberReference) {
          final PhpExpression classReference = ((MemberReference) ref).getClassReference();
          // A member reference with no class qualifier yields a null type and is skipped, never
          // warned.
          final PhpType type = classReference == null ? null : classReference.getType();
          // Only calls whose qualifier type resolves to the source class's FQN are flagged; for
          // example, $x->foo() with $x typed as the source class is flagged, but the same call
          // with $x typed as a subclass is not.
          if (type != null && containsType(myClazz.getProject(), type, myClazz.getFQN())) {
            warnUsedMethodPushingDown(ref);
          }
        } else if (ref instanceof PhpCallbackReferenceBase) {
          warnUsedMethodPushingDown(ref);
        }
      }
      for (final PhpClass clazz : myClazz.getImplementedInterfaces()) {
        // The match is by name alone, and only against methods the interface declares itself.
        if (clazz.findOwnMethodByName(memberElement.getName()) != null) {
          final String message = PhpBundle.message("refactoring.push.down.method.implemented.in.interface",
                                                   RefactoringUIUtil.getDescription(myClazz, false),
                                                   RefactoringUIUtil.getDescription(memberElement, false)
          );
          myConflicts.putValue(clazz, message);
        }
      }
    }
  }

  private void warnUsedMethodPushingDown(PsiReference ref) {
    // The conflict is keyed by the element the reference resolves to; the assertion only logs when
    // that is null and does not stop the method.
    final PsiElement e = ref.resolve();
    LOG.assertTrue(e != null);
    String message = RefactoringBundle.message("0.uses.1.which.is.pushed.down", RefactoringUIUtil.getDescription(myClazz, false), RefactoringUIUtil.getDescription(e, false));
    myConflicts.putValue(e, message);
  }

  /**
   * Returns true when any class name in the globally resolved type equals the given name, using
   * PHP's class-name comparison; an empty type set gives false.
   */
  private static boolean containsType(@NotNull final Project project, @NotNull final PhpType phpType, @Nullable final String name) {
    for (final String type : phpType.global(project).getTypes()) {
      if (PhpLangUtil.equalsClassNames(type, name)) {
        return true;
      }
    }
    return false;
  }
}

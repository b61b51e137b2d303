/*
 * Flags private PHP methods that nothing uses and offers a fix that removes them. The visitor from
 * buildVisitor checks each private method of a class. Constructors and __clone are reported only
 * when their skip option is off and no matching new or clone expression is found inside the class.
 * Every other private method goes through hasRefs, which searches the scope from
 * constructSearchScope. That search ignores references sitting inside a method of the same name.
 * The two public boolean options are read on each visit and written back by OptionsPanel's check
 * boxes.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveStatementQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class PhpUnusedPrivateMethodInspection extends PhpInspection {
  /**
   * Limits how deep processTraitUsage recurses through traits that use traits: recursion stops
   * once depth reaches 20.
   */
  private static final int MAX_TRAIT_INVESTIGATION_DEPTH = 20;

  /**
   * Plain removal without propagation, shared by all batch runs; see registerProblem for how it is
   * chosen.
   */
  public static final PhpRemoveStatementQuickFix BATCH_FIX = new PhpRemoveStatementQuickFix("method", Method.INSTANCEOF);
  private static final LocalQuickFix FIX_WITH_PROPAGATION = new PhpRemoveMethodWithPropagationQuickFix();

  /**
   * When true, private constructors are never reported; SKIP_CLONE_METHOD does the same for
   * __clone.
   */
  public boolean SKIP_CONSTRUCT_METHOD = true;
  public boolean SKIP_CLONE_METHOD = true;

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(final Method method) {
        PsiElement namePsiElement = method.getNameIdentifier();
        // A method with a missing or empty name is skipped, because the problem is anchored on the
        // name element.
        if (namePsiElement == null || namePsiElement.getTextLength() == 0) {
          return;
        }
        if (method.getAccess().isPrivate()) {
          final CharSequence name = method.getNameCS();
          final PhpClass clazz = method.getContainingClass();
          // A private method outside a class has no class scope to search, so it is not reported.
          if (clazz == null) {
            return;
          }
          final Method.MethodType methodType = method.getMethodType(false);
          // Constructors are judged by new expressions rather than by references to the method
          // name.
          if (methodType == Method.MethodType.CONSTRUCTOR) {
            if (!SKIP_CONSTRUCT_METHOD && !isObjectCreationExist(clazz)) {
              registerProblem(namePsiElement);
            }
          }
          else if (PhpLangUtil.equalsMethodNames("__clone", name)) {
            if (!SKIP_CLONE_METHOD && !isObjectCloneExist(clazz)) {
              registerProblem(namePsiElement);
            }
          }
          else if (!hasRefs(method, method, clazz)) {
            registerProblem(namePsiElement);
          }
        }
      }

      private void registerProblem(@NotNull PsiElement namePsiElement) {
        holder.registerProblem(namePsiElement,
                               getDescriptionTemplate(),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               new LocalQuickFix[]{isOnTheFly ? FIX_WITH_PROPAGATION : BATCH_FIX});
      }
    };
  }

  @NotNull
  public static SearchScope constructSearchScope(@NotNull PhpClass clazz) {
    // For a trait, the scope is the trait plus every class or trait that uses it, directly or
    // through other traits. For example, trait T used by trait U, which is used by class C, gives
    // {T, U, C}. For a class, the scope is the class plus only its own directly used traits.
    if (clazz.isTrait()) {
      HashSet<PhpClass> allUsages = ContainerUtil.newHashSet(clazz);
      processTraitUsage(clazz, allUsages, 0);
      return new LocalSearchScope(allUsages.toArray(PsiElement.EMPTY_ARRAY));
    }
    else {
      SearchScope scope = new LocalSearchScope(clazz).union(new LocalSearchScope(clazz.getTraits()));
      return scope;
    }
  }

  /**
   * Compute whole trait tree, rooted in {@code clazz}
   */
  private static void processTraitUsage(@NotNull PhpClass clazz, @NotNull Collection<PhpClass> allUsages, int depth) {
    // Each user not yet collected is added, and recursion continues only for users that are
    // themselves traits. The contains check stops a user from being visited twice, so cycles end.
    Collection<PhpClass> classes = PhpIndex.getInstance(clazz.getProject()).getTraitUsages(clazz);
    for (PhpClass aClass : classes) {
      if (!allUsages.contains(aClass)) {
        allUsages.add(aClass);
        if (depth < MAX_TRAIT_INVESTIGATION_DEPTH && aClass.isTrait()) {
          processTraitUsage(aClass, allUsages, depth + 1);
        }
      }
    }
  }

  /**
   * True if a reference to usageMethod is found in usageClass's scope and the processor accepts
   * it. methodToFindReferencesOutside names the method whose body does not count.
   */
  public static boolean hasRefs(@NotNull PhpClassMember usageMethod,
                                @NotNull Method methodToFindReferencesOutside,
                                @NotNull PhpClass usageClass) {
    SearchScope searchScope = PhpUnusedPrivateMethodInspection.constructSearchScope(usageClass);
    return PhpPsiUtil.hasReferencesInSearchScope(searchScope, usageMethod, getReferencesOutsideMethodProcessor(methodToFindReferencesOutside));
  }

  @NotNull
  public static CommonProcessors.FindProcessor<PsiReference> getReferencesOutsideMethodProcessor(@NotNull final Method method) {
    return new CommonProcessors.FindProcessor<PsiReference>() {
      @Override
      protected boolean accept(PsiReference reference) {
        // A PHP reference is rejected only when its nearest enclosing method, searched up to the
        // class boundary, has the target's name. A reference outside any method counts as use, and
        // a reference that is not a PHP reference always counts.
        if (reference instanceof PhpReference) {
          final Method outerMethod = (Method)PhpPsiUtil.getParentByCondition((PhpReference)reference, true, Method.INSTANCEOF, PhpClass.INSTANCEOF);
          return outerMethod == null || !PhpLangUtil.equalsMethodNames(outerMethod.getNameCS(), method.getName());
        }
        return true;
      }
    };
  }

  /**
   * Searches only the class's own PSI tree for a new expression whose class reference matches the
   * class FQN.
   */
  private static boolean isObjectCreationExist(@NotNull final PhpClass clazz) {
    final String fqn = clazz.getFQN();
    PhpReferenceSearchVisitor visitor = new PhpReferenceSearchVisitor() {
      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        ClassReference reference = expression.getClassReference();
        if (reference != null && PhpLangUtil.equalsClassNames(fqn, reference.getFQN())) {
          foundRef.set(true);
        }
        super.visitPhpNewExpression(expression);
      }
    };
    clazz.accept(visitor);
    return visitor.isReferenceFound();
  }

  /**
   * Searches the class's own PSI tree for a clone expression whose operand's inferred type set
   * contains the class FQN. For example, clone $x inside class A matches when $x's type includes
   * A.
   */
  private static boolean isObjectCloneExist(@NotNull final PhpClass clazz) {
    final String fqn = clazz.getFQN();
    PhpReferenceSearchVisitor visitor = new PhpReferenceSearchVisitor() {
      @Override
      public void visitPhpUnaryExpression(UnaryExpression expr) {
        final ASTNode node = expr.getNode();
        if (node != null) {
          // Clone is parsed as a unary expression, so the node's element type tells it apart from
          // other unary operators.
          if (node.getElementType() == PhpElementTypes.CLONE_EXPRESSION) {
            final PhpPsiElement value = expr.getValue();
            if (value instanceof PhpTypedElement) {
              final PhpType phpType = ((PhpTypedElement)value).getType();
              for (String type : phpType.getTypes()) {
                if (PhpLangUtil.equalsClassNames(type, fqn)) {
                  foundRef.set(true);
                }
              }
            }
          }
        }
        super.visitPhpUnaryExpression(expr);
      }
    };
    clazz.accept(visitor);
    return visitor.isReferenceFound();
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  @InspectionMessage
  private static String getDescriptionTemplate() {
    return PhpBundle.message("inspection.unused.private.method.problem.batch");
  }

  /**
   * Non-static so its listeners can write directly into the enclosing inspection's SKIP_ fields.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox constructMethodCheckBox;
    private JCheckBox cloneMethodCheckBox;

    public OptionsPanel() {
      // Each box starts from the current option value and writes it back on every model change, so
      // a toggle applies to later visits.
      constructMethodCheckBox.setSelected(SKIP_CONSTRUCT_METHOD);
      constructMethodCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          SKIP_CONSTRUCT_METHOD = constructMethodCheckBox.isSelected();
        }
      });
      cloneMethodCheckBox.setSelected(SKIP_CLONE_METHOD);
      cloneMethodCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          SKIP_CLONE_METHOD = cloneMethodCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }
  }
}

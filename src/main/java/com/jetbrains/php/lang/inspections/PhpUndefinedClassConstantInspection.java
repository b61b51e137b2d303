/*
 * Reports references to class constants that resolve to nothing, both `Class::NAME` and constant
 * access through a variable that holds a class. The visitor first checks that the owning class
 * itself resolves. It then runs a reaching-definitions analysis over `defined("\Fqn::NAME")`
 * guards and suppresses the report only when the constant is defined on every reaching path.
 * Otherwise it flags the name node. The quick fix inserts an empty constant declaration into the
 * resolved class, and enums also get a fix that inserts an enum case instead.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedClassConstantInspection extends PhpUndefinedMemberInspection {
  /**
   * One shared fix instance, placed in both fix arrays, so it must keep no per-use state.
   */
  private static final AddConstantDeclarationQuickFix FIX = new AddConstantDeclarationQuickFix();
  private static final LocalQuickFix[] CLASS_FIXES = new LocalQuickFix[]{FIX};
  /**
   * Enums get both fixes, with the plain constant fix listed first.
   */
  private static final LocalQuickFix[] ENUM_FIXES = new LocalQuickFix[]{FIX, new PhpAddEnumCaseDeclarationQuickFix()};
  
  /**
   * Tracks `defined` calls; performDfaReachability queries it with keys of the form `\Fqn::NAME`.
   */
  private static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER =
    new PhpFqnSimpleFunctionDefinedDfaAnalyzer("defined");

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassConstantReference(ClassConstantReference reference) {
        // For static references, whether the class resolves is decided by the field inspection's
        // declaration check rather than by an index lookup.
        checkConstantReference(reference, reference.getClassReference(), classReference ->
          !PhpUndefinedFieldInspection.noResolvedDeclarationExists(classReference));
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        // Only field references that the utility classifies as constant access through a variable
        // are checked; ordinary property access returns here.
        if (!PhpPsiUtil.classConstantReferenceViaVariable(fieldReference)) {
          return;
        }

        // Here the class counts as resolved when its expression's global type matches something in
        // the index.
        checkConstantReference(fieldReference, fieldReference.getClassReference(), classRef -> classReferenceIsResolved(classRef));
      }

      private void checkConstantReference(MemberReference reference,
                                          PhpExpression classReference,
                                          Predicate<PhpReference> classReferenceIsResolved) {
        ASTNode nameNode = reference.getNameNode();
        // A missing name node means incomplete code, and `Foo::class` yields a class name rather
        // than a constant, so neither is ever reported.
        if (nameNode == null || nameNode.getElementType() == PhpTokenTypes.kwCLASS) {
          return;
        }

        // All three must hold: the class part is a PhpReference, its class resolves, and the
        // constant resolves to no target at all.
        if (classReference instanceof PhpReference
            && classReferenceIsResolved.test((PhpReference)classReference)
            && reference.multiResolve(false).length == 0) {
          Ref<Boolean> canBeUndefined = new Ref<>(false);
          Ref<Boolean> canBeDefined = new Ref<>(false);
          performDfaReachability(reference, (PhpReference)classReference, canBeDefined, canBeUndefined);

          // Suppressed only when the guard defines the constant on every path; if no instruction
          // or name was found, both flags stay false and the problem is reported.
          if (canBeDefined.get() && !canBeUndefined.get()) {
            return;
          }

          Project project = reference.getProject();
          PhpType type = classReference.getGlobalType();
          // The on-the-fly message names the class type relative to the current namespace, while
          // batch runs use a generic message.
          String template = isOnTheFly
                            ? PhpBundle.message("constant.ref.not.found.in", type.toStringRelativized(reference.getNamespaceName()))
                            : PhpBundle.message("inspection.message.constant.ref.not.found");
          PhpClass aClass = PhpQuickFixBase.resolveClass(reference, false);

          // No fix is offered when the target class can't be resolved, since there is nowhere to
          // insert a declaration.
          LocalQuickFix[] fixes = aClass != null ? aClass.isEnum() ? ENUM_FIXES : CLASS_FIXES : LocalQuickFix.EMPTY_ARRAY;
          holder.registerProblem(nameNode.getPsi(), template, fixes);
        }
      }
    };
  }

  /**
   * Builds the key from the class FQN and the member name, e.g. `\A\B` and `X` give `\A\B::X`.
   * Results are written into the two refs, which are left untouched when no instruction or name
   * exists.
   */
  public static void performDfaReachability(MemberReference reference,
                                            PhpReference classReference,
                                            Ref<Boolean> canBeDefined,
                                            Ref<Boolean> canBeUndefined) {
    PhpInstruction instruction = PhpUndefinedClassInspection.findNearestInstruction(reference);
    String name = reference.getName();
    if (instruction != null && name != null) {
      PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined,
                                            classReference.getFQN() + "::" + name, 
                                            DF_ANALYZER);
    }
  }

  private static boolean classReferenceIsResolved(@NotNull PhpReference reference) {
    PhpIndex index = PhpIndex.getInstance(reference.getProject());
    // True if any type in the global type has at least one indexed element with that FQN, so a
    // union with one known class passes.
    return reference.getGlobalType().getTypes().stream().anyMatch(type -> !index.getAnyByFQN(type).isEmpty());
  }

  private static class AddConstantDeclarationQuickFix extends PhpQuickFixBase {
    @Override
    @NotNull
    public String getName() {
      return PhpBundle.message("add.constant.declaration.quick.fix.text");
    }

    @Override
    public @NotNull String getFamilyName() {
      return getName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // Walks up from the flagged name node, including the node itself, to the enclosing member
      // reference, which identifies the target class.
      MemberReference reference = PsiTreeUtil.getParentOfType(element, MemberReference.class, false);
      PhpClass klass = resolveClass(reference, false);
      if (klass == null) return;
      // The flagged element is the name node, so its text is the constant name to declare.
      PsiElement member = createMemberToInsert(klass, descriptor.getPsiElement().getText());

      PsiElement inserted = PhpCodeEditUtil.insertClassMember(klass, member);

      // After insertion the editor is opened at the new declaration's semicolon, which follows the
      // empty value.
      if (shouldNavigateToCase(inserted)) {
        PsiElement semicolon = PhpPsiUtil.getChildOfType(inserted, PhpTokenTypes.opSEMICOLON);
        if (semicolon != null) {
          PhpCodeUtil.openRelatedFile(project, semicolon);
        }
      }
    }

    protected boolean shouldNavigateToCase(PsiElement inserted) {
      return PhpPsiUtil.isOfType(inserted, PhpElementTypes.CLASS_CONSTANTS);
    }

    protected PsiElement createMemberToInsert(PhpClass klass, String constantName) {
      // Parses a throwaway class `class c { const NAME = ;}` and returns the field's parent, the
      // whole constant statement, with its value left empty.
      Field field = PhpPsiElementFactory.createFromText(klass.getProject(), Field.class,
                                                        "class c { " + "const " + constantName + " = " + ";}");
      assert field != null;
      return field.getParent();
    }
  }

  private static class PhpAddEnumCaseDeclarationQuickFix extends AddConstantDeclarationQuickFix {
    @Override
    @NotNull
    public String getName() {
      return PhpBundle.message("add.enum.declaration.quick.fix.text");
    }

    @Override
    protected boolean shouldNavigateToCase(PsiElement inserted) {
      // Navigates only when the created case holds an assignment, i.e. a backed enum case.
      return PhpPsiUtil.getChildOfType(inserted, PhpTokenTypes.opASGN) != null;
    }

    @Override
    protected PsiElement createMemberToInsert(PhpClass klass, String constantName) {
      // Passes null for a pure enum and an empty value string for a backed enum, which decides
      // whether shouldNavigateToCase opens the editor.
      return PhpPsiElementFactory.createEnumCase(klass.getProject(), constantName, klass.getBackedEnumType().isEmpty() ? null : "");
    }
  }
}

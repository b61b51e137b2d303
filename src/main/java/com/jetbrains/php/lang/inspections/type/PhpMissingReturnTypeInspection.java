/*
 * Reports PHP functions, methods and closures that have no declared return type but whose inferred
 * type can be written as one, and offers a quick fix to add it. The visitor filters out methods
 * where a return type does not apply and hands the rest to doCheck. doCheck runs a chain of early
 * exits and then registers either a normal problem or, for closures and mixed types, an
 * on-the-fly-only hint. createTypeHint turns a PhpType into the hint text, and other inspections
 * also use it.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpIncorrectMagicMethodSignatureInspection;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocSignatureInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMissingReturnTypeInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        doCheck(function, holder, isOnTheFly);
      }

      @Override
      public void visitPhpMethod(Method method) {
        // PhpDocMethod instances are skipped, so only real method declarations are checked.
        if (method instanceof PhpDocMethod) {
          return;
        }

        // Magic methods that PhpIncorrectMagicMethodSignatureInspection already checks are left to
        // that inspection.
        if (PhpIncorrectMagicMethodSignatureInspection.isCheckedMagicMethod(method)) {
          return;
        }

        if (method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
          return;
        }

        // Destructors are matched by name, ignoring case, so "__DESTRUCT" is skipped too.
        if ("__destruct".equalsIgnoreCase(method.getName())) {
          return;
        }

        doCheck(method, holder, isOnTheFly);
      }
    };
  }

  public void doCheck(Function function, @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    final PhpReturnType declarationType = function.getTypeDeclaration();
    if (declarationType != null) {
      return; // already has a declared type
    }

    PhpType inferredType = function.getType().global(function.getProject());
    // A union of void with other types cannot be declared, so it is skipped. For example, void|int
    // returns here, while exactly void goes on.
    if (PhpType.intersects(PhpType.VOID, inferredType) && !inferredType.equals(PhpType.VOID)) {
      return;
    }

    if (!PhpDocSignatureInspection.isReturnTypeSupported(inferredType, function.getProject())) {
      return;
    }

    // An empty hint means the type has no presentable form.
    String hint = createTypeHint(function);
    if (hint.isEmpty()) {
      return;
    }

    PsiElement fnToken = PhpPsiUtil.getChildOfType(function, TokenSet.create(PhpTokenTypes.kwFUNCTION, PhpTokenTypes.kwFN));
    if (fnToken == null) {
      return;
    }

    // Functions without a name, such as closures and arrow functions, are highlighted on their
    // function or fn keyword instead.
    PsiElement identifier = ObjectUtils.notNull(function.getNameIdentifier(), fnToken);
    // An empty range cannot be highlighted.
    if (identifier.getTextRange().isEmpty()) {
      return;
    }

    // These cases are weaker suggestions. They are shown only while editing, at INFORMATION level,
    // and are never reported in batch runs.
    if (function.isClosure() || hasMixedTypeNotFromPhpDoc(function)) {
      if (isOnTheFly) {
        holder.registerProblem(
          identifier,
          PhpBundle.message("inspection.php.missing.return.type.description"),
          ProblemHighlightType.INFORMATION,
          new PhpAddReturnTypeQuickFix(hint)
        );
      }
    }
    else {
      holder.registerProblem(
        identifier,
        PhpBundle.message("inspection.php.missing.return.type.description"),
        new PhpAddReturnTypeQuickFix(hint)
      );
    }
  }

  /**
   * This is true only when the resolved type includes mixed and the PHPDoc type does not, so mixed
   * that comes from a doc comment is not treated specially.
   */
  private static boolean hasMixedTypeNotFromPhpDoc(@NotNull Function function) {
    if (PhpType.intersects(PhpType.MIXED, function.getDocType())) {
      return false;
    }

    return PhpType.intersects(PhpType.MIXED, function.getGlobalType());
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP700;
  }

  public static @NotNull String createTypeHint(@NotNull Function function) {
    return createTypeHint(function, function.getType());
  }

  /**
   * Types signed as polymorphic class types are removed when static return types are supported. If
   * the size dropped, "static" is added back as a separate hint part. For example, {polymorphic
   * Foo, int} shrinks from 2 to 1, so addStatic is true and the parts become ["int", "static"].
   */
  public static @NotNull String createTypeHint(@NotNull PhpScopeHolder scopeHolder, @NotNull PhpType functionType) {
    Project project = scopeHolder.getProject();

    int oldSize = functionType.size();
    if (PhpLanguageFeature.STATIC_RETURN_TYPE_HINT.isSupported(project)) {
      // remove @static "self" or this class
      functionType = functionType.filterOut(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned);
    }
    boolean addStatic = oldSize != functionType.size();

    PhpType type = functionType.global(project);

    boolean allowMultipleTypes = PhpLanguageFeature.UNION_TYPES.isSupported(project);
    // The void check uses the unresolved functionType, and the "\void" hint is used only when the
    // level supports void returns. Otherwise the type is converted through
    // PhpAddMethodDeclarationQuickFix, with unions allowed only if the level supports them.
    String typeHint = functionType.equals(PhpType.VOID) && PhpLanguageFeature.RETURN_VOID.isSupported(project)
                      ? PhpLangUtil.toPresentableFQN("\\void")
                      : PhpAddMethodDeclarationQuickFix.createTypeHint(project, type, scopeHolder, false, allowMultipleTypes);

    // The hint is split on "|" so that "static" can be appended as one more union part.
    List<String> typeHints = StringUtil.split(typeHint, "|");

    return StringUtil.notNullize(addStatic
                                 ? PhpCodeUtil.getTypeHintString(project, allowMultipleTypes, ContainerUtil.append(typeHints, "static"))
                                 : typeHint);
  }

  /**
   * myTypeHint is used only for the fix's display name. applyFix recomputes the type from the
   * function itself.
   */
  private static final class PhpAddReturnTypeQuickFix implements LocalQuickFix {
    private final String myTypeHint;

    private PhpAddReturnTypeQuickFix(String typeHint) {
      myTypeHint = typeHint;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("add.return.type");
    }

    @Override
    public @IntentionName @NotNull String getName() {
      return PhpBundle.message("intention.name.add.as.function.s.return.type", myTypeHint);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      Function function = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), Function.INSTANCEOF);
      // The fix exits if the element is no longer inside a function or a return type was declared
      // after the problem was reported.
      if (function == null || function.getTypeDeclaration() != null) {
        return;
      }
      function.updateType(function.getType());
    }
  }
}

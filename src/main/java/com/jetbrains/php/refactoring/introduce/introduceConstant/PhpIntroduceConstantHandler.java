package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce constant: a constant expression becomes a class constant (in its class or another
 * one) or a file constant ("const" or "define()"), and its occurrences read the constant.
 */
public class PhpIntroduceConstantHandler extends PhpIntroduceBaseHandler<PhpIntroduceConstantSettings, PhpIntroduceConstantPresenter> {

  @Override
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.constant.name");
  }

  @Override
  protected String getFeatureId() {
    return "refactoring.introduceConstant";
  }

  @Override
  protected @Nullable PsiElement findScope(@NotNull PsiElement element) {
    PhpClass clazz = PsiTreeUtil.getParentOfType(element, PhpClass.class);
    // Anonymous classes are never a target, so the constant goes to the file instead.
    return clazz != null && !clazz.isAnonymous() ? clazz : element.getContainingFile();
  }

  @Override
  protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {
    return scope instanceof PhpClass || scope instanceof PhpFile;
  }

  @Override
  protected @NotNull PhpIntroduceConstantPresenter getPresenter(PhpIntroduceContext introduceContext) {
    return new PhpIntroduceConstantPresenter(new PhpIntroduceConstantDialog(introduceContext), this, introduceContext, suggestNames(introduceContext));
  }

  static String @NotNull [] suggestNames(@NotNull PhpIntroduceContext context) {
    PsiElement element = context.getPhysicalElement();
    List<String> names = element instanceof StringLiteralExpression
                         ? com.jetbrains.php.refactoring.PhpNameSuggestionUtil.constantNameByString((StringLiteralExpression)element)
                         : com.jetbrains.php.refactoring.PhpNameSuggestionUtil.variableNameByValue(element);
    // Fallback name when no suggestion could be derived.
    if (names.isEmpty()) return new String[]{"CONSTANT"};
    // Converts camelCase to upper snake case: "maxValue" becomes "MAX_VALUE" and "user2Id" becomes
    // "USER2_ID". Locale.ROOT keeps the upper-casing independent of the default locale. distinct
    // drops names that coincide after conversion, such as "fooBar" and "foo_bar".
    return names.stream().map(n -> n.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT)).distinct().toArray(String[]::new);
  }

  /**
   * The class constant declaration "[access] const NAME = value;".
   */
  @NotNull
  public PsiElement createClassConstantDeclaration(@NotNull PhpIntroduceContext context, @Nullable PhpModifier.Access access, @NotNull String name) {
    // A null access gives a declaration without a visibility modifier.
    PhpModifier modifier = access == null ? null : PhpModifier.instance(access, PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC);
    return PhpPsiElementFactory.createClassConstant(context.getProject(), modifier, name, context.getElementDeclarationText());
  }

  @Override
  public @Nullable PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull PhpIntroduceConstantSettings settings) {
    super.doRefactoring(introduceContext, settings);
    Project project = introduceContext.getProject();
    String name = settings.getName();
    // A scope given in the settings overrides the context's scope.
    PsiElement scope = settings.getScope() != null ? settings.getScope() : introduceContext.getScope();
    PhpClass targetClass = scope instanceof PhpClass ? (PhpClass)scope : null;
    String targetFqn = settings.getTargetClassFqn();
    // A target class name overrides the scope. When the index has no such class, an error hint is
    // shown and nothing is changed. When several classes share the name, the first one found is
    // used.
    if (targetFqn != null && !targetFqn.isEmpty()) {
      PhpClass found = PhpIndex.getInstance(project).getClassesByFQN(targetFqn).stream().findFirst().orElse(null);
      if (found == null) {
        showErrorHint(project, introduceContext.getEditor(), PhpBundle.message("refactoring.introduce.constant.no.class", targetFqn));
        return null;
      }
      targetClass = found;
    }
    PsiElement declaration;
    String referenceText;
    if (targetClass != null) {
      declaration = PhpCodeEditUtil.insertClassMember(targetClass, createClassConstantDeclaration(introduceContext, settings.getAccess(), name));
      PhpClass ownClass = PsiTreeUtil.getParentOfType(introduceContext.getPhysicalElement(), PhpClass.class);
      // Inside the target class the constant is read through "self"; from anywhere else it is read
      // through the class's fully qualified name.
      referenceText = (ownClass == targetClass ? "self" : targetClass.getFQN()) + "::" + name;
    }
    else {
      PsiElement anchor = topLevelStatement(introduceContext.getPhysicalElement());
      // No file- or namespace-level statement encloses the expression, so the refactoring stops
      // before inserting anything.
      if (anchor == null) return null;
      String text = settings.isDefineSyntax() ? "define('" + name + "', " + introduceContext.getElementDeclarationText() + ");"
                                              : "const " + name + " = " + introduceContext.getElementDeclarationText() + ";";
      declaration = PhpCodeEditUtil.putStatementBefore(anchor, PhpPsiElementFactory.createStatement(project, text));
      referenceText = name;
    }
    // Parsed from a statement text with a trailing ";". This one instance is copied for each
    // occurrence and used itself for the original.
    PsiElement replacement = PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, referenceText + ";");
    for (PsiElement occurrence : introduceContext.getOccurrences(settings.getReplaceChoice())) {
      // Occurrences that are no longer valid are skipped. If the original was replaced as one of
      // them, it is invalid below and the result carries null for it.
      if (occurrence.isValid()) occurrence.replace(replacement.copy());
    }
    PsiElement original = introduceContext.getPhysicalElement();
    PsiElement expressionForOriginal = original.isValid() ? original.replace(replacement) : null;
    return new PhpIntroduceResult(introduceContext, declaration, null, expressionForOriginal);
  }

  /**
   * The statement or declaration at file (or namespace) level the expression is in: a file constant goes before it.
   */
  @Nullable
  private static PsiElement topLevelStatement(@NotNull PsiElement element) {
    // Walks up from the expression and stops at the file.
    for (PsiElement e = element; e != null && !(e instanceof PhpFile); e = e.getParent()) {
      // A match is a child of the group statement directly under the file or under a namespace.
      if (e.getParent() instanceof GroupStatement &&
          (e.getParent().getParent() instanceof PhpFile || e.getParent().getParent() instanceof PhpNamespace)) {
        return e;
      }
    }
    return null;
  }
}

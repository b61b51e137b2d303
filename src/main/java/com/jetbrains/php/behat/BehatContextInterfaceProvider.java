/*
 * Supplies the Behat-specific answers for step-definition support: which interface marks context
 * classes, default file and folder names, the placeholder exception name, and the source of a new
 * context class. generateContent and tuneGeneratedContent each call getContextRoot, so the
 * generated class derives from the first Behat base the PHP index knows. The later step then
 * imports that base and deletes the placeholder doc comment.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BehatContextInterfaceProvider implements ContextInterfaceProvider {
  public static final String FEATURE_CONTEXT = "FeatureContext";
  public static final String PENDING_EXCEPTION = "PendingException";

  @Override
  @Nullable
  public PhpClass getContextInterface(@NotNull Project project) {
    // The older ContextInterface takes priority when both are indexed, and the first match is used
    // if several share the FQN.
    final Collection<PhpClass> oldInterfaces
      = PhpIndex.getInstance(project).getInterfacesByFQN(BehatContextRoot.CONTEXT_INTERFACE.getFqn());
    if (!oldInterfaces.isEmpty()) {
      return oldInterfaces.iterator().next();
    }
    final Collection<PhpClass> newInterfaces
      = PhpIndex.getInstance(project).getInterfacesByFQN(BehatContextRoot.CONTEXT_INTERFACE_NEW.getFqn());
    return newInterfaces.isEmpty() ? null : newInterfaces.iterator().next();
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    // Only the two interfaces count; a project that indexes just the BehatContext class is not
    // applicable.
    return !phpIndex.getInterfacesByFQN(BehatContextRoot.CONTEXT_INTERFACE.getFqn()).isEmpty()
           || !phpIndex.getInterfacesByFQN(BehatContextRoot.CONTEXT_INTERFACE_NEW.getFqn()).isEmpty();
  }

  /**
   * Checks the BehatContextRoot values in declaration order and returns the first indexed one as
   * (FQN, implement-instead-of-extend). For example, when only Context is indexed, the first two
   * lookups miss and the result is ("\Behat\Behat\Context\Context", true). With nothing indexed,
   * it falls back to extending BehatContext.
   */
  @NotNull
  private static Pair<String, Boolean> getContextRoot(@NotNull Project project) {
    for (BehatContextRoot behatContextRoot : BehatContextRoot.values()) {
      final Collection<? extends PhpClass> classes;
      if (behatContextRoot.isInterface()) {
        classes = PhpIndex.getInstance(project).getInterfacesByFQN(behatContextRoot.getFqn());
      }
      else {
        classes = PhpIndex.getInstance(project).getClassesByFQN(behatContextRoot.getFqn());
      }
      if (!classes.isEmpty()) {
        return Pair.create(behatContextRoot.getFqn(), behatContextRoot.isInterface());
      }
    }
    return Pair.create(BehatContextRoot.CONTEXT_CLASS.getFqn(), BehatContextRoot.CONTEXT_CLASS.isInterface());
  }

  @Override
  @NotNull
  public String getDefaultStepFileName() {
    return FEATURE_CONTEXT;
  }

  @Override
  @NotNull
  public String getStepDefinitionDirName() {
    return "bootstrap";
  }

  @NotNull
  @Override
  public String getDummyStepException() {
    return PENDING_EXCEPTION;
  }

  @NotNull
  @Override
  public String generateContent(@NotNull Project project, @NotNull String name) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("/** empty */\nclass ").append(name);
    Pair<String, Boolean> contextRoot = getContextRoot(project);
    // Only the short name is written. For example, name "MyContext" with the fallback gives "class
    // MyContext extends BehatContext {}", and tuneGeneratedContent adds the use statement for the
    // full name.
    stringBuilder.append(contextRoot.getSecond() ? " implements " : " extends ").append(PhpLangUtil.toShortName(contextRoot.getFirst()));
    stringBuilder.append(" {\n}");
    return stringBuilder.toString();
  }

  @Override
  public void tuneGeneratedContent(@NotNull Project project, @NotNull PsiFile newFile) {
    if (newFile instanceof PhpFile) {
      final Pair<String, Boolean> contextRoot = getContextRoot(project);
      PhpAliasImporter.insertUseStatement(contextRoot.getFirst(), (PhpFile)newFile);
      final Collection<PhpClass> classes = PhpPsiUtil.findAllClasses((PhpFile)newFile);
      // Expects the file to hold only the single class built by generateContent.
      assert 1 == classes.size();
      final PhpDocComment phpDocComment = classes.iterator().next().getDocComment();
      if (phpDocComment != null) {
        phpDocComment.delete();
      }
    }
    // Pending formatting from the PSI edits is applied before the whole file is reformatted; this
    // also runs for files that are not PHP.
    PostprocessReformattingAspect.getInstance(project).doPostponedFormatting(newFile.getViewProvider());
    CodeStyleManager.getInstance(project).reformat(newFile);
  }
}

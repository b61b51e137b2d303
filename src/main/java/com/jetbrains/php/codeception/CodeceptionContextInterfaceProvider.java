/*
 * Supplies step-context support for Codeception through the Behat ContextInterfaceProvider
 * contract. The context interface is the \Codeception\Actor class found in the PHP index, and the
 * provider applies only when that class is indexed. New step files default to AcceptanceTester in
 * the _support directory. generateContent builds the class text, extending Actor by its short name
 * and using the AcceptanceTesterActions trait when one is indexed. tuneGeneratedContent then adds
 * the matching use imports, deletes the class doc comment and reformats the file.
 */
package com.jetbrains.php.codeception;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.behat.ContextInterfaceProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionContextInterfaceProvider implements ContextInterfaceProvider {
  public static final String CODECEPTION_ACTOR = "\\Codeception\\Actor";
  public static final String ACCEPTANCE_TESTER = "AcceptanceTester";
  public static final String SUPPORT = "_support";
  public static final String INCOMPLETE_TEST_ERROR = "IncompleteTestError";

  @Override
  public @Nullable PhpClass getContextInterface(@NotNull Project project) {
    Collection<PhpClass> newContextInterfaces = PhpIndex.getInstance(project).getClassesByFQN(CODECEPTION_ACTOR);
    // When several classes share the FQN, the first one the index returns is used.
    return newContextInterfaces.isEmpty() ? null : newContextInterfaces.iterator().next();
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    return !PhpIndex.getInstance(project).getClassesByFQN(CODECEPTION_ACTOR).isEmpty();
  }

  @Override
  public int getWeight() {
    return 1;
  }

  @Override
  public @NotNull String getDefaultStepFileName() {
    return ACCEPTANCE_TESTER;
  }

  @Override
  public @NotNull String getStepDefinitionDirName() {
    return SUPPORT;
  }

  @Override
  public @NotNull String getDummyStepException() {
    return INCOMPLETE_TEST_ERROR;
  }

  @Override
  public @NotNull String generateContent(@NotNull Project project, @NotNull String name) {
    StringBuilder builder = new StringBuilder();
    // This placeholder doc comment is emitted here and deleted again in tuneGeneratedContent.
    builder.append("/** empty */\n");
    // Only short names are written here, and tuneGeneratedContent later inserts the matching use
    // statements. The names the two methods use must therefore agree.
    builder.append("class ").append(name).append(" extends ").append(PhpLangUtil.toShortName(CODECEPTION_ACTOR)).append(" {\n ");

    // Only the first indexed AcceptanceTesterActions trait is used, both here and in
    // tuneGeneratedContent.
    Collection<PhpClass> actions = PhpIndex.getInstance(project).getTraitsByName("AcceptanceTesterActions");
    if (!actions.isEmpty()) {
      builder.append("use ").append(PhpLangUtil.toShortName(ContainerUtil.getFirstItem(actions).getFQN())).append(";");
    }

    builder.append("\n}");

    return builder.toString();
  }

  @Override
  public void tuneGeneratedContent(@NotNull Project project, @NotNull PsiFile newFile) {
    // Files that are not PHP skip the imports and the doc comment removal, but they are still
    // reformatted below.
    if (newFile instanceof PhpFile) {
      PhpAliasImporter.insertUseStatement(CODECEPTION_ACTOR, (PhpFile)newFile);

      Collection<PhpClass> actions = PhpIndex.getInstance(project).getTraitsByName("AcceptanceTesterActions");
      if (!actions.isEmpty()) {
        PhpAliasImporter.insertUseStatement(ContainerUtil.getFirstItem(actions).getFQN(), (PhpFile)newFile);
      }

      // Remove documentation
      Collection<PhpClass> classes = PhpPsiUtil.findAllClasses((PhpFile)newFile);
      // The generated content declares exactly one class, so the new file is expected to hold just
      // that class.
      assert classes.size() == 1;
      PhpDocComment docComment = classes.iterator().next().getDocComment();
      if (docComment != null) {
        docComment.delete();
      }
    }
    // Pending postponed formatting is flushed before the full reformat of the file.
    PostprocessReformattingAspect.getInstance(project).doPostponedFormatting(newFile.getViewProvider());
    CodeStyleManager.getInstance(project).reformat(newFile);

  }
}

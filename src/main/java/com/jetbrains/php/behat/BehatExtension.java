/*
 * Connects Behat to the Cucumber plugin's step-definition support, treating any PHP file that sits
 * directly in a directory as a step file. Step definitions are found by scanning every class in
 * the PHP files returned by BehatContextSearcher. loadStepsFor gathers those context files and
 * passes each one to getStepDefinitions. getStepDefinitions walks each class's own methods and
 * asks processCall whether the method's PHPDoc tags name a Gherkin step keyword. A method becomes
 * a BehatStepDefinition as soon as one of its tags matches.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.behat.steps.BehatStepDefinition;
import com.jetbrains.php.behat.steps.BehatStepDefinitionCreator;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.BDDFrameworkType;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.steps.AbstractCucumberExtension;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

public class BehatExtension extends AbstractCucumberExtension {

  @Override
  public boolean isWritableStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent) {
    // The writable variant only adds the writability check on top of isStepLikeFile, so both share
    // the same PHP-file-in-directory rule.
    return isStepLikeFile(child, parent) && child.isWritable();
  }

  @Override
  public boolean isStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent) {
    // Only the PSI types are checked, so the file's name and contents play no part.
    if (parent instanceof PsiDirectory && child instanceof PhpFile) {
      return true;
    }
    return false;
  }

  @NotNull
  @Override
  public BDDFrameworkType getStepFileType() {
    // A new framework type object keyed to the PHP file type is built on each call.
    return new BDDFrameworkType(PhpFileType.INSTANCE);
  }

  @NotNull
  @Override
  public StepDefinitionCreator getStepDefinitionCreator() {
    return new BehatStepDefinitionCreator();
  }

  @Override
  public Collection<? extends PsiFile> getStepDefinitionContainers(@NotNull GherkinFile featureFile) {
    Project project = featureFile.getProject();
    // The searcher gets a filter that keeps only files whose virtual file lies in the project
    // content, according to the project file index; loadStepsFor constructs its searcher without
    // this filter argument.
    return new BehatContextSearcher(project, (given) -> ProjectRootManager.getInstance(project)
      .getFileIndex().isInContent(given.getVirtualFile())).findContextFiles();
  }

  @Override
  public List<AbstractStepDefinition> loadStepsFor(@Nullable PsiFile featureFile, @NotNull Module module) {
    final ArrayList<AbstractStepDefinition> definitions = new ArrayList<>();
    // A null feature file yields an empty list.
    if (featureFile != null) {
      final Set<PsiFile> files = new BehatContextSearcher(featureFile.getProject()).findContextFiles();
      for (PsiFile file : files) {
        // Definitions from all context files are appended one after another, with no removal of
        // duplicates.
        final Collection<AbstractStepDefinition> definitionsInFile = getStepDefinitions(file);
        definitions.addAll(definitionsInFile);
      }
    }
    return definitions;
  }

  @Override
  protected Collection<AbstractStepDefinition> getStepDefinitions(@NotNull PsiFile file) {
    final List<AbstractStepDefinition> newDefs = new ArrayList<>();
    // Non-PHP files give an empty list rather than null.
    if (!(file instanceof PhpFile)) {
      return newDefs;
    }
    final Collection<PhpClass> featureContext = PhpPsiUtil.findAllClasses((PhpFile)file);
    for (PhpClass clazz : featureContext) {
      // Only the methods declared in each class itself are examined.
      final Method[] methods = clazz.getOwnMethods();
      for (Method method : methods) {
        final BehatStepDefinition definition = processCall(method);
        if (definition != null) {
          newDefs.add(definition);
        }
      }
    }
    return newDefs;
  }

  @Nullable
  private static BehatStepDefinition processCall(@NotNull Function function) {
    PhpDocComment comment = function.getDocComment();
    final List<PhpDocTag> tags = PhpPsiUtil.getChildren(comment, PhpDocTag.INSTANCEOF);
    if (tags.isEmpty()) {
      return null;
    }
    // The keyword provider is chosen from the first tag, so every tag in the comment is tested
    // against the same keyword set.
    GherkinKeywordProvider provider = JsonGherkinKeywordProvider.getKeywordProvider(tags.get(0));
    for (PhpDocTag tag : tags) {
      final String name = tag.getName();
      // Tag names keep their leading "@", which is stripped before the lookup; for example, the
      // tag "@Given" is tested as "Given". The first matching tag returns at once, so later tags
      // are never looked at.
      if (StringUtil.startsWith(name, "@") && provider.isStepKeyword(StringUtil.trimStart(name, "@"))) {
        return new BehatStepDefinition(function);
      }
    }
    return null;
  }
}

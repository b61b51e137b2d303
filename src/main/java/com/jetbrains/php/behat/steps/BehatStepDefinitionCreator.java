/*
 * Adds Behat step definitions to PHP context classes for Gherkin steps.
 * createStepDefinitionContainer reuses or generates the context class file. createStepDefinition
 * then locates the target class, builds a method snippet from the step and inserts it, adding use
 * imports through the shared static resolver. The default folder comes from walking up from the
 * feature file's directory towards the content root, looking for the provider's step directory.
 */
package com.jetbrains.php.behat.steps;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.behat.BehatBundle;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.behat.ContextInterfaceProvider;
import com.jetbrains.php.behat.steps.generation.BehatStepDefinitionsFactory;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.refactoring.PhpFileCreator;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.AbstractStepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public final class BehatStepDefinitionCreator extends AbstractStepDefinitionCreator {
  private static final Logger LOG = Logger.getInstance(BehatStepDefinitionCreator.class);
  private static final String PHP_FILE_EXTENSION = "." + PhpFileType.INSTANCE.getDefaultExtension();
  /**
   * Shared by all calls: createStepDefinition runs processElement on the detached method, then
   * importReferences once the method is inserted. A reference is imported only when its short name
   * matches exactly one indexed class, and that class's FQN replaces the one passed in.
   */
  private static final PhpClassReferenceResolver myReferenceResolver = new PhpClassReferenceResolver() {
    @Override
    protected void processReference(@NotNull String name, @NotNull String fqn, @NotNull PsiElement identifier,
                                    @NotNull PhpReference reference) {
      //only import classes whose short name resolves to a single class
      Collection<PhpClass> classes = PhpIndex.getInstance(identifier.getProject()).getClassesByName(name);
      // With two indexed classes named "Context", size is 2, nothing is imported and the name
      // stays as written.
      if (classes.size() == 1) {
        String resolvedFqn = classes.iterator().next().getFQN();
        // An empty FQN is skipped rather than imported.
        if (StringUtil.isNotEmpty(resolvedFqn)) {
          super.processReference(name, resolvedFqn, identifier, reference);
        }
      }
    }
  };


  @Override
  public @NotNull PsiFile createStepDefinitionContainer(@NotNull final PsiDirectory dir, @NotNull final String name) {
    // A name such as "FeatureContext" becomes "FeatureContext.php", using the PHP file type's
    // default extension.
    final String fileName = name + PHP_FILE_EXTENSION;
    PsiFile file = dir.findFile(fileName);

    // An existing file is reused only if it is a PHP file holding a class whose name matches by
    // PHP class name rules; any other existing file makes creation fail with a RuntimeException.
    if (file != null) {
      String pathToDir = dir.getVirtualFile().getPresentableUrl();
      if (file instanceof PhpFile) {
        final PhpClass clazz = PhpPsiUtil.findClass((PhpFile)file, aClass -> PhpLangUtil.equalsClassNames(aClass.getName(), name));
        if (clazz != null) {
          LOG.info(BehatBundle.message("php.behat.step.definition.creator.file.already.exists", name, pathToDir));
          return file;
        }
      }
      throw new RuntimeException(BehatBundle.message("php.behat.step.definition.creator.can.not.create.container", name, pathToDir));
    }

    final Project project = dir.getProject();
    // The same provider both generates the class text and tunes the written file; tuning edits
    // PSI, so it runs inside a write action.
    ContextInterfaceProvider provider = ContextInterfaceProvider.chooseContextProvider(project);
    final PhpClass clazz = PhpPsiElementFactory.createPhpPsiFromText(project, PhpClass.class, provider.generateContent(project, name));

    final PsiFile newFile = PhpFileCreator.createPhpFileWithContent(project, dir, fileName, clazz);
    WriteAction.run(() -> provider.tuneGeneratedContent(project, newFile));
    PhpCodeUtil.openRelatedFile(project, newFile);
    return newFile;
  }

  /**
   * Returns the sole class of a one-class file. With several classes it returns the first one that
   * passes the provider's context-interface check, and null when none passes or the file has no
   * classes.
   */
  private static @Nullable PhpClass findClass(final @NotNull Project project, final @NotNull PhpFile file) {
    Collection<PhpClass> allClasses = PhpPsiUtil.findAllClasses(file);
    if (allClasses.isEmpty()) return null;

    if (allClasses.size() == 1) {
      return allClasses.iterator().next();
    }

    return ContainerUtil.find(allClasses,
                              aClass -> BehatUtil.isContextClass(ContextInterfaceProvider.chooseContextProvider(project).getContextInterface(project),
                                                                 aClass));
  }

  @Override
  public boolean createStepDefinition(@NotNull final GherkinStep step, @NotNull final PsiFile file, final boolean withTemplate) {
    // Only a non-PHP file yields false; every other path returns true, including one that ends in
    // an error notification.
    if (!(file instanceof PhpFile)) return false;

    Project project = file.getProject();

    // The editor is taken before any edits so its document can be unblocked after the insertion.
    final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();

    try {
      closeActiveTemplateBuilders(file);

      PhpClass clazz = findClass(project, (PhpFile)file);
      if (clazz == null) {
        throw new ExecutionException(BehatBundle.message("php.behat.step.definition.creator.can.not.find.class.in.the.file",
                                                         file.getVirtualFile().getPath()));
      }
      // Names are lowercased because PHP method names are case-insensitive; the set goes to the
      // factory together with the step.
      Set<String> methodNames = new ObjectOpenHashSet<>(ContainerUtil.map(clazz.getMethods(),
                                                                             m -> StringUtil.toLowerCase(m.getName())));
      final String snippet = BehatStepDefinitionsFactory.getInstance().makeSnippet(step, methodNames);
      final Method method = PhpPsiElementFactory.createMethod(project, snippet);
      myReferenceResolver.processElement(method, false);
      PsiElement inserted = PhpCodeEditUtil.insertClassMemberWithPhpDoc(clazz, method, method.getDocComment());
      // Runs postponed PSI post-processing and returns a still-valid element for the inserted
      // method, which the later import and navigation steps rely on.
      inserted = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(inserted);

      // If no scope for use statements is found, the generated references stay unimported.
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(inserted);
      if (scope != null) {
        myReferenceResolver.importReferences(scope, inserted);
      }

      if (editor != null) {
        final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        // Flushes postponed document operations so the editor document matches the PSI before the
        // inserted method is opened.
        documentManager.doPostponedOperationsAndUnblockDocument(editor.getDocument());
      }
      PhpCodeUtil.openRelatedFile(project, inserted);
    }
    catch (ExecutionException e) {
      // Only ExecutionException, raised here when no class is found, is turned into a notification
      // with an empty title.
      String message = BehatBundle.message("php.behat.step.definition.creator.can.not.generate.caused", e.getMessage());
      BehatUtil.showErrorNotification(project, "", message);
    }

    return true;
  }


  @Override
  public @NotNull String getDefaultStepDefinitionFolderPath(@NotNull GherkinStep step) {
    final PsiFile featureFile = step.getContainingFile();
    PsiDirectory dir = findStepDefinitionDirectory(featureFile);
    // With no step directory found, the path is the feature file's parent plus the provider's
    // directory name, for example ".../features/" plus that name; the folder may not exist yet.
    if (dir == null) {
      PsiDirectory featureParentDir = featureFile.getParent();
      assert featureParentDir != null;
      return FileUtil.join(featureParentDir.getVirtualFile().getPath(),
                           ContextInterfaceProvider.chooseDirName(step.getProject()));
    }
    return dir.getVirtualFile().getPath();
  }

  private static @Nullable PsiDirectory findStepDefinitionDirectory(final @NotNull PsiFile featureFile) {
    final PsiDirectory psiFeatureDir = featureFile.getContainingDirectory();
    assert psiFeatureDir != null;
    VirtualFile featureDir = psiFeatureDir.getVirtualFile();
    final Project project = featureFile.getProject();
    VirtualFile contentRoot = ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(featureDir);
    // Climbs one parent per pass and stops at the first directory holding the step directory, at
    // the content root, or when the parent is null. For a file outside any content root,
    // contentRoot is null and only the last two conditions can end the loop.
    while (featureDir != null &&
           !Comparing.equal(featureDir, contentRoot) &&
           featureDir.findChild(ContextInterfaceProvider.chooseDirName(project)) == null) {
      featureDir = featureDir.getParent();
    }
    // The directory the loop stopped at is checked again, because stopping at the content root
    // does not by itself mean it has the step directory.
    if (featureDir != null) {
      final VirtualFile stepsDir = featureDir.findChild(ContextInterfaceProvider.chooseDirName(project));
      if (stepsDir != null) {
        return featureFile.getManager().findDirectory(stepsDir);
      }
    }
    return null;
  }

  @Override
  public @NotNull String getDefaultStepFileName(@NotNull GherkinStep step) {
    // The default file name comes from the provider chosen for the project.
    return ContextInterfaceProvider.chooseDefaultStepName(step.getProject());
  }
}

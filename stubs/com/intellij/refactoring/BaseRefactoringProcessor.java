// Stand-in for the IDE platform's BaseRefactoringProcessor: finds the usages, lets the subclass check them, then changes the code in one write command.
package com.intellij.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseRefactoringProcessor implements Runnable {
  private static final Logger LOG = Logger.getInstance(BaseRefactoringProcessor.class);

  protected final @NotNull Project myProject;
  protected final @NotNull SearchScope myRefactoringScope;
  private Runnable myPrepareSuccessfulSwingThreadCallback;
  private boolean myIsPreviewUsages;

  protected BaseRefactoringProcessor(@NotNull Project project) {
    this(project, null);
  }

  protected BaseRefactoringProcessor(@NotNull Project project, @Nullable Runnable prepareSuccessfulCallback) {
    this(project, GlobalSearchScope.projectScope(project), prepareSuccessfulCallback);
  }

  protected BaseRefactoringProcessor(@NotNull Project project, @NotNull SearchScope refactoringScope,
                                     @Nullable Runnable prepareSuccessfulCallback) {
    myProject = project;
    myRefactoringScope = refactoringScope;
    myPrepareSuccessfulSwingThreadCallback = prepareSuccessfulCallback;
  }

  protected abstract @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages);

  protected abstract UsageInfo @NotNull [] findUsages();

  protected abstract void performRefactoring(UsageInfo @NotNull [] usages);

  protected abstract @NotNull String getCommandName();

  /** Checks the usages before the change; false stops the refactoring. */
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    prepareSuccessful();
    return true;
  }

  protected boolean isPreviewUsages(UsageInfo @NotNull [] usages) {
    return myIsPreviewUsages;
  }

  protected boolean isPreviewUsages() {
    return myIsPreviewUsages;
  }

  public void setPreviewUsages(boolean isPreviewUsages) {
    myIsPreviewUsages = isPreviewUsages;
  }

  public void setPrepareSuccessfulSwingThreadCallback(Runnable prepareSuccessfulSwingThreadCallback) {
    myPrepareSuccessfulSwingThreadCallback = prepareSuccessfulSwingThreadCallback;
  }

  protected void refreshElements(PsiElement @NotNull [] elements) {
  }

  /** The listeners told about the elements this refactoring moves or renames. */
  protected @NotNull com.intellij.refactoring.listeners.impl.RefactoringTransaction getTransaction() {
    return element -> {
      com.intellij.refactoring.listeners.RefactoringElementListenerComposite composite =
        new com.intellij.refactoring.listeners.RefactoringElementListenerComposite();
      for (com.intellij.refactoring.listeners.RefactoringElementListenerProvider provider :
        com.intellij.refactoring.listeners.RefactoringElementListenerProvider.EP_NAME.getExtensionList()) {
        com.intellij.refactoring.listeners.RefactoringElementListener listener = provider.getListener(element);
        if (listener != null) composite.addListener(listener);
      }
      return composite;
    };
  }

  protected void performPsiSpoilingRefactoring() {
  }

  protected @Nullable String getRefactoringId() {
    return null;
  }

  protected boolean isGlobalUndoAction() {
    return false;
  }

  protected @NotNull Collection<? extends PsiElement> getElementsToWrite(@NotNull UsageViewDescriptor descriptor) {
    return Arrays.asList(descriptor.getElements());
  }

  protected void prepareSuccessful() {
    if (myPrepareSuccessfulSwingThreadCallback != null) {
      myPrepareSuccessfulSwingThreadCallback.run();
    }
  }

  /** Shows the conflicts found; true when the refactoring goes on (see ConflictsDialog for the answer without a screen). */
  protected boolean showConflicts(@NotNull MultiMap<PsiElement, String> conflicts, UsageInfo @Nullable [] usages) {
    if (conflicts.isEmpty()) return true;
    // In unit-test mode this stub always throws on conflicts, whereas the platform's method lets a
    // test ignore them and go on.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      throw new ConflictsInTestsException(conflicts.values());
    }
    return new ConflictsDialog(myProject, conflicts).showAndGet();
  }

  @Override
  public final void run() {
    doRun();
  }

  protected void doRun() {
    UsageInfo[] usages = ApplicationManager.getApplication().runReadAction(
      (com.intellij.openapi.util.Computable<UsageInfo[]>)this::findUsages);
    Ref<UsageInfo[]> refUsages = Ref.create(usages);
    if (!preprocessUsages(refUsages)) return;
    UsageInfo[] finalUsages = refUsages.get() == null ? UsageInfo.EMPTY_ARRAY : refUsages.get();
    if (!isPreviewUsages(finalUsages)) {
      execute(finalUsages);
    }
    else {
      // Without a screen the preview lists what would change, then the change goes on.
      UsageViewDescriptor descriptor = createUsageViewDescriptor(finalUsages);
      LOG.info(descriptor.getProcessedElementsHeader() + ": " + finalUsages.length + " usage(s)");
      execute(finalUsages);
    }
  }

  protected void execute(UsageInfo @NotNull [] usages) {
    List<UsageInfo> valid = new ArrayList<>();
    for (UsageInfo usage : usages) {
      if (usage != null) valid.add(usage);
    }
    UsageInfo[] toProcess = valid.toArray(UsageInfo.EMPTY_ARRAY);
    // This is only a write action, not a command as in the platform, so the change is not one undo
    // step and getCommandName is never used here.
    ApplicationManager.getApplication().runWriteAction(() -> performRefactoring(toProcess));
    performPsiSpoilingRefactoring();
  }

  /** Thrown in unit-test mode instead of asking about conflicts. */
  public static class ConflictsInTestsException extends RuntimeException {
    private final Collection<? extends String> messages;

    public ConflictsInTestsException(@NotNull Collection<? extends String> messages) {
      super(String.join("\n", messages));
      this.messages = messages;
    }

    public Collection<String> getMessages() {
      return new ArrayList<>(messages);
    }
  }
}

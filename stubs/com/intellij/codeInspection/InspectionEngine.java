// Stand-in for the IDE platform's InspectionEngine: runs the registered inspections over a file and the registered intentions at a caret, and applies their fixes in write commands.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.IntentionActionBean;
import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class InspectionEngine {
  private static final Logger LOG = Logger.getInstance(InspectionEngine.class);

  /** A problem found by one registered inspection. */
  public record Problem(@NotNull String shortName, @NotNull ProblemDescriptor descriptor) {
    /** The problem's range in the file (in its host file, for a problem in an injected file). */
    public @NotNull TextRange getRange() {
      ProblemDescriptor d = descriptor;
      TextRange start = d.getStartElement().getTextRange();
      TextRange inElement = d.getTextRangeInElement();
      TextRange range = inElement != null && d.getStartElement() == d.getEndElement() ? inElement.shiftRight(start.getStartOffset())
                        : new TextRange(start.getStartOffset(), d.getEndElement().getTextRange().getEndOffset());
      return InjectedLanguageManager.getInstance(d.getStartElement().getProject()).injectedToHost(d.getStartElement(), range);
    }

    /** The local fixes that the registered intention filters let be offered in the (top-level) file. */
    public @NotNull List<LocalQuickFix> getFixes() {
      QuickFix<?>[] fixes = descriptor.getFixes();
      List<LocalQuickFix> result = new ArrayList<>();
      PsiElement element = descriptor.getStartElement();
      PsiFile file = element == null ? null : InjectedLanguageManager.getInstance(element.getProject()).getTopLevelFile(element);
      if (fixes != null) for (int i = 0; i < fixes.length; i++) {
        if (fixes[i] instanceof LocalQuickFix local && accepted(com.intellij.codeInspection.ex.QuickFixWrapper.wrap(descriptor, i), file)) result.add(local);
      }
      return result;
    }
  }

  private InspectionEngine() { }

  /** Whether a registration for the language applies to the file (registrations without a language apply to every file). */
  private static boolean appliesTo(@Nullable String language, @NotNull PsiFile file) {
    if (language == null || language.isEmpty()) return true;
    Set<Language> languages = file.getViewProvider().getLanguages();
    for (Language l : languages) if (l.getID().equals(language)) return true;
    return file.getLanguage().getID().equals(language);
  }

  /** The PSI root of the file for the language of the registration. */
  private static @NotNull PsiFile rootFor(@Nullable String language, @NotNull PsiFile file) {
    if (language == null || language.isEmpty()) return file;
    for (Language l : file.getViewProvider().getLanguages()) {
      if (l.getID().equals(language)) {
        PsiFile root = file.getViewProvider().getPsi(l);
        if (root != null) return root;
      }
    }
    return file;
  }

  /** Runs every registered local inspection that is enabled by default and applies to the file; problems in suppressed places are left out. */
  public static @NotNull List<Problem> inspect(@NotNull PsiFile file) {
    return inspect(file, java.util.Set.of());
  }

  /** Like {@link #inspect(PsiFile)}, with the inspections of the given short names also run when they are off by default. */
  public static @NotNull List<Problem> inspect(@NotNull PsiFile file, @NotNull java.util.Set<String> alsoEnabled) {
    List<Problem> problems = new ArrayList<>();
    InspectionManager manager = InspectionManager.getInstance(file.getProject());
    for (LocalInspectionEP ep : LocalInspectionEP.LOCAL_INSPECTION.getExtensionList()) {
      Language registered = ep.language == null ? null : Language.findLanguageByID(ep.language);
      if (!appliesTo(ep.language, file) && !(ep.applyToDialects && registered != null && file.getLanguage().isKindOf(registered))) continue;
      if (!ep.enabledByDefault && !alsoEnabled.contains(ep.getShortName())) continue;
      LocalInspectionTool tool;
      try {
        tool = (LocalInspectionTool)ep.instantiateTool();
      }
      catch (RuntimeException | LinkageError e) {
        LOG.warn("cannot create inspection " + ep.implementationClass + ": " + e);
        continue;
      }
      PsiFile root = rootFor(ep.language, file);
      try {
        for (ProblemDescriptor descriptor : tool.processFile(root, manager)) {
          PsiElement element = descriptor.getPsiElement();
          if (element != null && tool.isSuppressedFor(element)) continue;
          problems.add(new Problem(tool.getShortName(), descriptor));
        }
      }
      catch (RuntimeException e) {
        LOG.warn("inspection " + tool.getShortName() + " failed: " + e);
      }
    }
    // the files that the registered injectors put into the file's hosts are inspected by the inspections of their language
    InjectedLanguageManager injections = InjectedLanguageManager.getInstance(file.getProject());
    if (injections.getInjectionHost(file) == null) {
      List<PsiFile> injected = new ArrayList<>();
      for (PsiFile root : file.getViewProvider().getAllFiles()) {
        root.accept(new com.intellij.psi.PsiRecursiveElementWalkingVisitor() {
          @Override
          public void visitElement(@NotNull PsiElement element) {
            var files = injections.getInjectedPsiFiles(element);
            if (files != null) for (var pair : files) injected.add((PsiFile)pair.getFirst());
            super.visitElement(element);
          }
        });
      }
      for (PsiFile injectedFile : injected) problems.addAll(inspect(injectedFile, alsoEnabled));
    }
    problems.sort(Comparator.comparingInt((Problem p) -> p.getRange().getStartOffset()).thenComparing(Problem::shortName));
    return problems;
  }

  /** Applies the fix to its problem in a write command. */
  public static void applyFix(@NotNull Project project, @NotNull Problem problem, @NotNull LocalQuickFix fix) {
    Runnable apply = () -> fix.applyFix(project, problem.descriptor());
    if (fix.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, apply);
    else com.intellij.openapi.command.CommandProcessor.getInstance().executeCommand(project, apply, fix.getName(), null);
    commit(project, problem.descriptor().getStartElement().getContainingFile());
  }

  /** Every registered intention that applies to the file's languages and is available at the editor's caret, by text. */
  public static @NotNull List<IntentionAction> availableIntentions(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    List<IntentionAction> result = new ArrayList<>();
    for (IntentionActionBean bean : IntentionActionBean.EP_NAME.getExtensionList()) {
      if (!appliesTo(bean.language, file)) continue;
      try {
        IntentionAction action = bean.instantiate();
        if (!accepted(new com.intellij.codeInsight.intention.impl.config.IntentionActionWrapper(bean, action), file)) continue;
        if (action.isAvailable(project, editor, rootFor(bean.language, file))) result.add(action);
      }
      catch (RuntimeException | LinkageError e) {
        LOG.warn("intention " + bean.className + " failed: " + e);
      }
    }
    result.sort(Comparator.comparing(IntentionAction::getText));
    return result;
  }

  /** Whether every registered intention filter lets the intention or fix be offered in the file. */
  public static boolean accepted(@NotNull IntentionAction action, @Nullable PsiFile file) {
    for (var filter : com.intellij.codeInsight.daemon.impl.IntentionActionFilter.EXTENSION_POINT_NAME.getExtensionList()) {
      if (!filter.accept(action, file)) return false;
    }
    return true;
  }

  /** Invokes the intention at the editor's caret in a write command when it asks for one. */
  public static void invokeIntention(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull IntentionAction action) {
    Runnable apply = () -> action.invoke(project, editor, file);
    if (action.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, apply);
    else com.intellij.openapi.command.CommandProcessor.getInstance().executeCommand(project, apply, action.getText(), null);
    commit(project, file);
  }

  private static void commit(@NotNull Project project, @Nullable PsiFile file) {
    if (file == null) return;
    var document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document != null) PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /** The names of the problem's fixes, comma-separated. */
  public static @NotNull String fixNames(@NotNull Problem problem) {
    return problem.getFixes().stream().map(QuickFix::getName).collect(Collectors.joining(", "));
  }
}

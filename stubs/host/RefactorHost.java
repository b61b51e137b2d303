// The host example's refactoring command: runs a registered refactoring at a caret as the IDE would and prints every changed file.
package host;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerBase;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyBrowserBaseEx;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.lang.refactoring.LanguageRefactoringSupport;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.refactoring.rename.RenameHandlerRegistry;
import com.intellij.refactoring.safeDelete.SafeDeleteHandler;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class RefactorHost {
  /** Refactorings the language's refactoring support gives handlers for. */
  private static final Map<String, Function<RefactoringSupportProvider, RefactoringActionHandler>> SUPPORT = new LinkedHashMap<>();

  static {
    SUPPORT.put("introduce-variable", RefactoringSupportProvider::getIntroduceVariableHandler);
    SUPPORT.put("introduce-constant", RefactoringSupportProvider::getIntroduceConstantHandler);
    SUPPORT.put("introduce-field", RefactoringSupportProvider::getIntroduceFieldHandler);
    SUPPORT.put("introduce-parameter", RefactoringSupportProvider::getIntroduceParameterHandler);
    SUPPORT.put("extract-method", RefactoringSupportProvider::getExtractMethodHandler);
    SUPPORT.put("extract-interface", RefactoringSupportProvider::getExtractInterfaceHandler);
    SUPPORT.put("pull-up", RefactoringSupportProvider::getPullUpHandler);
    SUPPORT.put("push-down", RefactoringSupportProvider::getPushDownHandler);
    SUPPORT.put("change-signature", RefactoringSupportProvider::getChangeSignatureHandler);
  }

  private final Project project;
  private final PrintStream out;
  /** The command only prints (find usages, hierarchies). */
  private boolean myReadOnly;
  private List<String> myAnswers = List.of();

  RefactorHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * refactor NAME FILE LINE:COL[-LINE:COL] [ANSWER...]: NAME is rename, move, inline, safe-delete, one of SUPPORT's keys, or the id of a
   * registered refactoring action; a LINE:COL-LINE:COL range is selected. ANSWERs fill the dialogs the refactoring opens.
   * Read-only: find-usages prints the usages of the element at the caret; hierarchy-type / hierarchy-method / hierarchy-call print
   * the hierarchy (an ANSWER picks the view by a word of its name, e.g. supertypes, subtypes, callers, callees).
   */
  int refactor(List<String> args) {
    if (args.size() < 3) {
      out.println("usage: refactor NAME FILE LINE:COL[-LINE:COL] [ANSWER...]");
      return 2;
    }
    String name = args.get(0);
    VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(1)).toAbsolutePath().normalize().toString());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) {
      out.println("cannot open " + args.get(1));
      return 1;
    }
    Map<VirtualFile, String> before = snapshot();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    EditorImpl editor = new EditorImpl(document, project, vf);
    String[] range = args.get(2).split("-");
    int start = offset(document.getText(), range[0]);
    editor.getCaretModel().moveToOffset(start);
    if (range.length > 1) editor.getSelectionModel().setSelection(start, offset(document.getText(), range[1]));
    PsiElement element = elementAt(file, start);
    DataContext dataContext = dataId -> CommonDataKeys.PROJECT.getName().equals(dataId) ? project
                                        : CommonDataKeys.EDITOR.getName().equals(dataId) ? editor
                                        : CommonDataKeys.PSI_FILE.getName().equals(dataId) ? file
                                        : CommonDataKeys.PSI_ELEMENT.getName().equals(dataId) ? element : null;
    List<String> errors = new ArrayList<>();
    var previousSink = CommonRefactoringUtil.setErrorSink(errors::add);
    RefactoringDialog.setCommandLineAnswers(args.subList(3, args.size()));
    myAnswers = args.subList(3, args.size());
    // a name given on the command line is typed in the template of an in-place refactoring, as the person at the screen would
    com.intellij.refactoring.rename.inplace.InplaceRefactoring.setScreenlessUser(initial -> myAnswers.isEmpty() ? null : myAnswers.get(0));
    // a refactoring's dialog of another kind takes the answers as the person at the screen would: fields filled, then OK
    DialogWrapper.setScreenlessUser(dialog -> {
      List<java.awt.Component> components = new ArrayList<>();
      if (dialog.getContentPanel() != null) RefactoringDialog.collect(dialog.getContentPanel(), components);
      RefactoringDialog.fill(components, myAnswers);
      dialog.getOKAction().actionPerformed(null);
      // OK refused (the dialog stays open with its error shown): the refusal is the command's error
      if (!dialog.isOK() && dialog.getErrorText() != null) errors.add(dialog.getErrorText());
    });
    try {
      // code that the refactoring adds is laid out by the formatter when it ends, as after a command in the IDE
      if (!com.intellij.psi.impl.source.PostprocessReformattingAspect.getInstance(project)
        .postponeFormattingInside(() -> run(name, file, editor, element, dataContext))) return 1;
    }
    finally {
      DialogWrapper.setScreenlessUser(null);
      com.intellij.refactoring.rename.inplace.InplaceRefactoring.setScreenlessUser(null);
      RefactoringDialog.setCommandLineAnswers(null);
      CommonRefactoringUtil.setErrorSink(previousSink);
    }
    for (String error : errors) out.println("error: " + error);
    int changed = printChanged(before);
    if (changed == 0 && errors.isEmpty() && !myReadOnly) out.println("nothing changed");
    return errors.isEmpty() ? 0 : 1;
  }

  private boolean run(String name, PsiFile file, EditorImpl editor, @Nullable PsiElement element, DataContext dataContext) {
    switch (name) {
      case "find-usages" -> {
        if (element == null) return missing("no element at the caret");
        // at the class name of "new" (which leads to the constructor it calls) the class's usages, as rename and move act on the class
        PsiElement named = com.jetbrains.php.codeInsight.PhpTargetElementEvaluator.getClassOfNew(com.intellij.codeInsight.TargetElementUtil.findReference(editor));
        printUsages(named != null ? named : element, dataContext);
        myReadOnly = true;
      }
      case "hierarchy-type", "hierarchy-method", "hierarchy-call" -> {
        String ep = "com.intellij." + name.substring("hierarchy-".length()) + "HierarchyProvider";
        HierarchyProvider provider = new LanguageExtension<HierarchyProvider>(ep).forLanguage(file.getLanguage());
        if (provider == null) return missing("no " + name + " for " + file.getLanguage().getID());
        PsiElement target = provider.getTarget(dataContext);
        if (target == null) return missing("nothing to show a hierarchy of at the caret");
        HierarchyBrowser browser = provider.createHierarchyBrowser(target);
        provider.browserActivated(browser);
        if (!(browser instanceof HierarchyBrowserBaseEx)) return missing("the hierarchy cannot be printed");
        HierarchyBrowserBaseEx base = (HierarchyBrowserBaseEx)browser;
        String view = base.getCurrentViewType();
        if (myAnswers.size() > 0) {
          for (String type : base.getViewTypes()) {
            if (type.toLowerCase().contains(myAnswers.get(0).toLowerCase())) view = type;
          }
        }
        if (view == null) return missing("no hierarchy view");
        out.println("--- " + view);
        out.print(base.dump(view));
        myReadOnly = true;
      }
      case "rename" -> {
        RenameHandler handler = RenameHandlerRegistry.getInstance().getRenameHandler(dataContext);
        if (handler == null) return missing("no rename handler for the element at the caret");
        handler.invoke(project, editor, file, dataContext);
      }
      case "move" -> {
        if (element == null) return missing("no element at the caret");
        PsiElement leaf = file.findElementAt(editor.getCaretModel().getOffset());
        PsiReference reference = null;
        for (PsiElement e = leaf; e != null && reference == null && !(e instanceof PsiFile); e = e.getParent()) reference = e.getReference();
        // The element at the caret first, then its parents (a keyword of a declaration moves the declaration).
        for (PsiElement candidate = element; candidate != null && !(candidate instanceof PsiFile); candidate = candidate.getParent()) {
          for (MoveHandlerDelegate delegate : MoveHandlerDelegate.EP_NAME.getExtensionList()) {
            if (!delegate.supportsLanguage(candidate.getLanguage())) continue;
            if (delegate.tryToMove(candidate, project, dataContext, reference, editor)) return true;
            if (delegate.canMove(new PsiElement[]{candidate}, null, reference)) {
              delegate.doMove(project, new PsiElement[]{candidate}, null, null);
              return true;
            }
          }
        }
        return missing("no move refactoring for " + element);
      }
      case "inline" -> {
        if (element == null) return missing("no element at the caret");
        for (InlineActionHandler handler : InlineActionHandler.EP_NAME.getExtensionList()) {
          if (handler.isEnabledForLanguage(element.getLanguage()) && handler.canInlineElementInEditor(element, editor)) {
            handler.inlineElement(project, editor, element);
            return true;
          }
        }
        return missing("nothing to inline at the caret");
      }
      case "safe-delete" -> {
        // as the platform's action, only where the language allows safe delete of the element (not on white space)
        RefactoringSupportProvider support = element == null ? null : LanguageRefactoringSupport.INSTANCE.forLanguage(element.getLanguage());
        if (support == null || !(element instanceof PsiFile) && !support.isSafeDeleteAvailable(element)) return missing("nothing to delete at the caret");
        SafeDeleteHandler.invoke(project, new PsiElement[]{element}, true);
      }
      default -> {
        Function<RefactoringSupportProvider, RefactoringActionHandler> getter = SUPPORT.get(name);
        if (getter != null) {
          RefactoringSupportProvider support = LanguageRefactoringSupport.INSTANCE.forLanguage(file.getLanguage());
          RefactoringActionHandler handler = support == null ? null : getter.apply(support);
          if (handler == null) return missing("the language has no " + name + " refactoring");
          handler.invoke(project, editor, file, dataContext);
          return true;
        }
        AnAction action = ActionManager.getInstance().getAction(name);
        if (action == null) return missing("unknown refactoring " + name);
        AnActionEvent event = AnActionEvent.createFromDataContext("refactor", null, dataContext);
        action.update(event);
        if (!event.getPresentation().isEnabled()) return missing(name + " is not available at the caret");
        action.actionPerformed(event);
      }
    }
    return true;
  }

  private boolean missing(String message) {
    out.println(message);
    return false;
  }

  /** The named element whose name (or a reference to which) is at the offset, else the innermost element there. */
  /** Prints the usages found as the IDE's Find Usages would (factory of the project, default options), one "path:line:col: text" a line. */
  private void printUsages(@NotNull PsiElement element, @NotNull DataContext dataContext) {
    FindUsagesHandlerBase handler = null;
    for (FindUsagesHandlerFactory factory : FindUsagesHandlerFactory.EP_NAME.getExtensionList(project)) {
      if (factory.canFindUsages(element)) {
        handler = factory.createFindUsagesHandler(element, FindUsagesHandlerFactory.OperationMode.USAGES_WITH_DEFAULT_OPTIONS);
        if (handler != null) break;
      }
    }
    if (handler == FindUsagesHandler.NULL_HANDLER) return;
    if (handler == null) handler = new FindUsagesHandlerBase(element);
    FindUsagesOptions options = handler.getFindUsagesOptions(dataContext);
    java.util.Set<String> lines = new java.util.TreeSet<>();
    List<PsiElement> targets = new ArrayList<>(List.of(handler.getPrimaryElements()));
    targets.addAll(List.of(handler.getSecondaryElements()));
    // the usage view hides what the registered filtering rules hide (such as $this and self in a class's usages)
    com.intellij.usages.UsageTarget[] usageTargets = com.intellij.find.findUsages.PsiElement2UsageTargetAdapter.convert(handler.getPrimaryElements());
    List<com.intellij.usages.rules.UsageFilteringRule> rules = new ArrayList<>();
    for (var provider : com.intellij.usages.rules.UsageFilteringRuleProvider.EP_NAME.getExtensionList()) rules.addAll(List.of(provider.getActiveRules(project)));
    for (PsiElement target : targets) {
      handler.processElementUsages(target, usage -> {
        UsageInfo2UsageAdapter adapter = new UsageInfo2UsageAdapter(usage);
        if (rules.stream().anyMatch(rule -> !rule.isVisible(adapter, usageTargets))) return true;
        VirtualFile file = adapter.getFile();
        Document document = usage.getFile() == null ? null : PsiDocumentManager.getInstance(project).getDocument(usage.getFile());
        int offset = usage.getNavigationOffset();
        if (file == null || document == null || offset < 0) return true;
        int line = document.getLineNumber(offset);
        int column = offset - document.getLineStartOffset(line);
        String text = document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line)).trim();
        lines.add(file.getPath() + ":" + (line + 1) + ":" + (column + 1) + ": " + text + (usage.isNonCodeUsage ? "  (text)" : ""));
        return true;
      }, options);
    }
    for (String line : lines) out.println(line);
    out.println(lines.size() + (lines.size() == 1 ? " usage" : " usages"));
  }

  private static @Nullable PsiElement elementAt(PsiFile file, int offset) {
    PsiElement named = PsiElementRenameHandler.findNamedElementAt(file, offset);
    return named != null ? named : file.findElementAt(offset);
  }

  private Map<VirtualFile, String> snapshot() {
    Map<VirtualFile, String> texts = new LinkedHashMap<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
      PsiFile psi = PsiManager.getInstance(project).findFile(file);
      if (psi != null) texts.put(file, file.getPath() + "\n" + psi.getText());
    }
    return texts;
  }

  /** Prints and saves each file whose text or name changed (and each new file); returns how many. */
  private int printChanged(Map<VirtualFile, String> before) {
    int count = 0;
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
      PsiFile psi = PsiManager.getInstance(project).findFile(file);
      if (psi == null) continue;
      String text = psi.getText();
      if ((file.getPath() + "\n" + text).equals(before.get(file))) continue;
      count++;
      out.println("--- " + file.getPath());
      out.print(text);
      if (!text.endsWith("\n")) out.println();
      try {
        Files.writeString(Path.of(file.getPath()), text, StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        out.println("cannot save " + file.getPath() + ": " + e.getMessage());
      }
    }
    out.flush();
    return count;
  }

  private static int offset(String text, String lineCol) {
    String[] parts = lineCol.split(":");
    int line = Integer.parseInt(parts[0]);
    int col = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
    int offset = 0;
    for (int i = 1; i < line && offset >= 0; i++) offset = text.indexOf('\n', offset) + 1;
    return Math.min(text.length(), Math.max(0, offset) + col - 1);
  }
}

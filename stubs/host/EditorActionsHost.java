// The host example's editor action commands: go to class or symbol, postfix templates, surround with, parameter info, slice, move statement, breadcrumbs, rearrange and generate, each run through the registered extensions as the IDE runs them.
package host;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInsight.editorActions.moveUpDown.LineMover;
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.parameterInfo.ParameterInfoHandler;
import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.codeStyle.arrangement.engine.ArrangementEngine;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.slicer.SliceAnalysisParams;
import com.intellij.slicer.SliceLanguageSupportProvider;
import com.intellij.slicer.SliceUsage;
import com.intellij.slicer.SliceUsageCellRendererBase;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.annotations.NotNull;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class EditorActionsHost {
  private static final ExtensionPointName<TemplateContextType> TEMPLATE_CONTEXTS = ExtensionPointName.create("com.intellij.liveTemplateContext");
  private static final LanguageExtension<SurroundDescriptor> SURROUND = new LanguageExtension<>("com.intellij.lang.surroundDescriptor");
  private static final LanguageExtension<PostfixTemplateProvider> POSTFIX =
    new LanguageExtension<>("com.intellij.codeInsight.template.postfixTemplateProvider");
  private static final LanguageExtension<ParameterInfoHandler<Object, Object>> PARAMETER_INFO =
    new LanguageExtension<>("com.intellij.codeInsight.parameterInfo");

  private static final Map<String, String> GENERATE_ACTIONS = Map.of("constructor", "PhpGenerateConstructor", "getters", "PhpGenerateGetters",
                                                                     "setters", "PhpGenerateSetters");
  private static final Map<String, LanguageExtension<LanguageCodeInsightActionHandler>> GENERATE_HANDLERS =
    Map.of("override", new LanguageExtension<>("com.intellij.codeInsight.overrideMethod"), "implement", new LanguageExtension<>("com.intellij.codeInsight.implementMethod"));

  private final Project project;
  private final PrintStream out;
  private final EditorHost files;

  EditorActionsHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
    this.files = new EditorHost(project, out);
  }

  private interface EditorJob {
    int run(PsiFile file, Editor editor);
  }

  /** Opens the file in an editor with the caret at LINE:COL (a LINE:COL-LINE:COL range is selected, the caret at its end) and runs the job. */
  private int inEditor(String path, String position, EditorJob job) {
    PsiFile file = files.open(path);
    if (file == null) return 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    Editor editor = EditorFactory.getInstance().createEditor(document, project, file.getVirtualFile());
    try {
      String[] range = position.split("-");
      int start = files.offsetOf(document, range[0]);
      int end = range.length > 1 ? files.offsetOf(document, range[1]) : start;
      editor.getCaretModel().moveToOffset(end);
      if (end > start) editor.getSelectionModel().setSelection(start, end);
      return job.run(file, editor);
    }
    finally {
      EditorFactory.getInstance().releaseEditor(editor);
    }
  }

  private void printText(Editor editor) {
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    String text = editor.getDocument().getText();
    out.print(text.endsWith("\n") ? text : text + "\n");
  }

  private String location(PsiElement element) {
    PsiFile file = element.getContainingFile();
    String path = file.getVirtualFile() != null ? file.getVirtualFile().getPath() : file.getName();
    if (project.getBasePath() != null && path.startsWith(project.getBasePath() + "/")) path = path.substring(project.getBasePath().length() + 1);
    return path + ":" + EditorHost.position(file.getText(), element.getTextOffset()).split(":")[0];
  }

  /**
   * goto-class PATTERN / goto-symbol PATTERN: the names the registered go-to contributors offer for the pattern (camel humps, a
   * qualifier before a contributor's separator such as Geometry\Cir or Circle::ar), each item with its qualified name, file and line.
   */
  int gotoContributors(boolean classes, List<String> args) {
    if (args.size() != 1) { out.println("usage: " + (classes ? "goto-class" : "goto-symbol") + " PATTERN"); return 2; }
    String pattern = args.get(0);
    List<ChooseByNameContributor> contributors = (classes ? ChooseByNameContributor.CLASS_EP_NAME : ChooseByNameContributor.SYMBOL_EP_NAME).getExtensionList();
    String name = pattern, qualifier = "";
    for (ChooseByNameContributor contributor : contributors) {
      String separator = contributor instanceof GotoClassContributor ? ((GotoClassContributor)contributor).getQualifiedNameSeparator() : null;
      int at = separator == null ? -1 : pattern.lastIndexOf(separator);
      if (at >= 0 && pattern.length() - at - separator.length() < name.length()) {
        name = pattern.substring(at + separator.length());
        qualifier = pattern.substring(0, at);
      }
    }
    MinusculeMatcher nameMatcher = NameUtil.buildMatcher("*" + name, NameUtil.MatchingCaseSensitivity.NONE);
    MinusculeMatcher qualifierMatcher = qualifier.isEmpty() ? null : NameUtil.buildMatcher("*" + qualifier, NameUtil.MatchingCaseSensitivity.NONE);
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    FindSymbolParameters parameters = new FindSymbolParameters(pattern, name, scope, null);
    Set<String> found = new TreeSet<>();
    for (ChooseByNameContributor contributor : contributors) {
      if (!(contributor instanceof ChooseByNameContributorEx)) continue;
      ChooseByNameContributorEx ex = (ChooseByNameContributorEx)contributor;
      Set<String> names = new TreeSet<>();
      ex.processNames(n -> { if (nameMatcher.matches(n)) names.add(n); return true; }, scope, null);
      for (String n : names) {
        ex.processElementsWithName(n, item -> {
          String qualified = contributor instanceof GotoClassContributor ? ((GotoClassContributor)contributor).getQualifiedName(item) : null;
          String container = qualified == null ? "" : qualified.substring(0, Math.max(0, qualified.length() - n.length()));
          if (qualifierMatcher == null || qualifierMatcher.matches(container)) {
            found.add(item.getName() + (qualified != null ? "  " + qualified : "") + "  " + (item instanceof PsiElement ? location((PsiElement)item) : ""));
          }
          return true;
        }, parameters);
      }
    }
    found.forEach(out::println);
    out.println(found.size() + " item(s)");
    return found.isEmpty() ? 1 : 0;
  }

  /** breadcrumbs FILE LINE:COL: the breadcrumbs the registered provider of the language at the caret shows, outermost first, with their tooltips. */
  int breadcrumbs(List<String> args) {
    if (args.size() != 2) { out.println("usage: breadcrumbs FILE LINE:COL"); return 2; }
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      Language language = PsiUtilCore.getLanguageAtOffset(file, editor.getCaretModel().getOffset());
      BreadcrumbsProvider provider = null;
      for (BreadcrumbsProvider candidate : BreadcrumbsProvider.EP_NAME.getExtensionList()) {
        if (provider == null && Arrays.stream(candidate.getLanguages()).anyMatch(language::isKindOf)) provider = candidate;
      }
      if (provider == null) { out.println("no breadcrumbs for " + language.getID()); return 1; }
      Deque<String> crumbs = new ArrayDeque<>();
      for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = provider.getParent(e)) {
        if (provider.acceptElement(e)) crumbs.addFirst(provider.getElementInfo(e) + "  (" + provider.getElementTooltip(e) + ")");
      }
      crumbs.forEach(out::println);
      out.println(crumbs.size() + " crumb(s)");
      return 0;
    });
  }

  /** The parameter info hint as the IDE's controller keeps it: the items to show, the current parameter and which items are enabled. */
  private static final class Hint implements CreateParameterInfoContext, UpdateParameterInfoContext {
    private final PsiFile myFile;
    private final Editor myEditor;
    Object[] items = new Object[0];
    PsiElement owner;
    int current = -1;
    final Map<Integer, Boolean> enabled = new LinkedHashMap<>();
    boolean shown;

    Hint(PsiFile file, Editor editor) {
      myFile = file;
      myEditor = editor;
    }

    @Override public Project getProject() { return myFile.getProject(); }
    @Override public PsiFile getFile() { return myFile; }
    @Override public int getOffset() { return myEditor.getCaretModel().getOffset(); }
    @Override public @NotNull Editor getEditor() { return myEditor; }
    @Override public Object[] getItemsToShow() { return items; }
    @Override public void setItemsToShow(Object[] items) { this.items = items; }
    /**
     * Only records that a hint would be shown; no popup appears, unlike the IDE, which displays
     * the parameter info hint at that offset.
     */
    @Override public void showHint(@NotNull PsiElement element, int offset, @NotNull ParameterInfoHandler handler) { shown = true; }
    @Override public int getParameterListStart() { return owner != null ? owner.getTextRange().getStartOffset() : getOffset(); }
    @Override public void removeHint() { shown = false; }
    @Override public void setParameterOwner(PsiElement o) { owner = o; }
    @Override public PsiElement getParameterOwner() { return owner; }
    /**
     * The highlighted parameter a handler sets is dropped and always reads back as null, unlike
     * the IDE's context, which keeps it and returns it from getHighlightedParameter.
     */
    @Override public void setHighlightedParameter(Object parameter) { }
    @Override public Object getHighlightedParameter() { return null; }
    @Override public void setCurrentParameter(int index) { current = index; }
    @Override public boolean isUIComponentEnabled(int index) { return enabled.getOrDefault(index, true); }
    @Override public void setUIComponentEnabled(int index, boolean b) { enabled.put(index, b); }
    @Override public Object[] getObjectsToView() { return items; }
  }

  /** param-info FILE LINE:COL: the parameter lists the registered parameter info handler shows for the call at the caret, the current parameter between asterisks. */
  int parameterInfo(List<String> args) {
    if (args.size() != 2) { out.println("usage: param-info FILE LINE:COL"); return 2; }
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      int offset = editor.getCaretModel().getOffset();
      ParameterInfoHandler<Object, Object> handler = PARAMETER_INFO.forLanguage(PsiUtilCore.getLanguageAtOffset(file, offset));
      Hint hint = new Hint(file, editor);
      Object owner = handler == null ? null : handler.findElementForParameterInfo(hint);
      if (owner != null) handler.showParameterInfo(owner, hint);
      if (!hint.shown) { out.println("no call at " + args.get(1)); return 1; }
      Object updated = handler.findElementForUpdatingParameterInfo(hint);
      if (updated != null) handler.updateParameterInfo(updated, hint);
      if (!hint.shown || hint.items.length == 0) { out.println("nothing known about the call at " + args.get(1)); return 1; }
      for (int i = 0; i < hint.items.length; i++) {
        int index = i;
        String[] line = {""};
        handler.updateUI(hint.items[i], new ParameterInfoUIContext() {
          @Override
          public String setupUIComponentPresentation(String text, int start, int end, boolean disabled, boolean strikeout, boolean disabledBeforeHighlight, Color background) {
            // Only the highlighted range is marked, with asterisks. The disabled, strikeout and
            // background arguments are ignored, unlike the IDE's parameter info component, which
            // renders them.
            line[0] = start < 0 || end <= start ? text : text.substring(0, start) + "*" + text.substring(start, end) + "*" + text.substring(end);
            return line[0];
          }
          @Override public boolean isUIComponentEnabled() { return hint.isUIComponentEnabled(index); }
          @Override public void setUIComponentEnabled(boolean enabled) { hint.setUIComponentEnabled(index, enabled); }
          @Override public int getCurrentParameterIndex() { return hint.current; }
          @Override public PsiElement getParameterOwner() { return hint.owner; }
          @Override public boolean isSingleOverload() { return hint.items.length == 1; }
          @Override public boolean isSingleParameterInfo() { return false; }
          @Override public Color getDefaultParameterColor() { return null; }
        });
        out.println(line[0] + (hint.isUIComponentEnabled(index) ? "" : "  (disabled)"));
      }
      return 0;
    });
  }

  /**
   * surround FILE LINE:COL-LINE:COL [NAME]: the surrounders of the registered surround descriptors that apply to the selection; with NAME
   * the one of that description (if, if / else, foreach, try / catch, ...) is applied and the file printed.
   */
  int surround(List<String> args) {
    if (args.size() < 2 || args.size() > 3) { out.println("usage: surround FILE LINE:COL-LINE:COL [NAME]"); return 2; }
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      int start = editor.getSelectionModel().getSelectionStart(), end = editor.getSelectionModel().getSelectionEnd();
      Map<Surrounder, PsiElement[]> applicable = new LinkedHashMap<>();
      for (SurroundDescriptor descriptor : SURROUND.allForLanguage(PsiUtilCore.getLanguageAtOffset(file, start))) {
        PsiElement[] elements = descriptor.getElementsToSurround(file, start, end);
        if (elements.length == 0) continue;
        for (Surrounder surrounder : descriptor.getSurrounders()) {
          if (surrounder.isApplicable(elements)) applicable.put(surrounder, elements);
        }
        if (descriptor.isExclusive()) break;
      }
      if (applicable.isEmpty()) { out.println("nothing to surround in " + args.get(1)); return 1; }
      if (args.size() == 2) {
        applicable.keySet().forEach(s -> out.println(s.getTemplateDescription()));
        return 0;
      }
      Surrounder chosen = applicable.keySet().stream().filter(s -> s.getTemplateDescription().equalsIgnoreCase(args.get(2))).findFirst().orElse(null);
      if (chosen == null) {
        out.println("no surrounder " + args.get(2) + " here; there are: " + applicable.keySet().stream().map(Surrounder::getTemplateDescription).toList());
        return 1;
      }
      TextRange range = WriteCommandAction.runWriteCommandAction(project, (Computable<TextRange>)() ->
        chosen.surroundElements(project, editor, applicable.get(chosen)));
      printText(editor);
      if (range != null) out.println("caret at " + EditorHost.position(editor.getDocument().getText(), range.getStartOffset()));
      return 0;
    });
  }

  /**
   * template FILE LINE:COL ABBREVIATION: types the abbreviation at the caret and expands the live template of that key which is on in a
   * context type that the place is in (the registered context types), as Tab does; its variables are computed by their macros.
   */
  int template(List<String> args) {
    if (args.size() != 3) { out.println("usage: template FILE LINE:COL ABBREVIATION"); return 2; }
    String key = args.get(2);
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      int start = editor.getCaretModel().getOffset();
      Document document = editor.getDocument();
      WriteCommandAction.runWriteCommandAction(project, () -> document.insertString(start, key));
      PsiDocumentManager.getInstance(project).commitDocument(document);
      List<TemplateContextType> contexts = TEMPLATE_CONTEXTS.getExtensionList().stream().filter(c -> c.isInContext(file, start)).toList();
      List<TemplateImpl> templates = TemplateSettings.getInstance().getTemplates(key);
      TemplateImpl template = templates.stream().filter(t -> contexts.stream().anyMatch(t::isEnabled)).findFirst().orElse(null);
      if (template == null) {
        out.println(templates.isEmpty() ? "no live template " + key
                    : "the live template " + key + " is not on here (" + contexts.stream().map(TemplateContextType::getPresentableName).toList() + ")");
        return 1;
      }
      WriteCommandAction.runWriteCommandAction(project, () -> {
        document.deleteString(start, start + key.length());
        editor.getCaretModel().moveToOffset(start);
        TemplateManager.getInstance(project).startTemplate(editor, template);
      });
      printText(editor);
      out.println("caret at " + EditorHost.position(document.getText(), editor.getCaretModel().getOffset()));
      return 0;
    });
  }

  /**
   * postfix FILE LINE:COL KEY: types the key (.if, .foreach, .return, ...) after the expression that ends at the caret and expands the
   * registered postfix template of that key, as Tab does; prints the file.
   */
  int postfix(List<String> args) {
    if (args.size() != 3) { out.println("usage: postfix FILE LINE:COL KEY"); return 2; }
    String key = args.get(2);
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      int offset = editor.getCaretModel().getOffset();
      boolean known = false;
      for (PostfixTemplateProvider provider : POSTFIX.allForLanguage(PsiUtilCore.getLanguageAtOffset(file, Math.max(0, offset - 1)))) {
        for (PostfixTemplate template : provider.getTemplates()) {
          if (!template.getKey().equals(key)) continue;
          known = true;
          PsiFile copy = provider.preCheck(file, editor, offset);
          PsiElement context = offset > 0 ? copy.findElementAt(offset - 1) : null;
          if (context == null || !template.isApplicable(context, editor.getDocument(), offset)) continue;
          provider.preExpand(file, editor);
          if (template.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> template.expand(context, editor));
          else template.expand(context, editor);
          provider.afterExpand(file, editor);
          printText(editor);
          return 0;
        }
      }
      out.println(known ? "the postfix template " + key + " does not apply at " + args.get(1) + " (no expression before it)" : "no postfix template " + key);
      return 1;
    });
  }

  /**
   * move-statement FILE LINE up|down: the statement or declaration at the line moved past its neighbour by the first registered mover
   * that takes it (else by lines, as the platform's own mover does last); prints the file.
   */
  int moveStatement(List<String> args) {
    if (args.size() != 3 || !List.of("up", "down").contains(args.get(2))) { out.println("usage: move-statement FILE LINE up|down"); return 2; }
    boolean down = args.get(2).equals("down");
    return inEditor(args.get(0), args.get(1) + ":1", (file, editor) -> {
      Document document = editor.getDocument();
      int lineStart = editor.getCaretModel().getOffset();
      String line = document.getText(new TextRange(lineStart, document.getLineEndOffset(document.getLineNumber(lineStart))));
      editor.getCaretModel().moveToOffset(lineStart + line.length() - line.stripLeading().length());
      List<StatementUpDownMover> movers = new ArrayList<>(StatementUpDownMover.STATEMENT_UP_DOWN_MOVER_EP.getExtensionList());
      movers.add(new LineMover());
      for (StatementUpDownMover mover : movers) {
        StatementUpDownMover.MoveInfo info = new StatementUpDownMover.MoveInfo();
        if (!mover.checkAvailable(editor, file, info, down)) continue;
        if (info.toMove2 == null) { out.println("line " + args.get(1) + " cannot be moved " + args.get(2)); return 1; }
        mover.beforeMove(editor, info, down);
        LineRange first = down ? info.toMove : info.toMove2, second = down ? info.toMove2 : info.toMove;
        WriteCommandAction.runWriteCommandAction(project, () -> {
          String a = lines(document, first.startLine, first.endLine), between = lines(document, first.endLine, second.startLine);
          String b = lines(document, second.startLine, second.endLine);
          int start = document.getLineStartOffset(first.startLine), length = a.length() + between.length() + b.length();
          if (!b.endsWith("\n")) {
            b += "\n";
            a = a.substring(0, a.length() - 1);
          }
          document.replaceString(start, start + length, b + between + a);
          PsiDocumentManager.getInstance(project).commitDocument(document);
          // the moved lines and those they passed, re-indented where they now stand as the mover asks
          int top = first.startLine + second.endLine - second.startLine, bottom = second.endLine - first.endLine + first.startLine;
          if (info.indentTarget) indentLines(file, document, down ? bottom : first.startLine, down ? second.endLine : top);
          if (info.indentSource) indentLines(file, document, down ? first.startLine : bottom, down ? top : second.endLine);
        });
        mover.afterMove(editor, file, info, down);
        printText(editor);
        return 0;
      }
      return 1;
    });
  }

  /** Gives each line that is not blank the indent the formatter gives its first token; its text and the line breaks before it stay. */
  private void indentLines(PsiFile file, Document document, int startLine, int endLine) {
    for (int line = startLine; line < endLine; line++) {
      String text = lines(document, line, line + 1);
      int start = document.getLineStartOffset(line), token = start + text.length() - text.stripLeading().length(), gap = start;
      if (text.isBlank()) continue;
      while (gap > 0 && Character.isWhitespace(document.getCharsSequence().charAt(gap - 1))) gap--;
      String before = document.getText(new TextRange(gap, start));
      int length = document.getTextLength();
      CodeStyleManager.getInstance(project).reformatText(file, start, token);
      String laid = document.getText(new TextRange(gap, token + document.getTextLength() - length));
      document.replaceString(gap, gap + laid.length(), before + laid.substring(laid.lastIndexOf('\n') + 1));
    }
  }

  private static String lines(Document document, int startLine, int endLine) {
    if (startLine >= endLine) return "";
    int end = endLine < document.getLineCount() ? document.getLineStartOffset(endLine) : document.getTextLength();
    return document.getText(new TextRange(document.getLineStartOffset(startLine), end));
  }

  /** slice FILE LINE:COL: the data-flow slice of the expression at the caret (where its value comes from) as the slice tree shows it. */
  int slice(List<String> args) {
    if (args.size() != 2) { out.println("usage: slice FILE LINE:COL"); return 2; }
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      PsiElement atCaret = file.findElementAt(editor.getCaretModel().getOffset());
      SliceLanguageSupportProvider provider = atCaret == null ? null : SliceLanguageSupportProvider.EXTENSION.forLanguage(atCaret.getLanguage());
      PsiElement expression = provider == null ? null : provider.getExpressionAtCaret(atCaret, true);
      if (expression == null) { out.println("nothing to slice at " + args.get(1)); return 1; }
      SliceAnalysisParams params = new SliceAnalysisParams();
      params.dataFlowToThis = true;
      params.scope = new AnalysisScope(project);
      printSlice(provider.getRenderer(), provider.createRootUsage(expression, params), 0, new ArrayList<>());
      return 0;
    });
  }

  /** A node and its children, each once on its path (a value that flows back into itself ends the branch). */
  private void printSlice(SliceUsageCellRendererBase renderer, SliceUsage usage, int depth, List<PsiElement> path) {
    renderer.clear();
    renderer.customizeCellRendererFor(usage);
    PsiElement element = usage.getElement();
    boolean again = path.contains(element);
    out.println("  ".repeat(depth) + renderer.getCharSequence().replace(" \u2009", " ") + (again ? "  (again)" : ""));
    if (again) return;
    path.add(element);
    usage.processChildren(child -> {
      printSlice(renderer, child, depth + 1, path);
      return true;
    });
    path.remove(path.size() - 1);
  }

  /** rearrange FILE: the file's entries rearranged by the registered rearranger's rules, as the Rearrange Code action does; prints the text. */
  int rearrange(List<String> args) {
    if (args.size() != 1) { out.println("usage: rearrange FILE"); return 2; }
    return inEditor(args.get(0), "1:1", (file, editor) -> {
      ArrangementEngine engine = com.intellij.openapi.application.ApplicationManager.getApplication().getService(ArrangementEngine.class);
      if (!WriteCommandAction.runWriteCommandAction(project, (Computable<Boolean>)() -> engine.arrange(file, List.of(file.getTextRange())))) {
        out.println("no rearranger for " + file.getLanguage().getID());
        return 1;
      }
      printText(editor);
      return 0;
    });
  }

  /**
   * generate FILE LINE:COL constructor|getters|setters|override|implement [MEMBER...]: with the caret there, performs the registered
   * generate action (or the language's override or implement handler) as the Generate menu does; its member chooser is answered with the
   * members named (all it lists when none is) and OK; prints the hints the action showed, then the file.
   */
  int generate(List<String> args) {
    if (args.size() < 3) { out.println("usage: generate FILE LINE:COL constructor|getters|setters|override|implement [MEMBER...]"); return 2; }
    String kind = args.get(2);
    return inEditor(args.get(0), args.get(1), (file, editor) -> {
      AnAction action = GENERATE_ACTIONS.containsKey(kind) ? ActionManager.getInstance().getAction(GENERATE_ACTIONS.get(kind)) : null;
      LanguageCodeInsightActionHandler handler = GENERATE_HANDLERS.containsKey(kind) ? GENERATE_HANDLERS.get(kind).forLanguage(file.getLanguage()) : null;
      AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.EDITOR_POPUP, null, files.dataContext(editor, file));
      if (action != null) action.update(event);
      else if (handler == null) { out.println("no " + kind + " action or handler is registered for " + file.getLanguage().getID()); return 2; }
      if (action != null ? !event.getPresentation().isEnabledAndVisible() : !handler.isValidFor(editor, file)) {
        out.println("generate " + kind + " is not available at " + args.get(1) + " (no class there that it applies to)");
        return 1;
      }
      List<String> problems = new ArrayList<>();
      String before = editor.getDocument().getText();
      int hints = HintManager.getInstance().getShownHints().size();
      ApplicationImpl.setUserAtScreen(true);
      DialogWrapper.setScreenlessUser(dialog -> problems.addAll(choose(dialog, args.subList(3, args.size()))));
      try {
        if (action != null) action.actionPerformed(event);
        else if (handler.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> handler.invoke(project, editor, file));
        else handler.invoke(project, editor, file);
      }
      finally {
        DialogWrapper.setScreenlessUser(null);
        ApplicationImpl.setUserAtScreen(false);
      }
      List<String> shown = HintManager.getInstance().getShownHints();
      shown.subList(hints, shown.size()).forEach(hint -> out.println("hint: " + hint));
      problems.forEach(out::println);
      if (!problems.isEmpty() || shown.size() > hints) return 1;
      // as at the end of the IDE's command, the changed text is laid out by the formatter
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      String after = editor.getDocument().getText();
      int start = 0, end = after.length();
      while (start < Math.min(before.length(), end) && before.charAt(start) == after.charAt(start)) start++;
      while (end > start && before.length() - (after.length() - end) > start && before.charAt(before.length() - (after.length() - end) - 1) == after.charAt(end - 1)) end--;
      int from = start, to = end;
      if (from < to) WriteCommandAction.runWriteCommandAction(project, () -> CodeStyleManager.getInstance(project).reformatText(file, from, to));
      printText(editor);
      return 0;
    });
  }

  /** Answers a member chooser as its user would: selects the members of the given names (all when none is given) and presses OK. */
  private static List<String> choose(DialogWrapper dialog, List<String> names) {
    List<String> problems = new ArrayList<>();
    try {
      SwingUtilities.invokeAndWait(() -> {
        JList<?> list = findList(dialog.getContentPanel());
        List<String> listed = new ArrayList<>();
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
          String text = ((MemberChooserObject)list.getModel().getElementAt(i)).getText();
          listed.add(text);
          if (names.isEmpty() || names.contains(text)) chosen.add(i);
        }
        List<String> unknown = names.stream().filter(name -> !listed.contains(name)).toList();
        if (list == null || !unknown.isEmpty()) {
          problems.add("the chooser '" + dialog.getTitle() + "' lists no " + unknown + "; it lists: " + listed);
          return;
        }
        list.setSelectedIndices(chosen.stream().mapToInt(Integer::intValue).toArray());
        dialog.getOKAction().actionPerformed(null);
      });
    }
    catch (Exception e) {
      problems.add("answering the chooser failed: " + e);
    }
    return problems;
  }

  private static JList<?> findList(java.awt.Component component) {
    if (component instanceof JList<?> list) return list;
    if (!(component instanceof java.awt.Container container)) return null;
    for (java.awt.Component child : container.getComponents()) {
      JList<?> list = findList(child);
      if (list != null) return list;
    }
    return null;
  }
}

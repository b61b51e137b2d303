// The host example's inspection commands: inspect a file, apply a quick fix, list and apply intentions, through the registered inspections and intentions.
package host;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

final class InspectionHost {
  private final Project project;
  private final PrintStream out;

  InspectionHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  private @Nullable PsiFile open(@NotNull String path) {
    VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(Path.of(path).toAbsolutePath().normalize().toString());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) out.println("no such file: " + path);
    return file;
  }

  /** 1-based line and column of an offset. */
  private static String lineCol(@NotNull String text, int offset) {
    int line = 1, lineStart = 0;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') { line++; lineStart = i + 1; }
    return line + ":" + (offset - lineStart + 1);
  }

  /** The offset of a 1-based LINE:COL. */
  private static int offset(@NotNull String text, @NotNull String lineCol) {
    String[] parts = lineCol.split(":");
    int line = Integer.parseInt(parts[0]), col = Integer.parseInt(parts[1]);
    int offset = 0;
    for (int l = 1; l < line; l++) {
      int next = text.indexOf('\n', offset);
      if (next < 0) throw new IllegalArgumentException("no line " + line);
      offset = next + 1;
    }
    return Math.min(offset + col - 1, text.length());
  }

  /** Takes the "--enable SHORTNAME" pairs out of the arguments: inspections that are off by default to run as well. */
  private static java.util.Set<String> enabledOptions(@NotNull List<String> args, @NotNull List<String> rest) {
    java.util.Set<String> enabled = new java.util.HashSet<>();
    for (int i = 0; i < args.size(); i++) {
      if (!"--enable".equals(args.get(i))) rest.add(args.get(i));
      else if (i + 1 < args.size()) enabled.add(args.get(++i));
    }
    return enabled;
  }

  /** inspect [--enable SHORTNAME]... FILE...: prints every problem as FILE:LINE:COL: [ShortName] message (fixes: ...); exit 1 when a file has problems. */
  int inspect(@NotNull List<String> args) {
    List<String> files = new java.util.ArrayList<>();
    java.util.Set<String> enabled = enabledOptions(args, files);
    if (files.isEmpty()) { out.println("usage: inspect [--enable SHORTNAME]... FILE..."); return 2; }
    int code = 0;
    for (String path : files) {
      PsiFile file = open(path);
      if (file == null) { code = 2; continue; }
      String text = file.getText();
      List<InspectionEngine.Problem> problems = InspectionEngine.inspect(file, enabled);
      for (InspectionEngine.Problem problem : problems) {
        String fixes = InspectionEngine.fixNames(problem);
        out.println(path + ":" + lineCol(text, problem.getRange().getStartOffset()) + ": [" + problem.shortName() + "] "
                    + problem.descriptor().getDescriptionTemplate() + (fixes.isEmpty() ? "" : " (fixes: " + fixes + ")"));
      }
      out.println(path + ": " + problems.size() + " problem(s)");
      if (!problems.isEmpty() && code == 0) code = 1;
    }
    return code;
  }

  /** fix [--enable SHORTNAME]... FILE LINE:COL NAME: applies the named fix of a problem that covers the position and prints the changed file. */
  int fix(@NotNull List<String> allArgs) {
    List<String> args = new java.util.ArrayList<>();
    java.util.Set<String> enabled = enabledOptions(allArgs, args);
    if (args.size() < 3) { out.println("usage: fix [--enable SHORTNAME]... FILE LINE:COL NAME"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 2;
    String name = String.join(" ", args.subList(2, args.size()));
    int offset = offset(file.getText(), args.get(1));
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    String before = document == null ? null : document.getText();
    for (InspectionEngine.Problem problem : InspectionEngine.inspect(file, enabled)) {
      if (!problem.getRange().containsOffset(offset)) continue;
      for (LocalQuickFix fix : problem.getFixes()) {
        if (!fix.getName().equals(name) && !fix.getFamilyName().equals(name)) continue;
        InspectionEngine.applyFix(project, problem, fix);
        printChanged(file, document, before);
        return 0;
      }
    }
    out.println("no fix named '" + name + "' at " + args.get(1));
    return 1;
  }

  /** intentions FILE LINE:COL [--apply NAME]: lists the intentions available at the position, or applies one. */
  int intentions(@NotNull List<String> args) {
    if (args.size() < 2) { out.println("usage: intentions FILE LINE:COL [--apply NAME]"); return 2; }
    if (args.size() >= 4 && args.get(2).equals("--apply")) {
      return intention(List.of(args.get(0), args.get(1), String.join(" ", args.subList(3, args.size()))));
    }
    PsiFile file = open(args.get(0));
    if (file == null) return 2;
    EditorImpl editor = editorAt(file, args.get(1));
    List<IntentionAction> actions = InspectionEngine.availableIntentions(project, editor, file);
    for (IntentionAction action : actions) out.println(action.getText() + "  [" + action.getFamilyName() + "]");
    out.println(actions.size() + " intention(s)");
    return 0;
  }

  /** intention FILE LINE:COL NAME: applies the intention with that text (or family name) at the position and prints the changed file. */
  int intention(@NotNull List<String> args) {
    if (args.size() < 3) { out.println("usage: intention FILE LINE:COL NAME"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 2;
    String name = String.join(" ", args.subList(2, args.size()));
    EditorImpl editor = editorAt(file, args.get(1));
    String before = editor.getDocument().getText();
    for (IntentionAction action : InspectionEngine.availableIntentions(project, editor, file)) {
      if (!action.getText().equals(name) && !action.getFamilyName().equals(name)) continue;
      InspectionEngine.invokeIntention(project, editor, file, action);
      printChanged(file, editor.getDocument(), before);
      return 0;
    }
    out.println("no intention '" + name + "' available at " + args.get(1));
    return 1;
  }

  private @NotNull EditorImpl editorAt(@NotNull PsiFile file, @NotNull String lineCol) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    EditorImpl editor = new EditorImpl(document, project, file.getVirtualFile());
    editor.getCaretModel().moveToOffset(offset(document.getText(), lineCol));
    return editor;
  }

  /** Prints the document when the action edited it, else the changed PSI text. */
  private void printChanged(@NotNull PsiFile file, @Nullable Document document, @Nullable String before) {
    if (document != null && before != null && !document.getText().equals(before)) out.print(document.getText());
    else out.print(file.getText());
    out.flush();
  }
}

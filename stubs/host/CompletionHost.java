// The host example's completion command: completes at a caret as the IDE's completion action does (through the registered
// completion contributors), prints the items in their ranked order, and on --choose inserts one and prints the changed file.
package host;

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

final class CompletionHost {
  private final Project project;
  private final PrintStream out;

  CompletionHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /** complete FILE LINE:COL [--choose ITEM] [--smart]: the ranked items, or the file after inserting ITEM. */
  int complete(List<String> args) {
    if (args.size() < 2) { out.println("usage: complete FILE LINE:COL [--choose ITEM] [--smart]"); return 2; }
    VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) { out.println("cannot open " + args.get(0)); return 1; }
    String choose = null;
    CompletionType type = CompletionType.BASIC;
    for (int i = 2; i < args.size(); i++) {
      if (args.get(i).equals("--choose") && i + 1 < args.size()) choose = args.get(++i);
      else if (args.get(i).equals("--smart")) type = CompletionType.SMART;
      else { out.println("unknown option " + args.get(i)); return 2; }
    }
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    String[] position = args.get(1).split(":");
    int line = Integer.parseInt(position[0]) - 1;
    int column = Integer.parseInt(position[1]) - 1;
    if (line < 0 || line >= document.getLineCount()) { out.println("no line " + (line + 1)); return 1; }
    int offset = Math.min(document.getLineStartOffset(line) + column, document.getLineEndOffset(line));
    Editor editor = EditorFactory.getInstance().createEditor(document, project, vf);
    try {
      editor.getCaretModel().moveToOffset(offset);
      CodeCompletionHandlerBase.Session session = new CodeCompletionHandlerBase(type).invokeCompletion(project, editor, 1);
      if (choose == null) {
        for (LookupElement item : session.getItems()) out.println(describe(item));
        out.println(session.getItems().size() + " item(s)");
        return 0;
      }
      LookupElement item = CodeCompletionHandlerBase.findItem(session, choose);
      if (item == null) { out.println("no item " + choose); return 1; }
      WriteAction.run(() -> session.insert(item, Lookup.NORMAL_SELECT_CHAR));
      out.print(document.getText());
      return 0;
    }
    finally {
      EditorFactory.getInstance().releaseEditor(editor);
    }
  }

  /** The lookup string, then what the list shows when it differs: text, tail and type (the item's expensive renderer completes them, as in the list). */
  @SuppressWarnings("unchecked")
  private static String describe(LookupElement item) {
    LookupElementPresentation p = LookupElementPresentation.renderElement(item);
    var expensive = (com.intellij.codeInsight.lookup.LookupElementRenderer<LookupElement>)item.getExpensiveRenderer();
    if (expensive != null) expensive.renderElement(item, p);
    String shown = (p.getItemText() != null ? p.getItemText() : "") + (p.getTailText() != null ? p.getTailText() : "");
    String type = p.getTypeText() != null && !p.getTypeText().isEmpty() ? " : " + p.getTypeText() : "";
    return shown.equals(item.getLookupString()) && type.isEmpty() ? item.getLookupString() : item.getLookupString() + "\t" + shown + type;
  }
}

// The host example's editor commands: annotate, fold, structure, doc and format, each run the way the IDE runs the registered language extensions.
package host;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingBuilderEx;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import org.jetbrains.annotations.NotNull;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class EditorHost {
  private static final LanguageExtension<Annotator> ANNOTATORS = new LanguageExtension<>("com.intellij.annotator");
  private static final LanguageExtension<FoldingBuilder> FOLDING = new LanguageExtension<>("com.intellij.lang.foldingBuilder");
  private static final LanguageExtension<PsiStructureViewFactory> STRUCTURE = new LanguageExtension<>("com.intellij.lang.psiStructureViewFactory");
  private static final LanguageExtension<DocumentationProvider> DOCUMENTATION = new LanguageExtension<>("com.intellij.lang.documentationProvider");

  private final Project project;
  private final PrintStream out;

  EditorHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  PsiFile open(String path) {
    VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(Path.of(path).toAbsolutePath().normalize().toString());
    PsiFile psi = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (psi == null) out.println("cannot open " + path);
    return psi;
  }

  static String position(String text, int offset) {
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    return (text.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1) + ":" + (offset - lineStart + 1);
  }

  /** annotate FILE: runs every annotator registered for the file's languages on each element, prints the annotations by position. */
  int annotate(List<String> args) {
    if (args.size() != 1) { out.println("usage: annotate FILE"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file), false);
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      List<Annotator> annotators = ANNOTATORS.allForLanguage(root.getLanguage());
      if (annotators.isEmpty()) continue;
      root.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          for (Annotator annotator : annotators) holder.runAnnotatorWithContext(element, annotator);
          super.visitElement(element);
        }
      });
    }
    String text = file.getText();
    List<Annotation> annotations = new ArrayList<>(holder);
    annotations.sort(Comparator.comparingInt(Annotation::getStartOffset).thenComparingInt(Annotation::getEndOffset));
    for (Annotation a : annotations) {
      out.println(position(text, a.getStartOffset()) + ": " + a.getSeverity() + " " + (a.getMessage() != null ? a.getMessage() : "") +
                  (a.getTextAttributes() != null ? " [" + a.getTextAttributes() + "]" : "") + " '" + text.substring(a.getStartOffset(), a.getEndOffset()) + "'" +
                  (a.getFixes().isEmpty() ? "" : " fixes: " + a.getFixes().stream().map(f -> f.getText()).toList()));
    }
    out.println(annotations.size() + " annotation(s)");
    return 0;
  }

  /** fold FILE: the folding regions the registered folding builders give, with placeholder and whether folded by default. */
  int fold(List<String> args) {
    if (args.size() != 1) { out.println("usage: fold FILE"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    String text = file.getText();
    int count = 0;
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      for (FoldingBuilder builder : FOLDING.allForLanguage(root.getLanguage())) {
        FoldingDescriptor[] descriptors = builder instanceof FoldingBuilderEx
                                          ? ((FoldingBuilderEx)builder).buildFoldRegions(root, document, false)
                                          : builder.buildFoldRegions(root.getNode(), document);
        for (FoldingDescriptor d : descriptors) {
          String placeholder = d.getPlaceholderText() != null ? d.getPlaceholderText()
                               : builder instanceof FoldingBuilderEx ? ((FoldingBuilderEx)builder).getPlaceholderText(d.getElement(), d.getRange())
                               : builder.getPlaceholderText(d.getElement());
          boolean collapsed = builder instanceof FoldingBuilderEx ? ((FoldingBuilderEx)builder).isCollapsedByDefault(d) : builder.isCollapsedByDefault(d.getElement());
          out.println(position(text, d.getRange().getStartOffset()) + "-" + position(text, d.getRange().getEndOffset()) + " \"" + placeholder + "\"" +
                      (collapsed ? " collapsed" : ""));
          count++;
        }
      }
    }
    out.println(count + " region(s)");
    return 0;
  }

  /** structure FILE: the structure view tree of the file from the registered structure view factory. */
  int structure(List<String> args) {
    if (args.size() != 1) { out.println("usage: structure FILE"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    PsiStructureViewFactory factory = STRUCTURE.forLanguage(file.getViewProvider().getBaseLanguage());
    if (factory == null) factory = STRUCTURE.forLanguage(file.getLanguage());
    StructureViewBuilder builder = factory == null ? null : factory.getStructureViewBuilder(file);
    if (builder instanceof TemplateLanguageStructureViewBuilder) builder = ((TemplateLanguageStructureViewBuilder)builder).getMainBuilder();
    if (!(builder instanceof TreeBasedStructureViewBuilder)) { out.println("no structure view for " + file.getName()); return 1; }
    var model = ((TreeBasedStructureViewBuilder)builder).createStructureViewModel(null);
    print(model.getRoot(), ((TreeBasedStructureViewBuilder)builder).isRootNodeShown() ? 0 : -1);
    return 0;
  }

  private void print(TreeElement element, int depth) {
    if (depth >= 0) {
      var p = element.getPresentation();
      out.println("  ".repeat(depth) + p.getPresentableText() + (p.getLocationString() != null ? " (" + p.getLocationString() + ")" : ""));
    }
    for (TreeElement child : element.getChildren()) print(child, depth + 1);
  }

  /** doc FILE LINE:COL: quick documentation of what the reference at the position resolves to (or the element declared there). */
  int doc(List<String> args) {
    if (args.size() != 2) { out.println("usage: doc FILE LINE:COL"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    String[] lc = args.get(1).split(":");
    int offset = document.getLineStartOffset(Integer.parseInt(lc[0]) - 1) + Integer.parseInt(lc[1]) - 1;
    PsiElement context = file.findElementAt(offset);
    Editor editor = EditorFactory.getInstance().createEditor(document, project, file.getVirtualFile());
    try {
      editor.getCaretModel().moveToOffset(offset);
      Language language = context != null ? context.getLanguage() : file.getLanguage();
      for (DocumentationProvider provider : DOCUMENTATION.allForLanguage(language)) {
        PsiElement target = provider.getCustomDocumentationElement(editor, file, context, offset);
        if (target == null) {
          for (PsiElement e = context; e != null && !(e instanceof PsiFile) && target == null; e = e.getParent()) {
            if (e.getReference() != null) target = targets(e.getReference()).stream().findFirst().orElse(null);
            else if (e instanceof com.intellij.psi.PsiNameIdentifierOwner && ((com.intellij.psi.PsiNameIdentifierOwner)e).getNameIdentifier() != null
                     && ((com.intellij.psi.PsiNameIdentifierOwner)e).getNameIdentifier().getTextRange().containsOffset(offset)) target = e;
          }
        }
        if (target == null) continue;
        String doc = provider.generateDoc(target, context);
        if (doc != null) {
          out.println(doc);
          return 0;
        }
      }
      out.println("no documentation at " + args.get(1));
      return 1;
    }
    finally {
      EditorFactory.getInstance().releaseEditor(editor);
    }
  }

  /** format FILE: reformats the whole file through the code style manager (the formatter registered for its language) and prints it. */
  int format(List<String> args) {
    if (args.size() != 1) { out.println("usage: format FILE"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (com.intellij.lang.LanguageFormatting.INSTANCE.forContext(file) == null) {
      out.println("no formatter registered for " + file.getLanguage().getID());
      return 1;
    }
    com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project).reformatText(file, 0, document.getTextLength());
    out.print(document.getText());
    return 0;
  }

  /** What the reference resolves to, as go to declaration and quick documentation take it: each result of a reference with several. */
  static List<PsiElement> targets(com.intellij.psi.PsiReference reference) {
    if (!(reference instanceof com.intellij.psi.PsiPolyVariantReference poly)) return reference.resolve() == null ? List.of() : List.of(reference.resolve());
    return java.util.Arrays.stream(poly.multiResolve(false)).filter(com.intellij.psi.ResolveResult::isValidResult)
      .map(com.intellij.psi.ResolveResult::getElement).filter(java.util.Objects::nonNull).toList();
  }

  int offsetOf(Document document, String lineColumn) {
    String[] lc = lineColumn.split(":");
    return document.getLineStartOffset(Integer.parseInt(lc[0]) - 1) + Integer.parseInt(lc[1]) - 1;
  }

  com.intellij.openapi.actionSystem.DataContext dataContext(Editor editor, PsiFile file) {
    return dataId -> com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId) ? project
                   : com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.is(dataId) ? editor
                   : com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE.is(dataId) ? file : null;
  }

  /** enter FILE LINE:COL: presses Enter there as the editor does (the registered Enter handlers first, then a line break keeping the line's indent) and prints the file. */
  int enter(List<String> args) {
    if (args.size() != 2) { out.println("usage: enter FILE LINE:COL"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    Editor editor = EditorFactory.getInstance().createEditor(document, project, file.getVirtualFile());
    try {
      editor.getCaretModel().moveToOffset(offsetOf(document, args.get(1)));
      ((com.intellij.openapi.editor.ex.EditorEx)editor).setHighlighter(
        com.intellij.openapi.editor.highlighter.EditorHighlighterFactory.getInstance().createEditorHighlighter(project, file.getVirtualFile()));
      var context = dataContext(editor, file);
      var caretOffset = com.intellij.openapi.util.Ref.create(editor.getCaretModel().getOffset());
      var caretAdvance = com.intellij.openapi.util.Ref.create(0);
      var result = com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.Continue;
      for (var delegate : com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.EP_NAME.getExtensionList()) {
        result = delegate.preprocessEnter(file, editor, caretOffset, caretAdvance, context, null);
        if (result != com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.Continue) break;
      }
      if (result != com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.Stop) {
        editor.getCaretModel().moveToOffset(caretOffset.get());
        int offset = editor.getCaretModel().getOffset();
        // the white space after the caret goes: the new line starts with the text after it
        int textAfter = offset;
        while (textAfter < document.getTextLength() && " \t".indexOf(document.getCharsSequence().charAt(textAfter)) >= 0) textAfter++;
        if (textAfter > offset) document.deleteString(offset, textAfter);
        if (offset > 0 && offset < document.getTextLength()
            && document.getText(new com.intellij.openapi.util.TextRange(offset - 1, offset + 1)).equals("{}")) {
          // between braces the closing one goes to a line of its own, indented, below the caret's new line
          document.insertString(offset, "\n");
          PsiDocumentManager.getInstance(project).commitDocument(document);
          com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project).adjustLineIndent(file, offset + 1);
          editor.getCaretModel().moveToOffset(offset);
        }
        int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
        String line = document.getText(new com.intellij.openapi.util.TextRange(lineStart, offset));
        String indent = result == com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.DefaultSkipIndent
                        ? "" : line.substring(0, line.length() - line.stripLeading().length());
        com.intellij.openapi.editor.EditorModificationUtil.insertStringAtCaret(editor, "\n" + indent);
        String provided = result == com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.DefaultSkipIndent ? null : lineIndent(editor, file);
        if (provided != null) {
          // the line indent provider registered for the language there gives the new line's indent before the formatter is asked
          int caret = editor.getCaretModel().getOffset();
          document.replaceString(caret - indent.length(), caret, provided);
          editor.getCaretModel().moveToOffset(caret - indent.length() + provided.length());
        }
        else if (result != com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.DefaultSkipIndent
            && com.intellij.lang.LanguageFormatting.INSTANCE.forContext(file) != null) {
          // the new line's indent is the formatter's, as the editor asks the code style manager for it (in a comment it keeps the line's)
          PsiDocumentManager.getInstance(project).commitDocument(document);
          if (com.intellij.psi.util.PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), com.intellij.psi.PsiComment.class, false) == null)
            editor.getCaretModel().moveToOffset(com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project).adjustLineIndent(file, editor.getCaretModel().getOffset()));
        }
        editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + caretAdvance.get());
        for (var delegate : com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.EP_NAME.getExtensionList()) {
          if (delegate.postProcessEnter(file, editor, context) == com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result.Stop) break;
        }
      }
      out.print(document.getText());
      out.println("caret at " + (editor.getCaretModel().getLogicalPosition().line + 1) + ":" + (editor.getCaretModel().getLogicalPosition().column + 1));
      return 0;
    }
    finally {
      EditorFactory.getInstance().releaseEditor(editor);
    }
  }

  /** The indent that the line indent provider registered for the language at the caret gives its line, or null. */
  private String lineIndent(Editor editor, PsiFile file) {
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    int offset = editor.getCaretModel().getOffset();
    var language = com.intellij.psi.util.PsiUtilCore.getLanguageAtOffset(file, offset);
    for (var provider : com.intellij.psi.codeStyle.lineIndent.LineIndentProvider.EP_NAME.getExtensionList()) {
      if (provider.isSuitableForLanguage(language)) return provider.getLineIndent(project, editor, language, offset);
    }
    return null;
  }

  /** comment FILE LINE: toggles the line comment of the line (the block comment where the language has none) through the commenter registered for the language there, and prints the file. */
  int comment(List<String> args) {
    if (args.size() != 2) { out.println("usage: comment FILE LINE"); return 2; }
    PsiFile file = open(args.get(0));
    if (file == null) return 1;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    int line = Integer.parseInt(args.get(1)) - 1;
    int lineStart = document.getLineStartOffset(line);
    String text = document.getText(new com.intellij.openapi.util.TextRange(lineStart, document.getLineEndOffset(line)));
    int codeStart = lineStart + text.length() - text.stripLeading().length();
    PsiElement at = file.findElementAt(codeStart);
    Language language = at != null ? at.getLanguage() : file.getLanguage();
    com.intellij.lang.Commenter commenter = new LanguageExtension<com.intellij.lang.Commenter>("com.intellij.lang.commenter").forLanguage(language);
    if (commenter instanceof com.intellij.codeInsight.generation.SelfManagingCommenter<?> self) {
      // the commenter comments the line itself; the comment goes at the first column unless the language's code style says otherwise
      boolean firstColumn = com.intellij.application.options.CodeStyle.getLanguageSettings(file, language).LINE_COMMENT_AT_FIRST_COLUMN;
      toggle(self, file, document, line, codeStart, firstColumn ? lineStart : codeStart);
      out.print(document.getText());
      return 0;
    }
    if (commenter == null || commenter.getLineCommentPrefix() == null && (commenter.getBlockCommentPrefix() == null || commenter.getBlockCommentSuffix() == null)) {
      out.println("no line comment for " + language.getID());
      return 1;
    }
    String prefix = commenter.getLineCommentPrefix();
    if (prefix == null) {
      // the language has block comments only: the line's code is wrapped in (or taken out of) one, as the IDE does
      String code = text.strip(), open = commenter.getBlockCommentPrefix(), close = commenter.getBlockCommentSuffix();
      int codeEnd = codeStart + code.length();
      if (code.length() >= open.length() + close.length() && code.startsWith(open) && code.endsWith(close)) {
        document.deleteString(codeEnd - close.length(), codeEnd);
        document.deleteString(codeStart, codeStart + open.length());
      }
      else {
        document.insertString(codeEnd, close);
        document.insertString(codeStart, open);
      }
      out.print(document.getText());
      return 0;
    }
    // The prefix always goes where the code starts, and LINE_COMMENT_AT_FIRST_COLUMN is consulted
    // only for self-managing commenters above. IntelliJ's Comment with Line Comment also honours
    // that setting for plain commenters: when it is on, which is the default, the prefix goes at
    // the line's first column.
    if (text.stripLeading().startsWith(prefix)) document.deleteString(codeStart, codeStart + prefix.length());
    else document.insertString(codeStart, prefix);
    out.print(document.getText());
    return 0;
  }

  private static <T extends com.intellij.codeInsight.generation.CommenterDataHolder> void toggle(
    com.intellij.codeInsight.generation.SelfManagingCommenter<T> commenter, PsiFile file, Document document, int line, int codeStart, int commentAt) {
    T state = commenter.createLineCommentingState(line, line, document, file);
    if (state == null) return;
    if (commenter.isLineCommented(line, codeStart, document, state)) commenter.uncommentLine(line, codeStart, document, state);
    else commenter.commentLine(line, commentAt, document, state);
  }
}

// The host example's commands for the PHP test and framework tools: a new test through the registered New PHP Test action with its
// dialog answered from the command line, the run configuration the registered producers make from a selection, and a file's line
// markers (framework hooks).
package host;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class FrameworksHost {
  private static final LanguageExtension<LineMarkerProvider> LINE_MARKERS = new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider");
  private final Project project;
  private final PrintStream out;

  FrameworksHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * new-test FILE LINE:COL [FIELD=VALUE]...: performs the registered New PHP Test action with the caret there; its dialog is answered
   * as a user fills it (a field by its label, e.g. "Namespace=App\Tests", or a member's box, e.g. "add=false") and confirmed with OK;
   * saves the changed documents and prints each created file with its text (an error of the action in one line).
   */
  int newTest(List<String> args) {
    if (args.size() < 2) { out.println("usage: new-test FILE LINE:COL [FIELD=VALUE]..."); return 2; }
    VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByPath(new File(args.get(0)).getAbsolutePath());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) { out.println("cannot open " + args.get(0)); return 1; }
    AnAction action = ActionManager.getInstance().getAction("PhpNewTest");
    if (action == null) { out.println("no New PHP Test action is registered"); return 1; }
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    String[] lineColumn = args.get(1).split(":");
    Editor editor = EditorFactory.getInstance().createEditor(document, project, vf);
    editor.getCaretModel().moveToOffset(document.getLineStartOffset(Integer.parseInt(lineColumn[0]) - 1) + Integer.parseInt(lineColumn[1]) - 1);
    List<String> problems = new ArrayList<>();
    DialogWrapper.setScreenlessUser(dialog -> problems.addAll(answer(dialog, args.subList(2, args.size()))));
    Path folder = Path.of(project.getBasePath());
    Set<Path> before = files(folder);
    try {
      DataContext context = key -> CommonDataKeys.PROJECT.is(key) ? project : CommonDataKeys.PSI_FILE.is(key) ? file
                                 : CommonDataKeys.EDITOR.is(key) ? editor : null;
      AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.EDITOR_POPUP, null, context);
      action.update(event);
      if (!event.getPresentation().isEnabledAndVisible()) { out.println("New PHP Test is not available here"); return 1; }
      action.actionPerformed(event);
      FileDocumentManager.getInstance().saveAllDocuments();
    }
    catch (IncorrectOperationException e) {
      problems.add("error: " + e.getMessage());
    }
    finally {
      DialogWrapper.setScreenlessUser(null);
      EditorFactory.getInstance().releaseEditor(editor);
    }
    problems.forEach(out::println);
    Set<Path> created = files(folder);
    created.removeAll(before);
    for (Path test : created) {
      VirtualFile testFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(test);
      out.print(test + ":\n" + PsiManager.getInstance(project).findFile(testFile).getText());
    }
    if (created.isEmpty()) out.println("no test was created");
    return problems.isEmpty() && !created.isEmpty() ? 0 : 1;
  }

  private static Set<Path> files(Path folder) {
    try (Stream<Path> paths = Files.walk(folder)) {
      return paths.filter(Files::isRegularFile).collect(Collectors.toCollection(TreeSet::new));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * run-config PATH...: the run configuration that the registered producers make from the selected files and folders, as the
   * context menu's Run item does (an existing one when a producer recognises it); prints its name, type and settings.
   */
  int runConfig(List<String> args) {
    if (args.isEmpty()) { out.println("usage: run-config PATH..."); return 2; }
    List<PsiElement> selection = new ArrayList<>();
    for (String path : args) {
      VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByPath(new File(path).getAbsolutePath());
      PsiElement element = vf == null ? null : vf.isDirectory() ? PsiManager.getInstance(project).findDirectory(vf) : PsiManager.getInstance(project).findFile(vf);
      if (element == null) { out.println("cannot open " + path); return 1; }
      selection.add(element);
    }
    DataContext context = key -> CommonDataKeys.PROJECT.is(key) ? project : CommonDataKeys.PSI_ELEMENT.is(key) ? selection.get(0)
                               : PlatformCoreDataKeys.PSI_ELEMENT_ARRAY.is(key) ? selection.toArray(PsiElement.EMPTY_ARRAY) : null;
    RunnerAndConfigurationSettings settings = ConfigurationContext.getFromContext(context).getConfiguration();
    if (settings == null) { out.println("no run configuration is made from here"); return 1; }
    Element element = new Element("configuration");
    settings.getConfiguration().writeExternal(element);
    out.println(settings.getName() + " (" + settings.getType().getDisplayName() + ")");
    out.println(new XMLOutputter().outputString(element));
    return 0;
  }

  /**
   * markers FILE: the gutter markers of the registered line marker providers of the file's language, as the editor's passes
   * collect them (each element, then the slow pass over all of them); prints each marker's line, tooltip and where it leads.
   */
  int markers(List<String> args) {
    if (args.size() != 1) { out.println("usage: markers FILE"); return 2; }
    VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByPath(new File(args.get(0)).getAbsolutePath());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) { out.println("cannot open " + args.get(0)); return 1; }
    List<PsiElement> elements = new ArrayList<>(SyntaxTraverser.psiTraverser(file).toList());
    List<LineMarkerInfo<?>> markers = new ArrayList<>();
    // Only providers registered for the file's own language are asked here. IntelliJ's line
    // markers pass also takes providers registered for any language, through allForLanguageOrAny,
    // for each language of the file's view provider.
    for (LineMarkerProvider provider : LINE_MARKERS.allForLanguage(file.getLanguage())) {
      for (PsiElement element : elements) {
        LineMarkerInfo<?> info = provider.getLineMarkerInfo(element);
        if (info != null) markers.add(info);
      }
      provider.collectSlowLineMarkers(elements, markers);
    }
    markers.sort(Comparator.comparingInt(info -> info.startOffset));
    for (LineMarkerInfo<?> info : markers) {
      // a marker without an icon is drawn as a separator line (between declarations), not in the gutter
      out.println(lineOf(file, info.startOffset) + ": " + (info.getIcon() == null ? "separator" : info.getLineMarkerTooltip()));
      if (info.getNavigationHandler() instanceof DefaultGutterIconNavigationHandler<?> handler) {
        for (PsiElement target : handler.getReferences()) {
          out.println("  -> " + target.getContainingFile().getName() + ":" + lineOf(target.getContainingFile(), target.getTextOffset()) + ": " + target.getText().lines().findFirst().orElse(""));
        }
      }
    }
    out.println(markers.size() + " marker(s)");
    return 0;
  }

  private static int lineOf(PsiFile file, int offset) {
    return (int)file.getText().substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
  }

  /** Fills the dialog's fields and boxes, then presses OK when each answer was given; returns what could not be answered or why OK was refused. */
  private static List<String> answer(DialogWrapper dialog, List<String> answers) {
    List<String> problems = new ArrayList<>();
    Runnable fill = () -> {
      List<Component> components = new ArrayList<>();
      collect(dialog.getContentPanel(), components);
      for (String answer : answers) {
        int equals = answer.indexOf('=');
        String name = answer.substring(0, Math.max(equals, 0)), value = answer.substring(equals + 1);
        Component target = null;
        for (int i = 0; i < components.size() && target == null; i++) {
          Component component = components.get(i);
          if (component instanceof JLabel label && label.getText().equals(name + ":") && i + 1 < components.size()) target = components.get(i + 1);
          else if (component instanceof AbstractButton box && name.equals(box.getText())) target = box;
        }
        if (target instanceof JTextComponent field) field.setText(value);
        else if (target instanceof AbstractButton box) box.setSelected(Boolean.parseBoolean(value));
        else if (target instanceof JComboBox<?> choice && select(choice, value)) continue;
        else problems.add("the dialog has no field " + name + " that takes " + value);
      }
      if (!problems.isEmpty()) return;
      dialog.getOKAction().actionPerformed(null);
      if (!dialog.isOK()) problems.add("OK refused: " + java.util.Objects.requireNonNullElse(dialog.getErrorText(), "the dialog's input is not valid"));
    };
    try {
      SwingUtilities.invokeAndWait(fill);
    }
    catch (Exception e) {
      problems.add("answering the dialog failed: " + e);
    }
    return problems;
  }

  /** Selects the choice shown as the value (a kind of test by its name); false when there is none. */
  private static boolean select(JComboBox<?> choice, String value) {
    for (int i = 0; i < choice.getItemCount(); i++) {
      Object item = choice.getItemAt(i);
      if (value.equals(item instanceof PhpTestCreateInfo info ? info.getName() : String.valueOf(item))) {
        choice.setSelectedIndex(i);
        return true;
      }
    }
    return false;
  }

  private static void collect(Component component, List<Component> components) {
    if (component instanceof JLabel || component instanceof JTextComponent || component instanceof AbstractButton || component instanceof JComboBox) {
      components.add(component);
    }
    if (component instanceof Container container && !(component instanceof JTextComponent) && !(component instanceof JComboBox)) {
      for (Component child : container.getComponents()) collect(child, components);
    }
  }
}

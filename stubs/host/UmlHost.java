// The host example's uml command: opens the registered diagram on the element at the caret, as the show-diagram action does, and prints it.
package host;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UmlHost {
  private final Project project;
  private final PrintStream out;

  UmlHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * uml FILE[:LINE:COL] [--visibility LEVEL]: the selected element is the innermost one at the caret that a registered diagram
   * provider takes as a node (else the file); the first provider that finds an element in that context opens its diagram. Prints
   * each node with the items it shows (category, visibility, name) and each edge with its relationship, line and color.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  int uml(List<String> args) {
    Matcher m = Pattern.compile("(.+?)(?::(\\d+:\\d+))?").matcher(args.isEmpty() ? "" : args.get(0));
    if (!m.matches() || !(args.size() == 1 || args.size() == 3 && args.get(1).equals("--visibility"))) {
      out.println("usage: uml FILE[:LINE:COL] [--visibility LEVEL]");
      return 2;
    }
    EditorHost files = new EditorHost(project, out);
    PsiFile file = files.open(m.group(1));
    if (file == null) return 1;
    for (DiagramProvider provider : DiagramProvider.EP_NAME.getExtensionList()) {
      AbstractDiagramElementManager manager = provider.getElementManager();
      PsiElement selected = file;
      if (m.group(2) != null) {
        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        for (PsiElement e = file.findElementAt(files.offsetOf(document, m.group(2))); e != null && e != file; e = e.getParent()) {
          if (manager.isAcceptableAsNode(e)) { selected = e; break; }
        }
      }
      Object element = manager.findInDataContext(SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project)
                                                   .add(CommonDataKeys.PSI_ELEMENT, selected).build());
      if (element == null) continue;
      DiagramBuilder builder = new DiagramBuilder(project, provider, element, file.getVirtualFile());
      if (args.size() == 3) {
        VisibilityLevel level = null;
        for (VisibilityLevel l : builder.getPresentationModel().getVisibilityManager().getVisibilityLevels()) {
          if (l.getName().equals(args.get(2))) level = l;
        }
        if (level == null) { out.println("no visibility level " + args.get(2)); return 2; }
        builder.getPresentationModel().getVisibilityManager().setCurrentVisibilityLevel(level);
      }
      out.println(provider.getPresentableName() + ": " + manager.getEditorTitle(element, Collections.emptyList()));
      DiagramNodeContentManager content = builder.getPresentationModel().getNodeContentManager();
      for (DiagramNode node : builder.getDataModel().getNodes()) {
        out.println("node " + manager.getElementTitle(node.getIdentifyingElement()) + " (" + node.getTooltip() + ")");
        for (Object item : builder.getNodeItems(node)) {
          String category = "";
          for (DiagramCategory c : content.getContentCategories()) {
            if (category.isEmpty() && content.isInCategory(node.getIdentifyingElement(), item, c, builder)) category = c.getName() + " ";
          }
          VisibilityLevel level = builder.getPresentationModel().getVisibilityManager().getVisibilityLevel(item);
          out.println("  " + category + (level == null ? "" : level.getName() + " ") + manager.getItemName(node.getIdentifyingElement(), item, builder));
        }
      }
      for (DiagramEdge edge : builder.getDataModel().getEdges()) {
        ColorKey color = provider.getColorManager().getEdgeColorKey(builder, edge);
        out.println("edge " + edge.getSource().getTooltip() + " -> " + edge.getTarget().getTooltip() + " " + edge.getRelationship().getName() +
                    " (" + edge.getRelationship().getLineType() + ", " + (color == null ? "no color" : color.getExternalName()) + ")");
      }
      return 0;
    }
    out.println("no diagram for " + m.group(1));
    return 1;
  }
}

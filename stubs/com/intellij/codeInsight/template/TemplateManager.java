// Stand-in for the IDE platform's TemplateManager: makes live templates and expands them in an editor. Without a screen there is no one to
// step through the variables, so a started template is expanded at once with each variable's computed (or default) value and finishes.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class TemplateManager {
  private static final Map<Project, TemplateManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;
  private final Map<Editor, TemplateState> myActive = new WeakHashMap<>();

  protected TemplateManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull TemplateManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, TemplateManager::new);
    }
  }

  public @NotNull Template createTemplate(@NotNull String key, @NotNull String group) {
    return new TemplateImpl(key, group);
  }

  public @NotNull Template createTemplate(@NotNull String key, @NotNull String group, @NotNull String text) {
    return new TemplateImpl(key, text, group);
  }

  /** The template being expanded in the editor; none, since expanding finishes at once here. */
  public @Nullable Template getActiveTemplate(@NotNull Editor editor) {
    TemplateState state = myActive.get(editor);
    return state == null ? null : state.getTemplate();
  }

  public void startTemplate(@NotNull Editor editor, @NotNull Template template) {
    startTemplate(editor, template, null);
  }

  /** Inserts the template at the caret (replacing the selection) and puts the caret at its end variable (or after it). */
  public void startTemplate(@NotNull Editor editor, @NotNull Template template, @Nullable TemplateEditingListener listener) {
    Document document = editor.getDocument();
    int start = editor.getCaretModel().getOffset();
    if (template instanceof TemplateBuilderImpl.InlineTemplate) {
      com.intellij.openapi.util.TextRange range = ((TemplateBuilderImpl.InlineTemplate)template).myRange;
      document.deleteString(range.getStartOffset(), range.getEndOffset());
      start = range.getStartOffset();
    }
    else if (editor.getSelectionModel().hasSelection()) {
      start = editor.getSelectionModel().getSelectionStart();
      document.deleteString(start, editor.getSelectionModel().getSelectionEnd());
      editor.getSelectionModel().removeSelection();
    }
    TemplateState state = new TemplateState(template, editor);
    myActive.put(editor, state);
    try {
      TemplateImpl impl = (TemplateImpl)template;
      Map<String, String> values = new HashMap<>();
      int offset = start;
      int end = -1;
      for (TemplateImpl.Segment segment : impl.getSegments()) {
        if (segment.text() != null) {
          document.insertString(offset, segment.text());
          offset += segment.text().length();
          continue;
        }
        String name = segment.variable();
        if (Template.END.equals(name)) {
          end = offset;
          continue;
        }
        if (Template.SELECTION.equals(name)) continue;
        String value = values.get(name);
        if (value == null) {
          value = computeValue(impl, name, editor, start, offset, values);
          values.put(name, value);
        }
        document.insertString(offset, value);
        state.putVariable(name, document.createRangeMarker(offset, offset + value.length()));
        offset += value.length();
      }
      editor.getCaretModel().moveToOffset(end >= 0 ? end : offset);
      PsiDocumentManager.getInstance(myProject).commitDocument(document);
      if (listener != null) listener.beforeTemplateFinished(state, template);
    }
    finally {
      myActive.remove(editor);
    }
    if (listener != null) listener.templateFinished(template, false);
  }

  private @NotNull String computeValue(@NotNull TemplateImpl template, @NotNull String name, @NotNull Editor editor, int templateStart,
                                       int offset, @NotNull Map<String, String> values) {
    TemplateImpl.Variable variable = template.getVariable(name);
    if (variable == null) return "";
    ExpressionContext context = new ExpressionContext() {
      @Override public @NotNull Project getProject() { return myProject; }
      @Override public @Nullable Editor getEditor() { return editor; }
      @Override public int getStartOffset() { return offset; }
      @Override public int getTemplateStartOffset() { return templateStart; }
      @Override public int getTemplateEndOffset() { return offset; }

      @Override
      public @Nullable PsiElement getPsiElementAtStartOffset() {
        PsiDocumentManager manager = PsiDocumentManager.getInstance(myProject);
        manager.commitDocument(editor.getDocument());
        PsiFile file = manager.getPsiFile(editor.getDocument());
        return file == null ? null : file.findElementAt(offset);
      }

      @Override
      public @Nullable Result getVariableValue(String variableName) {
        String value = values.get(variableName);
        return value == null ? null : new TextResult(value);
      }
    };
    Result result = variable.expression() != null ? variable.expression().calculateResult(context) : null;
    if (result == null && variable.defaultValueExpression() != null) result = variable.defaultValueExpression().calculateResult(context);
    if (result != null) return result.toString();
    String text = variable.defaultValueString() != null ? variable.defaultValueString() : variable.expressionString();
    return text == null ? "" : unquote(text);
  }

  private static @NotNull String unquote(@NotNull String text) {
    return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
  }
}

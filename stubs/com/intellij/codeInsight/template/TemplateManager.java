// Stand-in for the IDE platform's TemplateManager: makes live templates and expands them in an editor. Without a screen there is no one to
// step through the variables, so a started template is expanded at once with each variable's computed (or default) value and finishes.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.MacroParser;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TemplateManager {
  private static final Map<Project, TemplateManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;
  private final Map<Editor, TemplateState> myActive = new WeakHashMap<>();
  private static final String END_PLACEHOLDER = "templateEndPlaceholder";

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
      // The text first, each variable's place left empty, then each variable computed where it stands (its macros see the whole template).
      List<String> names = new ArrayList<>();
      List<Integer> offsets = new ArrayList<>();
      StringBuilder text = new StringBuilder();
      int endAt = -1;
      for (TemplateImpl.Segment segment : impl.getSegments()) {
        if (segment.text() != null) text.append(segment.text());
        else if (Template.END.equals(segment.variable())) endAt = start + text.length();
        else if (!Template.SELECTION.equals(segment.variable())) {
          names.add(segment.variable());
          offsets.add(start + text.length());
        }
      }
      document.insertString(start, text);
      List<RangeMarker> places = new ArrayList<>();
      for (int at : offsets) places.add(document.createRangeMarker(at, at));
      RangeMarker end = endAt < 0 ? null : document.createRangeMarker(endAt, endAt);
      RangeMarker templateEnd = document.createRangeMarker(start + text.length(), start + text.length());
      Map<String, String> values = new HashMap<>();
      for (int i = 0; i < names.size(); i++) {
        String name = names.get(i);
        int at = places.get(i).getStartOffset();
        String value = values.get(name);
        TemplateImpl.Variable variable = impl.getVariable(name);
        if (value == null && variable != null) {
          // The default value stands there while the expression is computed, as the user would see it before the macro's result.
          Expression expression = variable.expression() != null ? variable.expression() : MacroParser.parse(variable.expressionString());
          Expression defaultValue = variable.defaultValueExpression() != null ? variable.defaultValueExpression()
                                    : MacroParser.parse(variable.defaultValueString());
          Result preset = calculate(defaultValue, editor, start, at, templateEnd, values);
          String presetText = preset == null ? "" : preset.toString();
          document.insertString(at, presetText);
          Result result = calculate(expression, editor, start, at, templateEnd, values);
          value = result == null ? presetText : result.toString();
          document.replaceString(at, at + presetText.length(), value);
        }
        else {
          if (value == null) value = "";
          document.insertString(at, value);
        }
        values.put(name, value);
        state.putVariable(name, document.createRangeMarker(at, at + value.length()));
      }
      PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
      if (impl.isToReformat() && file != null) {
        // while the code is laid out, a placeholder holds the line of an end variable that stands alone on one
        RangeMarker hold = null;
        int at = end == null ? -1 : end.getStartOffset();
        int line = at < 0 ? -1 : document.getLineNumber(at);
        if (at >= 0 && document.getCharsSequence().subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)).toString().isBlank()) {
          document.insertString(at, END_PLACEHOLDER);
          hold = document.createRangeMarker(at, at + END_PLACEHOLDER.length());
        }
        PsiDocumentManager.getInstance(myProject).commitDocument(document);
        com.intellij.psi.codeStyle.CodeStyleManager.getInstance(myProject).reformatText(file, start, templateEnd.getEndOffset());
        if (hold != null) {
          document.deleteString(hold.getStartOffset(), hold.getEndOffset());
          end = hold;
        }
      }
      editor.getCaretModel().moveToOffset(end != null ? end.getStartOffset() : templateEnd.getEndOffset());
      PsiDocumentManager.getInstance(myProject).commitDocument(document);
      if (listener != null) listener.beforeTemplateFinished(state, template);
    }
    finally {
      myActive.remove(editor);
    }
    // Fired before startTemplate returns and never with brokenOff true; the platform fires it only
    // once the user finishes editing the template.
    if (listener != null) listener.templateFinished(template, false);
  }

  /** The expression's value at the offset of the template (the document committed first when the expression reads the PSI). */
  private @Nullable Result calculate(@NotNull Expression expression, @NotNull Editor editor, int templateStart, int offset,
                                     @NotNull RangeMarker templateEnd, @NotNull Map<String, String> values) {
    ExpressionContext context = new ExpressionContext() {
      @Override public @NotNull Project getProject() { return myProject; }
      @Override public @Nullable Editor getEditor() { return editor; }
      @Override public int getStartOffset() { return offset; }
      @Override public int getTemplateStartOffset() { return templateStart; }
      @Override public int getTemplateEndOffset() { return templateEnd.getEndOffset(); }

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
    if (expression.requiresCommittedPSI()) PsiDocumentManager.getInstance(myProject).commitDocument(editor.getDocument());
    return expression.calculateResult(context);
  }
}

package com.jetbrains.php.debug.common;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpressionValue;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value of the debugged PHP script that knows its PHP type, its children and the declaration it comes from, so that the
 * debugger views can show it compactly, copy it and navigate to the variable or field in the source.
 */
public abstract class PhpNavigatableValue extends XValue implements PhpRuntimeVariable {
  private PhpType myType;

  @Nullable
  public abstract String getPresentableValue();

  @NotNull
  public abstract String getShortName();

  @NotNull
  @Override
  public abstract String getPresentableName();

  protected abstract boolean isArray();

  protected abstract boolean isObject();

  protected abstract int getChildrenCount();

  /**
   * The presentations of the first children, at most maxCount of them.
   */
  protected abstract List<String> getChildren(int maxCount);

  /**
   * The children loaded so far by name, or null when none are loaded.
   */
  @Nullable
  public abstract Map<String, String> getLoadedChildren();

  protected abstract XDebugSession getSession();

  /**
   * Hands the whole value (not clipped) to the processor.
   */
  public abstract void processFullValue(@NotNull PhpEvaluationResultProcessor evaluationCallback);

  /**
   * The declaration this value comes from, looked up around the position where the script is suspended.
   */
  @Nullable
  protected abstract PsiElement findTargetElement(@NotNull Project project, @NotNull XSourcePosition position, @NotNull Editor editor);

  @NotNull
  protected abstract PhpType calculateType();

  /**
   * The PHP type of the value, computed once.
   */
  @NotNull
  @Override
  public PhpType getType() {
    if (myType == null) {
      myType = calculateType();
    }
    return myType;
  }

  @Override
  public boolean canNavigateToSource() {
    return true;
  }

  /**
   * The declaration of this value for the session's current position, or null when it cannot be found.
   */
  @Nullable
  public PsiElement findTargetElement(@NotNull Editor editor) {
    XDebugSession session = getSession();
    XSourcePosition position = session == null ? null : session.getCurrentPosition();
    return position == null ? null : findTargetElement(session.getProject(), position, editor);
  }

  /**
   * The compact presentation: the value and its type. The value descriptor (a DBGp property or a Zend Debugger value) tells
   * whether the value is a string.
   */
  @NotNull
  protected XValuePresentation createPresentation(@Nullable String value, @Nullable String type, @Nullable Object valueDescriptor) {
    return new PhpCompactValuePresentation(value == null ? "" : value, type);
  }

  /**
   * Puts a string child's value in quotes, as PHP writes it; other values stay as they are.
   */
  @NotNull
  protected static String wrapPresentableValue(@Nullable Object valueDescriptor, @Nullable String value) {
    String text = StringUtil.notNullize(value);
    boolean isString = valueDescriptor instanceof DbgpProperty && ((DbgpProperty)valueDescriptor).isString() ||
                       valueDescriptor instanceof ZendDebuggerExpressionValue && ((ZendDebuggerExpressionValue)valueDescriptor).isString();
    return isString ? "\"" + text + "\"" : text;
  }

  /**
   * The first variable with the name in the function (or the file) around the position.
   */
  @Nullable
  protected static PsiElement findTargetVariable(@NotNull Project project, @NotNull XSourcePosition position, @NotNull Editor editor,
                                                 @Nullable String name) {
    PsiElement context = findContext(project, position, editor);
    if (context == null || name == null) return null;
    String variableName = StringUtil.trimStart(name, "$");
    Function function = PsiTreeUtil.getParentOfType(context, Function.class);
    PsiElement scope = function != null ? function : context.getContainingFile();
    for (Variable variable : PsiTreeUtil.findChildrenOfType(scope, Variable.class)) {
      if (variableName.equals(variable.getName())) {
        return variable;
      }
    }
    return null;
  }

  /**
   * The field with the name in the class around the position (or its parents).
   */
  @Nullable
  protected static PsiElement findTargetField(@NotNull Project project, @NotNull XSourcePosition position, @NotNull Editor editor,
                                              @Nullable String name) {
    PsiElement context = findContext(project, position, editor);
    PhpClass phpClass = PsiTreeUtil.getParentOfType(context, PhpClass.class);
    if (phpClass == null || name == null) return null;
    Field field = phpClass.findFieldByName(StringUtil.trimStart(name, "$"), false);
    return field;
  }

  @Nullable
  private static PsiElement findContext(@NotNull Project project, @NotNull XSourcePosition position, @NotNull Editor editor) {
    PsiFile file = PsiManager.getInstance(project).findFile(position.getFile());
    if (file == null) return null;
    Document document = editor.getDocument();
    int line = position.getLine();
    int offset = line >= 0 && line < document.getLineCount() ? document.getLineStartOffset(line) : position.getOffset();
    PsiElement element = file.findElementAt(offset);
    // Leading whitespace of the line belongs to no statement: take the next element.
    while (element != null && element.getText().trim().isEmpty() && element.getNextSibling() != null) {
      element = element.getNextSibling();
    }
    return element != null ? element : file;
  }
}

package com.jetbrains.php.profiler;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;
import com.jetbrains.php.profiler.xdebug.model2.XModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfilerUtil {
  /**
   * Looked up by id once, when the class is first loaded.
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("PHP Profiler");

  private ProfilerUtil() {
  }

  /**
   * Opens the model of an Xdebug snapshot in an editor tab titled with the snapshot's name; the tab's file carries the model.
   */
  @NotNull
  public static LightVirtualFile openProfilerXDebugSnapshot(@NotNull Project project, @NotNull String fileName, @NotNull XModel model) {
    LightVirtualFile file = new LightVirtualFile(fileName);
    // The model is stored before the file is opened, so it is already in place when an editor for
    // the file is created.
    XModel.store(file, model);
    FileEditorManager.getInstance(project).openFile(file, true);
    return file;
  }

  @Nullable
  public static PsiFile findPsiFile(@NotNull Project project, @Nullable VirtualFile file) {
    // A null or no longer valid file gives null without asking PsiManager.
    return file == null || !file.isValid() ? null : PsiManager.getInstance(project).findFile(file);
  }

  /**
   * The callable of the given class that the snapshot's position (a local file and a one-based line) falls in: the innermost one around the
   * first non-blank character of that line.
   */
  @Nullable
  public static <T extends PsiElement> T findCallableAtSourcePosition(@NotNull Project project,
                                                                     @NotNull Class<T> callableClass,
                                                                     @NotNull ProfilerFileLocator fileLocator,
                                                                     @NotNull ProfilerSourcePositionData sourcePosition) {
    PsiFile psiFile = findPsiFile(project, fileLocator.getLocalFile(sourcePosition.getFilePath()));
    // Positions are one-based; a line below 1, or a file that cannot be resolved locally, has no
    // callable.
    if (psiFile == null || sourcePosition.getLineNumber() < 1) return null;
    String text = psiFile.getText();
    int offset = 0;
    for (int line = 1; line < sourcePosition.getLineNumber(); line++) {
      int next = text.indexOf('\n', offset);
      if (next < 0) return null;
      offset = next + 1;
    }
    while (offset < text.length() && (text.charAt(offset) == ' ' || text.charAt(offset) == '\t')) offset++;
    // Not strict, so the element at the offset counts when it is itself of the class.
    return PsiTreeUtil.getParentOfType(psiFile.findElementAt(offset), callableClass, false);
  }

  /**
   * The model of a snapshot opened by openProfilerSnapshot, kept on the tab's file.
   */
  public static final com.intellij.openapi.util.Key<com.jetbrains.php.profiler.model.ProfilerModel> PROFILER_MODEL_KEY =
    com.intellij.openapi.util.Key.create("profiler.model.key");

  /**
   * Opens a profiler model (a Zend Debugger profiling run) in an editor tab with the title; the tab's file carries the model.
   */
  @NotNull
  public static LightVirtualFile openProfilerSnapshot(@NotNull Project project, @NotNull String title,
                                                      @NotNull com.jetbrains.php.profiler.model.ProfilerModel model) {
    LightVirtualFile file = new LightVirtualFile(title);
    // The model is put on the file before openFile, so the editor created for it can find it under
    // PROFILER_MODEL_KEY.
    file.putUserData(PROFILER_MODEL_KEY, model);
    FileEditorManager.getInstance(project).openFile(file, true);
    return file;
  }

  /** A callable of a profiler snapshot: a method when a class is given (or the name is Class::method / Class->method), else a function. */
  @NotNull
  public static com.jetbrains.php.profiler.model.impl.CallableImpl createCallable(@NotNull String functionName, @Nullable String className,
                                                                                @Nullable ProfilerSourcePositionData sourcePosition) {
    String name = functionName;
    String owner = className;
    // Both separators are two characters long, hence the + 2. "Foo\Bar::baz" splits into owner
    // "Foo\Bar" and name "baz". A separator at index 0 or a given className leaves the name
    // unsplit.
    int separator = Math.max(name.lastIndexOf("::"), name.lastIndexOf("->"));
    if (owner == null && separator > 0) {
      owner = name.substring(0, separator);
      name = name.substring(separator + 2);
    }
    if (owner != null) {
      // The last segment is the class and the rest its namespace: "A\B\C" gives class "C" and
      // namespace [A, B]. A leading backslash leaves an empty first namespace segment.
      String[] parts = owner.split("\\\\");
      String[] namespace = java.util.Arrays.copyOf(parts, parts.length - 1);
      return new com.jetbrains.php.profiler.model.impl.MethodCallable(name, parts[parts.length - 1], namespace, sourcePosition);
    }
    // A name without a backslash gives an empty namespace.
    String[] parts = name.split("\\\\");
    return new com.jetbrains.php.profiler.model.impl.FunctionCallable(parts[parts.length - 1], java.util.Arrays.copyOf(parts, parts.length - 1), sourcePosition);
  }
}

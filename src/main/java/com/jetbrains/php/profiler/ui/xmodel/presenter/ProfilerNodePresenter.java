/*
 * Turns profiler callables, and calls through their callables, into what the UI needs: coloured
 * text with an icon, a PSI element to navigate to, and a search key. Names starting with {main}
 * stand for a whole script, so they are shown, resolved and keyed by the script's file path.
 * Callables whose file path starts with php:internal are resolved through the PHP index. Other
 * callables are resolved by their recorded source position.
 */
package com.jetbrains.php.profiler.ui.xmodel.presenter;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;
import com.jetbrains.php.profiler.model.impl.ProfilerSourcePositionData;
import com.jetbrains.php.profiler.xdebug.model2.XCall;
import com.jetbrains.php.profiler.xdebug.model2.XCallable;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfilerNodePresenter {

  /**
   * True when the name starts with any of the model's include prefixes; these are checked first,
   * so they get the function icon even if they contain a separator.
   */
  private static boolean isIncludeFunction(String functionName) {
    return Arrays.stream(XModel.INCLUDE_PREFIXES).anyMatch(functionName::startsWith);
  }

  public static void computePresentation(@NotNull SimpleColoredComponent coloredComponent, XCallable callable) {
    String text = callable.myFunctionName;
    if (text.startsWith("{main}")) {
      coloredComponent.append(callable.mySourcePosition.getFilePath());
      coloredComponent.setIcon(PhpIcons.PHP_FILE);
    }
    else {
      coloredComponent.append(text);
      // The full name is displayed, but php:: is removed for choosing the icon. For example,
      // php::PDO->query becomes PDO->query and gets the method icon, while strlen gets the
      // function icon.
      text = StringUtil.trimStart(text, "php::");
      // The root callable gets its text but no icon.
      if (!callable.equals(XCallable.CALLABLE_ROOT)) {
        if (isIncludeFunction(text)) {
          coloredComponent.setIcon(PhpIcons.FUNCTION);
        }
        else if (text.contains("::") || text.contains("->")) {
          coloredComponent.setIcon(PhpIcons.METHOD);
        }
        else {
          coloredComponent.setIcon(PhpIcons.FUNCTION);
        }
      }
    }
  }

  @Nullable
  public static PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator fileLocator, XCallable callable) {
    if (callable.myFunctionName.startsWith("{main}")) {
      final VirtualFile virtualFile = fileLocator.getLocalFile(callable.mySourcePosition.getFilePath());
      return ProfilerUtil.findPsiFile(project, virtualFile);
    }
    if (callable.mySourcePosition.getFilePath().startsWith("php:internal")) {
      // While indexes are being built (dumb mode), the index cannot be queried, so no element is
      // returned.
      if (DumbService.getInstance(project).isDumb()) {
        return null;
      }
      final PhpIndex phpIndex = PhpIndex.getInstance(project);
      // Names with a separator are tried as methods first and fall back to a function lookup when
      // no method is found.
      if (callable.myFunctionName.contains("->") || callable.myFunctionName.contains("::")) {
        final Method method = getMethodFromIndex(phpIndex, callable.myFunctionName);
        if (method != null) {
          return method;
        }
      }
      return getFunctionFromIndex(phpIndex, callable.myFunctionName);
    }
    final ProfilerSourcePositionData sourcePosition = callable.mySourcePosition;
    return ProfilerUtil.findCallableAtSourcePosition(project, Function.class, fileLocator, sourcePosition);
  }

  @Nullable
  public static Method getMethodFromIndex(PhpIndex phpIndex, String functionName) {
    // Expects the name to start with php::, since the first five characters are cut
    // unconditionally. For example, php::PDO->query splits into PDO and query; a name with two
    // separators splits into three parts and gives null.
    functionName = functionName.substring("php::".length());
    String[] split = functionName.split("->|::");
    if (split.length == 2) {
      final Collection<PhpClass> classes = phpIndex.getClassesByFQN(split[0]);
      // Zero matching classes, or several, give null rather than a guess.
      if (classes.size() == 1) {
        final PhpClass phpClass = classes.iterator().next();
        return phpClass.findMethodByName(split[1]);
      }
    }
    return null;
  }

  @Nullable
  public static Function getFunctionFromIndex(PhpIndex phpIndex, String functionName) {
    // Strips php:: the same way, so php::strlen looks up strlen, and returns the first of any
    // matches.
    final Collection<Function> functions = phpIndex.getFunctionsByName(functionName.substring("php::".length()));
    if (functions.size() > 0) {
      return functions.iterator().next();
    }
    return null;
  }

  public static String getSearchKey(XCallable callable) {
    return callable.myFunctionName.startsWith("{main}")
           ? callable.mySourcePosition.getFilePath()
           : callable.myFunctionName;
  }

  public static void computePresentation(@NotNull SimpleColoredComponent coloredComponent, XCall call) {
    computePresentation(coloredComponent, call.getCallable());
  }

  public static PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator fileLocator, XCall call) {
    return findElement(project, fileLocator, call.getCallable());
  }

  public static String getSearchKey(XCall call) {
    return getSearchKey(call.getCallable());
  }
}

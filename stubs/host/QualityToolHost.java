// The host example's quality-tool command: sets the tool's path as the settings page would and runs the tool's registered inspection on a file.
package host;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QualityToolHost {
  private final Project project;
  private final PrintStream out;

  QualityToolHost(@NotNull Project project, @NotNull PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * quality TOOL FILE [TOOL_PATH] [--set OPTION=VALUE]...: TOOL is the inspection's short name or the tool's name (phpcs, phpmd,
   * php-cs-fixer...); the tool's local configuration gets TOOL_PATH (default: the tool found on PATH; exit 3 when it is not installed),
   * each --set changes an option of the inspection in the project's profile (as its options panel does, e.g. NAMING=true or
   * CODING_STANDARD=PSR12), then the inspection runs on FILE and each problem is printed as FILE:LINE:COL: message. Exit 1 when there
   * are problems, 3 when the tool cannot run. With --fix the quick fix the editor offers on the tool's first annotation is applied
   * and the file printed as the fix rewrote it.
   */
  int run(@NotNull List<String> arguments) {
    List<String> args = new ArrayList<>();
    Map<String, String> options = new LinkedHashMap<>();
    boolean fix = arguments.contains("--fix");
    for (int i = 0; i < arguments.size(); i++) {
      String argument = arguments.get(i);
      if (argument.equals("--fix")) continue;
      if (argument.equals("--set") && i + 1 < arguments.size() && arguments.get(i + 1).contains("=")) {
        String option = arguments.get(++i);
        options.put(option.substring(0, option.indexOf('=')), option.substring(option.indexOf('=') + 1));
      }
      else {
        args.add(argument);
      }
    }
    if (args.size() < 2) { out.println("usage: quality TOOL FILE [TOOL_PATH] [--set OPTION=VALUE]... [--fix]"); return 2; }
    LocalInspectionTool tool = findInspection(args.get(0));
    if (tool == null) { out.println("no quality tool inspection for " + args.get(0)); return 2; }
    if (!options.isEmpty()) {
      InspectionToolWrapper<?, ?> wrapper = InspectionProjectProfileManager.getInstance(project).getCurrentProfile()
        .getInspectionTool(tool.getShortName(), (PsiElement)null);
      if (wrapper == null) { out.println("the profile has no inspection " + tool.getShortName()); return 2; }
      for (Map.Entry<String, String> option : options.entrySet()) {
        try {
          Field field = wrapper.getTool().getClass().getField(option.getKey());
          Class<?> type = field.getType();
          field.set(wrapper.getTool(), type == boolean.class ? Boolean.parseBoolean(option.getValue())
                                       : type == int.class ? Integer.parseInt(option.getValue()) : option.getValue());
        }
        catch (ReflectiveOperationException | IllegalArgumentException e) {
          out.println("no option " + option.getKey() + " in " + tool.getShortName());
          return 2;
        }
      }
    }
    VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(1)).toAbsolutePath().normalize().toString());
    PsiFile file = vf == null ? null : PsiManager.getInstance(project).findFile(vf);
    if (file == null) { out.println((vf == null ? "no such file: " : "cannot open ") + args.get(1)); return 2; }
    try {
      // The annotator knows the tool type; the type's configuration manager holds the local configuration (as the settings page edits it).
      Object type = call(call(tool, "getAnnotator"), "getQualityToolType");
      Object local = call(call(type, "getConfigurationManager", project), "getLocalSettings");
      String toolPath = args.size() > 2 ? args.get(2) : onPath(args.get(0));
      if (toolPath == null) { out.println(args.get(0) + ": the tool is not installed (not found on PATH)"); return 3; }
      // as the settings page's check of a local tool path
      if (!toolPath.isEmpty() && !new File(toolPath).isFile()) { out.println(args.get(0) + ": " + com.jetbrains.php.PhpBundle.message("quality.tool.file.not.found") + ": " + toolPath); return 3; }
      call(local, "setToolPath", toolPath.isEmpty() ? toolPath : new File(toolPath).getAbsolutePath());  // as the page's file chooser gives it
      // The project's own check of the selected configuration (a missing tool path is reported here).
      call(call(type, "getProjectConfiguration", project), "findSelectedConfiguration", project);
    }
    catch (InvocationTargetException e) {
      out.println(args.get(0) + ": " + e.getCause().getMessage());
      return 3;
    }
    String text = file.getText();
    List<ProblemDescriptor> problems = tool.processFile(file, InspectionManager.getInstance(project));
    for (ProblemDescriptor problem : problems) {
      PsiElement element = problem.getStartElement();
      TextRange inElement = problem.getTextRangeInElement();
      int offset = element.getTextRange().getStartOffset() + (inElement != null ? inElement.getStartOffset() : 0);
      out.println(args.get(1) + ":" + lineCol(text, offset) + ": " + problem.getDescriptionTemplate());
    }
    out.println(args.get(1) + ": " + problems.size() + " problem(s)");
    if (fix && !problems.isEmpty()) return applyFix(tool, file);
    return problems.isEmpty() ? 0 : 1;
  }

  /**
   * Runs the tool's annotator as the editor does, invokes the first quick fix of its annotations (a tool fix runs the tool on the
   * file as a process of its own) and prints the file once it changed on disk.
   */
  @SuppressWarnings("unchecked")
  private int applyFix(@NotNull LocalInspectionTool tool, @NotNull PsiFile file) {
    try {
      var annotator = (com.intellij.lang.annotation.ExternalAnnotator<Object, Object>)call(tool, "getAnnotator");
      var holder = new com.intellij.lang.annotation.AnnotationHolderImpl(new com.intellij.lang.annotation.AnnotationSession(file), false);
      annotator.apply(file, annotator.doAnnotate(annotator.collectInformation(file)), holder);
      var fix = holder.stream().flatMap(annotation -> annotation.getFixes().stream()).findFirst().orElse(null);
      if (fix == null || !fix.isAvailable(project, null, file)) { out.println("no quick fix is offered"); return 1; }
      Path path = Path.of(file.getVirtualFile().getPath());
      String before = java.nio.file.Files.readString(path);
      com.intellij.openapi.application.WriteAction.run(() -> fix.invoke(project, null, file));
      for (long until = System.currentTimeMillis() + 30_000; before.equals(java.nio.file.Files.readString(path)) && System.currentTimeMillis() < until; ) {
        Thread.sleep(100);
      }
      out.println("applied: " + fix.getText());
      out.print(java.nio.file.Files.readString(path));
      return 0;
    }
    catch (Exception e) {
      out.println("cannot apply the fix: " + e);
      return 1;
    }
  }

  private static @Nullable LocalInspectionTool findInspection(@NotNull String name) {
    for (LocalInspectionEP ep : LocalInspectionEP.LOCAL_INSPECTION.getExtensionList()) {
      if (ep.implementationClass == null || !ep.implementationClass.startsWith("com.jetbrains.php.tools.quality.")) continue;
      LocalInspectionTool tool = (LocalInspectionTool)ep.instantiateTool();
      String launcher = launcherName(name);
      if (name.equals(ep.shortName) || name.equals(ep.shortName + "Inspection") || ep.implementationClass.toLowerCase().contains("." + launcher + ".")) return tool;
    }
    return null;
  }

  /** The package part naming the tool: phpcs, messDetector (phpmd) or phpCSFixer (php-cs-fixer). */
  private static @NotNull String launcherName(@NotNull String name) {
    return switch (name) {
      case "phpmd" -> "messdetector";
      case "php-cs-fixer" -> "phpcsfixer";
      default -> name.toLowerCase();
    };
  }

  private static @Nullable String onPath(@NotNull String name) {
    String executable = switch (launcherName(name)) {
      case "messdetector" -> "phpmd";
      case "phpcsfixer" -> "php-cs-fixer";
      default -> name;
    };
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      File candidate = new File(dir, executable);
      if (candidate.canExecute()) return candidate.getAbsolutePath();
    }
    return null;
  }

  /** Calls the named method (of the object's class or a superclass, whatever its access) with the arguments. */
  private static Object call(@NotNull Object target, @NotNull String name, Object... args) throws InvocationTargetException {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        if (!method.getName().equals(name) || method.getParameterCount() != args.length || method.isBridge()) continue;
        try {
          method.setAccessible(true);
          return method.invoke(target, args);
        }
        catch (IllegalAccessException | IllegalArgumentException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalStateException("no method " + name + " on " + target.getClass().getName());
  }

  private static String lineCol(@NotNull String text, int offset) {
    int line = 1, lineStart = 0;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') { line++; lineStart = i + 1; }
    return line + ":" + (offset - lineStart + 1);
  }
}

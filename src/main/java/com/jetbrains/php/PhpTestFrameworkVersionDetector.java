/*
 * Runs a PHP test framework's script through a configured PHP interpreter with version options,
 * and passes the output to a subclass parser that produces a version value of type V. getVersion
 * validates the script path, getCommandOutput builds and runs the helper command and checks its
 * streams, and parse turns raw stdout into the result. Static helpers find a framework's real
 * executable behind a vendor stub and compare dotted version strings.
 */
package com.jetbrains.php;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.PhpRunUtil;

import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkVersionDetector<V> {
  private static final Logger LOG = Logger.getInstance(PhpTestFrameworkVersionDetector.class);
  private static final String[] VERSION_OPTIONS = {"--version"};

  /**
   * Throws ExecutionException before running anything when the script path is null or empty, and
   * again when the run gives no stdout; otherwise the result is whatever parse returns.
   */
  @NotNull
  public V getVersion(@NotNull Project project,
                      @NotNull PhpInterpreter interpreter,
                      @Nullable String executable) throws ExecutionException {
    final String name = getPresentableName();
    if (StringUtil.isEmpty(executable)) {
      throw new ExecutionException(PhpBundle.message("php.test.framework.version.path.to.exe.is.invalid", name));
    }

    final String stdout = getCommandOutput(project, interpreter, executable);
    if (StringUtil.isEmpty(stdout)) {
      final String options = Arrays.toString(getVersionOptions());
      throw new ExecutionException(PhpBundle.message("php.test.framework.version.detector.empty.output", options));
    }

    return parse(stdout);
  }

  @Nls
  @NotNull
  protected abstract String getPresentableName();

  @Nls
  @NotNull
  protected String getTitle() {
    return PhpBundle.message("php.test.framework.version.getting.version.title", getPresentableName());
  }

  @NotNull
  protected abstract V parse(@NotNull String rawData) throws ExecutionException;

  /**
   * Subclasses may override this to pass other flags; the command arguments and the empty-output
   * message both read this array.
   */
  protected String @NotNull [] getVersionOptions() {
    return VERSION_OPTIONS;
  }

  private String getCommandOutput(@NotNull Project project,
                                  @NotNull PhpInterpreter interpreter,
                                  @NotNull String script) throws ExecutionException {
    String phpPath = interpreter.getPathToPhpExecutable();
    if (StringUtil.isEmpty(phpPath)) {
      // Fails before any command is built when the interpreter has no PHP executable path.
      throw new ExecutionException(PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP Interpreter"));
    }

    // The command runs the script with the interpreter, local or remote, followed by each version
    // option, e.g. php <script> --version.
    PhpCommandSettings settings = PhpCommandSettings.createHelperCommand(project, phpPath, interpreter.isRemote(), interpreter);
    settings.setScript(script);
    for (String option : getVersionOptions()) {
      settings.addArgument(option);
    }

    GeneralCommandLine command = settings.createGeneralCommandLine();
    PhpSdkAdditionalData data = interpreter.getPhpSdkAdditionalData();
    ProcessOutput output = PhpExecutionUtil.getProcessOutput(project, data, command, getTitle(), null, 30000);

    String stderr = output.getStderr();
    String stdout = output.getStdout();
    // With no stdout, stderr becomes the exception message if it has text; otherwise the message
    // names the full command line.
    if (StringUtil.isEmpty(stdout)) {
      String msg = StringUtil.isNotEmpty(stderr)
                   ? stderr
                   : PhpBundle
                     .message("php.test.framework.version.detector.empty.output", command.getCommandLineString());
      throw new ExecutionException(msg);
    }
    // Once stdout has text, stderr does not fail the call and is only written to the debug log.
    if (StringUtil.isNotEmpty(stderr)) {
      LOG.debug("Error on executing '" + command.toString() + "': " + stderr);
    }

    return stdout;
  }


  @Nullable
  public static String getPathToExecutable(@NotNull String testFramework, @Nullable String exe, boolean isLocal) {
    if (isLocal && !StringUtil.isEmpty(exe) && !StringUtil.endsWith(exe, ".phar")) {
      final String exeName = PathUtil.getFileName(exe);
      if (SystemInfo.isWindows) {
        String parent = exe;
        int counter = 0;
        // Walks up at most two parent levels looking for a directory named vendor, e.g.
        // C:\p\vendor\bin\phpunit.bat reaches C:\p\vendor after two steps.
        while (!isVendorDir(parent) && counter < 2) {
          parent = PathUtil.getParentPath(parent);
          counter++;
        }

        if (isVendorDir(parent)) {
          String dirName = StringUtil.toLowerCase(testFramework);
          String nameWoExt = FileUtilRt.getNameWithoutExtension(exeName);
          // Tries vendor/<framework>/<framework>/bin/<name without extension> first, e.g.
          // vendor/phpunit/phpunit/bin/phpunit for PHPUnit and phpunit.bat, then the same path
          // without bin.
          VirtualFile file = PhpRunUtil.findFile(FileUtil.join(parent, dirName, dirName, "bin", nameWoExt));

          if (file == null) {
            file = PhpRunUtil.findFile(FileUtil.join(parent, dirName, dirName, nameWoExt));
          }

          if (file != null) {
            return file.getPath();
          }
        }
      }
      else {
        // On other systems, a path that exists is returned as the file's canonical path.
        VirtualFile file = PhpRunUtil.findFile(exe);
        if (file != null) {
          return file.getCanonicalPath();
        }
      }
    }

    // When nothing is found, the input path is returned unchanged, which may be null.
    return exe;
  }


  private static boolean isVendorDir(@NotNull String fileName) {
    // Compares only the last path segment, using the platform's file-name case rules.
    return FileUtil.namesEqual(PathUtil.getFileName(fileName), "vendor");
  }

  /**
   * Returns a negative, zero or positive result like a comparator. For example, "1.10" against
   * "1.9" compares 10 with 9 and is positive, while "5.4" against "5.4.1" ties on the common parts
   * and is negative.
   */
  public static int versionCompare(@NotNull String v1, @NotNull String v2) {
    String[] vals1 = v1.split("\\.");
    String[] vals2 = v2.split("\\.");
    int length = Math.min(vals1.length, vals2.length);
    // compare the common parts numerically, falling back to string comparison
    for (int i = 0; i < length; i++) {
      int diff;
      try {
        // Parts are trimmed before parsing, so " 3" equals "3".
        int value1 = Integer.parseInt(vals1[i].trim());
        int value2 = Integer.parseInt(vals2[i].trim());
        diff = Integer.compare(value1, value2);
      }
      catch (NumberFormatException e) {
        // If either part is not a plain integer, the untrimmed strings are compared
        // lexicographically, e.g. "0-beta" against "1" gives a negative result.
        diff = vals1[i].compareTo(vals2[i]);
      }
      if (diff != 0) {
        return diff;
      }
    }

    // common parts are equal: the shorter version is the smaller one
    return Integer.compare(vals1.length, vals2.length);
  }
}

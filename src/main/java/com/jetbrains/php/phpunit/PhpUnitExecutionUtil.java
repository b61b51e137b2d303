/*
 * Builds PHPUnit command lines and test consoles for the IDE's PHPUnit run configurations.
 * fillPhpUnitTestRunnerArguments is the main entry: it appends the user's runner options and the
 * caller's arguments, resolves bootstrap and configuration files, then lets fillCommandArguments
 * add the test target for the chosen scope. For method and pattern scopes, @depends tags in PHPDoc
 * are followed so that dependency methods in the same class are run too, and the tests are joined
 * into one regex for --filter by concatenateTests and collectArgumentsForCommandLine. Class and
 * method lookups yield null while the project is indexing, and the filters then fall back to plain
 * names.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.run.filters.PhpUnitFilter;
import com.jetbrains.php.run.filters.XdebugCallStackFilter;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUnitExecutionUtil {
  private static final Logger LOG = Logger.getInstance(PhpUnitExecutionUtil.class);

  public static final String PHPUNIT_HELPER_SCRIPT_NAME = "phpunit.php";

  public static final String PHPUNIT_VERSION = "IDE_PHPUNIT_VERSION";
  public static final String PHPUNIT_HELPER_ENV_CUSTOM_LOADER = "IDE_PHPUNIT_CUSTOM_LOADER";
  public static final String PHPUNIT_HELPER_ENV_PHPUNIT_PHAR = "IDE_PHPUNIT_PHPUNIT_PHAR";
  public static final String PHPUNIT_HELPER_ENV_PHPUNIT_INCLUDE = "IDE_PHPUNIT_PHPUNIT_INCLUDE";

  /**
   * PHPDoc tag read by collectMethodDependencies to find the test methods that a test depends on.
   */
  private static final String DEPENDS_TAG = "@depends";

  private PhpUnitExecutionUtil() {
  }

  /**
   * Stack-trace filters for PHPUnit and Xdebug output are added to the properties before the
   * console is created from them. The console is then attached to the process and gets the general
   * PHP message filters, all using the same path mapper.
   */
  public static ConsoleView createConsole(@NotNull Project project, @NotNull ProcessHandler processHandler,
                                          @NotNull PhpUnitConsoleProperties properties) {
    PhpPathMapper pathMapper = properties.getPathMapper();
    properties.addStackTraceFilter(new PhpUnitFilter(project, pathMapper));
    properties.addStackTraceFilter(new XdebugCallStackFilter(project, pathMapper));
    ConsoleView testsOutputConsoleView = SMTestRunnerConnectionUtil.createConsole("PhpUnit", properties);
    testsOutputConsoleView.attachToProcess(processHandler);
    PhpExecutionUtil.addMessageFilters(project, testsOutputConsoleView, pathMapper);
    // Ties the console's lifetime to the project's PhpUnitSettingsManager, so the console is
    // disposed together with that manager.
    Disposer.register(PhpUnitSettingsManager.getInstance(project), testsOutputConsoleView);

    return testsOutputConsoleView;
  }

  @NotNull
  public static VirtualFile getPhpUnitHelperScriptFile() throws ExecutionException {
    final String phpunitScriptPath = System.getProperty("phpunit.script.path");
    if (phpunitScriptPath != null) {
      final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(phpunitScriptPath);
      LOG.assertTrue(file != null, "Cannot find phpunit script at " + phpunitScriptPath);
      return file;
    }
    else {
      return PhpExecutionUtil.getHelperScriptFile(PHPUNIT_HELPER_SCRIPT_NAME);
    }
  }

  /**
   * An empty or null bootstrap path adds nothing. An empty or null configuration path adds
   * --no-configuration, which stops PHPUnit from picking up a phpunit.xml on its own. Each
   * useMappings flag chooses addPathArgument, which goes through the command's path handling, over
   * a verbatim addArgument; for example a local bootstrap becomes "--bootstrap" followed by a
   * mapped path.
   */
  public static void fillBootstrapAndConfigurationOptions(@Nullable final String bootstrapFilePath,
                                                          @Nullable final String configurationFilePath,
                                                          @NotNull final PhpCommandSettings command,
                                                          final boolean useMappingsForConfigurationFile,
                                                          final boolean useMappingsForBootstrapFile) {
    if (StringUtil.isNotEmpty(bootstrapFilePath)) {
      command.addArgument("--bootstrap");
      if (useMappingsForBootstrapFile) {
        command.addPathArgument(bootstrapFilePath);
      }
      else {
        command.addArgument(bootstrapFilePath);
      }
    }

    if (StringUtil.isNotEmpty(configurationFilePath)) {
      command.addArgument("--configuration");
      if (useMappingsForConfigurationFile) {
        command.addPathArgument(configurationFilePath);
      }
      else {
        command.addArgument(configurationFilePath);
      }
    }
    else {
      command.addArgument("--no-configuration");
    }
  }

  /**
   * Arguments are appended in a fixed order: parsed runner options, the caller's arguments,
   * bootstrap and configuration options, then the scope's target. ParametersList.parse splits the
   * options string the way a command line would, so a quoted value stays one argument.
   */
  public static void fillPhpUnitTestRunnerArguments(@NotNull Project project,
                                                    @NotNull PhpUnitTestRunnerSettings testRunnerSettings,
                                                    @NotNull List<String> arguments,
                                                    @NotNull PhpCommandSettings command,
                                                    @Nullable PhpUnitSettings phpUnitConfiguration) {
    String testRunnerOptions = testRunnerSettings.getTestRunnerOptions();
    if (StringUtil.isNotEmpty(testRunnerOptions)) {
      command.addArguments(Arrays.asList(ParametersList.parse(testRunnerOptions)));
    }

    command.addArguments(arguments);

    String bootstrapFilePath;
    final boolean useLocalBootstrapFile = testRunnerSettings.isUseAlternativeBootstrapFile();
    // The runner's own alternative file wins over the shared PhpUnitSettings. When neither is
    // enabled, the path stays null and no --bootstrap option is written.
    if (useLocalBootstrapFile) {
      bootstrapFilePath = testRunnerSettings.getBootstrapFilePath();
    }
    else if (phpUnitConfiguration != null && phpUnitConfiguration.isUseBootstrapFile()) {
      bootstrapFilePath = phpUnitConfiguration.getBootstrapFilePath();
    }
    else {
      bootstrapFilePath = null;
    }

    String configurationFilePath;
    final boolean useLocalConfigurationFile = testRunnerSettings.isUseAlternativeConfigurationFile();
    if (useLocalConfigurationFile) {
      configurationFilePath = testRunnerSettings.getConfigurationFilePath();
    }
    else if (phpUnitConfiguration != null && phpUnitConfiguration.isUseConfigurationFile()) {
      configurationFilePath = phpUnitConfiguration.getConfigurationFilePath();
      // The configuration file path taken from the shared settings is written back into the runner
      // settings only when no path is saved there. This mutates the caller's object as a side effect.
      if (StringUtil.isEmpty(testRunnerSettings.getConfigurationFilePath())) {
        testRunnerSettings.setConfigurationFilePath(configurationFilePath);
      }
    }
    else {
      configurationFilePath = null;
    }

    // The "use local file" flags double as the mapping flags, so only paths from the runner
    // settings are path-mapped. Paths from the shared settings are passed exactly as stored.
    fillBootstrapAndConfigurationOptions(bootstrapFilePath, configurationFilePath, command, useLocalConfigurationFile, useLocalBootstrapFile);

    fillCommandArguments(project, testRunnerSettings, command);
  }

  public static void fillCommandArguments(@NotNull final Project project,
                                          @NotNull final PhpUnitTestRunnerSettings testRunnerSettings,
                                          @NotNull final PhpCommandSettings command) {
    final PhpUnitTestRunnerSettings.Scope scope = testRunnerSettings.getScope();
    switch (scope) {
      case Directory:
        command.addPathArgument(StringUtil.notNullize(testRunnerSettings.getDirectoryPath()));
        break;
      case Class: {
        final PhpClass aClass = findClass(project, testRunnerSettings.getFilePath(), testRunnerSettings.getClassName());
        command.addArgument((aClass != null) && PhpUnitUtil.isTestSuite(aClass) ? "--testsuite" : "--filter");
        command.addClassFqnArgument(StringUtil.notNullize(testRunnerSettings.getClassName()));

        addFilePathArgument(testRunnerSettings, command);
        break;
      }
      case Method: {
        final PhpClass aClass = findClass(project, testRunnerSettings.getFilePath(), testRunnerSettings.getClassName());
        command.addArgument((aClass != null) && PhpUnitUtil.isTestSuite(aClass) ? "--testsuite" : "--filter");
        // For a testB that declares @depends testA, the argument is "/(C::testA|C::testB)(
        // .*)?$/", where C is the class's presentable FQN. The optional " .*" group lets data-set
        // runs such as "testB with data set #0" match as well. If the method cannot be resolved,
        // the argument becomes "/::testB( .*)?$/".
        command.addClassFqnArgument("/" + createMethodWithDependenciesFilterArgument(project, testRunnerSettings) + "( .*)?$/");
        addFilePathArgument(testRunnerSettings, command);
        break;
      }
      case Pattern:
        command.addArgument("--filter");
        command.addArgument("/" + createFilterArgument(project, testRunnerSettings.getTestPatterns()) + "$/");

        // A file path wins over a directory path. If neither is set, no path is passed and PHPUnit
        // uses whatever the configuration selects.
        if (testRunnerSettings.getFilePath() != null) {
          addFilePathArgument(testRunnerSettings, command);
        }
        else if (testRunnerSettings.getDirectoryPath() != null) {
          command.addPathArgument(testRunnerSettings.getDirectoryPath());
        }
        break;
    }
  }

  private static void addFilePathArgument(@NotNull PhpUnitTestRunnerSettings testRunnerSettings, @NotNull PhpCommandSettings command) {
    // the file name is passed as the test suffix so that only this file is picked up from its directory
    command.addArgument("--test-suffix");
    command.addArgument(PathUtil.getFileName(StringUtil.notNullize(testRunnerSettings.getFilePath())));

    // For "/p/tests/FooTest.php" this adds "--test-suffix FooTest.php /p/tests". A bare file name
    // has an empty parent path, so only the suffix option is written.
    String path = PathUtil.getParentPath(StringUtil.notNullize(testRunnerSettings.getFilePath()));
    if (!StringUtil.isEmpty(path)) {
      command.addPathArgument(path);
    }
  }

  /**
   * Builds the filter regex for the given patterns, including the methods they depend on.
   */
  @NotNull
  private static String createFilterArgument(@NotNull Project project, @NotNull List<? extends PhpUnitTestPattern> patterns) {
    // The set removes duplicates when several patterns share a dependency. Dependencies are added
    // only for patterns whose method resolves inside a class, and PhpUnitTestPattern.create
    // results that are null are skipped.
    final Set<PhpUnitTestPattern> patternsWithDependencies = new HashSet<>(patterns);
    for (PhpUnitTestPattern pattern : patterns) {
      final Method method = findMethod(project, pattern.getContainingFileAbsolutePath(), pattern.getClassFqn(), pattern.getMethodName());
      final PhpClass containingClass = method != null ? method.getContainingClass() : null;
      if (containingClass != null) {
        for (Method dependencyMethod : collectMethodDependencies(method, containingClass)) {
          ContainerUtil.addIfNotNull(patternsWithDependencies, PhpUnitTestPattern.create(dependencyMethod));
        }
      }
    }
    return concatenateTests(patternsWithDependencies);
  }

  @NotNull
  private static String createMethodWithDependenciesFilterArgument(@NotNull Project project,
                                                                   @NotNull PhpUnitTestRunnerSettings testRunnerSettings) {
    // Falls back to "::name" when the file, class or method cannot be found, for example during
    // indexing. The resulting regex then matches that method name in any class.
    final Method method = findMethod(project, testRunnerSettings.getFilePath(), testRunnerSettings.getClassName(),
                                     testRunnerSettings.getMethodName());
    if (method != null) {
      final PhpClass testClass = method.getContainingClass();
      if (testClass != null) {
        return createDependenciesMethodNamesArgument(method, testClass);
      }
    }
    return "::" + StringUtil.notNullize(testRunnerSettings.getMethodName());
  }

  @Nullable
  public static Method findMethod(@NotNull Project project,
                                  @Nullable String filePath,
                                  @Nullable String classFQN,
                                  @Nullable String methodName) {
    // PSI and index lookups are not available in dumb mode, so null is returned and callers use
    // filters built from names only.
    if (!DumbService.isDumb(project)) {
      PhpFile file = ObjectUtils.tryCast(PhpRunUtil.findPsiFile(project, filePath, true), PhpFile.class);
      if (file != null) {
        final PhpClass testClass = PhpUnitUtil.findClassByFQNInFile(PhpLangUtil.toFQN(StringUtil.notNullize(classFQN)), file, project);
        if (testClass != null) {
          // Only methods declared in the class itself are found; inherited ones are not.
          return testClass.findOwnMethodByName(methodName);
        }
      }
    }
    return null;
  }

  @Nullable
  public static PhpClass findClass(@NotNull Project project,
                                   @Nullable String filePath,
                                   @Nullable String classFQN) {
    if (!DumbService.isDumb(project)) {
      PhpFile file = ObjectUtils.tryCast(PhpRunUtil.findPsiFile(project, filePath, true), PhpFile.class);
      if (file != null) {
        return PhpUnitUtil.findClassByFQNInFile(PhpLangUtil.toFQN(StringUtil.notNullize(classFQN)), file, project);
      }
    }
    return null;
  }

  @NotNull
  private static String createDependenciesMethodNamesArgument(@NotNull Method testMethod, @NotNull PhpClass testClass) {
    // Dependencies come first and the tested method last, each as "Class::name", joined by "|"
    // into one regex group. Dependencies come from a HashSet, so their order is not fixed, which
    // does not matter for regex alternation.
    return "(" +
           StreamEx.of(collectMethodDependencies(testMethod, testClass))
             .append(testMethod)
             .map(m -> testClass.getPresentableFQN() + "::" + m.getName())
             .joining("|") +
           ")";
  }

  @NotNull
  private static Collection<Method> collectMethodDependencies(@NotNull Method testMethod, @NotNull PhpClass testClass) {
    final String testNamespace = testClass.getNamespaceName();
    final String testClassFQN = testClass.getFQN();
    final Deque<Method> dependencies = new ArrayDeque<>();
    dependencies.addLast(testMethod);
    final Set<Method> visited = new HashSet<>();
    while (!dependencies.isEmpty()) {
      final Method currentMethod = dependencies.pollFirst();
      if (visited.add(currentMethod)) {
        final PhpDocComment docComment = currentMethod.getDocComment();
        PhpDocTag[] tags = docComment != null ? docComment.getTagElementsByName(DEPENDS_TAG) : PhpDocTag.EMPTY_ARRAY;
        for (PhpDocTag tag : tags) {
          final Pair<String, String> dependencyPair = PhpUnitUtil
            .getClassFqnAndMethodName(PsiTreeUtil.getChildOfType(tag, PhpDocRef.class), testNamespace);
          String dependencyClassFQN = dependencyPair.getFirst();
          String dependencyMethodName = dependencyPair.getSecond();
          // A reference without a method name, or one that points to another class, is ignored. A
          // method name that is not found in this class adds nothing because of addIfNotNull.
          if (dependencyMethodName != null && (dependencyClassFQN == null || PhpLangUtil.compareFQN(dependencyClassFQN, testClassFQN) == 0)) {
            ContainerUtil.addIfNotNull(dependencies, testClass.findOwnMethodByName(dependencyMethodName));
          }
        }
      }
    }
    // The start method is always in visited after the first pass. It is removed so that only
    // dependencies are returned, and createDependenciesMethodNamesArgument appends it itself.
    visited.remove(testMethod);
    return visited;
  }

  /**
   * Build list of tests in following format: {@code (class1::(test1|test2)|class2::test3|class3::test4)}
   */
  @NotNull
  public static String concatenateTests(@NotNull Collection<? extends PhpUnitTestPattern> testPatterns) {
    Map<String, Collection<String>> testMap = collectArgumentsForCommandLine(testPatterns);

    final int size = testMap.size();
    // The capacity is only a size hint for the builder.
    StringBuilder builder = new StringBuilder(size * 10);

    int added = 0;
    for (Map.Entry<String, Collection<String>> entry : testMap.entrySet()) {
      added++;
      builder.append(entry.getKey());
      // An empty method collection means the whole class was requested, so any method matches.
      if (entry.getValue().isEmpty()) {
        builder.append("::").append("(.*)");
      }
      else if (entry.getValue().size() == 1) {
        builder.append("::").append(entry.getValue().iterator().next());
      }
      else if (entry.getValue().size() > 1) {
        builder.append("::(").append(StringUtil.join(entry.getValue(), "|")).append(")");
      }

      if (added < size) {
        builder.append("|");
      }
    }

    String testNames = builder.toString();
    if (size > 1) {
      testNames = "(" + testNames + ")";
    }
    return testNames;
  }

  @NotNull
  public static Map<String, Collection<String>> collectArgumentsForCommandLine(@NotNull Collection<? extends PhpUnitTestPattern> testPatterns) {
    // Patterns are grouped by class FQN. A pattern without a method name replaces its class's set
    // with an empty set, which stands for every method. A pattern without a data set drops the
    // same method's data-set patterns, because the plain method already matches all data sets.
    // Either order of input gives the same result, because the empty set stays empty.
    final Map<String, Set<PhpUnitTestPattern>> map = StreamEx.of(testPatterns).groupingBy(PhpUnitTestPattern::getClassFqn, Collectors.toSet());

    for (PhpUnitTestPattern pattern : testPatterns) {
      if (StringUtil.isEmpty(pattern.getMethodName())) {
        map.put(pattern.getClassFqn(), Collections.emptySet());
      }
      else if (StringUtil.isEmpty(pattern.getDataSet())) {
        map.put(pattern.getClassFqn(),
                removePatternsWithDataSetsByMethodName(pattern.getMethodName(), map.get(pattern.getClassFqn())));
      }
    }

    // Keys have their backslashes escaped for regex use, so "App\FooTest" becomes "App\\FooTest".
    // Each pattern becomes a method regex fragment.
    final Map<String, Collection<String>> argumentsByClass = StreamEx.of(map.keySet()).toMap(
      StringUtil::escapeBackSlashes,
      k -> ContainerUtil.map(map.get(k), PhpUnitExecutionUtil::formatMethodPatternForCommandLine));

    return argumentsByClass;
  }

  @NotNull
  public static Set<PhpUnitTestPattern> removePatternsWithDataSetsByMethodName(@NotNull String methodName,
                                                                               @NotNull Set<PhpUnitTestPattern> patterns) {
    // Keeps patterns of other methods and the pattern of this method that has no data set.
    return StreamEx.of(patterns)
      .remove(p -> StringUtil.isNotEmpty(p.getDataSet()) && StringUtil.equals(methodName, p.getMethodName()))
      .toSet();
  }

  @NotNull
  private static String formatMethodPatternForCommandLine(@NotNull PhpUnitTestPattern pattern) {
    assert StringUtil.isNotEmpty(pattern.getMethodName());
    StringBuilder sb = new StringBuilder();
    sb.append(pattern.getMethodName());
    String dataSet = pattern.getDataSet();
    if (StringUtil.isNotEmpty(dataSet)) {
      sb.append(" with data set ");
      sb.append(dataSet.startsWith("#") ? dataSet : "\"" + StringUtil.escapeToRegexp(StringUtil.unquoteString(dataSet)) + "\"");
    }
    else {
      sb.append("( .*)?$");
    }

    return sb.toString();
  }
}

/*
 * Builds, reuses and launches PHPUnit run configurations from whatever the user has selected in
 * the editor, project view or test tree. setupConfigurationFromContext turns the context into a
 * scope: directory, class, method, XML configuration file or a list of test patterns.
 * isConfigurationFromContext applies the same rules in reverse to decide whether an existing
 * configuration already matches. findTestElement is the shared step that reduces a raw PSI element
 * to the runnable target both of them use. When the target is an abstract test class, or a method
 * inside one, onFirstRun re-points the configuration at a concrete test subclass before starting
 * the run, asking the user to choose when there are several.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlFile;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.components.JBList;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.findUsages.PhpGotoTargetRendererProvider;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.run.PhpRunUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type parameter ties this producer to local PHPUnit configurations, so the casts of
 * getConfiguration() and the settings accessors below rely on it.
 */
public class PhpUnitRuntimeConfigurationProducer extends LazyRunConfigurationProducer<PhpUnitLocalRunConfiguration> {
  @NotNull
  @Override
  public ConfigurationFactory getConfigurationFactory() {
    // Takes the first factory of the PHPUnit local configuration type, so that type must expose at
    // least one factory.
    final ConfigurationFactory factory = PhpUnitLocalRunConfigurationType.getInstance().getConfigurationFactories()[0];
    return factory;
  }

  @Override
  public void onFirstRun(@NotNull ConfigurationFromContext configuration, @NotNull ConfigurationContext context, @NotNull Runnable startRunnable) {
    PhpUnitLocalRunConfiguration phpUnitLocalRunConfiguration = (PhpUnitLocalRunConfiguration)configuration.getConfiguration();
    PhpUnitTestRunnerSettings settings = phpUnitLocalRunConfiguration.getSettings().getTestRunnerSettings();

    Location location = context.getLocation();
    if (location instanceof PsiLocation) {
      // Directories and XML files from findTestElement are not PhpNamedElement, so tryCast yields
      // null for them and tryRunAbstract declines.
      PhpNamedElement testTarget = ObjectUtils.tryCast(findTestElement(location.getPsiElement()), PhpNamedElement.class);
      if (tryRunAbstract(testTarget, context.getDataContext(), settings, startRunnable, phpUnitLocalRunConfiguration, location)) {
        return;
      }
    }

    // Reached when the target is not abstract or has no test subclasses; the configuration then
    // runs exactly as set up from context.
    super.onFirstRun(configuration, context, startRunnable);
  }

  /**
   * Returns true once it has taken charge of starting the run, either immediately or later from a
   * popup callback; false tells onFirstRun to start the run itself.
   */
  private static boolean tryRunAbstract(@Nullable PhpNamedElement testTarget, @NotNull DataContext context,
                                        @NotNull PhpUnitTestRunnerSettings testRunnerSettings, @NotNull Runnable startRunnable,
                                        @NotNull PhpUnitLocalRunConfiguration configuration, @NotNull Location location) {
    PhpClass testClass = null;
    if (testTarget != null) {
      // Any target that is not a PhpClass is treated as a Method here, and its class is resolved
      // through the location first.
      testClass = testTarget instanceof PhpClass ? (PhpClass)testTarget : getContainingClass(location, (Method)testTarget);
    }

    if (testClass != null && testClass.isAbstract()) {
      // Asks the PHP index for every subclass of the abstract class by FQN and keeps those that
      // PhpUnitUtil reports as test classes.
      List<PhpClass> testSubClasses = ContainerUtil.filter(
        PhpIndex.getInstance(testClass.getProject()).getAllSubclasses(testClass.getFQN()),
        subClass -> PhpUnitUtil.isTestClass(subClass));

      // With several candidates the run is deferred: startRunnable is only invoked from the
      // popup's item-chosen callback.
      if (testSubClasses.size() > 1) {
        showInheritorChooses(testTarget, context, testRunnerSettings, startRunnable, configuration, location, testSubClasses);
        return true;
      }
      else if (testSubClasses.size() == 1) {
        configureByAbstractClass(testTarget, testRunnerSettings, startRunnable, configuration, location, testSubClasses.get(0));
        updateNameAndRun(configuration, startRunnable);
        return true;
      }
    }

    return false;
  }

  @Nullable
  private static PhpClass getContainingClass(@NotNull Location location, @NotNull Method method) {
    // A PhpMethodLocation carries its own class, which is preferred over the method's declaring
    // class, so an inherited method resolves to the class the location names.
    return location instanceof PhpMethodLocation ? ((PhpMethodLocation)location).getContainingClass() : method.getContainingClass();
  }

  private static void showInheritorChooses(@NotNull PhpNamedElement testTarget,
                                           @NotNull DataContext context,
                                           @NotNull PhpUnitTestRunnerSettings testRunnerSettings,
                                           @NotNull Runnable startRunnable,
                                           @NotNull PhpUnitLocalRunConfiguration configuration,
                                           @NotNull Location location,
                                           @NotNull List<PhpClass> testSubClasses) {
    // a null entry at the top stands for "all inheritors"
    testSubClasses.add(0, null);
    // The list holds the null "all" entry followed by the real subclasses, so its indexes are
    // shifted by one against testSubClasses without that entry.
    JBList<PhpClass> list = new JBList<>(testSubClasses);
    // Multiple selection lets the user run several inheritors at once; the callback then builds
    // one pattern per chosen class.
    list.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The count excludes the null entry; for example, three inheritors make a four-row list whose
    // top row reports 3.
    list.setCellRenderer(new PhpRunInheritorsListCellRenderer(testSubClasses.size() - 1));

    String targetName = testTarget.getName();
    // The callback receives the sublist from index 1, the real subclasses without the null entry,
    // to use when "all" is picked.
    JBPopupFactory.getInstance().createListPopupBuilder(list)
      .setTitle(PhpBundle.message("choose.executable.class.to.run.0", targetName))
      .setMovable(false)
      .setResizable(false)
      .setRequestFocus(true)
      .setItemChoosenCallback(getRunInheritorsRunnable(testTarget, testRunnerSettings, startRunnable, configuration, location,
                                                       ContainerUtil.subList(testSubClasses, 1), targetName, list))
      .createPopup()
      .showInBestPositionFor(context);
  }

  @NotNull
  private static Runnable getRunInheritorsRunnable(@NotNull PhpNamedElement testTarget,
                                                   @NotNull PhpUnitTestRunnerSettings testRunnerSettings,
                                                   @NotNull Runnable startRunnable,
                                                   @NotNull PhpUnitLocalRunConfiguration configuration,
                                                   @NotNull Location location,
                                                   @NotNull List<PhpClass> testSubClasses,
                                                   @NotNull String targetName,
                                                   @NotNull JBList<PhpClass> list) {
    // The selection is read only when an item is chosen, not when the popup is built.
    return () -> {
      List<PhpClass> selectedValuesList = list.getSelectedValuesList();
      // If the null "all" row is among the selected rows, the whole subclass list replaces the
      // selection, whatever else was picked.
      List<PhpClass> selectedValues = selectedValuesList.stream().anyMatch(Objects::isNull) ? testSubClasses : selectedValuesList;
      // A single chosen class takes the same path as the single-subclass case in tryRunAbstract,
      // giving a class or method scope rather than a pattern.
      if (selectedValues.size() == 1) {
        configureByAbstractClass(testTarget, testRunnerSettings, startRunnable, configuration, location, selectedValues.get(0));
      }
      else {
        // For a class target each chosen subclass becomes one pattern built from the class itself.
        List<PhpUnitTestPattern> testPatterns = testTarget instanceof PhpClass
          ? ContainerUtil.map(selectedValues, subClass -> PhpUnitTestPattern.create(subClass))
          : Collections.emptyList();
        // For a method target the patterns replace the empty list: each one names the chosen
        // subclass, the method name and that subclass's file path, so the inherited method runs in
        // every chosen subclass.
        if (testTarget instanceof Method) {
          testPatterns = new SmartList<>();
          for (PhpClass phpClass : selectedValues) {
            String path = phpClass.getContainingFile().getVirtualFile().getPath();
            testPatterns.add(new PhpUnitTestPattern(phpClass.getPresentableFQN(), targetName, path));
          }
        }
        configurePattern(testRunnerSettings, testPatterns);
      }
      // Runs after either branch, so the name always reflects the scope chosen in the popup.
      updateNameAndRun(configuration, startRunnable);
    };
  }

  private static void updateNameAndRun(@NotNull PhpUnitLocalRunConfiguration configuration,
                                       @NotNull Runnable startRunnable) {
    // The suggested name is derived from the current settings, so it must be computed after they
    // are rewritten and before the run starts.
    configuration.setName(configuration.suggestedName());
    startRunnable.run();
  }

  private static void configureByAbstractClass(@NotNull PhpNamedElement testTarget,
                                               @NotNull PhpUnitTestRunnerSettings testRunnerSettings,
                                               @NotNull Runnable startRunnable,
                                               @NotNull PhpUnitLocalRunConfiguration configuration,
                                               @NotNull Location location, @Nullable PhpClass realTestClass) {
    // A null class, or one without a virtual file, leaves the settings untouched, and the caller
    // still renames and runs.
    if (realTestClass != null) {
      // Relies on the chosen class being concrete, since it becomes the class that PHPUnit
      // actually executes.
      assert !realTestClass.isAbstract();
      VirtualFile virtualFile = PsiUtilCore.getVirtualFile(realTestClass);
      if (virtualFile != null) {
        if (testTarget instanceof Method) {
          // The method scope is attached to the concrete subclass and its file, not to the
          // abstract class that declares the method.
          configureMethodScope(location, virtualFile, testRunnerSettings, realTestClass, ((Method)testTarget).getName());
        }
        else {
          configureClassScope(realTestClass, virtualFile, testRunnerSettings);
        }
      }
    }
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull PhpUnitLocalRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    Location location = context.getLocation();

    // Only PSI-backed locations can be turned into a configuration; any other location is
    // declined.
    if (!(location instanceof PsiLocation)) {
      return false;
    }
    PsiElement originalElement = location.getPsiElement();
    // Lifts the clicked element to the nearest runnable target, such as the enclosing test method
    // or class.
    final PsiElement element = findTestElement(originalElement);
    if (element == null) {
      return false;
    }

    // The virtual file of the target supplies the file or directory path; elements without one are
    // declined.
    final VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    if (virtualFile == null) {
      return false;
    }

    final PhpUnitRunConfigurationSettings configSettings = configuration.getSettings();
    final PhpUnitTestRunnerSettings testRunnerSettings = configSettings.getTestRunnerSettings();

    // A multiple selection takes precedence: when it yields any patterns, they override the single
    // element's own scope.
    List<PhpUnitTestPattern> patterns = context.containsMultipleSelection() ? getTestPatterns(context.getDataContext()) : Collections.emptyList();
    if (!patterns.isEmpty()) {
      configurePattern(testRunnerSettings, patterns);
    } else if (element instanceof PhpClass) {
      configureClassScope((PhpClass)element, virtualFile, testRunnerSettings);
    } else if (element instanceof PsiDirectory) {
      testRunnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.Directory);
      // Stores the presentable URL, which is why isConfigurationFromContext converts it back
      // before comparing directories.
      testRunnerSettings.setDirectoryPath(virtualFile.getPresentableUrl());
    } else if (element instanceof Method) {
      final PhpClass containingClass = ((Method)element).getContainingClass();
      // A method without a containing class leaves the settings unchanged, yet the method still
      // reports success and renames the configuration.
      if (containingClass != null) {
        final String methodName = ((Method)element).getName();
        // A location with a data set narrows the run to that one data set, expressed as a single
        // pattern instead of a method scope.
        String dataSet = getDataSet(location);
        if (dataSet != null) {
          configurePattern(testRunnerSettings, Collections.singletonList(
            new PhpUnitTestPattern(containingClass.getPresentableFQN(), methodName, virtualFile.getPath(), dataSet)));
        } else {
          configureMethodScope(location, virtualFile, testRunnerSettings, containingClass, methodName);
        }
      }
    } else if (element instanceof PsiFile) {
      // A file that is not a PHPUnit configuration file leaves the scope unchanged but still falls
      // through to success.
      if (PhpUnitUtil.isPhpUnitConfigurationFile((PsiFile)element)) {
        testRunnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.XML);
        testRunnerSettings.setConfigurationFilePath(virtualFile.getPath());
        // Turns on the alternative-configuration flag together with the path, so the selected XML
        // file is the one the run uses.
        testRunnerSettings.setUseAlternativeConfigurationFile(true);
      }
    } else {
      return false;
    }

    // Records which element the configuration was created from, after the scope is settled.
    sourceElement.set(element);
    configuration.setName(configuration.suggestedName());

    return true;
  }

  /**
   * Public so that the inheritor popup and other callers share the same three steps. The common
   * file or directory is computed from the patterns read back out of the settings, so it matches
   * what was stored.
   */
  public static void configurePattern(PhpUnitTestRunnerSettings testRunnerSettings, List<PhpUnitTestPattern> patterns) {
    testRunnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.Pattern);
    testRunnerSettings.setTestPatterns(patterns);
    PhpUnitTestRunnerConfigurationEditor.setCommonPath(testRunnerSettings,
                                                       PhpUnitTestRunnerConfigurationEditor.getCommonFileOrDirectory(testRunnerSettings.getTestPatterns()));
  }

  /**
   * For an abstract class reached through a PhpMethodLocation, both the class and the file are
   * swapped for the location's concrete class. This lets a method of a base test class run inside
   * the class it was invoked from.
   */
  private static void configureMethodScope(final Location location, VirtualFile virtualFile, final PhpUnitTestRunnerSettings testRunnerSettings, PhpClass containingClass, String methodName) {
    if (containingClass.isAbstract() && location instanceof PhpMethodLocation) {
      containingClass = ((PhpMethodLocation)location).getContainingClass();
      virtualFile = containingClass.getContainingFile().getVirtualFile();
    }
    // Relies on the swapped-in class having a virtual file; without the swap it is the caller's
    // non-null file.
    assert virtualFile != null;

    testRunnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.Method);
    testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
    testRunnerSettings.setMethodName(methodName);
    testRunnerSettings.setClassName(containingClass.getPresentableFQN());
  }

  private static void configureClassScope(PhpClass element, VirtualFile virtualFile, PhpUnitTestRunnerSettings testRunnerSettings) {
    testRunnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.Class);
    testRunnerSettings.setFilePath(virtualFile.getPresentableUrl());
    testRunnerSettings.setClassName(element.getPresentableFQN());
  }

  @NotNull
  public static List<PhpUnitTestPattern> getTestPatterns(DataContext dataContext) {
    // Turns each selected location into a pattern and drops the locations for which
    // PhpUnitTestPattern.create gives null.
    return getSelectedLocations(dataContext)
      .map(l -> PhpUnitTestPattern.create(l.getPsiElement(), l.getDataSet())).nonNull().toList();
  }

  @NotNull
  private static StreamEx<? extends PhpPsiLocationWithDataSet> getSelectedLocations(@NotNull DataContext context) {
    // Locations supplied directly by the context, for example from a test tree, are preferred over
    // PSI elements.
    Location<?>[] locations = Location.DATA_KEYS.getData(context);
    if (locations != null) {
      StreamEx<? extends PhpPsiLocationWithDataSet> selectedLocations =
        StreamEx.of(locations).select(PhpPsiLocationWithDataSet.class);
      return selectedLocations;
    }

    StreamEx<PhpPsiLocationWithDataSet<? extends PsiElement>> selectedLocations;
    final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context);
    if (elements != null) {
      // Only named PHP elements such as classes and methods are wrapped; other selected PSI
      // elements are ignored.
      selectedLocations = StreamEx.of(elements).select(PhpNamedElement.class).map(PhpUnitRuntimeConfigurationProducer::createLocation);
    }
    else {
      selectedLocations = StreamEx.empty();
    }

    return selectedLocations;
  }

  @NotNull
  private static PhpPsiLocationWithDataSet<? extends PsiElement> createLocation(@NotNull final PhpNamedElement element) {
    // A method with a class becomes a PhpMethodLocation bound to its declaring class with no data
    // set. Anything else, including a method without a class, gets a plain location with a null
    // data set.
    if (element instanceof Method) {
      final PhpClass clazz = ((Method)element).getContainingClass();
      if (clazz != null) {
        return new PhpMethodLocation(element.getProject(), (Method)element, clazz, null);
      }
    }

    return new PhpPsiLocationWithDataSet<PhpNamedElement>(element.getProject(), element, null);
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull PhpUnitLocalRunConfiguration configuration, @NotNull ConfigurationContext context) {
    // Unlike setupConfigurationFromContext, any non-null location is accepted here, because only
    // its PSI element is needed.
    Location location = context.getLocation();
    if (location == null) {
      return false;
    }

    final PsiElement element = findTestElement(location.getPsiElement());

    List<PhpUnitTestPattern> patterns = context.containsMultipleSelection() ? getTestPatterns(context.getDataContext()) : Collections.emptyList();
    if (!patterns.isEmpty()) {
      return isConfigurationWithPatterns(configuration, patterns);
    }
    else if (element instanceof PsiDirectory) {
      VirtualFile directory = ((PsiDirectory)element).getVirtualFile();
      final PhpUnitRunConfigurationSettings configSettings = configuration.getSettings();
      final PhpUnitTestRunnerSettings testRunnerSettings = configSettings.getTestRunnerSettings();
      final String path = testRunnerSettings.getDirectoryPath();
      // The stored directory is a presentable URL with system-dependent separators. It is
      // normalised before comparing, so a path saved with backslashes still matches the same
      // directory.
      return testRunnerSettings.getScope() == PhpUnitTestRunnerSettings.Scope.Directory &&
             path != null &&
             VfsUtilCore.pathEqualsTo(directory, FileUtil.toSystemIndependentName(path));
    }
    else if (element instanceof PsiFile) {
      PsiFile psiFile = (PsiFile)element;
      if (!PhpUnitUtil.isPhpUnitConfigurationFile(psiFile)) {
        return false;
      }

      VirtualFile virtualFile = psiFile.getVirtualFile();
      if (virtualFile == null) {
        return false;
      }

      final PhpUnitRunConfigurationSettings configSettings = configuration.getSettings();
      final PhpUnitTestRunnerSettings testRunnerSettings = configSettings.getTestRunnerSettings();
      final String configFileName = testRunnerSettings.getConfigurationFilePath();
      // Matches only an XML-scoped configuration whose stored file path normalises to this same
      // file.
      return testRunnerSettings.getScope() == PhpUnitTestRunnerSettings.Scope.XML &&
             configFileName != null &&
             VfsUtilCore.pathEqualsTo(virtualFile, FileUtil.toSystemIndependentName(configFileName));
    }
    else if (element instanceof Method) {
      final Method method = (Method)element;
      PhpClass containingClass = getContainingClass(location, method);

      if (containingClass == null) {
        return false;
      }

      // A method whose resolved class is abstract never matches an existing configuration, so such
      // runs always go through setup and the inheritor handling in onFirstRun.
      if (containingClass.isAbstract()) {
        return false;
      }

      final PsiFile containingFile = containingClass.getContainingFile();
      if (containingFile == null) {
        return false;
      }

      VirtualFile virtualFile = containingFile.getVirtualFile();
      if (virtualFile == null) {
        return false;
      }
      String filePath = virtualFile.getPath();
      String classFQN = containingClass.getFQN();
      String methodName = method.getName();

      final PhpUnitTestRunnerSettings testRunnerSettings = configuration.getSettings().getTestRunnerSettings();

      String dataSet = getDataSet(location);
      // A method-scoped configuration matches only when the location has no data set; a data-set
      // run is stored as a pattern instead.
      if (testRunnerSettings.getScope() == PhpUnitTestRunnerSettings.Scope.Method) {
        final String className = testRunnerSettings.getClassName();
        return dataSet == null &&
               PhpRunUtil.isFilePathEquals(filePath, testRunnerSettings.getFilePath()) &&
               className != null &&
               PhpLangUtil.equalsClassNames(classFQN, PhpLangUtil.toFQN(className)) &&
               PhpLangUtil.equalsMethodNames(methodName, testRunnerSettings.getMethodName());
      }
      else if (dataSet != null) {
        // Rebuilds the same single pattern that setupConfigurationFromContext would create and
        // compares it with the stored patterns.
        return isConfigurationWithPatterns(configuration, Collections.singletonList(
          new PhpUnitTestPattern(containingClass.getPresentableFQN(), methodName, filePath, dataSet)));
      }
    }
    else if (element instanceof PhpClass) {
      final PhpClass phpClass = (PhpClass)element;
      final PsiFile containingFile = phpClass.getContainingFile();
      if (containingFile == null) {
        return false;
      }

      VirtualFile virtualFile = containingFile.getVirtualFile();
      if (virtualFile == null) {
        return false;
      }
      String filePath = virtualFile.getPath();
      String classFQN = phpClass.getFQN();

      final PhpUnitTestRunnerSettings testRunnerSettings = configuration.getSettings().getTestRunnerSettings();
      if (testRunnerSettings.getScope() == PhpUnitTestRunnerSettings.Scope.Class) {
        final String className = testRunnerSettings.getClassName();
        // A class-scoped configuration matches when both the file path and the normalised class
        // FQN agree; other scopes fall through to false.
        return PhpRunUtil.isFilePathEquals(filePath, testRunnerSettings.getFilePath()) &&
               className != null &&
               PhpLangUtil.equalsClassNames(classFQN, PhpLangUtil.toFQN(className));
      }
    }

    return false;
  }

  protected boolean isConfigurationWithPatterns(PhpUnitLocalRunConfiguration configuration, List<PhpUnitTestPattern> patterns) {
    final PhpUnitTestRunnerSettings testRunnerSettings = configuration.getSettings().getTestRunnerSettings();
    // List equality is ordered, so the same patterns stored in another order do not count as a
    // match.
    return testRunnerSettings.getScope() == PhpUnitTestRunnerSettings.Scope.Pattern &&
           testRunnerSettings.getTestPatterns().equals(patterns);
  }

  @Nullable
  private static String getDataSet(@NotNull Location location) {
    // Only locations that carry a data set can supply one; for every other location the result is
    // null.
    return location instanceof PhpPsiLocationWithDataSet ? ((PhpPsiLocationWithDataSet)location).getDataSet() : null;
  }

  @Nullable
  public static PsiElement findTestElement(@Nullable PsiElement element) {
    // Returns null during dumb mode because the checks below depend on indexes that are not ready
    // then.
    if (element == null || DumbService.getInstance(element.getProject()).isDumb()) {
      return null;
    }
    if (element instanceof PsiDirectory) {
      // A directory counts only if the module's scope holds PHP files somewhere beneath it.
      return checkDirectoryContainsPhpFiles(((PsiDirectory)element).getVirtualFile(), element.getProject()) ? element : null;
    }
    // The enclosing test method is checked before its class, so a caret inside a test method
    // selects that method rather than the whole class.
    final Method method = PsiTreeUtil.getNonStrictParentOfType(element, Method.class);
    if (method != null && PhpUnitUtil.isTestMethod(method)) {
      return method;
    }

    final PhpClass aClass = PsiTreeUtil.getNonStrictParentOfType(element, PhpClass.class);
    if (aClass != null && PhpUnitUtil.isRunnableTestClass(aClass)) {
      return aClass;
    }

    final PsiFile psiFile = PsiTreeUtil.getNonStrictParentOfType(element, PsiFile.class);
    if (psiFile instanceof PhpFile) {
      // Falls back to whatever test class PhpUnitUtil finds in the file, and that result may be
      // null.
      return PhpUnitUtil.findTestClass((PhpFile) psiFile);
    }
    else if (psiFile instanceof XmlFile && PhpUnitUtil.isPhpUnitConfigurationFile(psiFile)) {
      return psiFile;
    }
    return null;
  }

  public static boolean checkDirectoryContainsPhpFiles(VirtualFile directory, Project project) {
    // Directories outside any module give false, because their module supplies the search scope.
    final Module module = ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(directory);
    if (module != null) {
      // Intersects the module's content-with-dependencies scope with a recursive directory scope,
      // so PHP files in nested subdirectories also count.
      GlobalSearchScope scope = module.getModuleContentWithDependenciesScope().intersectWith(
        GlobalSearchScopesCore.directoryScope(project, directory, true));
      return FileTypeIndex.getFiles(PhpFileType.INSTANCE, scope).size() > 0;
    }
    return false;
  }

  /**
   * Renders the leading null entry of the inheritor list as an "all" row showing the number of
   * inheritors; real classes use the inherited rendering.
   */
  private static final class PhpRunInheritorsListCellRenderer extends PhpGotoTargetRendererProvider.PhpNamedElementPsiElementListCellRenderer {
    private final int myNumberOfInheritors;

    private PhpRunInheritorsListCellRenderer(int numberOfInheritors) {
      super(false);
      myNumberOfInheritors = numberOfInheritors;
    }

    @Override
    protected boolean customizeNonPsiElementLeftRenderer(ColoredListCellRenderer renderer,
                                                         JList list,
                                                         Object value,
                                                         int index, boolean selected, boolean hasFocus) {
      // The null value is the "all inheritors" placeholder, since it has no PSI element of its own
      // to render.
      if (value == null) {
        renderer.append(PhpBundle.message("all.0", myNumberOfInheritors));
        return true;
      }
      return super.customizeNonPsiElementLeftRenderer(renderer, list, value, index, selected, hasFocus);
    }
  }
}

/*
 * Static helpers for the PHP Composer integration: they find composer.phar and composer.json in
 * the project, create a composer.json from a file template, build argument lists for Composer
 * subcommands, locate and refresh the vendor directory, and build UI pieces such as an output
 * popup, a settings-link message and a trust prompt. File lookup runs from a Swing component to
 * its project, then through the filename index, and when several files match the shallowest one
 * wins. None of the command builders includes the Composer executable itself; each returns only
 * the arguments that follow it. The class holds no mutable state and cannot be instantiated.
 */
package com.jetbrains.php.composer;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.ide.DataManager;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.util.MinimizeButton;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.SystemProperties;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.addDependency.ComposerPackage;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.PhpConfigurationUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerUtils {
  @NonNls public static final String COMPOSER_PHAR_NAME = "composer.phar";
  @NonNls public static final String COMPOSER_LINUX_NAME = "composer";
  @NonNls public static final String DOWNLOAD_URL = "https://getcomposer.org/composer-stable.phar";
  @NonNls public static final String CONFIG_DEFAULT_FILENAME = "composer.json";
  @NonNls public static final String LOCK_FILE_NAME = "composer.lock";
  @NonNls public static final String VENDOR_DIR_DEFAULT_NAME = "vendor";
  @SuppressWarnings("SpellCheckingInspection")
  @NonNls private static final String[] STABILITY_VERSIONS = new String[]{"dev", "alpha", "beta", "RC", "stable"};

  /**
   * Private so the class stays a holder of static members only.
   */
  private ComposerUtils() {
  }

  /**
   * The returned listener opens a single-file chooser (jars excluded) for the field. While the
   * field is empty, the chooser starts at the project's composer.phar if the index finds one.
   * Otherwise it uses the default start file. A null component means no project can be resolved,
   * so the default start is used.
   */
  public static ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> createPharBrowserListener(final TextFieldWithBrowseButton field,
                                                                                                           @Nullable
                                                                                                           final Component component) {
    FileChooserDescriptor singleFileDescriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    return new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(PhpBundle.message("framework.composer.path.dialog.path.to.composer"),
                                                                                PhpBundle.message("framework.composer.path.dialog.specify.composer.phar"),
                                                                                field, null, singleFileDescriptor,
                                                                                TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
      @Nullable
      @Override
      protected VirtualFile getInitialFile() {
        final String text = field.getText();
        // Text already in the field takes precedence, so the index is only searched when nothing
        // has been typed yet.
        if (StringUtil.isEmpty(text)) {
          VirtualFile file = findFileInProject(component, COMPOSER_PHAR_NAME);
          if (file != null) {
            return file;
          }
        }

        return super.getInitialFile();
      }
    };
  }

  /**
   * Resolves the project from the component's data context. A null component gives a null project,
   * so the overload below returns null without searching.
   */
  @Nullable
  public static VirtualFile findFileInProject(@Nullable final Component component, final String fileName) {
    final Project project;
    if (component == null) {
      project = null;
    }
    else {
      DataContext context = DataManager.getInstance().getDataContext(component);
      project = CommonDataKeys.PROJECT.getData(context);
    }
    return findFileInProject(project, fileName);
  }

  /**
   * Searches only project scope through the filename index for files with exactly this name. Among
   * several hits, the comparator picks the shallowest path. Collections.min keeps the first
   * minimum it meets, so ties go to whichever equal-depth file the index collection yields first.
   * Returns null for a null project or no hits.
   */
  public static VirtualFile findFileInProject(@Nullable final Project project, final String fileName) {
    if (project != null) {
      final GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
      final Collection<VirtualFile> files = FilenameIndex.getVirtualFilesByName(fileName, scope);
      if (files.isEmpty()) return null;

      return Collections.min(files, PATH_LENGTH_COMPARATOR);
    }

    return null;
  }

  /**
   * This is a simplified comparator to determine which file should be processed when Composer files are searched
   * The file with the shortest path wins
   */
  private static final Comparator<VirtualFile> PATH_LENGTH_COMPARATOR = (o1, o2) -> {
    // Nulls order before any file. The comparison counts "/"-separated path segments rather than
    // characters.
    if (o1 == o2) return 0;
    if (o1 == null) return -1;
    if (o2 == null) return 1;

    // StringUtil.split drops empty pieces by default, so "/p/composer.json" gives 2 segments and
    // "/p/sub/composer.json" gives 3, and the first wins.
    final int size1 = StringUtil.split(o1.getPath(), "/").size();
    final int size2 = StringUtil.split(o2.getPath(), "/").size();
    return size1 - size2;
  };

  private static final Logger LOG = Logger.getInstance(ComposerUtils.class);

  /**
   * Delegates to the shared download helper with the fixed stable-release URL and the
   * composer.phar file name, saving into toDir. The result is whatever that helper returns.
   */
  @Nullable
  public static VirtualFile downloadPhar(@Nullable final Project project,
                                         final JComponent component,
                                         @Nullable final String toDir)
  {
    return PhpConfigurationUtil.downloadFile(project, component, toDir, DOWNLOAD_URL, COMPOSER_PHAR_NAME);
  }

  /**
   * Creates composer.json in the given directory from the internal template. The template is
   * filled with the directory name as package_name, "stable" stability, a proprietary license, a
   * placeholder email and the OS user name as author. The new file is then opened in the editor.
   * Nothing happens if the directory has no PSI counterpart or creation yields no file.
   */
  public static void initConfig(final VirtualFile parentDirForConfig, final Project project, final Object requestor) {
    FileTemplate template = FileTemplateManager.getInstance(project).getInternalTemplate(CONFIG_DEFAULT_FILENAME);
    Map<String, String> defaultValues = Map.of("package_name", parentDirForConfig.getName(),
                                                   "stability", "stable",
                                                   "license", "proprietary",
                                                   "email", "email@example.com",
                                                   "author", SystemProperties.getUserName());

    template.setLiveTemplateEnabled(true);
    final PsiDirectory directory = PsiManager.getInstance(project).findDirectory(parentDirForConfig);
    if (directory != null) {
      final PsiFile file = CreateFileFromTemplateAction.createFileFromTemplate(CONFIG_DEFAULT_FILENAME, template, directory, null, true,
                                                                               defaultValues);

      if (file != null) {
        VirtualFile virtualFile = file.getVirtualFile();
        if (virtualFile != null) {
          FileEditorManager.getInstance(file.getProject()).openFile(virtualFile, true);

          // Registers the new file as the project's Composer config only when no config path is
          // set yet. An existing configuration is never replaced by creating another
          // composer.json.
          if (StringUtil.isEmpty(ComposerDataService.getInstance(project).getConfigPath())) {
            ComposerDataService.getInstance(project).setConfigPathAndLibraryUpdateStatus(virtualFile.getPath(), true);
          }
        }
      }
    }
  }

  /**
   * Appends the version after a colon only when it is non-empty. For example, ("vendor/pkg",
   * "^1.2") gives ["require", "vendor/pkg:^1.2"], while a null or empty version gives ["require",
   * "vendor/pkg"]. The list is fixed-size.
   */
  @NonNls
  public static List<String> getInstallationCommand(@NotNull final String packageName, final String version) {
    final String installationTarget;
    if (StringUtil.isEmpty(version)) {
      installationTarget = packageName;
    }
    else {
      installationTarget = packageName + ":" + version;
    }
    return Arrays.asList("require", installationTarget);
  }

  /**
   * Arguments come in this order: create-project, package name, target path, optional version,
   * optional stability flag. Without an explicit version, the stability is the most stable level
   * found among the package's versions. With a version, the stability is derived from that
   * version. An empty version list leaves stability null, so no flag is added.
   */
  @NonNls
  public static List<String> getCreateProjectCommand(@NotNull final ComposerPackage aPackage,
                                                     String version,
                                                     final String newProjectPath)
  {
    final List<String> commands = new ArrayList<>();

    commands.add("create-project");
    commands.add(aPackage.getName());

    commands.add(newProjectPath);

    // An explicit version is passed through verbatim, directly after the target path.
    if (version != null) commands.add(version);

    final ComposerStability stability;
    if (version == null) {
      ComposerStability maxStability = null;

      for (String currentVersion : aPackage.getVersions()) {
        final ComposerStability currentStability = ComposerStability.getStability(currentVersion);
        if (maxStability == null || currentStability.isMoreStableThan(maxStability)) {
          maxStability = currentStability;
        }

        // Stops scanning as soon as the top stability level is reached, since no later version can
        // exceed it.
        if (ComposerStability.getMostStable() == maxStability) break;
      }

      stability = maxStability;
    }
    else {
      stability = ComposerStability.getStability(version);
    }

    // The flag is emitted only when the stability level reports that it must be specified. The id
    // is glued to "-s" without a space.
    if (stability != null && stability.needsToBeSpecified()) {
      commands.add("-s" + stability.getId());
    }

    return commands;
  }

  /**
   * Updates a single package; --no-progress keeps progress output out of the captured text.
   */
  @NonNls
  public static List<String> getUpdatePackageCommand(@NotNull final String packageName) {
    return Arrays.asList("update", packageName, "--no-progress");
  }

  /**
   * --dry-run reports what an update would change without changing anything.
   */
  public static List<String> getUpdateSimulationCommand() {
    return Arrays.asList("update", "--dry-run");
  }

  /**
   * Removes a package; --no-progress has the same output-suppressing purpose as in the update
   * command.
   */
  @NonNls
  public static List<String> getRemovePackageCommand(@NotNull final String packageName) {
    return Arrays.asList("remove", packageName, "--no-progress");
  }

  /**
   * Builds, but does not show, a popup: the message label sits on top and the read-only,
   * word-wrapped output fills a scrollable center. Size and position are remembered per project
   * under a fixed dimension key. The minimum size is 600 by 300, scaled for HiDPI. The cancel
   * button minimizes the popup.
   */
  @NotNull
  public static JBPopup createOutputPopup(final String output,
                                          @NotNull @Nls final String message,
                                          @Nls(capitalization = Nls.Capitalization.Title) final String title,
                                          final Project project)
  {
    final JPanel mainPanel = new JPanel(new BorderLayout());

    JBLabel label = new JBLabel(message);
    mainPanel.add(label, BorderLayout.NORTH);

    JTextArea textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setBackground(JBColor.WHITE);
    textArea.setText(output);

    final JBScrollPane scrollPane = new JBScrollPane(textArea);
    mainPanel.add(scrollPane, BorderLayout.CENTER);

    final JBPopup jbPopup =
      JBPopupFactory.getInstance().createComponentPopupBuilder(mainPanel, mainPanel)
        .setTitle(title)
        .setMovable(true)
        .setResizable(true)
        .setDimensionServiceKey(project, "ComposerAddDependencyOutputPopupDimensionServiceKey", true)
        .setMinSize(new Dimension(JBUIScale.scale(600), JBUIScale.scale(300)))
        .setCancelButton(new MinimizeButton(PhpBundle.message("framework.composer.add.dependency.hide.tooltip")))
        .createPopup();
    return jbPopup;
  }

  /**
   * Resolves relativePath against the directory containing composer.json. For example,
   * /p/composer.json with "vendor" gives /p/vendor. The lookup refreshes the local file system
   * first, so a directory created on disk since the last scan is still found. Returns null if
   * either argument is null, the file has no parent, or the target does not exist.
   */
  @Nullable
  public static VirtualFile findVendorDir(@Nullable final VirtualFile composerJson, @Nullable final String relativePath) {
    if (composerJson != null && relativePath != null) {
      final VirtualFile parent = composerJson.getParent();
      if (parent == null) return null;

      final File file = new File(parent.getPath());
      final File target = new File(file, relativePath);
      return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(target);
    }

    return null;
  }

  /**
   * The refresh is recursive. postRefresh runs after it completes, but a null directory returns
   * early, so the callback is then never run.
   */
  public static void refreshVendorDirectory(@Nullable final VirtualFile vendorDirectory, final boolean asynchronous,
                                            @Nullable final Runnable postRefresh) {
    if (vendorDirectory == null) return;
    vendorDirectory.refresh(asynchronous, true, postRefresh);
  }

  /**
   * Reads the vendor directory setting from the config, using the first element of the pair. It
   * starts an asynchronous recursive refresh with no callback. If the config yields no pair, or
   * the directory does not exist, nothing is refreshed.
   */
  public static void refreshVendorDir(@NotNull final VirtualFile configFile) {
    final Pair<String, String> dirs = ComposerConfigUtils.getVendorAndBinDirs(configFile);
    if (dirs == null) return;
    final VirtualFile vendorDir = findVendorDir(configFile, dirs.getFirst());
    refreshVendorDirectory(vendorDir, true, null);
  }

  /**
   * Produces a short label such as "./sub/composer.json". It first asks the project file index,
   * inside a read action, for the file's content root. If that gives nothing, it uses the first
   * content root, in array order, whose URL prefixes the file's URL. As a last resort it returns
   * the canonical path. A null file or a disposed project gives null.
   */
  @Nullable
  public static String getPresentablePath(final VirtualFile composerJson, @NotNull final Project project) {
    if (composerJson != null && !project.isDisposed()) {
      final ProjectRootManager projectRootManager = ProjectRootManager.getInstance(project);
      final VirtualFile[] roots = projectRootManager.getContentRoots();
      final String path = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
        @Override
        public String compute() {
          // Index access is skipped during indexing. IndexNotReadyException is still caught in
          // case indexing starts mid-call, so the fallback below handles both cases.
          if(DumbService.isDumb(project)) return null;
          try {
            ProjectFileIndex fileIndex = projectRootManager.getFileIndex();
            final VirtualFile contentRoot = fileIndex.getContentRootForFile(composerJson);
            if (contentRoot == null) return null;

            return getPresentablePath(composerJson, contentRoot, roots);
          }
          catch (IndexNotReadyException e) {
            return null;
          }
        }
      });

      if (path != null) return path;

      for (VirtualFile root : roots) {
        if (composerJson.getUrl().startsWith(root.getUrl())) {
          return getPresentablePath(composerJson, root, roots);
        }
      }

      return composerJson.getCanonicalPath();
    }

    return null;
  }

  /**
   * The root name is inserted only when the project has several content roots. For example, root
   * /p and file /p/sub/composer.json give "./sub/composer.json" with one root and
   * "./p/sub/composer.json" with two.
   */
  @NotNull
  private static String getPresentablePath(@NotNull final VirtualFile composerJson,
                                           @NotNull final VirtualFile contentRoot,
                                           final VirtualFile @NotNull [] roots)
  {
    final String relativePath = VfsUtilCore.getRelativePath(composerJson, contentRoot, '/');

    final StringBuilder pathPresentationBuilder = new StringBuilder();
    pathPresentationBuilder.append(".").append("/");
    if (roots.length > 1) pathPresentationBuilder.append(contentRoot.getName()).append("/");
    pathPresentationBuilder.append(relativePath);
    return pathPresentationBuilder.toString();
  }

  /**
   * Null, empty and whitespace-only values are not written, and any attribute already on the
   * element is then left unchanged.
   */
  public static void writeAttribute(@NotNull final Element element, @NotNull final String name, @Nullable final String value) {
    if (!StringUtil.isEmptyOrSpaces(value)) {
      element.setAttribute(new Attribute(name, value));
    }
  }

  /**
   * Returns text fragments for a console message. The first fragment is plain text with a null
   * link, and the second is a "settings" link that opens the Composer settings page. For example,
   * parameterName "Path" and path "/x" give: Path "/x" is not mapped to a path for interpreter.
   * Configure mappings in settings.
   */
  @NotNull
  public static ArrayList<Pair<String, ? extends HyperlinkInfo>> createUnmappedMessage(String path, final String parameterName) {
    ArrayList<Pair<String, ? extends HyperlinkInfo>> message = new ArrayList<>();
    message.add(Pair.create(parameterName + " \"" + path + "\" is not mapped to a path for interpreter. Configure mappings in ", null));
    message.add(Pair.create("settings", new HyperlinkInfo() {
      @Override
      public void navigate(@NotNull final Project project) {
        PhpUiUtil.editConfigurable(project, new ComposerConfigurable(project, true));
      }

      @Override
      public boolean includeInOccurenceNavigation() {
        // Keeps this settings link out of next and previous occurrence navigation in the console.
        return false;
      }
    }));

    return message;
  }

  /**
   * Options follow the script name in the given order in a new mutable list. A null options list
   * throws NullPointerException from addAll.
   */
  @Contract(pure = true)
  @NotNull
  public static List<String> getRunScriptCommand(@NotNull String scriptName, List<String> commandLineOptions) {
    List<String> command = new ArrayList<>();
    command.add("run-script");
    command.add(scriptName);
    command.addAll(commandLineOptions);
    return command;
  }

  @Contract(pure = true)
  @NotNull
  public static List<String> getShowAllPackagesCommand() {
    // Lists the names of all available packages as JSON.
    return Arrays.asList("show", "--format=json", "-a", "--name-only");
  }

  @Contract(pure = true)
  @NotNull
  public static List<String> getShowPackageDetailsCommand(String packageName) {
    // -a includes packages that are not installed, and --no-ansi keeps color codes out of the text
    // to be parsed.
    return Arrays.asList("show", packageName, "-a", "--no-ansi");
  }

  @Contract(pure = true)
  @NotNull
  public static List<String> getValidateCommand() {
    // Skips the publish and lock checks, so only the composer.json file itself is validated.
    return Arrays.asList("validate", "--no-check-publish", "--no-check-lock", "--no-ansi");
  }

  /**
   * Combines the fixed "Composer" id with its localized title into one notification group id.
   */
  public static String getComposerGroupDisplayId() {
    return NotificationGroup.createIdWithTitle("Composer", PhpBundle.message("framework.composer"));
  }

  /**
   * @return false if opening project is considered trusted
   */
  public static boolean isProjectUntrusted(Project project) {
    // Returns true only when the project is not yet trusted and the user declines trust in the
    // dialog. For an already trusted project the check short-circuits, so no dialog appears.
    return !TrustedProjects.isTrusted(project) && !TrustedProjects.confirmLoadingUntrustedProject(project,
                                                            IdeBundle.message("untrusted.project.general.dialog.title"),
                                                            PhpBundle.message("untrusted.composer.dialog.text"),
                                                            IdeBundle.message("untrusted.project.dialog.trust.button"),
                                                            IdeBundle.message("untrusted.project.dialog.distrust.button"));
  }
}

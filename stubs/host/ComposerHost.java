// The host example's Composer project commands: adding a dependency through the registered add-dependency action and its dialog (the
// host acting as the person at the screen), and creating a project through the registered Composer project generator and its form.
package host;

import com.intellij.ide.util.projectWizard.ModuleBuilderBean;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizard;
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

final class ComposerHost {
  private static final long TIMEOUT_MS = Long.getLong("composer.timeout", 300_000);

  private final Project project;
  private final PrintStream out;

  ComposerHost(Project project, PrintStream out) {
    this.project = project;
    this.out = out;
  }

  /**
   * composer-add DIR PACKAGE [VERSION]: makes DIR/composer.json the project's Composer file (Composer on PATH), performs the registered
   * add-dependency action from the main menu, and in its dialog searches the package, selects it and the version and presses Install;
   * prints the dialog's status line and the packages of composer.lock.
   */
  int add(List<String> args) {
    if (args.size() < 2) { out.println("usage: composer-add DIR PACKAGE [VERSION]"); return 2; }
    String name = args.get(1);
    String version = args.size() > 2 ? args.get(2) : null;
    try {
      VirtualFile config = configure(new File(args.get(0)));
      if (config == null) return 1;
      AnAction action = ActionManager.getInstance().getAction("ComposerAddDependencyAction");
      if (action == null) { out.println("no add-dependency action is registered"); return 1; }
      String[] status = new String[1];
      CountDownLatch done = new CountDownLatch(1);
      DialogWrapper.setScreenlessUser(dialog -> {
        try {
          status[0] = operateAddDependencyDialog(dialog, name, version);
        }
        catch (Exception e) {
          status[0] = "failed: " + e;
        }
        finally {
          done.countDown();
        }
      });
      try {
        DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : CommonDataKeys.VIRTUAL_FILE.is(dataId) ? config : null;
        AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null, context);
        action.update(event);
        if (!event.getPresentation().isEnabled()) { out.println("the add-dependency action is not available"); return 1; }
        action.actionPerformed(event);
        if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) { out.println("the add-dependency dialog did not open"); return 1; }
      }
      finally {
        DialogWrapper.setScreenlessUser(null);
      }
      out.println("status: " + status[0]);
      List<String> locked = printLockedPackages(config);
      // the dialog's status line after a run that succeeded
      String succeeded = java.util.ResourceBundle.getBundle("messages.PhpBundle").getString("framework.composer.add.dependency.succeeded");
      return succeeded.equals(status[0]) && locked.contains(name) ? 0 : 1;
    }
    catch (Exception e) {
      out.println("composer-add failed: " + e);
      return 1;
    }
  }

  /** Operates the dialog as its user does; returns its status line after the run, else what stopped it. */
  private String operateAddDependencyDialog(DialogWrapper dialog, String name, String version) throws Exception {
    Container content = dialog.getContentPanel();
    SearchTextField search = find(content, "search", SearchTextField.class);
    @SuppressWarnings("unchecked") JBList<String> packages = find(content, "packages", JBList.class);
    JComboBox<?> versions = find(content, "versions", JComboBox.class);
    JButton install = find(content, "install", JButton.class);
    JLabel statusLabel = find(content, "status", JLabel.class);
    if (search == null || packages == null || versions == null || install == null || statusLabel == null) {
      return "not the add-dependency dialog: " + dialog.getTitle();
    }
    try {
      onEdt(() -> search.setText(name));
      // the names come from Composer in the background; the status line says "Loading packages..." until then, then shows an error or nothing
      if (!waitFor(() -> contains(packages, name) || !statusLabel.getText().endsWith("..."))) {
        return "timed out loading the packages";
      }
      if (!contains(packages, name)) {
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < packages.getModel().getSize(); i++) listed.add(packages.getModel().getElementAt(i));
        return "package " + name + " is not listed (" + (statusLabel.getText().isEmpty() ? "listed: " + listed : statusLabel.getText()) + ")";
      }
      onEdt(() -> packages.setSelectedValue(name, true));
      if (!waitFor(() -> versions.getItemCount() > 0 || !statusLabel.getText().isEmpty())) return "timed out loading the versions";
      if (versions.getItemCount() == 0) return "no versions: " + statusLabel.getText();
      List<String> listedVersions = new ArrayList<>();
      for (int i = 1; i < versions.getItemCount(); i++) listedVersions.add(String.valueOf(versions.getItemAt(i)));
      out.println(name + " versions: " + String.join(", ", listedVersions));
      if (version != null) onEdt(() -> versions.setSelectedItem(version));
      out.println("pressing " + install.getText());
      onEdt(install::doClick);
      if (!waitFor(install::isEnabled)) return "timed out running Composer";
      return statusLabel.getText();
    }
    finally {
      onEdt(dialog::doCancelAction);
    }
  }

  /**
   * composer-create DIR PACKAGE [VERSION] [OPTION]...: creates the project in DIR (made if missing) through the registered Composer
   * project generator: fills its form (package, version, and when OPTIONs are given create-project's default options with them), then
   * generates the project; prints the files of DIR and whether the vendor folder's autoloader was installed.
   */
  int create(List<String> args) {
    if (args.size() < 2) { out.println("usage: composer-create DIR PACKAGE [VERSION] [OPTION]..."); return 2; }
    File dir = new File(args.get(0)).getAbsoluteFile();
    String name = args.get(1);
    String version = args.size() > 2 && !args.get(2).startsWith("-") ? args.get(2) : null;
    List<String> options = args.subList(version != null ? 3 : 2, args.size());
    try {
      WebProjectTemplate<Object> template = composerTemplate();
      if (template == null) { out.println("no Composer project generator is registered"); return 1; }
      ProjectGeneratorPeer<Object> peer = template.createPeer();
      JComponent form = peer.getComponent();
      JTextComponent packageField = find(form, "package", JTextComponent.class);
      ComboBox<?> versionCombo = find(form, "version", ComboBox.class);
      RawCommandLineEditor optionsEditor = find(form, null, RawCommandLineEditor.class);
      if (packageField == null || versionCombo == null || optionsEditor == null) { out.println("the generator's form has no package, version or options field"); return 1; }
      // OPTIONs go after create-project's default options, in place of what the form remembered from an earlier run
      Object command = Class.forName("com.jetbrains.php.composer.actions.ComposerOptionsManager$Command").getField("CREATE_PROJECT").get(null);
      String defaults = (String)command.getClass().getMethod("getDefaultValue").invoke(command);
      onEdt(() -> {
        packageField.setText(name);
        if (version != null) versionCombo.setSelectedItem(version);
        StringBuilder text = new StringBuilder(options.isEmpty() ? optionsEditor.getText() : defaults);
        // typed as one parameter each (JSON keeps its double quotes)
        for (String option : options) text.append(option.matches("[^\\s\"']*") ? " " + option : " '" + option + "'");
        optionsEditor.setText(text.toString().trim());
      });
      out.println("options: " + optionsEditor.getText());
      ValidationInfo problem = peer.validate();
      if (problem != null) { out.println("invalid: " + problem.message); return 1; }
      if (!dir.isDirectory() && !dir.mkdirs()) { out.println("cannot make " + dir); return 1; }
      VirtualFile baseDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir);
      if (baseDir == null) { out.println("cannot open " + dir); return 1; }
      template.generateProject(project, baseDir, peer.getSettings(), ModuleManager.getInstance(project).getModules()[0]);
      // the copy, the Composer file setting and install run in a later event
      onEdt(() -> { });
      String[] files = dir.list();
      Arrays.sort(files);
      out.println("project files: " + String.join(" ", files));
      boolean installed = new File(dir, "vendor/autoload.php").isFile();
      out.println(installed ? "installed: vendor/autoload.php" : "not installed");
      return installed && new File(dir, "composer.json").isFile() ? 0 : 1;
    }
    catch (Exception e) {
      out.println("composer-create failed: " + e);
      return 1;
    }
  }

  @SuppressWarnings("unchecked")
  private static WebProjectTemplate<Object> composerTemplate() throws ReflectiveOperationException {
    for (ModuleBuilderBean bean : ModuleBuilderBean.EP_NAME.getExtensionList()) {
      Object builder = bean.createBuilder();
      if (builder instanceof GeneratorNewProjectWizardBuilderAdapter adapter
          && adapter.getWizard() instanceof WebTemplateNewProjectWizard wizard
          && wizard.getTemplate().getClass().getName().equals("com.jetbrains.php.composer.ComposerProjectGenerator")) {
        return (WebProjectTemplate<Object>)wizard.getTemplate();
      }
    }
    return null;
  }

  /** Makes DIR/composer.json the project's Composer file, run by the composer on PATH. */
  private VirtualFile configure(File dir) throws ReflectiveOperationException {
    VirtualFile config = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File(dir.getAbsoluteFile(), "composer.json"));
    if (config == null) { out.println("no composer.json in " + dir); return null; }
    // as the IDE's refresh does when files change outside it: a document read before follows its file
    com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(config);
    if (document != null) com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().reloadFromDisk(document);
    String composer = findOnPath("composer");
    if (composer == null) { out.println("no composer on PATH"); return null; }
    Object service = project.getService(Class.forName("com.jetbrains.php.composer.ComposerDataService"));
    service.getClass().getMethod("setConfigPathAndLibraryUpdateStatus", String.class, boolean.class).invoke(service, config.getPath(), false);
    Object execution = Class.forName("com.jetbrains.php.composer.execution.executable.ExecutableComposerExecution")
      .getConstructor(String.class).newInstance(composer);
    service.getClass().getMethod("setComposerExecution", Class.forName("com.jetbrains.php.composer.execution.ComposerExecution"))
      .invoke(service, execution);
    return config;
  }

  /** The packages of composer.lock as the project reads them. */
  private List<String> printLockedPackages(VirtualFile config) throws ReflectiveOperationException {
    config.getParent().refresh(false, false);
    List<?> installed = (List<?>)Class.forName("com.jetbrains.php.composer.ComposerConfigUtils")
      .getMethod("getInstalledPackagesFromConfig", VirtualFile.class).invoke(null, config);
    out.println("composer.lock: " + installed.size() + " package(s)");
    List<String> names = new ArrayList<>();
    for (Object data : installed) {
      names.add((String)data.getClass().getMethod("getName").invoke(data));
      out.println("  " + names.get(names.size() - 1) + " " + data.getClass().getMethod("getVersion").invoke(data));
    }
    return names;
  }

  private static boolean contains(JBList<String> list, String name) {
    for (int i = 0; i < list.getModel().getSize(); i++) if (name.equals(list.getModel().getElementAt(i))) return true;
    return false;
  }

  private static boolean waitFor(BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      boolean[] met = new boolean[1];
      onEdt(() -> met[0] = condition.getAsBoolean());
      if (met[0]) return true;
      Thread.sleep(100);
    }
    return false;
  }

  private static void onEdt(Runnable runnable) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) runnable.run(); else SwingUtilities.invokeAndWait(runnable);
  }

  /** The first component inside of the type (and name, unless null). */
  private static <T> T find(Component root, String name, Class<T> type) {
    if (type.isInstance(root) && (name == null || name.equals(root.getName()))) return type.cast(root);
    if (root instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, name, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static String findOnPath(String name) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String folder : path.split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (file.isFile() && file.canExecute()) return file.getAbsolutePath();
    }
    return null;
  }
}

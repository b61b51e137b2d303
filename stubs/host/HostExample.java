// The host example: does the IDE's part of starting the plug-ins (reads the descriptors, creates what they register) and runs one command.
package host;

import com.intellij.ide.plugins.PluginDescriptorRegistry;
import com.intellij.ide.plugins.PluginDescriptorRegistry.Declaration;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.*;

public final class HostExample {
  private final PrintStream out;
  private final java.io.InputStream in;
  private final Application application;
  private final Project project;

  private HostExample(PrintStream out, java.io.InputStream in, Path projectFolder) {
    this.out = out;
    this.in = in;
    this.application = ApplicationImpl.getOrCreate(false);
    this.project = ProjectManager.getInstance().loadAndOpenProject(projectFolder);
  }

  public static void main(String[] args) {
    int code = run(args, System.in, System.out);
    System.exit(code);
  }

  /** Usage: [--project DIR] COMMAND ARGS...; returns the exit code. */
  public static int run(String[] args, PrintStream out) { return run(args, java.io.InputStream.nullInputStream(), out); }

  /** As above; in is the command's standard input, which run and debug hand the script. */
  public static int run(String[] args, java.io.InputStream in, PrintStream out) {
    List<String> rest = new ArrayList<>(List.of(args));
    Path folder = Path.of(".");
    if (rest.size() >= 2 && rest.get(0).equals("--project")) {
      folder = Path.of(rest.get(1));
      rest = rest.subList(2, rest.size());
    }
    if (rest.isEmpty()) {
      out.println("usage: [--project DIR] load");
      return 2;
    }
    HostExample host = new HostExample(out, in, folder);
    boolean refused = false;
    try {
      return command(host, rest.get(0), rest.subList(1, rest.size()), out);
    }
    catch (RuntimeException | Error e) {
      if (!refusedByLicence(e)) throw e;
      // the edition check stays in force: a command that reaches it stops there, as the IDE's feature would
      Throwable cause = e;
      while (cause.getCause() != null) cause = cause.getCause();
      String text = cause instanceof ExceptionInInitializerError && cause.getMessage() != null  // a repeated class initialization names the first failure
                    ? cause.getMessage().replaceFirst("^Exception ", "").replaceFirst(" \\[in thread .*]$", "") : cause.toString();
      out.println("stopped at the licence check: " + text);
      refused = true;
      return 1;
    }
    finally {
      // what a refused command changed is not written
      if (!refused) host.application.saveAll();
      // then the project is closed, as the IDE closes it: its services stop what they started (such as serve's php-cgi)
      ProjectManager.getInstance().closeAndDispose(host.project);
    }
  }

  /** Runs the command; the settings that it changed are written at its end, as the IDE does when it closes. */
  private static int command(HostExample host, String command, List<String> commandArgs, PrintStream out) {
    switch (command) {
      case "phar-list":
        return host.pharList(commandArgs);
      case "profile": return host.profile(commandArgs);
      case "validate-debugger": return host.validateDebugger(commandArgs);
      case "debug": return host.debug(commandArgs);
      case "node-debug": return host.nodeDebug(commandArgs);
      case "highlight": return host.highlight(commandArgs);
      case "goto": return host.gotoDeclaration(commandArgs);
      case "todo": return host.todo(commandArgs);
      case "injections": return host.injections(commandArgs);
      case "startup": return host.startup(commandArgs);
      case "type": return host.type(commandArgs);
      case "rd-server": return host.rdServer(commandArgs);
      case "rd-client": return host.rdClient(commandArgs);
      case "cwm-host": return host.cwmHost(commandArgs);
      case "cwm-guest": return host.cwmGuest(commandArgs);
      case "gateway-connect": return host.gatewayConnect(commandArgs);
      case "gateway-panel": return host.gatewayPanel(commandArgs);
      case "gateway-welcome": return GatewayHost.INSTANCE.welcome(host.out);
      case "gateway-url": return host.gatewayUrl(commandArgs);
      case "path-macros": return host.pathMacros(commandArgs);
      case "inspect": return host.inspections().inspect(commandArgs);
      case "fix": return host.inspections().fix(commandArgs);
      case "intentions": return host.inspections().intentions(commandArgs);
      case "intention": return host.inspections().intention(commandArgs);
      case "annotate": return host.editor().annotate(commandArgs);
      case "fold": return host.editor().fold(commandArgs);
      case "structure": return host.editor().structure(commandArgs);
      case "doc": return host.editor().doc(commandArgs);
      case "format": return host.editor().format(commandArgs);
      case "enter": return host.editor().enter(commandArgs);
      case "comment": return host.editor().comment(commandArgs);
      case "quality": return host.quality(commandArgs);
      case "complete": return host.complete(commandArgs);
      case "refactor": return host.refactor(commandArgs);
      case "php-interpreter": return host.runHost().interpreters(commandArgs);
      case "docker-interpreter": return host.dockerInterpreter(commandArgs);
      case "run": return host.runHost().run(commandArgs, host.in);
      case "phing": return host.phing(commandArgs);
      case "phpunit": return host.tests().phpunit(commandArgs);
      case "behat", "codeception", "phpspec": return host.tests().testFramework(command, commandArgs);
      case "rector": return new ToolRunHost(host.project, host.out).rector(commandArgs);
      case "tool": return host.tests().tool(commandArgs);
      case "composer": return host.runHost().composer(commandArgs);
      case "ssh-target": return host.targetHost().sshTarget(commandArgs);
      case "composer-add": return new ComposerHost(host.project, host.out).add(commandArgs);
      case "composer-create": return new ComposerHost(host.project, host.out).create(commandArgs);
      case "ssh-console": return new SshConsoleHost(host.project, host.out).run(commandArgs);
      case "serve": return host.serve(commandArgs);
      case "settings": return new SettingsHost(host.project, host.out, HostExample::refusedByLicence).settings(commandArgs);
      case "new-test": return new FrameworksHost(host.project, host.out).newTest(commandArgs);
      case "run-config": return new FrameworksHost(host.project, host.out).runConfig(commandArgs);
      case "markers": return new FrameworksHost(host.project, host.out).markers(commandArgs);
      case "goto-class": return new EditorActionsHost(host.project, host.out).gotoContributors(true, commandArgs);
      case "goto-symbol": return new EditorActionsHost(host.project, host.out).gotoContributors(false, commandArgs);
      case "breadcrumbs": return new EditorActionsHost(host.project, host.out).breadcrumbs(commandArgs);
      case "param-info": return new EditorActionsHost(host.project, host.out).parameterInfo(commandArgs);
      case "surround": return new EditorActionsHost(host.project, host.out).surround(commandArgs);
      case "template": return new EditorActionsHost(host.project, host.out).template(commandArgs);
      case "postfix": return new EditorActionsHost(host.project, host.out).postfix(commandArgs);
      case "move-statement": return new EditorActionsHost(host.project, host.out).moveStatement(commandArgs);
      case "slice": return new EditorActionsHost(host.project, host.out).slice(commandArgs);
      case "rearrange": return new EditorActionsHost(host.project, host.out).rearrange(commandArgs);
      case "generate": return new EditorActionsHost(host.project, host.out).generate(commandArgs);
      case "uml": return new UmlHost(host.project, host.out).uml(commandArgs);
      case "controlflow": return host.controlFlow(commandArgs);
      case "datasources": return new PiecesHost(host.project, host.out).dataSources(commandArgs);
      case "copyright": return new PiecesHost(host.project, host.out).copyright(commandArgs);
      case "load":
        return host.load();
      default:
        out.println("unknown command: " + command);
        return 2;
    }
  }

  /** gateway-connect [--project PATH] user@host:port [--key FILE|--password PW]...: the SSH connector's connect and deploy flow. */
  private int gatewayConnect(List<String> args) { return GatewayHost.INSTANCE.connect(args, out); }

  /** gateway-panel user@host:port [--key FILE]: the SSH connector's connection panel, under a display. */
  private int gatewayPanel(List<String> args) { return GatewayHost.INSTANCE.panel(args, out); }

  /** gateway-url LINK...: hands each "scheme://query" link to the registered protocol handler of its scheme, as the IDE does for links it is opened with. */
  private int gatewayUrl(List<String> links) {
    int rc = 0;
    for (String link : links) {
      int sep = link.indexOf("://");
      String scheme = sep < 0 ? "" : link.substring(0, sep);
      var handler = com.intellij.ide.ProtocolHandler.EP_NAME.getExtensionList().stream().filter(h -> h.getScheme().equals(scheme)).findFirst().orElse(null);
      if (handler == null) { out.println(link + ": no protocol handler for '" + scheme + "'"); rc = 1; continue; }
      try {
        var result = handler.process(link.substring(sep + 3), new com.intellij.openapi.progress.EmptyProgressIndicator()).get(60, java.util.concurrent.TimeUnit.SECONDS);
        out.println(link + ": " + result.getReturnCode() + (result.getMessage() == null ? "" : " " + result.getMessage()));
      }
      catch (Exception e) { out.println(link + ": failed: " + e); rc = 1; }
    }
    return rc;
  }

  /** serve DIR PATH...: serves the folder as a project through the built-in web server and its registered file handlers and fetches each page (see WebServerHost). */
  private int serve(List<String> args) { return new WebServerHost(out, HostExample::refusedByLicence, project).serve(args); }

  /** phpunit [--coverage] DIR|CONFIGURATION.xml, tool [ALIAS COMMAND ARGS...]: PHPUnit runs and the command-line tools (see TestHost). */
  private TestHost tests() { return new TestHost(project, out); }

  /** php-interpreter PATH... (or ssh://USER@HOST:PORT/PATH --key FILE), run [--interpreter ssh://...] FILE [ARGS...],
   * composer [--interpreter ssh://... --map LOCAL=REMOTE] DIR ARGS...: local and SSH interpreters, PHP script runs and Composer (see RunHost). */
  private RunHost runHost() { return new RunHost(project, out); }

  /** docker-interpreter [--exec] [--path PHP] IMAGE | COMPOSE_FILE SERVICE: a Docker or Docker Compose interpreter, its troubleshooting report and a run in it (see DockerHost). */
  private int dockerInterpreter(List<String> args) { return new DockerHost(project, out).interpreter(args); }

  /** ssh-target ssh://USER@HOST:PORT --key FILE [--upload DIR] COMMAND ARGS...: runs a command on an SSH run target made through the
   * registered target type (see TargetHost). */
  private TargetHost targetHost() { return new TargetHost(project, out); }

  /** debug FILE [--port N] [--break [FILE:]LINE]... [--eval EXPR]...: runs the script under the project's debugger and prints each stop. */
  private int debug(List<String> args) {
    try { return new DebugHost(project, out).debug(args, in); }
    catch (Exception e) { out.println("debugging failed: " + e); return 1; }
  }

  /** node-debug FILE.js [--break [FILE:]LINE]... [--eval EXPR]...: debugs the file with Node.js (see NodeDebugHost). */
  private int nodeDebug(List<String> args) {
    try { return new NodeDebugHost(project, out).debug(args); }
    catch (Exception e) { out.println("debugging failed: " + e); return 1; }
  }

  /** inspect, fix, intentions, intention: the registered inspections and intentions run on a file (see InspectionHost). */
  private InspectionHost inspections() { return new InspectionHost(project, out); }

  /** quality TOOL FILE [TOOL_PATH] [--set OPTION=VALUE]...: runs a quality tool's registered inspection (options set as given) on the file. */
  private int quality(List<String> args) { return new QualityToolHost(project, out).run(args); }

  /** annotate FILE, fold FILE, structure FILE, doc FILE LINE:COL, format FILE, enter FILE LINE:COL, comment FILE LINE: the editor features of the registered languages. */
  private EditorHost editor() { return new EditorHost(project, out); }

  /** complete FILE LINE:COL [--choose ITEM]: completion through the registered completion contributors. */
  private int complete(List<String> args) { return new CompletionHost(project, out).complete(args); }

  /** refactor NAME FILE LINE:COL[-LINE:COL] [ANSWER...]: runs a registered refactoring at the caret and prints every changed file (find-usages and hierarchy-type/-method/-call only print). */
  private int refactor(List<String> args) { return new RefactorHost(project, out).refactor(args); }

  /**
   * controlflow FILE LINE:COL: opens the file in an editor, shows the registered "PHP Control Flow" tool window (offered in the PHP IDE's
   * internal mode only: -Didea.platform.prefix=PhpStorm -Didea.is.internal=true), puts the caret there and prints the node of the
   * viewer's tree that holds the selected instruction, as the tree's renderer shows each node: '*' the selected one, '<' and '>' the
   * ones it marks as its predecessors and successors.
   */
  private int controlFlow(List<String> args) {
    if (args.size() != 2) { out.println("usage: controlflow FILE LINE:COL"); return 2; }
    EditorHost files = new EditorHost(project, out);
    com.intellij.psi.PsiFile file = files.open(args.get(0));
    if (file == null) return 1;
    var editor = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project)
      .openTextEditor(new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file.getVirtualFile(), 0), true);
    var window = com.intellij.openapi.wm.ToolWindowManager.getInstance(project).getToolWindow("PHP Control Flow");
    window.activate(null);
    if (window.getContentManager().getContentCount() == 0) { out.println("no control-flow viewer (offered in the PHP IDE's internal mode only)"); return 1; }
    editor.getCaretModel().moveToOffset(files.offsetOf(editor.getDocument(), args.get(1)));
    java.util.ArrayDeque<java.awt.Component> queue = new java.util.ArrayDeque<>(List.of(window.getContentManager().getContents()[0].getComponent()));
    while (!(queue.peek() instanceof javax.swing.JTree)) queue.addAll(List.of(((java.awt.Container)queue.poll()).getComponents()));
    javax.swing.JTree tree = (javax.swing.JTree)queue.peek();
    if (tree.getSelectionPath() == null) { out.println("no instruction at " + args.get(1)); return 1; }
    var holder = (javax.swing.tree.DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
    while (holder.isLeaf() && holder.getParent() != null) holder = (javax.swing.tree.DefaultMutableTreeNode)holder.getParent();
    for (var nodes = holder.preorderEnumeration(); nodes.hasMoreElements(); ) {
      var node = (javax.swing.tree.DefaultMutableTreeNode)nodes.nextElement();
      boolean selected = tree.isPathSelected(new javax.swing.tree.TreePath(node.getPath()));
      var label = (javax.swing.JLabel)tree.getCellRenderer().getTreeCellRendererComponent(tree, node, selected, true, node.isLeaf(), -1, false);
      java.awt.Color color = label.getBorder() instanceof javax.swing.border.LineBorder border ? border.getLineColor() : null;
      String mark = selected ? "*" : java.awt.Color.PINK.equals(color) ? "<" : java.awt.Color.BLUE.equals(color) ? ">" : " ";
      out.println(mark + " " + "  ".repeat(node.getLevel() - holder.getLevel()) + label.getText());
    }
    return 0;
  }

  /** phar-list FILE...: opens each phar through the registered phar file system and lists its entries with their sizes. */
  /** path-macros FILE.xml: stores a settings file the way the IDE does, listing the attributes that the registered path-macro filters keep as written. */
  private int pathMacros(List<String> files) {
    if (files.isEmpty()) { out.println("usage: path-macros FILE.xml"); return 2; }
    var filters = com.intellij.openapi.application.PathMacroFilter.EP_NAME.getExtensionList();
    Deque<org.jdom.Element> queue = new ArrayDeque<>();
    try { queue.add(com.intellij.openapi.util.JDOMUtil.load(java.nio.file.Files.readString(Path.of(files.get(0))))); }
    catch (Exception e) { out.println("cannot read settings: " + e); return 1; }
    while (!queue.isEmpty()) {
      var element = queue.poll();
      for (var attribute : element.getAttributes()) {
        boolean kept = filters.stream().anyMatch(f -> f.skipPathMacros(attribute));
        out.println((kept ? "kept     " : "macros   ") + element.getName() + "@" + attribute.getName() + "=" + attribute.getValue());
      }
      queue.addAll(element.getChildren());
    }
    return 0;
  }

  /** phing BUILD.xml [TARGET]: lists the targets of a Phing build file through the XML DOM its registered file description gives (values with properties expanded); with a target, runs it (see ToolRunHost). */
  private int phing(List<String> args) {
    if (args.isEmpty() || args.size() > 2) { out.println("usage: phing BUILD.xml [TARGET]"); return 2; }
    var vf = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    if (vf != null && args.size() == 2) return new ToolRunHost(project, out).phingTarget(vf, args.get(1));
    var psi = vf == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(vf);
    var dom = psi instanceof com.intellij.psi.xml.XmlFile xml ? com.intellij.util.xml.DomManager.getDomManager(project).getFileElement(xml) : null;
    if (dom == null) { out.println("not a Phing build file: " + args.get(0)); return 1; }
    var root = dom.getRootElement();
    String defaultTarget = domAttribute(root, "default");
    out.println("project " + domAttribute(root, "name") + " (default target " + defaultTarget + ")");
    for (var child : com.intellij.util.xml.DomUtil.getDefinedChildren(root, true, false)) {
      if (!"target".equals(child.getXmlElementName())) continue;
      String name = domAttribute(child, "name"), depends = domAttribute(child, "depends"), description = domAttribute(child, "description");
      out.println("  " + name + (Objects.equals(name, defaultTarget) ? " [default]" : "") + (depends != null ? " depends: " + depends : "")
                  + (description != null ? " - " + description : ""));
    }
    return 0;
  }

  private static String domAttribute(com.intellij.util.xml.DomElement element, String name) {
    var description = element.getGenericInfo().getAttributeChildDescription(name);
    return description == null ? null : description.getDomAttributeValue(element).getStringValue();
  }

  private int pharList(List<String> files) {
    var fs = com.intellij.openapi.vfs.VirtualFileManager.getInstance().getFileSystem("phar");
    int code = files.isEmpty() ? 2 : 0;
    for (String file : files) {
      var root = fs == null ? null : fs.findFileByPath(Path.of(file).toAbsolutePath().normalize().toString());
      if (root == null || !root.isValid()) { out.println("not a phar archive: " + file); code = 1; continue; }
      out.println(root.getName() + ":");
      Deque<com.intellij.openapi.vfs.VirtualFile> queue = new ArrayDeque<>(List.of(root.getChildren()));
      while (!queue.isEmpty()) {
        var entry = queue.poll();
        out.println("  " + entry.getPath().substring(root.getPath().length() + 1) + (entry.isDirectory() ? "/" : " (" + entry.getLength() + " bytes)"));
        if (entry.isDirectory()) { List<com.intellij.openapi.vfs.VirtualFile> children = Arrays.asList(entry.getChildren()); Collections.reverse(children); children.forEach(queue::push); }
      }
    }
    return code;
  }

  /** validate-debugger [--port N] [-d KEY=VALUE]...: serves a folder with the local PHP's built-in web server (with the -d options) on a free loopback port and runs the project's debugger validation against it; --port sets the project's Xdebug debug port setting (the port the debugger listens on). */
  private int validateDebugger(List<String> args) {
    try { return validateDebugger(args, new ArrayList<>(List.of(System.getProperty("php.binary", "php")))); }
    catch (Exception e) { out.println("validation failed: " + e); return 1; }
  }

  private int validateDebugger(List<String> args, List<String> command) throws Exception {
    for (int i = 0; i + 1 < args.size(); i += 2) {
      if (args.get(i).equals("--port")) { if (!DebugHost.setXdebugPort(project, args.get(i + 1), out)) return 2; }
      else command.addAll(List.of(args.get(i), args.get(i + 1)));
    }
    Path root = java.nio.file.Files.createTempDirectory("debugger-validation");
    int port;
    try (var socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) { port = socket.getLocalPort(); }
    command.addAll(List.of("-S", "127.0.0.1:" + port, "-t", root.toString()));
    Process php = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      for (int i = 0; i < 100 && !isListening(port); i++) Thread.sleep(50);
      var dir = com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root);
      List<com.jetbrains.php.config.PhpInfoValidationMessage> messages = new ArrayList<>();
      java.awt.EventQueue.invokeAndWait(() -> messages.addAll(new com.jetbrains.php.debug.validation.PhpLocalWebServerValidator(project, "http://127.0.0.1:" + port).validate(dir, new javax.swing.JPanel())));
      messages.forEach(m -> out.println(m.getType() + ": " + m.getText().replaceAll("<[^>]*>", "")));
      return messages.stream().anyMatch(m -> m.getType() != com.jetbrains.php.config.PhpInfoValidationMessage.MessageType.INFO) ? 1 : 0;
    }
    finally {
      php.destroy();
    }
  }

  private static boolean isListening(int port) {
    try (var ignored = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port)) { return true; }
    catch (java.io.IOException e) { return false; }
  }

  /** profile FILE...: opens Xdebug profiler snapshots the way the profiler's action does and prints the call tree and the hot spots. */
  private int profile(List<String> files) {
    var vfs = files.stream().map(f -> com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(f).toAbsolutePath().toString()))
      .filter(Objects::nonNull).toArray(com.intellij.openapi.vfs.VirtualFile[]::new);
    com.jetbrains.php.profiler.xdebug.XdebugAnalyzeProfilerSnapshotAction.processFiles(project, vfs);
    var opened = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getSelectedFile();
    var model = opened == null ? null : com.jetbrains.php.profiler.xdebug.model2.XModel.find(opened);
    if (model == null) { out.println("no snapshot was opened"); return 1; }
    out.println("call tree (cumulative/own time in microseconds, calls):");
    Deque<Object[]> stack = new ArrayDeque<>();
    model.myXModelStorage.myTreeRoots.forEach(root -> stack.push(new Object[]{root, 0}));
    while (!stack.isEmpty()) {
      Object[] top = stack.pop();
      var call = (com.jetbrains.php.profiler.xdebug.model2.XCall)top[0];
      out.println("  ".repeat((Integer)top[1] + 1) + call.getCallable().myFunctionName + " " + call.getCumulativeTime() + "/" + call.getOwnTime() + " x" + call.getInvocationCount());
      var children = new ArrayList<>(call.getChildren(model));
      Collections.reverse(children);
      children.forEach(child -> stack.push(new Object[]{child, (Integer)top[1] + 1}));
    }
    out.println("hot spots (own time, cumulative time, calls):");
    model.myXModelStatistics.getStatisticsMap().keySet().stream().sorted(Comparator.comparingLong(model::getOwnTime).reversed()).limit(10)
      .forEach(c -> out.println("  " + c.myFunctionName + " " + model.getOwnTime(c) + " " + model.getCumulativeTime(c) + " x" + model.getInvocationCount(c)));
    return 0;
  }

  /** type FILE LINE:COL TEXT: types the text at the caret as the editor does (the registered typed handlers around each character; "<BS>" presses Backspace through the backspace handlers) and prints the file and the caret. */
  private int type(List<String> args) {
    if (args.size() != 3) { out.println("usage: type FILE LINE:COL TEXT"); return 2; }
    var vf = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    var file = vf == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(vf);
    if (file == null) { out.println("cannot open " + args.get(0)); return 1; }
    var documents = com.intellij.psi.PsiDocumentManager.getInstance(project);
    var document = documents.getDocument(file);
    var editor = com.intellij.openapi.editor.EditorFactory.getInstance().createEditor(document, project, vf);
    try {
      String[] lc = args.get(1).split(":");
      editor.getCaretModel().moveToOffset(document.getLineStartOffset(Integer.parseInt(lc[0]) - 1) + Integer.parseInt(lc[1]) - 1);
      for (String rest = args.get(2); !rest.isEmpty(); ) {
        file = documents.getPsiFile(document);
        ((com.intellij.openapi.editor.ex.EditorEx)editor).setHighlighter(com.intellij.ide.highlighter.HighlighterFactory.createHighlighter(project, vf));
        if (rest.startsWith("<BS>")) {
          rest = rest.substring(4);
          int offset = editor.getCaretModel().getOffset();
          if (offset == 0) continue;
          char c = document.getCharsSequence().charAt(offset - 1);
          for (var delegate : com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate.EP_NAME.getExtensionList()) delegate.beforeCharDeleted(c, file, editor);
          document.deleteString(offset - 1, offset);
          editor.getCaretModel().moveToOffset(offset - 1);
          for (var delegate : com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate.EP_NAME.getExtensionList()) if (delegate.charDeleted(c, file, editor)) break;
        }
        else {
          char c = rest.charAt(0);
          rest = rest.substring(1);
          var result = com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.CONTINUE;
          for (var delegate : com.intellij.codeInsight.editorActions.TypedHandlerDelegate.EP_NAME.getExtensionList()) {
            result = delegate.beforeCharTyped(c, project, editor, file, file.getFileType());
            if (result != com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.CONTINUE) break;
          }
          if (result != com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.STOP) {
            com.intellij.codeInsight.editorActions.TypedHandler.type(editor, file, c);
            documents.commitDocument(document);
            for (var delegate : com.intellij.codeInsight.editorActions.TypedHandlerDelegate.EP_NAME.getExtensionList()) {
              if (delegate.charTyped(c, project, editor, documents.getPsiFile(document)) == com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.STOP) break;
            }
          }
        }
        documents.commitDocument(document);
      }
      out.print(document.getText());
      out.println("caret at " + (editor.getCaretModel().getLogicalPosition().line + 1) + ":" + (editor.getCaretModel().getLogicalPosition().column + 1));
      return 0;
    }
    finally {
      com.intellij.openapi.editor.EditorFactory.getInstance().releaseEditor(editor);
    }
  }

  /** startup [ACTION]: runs the registered post-startup activities on the project folder as opening it in the IDE does and prints the notifications they post
   * (such as a framework detected in the project); performs each notification's action named ACTION, its dialog answered with OK. */
  private int startup(List<String> args) {
    List<com.intellij.notification.Notification> posted = Collections.synchronizedList(new ArrayList<>());
    project.getMessageBus().connect().subscribe(com.intellij.notification.Notifications.TOPIC, posted::add);
    application.getMessageBus().connect().subscribe(com.intellij.notification.Notifications.TOPIC, posted::add);
    // Unlike the IDE, which runs the background activities later on a pooled thread, every
    // activity here runs in turn on this thread.
    var activities = new ArrayList<>(com.intellij.openapi.startup.StartupActivity.POST_STARTUP_ACTIVITY.getExtensionList());
    activities.addAll(com.intellij.openapi.startup.StartupActivity.BACKGROUND_POST_STARTUP_ACTIVITY.getExtensionList());
    for (var activity : activities) {
      try { activity.runActivity(project); }
      catch (RuntimeException | LinkageError e) { out.println(activity.getClass().getName() + " stopped: " + e); }
    }
    long until = System.currentTimeMillis() + Long.getLong("startup.wait", 2000);
    while (System.currentTimeMillis() < until) {
      try { Thread.sleep(50); } catch (InterruptedException e) { break; }
    }
    // what performing an action posts is printed too (and counted)
    for (int i = 0; i < posted.size(); i++) {
      var n = posted.get(i);
      out.println(n.getTitle() + ": " + n.getContent() + " " + n.getActions());
      for (var action : n.getActions()) if (args.contains(action.getTemplatePresentation().getText())) click(action);
    }
    out.println(posted.size() + " notification(s)");
    return 0;
  }

  /** Performs the action as a click on it does; a dialog that it opens is answered with OK. */
  private void click(com.intellij.openapi.actionSystem.AnAction action) {
    com.intellij.openapi.ui.DialogWrapper.setScreenlessUser(dialog -> {
      try { java.awt.EventQueue.invokeAndWait(() -> dialog.getOKAction().actionPerformed(null)); }
      catch (Exception e) { out.println("cannot answer the dialog: " + e); }
    });
    try {
      // This context answers only the project and gives null for any other key, where a click in
      // the IDE supplies its component's data.
      com.intellij.openapi.actionSystem.DataContext context = dataId -> com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId) ? project : null;
      java.awt.EventQueue.invokeAndWait(() -> action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext("Notification", null, context)));
      out.println("performed " + action);
    }
    catch (Exception e) {
      if (refusedByLicence(e)) throw new IllegalStateException(e);  // the run stops at the check, as any command that reaches it
      out.println(action + " failed: " + e);
    }
    finally { com.intellij.openapi.ui.DialogWrapper.setScreenlessUser(null); }
  }

  /** todo FILE: lists the TODO items of the file's comments as the TODO view finds them (through the registered index pattern builders). */
  /** injections FILE: runs every registered multi-host injector on the file's hosts and prints each injected language with its pieces. */
  private int injections(List<String> args) {
    if (args.size() != 1) { out.println("usage: injections FILE"); return 2; }
    var vf = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    var psi = vf == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(vf);
    if (psi == null) { out.println("cannot open " + args.get(0)); return 1; }
    var injectors = com.intellij.openapi.extensions.ExtensionPointName.<com.intellij.lang.injection.MultiHostInjector>create("com.intellij.multiHostInjector").getExtensionList();
    String text = psi.getText();
    int[] count = {0};
    var registrar = new com.intellij.lang.injection.MultiHostRegistrar() {
      @Override public com.intellij.lang.injection.MultiHostRegistrar startInjecting(com.intellij.lang.Language language) { out.println(language.getID() + ":"); count[0]++; return this; }
      @Override public com.intellij.lang.injection.MultiHostRegistrar addPlace(String prefix, String suffix, com.intellij.psi.PsiLanguageInjectionHost host, com.intellij.openapi.util.TextRange range) {
        int start = host.getTextRange().getStartOffset() + range.getStartOffset(), lineStart = text.lastIndexOf('\n', start - 1) + 1;
        out.println("  " + (text.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1) + ":" + (start - lineStart + 1) + " '" + Objects.toString(prefix, "") + "' + '" + range.substring(host.getText()) + "' + '" + Objects.toString(suffix, "") + "'");
        return this;
      }
      @Override public void doneInjecting() { }
    };
    psi.accept(new com.intellij.psi.PsiRecursiveElementWalkingVisitor() {
      @Override public void visitElement(com.intellij.psi.PsiElement element) {
        for (var injector : injectors) if (injector.elementsToInjectIn().stream().anyMatch(c -> c.isInstance(element))) injector.getLanguagesToInject(registrar, element);
        super.visitElement(element);
      }
    });
    out.println(count[0] + " injection(s)");
    return 0;
  }

  private int todo(List<String> args) {
    if (args.size() != 1) { out.println("usage: todo FILE"); return 2; }
    var vf = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    var psi = vf == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(vf);
    if (psi == null) { out.println("cannot open " + args.get(0)); return 1; }
    String text = psi.getViewProvider().getContents().toString();
    var items = com.intellij.psi.search.PsiTodoSearchHelper.getInstance(project).findTodoItems(psi);
    for (var item : items) {
      int start = item.getTextRange().getStartOffset(), lineStart = text.lastIndexOf('\n', start - 1) + 1;
      out.println((text.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1) + ":" + (start - lineStart + 1) + " " + item.getTextRange().substring(text));
    }
    out.println(items.length + " TODO item(s)");
    return 0;
  }

  /** goto FILE OFFSET: resolves the reference at the offset the way go to declaration does and prints its target as file:line:column and text. */
  private int gotoDeclaration(List<String> args) {
    if (args.size() != 2) { out.println("usage: goto FILE OFFSET"); return 2; }
    var vf = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(args.get(0)).toAbsolutePath().normalize().toString());
    var psi = vf == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(vf);
    if (psi == null) { out.println("cannot open " + args.get(0)); return 1; }
    int offset = Integer.parseInt(args.get(1));
    // as the IDE does, the registered go-to-declaration handlers are asked first, then the references
    for (var handler : com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler.EP_NAME.getExtensionList()) {
      var targets = handler.getGotoDeclarationTargets(psi.findElementAt(offset), offset, null);
      if (targets != null && targets.length > 0) { printTarget(targets[0]); return 0; }
    }
    for (var element = psi.findElementAt(offset); element != null && !(element instanceof com.intellij.psi.PsiFile); element = element.getParent()) {
      int inElement = offset - element.getTextRange().getStartOffset();
      var refs = new ArrayList<>(List.of(element.getReferences()));
      if (element.getReference() != null) refs.add(0, element.getReference());
      String unresolved = null;
      for (var ref : refs) {
        if (!ref.getRangeInElement().containsOffset(inElement)) continue;
        var targets = EditorHost.targets(ref);
        // as the editor does with several references at one place, the first that resolves is followed (each of its targets)
        if (targets.isEmpty()) { if (unresolved == null) unresolved = ref.getCanonicalText(); continue; }
        if (targets.get(0) instanceof com.intellij.psi.PsiDirectory directory) { out.println(directory.getVirtualFile().getPath()); return 0; }
        targets.forEach(this::printTarget);
        return 0;
      }
      if (unresolved != null) { out.println("cannot resolve " + unresolved); return 1; }
    }
    out.println("no reference at " + offset);
    return 1;
  }

  private void printTarget(com.intellij.psi.PsiElement target) {
    String text = target.getContainingFile().getText();
    int start = target.getTextRange().getStartOffset(), lineStart = text.lastIndexOf('\n', start - 1) + 1;
    // the text where the editor goes (an element with no text of its own, such as a class alias, shows the text of its range)
    out.println(target.getContainingFile().getName() + ":" + (text.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1) + ":" + (start - lineStart + 1) + ": " + target.getTextRange().substring(text));
  }

  /** highlight FILE...: opens each file through its registered file type, prints each token's range, type and highlighting keys, then each syntax error with its line and column. */
  private int highlight(List<String> files) {
    int code = files.isEmpty() ? 2 : 0;
    for (String file : files) {
      var vf = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(Path.of(file).toAbsolutePath().normalize().toString());
      if (vf == null) { out.println("no such file: " + file); code = 1; continue; }
      String text;
      // The bytes are always decoded as UTF-8, whatever the file's charset; the IDE decodes a file
      // by its own charset.
      try { text = new String(vf.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8); } catch (java.io.IOException e) { out.println("cannot read " + file + ": " + e.getMessage()); code = 1; continue; }
      out.println(file + " (" + com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFile(vf).getName() + "):");
      var highlighter = com.intellij.ide.highlighter.HighlighterFactory.createHighlighter(project, vf);
      highlighter.setText(text);
      for (var it = highlighter.createIterator(0); !it.atEnd(); it.advance()) {
        out.println("  " + it.getStart() + "-" + it.getEnd() + " " + it.getTokenType() + " " + Arrays.toString(it.getTextAttributesKeys()));
      }
      var psi = com.intellij.psi.PsiManager.getInstance(project).findFile(vf);
      if (psi == null) continue;
      psi.accept(new com.intellij.psi.PsiRecursiveElementWalkingVisitor() {
        @Override public void visitElement(@org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement element) {
          // the files injected into a host are shown with the highlighter of their language, at their offsets in the host file
          var injections = com.intellij.lang.injection.InjectedLanguageManager.getInstance(project);
          var injected = injections.getInjectedPsiFiles(element);
          if (injected != null) for (var pair : injected) {
            var lexer = com.intellij.openapi.fileTypes.SyntaxHighlighterFactory.getSyntaxHighlighter(pair.first.getLanguage(), project, vf);
            out.println("  injected " + pair.first.getLanguage().getID() + ":");
            var tokens = lexer.getHighlightingLexer();
            // the tokens of the prefixes and suffixes that the injector adds stand on no text of the file
            var added = injections.getNonEditableFragments(injections.getInjectedDocument((com.intellij.psi.PsiFile)pair.first));
            for (tokens.start(pair.first.getText()); tokens.getTokenType() != null; tokens.advance()) {
              var token = new com.intellij.openapi.util.TextRange(tokens.getTokenStart(), tokens.getTokenEnd());
              if (added.stream().anyMatch(range -> range.contains(token))) continue;
              out.println("    " + injections.injectedToHost(pair.first, tokens.getTokenStart()) + "-" + injections.injectedToHost(pair.first, tokens.getTokenEnd()) + " "
                          + tokens.getTokenType() + " " + Arrays.toString(lexer.getTokenHighlights(tokens.getTokenType())));
            }
          }
          if (element instanceof com.intellij.psi.PsiErrorElement error) {
            int offset = error.getTextRange().getStartOffset(), lineStart = text.lastIndexOf('\n', offset - 1) + 1;
            out.println("  error at " + (text.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1) + ":" + (offset - lineStart + 1) + ": " + error.getErrorDescription());
          }
          super.visitElement(element);
        }
      });
    }
    return code;
  }

  /** rd-server [PORT]: serves the rd protocol's models on a loopback port (default: setting rd.port; 0 takes a free one) until a thin client is done. */
  private int rdServer(List<String> args) {
    return new RdBackendHost(out, RdLoopbackProtocol.portSetting(args)).serve(Long.getLong("rd.timeout", 30000));
  }

  /** rd-client [PORT]: the thin client's side: connects on loopback, prints the models it receives and what it sets on them. */
  private int rdClient(List<String> args) {
    return new ThinClient(out, RdLoopbackProtocol.portSetting(args)).run(Long.getLong("rd.connectTimeout", 3000), Long.getLong("rd.timeout", 30000));
  }

  /** cwm-host [PORT] [--decline NAME] [--grant NAME=file:EDIT,terminal:TYPE,run:RUN] [--open FILE:LINE] [--run NAME=COMMAND] [--guests N] [--controller NAME]: hosts the project folder as the remote-development backend (join requests, sessions, permissions). */
  private int cwmHost(List<String> args) {
    boolean portGiven = !args.isEmpty() && !args.get(0).startsWith("--");
    CwmSessionHost host;
    try { host = new CwmSessionHost(out, project, RdLoopbackProtocol.portSetting(portGiven ? args : List.of()), portGiven ? args.subList(1, args.size()) : args); }
    catch (IllegalArgumentException e) { out.println("cwm-host: " + e.getMessage()); return 2; }
    return host.serve(Long.getLong("rd.timeout", 30000));
  }

  /** cwm-guest PORT NAME [STEP]...: joins the hosted project as a guest and runs the steps (open:PATH edit:PATH:LINE:TEXT follow terminal:CMD forward:PORT run:NAME). */
  private int cwmGuest(List<String> args) {
    if (args.size() < 2) { out.println("usage: cwm-guest PORT NAME [STEP]..."); return 2; }
    return new ThinClient(out, Integer.parseInt(args.get(0))).guest(args.get(1), args.subList(2, args.size()), Long.getLong("rd.connectTimeout", 3000), Long.getLong("rd.timeout", 30000));
  }

  /** Creates every class the descriptors register and prints how many of each kind; fails naming each class that could not be created. */
  private int load() {
    PluginDescriptorRegistry registry = PluginDescriptorRegistry.getInstance();
    Map<String, int[]> counts = new TreeMap<>();
    List<String> failures = new ArrayList<>();
    registry.getExtensions().forEach((name, declarations) -> {
      PluginDescriptorRegistry.ExtensionPointDeclaration point = registry.getExtensionPoint(name);
      for (Declaration declaration : declarations) {
        ComponentManager area = point != null && "IDEA_PROJECT".equals(point.area()) ? project : application;
        create("extension " + name, String.valueOf(ExtensionPointImpl.implementationClassName(declaration)), counts, failures, () -> {
          if (point == null) throw new IllegalStateException("extension point " + name + " is not declared");
          Object extension = ExtensionPointImpl.createExtension(declaration, area);
          String implementation = ExtensionPointImpl.implementationClassName(declaration);
          if (point.beanClass() != null && implementation != null) {
            Class.forName(implementation, true, declaration.plugin().getPluginClassLoader());
          }
          return extension;
        });
      }
    });
    for (Declaration declaration : registry.getServices()) {
      boolean projectLevel = declaration.name().endsWith("projectService");
      String service = Objects.requireNonNullElse(declaration.get("serviceInterface"), declaration.get("serviceImplementation"));
      create(projectLevel ? "project service" : "application service", service, counts, failures,
             () -> (projectLevel ? project : application).getService(Class.forName(service, true, declaration.plugin().getPluginClassLoader())));
    }
    for (Declaration declaration : registry.getActions()) {
      create(declaration.kind(), declaration.name(), counts, failures, () -> ActionManager.getInstance().getAction(declaration.name()));
    }
    for (Declaration declaration : registry.getListeners()) {
      ComponentManager area = declaration.kind().equals("projectListeners") ? project : application;
      create(declaration.kind().equals("projectListeners") ? "project listener" : "application listener", declaration.get("class"), counts, failures,
             () -> area.instantiateClass(declaration.get("class"), declaration.plugin()));
    }
    counts.forEach((kind, count) -> out.println(kind + ": " + count[1] + " of " + count[0] + " created"));
    failures.forEach(failure -> out.println("FAILED " + failure));
    return failures.isEmpty() ? 0 : 1;
  }

  private interface Creation { Object create() throws Exception; }

  private static void create(String kind, String name, Map<String, int[]> counts, List<String> failures, Creation creation) {
    int[] count = counts.computeIfAbsent(kind, k -> new int[2]);
    count[0]++;
    try {
      if (creation.create() == null) throw new IllegalStateException("nothing was created");
      count[1]++;
    }
    catch (Throwable e) {
      if (refusedByLicence(e)) {
        counts.computeIfAbsent("refused by the licence check", k -> new int[2])[0]++;
        return;
      }
      failures.add(kind + " " + name + ": " + e);
    }
  }

  /** Whether the failure comes from the platform's edition (licence) check, which stays in force. */
  private static boolean refusedByLicence(Throwable e) { return refusedByLicence(e, 0); }

  private static boolean refusedByLicence(Throwable e, int depth) {
    if (depth > 5) return false;
    for (Throwable t = e; t != null; t = t.getCause()) {
      for (StackTraceElement frame : t.getStackTrace()) {
        if (frame.getClassName().equals("com.intellij.ultimate.PluginVerifier")) return true;
      }
      String message = String.valueOf(t.getMessage());
      if (message.contains("needs a licensed edition")) return true;
      int at = message.indexOf("Could not initialize class ");
      if (at >= 0) {
        // a class whose static initializer failed before: initializing it again reports the first failure
        String name = message.substring(at + "Could not initialize class ".length()).split("[\\s\\]]")[0];
        try {
          Class.forName(name, true, HostExample.class.getClassLoader());
        }
        catch (Throwable again) {
          if (refusedByLicence(again.getCause() != null ? again.getCause() : again, depth + 1)) return true;
        }
      }
    }
    return false;
  }
}

/*
 * Models one frame of a PHP debugger stack. The constructor maps the remote script path through
 * the debug process's path mapper to a local source position, and remaps it to a template when a
 * template path mapper applies. That position drives navigation and decides whether the frame
 * label is drawn in regular or gray text. Expanding the frame makes computeChildren report any
 * path, file or project problem, add an empty child batch, then defer to the subclass's
 * computeVariables. The subclass creates the evaluator lazily, only for the top frame, and it is
 * cached under a lock.
 */
package com.jetbrains.php.debug.common;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.template.PhpTemplateLanguagePathMapper;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.text.MessageFormat;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class PhpStackFrame<S extends PhpDebugConnection> extends XStackFrame {
  private static final Logger LOG = Logger.getInstance(PhpStackFrame.class);

  /**
   * Guards the lazy creation of myEvaluator, so concurrent getEvaluator calls build at most one
   * evaluator.
   */
  private final Object myLock = new Object();

  /**
   * All variables.
   */
  public static final String GET_VARIABLES_EXPR = "array(" +
                                                  "\"this\"=>(isset($this) ? array(\"this\"=>$this) : null)," +
                                                  "\"vars\"=>get_defined_vars(),\"globals\"=>$GLOBALS" +
                                                  ")";

  /**
   * Keys of the PHP array built by GET_VARIABLES_EXPR, under which the frame's local variables and
   * $GLOBALS come back.
   */
  protected static final String VAR_GROUP_VARS = "vars";
  public static final String VAR_GROUP_GLOBALS = "globals";

  @NotNull
  private final PhpDebugProcess<S> myDebugProcess;
  /**
   * Handed to each debug-process failure handler in computeChildren.
   */
  private final Runnable myReloader;
  private final String myRemoteFilePath;
  private final int myLineNumber;
  private final String myFunctionName;
  /**
   * Stack size and depth together give the frame's position counted from the bottom of the stack
   * in getEqualityObject.
   */
  private final int myStackSize;
  private final int myDepth;
  /**
   * Stays null when there is no path mapper or the remote path has no local file;
   * customizePresentation then grays the frame.
   */
  private XSourcePosition mySourcePosition;

  protected final PhpDebugRuntimeEnvironment myRuntimeEnvironment;

  public static final String VAR_THIS = "this";
  public static final String GLOBALS = "GLOBALS";
  private XDebuggerEvaluator myEvaluator;

  public PhpStackFrame(@NotNull final PhpDebugProcess<S> debugProcess, @NotNull final Runnable reloader,
                       @NotNull String remoteFilePath,  int lineNumber, @NotNull String functionName,
                       int stackSize, int frameDepth) {
    super();
    myDebugProcess = debugProcess;
    myReloader = reloader;
    myRemoteFilePath = remoteFilePath;
    myLineNumber = lineNumber;
    myFunctionName = functionName;
    myStackSize = stackSize;
    myDepth = frameDepth;

    final PhpPathMapper pathMapper = getDebugProcess().getPathMapper();
    if (pathMapper == null) {
      mySourcePosition = null;
    }
    else {
      final VirtualFile file = pathMapper.getLocalFile(remoteFilePath);
      if (file != null) {
        // Creating a position reads the virtual file, so it runs inside a read action as the
        // platform requires.
        mySourcePosition = ReadAction.compute(() -> XDebuggerUtil.getInstance().createPosition(file, lineNumber));
        final Project project = myDebugProcess.getSession().getProject();
        final PhpTemplateLanguagePathMapper phpTemplatePathMapper = PhpTemplateLanguagePathMapper.getInstance(file, project);
        if (phpTemplatePathMapper != null) {
          // Replaces the PHP-file position with the matching position in the template source.
          mySourcePosition = phpTemplatePathMapper.mapToTemplate(mySourcePosition, project, pathMapper);
        }
      } else {
        mySourcePosition = null;
      }
    }

    myRuntimeEnvironment = new PhpDebugRuntimeEnvironment();
  }

  @NotNull
  public final PhpDebugProcess<S> getDebugProcess() {
      return myDebugProcess;
  }

  @Override
  public Object getEqualityObject() {
    // Counting from the bottom keeps a frame equal to itself across steps. For example, with
    // stackSize 5 and depth 0 the index is 4; after a call pushes a frame, stackSize 6 and depth 1
    // still give 4.
    return Trinity.create(myStackSize - (myDepth + 1), myRemoteFilePath, myFunctionName);
  }

  @Override
  public final XSourcePosition getSourcePosition() {
    return mySourcePosition;
  }

  @Override
  public final void computeChildren(@NotNull XCompositeNode node) {
    final PhpPathMapper pathMapper = getDebugProcess().getPathMapper();
    if (pathMapper == null) {
      // Each failure branch hands the node and reloader to the debug process, which decides how to
      // report the problem.
      myDebugProcess.onCannotFindPathMapper(node, myReloader);
    }
    else {
      final String localPath = pathMapper.getLocalPath(myRemoteFilePath);
      if (localPath == null) {
        myDebugProcess.onCannotFindLocalPath(node, myRemoteFilePath, myReloader);
      } else {
        final VirtualFile file = pathMapper.getLocalFile(myRemoteFilePath);
        if (file == null) {
          myDebugProcess.onCannotFindLocalFile(node, myRemoteFilePath, localPath, myReloader);
        }
        else {
          final Project project = myDebugProcess.getSession().getProject();
          // A file outside the project is reported, but there is no else, so the file-type check
          // below still runs.
          if (!GlobalSearchScope.allScope(project).contains(file)) {
            myDebugProcess.onScriptOutsideProject(node, myRemoteFilePath, file, myReloader);
          }
          final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          // A file whose type is not a language file type gets a warning message on the node
          // instead of the source-position error.
          if (psiFile != null && !(psiFile.getFileType() instanceof LanguageFileType)) {
            String message = PhpBundle.message("debug.process.cant.compute.source.position", file.getName());
            Icon icon = UIUtil.getBalloonWarningIcon();
            node.setMessage(message, icon, SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
          }
        }
      }
    }
    // The empty batch is marked not-last, so computeVariables can still add the real children
    // afterwards.
    node.addChildren(XValueChildrenList.EMPTY, false);

    computeVariables(node);
  }

  @Override
  public final void customizePresentation(@NotNull final ColoredTextContainer component) {
    // Frames without a local source position are drawn gray, including the italic function part.
    final SimpleTextAttributes textAttr =
      getSourcePosition() != null ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES;
    final SimpleTextAttributes italicTextAttr =
      getSourcePosition() != null ? SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES : SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES;

    final String fileName = PathUtil.getFileName(myRemoteFilePath);
    component.append(fileName, textAttr);
    @NlsSafe final String lineNumber = MessageFormat.format(":{0}", String.valueOf(myLineNumber + 1));
    component.append(lineNumber, textAttr);
    component.setIcon(AllIcons.Debugger.Frame);
    // The function part is added only when a name is present, giving for example "index.php:10,
    // foo()".
    if (StringUtil.isNotEmpty(myFunctionName)) {
      component.append(",", textAttr);
      @NlsSafe final String functionText = MessageFormat.format(" {0}()", myFunctionName);
      component.append(functionText, italicTextAttr);
    }
  }

  @Override
  public final XDebuggerEvaluator getEvaluator() {
    // Only the top frame (depth 0) supports evaluation; deeper frames return null.
    if (getDepth() > 0) {
      return null;
    }
    synchronized (myLock) {
      if (myEvaluator == null) {
        myEvaluator = createEvaluator();
      }
      return myEvaluator;
    }
  }

  @NotNull
  protected abstract XDebuggerEvaluator createEvaluator();

  public final int getDepth() {
    return myDepth;
  }

  protected abstract void computeVariables(@NotNull XCompositeNode node);

  public PhpDebugRuntimeEnvironment getRuntimeEnvironment() {
    return myRuntimeEnvironment;
  }

  protected boolean isHideEmptySuperGlobals() {
    Project project = getDebugProcess().getSession().getProject();
    PhpProjectDebugConfiguration configuration = PhpProjectDebugConfiguration.getInstance(project);
    PhpProjectDebugConfiguration.State state = configuration.getState();
    // Reads the project-level debug setting on each call, so a changed setting applies on the next
    // variable listing.
    return state.isHideEmptySuperglobals();
  }

  protected static boolean isSuperGlobal(@NotNull String variableName) {
    // Superglobals other than GLOBALS itself.
    return PhpLangUtil.isSuperGlobal(variableName) && !"GLOBALS".equals(variableName);
  }

  protected static boolean isVar(@NotNull String variableName) {
    // A plain variable is one that is not a superglobal, not a superglobal alias and not "this".
    return !PhpLangUtil.isSuperGlobal(variableName) && !PhpLangUtil.isSuperGlobalAlias(variableName) && !PhpLangUtil.equalsVariableNames("this", variableName);
  }

  protected static boolean isEvalCache(@NotNull String variableName) {
    // Names must come without the leading "$"; otherwise an error is logged with the name.
    LOG.assertTrue(!StringUtil.startsWith(variableName, "$"), variableName);
    return PhpLangUtil.equalsVariableNames("IDE_EVAL_CACHE", variableName);
  }

  public final String getFunctionName() {
    return myFunctionName;
  }
}

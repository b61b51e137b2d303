/*
 * Defines the PHP line breakpoint type: which files and lines accept a breakpoint, how to find one
 * in the project's breakpoint manager, and which extra popup actions a breakpoint offers. Template
 * files always accept a breakpoint. PHP files and PHP scratch files accept one only where a PHP
 * token sits on the line and no vetoed function name does. Popup actions come from the running PHP
 * debug process when there is one.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;
import com.jetbrains.php.debug.template.PhpTemplateLanguagePathMapper;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.run.PhpRunUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLineBreakpointType extends PhpLineBreakpointTypeBase<XBreakpointProperties> {

  @NotNull
  public static PhpLineBreakpointType getInstance() {
    // Looks the registered extension up by class and fails, instead of returning null, if it is
    // not registered.
    return EXTENSION_POINT_NAME.findExtensionOrFail(PhpLineBreakpointType.class);
  }

  @Nullable
  public static XLineBreakpoint<XBreakpointProperties> findBreakpointAtLine(@NotNull Project project,
                                                                            @NotNull VirtualFile file,
                                                                            int line) {
    // The breakpoint manager lookup runs inside a read action, so callers need not already hold
    // read access.
    return ReadAction.compute(() -> {
      XBreakpointManager breakpointManager = XDebuggerManager.getInstance(project).getBreakpointManager();
      return breakpointManager.findBreakpointAtLine(getInstance(), file, line);
    });
  }

  /**
   * A directly constructed instance; getInstance asks the extension point instead.
   */
  public static final PhpLineBreakpointType INSTANCE = new PhpLineBreakpointType();

  protected PhpLineBreakpointType() {
    // The id "php" identifies stored breakpoints of this type, and the provider supplies the
    // editors used for breakpoint expressions.
    super("php", PhpBundle.message("debug.php.line.breakpoint.title"), new PhpDebuggerEditorsProvider());
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    // Template files skip the PSI check; their positions are mapped to PHP only at registration.
    if (PhpTemplateLanguagePathMapper.isTemplateFile(file)) {
      return true;
    }
    if (!FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE) &&
        !PhpRunUtil.isPhpScratch(project, file)) {
      return false;
    }
    // Names of functions that are not members of anonymous classes, interfaces or traits prohibit a breakpoint on the line
    PsiElement psiElement = findPhpPsiElementByCondition(file, line, project,
                                                         element -> true,
                                                         element -> isFunctionDeclaration(element) &&
                                                                    !isMethodOfAnonymousClass((Function)element.getParent()) &&
                                                                    !isMethodInInterface((Function)element.getParent()) &&
                                                                    !isMethodInTrait((Function)element.getParent()));
    // Any non-whitespace, non-comment token inside a PHP element accepts the line. A vetoed name
    // token clears the result, so a line like "function foo() {" is rejected. "public function
    // bar();" inside an interface is allowed, because methods of interfaces are exempt.
    return psiElement != null;
  }

  @Override
  public String getBreakpointsDialogHelpTopic() {
    return "reference.dialogs.breakpoints";
  }

  @Override
  public List<? extends AnAction> getAdditionalPopupMenuActions(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint,
                                                                @Nullable XDebugSession session) {
    XSourcePosition sourcePosition = breakpoint.getSourcePosition();

    // Falls back to the default actions when there is no session, no source position, or the
    // session's process is not a PHP debug process.
    if (session != null && sourcePosition != null) {
      XDebugProcess debugProcess = session.getDebugProcess();
      if (debugProcess instanceof PhpDebugProcess) {
        return ((PhpDebugProcess)debugProcess).getAdditionalBreakpointPopupMenuActions(breakpoint);
      }
    }
    return super.getAdditionalPopupMenuActions(breakpoint, session);
  }
}

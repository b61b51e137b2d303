/*
 * Supplies the PHP debugger's expression editors: they use the PHP file type, parse the typed text
 * as a PHP expression fragment bound to a context element, and hand inline value display to the
 * PHP inline helper. Static helpers turn a debugger source position into that context element and
 * read a per-file console flag.
 */
package com.jetbrains.php.debug;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.InlineDebuggerHelper;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProviderBase;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebuggerEditorsProvider extends XDebuggerEditorsProviderBase {

  /**
   * User-data key that marks a virtual file as an interactive console; isInteractiveConsole reads
   * it.
   */
  public static final Key<Boolean> PHP_INTERACTIVE_CONSOLE = Key.create("php-interactive-console");

  @NotNull
  @Override
  public FileType getFileType() {
    return PhpFileType.INSTANCE;
  }

  @Override
  protected PsiFile createExpressionCodeFragment(@NotNull final Project project,
                                                 @NotNull final String text,
                                                 @Nullable final PsiElement context,
                                                 final boolean isPhysical) {
    return PhpPsiElementFactory.createExpressionCodeFragment(project, text, context, true);
  }

  @Nullable
  public static PsiElement getContextElement(@NotNull Project project, @Nullable XSourcePosition debuggerPosition) {
    final VirtualFile contextVirtualFile = debuggerPosition != null ? debuggerPosition.getFile() : null;
    // The -1 offset is only chosen when there is no position, and then the file is null too, so
    // the lookup below never runs with it.
    final int contextOffset = debuggerPosition != null ? debuggerPosition.getOffset() : -1;
    // A file that is no longer valid yields null instead of a context lookup.
    return contextVirtualFile != null && contextVirtualFile.isValid() ?
           XDebuggerUtil.getInstance().findContextElement(contextVirtualFile, contextOffset, project, false) :
           null;
  }

  public static boolean isInteractiveConsole(@NotNull VirtualFile file) {
    final Boolean data = file.getUserData(PHP_INTERACTIVE_CONSOLE);
    // An unset key counts as false, so only files tagged true are consoles.
    return data != null && data;
  }


  @NotNull
  @Override
  public InlineDebuggerHelper getInlineDebuggerHelper() {
    return PhpInlineDebuggerHelper.INSTANCE;
  }
}

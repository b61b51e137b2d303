package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.php.codeInsight.PhpScope;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowImpl;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A PHP file made from a piece of code typed outside any real file (a watch, a console line, a
 * default value): its text is parsed from the given root type, and names in it are looked up from
 * the context element.
 */
public class PhpExpressionCodeFragmentImpl extends PhpFileImpl implements PhpExpressionCodeFragment {
  /**
   * Not final, because setContext can replace it after creation; null means no context element.
   */
  private PsiElement myContext;
  /**
   * Stays null until forceResolveScope sets it.
   */
  private com.intellij.psi.search.GlobalSearchScope myResolveScope;
  private final boolean myPhysical;

  public PhpExpressionCodeFragmentImpl(@NotNull Project project, @NotNull String name, @NotNull CharSequence text,
                                       @Nullable PsiElement context, boolean isPhysical) {
    // The text is held in a LightVirtualFile under the given name and parsed from the
    // CODE_FRAGMENT root.
    this(project, new LightVirtualFile(name, text), PhpElementTypes.CODE_FRAGMENT, context, isPhysical);
  }

  public PhpExpressionCodeFragmentImpl(@NotNull Project project, @NotNull VirtualFile file, @NotNull IElementType contentElementType,
                                       @Nullable PsiElement context, boolean isPhysical) {
    super(new SingleRootFileViewProvider(PsiManager.getInstance(project), file, PhpLanguage.INSTANCE));
    // The root element type comes from the caller, so the same class can parse an expression, a
    // statement list or any other root.
    init(contentElementType, contentElementType);
    myContext = context;
    myPhysical = isPhysical;
  }

  /** Parses the text again from another root type. */
  public void setContentElementType(@NotNull IElementType contentElementType) {
    // Only the root type changes; the context, the forced scope and the physical flag stay as they
    // were.
    init(contentElementType, contentElementType);
  }

  @Override
  public PsiElement getContext() {
    // May be null when the fragment was created without a context element.
    return myContext;
  }

  /** Looks names up from another element from now on. */
  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  /** Resolves names in the given scope only. */
  public void forceResolveScope(@Nullable com.intellij.psi.search.GlobalSearchScope scope) {
    myResolveScope = scope;
  }

  /** The scope set by forceResolveScope, or null to resolve as the context's file does. */
  public @Nullable com.intellij.psi.search.GlobalSearchScope getForcedResolveScope() {
    return myResolveScope;
  }

  @Override
  public boolean isPhysical() {
    // Fixed by the constructor; nothing else in this class changes it.
    return myPhysical;
  }

  /**
   * The scope of elements that have no code of their own to analyse: its control flow holds only
   * the entry and the exit, and there is nothing to clear.
   */
  public static class CodeFragmentEmptyScope implements PhpScope {
    private final String myName;

    public CodeFragmentEmptyScope(@NotNull String name) {
      myName = name;
    }

    @Override
    public @NotNull PhpControlFlow getControlFlow() {
      // Builds a new control flow from EMPTY on each call; nothing is cached.
      return new PhpControlFlowImpl(PhpControlFlowImpl.EMPTY);
    }

    /**
     * Holds no state beyond its name, so there is nothing to drop.
     */
    @Override
    public void clear() {
    }

    @Override
    public String toString() {
      // The name is used only here, for debug output.
      return "EmptyScope(" + myName + ")";
    }
  }
}

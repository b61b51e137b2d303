/*
 * Defines a PHP line breakpoint type that stops on entry to a method or function. It is offered
 * only on lines where a function declaration is found that is not a method of an anonymous class,
 * trait or interface. canPutAt and the nested variant run the same lookup,
 * findPhpPsiElementByCondition with the accept and prohibit predicates, so a line that canPutAt
 * accepts yields the same element later. The single variant that computeVariants returns, not
 * createBreakpointProperties, reads the class FQN and method name from that element's Function.
 */
package com.jetbrains.php.debug.common;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class PhpLineMethodBreakpointType extends PhpLineBreakpointTypeBase<PhpMethodBreakpointProperties> {
  /**
   * getInstance instead returns the object registered on the breakpoint-type extension point, and
   * fails if none is registered.
   */
  public static final PhpLineMethodBreakpointType INSTANCE = new PhpLineMethodBreakpointType();

  /**
   * isUnsupportedElement casts the parent to Function, so isFunctionDeclaration must run first,
   * which the short-circuit && ensures.
   */
  private final Predicate<PsiElement> myAcceptPredicate =
    element -> isFunctionDeclaration(element) && !isUnsupportedElement(element);

  /**
   * Never prohibits anything, so the accept predicate alone decides the lookup.
   */
  private final Predicate<PsiElement> myProhibitPredicate = (e) -> false;

  /**
   * Expects an element whose parent is a Function, as the accept predicate guarantees.
   */
  private boolean isUnsupportedElement(final PsiElement element) {
    final Function fn = (Function)element.getParent();
    return isMethodOfAnonymousClass(fn) || isMethodInTrait(fn) || isMethodInInterface(fn);
  }

  @Nullable
  @Override
  public PhpMethodBreakpointProperties createBreakpointProperties(@NotNull VirtualFile file, int line) {
    // Returns null because this type's properties come from the variant's createProperties, which
    // knows the function at the line.
    return null;
  }

  @Override
  @NotNull
  public Icon getEnabledIcon() {
    return AllIcons.Debugger.Db_method_breakpoint;
  }

  @Override
  @NotNull
  public Icon getDisabledIcon() {
    return AllIcons.Debugger.Db_disabled_method_breakpoint;
  }

  @NotNull
  @Override
  public Icon getSuspendNoneIcon() {
    return AllIcons.Debugger.Db_no_suspend_method_breakpoint;
  }

  @NotNull
  @Override
  public Icon getMutedEnabledIcon() {
    return AllIcons.Debugger.Db_muted_method_breakpoint;
  }

  @NotNull
  @Override
  public Icon getMutedDisabledIcon() {
    return AllIcons.Debugger.Db_muted_disabled_method_breakpoint;
  }

  @NotNull
  @Override
  public Icon getInactiveDependentIcon() {
    return AllIcons.Debugger.Db_dep_method_breakpoint;
  }

  @Nullable
  @Override
  public Icon getPendingIcon() {
    return AllIcons.Debugger.Db_method_breakpoint;
  }

  @Nullable
  @Override
  public PhpMethodBreakpointProperties createProperties() {
    return new PhpMethodBreakpointProperties();
  }

  @NotNull
  public static PhpLineMethodBreakpointType getInstance() {
    return XBreakpointType.EXTENSION_POINT_NAME.findExtensionOrFail(PhpLineMethodBreakpointType.class);
  }

  protected PhpLineMethodBreakpointType() {
    super("php-line-method", PhpBundle.message("debug.php.method.breakpoint.title"), new PhpDebuggerEditorsProvider());
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    // Null means no acceptable function declaration was found on this line.
    final PsiElement targetPhpElement = findPhpPsiElementByCondition(file, line, project, myAcceptPredicate, myProhibitPredicate);
    return targetPhpElement != null;
  }

  public class PhpLineMethodBreakpointVariant extends XLineBreakpointType.XLineBreakpointVariant {
    /**
     * Kept so createProperties can repeat the lookup that canPutAt did for the same file and line.
     */
    Project myProject;
    VirtualFile myFile;
    int myLine;

    public PhpLineMethodBreakpointVariant(Project project, VirtualFile file, int line) {
      super(PhpLineMethodBreakpointType.this);
      myProject = project;
      myFile = file;
      myLine = line;
    }

    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("debugger.method");
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return AllIcons.Debugger.Db_method_breakpoint;
    }

    @Nullable
    @Override
    public TextRange getHighlightRange() {
      return null;
    }

    @Nullable
    @Override
    public PhpMethodBreakpointProperties createProperties() {
      // The assert encodes the precondition that this variant is only used where canPutAt
      // succeeded.
      final PsiElement funcName = findPhpPsiElementByCondition(myFile, myLine, myProject, myAcceptPredicate, myProhibitPredicate);
      assert (funcName != null);
      Function functionPsi = (Function) funcName.getParent();

      // A class member stores its containing class FQN and its bare name. A member whose class is
      // null falls through to the plain-function case.
      if (functionPsi instanceof PhpClassMember) {
        PhpClass clazz = ((PhpClassMember)functionPsi).getContainingClass();
        if (clazz != null) {
          return new PhpMethodBreakpointProperties(clazz.getFQN(), functionPsi.getName());
        }
      }

      // A plain function stores an empty class and its full FQN as the method name, so
      // getFunctionFqn uses the method name alone.
      return new PhpMethodBreakpointProperties("", functionPsi.getFQN());
    }
  }

  @Override
  public String getShortText(XLineBreakpoint<PhpMethodBreakpointProperties> breakpoint) {
    PhpMethodBreakpointProperties props = breakpoint.getProperties();
    return props.getDisplayName();
  }

  @NotNull
  @Override
  public List<? extends XLineBreakpointType.XLineBreakpointVariant> computeVariants(@NotNull Project project,
                                                                                    @NotNull XSourcePosition position) {
     // Always exactly one variant, bound to the position's file and line.
     List<PhpLineMethodBreakpointVariant> result = new ArrayList<>();
     result.add(new PhpLineMethodBreakpointVariant(project, position.getFile(), position.getLine()));
     return result;
  }

  @NotNull
  @Override
  public Promise<List<? extends XLineBreakpointVariant>> computeVariantsAsync(@NotNull Project project, @NotNull XSourcePosition position) {
    // The variants are computed synchronously and wrapped in an already resolved promise.
    return Promises.resolvedPromise(computeVariants(project, position));
  }
}

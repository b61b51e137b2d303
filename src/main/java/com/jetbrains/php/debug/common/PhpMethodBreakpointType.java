/*
 * Defines the "php-method" breakpoint type: its icons, display text, default properties and
 * expression-editor provider. Adding one from the UI opens a modal dialog where the user picks a
 * class and method, checked against the project's PHP index. On OK, the class FQN and method name
 * are wrapped in properties and added through the breakpoint manager inside a write action. One
 * editors provider instance serves every breakpoint of this type.
 */
package com.jetbrains.php.debug.common;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.ClassWithMethodOrFunctionChooserForm;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodBreakpointType
  extends XBreakpointType<XBreakpoint<PhpMethodBreakpointProperties>, PhpMethodBreakpointProperties> {
  public PhpMethodBreakpointType() {
    super("php-method", PhpBundle.message("debug.php.method.breakpoint.title"));
  }

  @Nullable
  public XDebuggerEditorsProvider getEditorsProvider(@NotNull XBreakpoint<PhpMethodBreakpointProperties> breakpoint, @NotNull Project project) {
    return myEditorsProvider;
  }

  /**
   * Created once per type instance and returned for every breakpoint, whatever breakpoint or
   * project is passed in.
   */
  private final XDebuggerEditorsProvider myEditorsProvider = new PhpDebuggerEditorsProvider();

  @Nullable
  public XBreakpoint<PhpMethodBreakpointProperties> addBreakpoint(final Project project, JComponent parentComponent) {
    PhpMethodBreakpointDialog dialog = new PhpMethodBreakpointDialog(project);
    // showAndGet blocks until the dialog closes and is true only on OK; on cancel null is returned
    // and nothing is added.
    if (dialog.showAndGet()) {
      final String className = dialog.getClassFQN();
      final String methodName = dialog.getMethodName();
      // Adding to the breakpoint manager changes the model, so it runs under WriteAction; compute
      // hands the new breakpoint back to the caller.
      return WriteAction.compute(() -> XDebuggerManager.getInstance(project).getBreakpointManager()
        .addBreakpoint(this, new PhpMethodBreakpointProperties(className, methodName)));
    }
    return null;
  }

  public String getDisplayText(XBreakpoint<PhpMethodBreakpointProperties> breakpoint) {
    return breakpoint.getProperties().getDisplayName();
  }

  @NotNull
  @Override
  public Icon getEnabledIcon() {
    return AllIcons.Debugger.Db_method_breakpoint;
  }

  @NotNull
  @Override
  public Icon getDisabledIcon() {
    return AllIcons.Debugger.Db_disabled_method_breakpoint;
  }

  @NotNull
  @Override
  public Icon getInactiveDependentIcon() {
    // A breakpoint that is inactive because it depends on another reuses the plain enabled icon.
    return AllIcons.Debugger.Db_method_breakpoint;
  }

  @Nullable
  @Override
  public PhpMethodBreakpointProperties createProperties() {
    return new PhpMethodBreakpointProperties();
  }

  /**
   * True lets the breakpoints dialog offer an add button for this type, which leads to
   * addBreakpoint.
   */
  public boolean isAddBreakpointButtonVisible() {
    return true;
  }

  /**
   * Modal chooser for a class and a method or function; its form is bound to the dialog's
   * disposable, so it is released along with the dialog.
   */
  private static final class PhpMethodBreakpointDialog extends DialogWrapper {
    private final PhpIndex myIndex;
    private final ClassWithMethodOrFunctionChooserForm myForm;

    private PhpMethodBreakpointDialog(@NotNull Project project) {
      super(project);
      myForm = new ClassWithMethodOrFunctionChooserForm(project, getDisposable());
      myIndex = PhpIndex.getInstance(project);
      // init() must follow the assignment of myForm, because it builds the content through
      // createCenterPanel, which reads myForm.
      init();
      setTitle(PhpBundle.message("debug.php.method.breakpoint.dialog.title"));
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      // Sets the form's preferred width to 300 before its panel is handed to the dialog.
      myForm.setPreferedFormWidth(300);
      return myForm.getPanel();
    }

    @NotNull
    @Override
    public JComponent getPreferredFocusedComponent() {
      return myForm.getClassTextField();
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
      // Validation goes to the form with the project's PHP index; a non-null result blocks OK and
      // shows its message.
      return myForm.validate(myIndex);
    }

    String getClassFQN() {
      return myForm.getClassFqn();
    }

    String getMethodName() {
      return myForm.getMethodText();
    }
  }
}

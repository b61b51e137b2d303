/*
 * Defines a debugger breakpoint type that stops on PHP exceptions picked by class name. The user
 * creates one through a modal dialog with a code-completing name field; after OK, a non-empty name
 * becomes the properties of a new breakpoint, which is registered with the project's breakpoint
 * manager inside a write action. A breakpoint's display text is its stored exception name, or a
 * bundle fallback when none is set.
 */
package com.jetbrains.php.debug.common;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExceptionBreakpointType extends XBreakpointType<XBreakpoint<PhpExceptionBreakpointProperties>,PhpExceptionBreakpointProperties> {

	protected PhpExceptionBreakpointType() {
		// "php-exception" is the id passed to the platform for this breakpoint type; the title
		// from the bundle is its user-visible name.
		super("php-exception", PhpBundle.message("debug.php.exception.breakpoint.title"));
	}

	@Nullable
	public XDebuggerEditorsProvider getEditorsProvider(@NotNull XBreakpoint<PhpExceptionBreakpointProperties> breakpoint, @NotNull Project project) {
		return myEditorsProvider;
	}

	/**
	 * A single editors provider instance is created per breakpoint type and returned for every
	 * breakpoint and project.
	 */
	private final XDebuggerEditorsProvider myEditorsProvider = new PhpDebuggerEditorsProvider();

	public String getDisplayText(XBreakpoint<PhpExceptionBreakpointProperties> breakpoint) {
		String name = breakpoint.getProperties().getExceptionName();
		// A null exception name is shown as the bundle's "no.name" text instead.
		return StringUtil.notNullize(name, PhpBundle.message("no.name"));
	}

	@Nullable
	@Override
	public PhpExceptionBreakpointProperties createProperties() {
		return new PhpExceptionBreakpointProperties();
	}

	@Override
	public boolean isAddBreakpointButtonVisible()
	{
		return true;
	}

	@Override
	public XBreakpoint<PhpExceptionBreakpointProperties> addBreakpoint(Project project, JComponent parentComponent)
	{
		PhpExceptionBreakpointDialog dialog = new PhpExceptionBreakpointDialog(project);
		// showAndGet blocks until the dialog closes and is true only when the user confirmed it.
		if(dialog.showAndGet()) {
			String name = dialog.getExceptionName();
			// Empty or null input yields no breakpoint, and the method falls through to return
			// null.
			if (StringUtil.isNotEmpty(name)) {
				// Adding a breakpoint changes the breakpoint model, so the call runs inside
				// WriteAction.compute, which also passes the new breakpoint back out.
				return WriteAction.compute(()-> XDebuggerManager.getInstance(project).getBreakpointManager().addBreakpoint(this,
						new PhpExceptionBreakpointProperties(name)));
			}
		}
		return null;
	}

	@NotNull
	@Override
	public Icon getEnabledIcon() {
		return AllIcons.Debugger.Db_exception_breakpoint;
	}

	@NotNull
	@Override
	public Icon getDisabledIcon() {
		return AllIcons.Debugger.Db_disabled_exception_breakpoint;
	}


	@NotNull
	@Override
	public Icon getInactiveDependentIcon() {
		// Inactive dependent breakpoints reuse the enabled icon.
		return AllIcons.Debugger.Db_exception_breakpoint;
	}

	private static class PhpExceptionBreakpointDialog extends DialogWrapper {

		private static final String WARNING = "Warning";
		private static final String NOTICE = "Notice";
		private static final String DEPRECATED = "Deprecated";
		private static final String EXCEPTION = "Exception";
		/**
		 * Accepts a class when a superclass met while walking its hierarchy has a name equal to
		 * "Exception" under PhpLangUtil's class-name comparison. The flag sits in a Ref because
		 * the lambda cannot assign a captured local.
		 */
		private static final Condition<PhpClass> IS_EXCEPTION = phpClass -> {
			final Ref<Boolean> isExceptionClassRef = new Ref<>(false);
			PhpClassHierarchyUtils.processSuperClasses(phpClass, true, true, superClass -> {
				PhpClass aClass = superClass;
				if (PhpLangUtil.equalsClassNames(EXCEPTION, aClass.getNameCS())) {
					isExceptionClassRef.set(true);
				}
				// Returning false once the flag is set stops the hierarchy walk early.
				return !isExceptionClassRef.get();
			});
			return isExceptionClassRef.get();
		};

		private final Project myProject;
		/**
		 * Assigned in createCenterPanel, which init() in the constructor triggers, so it is set
		 * before the dialog is shown or read.
		 */
		private EditorTextField myExceptionNameField;

		protected PhpExceptionBreakpointDialog(@Nullable Project project) {
			super(project, false);

			myProject = project;

			setTitle(PhpBundle.message("debug.php.exception.breakpoint.dialog.title"));
			// init() builds the dialog's content by calling createCenterPanel, so the name field
			// exists only after this call.
			init();
		}

		@Nullable
		@Override
		protected JComponent createCenterPanel() {
			JPanel panel = new JPanel(new GridBagLayout());

			final GridBagConstraints gbConstraints = new GridBagConstraints();
			gbConstraints.insets = JBUI.insets(4);
			gbConstraints.anchor = GridBagConstraints.WEST;
			gbConstraints.fill = GridBagConstraints.BOTH;
			gbConstraints.gridwidth = 1;
			gbConstraints.gridheight = 1;
			gbConstraints.weightx = 0;
			gbConstraints.weighty = 0;
			// Label goes in column 0 with no horizontal weight, so it stays at its preferred
			// width.
			gbConstraints.gridx = 0;
			gbConstraints.gridy = 1;

			JLabel namePrompt = new JLabel(PhpBundle.message("debug.php.exception.breakpoint.exception.name") );
			panel.add(namePrompt, gbConstraints);

			JPanel subPanel = new JPanel(new BorderLayout());
			myExceptionNameField = new EditorTextField("", myProject, PhpFileType.INSTANCE);
			myExceptionNameField.setPreferredWidth(200);

			// Class completion is filtered by IS_EXCEPTION and also given the Warning, Notice and
			// Deprecated names, and it is tied to the dialog's disposable so it goes away when the
			// dialog closes.
			PhpCompletionUtil.installClassCompletion(myExceptionNameField, null, getDisposable(), IS_EXCEPTION, WARNING, NOTICE, DEPRECATED);
			// A small hint under the field shows the keyboard shortcut bound to the CodeCompletion
			// action.
			JBLabel editKeyLabel = new JBLabel(PhpBundle.message("0.completion.shortcut", "class",
					PhpUiUtil.getShortcutTextByActionName("CodeCompletion")));

			subPanel.add(myExceptionNameField, BorderLayout.CENTER);
			editKeyLabel.setComponentStyle(UIUtil.ComponentStyle.MINI);
			subPanel.add(editKeyLabel, BorderLayout.SOUTH);

			// The field's sub-panel gets column 1 with weightx 1.0, so it takes all extra
			// horizontal space when the dialog is resized.
			gbConstraints.weightx = 1.0;
			gbConstraints.gridx = 1;
			gbConstraints.gridy = 1;

			panel.add(subPanel, gbConstraints);

			return panel;
		}

		@Nullable
		@Override
		public JComponent getPreferredFocusedComponent() {
			return myExceptionNameField;
		}

		@Nullable
		public String getExceptionName() {
			// Returns the raw field text, which may be empty; addBreakpoint discards empty names.
			return myExceptionNameField.getText();
		}
	}
}

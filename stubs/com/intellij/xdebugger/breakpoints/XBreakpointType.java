// Stand-in for the IDE platform's XBreakpointType: a kind of breakpoint (its id, title, properties and icons).
package com.intellij.xdebugger.breakpoints;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType<?, ?>> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  private final String myId;
  private final String myTitle;
  private final boolean mySuspendThreadSupported;

  protected XBreakpointType(@NotNull String id, @NotNull String title) { this(id, title, false); }

  protected XBreakpointType(@NotNull String id, @NotNull String title, boolean suspendThreadSupported) {
    myId = id;
    myTitle = title;
    mySuspendThreadSupported = suspendThreadSupported;
  }

  /** The registered breakpoint type of the class. */
  public static <T extends XBreakpointType<?, ?>> @Nullable T findType(@NotNull Class<T> typeClass) {
    for (XBreakpointType<?, ?> type : EXTENSION_POINT_NAME.getExtensionList()) {
      if (typeClass.isInstance(type)) return typeClass.cast(type);
    }
    return null;
  }

  public final @NotNull String getId() { return myId; }

  public @NotNull String getTitle() { return myTitle; }

  public boolean isSuspendThreadSupported() { return mySuspendThreadSupported; }

  public @Nullable P createProperties() { return null; }

  public @NotNull String getDisplayText(B breakpoint) { return myTitle; }

  public @NotNull Icon getEnabledIcon() { return AllIcons.Debugger.Db_set_breakpoint; }

  public @NotNull Icon getDisabledIcon() { return AllIcons.Debugger.Db_disabled_breakpoint; }

  public @Nullable Icon getInactiveDependentIcon() { return getDisabledIcon(); }

  public boolean isAddBreakpointButtonVisible() { return false; }

  public @Nullable B addBreakpoint(Project project, JComponent parentComponent) { return null; }

  public @Nullable String getBreakpointsDialogHelpTopic() { return null; }

  public @Nullable Icon getSuspendNoneIcon() { return getEnabledIcon(); }

  /**
   * Muted breakpoints get the plain enabled and disabled icons in this stub, while the platform
   * gives them separate muted icons.
   */
  public @Nullable Icon getMutedEnabledIcon() { return getEnabledIcon(); }

  public @Nullable Icon getMutedDisabledIcon() { return getDisabledIcon(); }

  public @Nullable Icon getPendingIcon() { return null; }

  public @Nullable com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider getEditorsProvider(@NotNull B breakpoint, @NotNull Project project) { return null; }

  public java.util.List<? extends com.intellij.openapi.actionSystem.AnAction> getAdditionalPopupMenuActions(@NotNull B breakpoint,
                                                                                                          @Nullable com.intellij.xdebugger.XDebugSession session) {
    return java.util.Collections.emptyList();
  }
}

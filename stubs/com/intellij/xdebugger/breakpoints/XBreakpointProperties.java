// Stand-in for the IDE platform's XBreakpointProperties: the persisted settings of a breakpoint of one type.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.components.PersistentStateComponent;

public abstract class XBreakpointProperties<T> implements PersistentStateComponent<T> {
}

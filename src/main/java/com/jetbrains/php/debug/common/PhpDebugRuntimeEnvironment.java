/*
 * Keeps the runtime variables reported by the debugger, keyed by presentable name, and answers
 * type lookups for them. The map is created only on the first registration, so an empty
 * environment yields an empty list or PhpType.EMPTY.
 */
package com.jetbrains.php.debug.common;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpDebugRuntimeEnvironment {
    protected Map<String, PhpRuntimeVariable> myLookupDebuggerValues;

    public void registerVariable(@NotNull PhpRuntimeVariable variable) {
        if (myLookupDebuggerValues == null) {
            myLookupDebuggerValues = new HashMap<String, PhpRuntimeVariable>();
        }
        // A second variable with the same presentable name replaces the first.
        myLookupDebuggerValues.put(variable.getPresentableName(),  variable);
    }

    @NotNull
    public Collection<PhpRuntimeVariable> getDefinedVariables() {
        if (myLookupDebuggerValues == null) {
            return Collections.emptyList();
        }

        // HashMap.values() is a live view, so later registrations show up in it.
        return myLookupDebuggerValues.values();
    }

    @NotNull
    public PhpType getType(@NotNull String name) {
        if (myLookupDebuggerValues != null) {
            PhpRuntimeVariable lookupValue = myLookupDebuggerValues.get(name);
            if (lookupValue != null) {
                return lookupValue.getType();
            }
        }
        return PhpType.EMPTY;
    }
}

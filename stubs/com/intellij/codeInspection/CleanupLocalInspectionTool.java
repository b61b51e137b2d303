// Stand-in for the IDE platform's CleanupLocalInspectionTool: marks an inspection whose fixes the code cleanup applies.
package com.intellij.codeInspection;

public interface CleanupLocalInspectionTool {
}

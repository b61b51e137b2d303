/*
 * Immutable holder for a test location made of a class name, a method name and a file, any of
 * which may be null; the constructor takes the class name before the method name.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

public class LocationInfo {
    @Nullable
    private final String myMethodName;
    @Nullable
    private final String myClassName;
    @Nullable
    private final VirtualFile myFile;

    public LocationInfo(@Nullable String className, @Nullable String methodName, @Nullable VirtualFile file) {
        myMethodName = methodName;
        myClassName = className;
        myFile = file;
    }

    @Nullable
    public String getMethodName() {
        return myMethodName;
    }

    @Nullable
    public String getClassName() {
        return myClassName;
    }

    @Nullable
    public VirtualFile getFile() {
        return myFile;
    }
}

/*
 * Registers a string-keyed stub index over PhpClass elements under KEY. Only the key is defined
 * here; entries are added by stub indexing code.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpClassIndex extends StringStubIndexExtension<PhpClass> {
    public static final StubIndexKey<String, PhpClass> KEY = StubIndexKey.createIndexKey("php.class.shortName");

    @Override
    @NotNull
    public StubIndexKey<String, PhpClass> getKey() {
        return KEY;
    }
}

/*
 * Registers a string-keyed stub index over Field elements under KEY. This class supplies only the
 * key; entries are added by stub indexing code.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpClassConstantIndex extends StringStubIndexExtension<Field> {
    public static final StubIndexKey<String, Field> KEY = StubIndexKey.createIndexKey("php.classConstant.shortName");

    @Override
    @NotNull
    public StubIndexKey<String, Field> getKey() {
        return KEY;
    }
}

/*
 * Marker stub interface for a use list, with no data beyond its place in the stub tree.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

public interface PhpUseListStub extends StubElement<PhpUseList> {
}

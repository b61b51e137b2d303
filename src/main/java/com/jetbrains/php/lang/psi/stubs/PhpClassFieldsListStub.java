/*
 * Marker stub type for class field lists, declaring no members beyond those of StubElement.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;

public interface PhpClassFieldsListStub extends StubElement<PhpClassFieldsList> {

}

package com.jetbrains.php.lang.psi.elements;

/**
 * Access to an element, which can be some kind of reading or writing
 */
public interface RWAccess {

    /**
     * @return true if element is written and false if it is read
     */
    boolean isWriteAccess();

}

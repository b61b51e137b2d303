/*
 * Empty marker type for the extra type data a remote SDK stores.
 */
package com.jetbrains.php.remote.interpreter;

public interface PhpRemoteSdkTypeData {
}

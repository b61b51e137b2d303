package com.jetbrains.php.debug.xdebug.dbgp.messages;

/**
 * Example:
 * &lt;response command=&quot;breakpoint_remove&quot; transaction_id=&quot;4&quot;/&gt;
 */
public class BreakpointRemoveResponse extends DbgpResponse {
}

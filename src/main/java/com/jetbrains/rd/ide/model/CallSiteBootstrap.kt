package com.jetbrains.rd.ide.model

/**
 * The holder of the bootstrap methods that the classes with encoded string pools link their call sites against: each
 * of them looks a static method of this class up by name (the bootstrap shape `(Lookup, String, MethodType) -> CallSite`)
 * and keeps the linking result, or the linkage error, in its own cells. The bootstrap methods resolve their targets from
 * the encoded string pools; those pools are left empty in this tree and are not decoded here, so this holder declares
 * none: every lookup fails with the linkage error the callers keep and rethrow when the site is used.
 */
class CallSiteBootstrap private constructor()

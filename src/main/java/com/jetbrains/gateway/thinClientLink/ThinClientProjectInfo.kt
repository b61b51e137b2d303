/*
 * A marker interface with no members, implemented by project descriptions such as the SSH one.
 */
package com.jetbrains.gateway.thinClientLink

interface ThinClientProjectInfo

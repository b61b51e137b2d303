package com.jetbrains.rd.ide.model

/**
 * Marks a patch step that starts a feature of its own: a patch builder keeps such steps apart from
 * the plain change steps.
 */
interface RdFeatureStep

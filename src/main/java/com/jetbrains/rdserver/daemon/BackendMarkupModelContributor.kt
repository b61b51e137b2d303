package com.jetbrains.rdserver.daemon

/**
 * What puts a document's markup (its highlighters and range markers) into the protocol markup model of one client: the extension
 * handlers ([BackendProtocolMarkupModelExtensionHandler]) and model creators ([BackendRangeMarkerModelCreator]) are given the
 * contributor they work for.
 */
interface BackendMarkupModelContributor

// Stand-in for the web deployment plug-in's IgnoreOverwritingStrategy: what to do with newer files on the server.
package com.jetbrains.plugins.webDeployment;

public enum IgnoreOverwritingStrategy { ASK, OVERWRITE, SKIP }

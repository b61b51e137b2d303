package com.jetbrains.php.remote.docker.compose;

/**
 * How a Docker Compose interpreter reaches its container: RUN starts a new container for each command,
 * EXEC runs in the service's existing container, UP brings the service up.
 */
public enum PhpDockerComposeStartCommand {
  /**
   * Saved as lower-cased names, so renaming a constant makes saved settings read back as RUN.
   */
  RUN,
  EXEC,
  UP
}

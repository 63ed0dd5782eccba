package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch2 download manager's Error, which can't be had here: why a download was
 * refused or failed.
 */
public enum Error {
    /** Another download to the same file is running. */
    REQUEST_WITH_FILE_PATH_ALREADY_EXIST,
    /** The server answered with a status other than 2xx. */
    REQUEST_NOT_SUCCESSFUL,
    /** The file could not be written. */
    FILE_NOT_CREATED,
    /** Any other failure (bad URL, connection lost, ...). */
    UNKNOWN,
}

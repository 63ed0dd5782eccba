package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch2 download manager's NetworkType, which can't be had here. Kept on the
 * request; the stand-in downloads over any network.
 */
public enum NetworkType {
    ALL,
}

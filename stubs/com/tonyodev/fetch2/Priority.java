package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch2 download manager's Priority, which can't be had here. Kept on the
 * request; the stand-in starts downloads in the order they are enqueued.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
}

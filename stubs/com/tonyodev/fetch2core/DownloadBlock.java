package com.tonyodev.fetch2core;

/**
 * Stand-in for the Fetch2 download manager's DownloadBlock (one part of a download split into
 * parts), which can't be had here. The stand-in Fetch downloads in one part and reports no blocks.
 */
public interface DownloadBlock {
}

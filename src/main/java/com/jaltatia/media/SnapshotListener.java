package com.jaltatia.media;

/**
 * Listener for the record result (what 7, "filePath") and the record time (what 8). Nothing sets
 * one yet, so it declares no callbacks.
 */
interface SnapshotListener {
}

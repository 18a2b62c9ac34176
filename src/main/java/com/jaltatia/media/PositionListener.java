package com.jaltatia.media;

/**
 * Listener for position reports (what -2). Nothing sets one yet, so it declares no callbacks.
 */
interface PositionListener {
}

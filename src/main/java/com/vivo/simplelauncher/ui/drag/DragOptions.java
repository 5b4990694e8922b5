package com.vivo.simplelauncher.ui.drag;

/**
 * Options of a drag; none are used yet.
 */
public class DragOptions {
}

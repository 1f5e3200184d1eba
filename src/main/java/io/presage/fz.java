package io.presage;

/**
 * The file helpers that gb calls through this name: they are gb's own.
 */
class fz extends gb {
}

package io.presage;

/**
 * Base class of gb; gb calls nothing of it.
 */
class ga {
}

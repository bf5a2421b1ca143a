package sync;

/**
 * A party parked in a channel cell, held there as the cell's state.
 */
public interface Waiter {
}

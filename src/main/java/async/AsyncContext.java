package async;

/**
 * The context that a parked party runs in, handed on to whoever is told of its cancellation.
 */
public interface AsyncContext {
}

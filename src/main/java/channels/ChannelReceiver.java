/*
 * Declares two ways to receive: one taking an async callback, one without.
 */
package channels;

public interface ChannelReceiver {
   Object receiveSuspend(async.AsyncCallback callback);

   Object tryReceive();
}

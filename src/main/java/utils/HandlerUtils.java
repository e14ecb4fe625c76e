package utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Lets a class receive handler messages without subclassing Handler itself. MyHandler forwards
 * every message to the IHandlerIntent it was built with.
 */
public class HandlerUtils {

    public interface IHandlerIntent {
        void handlerIntent(Message msg);
    }

    /** A main-thread handler that passes each message to its IHandlerIntent. */
    public static class MyHandler extends Handler {
        private final IHandlerIntent intent;

        public MyHandler(IHandlerIntent intent) {
            // Bound to the main looper, so messages sent from any thread are handled on the UI
            // thread, where views may be touched.
            super(Looper.getMainLooper());
            this.intent = intent;
        }

        @Override
        public void handleMessage(Message msg) {
            intent.handlerIntent(msg);
        }
    }
}

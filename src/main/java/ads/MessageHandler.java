/*
 * Handler whose final dispatchMessage sends every message to handle(), which subclasses can
 * override; the default handle() falls back to normal Handler dispatch.
 */
package ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }

    public void handle(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        handle(msg);
    }
}

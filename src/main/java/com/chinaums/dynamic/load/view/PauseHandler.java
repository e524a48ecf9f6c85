/*
 * Handler that holds back chosen messages while paused and replays them on resume. processMessage
 * sees messages only while the handler is not paused.
 */
package com.chinaums.dynamic.load.view;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面暂停期间由 storeMessage 决定保留哪些消息, 恢复后再依次处理.
 * post 的 Runnable 不经过 handleMessage, 总是立即执行.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> messageBuffer = new ArrayList<Message>();

    private boolean paused = false;

    public final synchronized void pause() {
        paused = true;
    }

    public final synchronized void resume() {
        paused = false;
        while (!messageBuffer.isEmpty()) {
            // Replayed messages are queued again, so they pass back through handleMessage and are
            // filtered again if the handler has been paused in the meantime.
            sendMessage(messageBuffer.remove(0));
        }
    }

    @Override
    public final synchronized void handleMessage(Message msg) {
        if (!paused) {
            processMessage(msg);
        } else if (storeMessage(msg)) {
            // A copy is kept because the original Message is recycled once handleMessage returns.
            Message copy = new Message();
            copy.copyFrom(msg);
            messageBuffer.add(copy);
        }
    }

    /**
     * 暂停期间收到的消息是否保留.
     */
    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);
}

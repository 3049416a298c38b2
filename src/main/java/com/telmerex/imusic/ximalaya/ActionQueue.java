/*
 * Runs actions one at a time: add appends an action and starts the head when nothing is running,
 * and the running action must call notifyActionDoneThenTryToPopNext before the next one can start.
 * Both entry points hold the queue's lock, so onAction runs on the caller's thread inside that
 * lock.
 */
package com.telmerex.imusic.ximalaya;

import java.util.LinkedList;

/**
 * Runs queued actions one at a time. An action starts when it is added to an idle queue, or when
 * the running one reports done through notifyActionDoneThenTryToPopNext.
 */
public class ActionQueue {

    private LinkedList<Action> actions = new LinkedList<Action>();
    /**
     * True from the moment an action starts until it reports done; while it is true, add only
     * queues the action.
     */
    private boolean running = false;

    public synchronized void add(Action action) {
        actions.add(action);
        if (!running) {
            popNext();
        }
    }

    public synchronized void notifyActionDoneThenTryToPopNext() {
        running = false;
        popNext();
    }

    private void popNext() {
        Action action = actions.poll();
        if (action != null) {
            running = true;
            action.onAction();
        }
    }

    /**
     * One queued request: the badge names what to load, the index where its result goes.
     */
    public static abstract class Action<B, I> {
        private B badge;
        private I index;

        public Action(B badge, I index) {
            this.badge = badge;
            this.index = index;
        }

        public B getBadge() {
            return badge;
        }

        public I getIndex() {
            return index;
        }

        public abstract void onAction();
    }
}

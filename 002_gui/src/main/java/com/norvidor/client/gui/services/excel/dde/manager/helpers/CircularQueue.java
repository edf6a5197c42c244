/*
 * Fixed-size ring of the most recent additions: once the ring has wrapped, add overwrites the
 * oldest slot, and peek returns the oldest retained element, or null when nothing was added.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

public class CircularQueue<E> {

    private Object[] queue;
    private int pointer = 0;
    private boolean complete = false;

    public CircularQueue(int capacity) {
        queue = new Object[capacity];
    }

    public boolean add(E element) {
        queue[pointer] = element;
        pointer++;
        if (pointer >= queue.length) {
            pointer = 0;
            complete = true;
        }
        return true;
    }

    public boolean isComplete() {
        return complete;
    }

    @SuppressWarnings("unchecked")
    public E peek() {
        if (!complete) {
            if (pointer == 0) {
                return null;
            }
            return (E) queue[0];
        } else {
            // After wrapping, pointer marks the next slot to overwrite, which holds the oldest
            // element.
            return (E) queue[pointer];
        }
    }
}

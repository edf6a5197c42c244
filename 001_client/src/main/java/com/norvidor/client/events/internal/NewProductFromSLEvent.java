/*
 * Carries a list of strings read through getPopupList. The final field keeps the same list
 * reference, but the list's contents can still change.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class NewProductFromSLEvent extends GenericEvent{

    private static final long serialVersionUID = -7849837817089631801L;
    private final List<String> popupList;

    public NewProductFromSLEvent(List<String> popupList) {
        this.popupList = popupList;
    }

    public List<String> getPopupList() {
        return popupList;
    }
}

/*
 * Carries one user object, set in the constructor and returned unchanged by getUser; there is no
 * setter.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.events.GenericEvent;

public class UserRemovedEvent extends GenericEvent {
    private User user;
        
    public UserRemovedEvent(User user) {
        this.user = user;
    }
        
    public User getUser() {
        return user;
    }
}

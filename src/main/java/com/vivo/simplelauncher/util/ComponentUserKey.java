/*
 * Immutable map key pairing a component with a user. The hash is computed once in the constructor
 * from both final fields, so it stays consistent with equals, which compares the component and the
 * user.
 */
package com.vivo.simplelauncher.util;

import android.content.ComponentName;

import com.vivo.simplelauncher.user.UserHandleCompat;

import java.util.Arrays;

/**
 * Key combining a ComponentName and a user
 */
public class ComponentUserKey {
    public final ComponentName component;
    public final UserHandleCompat user;
    private final int hash;

    public ComponentUserKey(ComponentName component, UserHandleCompat user) {
        SimpleUtilities.checkNotNull(component);
        SimpleUtilities.checkNotNull(user);
        this.component = component;
        this.user = user;
        hash = Arrays.hashCode(new Object[] {component, user});
    }

    @Override
    public boolean equals(Object o) {
        ComponentUserKey key = (ComponentUserKey) o;
        return key.component.equals(component) && key.user.equals(user);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // Produces the flattened component string and the user joined by "#".
        return component.flattenToString() + "#" + user;
    }
}

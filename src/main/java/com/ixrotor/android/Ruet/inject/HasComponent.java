package com.ixrotor.android.Ruet.inject;

/**
 * Implemented by classes that own a dependency injection component.
 */
public interface HasComponent<T> {
    T getComponent();
}

package com.wellatro.ad.ui.event;

/**
 * Marker for the ad events posted on the EventBus; ad views subscribe to IBaseAdEvent and check
 * the concrete type.
 */
public interface IBaseAdEvent {
}

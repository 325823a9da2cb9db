package com.wellatro.news.event;

/**
 * Marker for the events the app posts on the EventBus; subscribers take IBaseEvent and check the
 * concrete type.
 */
public interface IBaseEvent {
}

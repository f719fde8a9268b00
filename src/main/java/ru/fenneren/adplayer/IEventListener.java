package ru.fenneren.adplayer;

/**
 * The event's object is a String message or a Throwable.
 */
public interface IEventListener {
	public void listen(AdController.Event eventName, Object object);
}

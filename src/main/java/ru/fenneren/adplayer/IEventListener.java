package ru.fenneren.adplayer;

/**
 * In the shown code object is a String message or a Throwable.
 */
public interface IEventListener {
	public void listen(AdController.Event eventName, Object object);
}

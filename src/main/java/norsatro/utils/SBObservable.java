/*
 * Observable whose notifyObservers marks itself changed first, so every call reaches registered
 * observers.
 */
package norsatro.utils;

import java.util.Observable;

public class SBObservable extends Observable {

	@Override
	public void notifyObservers(Object arg) {
		super.setChanged();
		super.notifyObservers(arg);
	}
	
}

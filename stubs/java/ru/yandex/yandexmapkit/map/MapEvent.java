// Plain stand-in for Yandex MapKit's MapEvent, written from the app's calls: the message code
// (3 end of a move, 6 end of a zoom).
package ru.yandex.yandexmapkit.map;

public class MapEvent {

	private final int msg;

	public MapEvent(int msg) {
		this.msg = msg;
	}

	public int getMsg() {
		return msg;
	}
}

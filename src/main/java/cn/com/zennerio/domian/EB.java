package cn.com.zennerio.domian;

import de.greenrobot.event.EventBus;

/**
 * Sends an EventItem (receiver, message type, optional payload) on the default EventBus; each
 * screen's onEventMainThread picks the ones addressed to it.
 */
public class EB {
	
	private static EB instance;
	
	private EB() {
	}
	
	/**
	 * Created lazily under the class lock.
	 */
	public static synchronized EB getInstance() {
		if (instance == null) {
			instance = new EB();
		}
		return instance;
	}
	
	/**
	 * Posts without a payload; receivers filter on receiveObject.
	 */
	public void send(int receiveObject, int messageType) {
		EventBus.getDefault().post(new EventItem(receiveObject, messageType));
	}
	
	public void send(int receiveObject, int messageType, Object ob) {
		EventBus.getDefault().post(new EventItem(receiveObject, messageType, ob));
	}
}

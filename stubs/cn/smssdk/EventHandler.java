/*
 * Stand-in for the SMS verification SDK (not served by any registry): the callback that hears
 * what became of a request for a code or a check of one.
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}

// Stand-in for WMA (JSR 120) javax.wireless.messaging.TextMessage: only the member SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends a fee SMS through WMA on its own thread and answers the shop: 0 sent, 1 failed.
final class SmsSender implements Runnable {
	private String number;
	private String text;
	private SmsPan listener;

	static void send(String number, String text, int price, SmsPan listener) {
		SmsSender sender = new SmsSender();
		sender.number = number;
		sender.text = text;
		sender.listener = listener;
		new Thread(sender).start();
	}

	public void run() {
		int result = 1;
		try {
			MessageConnection conn = (MessageConnection) Connector.open("sms://" + number);
			TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(text);
			conn.send(msg);
			// Set before close, so a failure while closing still reports 0; the shop is called on
			// this thread.
			result = 0;
			conn.close();
		} catch (Exception e) {
		}
		listener.onSendResult(result);
	}
}

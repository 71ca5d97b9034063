import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

final class SmsInfo {
	String getContent() {
		return null;
	}
	int getCount() {
		return 0;
	}
	String getPrice() {
		return null;
	}
	String getPrimary() {
		return null;
	}
	String getSecondary() {
		return null;
	}
	String getTail() {
		return null;
	}
	int getTimes() {
		return 0;
	}
}

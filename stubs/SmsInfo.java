// Stand-in for the SMS operator's fee-code kit: one fee point (number, text, price, count), built by SmsInfoFactory.
final class SmsInfo {
	String number;
	String content;
	int price;
	int times;
	String tail;

	// The number of a free SMS sent first; the kit sends none.
	String getPrimary() {
		return null;
	}

	String getSecondary() {
		return null;
	}

	// The number the fee SMS go to.
	String getPrice() {
		return number;
	}

	String getContent() {
		return content;
	}

	// Yuan per SMS.
	int getCount() {
		return price;
	}

	// How many SMS this fee point takes.
	int getTimes() {
		return times;
	}

	// The note line shown under the fee.
	String getTail() {
		return tail;
	}
}

// Stand-in for the SMS operator's fee-code kit: builds a fee point from the operator, service and channel codes and the price.
final class SmsInfoFactory {
	static SmsInfo create(String operator, String service, String channel, String point, String price) {
		SmsInfo info = new SmsInfo();
		info.number = "1066" + operator + service;
		info.content = service + channel + point + price;
		info.price = Integer.parseInt(price);
		info.times = 1;
		info.tail = "计费代码：" + operator + service + channel + point;
		return info;
	}
}

// The SMS fee settings: yuan counted per paid SMS and the spending cap in yuan.
final class FeeConfig {
	static int feeCap = 30;
	static int feeStep = 2;
}

// Stand-in for WMA (JSR 120) javax.wireless.messaging.Message, which MicroEmulator does not serve.
package javax.wireless.messaging;

public interface Message {
}

// Part of the stand-in backend (see StubServer): instant messages and group chat.
package stubserver;

class ImApi {

	static void register() {
	}
}

// Part of the stand-in backend (see StubServer): class messages, notices, school info and the apps grid (issue "Home content").
package stubserver;

class MessageApi {

	static void register() {
	}
}

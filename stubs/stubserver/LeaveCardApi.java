// Part of the stand-in backend (see StubServer): leave requests, the school card and the extension screens.
package stubserver;

class LeaveCardApi {

	static void register() {
	}
}

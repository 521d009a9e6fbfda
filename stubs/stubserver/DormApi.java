// Part of the stand-in backend (see StubServer): the dormitory module.
package stubserver;

class DormApi {

	static void register() {
	}
}

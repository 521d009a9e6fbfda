// Part of the stand-in backend (see StubServer): the parent modules.
package stubserver;

class ParentApi {

	static void register() {
	}
}

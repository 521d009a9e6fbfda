// Part of the stand-in backend (see StubServer): the teacher modules.
package stubserver;

class TeacherApi {

	static void register() {
	}
}

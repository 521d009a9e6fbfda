// Part of the stand-in backend (see StubServer): pictures, voices, uploads and downloads.
package stubserver;

class FileApi {

	static void register() {
	}
}

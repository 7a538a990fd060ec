// Stand-in server routes (see StubServer).
package cn.soltetro.stub;

/** Routes of the stand-in server for this area. */
class UserRoutes {

	static void register(StubServer s) {
	}
}

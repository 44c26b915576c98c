/* Part of the HTTP stand-in (see ApiServer): baby guide articles. */
package standin;

class GuideApi {

	static void register(final ApiServer s) {
	}
}

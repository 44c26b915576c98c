/* Part of the HTTP stand-in (see ApiServer): baby online video. */
package standin;

class VideoApi {

	static void register(final ApiServer s) {
	}
}

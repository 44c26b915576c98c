/* Part of the HTTP stand-in (see ApiServer): weekly recipes. */
package standin;

class RecipeApi {

	static void register(final ApiServer s) {
	}
}

/*
 * Replacement for the copied-in facedemo package (not served here): one emoji of the set, its
 * drawable and the "[name]" text it stands for.
 */
package facedemo;

public class ChatEmoji {

	private final int id;
	private final String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	/** The emoji's drawable resource. */
	public int getId() {
		return id;
	}

	/** The text the emoji stands for, e.g. "[微笑]"; empty for the delete key. */
	public String getCharacter() {
		return character;
	}
}

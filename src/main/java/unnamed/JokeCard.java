package unnamed;

import java.io.Serializable;

/**
 * A joke as the joke card views draw it.
 */
public class JokeCard extends JokeItem implements Serializable {
}

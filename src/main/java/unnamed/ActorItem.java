/*
 * Plain serializable holder of one movie actor's id, name and picture url for the actor row.
 */
package unnamed;

import java.io.Serializable;

/**
 * One actor of a movie as the actor row (ActorCardView) shows it: the id opens the actor's
 * channel ("m..." ids are media channels).
 */
public class ActorItem implements Serializable {
    public String actorId;
    public String name;
    public String imageUrl;
}

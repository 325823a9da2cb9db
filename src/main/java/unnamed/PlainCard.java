/*
 * Card with only the inherited news fields, marked type 13.
 */
package unnamed;

import java.io.Serializable;

public class PlainCard extends NewsItem implements Serializable{
    {
        type = 13;
    }
}

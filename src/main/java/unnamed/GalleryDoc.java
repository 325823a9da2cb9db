/*
 * Sets type to 8 in an instance initializer, which runs right after the NewsItem2 constructor.
 */
package unnamed;

import java.io.Serializable;

/**
 * A test (quiz) document; resultText is the result the reader got.
 */
public class GalleryDoc extends NewsItem2 implements Serializable {
    {
        type = 8;
    }

    public String resultText;
}

package unnamed;

import java.io.Serializable;

/**
 * A Q&A list card (type 23): its questions are shown as single Q&A cards.
 */
public class QaListCard extends CountedNewsItem<QAItem> implements Serializable {
    {
        type = 23;
    }
}

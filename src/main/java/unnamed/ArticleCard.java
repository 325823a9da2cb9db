package unnamed;

import java.io.Serializable;

public class ArticleCard extends NewsItem2 implements Serializable {
}

/*
 * Maps a numeric source id to the name of the list view it is shown in. Ids that are not listed
 * fall back to "newsListView", so the result is never null.
 */
package unnamed;

public class NewsListViewNames {

	/**
	 * Some ids share a name. Ids 3 and 4 both give "wordNewsListView", and ids 11 and 30 both give
	 * "pushNewsListView". Id 16 gives "pushNewsList", which is a different name from the one for
	 * 11 and 30. Case order has no effect, because every case ends with a break.
	 */
	public static String getListViewName(int fromId) {
		String listViewName = null;
		switch (fromId) {
		case 1:
			listViewName = "newsListView";
			break;
		case 2:
			listViewName = "topNewsListView";
			break;
		case 3:
			listViewName = "wordNewsListView";
			break;
		case 4:
			listViewName = "wordNewsListView";
			break;
		case 5:
			listViewName = "hotNewsListView";
			break;
		case 6:
			listViewName = "topicNewsListView";
			break;
		case 7:
			listViewName = "relateNewsListView";
			break;
		case 8:
			listViewName = "sourceNewsListView";
			break;
		case 9:
			listViewName = "favoriteNewsListView";
			break;
		case 10:
			listViewName = "recommendNewsListView";
			break;
		case 14:
			listViewName = "messageList";
			break;
		case 11:
		case 30:
			listViewName = "pushNewsListView";
			break;
		case 26:
			listViewName = "pushRecommendChannelNewsListView";
			break;
		case 15:
			listViewName = "readingHistoryListView";
			break;
		case 20:
			listViewName = "widgetNewsList";
			break;
		case 22:
			listViewName = "groupNewsList";
			break;
		case 21:
			listViewName = "beaturyList";
			break;
		case 16:
			listViewName = "pushNewsList";
			break;
		case 18:
			listViewName = "jokeList";
			break;
		case 24:
			listViewName = "vertical";
			break;
		case 23:
			listViewName = "audio";
			break;
		case 25:
			listViewName = "circle";
			break;
		default:
			// Id 1 and any id without a case, such as 12 or 99, end up with the same name.
			listViewName = "newsListView";
			break;
		}
		return listViewName;
	}
}

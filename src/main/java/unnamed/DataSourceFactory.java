/*
 * Chooses a DataSource subclass by source type, then copies the list's channel, keyword,
 * source-name, vertical and group arguments from the Bundle onto it. Any type not handled by a
 * case gets the plain DataSource.
 */
package unnamed;

import android.os.Bundle;

/**
 * Makes the data source of a news list from its source_type and the list's arguments.
 */
public class DataSourceFactory {

    /** Null for a null params. */
    public static DataSource create(int sourceType, Bundle params) {
        if (params == null) {
            return null;
        }
        DataSource source;
        // Types 2 and 5 share one class, as do types 3 and 4; a type with no case, for example 7,
        // falls to the base class.
        switch (sourceType) {
            case 2:
            case 5:
                source = new PopularDataSource();
                break;
            case 3:
            case 4:
                source = new FilterDataSource();
                break;
            case 14:
                source = new PushNewsDataSource();
                break;
            case 33:
                source = new UgcModel();
                break;
            default:
                source = new DataSource();
                break;
        }
        // These fields are set after the switch, so every subclass gets the same copies; a key
        // missing from the Bundle leaves its field null.
        source.sourceType = sourceType;
        source.channelId = params.getString("channelid");
        source.channelName = params.getString("channelname");
        source.channelType = params.getString("channeltype");
        source.keyword = params.getString("keywords");
        source.sourceName = params.getString("sourcename");
        source.verticalId = params.getString("verticalId");
        source.groupFromId = params.getString("group_from_id");
        return source;
    }
}

package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A row of CityDatabase: a city (its name, id and sort sequence), or the index letter heading a
 * run of cities, which has a name but no id.
 */
public class CityItem implements Serializable {

    public String name;
    public String cid;
    public String seq;

    public boolean isHeader() {
        return TextUtils.isEmpty(cid);
    }
}

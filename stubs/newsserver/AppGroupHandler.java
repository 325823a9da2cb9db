// Part of the news server stand-in: the user's own channel groups (apps part): creating a group from
// chosen channels (CreateGroupRequest, GroupCreateActivity), changing a group's name and channels
// (AccountApi.updateGroups, EditAppGroupActivity) and deleting groups (DeleteGroupRequest, the app
// manager); the user info's "user_channels" then show the change (ListsHandler.userChannels).
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AppGroupHandler implements NewsServer.Area {
    /** The groups changes of each server (by its store), so no state passes between servers. */
    private static final Map<Store, Changes> CHANGES = new WeakHashMap<>();

    private static class Changes {
        final List<JsonObject> created = new ArrayList<>();
        final Set<String> deleted = new HashSet<>();
        /** Groups as last updated (group id -> the group). */
        final Map<String, JsonObject> updated = new HashMap<>();
        /** Channel ids taken out of a group (its id -> channel ids), as "purge_from" asks. */
        final Map<String, Set<String>> purged = new HashMap<>();
    }

    private NewsServer server;
    private int nextId = 1;

    @Override
    public void register(NewsServer server) {
        this.server = server;
        server.api("group/group-create", this::create);
        server.api("group/group-delete", this::delete);
        server.api("group/group-update", this::update);
    }

    private static synchronized Changes changes(Store store) {
        return CHANGES.computeIfAbsent(store, s -> new Changes());
    }

    /** Applies the created, updated and deleted groups and the moved-out channels to the user's group list. */
    static synchronized void apply(Store store, JsonArray groups) {
        Changes c = changes(store);
        JsonArray kept = new JsonArray();
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            String id = g.get("group_id").getAsString();
            if (c.deleted.contains(id)) {
                continue;
            }
            if (c.updated.containsKey(id)) {
                g = c.updated.get(id).deepCopy();
            }
            Set<String> purged = c.purged.get(id);
            if (purged != null && g.has("channels")) {
                JsonArray channels = new JsonArray();
                for (JsonElement ch : g.getAsJsonArray("channels")) {
                    JsonObject cj = ch.getAsJsonObject();
                    if (!cj.has("channel_id") || !purged.contains(cj.get("channel_id").getAsString())) {
                        channels.add(ch);
                    }
                }
                g.add("channels", channels);
            }
            kept.add(g);
        }
        for (JsonObject g : c.created) {
            String id = g.get("group_id").getAsString();
            if (!c.deleted.contains(id)) {
                kept.add((c.updated.containsKey(id) ? c.updated.get(id) : g).deepCopy());
            }
        }
        while (groups.size() > 0) {
            groups.remove(0);
        }
        groups.addAll(kept);
    }

    private JsonObject channel(String id) {
        for (JsonElement e : server.store.channels) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("channel_id").getAsString().equals(id)) {
                return c.deepCopy();
            }
        }
        return null;
    }

    /**
     * Body {"created_groups":[{"name", "channel_ids", "channel_names", "purge_from", "group_id"}]}:
     * makes the group of the named channels (a new name becomes a keyword channel), takes those
     * channels out of the groups in purge_from, and answers {"created_groups":[the group]}.
     */
    private Object create(Req req) {
        if (server.store.bySession(req.session()) == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        if (!body.has("created_groups") || body.getAsJsonArray("created_groups").size() == 0) {
            return NewsServer.fail(1, "no group");
        }
        JsonObject asked = body.getAsJsonArray("created_groups").get(0).getAsJsonObject();
        String name = asked.has("name") ? asked.get("name").getAsString() : "";
        JsonArray channels = new JsonArray();
        Set<String> ids = new HashSet<>();
        if (asked.has("channel_ids")) {
            for (JsonElement e : asked.getAsJsonArray("channel_ids")) {
                JsonObject c = channel(e.getAsString());
                if (c != null) {
                    channels.add(c);
                    ids.add(e.getAsString());
                }
            }
        }
        if (asked.has("channel_names")) {
            for (JsonElement e : asked.getAsJsonArray("channel_names")) {
                JsonObject c = new JsonObject();
                c.addProperty("channel_id", "w_" + e.getAsString());
                c.addProperty("name", e.getAsString());
                c.addProperty("type", "keyword");
                channels.add(c);
            }
        }
        JsonObject group = new JsonObject();
        String id;
        synchronized (this) {
            id = "g_u" + nextId++;
        }
        group.addProperty("type", "group");
        group.addProperty("group_id", id);
        group.addProperty("fromId", id);
        group.addProperty("name", name);
        group.add("channels", channels);
        synchronized (AppGroupHandler.class) {
            Changes c = changes(server.store);
            c.created.add(group);
            if (asked.has("purge_from")) {
                for (JsonElement e : asked.getAsJsonArray("purge_from")) {
                    c.purged.computeIfAbsent(e.getAsString(), k -> new HashSet<>()).addAll(ids);
                }
            }
        }
        JsonArray created = new JsonArray();
        created.add(group.deepCopy());
        JsonObject json = NewsServer.ok();
        json.add("created_groups", created);
        return json;
    }

    /** Body {"deleted_groups":[group ids]}: answers the ids deleted. */
    private Object delete(Req req) {
        if (server.store.bySession(req.session()) == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        JsonArray deleted = new JsonArray();
        if (body.has("deleted_groups")) {
            synchronized (AppGroupHandler.class) {
                for (JsonElement e : body.getAsJsonArray("deleted_groups")) {
                    changes(server.store).deleted.add(e.getAsString());
                    deleted.add(e.getAsString());
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("deleted_groups", deleted);
        return json;
    }

    /**
     * Body {"updated_groups":[{"name", "group_id", "channel_ids", "channel_names"}]} (AccountApi.updateGroups):
     * each group keeps its kind and takes the name and the channels named, in that order (an id of the
     * user's group or of the server's channels; a name becomes a keyword channel); answers the groups as kept.
     */
    private Object update(Req req) {
        Store.User user = server.store.bySession(req.session());
        if (user == null) {
            return NewsServer.fail(33, "not logged in");
        }
        JsonObject body = req.body.startsWith("{") ? JsonParser.parseString(req.body).getAsJsonObject() : new JsonObject();
        JsonArray updated = new JsonArray();
        if (body.has("updated_groups")) {
            // in ListsHandler's order (userChannels applies the groups under its own lock)
            synchronized (ListsHandler.class) {
                synchronized (AppGroupHandler.class) {
                    for (JsonElement e : body.getAsJsonArray("updated_groups")) {
                        JsonObject asked = e.getAsJsonObject();
                        String id = asked.get("group_id").getAsString();
                        JsonObject g = null;
                        for (JsonElement kept : ListsHandler.userChannels(server.store, user)) {
                            if (id.equals(kept.getAsJsonObject().get("group_id").getAsString())) {
                                g = kept.getAsJsonObject();
                            }
                        }
                        if (g == null) {
                            g = new JsonObject();
                            g.addProperty("type", "group");
                            g.addProperty("group_id", id);
                            g.addProperty("fromId", id);
                        }
                        JsonArray had = g.has("channels") ? g.getAsJsonArray("channels") : new JsonArray();
                        JsonArray channels = new JsonArray();
                        if (asked.has("channel_ids")) {
                            for (JsonElement ce : asked.getAsJsonArray("channel_ids")) {
                                JsonObject c = channel(ce.getAsString());
                                for (JsonElement h : had) {
                                    JsonObject hc = h.getAsJsonObject();
                                    if (hc.has("channel_id") && hc.get("channel_id").getAsString().equals(ce.getAsString())) {
                                        c = hc;
                                    }
                                }
                                if (c != null) {
                                    channels.add(c);
                                }
                            }
                        }
                        if (asked.has("channel_names")) {
                            for (JsonElement ne : asked.getAsJsonArray("channel_names")) {
                                JsonObject c = new JsonObject();
                                c.addProperty("channel_id", "w_" + ne.getAsString());
                                c.addProperty("name", ne.getAsString());
                                c.addProperty("type", "keyword");
                                channels.add(c);
                            }
                        }
                        if (asked.has("name")) {
                            g.add("name", asked.get("name"));
                        }
                        g.add("channels", channels);
                        changes(server.store).updated.put(id, g);
                        // the group as sent is the whole of it now
                        changes(server.store).purged.remove(id);
                        ListsHandler.forget(server.store, user, id);
                        updated.add(g.deepCopy());
                    }
                }
            }
        }
        JsonObject json = NewsServer.ok();
        json.add("updated_groups", updated);
        return json;
    }
}

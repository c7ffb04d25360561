/*
 * Part of the API server stand-in (see ApiServer.java): a local replacement for the app's own
 * backend, not the real server. This class applies the list parameters that the app's requests
 * send (filter, sort, search, limit, offset) to the JSON records held by the stand-in's store.
 *
 * Parameter formats, as the app builds them (ui/filtering/FilterObject and FilterByObject):
 * - filter: a JSON object whose keys are "<field path><operator>" with operator one of
 *   = != >= <= > < (e.g. "category_ref=", "statistic.reading_time>=", "profile.id=").
 *   A path that crosses a JSON array matches when any element matches ("profiles.id=").
 *   "andc": list of condition objects, matched when one object has all its conditions true.
 *   "orc": list of objects {"or": [condition objects]}, matched when one condition of one of them is true.
 *   Booleans compare as 1/0; a story's "tags" value (joined by the section sign) matches "="
 *   when one of its tags is equal.
 * - search: a JSON object or list of objects; each key names a field (title, description,
 *   tags, profile full name, username; trailing operator characters are ignored) and the record
 *   matches when any named field contains the value, case-insensitively.
 * - sort: repeated strings "field", "-field" (descending), "+field", "field desc", "field:asc";
 *   field names are paths or one of the app's sort names (NR_OF_LIKES, CREATE_TIME, ...).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Query {

    static final String TAG_DELIMITER = "\u00A7";

    private static final String[] OPERATORS = {">=", "<=", "!=", "=", ">", "<"};

    private static final Map<String, String> SORT_ALIASES = new HashMap<>();
    private static final Map<String, String> SEARCH_ALIASES = new HashMap<>();

    static {
        SORT_ALIASES.put("nroflikes", "statistic.nr_of_tu");
        SORT_ALIASES.put("nrlikes", "statistic.nr_of_tu");
        SORT_ALIASES.put("likes", "statistic.nr_of_tu");
        SORT_ALIASES.put("nroftu", "statistic.nr_of_tu");
        SORT_ALIASES.put("nrofreads", "statistic.nr_of_reads");
        SORT_ALIASES.put("reads", "statistic.nr_of_reads");
        SORT_ALIASES.put("nrofcomments", "statistic.nr_of_comments");
        SORT_ALIASES.put("nroffollowers", "statistic.nr_of_followers");
        SORT_ALIASES.put("readingtime", "statistic.reading_time");
        SORT_ALIASES.put("createtime", "create_time");
        SORT_ALIASES.put("createdtime", "create_time");
        SORT_ALIASES.put("modifiedtime", "modified_time");
        SORT_ALIASES.put("firstpublishedtime", "first_published_time");
        SORT_ALIASES.put("publishedtime", "first_published_time");
        SORT_ALIASES.put("notificationtime", "create_time");
        SORT_ALIASES.put("storyinteractiontime", "server_event_time");
        SORT_ALIASES.put("interactiontime", "server_event_time");
        SORT_ALIASES.put("lastchanged", "last_changed");
        SORT_ALIASES.put("lastchangedtime", "last_changed");

        SEARCH_ALIASES.put("title", "title");
        SEARCH_ALIASES.put("description", "description");
        SEARCH_ALIASES.put("tags", "tags");
        SEARCH_ALIASES.put("tag", "tags");
        SEARCH_ALIASES.put("profilefullname", "profile.fullname");
        SEARCH_ALIASES.put("fullname", "profile.fullname");
        SEARCH_ALIASES.put("profile.fullname", "profile.fullname");
        SEARCH_ALIASES.put("username", "profile.username");
        SEARCH_ALIASES.put("profileusername", "profile.username");
        SEARCH_ALIASES.put("profile.username", "profile.username");
    }

    private Query() {
    }

    /** Applies filter, search, sort, offset and limit (each may be null) to the records. */
    static List<JsonObject> apply(List<JsonObject> records, String filterJson, String searchJson,
                                  List<String> sort, Integer limit, Integer offset) {
        JsonObject filter = parseObject(filterJson);
        JsonElement search = parse(searchJson);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records) {
            if ((filter == null || matchesAll(record, filter)) && (search == null || matchesSearch(record, search))) {
                result.add(record);
            }
        }
        sort(result, sort);
        return page(result, limit, offset);
    }

    static <T> List<T> page(List<T> list, Integer limit, Integer offset) {
        int from = offset == null || offset < 0 ? 0 : Math.min(offset, list.size());
        int to = limit == null || limit < 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    static void sort(List<JsonObject> list, List<String> sort) {
        if (sort == null || sort.isEmpty()) {
            return;
        }
        Comparator<JsonObject> comparator = null;
        for (String spec : sort) {
            Comparator<JsonObject> next = sortComparator(spec);
            if (next != null) {
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
        }
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
    }

    private static Comparator<JsonObject> sortComparator(String spec) {
        String s = spec == null ? "" : spec.trim();
        if (s.isEmpty()) {
            return null;
        }
        boolean descending = false;
        if (s.startsWith("-")) {
            descending = true;
            s = s.substring(1);
        } else if (s.startsWith("+")) {
            s = s.substring(1);
        }
        String[] parts = s.split("[\\s:|,]+");
        String field = parts[0];
        if (parts.length > 1) {
            String order = parts[parts.length - 1].toLowerCase(Locale.ROOT);
            if (order.startsWith("desc")) {
                descending = true;
            } else if (order.startsWith("asc")) {
                descending = false;
            }
        }
        final String path = field;
        final boolean desc = descending;
        return (a, b) -> {
            JsonElement va = sortValue(a, path);
            JsonElement vb = sortValue(b, path);
            // records without the field go last in either order
            if (va == null && vb == null) {
                return 0;
            }
            if (va == null) {
                return 1;
            }
            if (vb == null) {
                return -1;
            }
            int c = compare(va, vb);
            return desc ? -c : c;
        };
    }

    private static JsonElement sortValue(JsonObject record, String field) {
        JsonElement direct = first(resolve(record, field));
        if (direct != null) {
            return direct;
        }
        String alias = SORT_ALIASES.get(normalize(field));
        if (alias != null) {
            JsonElement aliased = first(resolve(record, alias));
            if (aliased != null) {
                return aliased;
            }
        }
        // last resort: a top-level or statistic field with the same normalized name
        for (String scope : new String[]{null, "statistic"}) {
            JsonObject target = scope == null ? record
                    : record.get(scope) != null && record.get(scope).isJsonObject() ? record.getAsJsonObject(scope) : null;
            if (target == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : target.entrySet()) {
                if (normalize(e.getKey()).equals(normalize(field)) && e.getValue().isJsonPrimitive()) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private static JsonElement first(List<JsonElement> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
    }

    // ---- filter

    static boolean matchesAll(JsonObject record, JsonObject conditions) {
        for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
            if (!matches(record, condition.getKey(), condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesAny(JsonObject record, JsonObject conditions) {
        for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
            if (matches(record, condition.getKey(), condition.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject record, String key, JsonElement expected) {
        if (key.equals("andc") || key.equals("orc") || key.equals("or")) {
            if (expected == null || !expected.isJsonArray() || expected.getAsJsonArray().size() == 0) {
                return true;
            }
            for (JsonElement group : expected.getAsJsonArray()) {
                if (group.isJsonObject()
                        && (key.equals("andc") ? matchesAll(record, group.getAsJsonObject()) : matchesAny(record, group.getAsJsonObject()))) {
                    return true;
                }
            }
            return false;
        }
        String op = "=";
        String path = key;
        for (String candidate : OPERATORS) {
            if (key.endsWith(candidate)) {
                op = candidate;
                path = key.substring(0, key.length() - candidate.length());
                break;
            }
        }
        List<JsonElement> actual = resolve(record, path);
        if (actual.isEmpty()) {
            if (expected == null || expected.isJsonNull()) {
                return op.equals("=");
            }
            return op.equals("!=");
        }
        if (op.equals("!=")) {
            for (JsonElement value : actual) {
                if (equalsValue(value, expected)) {
                    return false;
                }
            }
            return true;
        }
        for (JsonElement value : actual) {
            if (test(value, op, expected)) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(JsonElement actual, String op, JsonElement expected) {
        if (op.equals("=")) {
            return equalsValue(actual, expected);
        }
        if (!actual.isJsonPrimitive() || expected == null || !expected.isJsonPrimitive()) {
            return false;
        }
        int c = compare(actual, expected);
        switch (op) {
            case ">=":
                return c >= 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            default:
                return c < 0;
        }
    }

    private static boolean equalsValue(JsonElement actual, JsonElement expected) {
        if (expected == null || expected.isJsonNull()) {
            return actual == null || actual.isJsonNull();
        }
        if (!actual.isJsonPrimitive() || !expected.isJsonPrimitive()) {
            return actual.equals(expected);
        }
        Double a = number(actual);
        Double e = number(expected);
        if (a != null && e != null) {
            return a.doubleValue() == e.doubleValue();
        }
        String as = actual.getAsString();
        String es = expected.getAsString();
        if (as.equalsIgnoreCase(es)) {
            return true;
        }
        if (as.contains(TAG_DELIMITER)) {
            for (String tag : as.split(TAG_DELIMITER)) {
                if (tag.trim().equalsIgnoreCase(es.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    static int compare(JsonElement a, JsonElement b) {
        Double na = a.isJsonPrimitive() ? number(a) : null;
        Double nb = b.isJsonPrimitive() ? number(b) : null;
        if (na != null && nb != null) {
            return Double.compare(na, nb);
        }
        String sa = a.isJsonPrimitive() ? a.getAsString() : a.toString();
        String sb = b.isJsonPrimitive() ? b.getAsString() : b.toString();
        return sa.compareToIgnoreCase(sb);
    }

    private static Double number(JsonElement e) {
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean() ? 1.0 : 0.0;
        }
        if (p.isNumber()) {
            return p.getAsDouble();
        }
        try {
            return Double.parseDouble(p.getAsString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** All values found at a dotted path; arrays on the way are searched element by element. */
    static List<JsonElement> resolve(JsonElement root, String path) {
        List<JsonElement> current = new ArrayList<>();
        current.add(root);
        for (String segment : path.split("\\.")) {
            List<JsonElement> next = new ArrayList<>();
            for (JsonElement element : current) {
                collect(element, segment, next);
            }
            current = next;
            if (current.isEmpty()) {
                break;
            }
        }
        List<JsonElement> values = new ArrayList<>();
        for (JsonElement value : current) {
            if (value.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) {
                    values.add(item);
                }
            } else if (!value.isJsonNull()) {
                values.add(value);
            }
        }
        return values;
    }

    private static void collect(JsonElement element, String segment, List<JsonElement> out) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collect(item, segment, out);
            }
        } else if (element.isJsonObject()) {
            JsonElement value = element.getAsJsonObject().get(segment);
            if (value != null && !value.isJsonNull()) {
                out.add(value);
            }
        }
    }

    // ---- search

    private static boolean matchesSearch(JsonObject record, JsonElement search) {
        List<JsonObject> terms = new ArrayList<>();
        if (search.isJsonObject()) {
            terms.add(search.getAsJsonObject());
        } else if (search.isJsonArray()) {
            for (JsonElement e : search.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    terms.add(e.getAsJsonObject());
                }
            }
        }
        boolean any = false;
        for (JsonObject term : terms) {
            for (Map.Entry<String, JsonElement> entry : term.entrySet()) {
                if (entry.getValue() == null || !entry.getValue().isJsonPrimitive()) {
                    continue;
                }
                String needle = entry.getValue().getAsString().replace("%", "").trim().toLowerCase(Locale.ROOT);
                if (needle.isEmpty()) {
                    continue;
                }
                any = true;
                String field = entry.getKey().replaceAll("[^A-Za-z0-9_.]+$", "");
                String path = SEARCH_ALIASES.getOrDefault(normalize(field), field);
                for (JsonElement value : resolve(record, path)) {
                    if (value.isJsonPrimitive() && value.getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                        return true;
                    }
                }
            }
        }
        // a search without any term does not restrict the list
        return !any;
    }

    // ---- parsing

    static JsonElement parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new ApiServer.HttpError(400, "Malformed JSON parameter: " + json);
        }
    }

    private static JsonObject parseObject(String json) {
        JsonElement e = parse(json);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonObject()) {
            throw new ApiServer.HttpError(400, "filter must be a JSON object");
        }
        return e.getAsJsonObject();
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }
}

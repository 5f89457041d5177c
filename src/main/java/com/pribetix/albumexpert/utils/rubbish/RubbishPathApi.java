/*
 * Asks a remote path service for clean rules per package and turns the JSON reply into PathInfo
 * lists keyed by package id. fetchPaths builds the request with buildRequestBody and posts it
 * through SignedRequestClient to the URL from the environment. When from == 1, it then swaps the
 * names for RubbishHasher ids. Finally parseResponse matches reply entries to those ids by
 * position.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.os.SystemClock;
import android.text.TextUtils;

import clean.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RubbishPathApi {

    public Map<String, List<PathInfo>> fetchPaths(List<String> pkgNames, int from, String appId, Map<String, String> extraHeaders)
            throws Exception {

        Map<String, List<PathInfo>> paths = new LinkedHashMap<>();

        String requestJson = buildRequestBody(pkgNames, from, appId, extraHeaders);
        Logger.debug("PathApi", "[request]" + requestJson);

        long startTime = SystemClock.elapsedRealtime();

        String url = RubbishEnvHolder.getConfig().getPathApiUrl();
        Logger.debug("PathApi", "request uri = " + url);
        String result = SignedRequestClient.getInstance().sendRequest(url, requestJson);
        Logger.info("PathApi", result);
        long costTime = SystemClock.elapsedRealtime() - startTime;
        Logger.debug("PathApi", "path api cost " + costTime);
        // An empty or null reply gives null. A non-zero status, by contrast, gives an empty map.
        if (TextUtils.isEmpty(result)) {
            Logger.warn("PathApi", "json string is null");
            return null;
        }

        Logger.debug("PathApi", "[response]" + result);

        List<String> ids = pkgNames;
        // With from == 1 the result keys are the hashed ids as decimal strings. Otherwise they are
        // the names themselves.
        if (1 == from) {
            ids = new ArrayList<String>();
            for (String name : pkgNames) {
                long id = RubbishHasher.hashKey(name);
                ids.add(String.valueOf(id));
            }
        }

        paths = parseResponse(ids, result);

        return paths;
    }

    public Map<String, List<PathInfo>> parseResponse(List<String> pkgIds, String jsonString) throws Exception {
        // convert to json
        JSONObject jsonObject = new JSONObject(jsonString);

        // convert to java bean
        Map<String, List<PathInfo>> paths = new HashMap<>();

        // a non-zero status yields an empty result
        if (0 == jsonObject.getInt("y")) {

            String source = jsonObject.getString("u");
            JSONArray objects = jsonObject.getJSONArray("n");
            // Entry i belongs to pkgIds.get(i), so the reply must list entries in request order.
            // pkgIds also needs at least as many elements as the reply, or get throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < objects.length(); i++) {
                JSONObject obj = objects.getJSONObject(i);
                // Skipping an entry still advances i, so later entries stay matched to their ids.
                // The skipped id gets no map key.
                if (obj.has("x")) {
                    continue;
                }

                String pkgId = pkgIds.get(i);

                List<PathInfo> pathInfoList = new ArrayList<>();
                JSONArray paths2 = obj.getJSONArray("m");
                for (int j = 0; j < paths2.length(); j++) {
                    JSONObject path = paths2.getJSONObject(j);
                    PathInfo info = new PathInfo();
                    // Any missing field makes getInt or getString throw JSONException, which
                    // aborts the whole parse.
                    info.pathId = path.getInt("a");
                    info.pathType = path.getInt("b");
                    info.cleanType = path.getInt("c");
                    info.cleanLevel = path.getInt("d");
                    info.cleanAdv = path.getInt("e");
                    info.cleanPro = path.getInt("f");
                    info.dir = path.getString("g");
                    info.createTime = path.getString("j");
                    JSONArray array = null;
                    try {
                        array = path.getJSONArray("k");
                    } catch (Exception e) {
                        Logger.error("PathApi", "", e);
                        // Logged, then rethrown, so a path without k also fails the whole call.
                        throw e;
                    }
                    Map<String, String> brief = new HashMap<>(array.length());
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject json = array.getJSONObject(k);
                        // Each k element adds a u-to-k pair, and a repeated u keeps the last
                        // value.
                        brief.put(json.getString("u"), json.getString("k"));
                    }
                    info.brief = brief;
                    info.pkgId = pkgId;
                    info.source = source;
                    pathInfoList.add(info);
                }

                // A repeated id overwrites the earlier list. The returned HashMap does not keep
                // reply order.
                paths.put(pkgId, pathInfoList);
            }
        }

        return paths;
    }

    /**
     * assemble the argument into json format
     * @return json
     */
    public String buildRequestBody(List<String> names, int type, String channelId,
                                   Map<String, String> args) throws JSONException {

        // A null list sends an empty object with no type and no channel.
        if (names == null) {
            return "{}";
        }

        // Example: names [a, b], type 1 and channel c1 give {u: c1, t: 1, o: [a, b]}.
        JSONArray jsonArray = new JSONArray(names);

        JSONObject json = new JSONObject();

        json.put("u", channelId);
        json.put("t", type);
        json.put("o", jsonArray);

        if (args != null) {
            Iterator<Map.Entry<String, String>> i = args.entrySet()
                    .iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> entry = i.next();
                // Extra entries sit at the top level and replace u, t or o if they reuse those
                // keys. Null values become empty strings.
                json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }

        return json.toString();
    }
}

/*
 * Holds one path entry parsed by RubbishPathApi and flattens its fields into an insertion-ordered
 * string map, which toString prints.
 */
package com.pribetix.albumexpert.utils.rubbish;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathInfo {
    public int pathId;
    public int pathType;
    public int cleanType;
    public int cleanLevel;
    public int cleanAdv;
    public int cleanPro;
    public String dir;
    public String createTime;
    public String detail;
    public String pkgId;
    public String source;
    public Map<String, String> brief;

    @Override
    public String toString() {
        return toMap().toString();
    }

    public Map<String, String> toMap() {
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("pathid", String.valueOf(pathId));
        attrs.put("pathtype", String.valueOf(pathType));
        attrs.put("cleanType", String.valueOf(cleanType));
        attrs.put("cleanLevel", String.valueOf(cleanLevel));
        attrs.put("cleanAdv", String.valueOf(cleanAdv));
        attrs.put("cleanPro", String.valueOf(cleanPro));
        // String.valueOf turns a null pkgId into the text null, while dir and detail are stored as
        // given.
        attrs.put("pkgId", String.valueOf(pkgId));
        attrs.put("dir", dir);
        // createTime and brief must both be set, because calling toString on a null one throws
        // NullPointerException.
        attrs.put("createTime", createTime.toString());
        attrs.put("brief", brief.toString());
        attrs.put("detial", detail);
        return attrs;
    }
}

/*
 * Holds per-corp app settings, parsed from flat configuration keys into four static maps keyed by
 * corp id. load must run before any lookup. The key and secret maps are read directly, the other
 * two through getters.
 */
package com.fenlerel.business.car.module.taobao;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 钉钉企业应用配置，按 corpId 取值；配置项 {@code dingtalk.<corpId>.appKey / .appSecret / .agentId / .corpName}.
 * An unknown corpId gives null.
 */
public class DingTalkEnv {

    private static final String KEY_PREFIX = "dingtalk.";

    public static final Map<String, String> APP_KEY = Maps.newHashMap();
    public static final Map<String, String> APP_SECRET = Maps.newHashMap();
    private static final Map<String, String> AGENT_ID = Maps.newHashMap();
    private static final Map<String, String> CORP_NAME = Maps.newHashMap();

    /**
     * 从全局配置读取钉钉企业配置 (called by GlobalServiceImpl.init before the servers start)
     */
    public static void load(Map<String, String> conf) {
        // Entries are added or overwritten but never cleared, so a second load merges with the
        // first.
        for (Map.Entry<String, String> entry : conf.entrySet()) {
            String key = entry.getKey();
            int dot = key.lastIndexOf('.');
            // When there is no corp id part, the last dot sits inside the prefix and the entry is
            // skipped.
            if (!key.startsWith(KEY_PREFIX) || dot < KEY_PREFIX.length()) {
                continue;
            }
            // Everything between the prefix and the last dot is the corp id, so a corp id may
            // itself contain dots. Unknown setting names fall to default and are ignored.
            String corpId = key.substring(KEY_PREFIX.length(), dot);
            switch (key.substring(dot + 1)) {
                case "appKey":
                    APP_KEY.put(corpId, entry.getValue());
                    break;
                case "appSecret":
                    APP_SECRET.put(corpId, entry.getValue());
                    break;
                case "agentId":
                    AGENT_ID.put(corpId, entry.getValue());
                    break;
                case "corpName":
                    CORP_NAME.put(corpId, entry.getValue());
                    break;
                default:
                    break;
            }
        }
    }

    public static String getAgentId(String corpId) {
        return AGENT_ID.get(corpId);
    }

    public static String getCorpName(String corpId) {
        return CORP_NAME.get(corpId);
    }
}

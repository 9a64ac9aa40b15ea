/*
 * Builds the fixed list of selectable languages from four parallel arrays, one entry per index.
 * Each entry pairs a display name with a file code, a locale tag for the Iot service and a
 * country. The loop runs over nameArray's length, so every array must keep the same length and
 * order. Arabic and Turkish use "en-US" as their Iot tag, and the two Chinese entries share "zh"
 * and "zh-CN", differing only by the country "HK".
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import java.util.ArrayList;
import java.util.List;

public class LanguageModel {
    public String name;
    public String fileName;
    public String iotName;
    public String country = "";

    public static List<LanguageModel> getLanguageList() {
        List<LanguageModel> models = new ArrayList<>();
        String[] nameArray = new String[]{"عربي", "Deutsch", "English", "Español", "Français", "Italiano", "日本語", "한국어", "Türkçe", "简体中文", "繁體中文", "Українська", "Русский", "Português"};
        String[] fileArray = new String[]{"ar", "de", "en", "es", "fr", "it", "ja", "ko", "tr", "zh", "zh", "uk", "ru", "pt"};
        String[] iotArray = new String[]{"en-US", "de-DE", "en-US", "es-ES", "fr-FR", "it-IT", "ja-JP", "ko-KR", "en-US", "zh-CN", "zh-CN", "uk-UA", "ru-RU", "pt-PT"};
        String[] countryArray = new String[]{"", "", "", "", "", "", "", "", "", "", "HK", "", "", ""};
        for(int i=0; i<nameArray.length; i++) {
            LanguageModel model = new LanguageModel();
            model.name = nameArray[i];
            model.fileName = fileArray[i];
            model.iotName = iotArray[i];
            model.country = countryArray[i];
            models.add(model);
        }
        return models;
    }
}

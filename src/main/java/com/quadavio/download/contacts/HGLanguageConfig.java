/*
 * Supplies the "downloading" and "download paused" texts for a notification, held in one
 * process-wide singleton. init picks a built-in language from the device's first locale,
 * setLanguageType picks one by number, and setNotificationTitle installs caller-supplied texts
 * that take priority over either. The two getters consult the custom texts first, then the chosen
 * language, and fall back to English when neither is set.
 */
package com.quadavio.download.contacts;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HGLanguageConfig {

    /**
     * Base type whose getters return empty strings; every subclass here overrides both getters
     * with its own pair of texts.
     */
    private class LANGUAGE{
        public String getDOWNLOAD_PAUSED() {
            return "";
        }
        public String getDOWNLOADING() {
            return "";
        }
    }

    /**
     * Holds caller-supplied texts that setNotificationTitle has already length-checked.
     */
    private class CUSTOM extends LANGUAGE{

        private String DOWNLOADING = "";
        private String DOWNLOAD_PAUSED = "";

        public CUSTOM(String downloading,String pause){
            this.DOWNLOADING = downloading;
            this.DOWNLOAD_PAUSED = pause;
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }
    }

    private class ZH_CN extends LANGUAGE {
        private final String DOWNLOADING = "资源下载中...";
        private final String DOWNLOAD_PAUSED = "资源下载暂停";

        public ZH_CN(){
            super();
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

    }

    private class ZH_TW extends LANGUAGE {
        private final String DOWNLOADING = "檔案下載中...";
        private final String DOWNLOAD_PAUSED = "檔案下載暫停";

        public ZH_TW(){
            super();
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }
    }

    private class EN extends LANGUAGE {
        private final String DOWNLOADING = "Resource downloading...";
        private final String DOWNLOAD_PAUSED = "Resource download paused";

        public EN(){
            super();
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }
    }

    private class JP extends LANGUAGE {
        private final String DOWNLOADING = "ダウンロード中…";
        private final String DOWNLOAD_PAUSED = "ダウンロードを一時停止";

        public JP(){
            super();
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

    }

    private class KO extends LANGUAGE {
        private final String DOWNLOADING = "리소스 다운로드 중...";
        private final String DOWNLOAD_PAUSED = "리소스 다운로드 일시 정지";

        public KO(){
            super();
        }

        @Override
        public String getDOWNLOAD_PAUSED() {
            return DOWNLOAD_PAUSED;
        }

        @Override
        public String getDOWNLOADING() {
            return DOWNLOADING;
        }

    }

    /**
     * Both fields are static, so the choice is shared by every caller. Once customLanguage is set
     * it always wins over language, since nothing here resets it to null.
     */
    private static LANGUAGE language = null;
    private static LANGUAGE customLanguage = null;

    private static final HGLanguageConfig s_instance = new HGLanguageConfig();
    public static synchronized HGLanguageConfig getInstance() {
        return s_instance;
    }

    /**
     * LocaleList comes from API level 24, and only the first, highest-priority locale is used.
     */
    public void init(Context context){
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale current = locales.get(0);
        switch (current.getLanguage()) {
            case "zh":
              // Chinese maps to ZH_CN only when the country is exactly cn or sg, in lower or upper
              // case. Any other or empty country, for example zh-TW, zh-HK or plain zh, gets
              // ZH_TW.
              language = current.getCountry().equals("cn") || current.getCountry().equals("sg") || current.getCountry().equals("CN") || current.getCountry().equals("SG") ? new ZH_CN() : new ZH_TW();
                break;
            case "ko":
                language = new KO();
                break;
            case "ja":
                language = new JP();
                break;
            // Any language other than zh, ko or ja, including en, falls back to EN.
            default:
                language = new EN();
        }
    }

    /**
     * Maps 0 to 4 onto ZH_CN, ZH_TW, EN, JP and KO and returns 0. Any other value leaves the
     * current language untouched and returns -302. The new language still does not show while
     * custom texts from setNotificationTitle exist.
     */
    public int setLanguageType(int type){
        switch (type) {
            case 0:
                language = new ZH_CN();
                return 0;
            case 1:
                language = new ZH_TW();
                return 0;
            case 2:
                language = new EN();
                return 0;
            case 3:
                language = new JP();
                return 0;
            case 4:
                language = new KO();
                return 0;
            default:
                return -302;
        }
    }

    /**
     * Expects a JSON object string with both downloading and pause keys, for example
     * {"downloading":"Loading","pause":"Stopped"}. Each text must be 1 to 20 UTF-16 units long,
     * otherwise the method returns -109 and keeps any earlier custom texts. Unparsable input or a
     * missing key returns -108, and success returns 0.
     */
    public int setNotificationTitle(String title){
        try {
            JSONObject jsonObject = new JSONObject(title);
            String downloading = jsonObject.getString("downloading");
            String pause = jsonObject.getString("pause");
            if (downloading.length() == 0 || downloading.length() > 20) {
                return -109;
            }
            if (pause.length() == 0 || pause.length() > 20) {
                return -109;
            }
            customLanguage = new CUSTOM(downloading,pause);
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return -108;
        }
    }

    /**
     * When nothing was chosen yet, EN is stored into language here. A later init or
     * setLanguageType still replaces it.
     */
    public String getDownloadingText() {
        if(customLanguage!=null){
            return customLanguage.getDOWNLOADING();
        }else if(language!=null) {
            return language.getDOWNLOADING();
        } else {
            language = new EN();
            return language.getDOWNLOADING();
        }
    }

    public String getDownloadPausedText() {
        if(customLanguage!=null){
            return customLanguage.getDOWNLOAD_PAUSED();
        }else if(language!=null) {
            return language.getDOWNLOAD_PAUSED();
        } else {
            language = new EN();
            return language.getDOWNLOAD_PAUSED();
        }
    }

}

/*
 * Reads and writes app settings in the default SharedPreferences through typed getters and
 * setters. Each getter supplies a default when its key is absent. Every setter commits at once
 * through one Editor made in the constructor. Some values are stored as strings and parsed on
 * read. The two sort-way methods step the stored sort key through a fixed cycle and reset the
 * order to descending.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class SettingManager {
    private static final String LOG_TAG = "SettingManager";
    private static final String UUID_KEY = "UUID";
    /**
     * The Editor is created once and shared by all setters; each put is followed by commit, so
     * writes are saved synchronously.
     */
    Context context;
    SharedPreferences Pre;
    SharedPreferences.Editor editor;

    public SettingManager(Context _context) {
        context = _context;

        Pre = PreferenceManager.getDefaultSharedPreferences(context);
        editor = Pre.edit();

    }

    // 端末用 UUID（未保存なら生成して保存）
    public String getUUID(){
        // The first call finds no stored id, generates a random UUID and commits it. Every later
        // call returns that same string.
        String savedUUID = Pre.getString(UUID_KEY, "");
        if(savedUUID.equals("")){
            UUID uuid = UUID.randomUUID();
            savedUUID = uuid.toString();
            editor.putString(UUID_KEY, savedUUID).commit();
        }
        return savedUUID;
    }

    // 検索インデックス並び順
    public void setSearchSortWay(int way){
        editor.putInt("SEARCH_SORT_WAY", way).commit();
    }
    public int getSearchSortWay(){
        return Pre.getInt("SEARCH_SORT_WAY", DefValue.SERACH_SORT_WAY.QUES_NUM);
    }
    public void setSearchSortAsc(boolean asc){
        editor.putBoolean("SEARCH_SORT_ASC", asc).commit();
    }
    public boolean getSearchSortAsc(){
        return Pre.getBoolean("SEARCH_SORT_ASC", false);
    }
    public void changeSearchSortAsc(){
        setSearchSortAsc(!getSearchSortAsc());
    }
    // 並び順を 0→1→2→0 の順に切り替える
    public void setNextSearchSortWay(){
        // The cycle is QUES_NUM, then FILED, then RIGHT_RATE, then back to QUES_NUM. An
        // unrecognized stored value restarts at QUES_NUM, and ascending is reset to false on each
        // change.
        int nowSortWay = getSearchSortWay();
        int nextWay = DefValue.SERACH_SORT_WAY.QUES_NUM;
        if(nowSortWay == DefValue.SERACH_SORT_WAY.RIGHT_RATE){
            nextWay = DefValue.SERACH_SORT_WAY.QUES_NUM;
        }else if(nowSortWay == DefValue.SERACH_SORT_WAY.FILED){
            nextWay = DefValue.SERACH_SORT_WAY.RIGHT_RATE;
        }else if(nowSortWay==DefValue.SERACH_SORT_WAY.QUES_NUM){
            nextWay = DefValue.SERACH_SORT_WAY.FILED;
        }
        setSearchSortWay(nextWay);
        setSearchSortAsc(false);
    }

    // ブックマーク並び順
    public void setBookMarkSortWay(int way){
        editor.putInt("BOOKMARK_SORT_WAY", way).commit();
    }
    public int getBookMarkSortWay(){
        return Pre.getInt("BOOKMARK_SORT_WAY", DefValue.BOOKMARK_SORT_WAY.REGIST_DATE);
    }
    public void setBookMarkSortAsc(boolean asc){
        editor.putBoolean("BOOKMARK_SORT_ASC", asc).commit();
    }
    public boolean getBookMarkSortAsc(){
        return Pre.getBoolean("BOOKMARK_SORT_ASC", false);
    }
    public void changeBookMarkSortAsc(){
        setBookMarkSortAsc(!getBookMarkSortAsc());
    }
    // 並び順を 0→1→2→3→0 の順に切り替える
    public void setNextBookMarkSortWay(){
        // The cycle is REGIST_DATE, then FILED, then RIGHT_RATE, then QUES_NUM, then back to
        // REGIST_DATE. Unknown values restart at REGIST_DATE, and ascending is reset to false.
        int nowSortWay = getBookMarkSortWay();
        int nextWay = DefValue.BOOKMARK_SORT_WAY.REGIST_DATE;
        if(nowSortWay == DefValue.BOOKMARK_SORT_WAY.QUES_NUM){
            nextWay = DefValue.BOOKMARK_SORT_WAY.REGIST_DATE;
        }else if(nowSortWay == DefValue.BOOKMARK_SORT_WAY.RIGHT_RATE){
            nextWay = DefValue.BOOKMARK_SORT_WAY.QUES_NUM;
        }else if(nowSortWay==DefValue.BOOKMARK_SORT_WAY.FILED){
            nextWay = DefValue.BOOKMARK_SORT_WAY.RIGHT_RATE;
        }else if(nowSortWay==DefValue.BOOKMARK_SORT_WAY.REGIST_DATE){
            nextWay = DefValue.BOOKMARK_SORT_WAY.FILED;
        }
        setBookMarkSortWay(nextWay);
        setBookMarkSortAsc(false);
    }

    public boolean getSelectCountflag(){
        // The flag defaults to true when it has never been set.
        return	Pre.getBoolean("Select_count_flag", true);
    }
    public void	setSelectCountflag(boolean f){
        editor.putBoolean("Select_count_flag", f).commit();
    }


    public void setBorderNigateRateSt(String value) {
        editor.putString("Nigate_Rate", value).commit();
    }
    public String getBorderNigateRateSt(){
        // The rate is kept as a string so SettingActivity can match it against its string value
        // array; it defaults to "80".
        return Pre.getString("Nigate_Rate", "80");
    }
    public int getBorderNigateRate(){
        // The stored string is parsed and unboxed to an int; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(getBorderNigateRateSt());
    }

    public void setSelectCharSizeRateSt(String value){
        editor.putString("Char_Select_Size", value).commit();
    }
    public String getSelectCharSizeRateSt(){
        // The default "1.0" parses to a rate of 1.0 in getSelectCharSizeRate.
        return Pre.getString("Char_Select_Size", "1.0");
    }
    public float getSelectCharSizeRate(){
        String selectRateSt = getSelectCharSizeRateSt();
        // Float.parseFloat throws NumberFormatException if the stored string is not a number.
        return Float.parseFloat(selectRateSt);
    }

    public void setEnableNetwork(boolean flag){
        editor.putBoolean("C_network", flag).commit();
    }

    // ネットワーク設定取得
    public boolean getEnableNetwork(){
        return	Pre.getBoolean("C_network", true);
    }

    public void setNotifyNum(int num){
        editor.putInt("NOTIFY_NUM", num).commit();
    }
    public int getNofityNum(){
        // The default is 0 when no notify number has been saved.
        return Pre.getInt("NOTIFY_NUM",0);
    }

}

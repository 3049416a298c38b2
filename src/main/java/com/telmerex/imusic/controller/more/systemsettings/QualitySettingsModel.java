/*
 * Stores the quality settings as one JSON string in a database row whose id is 1, and reads the
 * built-in DEFAULT JSON when that row is missing. The nested Manager is a singleton that wraps a
 * DefaultDAO. getJsonString reads that row, and updateJsonString writes only its jsonStr column.
 */
package com.telmerex.imusic.controller.more.systemsettings;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

import java.util.List;

@Table
public class QualitySettingsModel {

    /**
     * getJsonString returns this whenever the query finds no row with id 1, so callers always get
     * JSON even before the first save.
     */
    public static final String DEFAULT = "{\"downloadConfig\":[{\"netType\":0,\"itemType\":1},{\"display\":1,\"itemType\":0,\"netType\":0,\"needSubscribe\":0,\"dialog\":null,\"bitRate\":0,\"bitRateDesc\":\"3-4MB\\/首，节省流量，即点即播\",\"bitRateName\":\"标准\"}],\"listenConfigWithWifi\":[{\"netType\":1,\"itemType\":1},{\"display\":1,\"itemType\":0,\"netType\":1,\"needSubscribe\":0,\"dialog\":null,\"bitRate\":0,\"bitRateDesc\":\"3-4MB\\/首，节省流量，即点即播\",\"bitRateName\":\"标准\"}],\"downloadConfigWithALL\":[{\"display\":1,\"netType\":1,\"needSubscribe\":0,\"itemType\":0,\"dialog\":null,\"bitRate\":0,\"bitRateDesc\":\"3-4MB\\/首，节省流量，即点即播\",\"bitRateName\":\"标准\"}],\"listenConfig\":[{\"netType\":0,\"itemType\":1},{\"display\":1,\"netType\":0,\"itemType\":0,\"needSubscribe\":0,\"dialog\":null,\"bitRate\":0,\"bitRateDesc\":\"3-4MB\\/首，节省流量，即点即播\",\"bitRateName\":\"标准\"}],\"downloadConfigWithWifi\":[{\"netType\":1,\"itemType\":1},{\"display\":1,\"itemType\":0,\"needSubscribe\":0,\"netType\":1,\"dialog\":null,\"bitRate\":0,\"bitRateDesc\":\"3-4MB\\/首，节省流量，即点即播\",\"bitRateName\":\"标准\"}]}";

    /**
     * Every model starts with this id, and the Manager matches rows with the literal "1", so reads
     * and writes always address the same row.
     */
    public static final Integer ID = 1;

    @Column
    private Integer id = ID;

    @Column
    private String jsonStr;

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public static class Manager {

        /**
         * Built on the first getInstance call; later calls ignore the context they pass.
         */
        private static Manager instance;
        private DefaultDAO dao;
        private Context context;

        private Manager(Context context) {
            dao = new DefaultDAO(context);
        }

        public static Manager getInstance(Context context) {
            if (instance == null)
                instance = new Manager(context);
            return instance;
        }

        private DefaultDAO getDao() {
            // Returns the existing dao, and builds a new one only when it is null and a context is
            // present.
            return (dao != null || context == null) ? dao : (dao = new DefaultDAO(context));
        }

        public String getJsonString() {
            // A null or empty result falls back to DEFAULT. Otherwise the first row's jsonStr is
            // returned, which can be null if that column was never written.
            List modelList = getDao().queryToModel(QualitySettingsModel.class, true, "id=?", new String[] { "1" }, null);
            return modelList == null || modelList.size() <= 0 ? DEFAULT : ((QualitySettingsModel) modelList.get(0)).jsonStr;
        }

        public void updateJsonString(QualitySettingsModel model) {
            // Writes only the jsonStr column of the row with id 1, inserting that row (every
            // model carries id 1) if it is absent.
            getDao().insertOrUpdate(model, new String[] { "jsonStr" }, "id=?",  new String[]{"1"});
        }

    }
}

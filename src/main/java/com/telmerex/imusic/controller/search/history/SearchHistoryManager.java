/*
 * Stores and reads search history as SearchHistoryModel rows through a DefaultDAO, each row
 * holding a type, a keyword and a save time in milliseconds. A single shared instance keeps the
 * first Context it was given and recreates the DAO from it when needed. Adding a keyword either
 * inserts a row or refreshes the time on the row with that keyword. The reads order rows by time.
 */
package com.telmerex.imusic.controller.search.history;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;

import java.util.Collections;
import java.util.List;

/**
 * 搜索历史 数据管理
 */

public class SearchHistoryManager {

    private Context context ;
    private DefaultDAO dao ;

    private SearchHistoryManager(Context context){
        this.context = context;
        this.dao = new DefaultDAO(context);
    }

    private DefaultDAO getDao(){
        if(dao == null && context !=null){
            dao = new DefaultDAO(context);
        }
        return dao ;
    }

    private static SearchHistoryManager shm;

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public static SearchHistoryManager getInstance(Context context) {
        if (shm == null) {
            shm = new SearchHistoryManager(context);
        }

        return shm;
    }

    public void addSearchHistory(int type, String searchKey){
        SearchHistoryModel searchHistoryModel = new SearchHistoryModel();
        searchHistoryModel.setType(type);
        searchHistoryModel.setSearchKey(searchKey);
        searchHistoryModel.setTime(System.currentTimeMillis());
        /**
         * 重复的searchKey，只更新时间
         */
        getDao().insertOrUpdate(searchHistoryModel,new String[]{"time"},"searchKey=?",new String[]{searchKey});
    }

    public void deleteSearchHistory(int id){
        // Removes a single row, matched by its id column.
        getDao().delete(SearchHistoryModel.class,"id = ?",new String[]{String.valueOf(id)});
    }

    public void clearSearchHistoryByType(int type){
        getDao().delete(SearchHistoryModel.class,"type = ?",new String[]{String.valueOf(type)});
    }

    public void clearSearchHistoryAll(){
        // Passes no filter, so rows of every type are removed.
        getDao().delete(SearchHistoryModel.class,null,null);
    }

    public List<SearchHistoryModel> getSearchHistoriesByType(int type){
        // The 10 newest, returned oldest first (time ascending), unlike the other queries, which return
        // newest first.
        List<SearchHistoryModel> list = getDao().queryToModel(SearchHistoryModel.class,true,"type=?",new String[]{String.valueOf(type)},"time desc",String.valueOf(10));
        if (list != null) {
            // A null result from the DAO is returned unchanged.
            Collections.reverse(list);
        }
        return list;
    }

    public List<SearchHistoryModel> getSearchHistoriesAll(){
        return getDao().queryToModel(SearchHistoryModel.class,true,null,null,"time desc");
    }

    /**
     * Returns at most limit rows across all types, newest first.
     */
    public List<SearchHistoryModel> getSearchHistories(int limit){
        return getDao().queryToModel(SearchHistoryModel.class,true,null,null,"time desc",String.valueOf(limit));
    }

}

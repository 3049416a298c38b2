/*
 * Pages search results 20 at a time for a key, a search type and a parentPath, sending each page
 * through PaginatorNoCache. searchType picks the kind of response requested. On the way back every
 * Ring gets this parentPath, and for types 4 and 6 it also gets the key highlighted in its lyric
 * or name.
 */
package com.telmerex.imusic.controller.search.paginator;

import android.content.Context;
import android.util.Log;

import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultPaginator extends PaginatorNoCache {
    public int searchType;
    public String searchKey;
    public String parentPath;
    public SearchResultPaginator(Context context, List<Object> itemList, String searchKey
            , int searchType, String parentPath) {
        // Page size is fixed at 20 for every search.
        super(context, itemList, 20);
        this.searchKey = searchKey;
        this.searchType = searchType;
        this.parentPath = parentPath;
    }

    /**
     * Changes the key and type used by later requests; pages already loaded are not touched here.
     */
    public void setSearchKey$type(String key, int type) {
        searchKey = key;
        searchType = type;
    }

    @Override
    protected Object getCmdObject(int pageIndex) {
        CmdSearch cmd = new CmdSearch();
        cmd.request.key = searchKey;
        cmd.request.type = searchType;
        // The zero-based page index becomes a one-based pageNum, so index 0 requests page 1.
        cmd.request.pageNum = pageIndex + 1;
        cmd.request.maxRows = pageSize;
        cmd.request.parentPath = parentPath;
        Log.i("","<><><><><>search-resqust:"+parentPath);
        // Types 2, 5 and 6 ask for singers, playlists and MVs; every other type, 4 included, asks
        // for Ring items.
        if (searchType == 2) {
            cmd.request.responseType = "Singer";
        } else  if (searchType == 5) {
            cmd.request.responseType = "Playlist";
        } else if (searchType == 6) {
            cmd.request.responseType = "MV";
        } else {
            cmd.request.responseType = "Ring";
        }
        return cmd;
    }

    @Override
    protected int getTotalPage(Object resp) {
        if (resp instanceof CmdSearch) {
            return ((CmdSearch) resp).response.totalPage.intValue();
        }
        return 0;
    }

    @Override
    protected List<ResBase> getResponseList(Object resp) {
        if (resp instanceof CmdSearch) {
            List<ResBase> list = ((CmdSearch) resp).response.resList;
            // Items are changed in place and the same list is returned; only Ring items get
            // parentPath and highlighting.
            for (ResBase resBase : list) {
                if (resBase instanceof Ring) {
                    ((Ring) resBase).parentPath = parentPath;
                    // Type 4 highlights matches in the lyric and type 6 in the resource name;
                    // other types leave the text as it is.
                    if (searchType == 4) {
                        Ring ring = (Ring) resBase;
                        ring.lyric = highlightKeyword(searchKey, ring.lyric);
                    }
                    else if (searchType == 6) {
                        ((Ring) resBase).resName = highlightKeyword(searchKey, ((Ring) resBase).resName);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Wraps each case-insensitive, literal match in a green font tag. '&' becomes "&amp;" in both
     * strings so they still match, and '+' is hidden as "#plus#" and restored at the end. For
     * example, key "a+b" and content "A+B & c" give "<font color='#20bf63'>A+B</font> &amp; c".
     */
    private String highlightKeyword(String pattern, String content) {
        // A null or empty key or content returns the content unchanged, with no escaping.
        if (pattern != null && pattern.length() > 0 && content != null && content.length() > 0) {
            try {
                String patternStr = pattern;
                patternStr = patternStr.replace("+", "#plus#");
                patternStr = patternStr.replace("&", "&amp;");
                content = content.replace("&", "&amp;");
                content = content.replace("+", "#plus#");
                StringBuffer sb = new StringBuffer();
                // the keyword is matched literally, case-insensitively
                Pattern r = Pattern.compile("(?i)" + Pattern.quote(patternStr));
                Matcher m = r.matcher(content);
                while (m.find()) {
                    // quoteReplacement stops a '$' or backslash in the matched text from being
                    // read as a group reference, and m.group() keeps the content's own letter
                    // case.
                    m.appendReplacement(sb, Matcher.quoteReplacement("<font color='#20bf63'>"+m.group()+"</font>"));
                }
                m.appendTail(sb);
                // '+' is restored only after all replacements are done, and the escaped '&amp;'
                // stays in the result.
                return sb.toString().replace("#plus#", "+");
            } catch (Exception ex) {
                // On an exception the content is returned as it stood at that point, which may
                // already be escaped.
                ex.printStackTrace();
            }
        }
        return content;
    }
}

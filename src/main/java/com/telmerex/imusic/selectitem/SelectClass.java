/*
 * A plain row for selection lists: identifiers, type, two display names, a flag, and an isSelect
 * mark that starts false.
 */
package com.telmerex.imusic.selectitem;

import com.telmerex.net.imusic.element.Flag;

/**
 * 可选择的行元素
 */
public class SelectClass {
    public long resId;
    public long parentId;
    public int resType;
    public String name;
    public String subname;
    public Flag flag;
    public boolean isSelect;
}

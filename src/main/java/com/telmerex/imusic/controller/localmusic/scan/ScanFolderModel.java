/*
 * A folder row for the scan lists, holding its path, labels and tick state.
 */
package com.telmerex.imusic.controller.localmusic.scan;

/**
 * 扫描时可选择的文件夹
 */
public class ScanFolderModel {
    public String path;
    public String title;
    public String subtitle;
    public boolean isSelect;
}

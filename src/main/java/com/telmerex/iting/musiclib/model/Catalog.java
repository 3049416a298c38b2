package com.telmerex.iting.musiclib.model;

import com.telmerex.net.imusic.element.ResBase;

/**
 * 首页栏目，只带栏目ID
 */
public class Catalog extends ResBase {
}

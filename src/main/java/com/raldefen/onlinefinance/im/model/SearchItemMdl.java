package com.raldefen.onlinefinance.im.model;

import com.raldefen.onlinefinance.new_im.bean.SearchGroupBean;

/**
 * 搜索结果列表中的一行，群结果带 group_info
 */
public class SearchItemMdl {

    public SearchGroupBean group_info;
}

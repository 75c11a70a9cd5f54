/*
 * Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.MultiItemEntity).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.chad.library.adapter.base.entity;

/**
 * A row of a BaseMultiItemQuickAdapter: its type picks the layout given to addItemType.
 */
public interface MultiItemEntity {
    int getItemType();
}

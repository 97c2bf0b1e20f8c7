/*
 * Generic page wrapper: list holds the items of the current page, and hasNextPage and lastPage
 * tell whether more pages follow, so callers decide from these flags when to stop asking for
 * pages.
 */
package com.zenritro.hezz2.entity;

import java.util.List;

/**
 * v1 接口的分页对象（PageHelper 的 PageInfo）：list 为本页数据
 */
public class CommonEntity<T> {

    private List<T> list;
    private boolean hasNextPage;
    /**
     * The accessors isLastPage and setLastPage are bean-style, and that naming is what ties this
     * field to the JSON key isLastPage.
     */
    private boolean lastPage; // 对应 JSON 的 isLastPage

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}

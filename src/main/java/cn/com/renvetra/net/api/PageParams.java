/*
 * Mutable holder for the two paging values; the fields are protected, so subclasses can reach them
 * directly and add their own fields beside them.
 */
package cn.com.renvetra.net.api;

/**
 * 分页参数：pageNumber 从 0 开始，pageSize 为每页条数。
 */
public class PageParams {
    protected int pageNumber;
    protected int pageSize;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

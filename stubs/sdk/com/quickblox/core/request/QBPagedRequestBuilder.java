// Stand-in for the QuickBlox SDK's QBPagedRequestBuilder: page (from 1) and page size of a user list.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {

    private int page = 1;
    private int perPage = 10;

    /**
     * @param page the page wanted, counted from 1
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @param perPage how many entries a page holds
     */
    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    /**
     * @return the page wanted, counted from 1
     */
    public int getPage() {
        return page;
    }

    /**
     * @return how many entries a page holds
     */
    public int getPerPage() {
        return perPage;
    }
}

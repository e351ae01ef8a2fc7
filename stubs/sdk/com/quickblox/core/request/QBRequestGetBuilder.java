// Stand-in for the QuickBlox SDK's QBRequestGetBuilder: limit, skip and sort order of a list request.
package com.quickblox.core.request;

public class QBRequestGetBuilder {

    private int limit = 100;
    private int skip;
    private String sortField;
    private boolean sortDescending;

    /**
     * @param limit the most entries answered
     */
    public void setPagesLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @param skip how many entries to leave out from the start of the ordered list
     */
    public void setPagesSkip(int skip) {
        this.skip = skip;
    }

    /**
     * Orders the answer by the field, greatest first (messages are always answered newest first).
     */
    public void sortDesc(String field) {
        sortField = field;
        sortDescending = true;
    }

    /**
     * @return the most entries answered
     */
    public int getPagesLimit() {
        return limit;
    }

    /**
     * @return how many entries are left out from the start
     */
    public int getPagesSkip() {
        return skip;
    }
}

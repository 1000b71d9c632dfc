package com.seldelio.forum.mode.common;

/**
 * Paging data of a list wrapper: {"entries": [...], "paginate": {"total": n}}.
 */
public class PaginateBean {

    /**
     * Number of entries over all pages. An absent key reads as 0.
     */
    private int total;

    public int getTotal() {
        return total;
    }
}

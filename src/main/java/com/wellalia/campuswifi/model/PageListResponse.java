package com.wellalia.campuswifi.model;

import java.util.List;

/**
 * One page of a list.
 */
public class PageListResponse<T> {
    private List<T> rows;

    public List<T> getRows() {
        return rows;
    }
}

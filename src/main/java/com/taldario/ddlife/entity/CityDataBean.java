/*
 * Plain holder pairing a list of CityData with a separate Long count, and nothing keeps the count
 * equal to the list's size.
 */
package com.taldario.ddlife.entity;

import java.util.List;

public class CityDataBean {
    private List<CityData> cd;

    public List<CityData> getCd() {
        return cd;
    }

    public void setCd(List<CityData> cd) {
        this.cd = cd;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    private Long count;
}

/*
 * Fixed set of fourteen cities, each pairing a display name with a string id, read through
 * getCityName and getCityId.
 */
package com.zentezo.safeschool.model;

/** 城市信息 */
public enum CityInfo {
    SHENYANG("沈阳市", "240"),
    DALIAN("大连市", "411"),
    ANSHAN("鞍山市", "412"),
    PANJIN("盘锦市", "427"),
    FUSHUN("抚顺市", "413"),
    FUXIN("阜新市", "418"),
    TIELING("铁岭市", "410"),
    DANDONG("丹东市", "415"),
    JINZHOU("锦州市", "416"),
    HULUDAO("葫芦岛市", "429"),
    YINGKOU("营口市", "417"),
    CHAOYANG("朝阳市", "421"),
    BENXI("本溪市", "414"),
    LIAOYANG("辽阳市", "419")
    ;

    // 成员变量
    private String cityName;
    /**
     * Ids are strings, not numbers, so callers compare them as text. The private constructor sets
     * both fields once per constant.
     */
    private String cityId;
    // 构造函数
    private CityInfo(String name, String id){
        this.cityName = name;
        this.cityId = id;
    }
    public String getCityId() {
        return cityId;
    }
    public String getCityName() {
        return cityName;
    }
}

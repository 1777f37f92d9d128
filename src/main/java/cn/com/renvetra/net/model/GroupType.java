/*
 * Enumerates four group kinds, each carrying a string code that value() returns; CAR's code is
 * "category".
 */
package cn.com.renvetra.net.model;

/**
 * 小组类型
 */
public enum GroupType {
    OFFICAL("official"),CITY("city"),USER("user"), CAR("category");

    private GroupType(String groupType){
        this.groupType = groupType;
    }
    private String groupType;

    public String value(){
        return groupType;
    }
}

/*
 * Four user roles, each holding a lowercase string code that value() returns.
 */
package cn.com.renvetra.net.model;

public enum UserType {
    CREATOR("creator"),MANAGER("manager"),UNAVAILABLE("unavailable"),NORMAL("normal");

    private UserType(String userType){
        this.userType = userType;
    }
    private String userType;

    public String value(){
        return userType;
    }
}

/*
 * Four login kinds, each holding a tag from "0" to "3" that value() returns.
 */
package cn.com.renvetra.net.model;

/**
 * 登陆类型
 */
public enum LoginType {
    WEIXIN("0"), QQ("1"), SINA("2"),OTHER("3");
    private String tag;
    private LoginType(String tag){
        this.tag = tag;
    }

    public String value(){
        return tag;
    }
}

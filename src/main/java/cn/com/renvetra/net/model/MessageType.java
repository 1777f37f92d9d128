/*
 * Three message kinds, each holding a lowercase string code (system, pri or pub) that value()
 * returns.
 */
package cn.com.renvetra.net.model;

public enum MessageType{
	 SYSTEM("system"),PRI("pri"),PUB("pub");
	 private String msgType; 
	 private MessageType(String type){
		 this.msgType=type;
	 }
	 public String value(){
		 return msgType;
	 }
};

/*
 * Holds start-up settings as one map from upper-cased names to string values. The typed accessors
 * are fixed names over that same map, so setLoglevel writes DEBUG and setListenport writes LISTEN.
 * Custom variables can therefore overwrite them: setCustomVar("listen", "9000") changes
 * getListenport().
 */
package com.selvolix.robotframework.ionbotlibrary.base;

import java.util.HashMap;

public class MkvInit {		

	/**** Custom variables ****/
	private final HashMap<String,String> customSetVar = new HashMap<String,String>();

	public String getComponent() {
		return getCustomVar("component");
	}
	public void setComponent(String component) {
		setCustomVar("component", component);
	}
	public String getUser() {
		return getCustomVar("user");
	}
	public void setUser(String user) {
		setCustomVar("user" , user);
	}
	public String getPwd() {
		return getCustomVar("pwd");
	}
	public void setPwd(String pwd) {
		setCustomVar("pwd", pwd);
	}
	public String getCshost() {
		return getCustomVar("cshost");
	}
	public void setCshost(String cshost) {
		setCustomVar("cshost", cshost);
	}
	public String getCsport() {
		return getCustomVar("csport");
	}
	public void setCsport(String csport) {
		setCustomVar("csport", csport);
	}
	public String getLoglevel() {
		return getCustomVar("debug");
	}
	public void setLoglevel(String loglevel) {
		setCustomVar("debug", loglevel);
	}
	public String getListenport() {
		return getCustomVar("listen");
	}
	public void setListenport(String listenPort) {
		setCustomVar("listen", listenPort);
	}
	
	public String getCustomVar(String varName) {
		// Names are upper-cased on both put and get, so "cshost" and "CsHost" reach the same
		// entry. A null name throws NullPointerException.
		return customSetVar.get(varName.toUpperCase());
	}
	
	public HashMap<String, String> getAllCustomVar() {
		// Returns the map itself, so changes made through it change these settings.
		return this.customSetVar;
	}
	
	public void setCustomVar(String varName, String varValue) {
		this.customSetVar.put(varName.toUpperCase(), varValue);
	}

	@Override
	public String toString() {
		// Unset entries print as "null". The pwd value is printed as stored.
		return  "MkvInit [component=" + getComponent() + ", user=" + getUser() + ", pwd=" + getPwd() + ", cshost=" + getCshost() + ", csport=" + getCsport() + ", loglevel=" + getLoglevel() + ", listenPort=" + getListenport() + "]";
	}
	
	public void clear() {
		// Removes typed and custom entries alike.
		customSetVar.clear();
	}
}

/*
 * A mutable bean with one private String per field and a getter and setter for each. Every field
 * starts null, and the setters store whatever they are given, null included, without any checks.
 */
package com.landarel.sdk;

/**
 * One entry of the ad or push list that the server sends.
 */
public class JsonInfo {
	private String name;
	private String packageName;
	private String pic;
	private String type;
	private String url;
	private String channel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}

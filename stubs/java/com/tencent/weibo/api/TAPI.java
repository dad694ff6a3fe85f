package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import stub.sdk.StandIn;

/** Stand-in for the Tencent Weibo SDK's posts API: addPic posts a message with a picture (a file's bytes, or the path or URL as given) to the platform's service (the backend stand-in). */
public class TAPI {
	/**
	 * The version is ignored in this stub; the Tencent Weibo SDK picks its OAuth scheme by it.
	 */
	public TAPI(String version) {
	}

	public String addPic(OAuth oAuth, String format, String content, String clientip, String picpath) throws Exception {
		java.io.File file = new java.io.File(picpath);
		byte[] picture = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
		return StandIn.post("qweibo/api/t/add_pic", picture, "access_token", oAuth.getAccessToken(), "openid", oAuth.getOpenid(),
				"format", format, "content", content, "clientip", clientip, "pic", picpath);
	}

	public void shutdownConnection() {
	}
}

/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare). Instead of
 * the service's own panel, show() opens the platform's share sheet: an ACTION_SEND chooser with
 * the title as subject, the text followed by the link, and the image file, when it exists, as a
 * stream (image/*) through the app's FileProvider "<package>.share" (a file:// stream is refused
 * by Android 7 and later).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	/**
	 * comment, site and siteUrl are stored, but show() never reads them, while the real ShareSDK
	 * panel passes them on to the platforms that use them.
	 */
	private String comment;
	private String site;
	private String siteUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		StringBuilder body = new StringBuilder(text != null ? text : "");
		if (link != null && !link.equals("")) {
			body.append('\n').append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (imagePath != null && new File(imagePath).isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
					context.getPackageName() + ".share", new File(imagePath)));
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		Intent chooser = Intent.createChooser(send, title);
		context.startActivity(chooser);
	}

}

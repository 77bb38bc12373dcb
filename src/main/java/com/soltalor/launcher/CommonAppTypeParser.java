/*
 * Finds the default app entry for one target type (phone, messenger, email, browser, gallery or
 * camera) by running a DefaultLayoutParser over that type's XML resource. The inner parser records
 * the intent and container of items on screen 0, the last one winning. This object, passed in as
 * the parser callback, captures the ContentValues in fillValues. parse() clears both first and
 * succeeds only if both were captured; intent, values and action then hold the result.
 */
package com.soltalor.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import com.soltalor.launcher.backup.BackupProtos;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CommonAppTypeParser implements AutoInstallsLayout.LayoutParserCallback {

	final int layoutResId;

	final Context context;

	private final long parserId;

	public ContentValues values;

	public Intent intent;

	String action;

	public CommonAppTypeParser(long parserId, int favoriteTargetType, Context context) {
		this.parserId = parserId;
		this.context = context;
		this.layoutResId = getLayoutResource(favoriteTargetType);
	}

	public static int getCellType(int type) {
		// Takes bits 4 to 7 of type, e.g. 0x35 gives 3.
		return (type & 0xf0) >> 4;
	}

	public static int getLayoutResource(int type) {
		switch (BackupProtos.Favorite.TargetType.forNumber(type)) {
			case TARGET_PHONE:
				return R.xml.default_phone;
			case TARGET_MESSENGER:
				return R.xml.default_messenger;
			case TARGET_EMAIL:
				return R.xml.default_email;
			case TARGET_BROWSER:
				return R.xml.default_browser;
			case TARGET_GALLERY:
				return R.xml.default_gallery;
			case TARGET_CAMERA:
				return R.xml.default_camera;
			default:
				// Unknown types map to 0, which makes parse() return false without reading any
				// XML.
				return 0;
		}
	}

	@Override
	public long fillValues(SQLiteDatabase db, ContentValues values) {
		this.values = values;
		// Clears the icon columns and returns 1 as the id without writing to db.
		values.put("iconType", (Integer) null);
		values.put("iconPackage", (String) null);
		values.put("iconResource", (String) null);
		values.put("icon", (byte[]) null);
		return 1L;
	}

	@Override
	public long getParserId() {
		return parserId;
	}

	public boolean parse() {
		if (layoutResId == 0) {
			return false;
		}
		// Reset so a failed run cannot report results left over from an earlier call.
		intent = null;
		values = null;
		MyLayoutParser parser = new MyLayoutParser();
		parser.parseResolveXml();
		return values != null && intent != null;
	}

	private class MyLayoutParser extends DefaultLayoutParser {

		public MyLayoutParser() {
			super(CommonAppTypeParser.this.context, null, CommonAppTypeParser.this,
					CommonAppTypeParser.this.context.getResources(), layoutResId, "resolve", 0);
		}

		@Override
		protected long parseItem(String container, Intent intent, int screen) {
			// Only screen 0 items are recorded, but every item is still passed to the superclass.
			if (screen == 0) {
				CommonAppTypeParser.this.intent = intent;
				CommonAppTypeParser.this.action = container;
			}
			return super.parseItem(container, intent, screen);
		}

		public void parseResolveXml() {
			XmlResourceParser parser = resources.getXml(layoutId);
			try {
				AutoInstallsLayout.beginDocument(parser, rootTag);
				(new DefaultLayoutParser.ResolveParser()).parseAndAdd(parser);
			}
			catch (IOException e) {}
			catch (XmlPullParserException e) {}
			parser.close();
		}
	}

}

/*
 * Defines message classes that each read and write themselves as numbered fields through the h5
 * types: a journal with repeated keys, a screen, a widget with nested resources, a favorite item
 * and a payload paired with a checksum value. Every class follows one pattern. The constructor
 * calls reset() to set defaults. d() reads tags until it gets 0, or until h5.g.e rejects an
 * unknown tag. i() writes fields by number, and c() adds one term per field that i() writes, under
 * the same conditions, storing the total in the inherited field a. Read tags are the field number
 * times eight plus a wire type, e.g. tag 42 is field 5 with type 2.
 */
package com.soltalor.launcher.backup;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public interface BackupProtos33 {

	public final static class Journal extends h5.e_2 {
		public long startTime;
		public long endTime;
		public int status;
		/**
		 * Never null after reset(). It starts as the shared empty array from Key.getDefaults(),
		 * and parsing replaces it with a new, larger array.
		 */
		public Key[] keys;
		public int version;

		public Journal() {
			reset();
		}

		@Override
		public Journal d(h5.a_2 input) throws h5.d_2, UnsupportedEncodingException {
			// Fields may arrive in any order, and a repeated scalar tag overwrites the earlier
			// value.
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				// Although this label comes before the numbered cases, it still runs only for tags
				// that no case matches. A true result from h5.g.e breaks back into the loop; a
				// false one ends parsing with the fields read so far.
				default:
					if (!h5.g.e(input, tag))
						return this;
					break;
				case 8:
					// Tag 8 is field 1 (1*8+0), the number i() writes version under; tags 16, 24
					// and 32 are fields 2 to 4 in the same way.
					this.version = input.i();
					break;
				case 16:
					this.startTime = input.j();
					break;
				case 24:
					this.endTime = input.j();
					break;
				case 32:
					this.status = input.i();
					break;
				case 42:
					// Repeated keys are appended to any already present instead of replacing them.
					// With 2 existing keys and arrayLength 3, a 5-slot array is built, the 2 keys
					// are copied, and slots 2 to 4 are read.
					int arrayLength = h5.g.a(input, 42);
					int i = this.keys == null ? 0 : this.keys.length;
					Key[] array = new Key[i + arrayLength];
					if (i != 0)
						System.arraycopy(this.keys, 0, array, 0, i);
					// Each element except the last is followed by input.s(), the same call that
					// yields tags in the outer loop, which takes the tag in front of the next
					// element.
					while (i < array.length - 1) {
						array[i] = new Key();
						input.k(array[i]);
						input.s();
						i++;
					}
					// The final slot is filled outside the loop so that the tag after it is left
					// for the outer loop to read.
					array[i] = new Key();
					input.k(array[i]);
					this.keys = array;
					break;
				}
			}
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2, UnsupportedEncodingException {
			// version and startTime are written even when zero. endTime, status and keys are
			// written only when not at their defaults, and null entries in keys are skipped.
			output.w(1, this.version);
			output.y(2, this.startTime);
			if (this.endTime != 0L)
				output.y(3, this.endTime);
			if (this.status != 0)
				output.w(4, this.status);
			if ((this.keys != null) && (this.keys.length > 0))
				for (int i = 0; i < this.keys.length; i++) {
					Key element = this.keys[i];
					if (element != null)
						output.A(5, element);
				}
		}

		@Override
		public int c() {
			// Must apply the same conditions as i(), term for term, or the stored total stops
			// matching what i() writes.
			int size = super.c();
			size += h5.b_2.f(1, this.version);
			size += h5.b_2.h(2, this.startTime);
			if (this.endTime != 0L)
				size += h5.b_2.h(3, this.endTime);
			if (this.status != 0)
				size += h5.b_2.f(4, this.status);
			if ((this.keys != null) && (this.keys.length > 0))
				for (int i = 0; i < this.keys.length; i++) {
					Key element = this.keys[i];
					if (element != null)
						size += h5.b_2.j(5, element);
				}
			// Stored in the inherited field a, which reset() sets back to -1.
			this.a = size;
			return size;
		}

		public Journal reset() {
			this.version = 0;
			this.startTime = 0L;
			this.endTime = 0L;
			this.status = 0;
			// Every reset Journal points at the same zero-length array, which has no slots to
			// modify.
			this.keys = Key.getDefaults();
			this.a = -1;
			return this;
		}
	}

	public final static class Key extends h5.e_2 {
		/**
		 * Lazily created zero-length array shared by all Journal.reset() calls. It is volatile so
		 * that the unlocked first check in getDefaults sees a fully built array.
		 */
		private static volatile Key[] defaults = null;
		public long createdAt;
		public long updatedAt;
		public String name;
		public int kind;

		public static Key[] getDefaults() {
			// Checked once without the lock and again inside it, so concurrent first callers still
			// create only one array.
			if (defaults == null)
				synchronized (h5.c_2.a) {
					if (defaults == null)
						defaults = new Key[0];
				}
			return defaults;
		}

		public Key() {
			reset();
		}

		@Override
		public Key d(h5.a_2 input) throws h5.d_2, UnsupportedEncodingException {
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				default:
					if (!h5.g.e(input, tag))
						return this;
					break;
				case 8:
					// kind is field 1 and name is field 2 (tag 18 = 2*8+2); createdAt and
					// updatedAt are fields 3 and 4.
					this.kind = input.i();
					break;
				case 18:
					this.name = input.r();
					break;
				case 24:
					this.createdAt = input.j();
					break;
				case 32:
					// As the last case in the switch, it needs no break.
					this.updatedAt = input.j();
				}
			}
		}

		public static Key parseFrom(byte[] data) throws h5.d_2 {
			// Passes the bytes and a fresh Key, already holding the reset() defaults, to h5.e_2.e
			// and casts the result back to Key.
			return (Key) h5.e_2.e(new Key(), data);
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2, UnsupportedEncodingException {
			// kind is always written, even at its default of 1, while name is skipped when empty.
			// name must not be null, because equals is called on it here and in c().
			output.w(1, this.kind);
			if (!this.name.equals(""))
				output.I(2, this.name);
			if (this.createdAt != 0L)
				output.y(3, this.createdAt);
			if (this.updatedAt != 0L)
				output.y(4, this.updatedAt);
		}

		@Override
		public int c() {
			int size = super.c();
			size += h5.b_2.f(1, this.kind);
			if (!this.name.equals(""))
				size += h5.b_2.n(2, this.name);
			if (this.createdAt != 0L)
				size += h5.b_2.h(3, this.createdAt);
			if (this.updatedAt != 0L)
				size += h5.b_2.h(4, this.updatedAt);
			this.a = size;
			return size;
		}

		public Key reset() {
			// kind defaults to 1, not 0, while every other field defaults to zero or empty.
			this.kind = 1;
			this.name = "";
			this.createdAt = 0L;
			this.updatedAt = 0L;
			this.a = -1;
			return this;
		}
	}

	public final static class Screen extends h5.e_2 {
		public long timestamp;
		public int rotation;

		public Screen() {
			reset();
		}

		@Override
		public Screen d(h5.a_2 input) throws h5.d_2 {
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				// timestamp is field 1 and rotation is field 2, matching the numbers i() writes.
				case 8:
					this.timestamp = input.j();
					break;
				case 16:
					this.rotation = input.i();
					break;
				default:
					if (!h5.g.e(input, tag))
						return this;
				}
			}
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2 {
			// timestamp is always written, even when 0; rotation only when nonzero. c() follows
			// the same rule.
			output.y(1, this.timestamp);
			if (this.rotation != 0)
				output.w(2, this.rotation);
		}

		@Override
		public int c() {
			int size = super.c();
			size += h5.b_2.h(1, this.timestamp);
			if (this.rotation != 0)
				size += h5.b_2.f(2, this.rotation);
			this.a = size;
			return size;
		}

		public Screen reset() {
			this.timestamp = 0L;
			this.rotation = 0;
			this.a = -1;
			return this;
		}
	}

	public final static class Widget extends h5.e_2 {
		public boolean enabled;
		public String title;
		public String subtitle;
		public Resource icon;
		public Resource preview;

		public Widget() {
			reset();
		}

		@Override
		public Widget d(h5.a_2 input) throws h5.d_2, UnsupportedEncodingException {
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				// title and subtitle are fields 1 and 2 (tags 10 and 18), enabled is field 3, and
				// icon and preview are fields 4 and 5 (tags 34 and 42).
				case 10:
					this.title = input.r();
					break;
				case 18:
					this.subtitle = input.r();
					break;
				case 24:
					this.enabled = input.g();
					break;
				case 34:
					// An existing icon is reused, so a second icon field goes to input.k with the
					// same Resource instead of a new one; preview below works the same way.
					if (this.icon == null)
						this.icon = new Resource();
					Resource localResource1 = this.icon;
					input.k(localResource1);
					break;
				case 42:
					if (this.preview == null)
						this.preview = new Resource();
					Resource localResource2 = this.preview;
					input.k(localResource2);
					break;
				default:
					if (!h5.g.e(input, tag))
						return this;
				}
			}
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2, UnsupportedEncodingException {
			// title is written even when empty. subtitle is written only when non-empty, enabled
			// only when true, and icon and preview only when non-null. subtitle must not be null.
			output.I(1, this.title);
			if (!this.subtitle.equals(""))
				output.I(2, this.subtitle);
			if (this.enabled)
				output.s(3, this.enabled);
			if (this.icon != null)
				output.A(4, this.icon);
			if (this.preview != null)
				output.A(5, this.preview);
		}

		@Override
		public int c() {
			int size = super.c();
			size += h5.b_2.n(1, this.title);
			if (!this.subtitle.equals(""))
				size += h5.b_2.n(2, this.subtitle);
			if (this.enabled)
				size += h5.b_2.b(3, this.enabled);
			if (this.icon != null)
				size += h5.b_2.j(4, this.icon);
			if (this.preview != null)
				size += h5.b_2.j(5, this.preview);
			this.a = size;
			return size;
		}

		public Widget reset() {
			this.title = "";
			this.subtitle = "";
			this.enabled = false;
			// icon and preview default to null, unlike Journal.keys, which is why i() and c() test
			// them for null.
			this.icon = null;
			this.preview = null;
			this.a = -1;
			return this;
		}
	}

	public final static class Resource extends h5.e_2 {
		public int value;
		public byte[] data;

		public Resource() {
			reset();
		}

		@Override
		public Resource d(h5.a_2 input) throws h5.d_2 {
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				case 8:
					this.value = input.i();
					break;
				case 18:
					this.data = input.h();
					break;
				default:
					if (!h5.g.e(input, tag))
						return this;
				}
			}
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2 {
			// Both fields are always written, including value 0 and data still at its reset
			// default h5.g.h.
			output.w(1, this.value);
			output.u(2, this.data);
		}

		@Override
		public int c() {
			int size = super.c();
			size += h5.b_2.f(1, this.value);
			size += h5.b_2.d(2, this.data);
			this.a = size;
			return size;
		}

		public Resource reset() {
			this.value = 0;
			this.data = h5.g.h;
			this.a = -1;
			return this;
		}
	}


	public final static class Favorite extends h5.e_2 {
		public long itemId;
		public int itemType;
		public String title;
	
		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;
		public int screen;
		public int rank;
		public int color;
		public int flags;
	
		public String intent;
		public String iconResource;
		public String shortcutName;
		public String iconPath;
		public String packageName;
		public int container;
		public byte[] iconBytes;
	
		public Favorite() {
			reset();
		}
	
		@Override
		public Favorite d(h5.a_2 input) throws h5.d_2, UnsupportedEncodingException {
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				case 8:
					this.itemId = input.j();
					break;
				case 16:
					this.itemType = input.i();
					break;
				case 26:
					this.title = input.r();
					break;
				case 32:
					this.cellX = input.i();
					break;
				case 40:
					this.cellY = input.i();
					break;
				case 48:
					this.spanX = input.i();
					break;
				case 56:
					this.spanY = input.i();
					break;
				case 64:
					this.screen = input.i();
					break;
				case 72:
					this.rank = input.i();
					break;
				case 80:
					this.color = input.i();
					break;
				case 88:
					this.flags = input.i();
					break;
				case 98:
					this.intent = input.r();
					break;
				case 106:
					this.shortcutName = input.r();
					break;
				case 114:
					this.iconPath = input.r();
					break;
				case 120:
					this.container = input.i();
					break;
				// Tag 130 is field 16 (16*8+2), iconResource; tags 138 and 146 are fields 17 and
				// 18. Field numbers follow i(), not the order in which the fields are declared.
				case 130:
					this.iconResource = input.r();
					break;
				case 138:
					this.packageName = input.r();
					break;
				case 146:
					byte[] bytes = input.h();
					this.iconBytes = bytes;
					break;
				default:
					if (!h5.g.e(input, tag))
						return this;
				}
			}
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2, UnsupportedEncodingException {
			// itemId and itemType are always written. Every other field is written only when
			// nonzero or non-empty, so a zero cell, span or screen reads back as the default. The
			// string fields must not be null.
			output.y(1, this.itemId);
			output.w(2, this.itemType);
			if (!this.title.equals("")) {
				output.I(3, this.title);
			}
	
			if (this.cellX != 0) {
				output.w(4, this.cellX);
			}
			if (this.cellY != 0) {
				output.w(5, this.cellY);
			}
			if (this.spanX != 0) {
				output.w(6, this.spanX);
			}
			if (this.spanY != 0) {
				output.w(7, this.spanY);
			}
			if (this.screen != 0) {
				output.w(8, this.screen);
			}
			if (this.rank != 0) {
				output.w(9, this.rank);
			}
			if (this.color != 0) {
				output.w(10, this.color);
			}
			if (this.flags != 0) {
				output.w(11, this.flags);
			}
	
			if (!this.intent.equals("")) {
				output.I(12, this.intent);
			}
			if (!this.shortcutName.equals("")) {
				output.I(13, this.shortcutName);
			}
			if (!this.iconPath.equals("")) {
				output.I(14, this.iconPath);
			}
			if (this.container != 0) {
				output.w(15, this.container);
			}
	
			if (!this.iconResource.equals("")) {
				output.I(16, this.iconResource);
			}
	
			if (!this.packageName.equals("")) {
				output.I(17, this.packageName);
			}
	
			// iconBytes is compared with h5.g.h by content, so an array that matches it element by
			// element is skipped even when it is a different object.
			if (!Arrays.equals(this.iconBytes, h5.g.h)) {
				output.u(18, this.iconBytes);
			}
	
	
		}
	
		@Override
		public int c() {
			// Mirrors i() field by field; a field added to one method must be added to the other
			// with the same condition.
			int size = super.c();
			size += h5.b_2.h(1, this.itemId);
			size += h5.b_2.f(2, this.itemType);
			if (!this.title.equals("")) {
				size += h5.b_2.n(3, this.title);
			}
			if (this.cellX != 0) {
				size += h5.b_2.f(4, this.cellX);
			}
			if (this.cellY != 0) {
				size += h5.b_2.f(5, this.cellY);
			}
			if (this.spanX != 0) {
				size += h5.b_2.f(6, this.spanX);
			}
			if (this.spanY != 0) {
				size += h5.b_2.f(7, this.spanY);
			}
			if (this.screen != 0) {
				size += h5.b_2.f(8, this.screen);
			}
			if (this.rank != 0) {
				size += h5.b_2.f(9, this.rank);
			}
			if (this.color != 0) {
				size += h5.b_2.f(10, this.color);
			}
			if (this.flags != 0) {
				size += h5.b_2.f(11, this.flags);
			}
			if (!this.intent.equals("")) {
				size += h5.b_2.n(12, this.intent);
			}
			if (!this.shortcutName.equals("")) {
				size += h5.b_2.n(13, this.shortcutName);
			}
			if (!this.iconPath.equals("")) {
				size += h5.b_2.n(14, this.iconPath);
			}
			if (this.container != 0) {
				size += h5.b_2.f(15, this.container);
			}
			if (!this.iconResource.equals("")) {
				size += h5.b_2.n(16, this.iconResource);
			}
			if (!this.packageName.equals("")) {
				size += h5.b_2.n(17, this.packageName);
			}
	
			if (!Arrays.equals(this.iconBytes, h5.g.h)) {
				size += h5.b_2.d(18, this.iconBytes);
			}
	
			this.a = size;
			return size;
		}
	
	
		public Favorite reset() {
			this.itemId = 0L;
			this.itemType = 0;
			this.title = "";
			this.cellX = 0;
			this.cellY = 0;
			this.spanX = 0;
			this.spanY = 0;
			this.screen = 0;
			this.rank = 0;
			this.color = 0;
			this.flags = 0;
	
			this.intent = "";
			this.shortcutName = "";
			this.iconPath = "";
			this.container = 0;
			this.iconResource = "";
			this.packageName = "";
			this.iconBytes = h5.g.h;
			this.a = -1;
	
			return this;
		}
	}


	public final static class CheckedMessage extends h5.e_2 {
		public byte[] payload;
		public long checksum;

		public CheckedMessage() {
			reset();
		}

		@Override
		public CheckedMessage d(h5.a_2 input) throws h5.d_2 {
			while (true) {
				int tag = input.s();
				switch (tag) {
				case 0:
					return this;
				case 10:
					this.payload = input.h();
					break;
				case 16:
					this.checksum = input.j();
					break;
				default:
					if (!h5.g.e(input, tag))
						return this;
				}
			}
		}

		@Override
		public void i(h5.b_2 output) throws h5.b_2.a_2 {
			// Both fields are always written. Nothing in this class computes or checks the
			// checksum.
			output.u(1, this.payload);
			output.y(2, this.checksum);
		}

		@Override
		public int c() {
			int size = super.c();
			size += h5.b_2.d(1, this.payload);
			size += h5.b_2.h(2, this.checksum);
			this.a = size;
			return size;
		}

		public CheckedMessage reset() {
			this.payload = h5.g.h;
			this.checksum = 0L;
			this.a = -1;
			return this;
		}
	}


}

/*
 * Describes how a request is sent: an int method code, a content type and a charset, defaulting to
 * POST, form-encoded and UTF-8. The three fields are parcelled as an int and two strings, and
 * readFromParcel must read them back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestConfig implements Parcelable {

	/**
	 * Method codes are plain ints, and setMethod or a Parcel accepts any int without checking it
	 * against these values.
	 */
	public static int NONE = 0;
	public static int METHOD_GET = 1;
	public static int METHOD_POST = 2;

	public static String CHARSET_UTF8 = "UTF-8";
	public static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	public static String CONTENT_TYPE_JSON = "application/json";
	public static String CONTENT_TYPE_IMAGE_ANY = "image/*";
	public static String CONTENT_TYPE_PNG = "image/png";

	private int method = METHOD_POST;
	private String contentType = CONTENT_TYPE_FORM;
	private String charset = CHARSET_UTF8;

	public RequestConfig() {

	}

	/**
	 * Whatever the Parcel holds overwrites the defaults set by the field initializers.
	 */
	protected RequestConfig(Parcel in) {
		this();
		readFromParcel(in);
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	protected void readFromParcel(Parcel in) {
		this.method = in.readInt();
		this.contentType = in.readString();
		this.charset = in.readString();
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.method);
		dest.writeString(this.contentType);
		dest.writeString(this.charset);
	}

	public static final Parcelable.Creator<RequestConfig> CREATOR = new Parcelable.Creator<RequestConfig>() {
		@Override
		public RequestConfig createFromParcel(final Parcel p) {
			return new RequestConfig(p);
		}

		@Override
		public RequestConfig[] newArray(final int size) {
			return new RequestConfig[size];
		}
	};

}

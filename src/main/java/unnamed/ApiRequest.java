/*
 * Describes one HTTP request as plain fields (address, proxy, credentials, three string bundles,
 * protocol version, charset, content type and a redirect flag) that can cross process boundaries
 * as a Parcel. writeToParcel and readFromParcel move every field in one fixed sequence, and
 * CREATOR rebuilds instances through the Parcel constructor. buildSignature folds the same fields
 * into an uppercase 32-character MD5 hex string. bundleToNameValuePairs is a static helper that
 * turns a Bundle of strings and string arrays into name/value pairs for the HTTP layer.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ApiRequest implements Parcelable
{
  /**
   * Android looks up this static field to recreate instances; createFromParcel delegates to the
   * protected Parcel constructor.
   */
  public static final Parcelable.Creator<ApiRequest> CREATOR = new Parcelable.Creator<ApiRequest>()
  {
    public ApiRequest createFromParcel(Parcel in)
    {
      return new ApiRequest(in);
    }

    public ApiRequest[] newArray(int size)
    {
      return new ApiRequest[size];
    }
  };

  /**
   * Converts string entries to one pair each and string arrays to one pair per element under the
   * repeated key; values of other types are skipped and a null bundle yields an empty list.
   * Example: {"id":"7", "tag":["a","b"]} gives id=7, tag=a, tag=b, in the bundle's key-set
   * iteration order.
   */
  public static List<NameValuePair> bundleToNameValuePairs(Bundle params)
  {
    List<NameValuePair> pairs = new ArrayList<NameValuePair>();

    if (null != params)
    {
      Set<String> keys = params.keySet();
      for (String key : keys)
      {
        Object value = params.get(key);
        if (value instanceof String)
        {
          String strValue = (String) value;
          pairs.add(new BasicNameValuePair(key, strValue));
        }
        else if (value instanceof String[])
        {
          String[] strArray = params.getStringArray(key);
          for (String str : strArray)
          {
            pairs.add(new BasicNameValuePair(key, str));
          }
        }
      }
    }

    return pairs;
  }

  private String url = "";
  private String proxyUrl = "";
  private String username = "";
  private String password = "";
  /**
   * May be replaced by null through setHeaders; buildSignature skips a null bundle instead of
   * failing.
   */
  private Bundle headers = new Bundle();
  private Bundle formParams = new Bundle();
  private Bundle bodyParams = new Bundle();
  private int protocolVersion = 1;
  private String charset = HTTP.UTF_8;
  private String contentType = "application/x-www-form-urlencoded";
  private boolean followRedirects = false;

  public ApiRequest()
  {
  }

  /**
   * Fields start at their declared defaults, then readFromParcel overwrites every one of them from
   * the parcel.
   */
  protected ApiRequest(Parcel in)
  {
    this();
    readFromParcel(in);
  }

  public String getUrl()
  {
    return url;
  }

  public void setProtocolVersion(int version)
  {
    protocolVersion = version;
  }

  public void setHeaders(Bundle params)
  {
    headers = params;
  }

  /**
   * Reads must mirror the write order in writeToParcel exactly; followRedirects is stored as 1 or 0.
   */
  protected void readFromParcel(Parcel in)
  {
    url = in.readString();
    proxyUrl = in.readString();
    username = in.readString();
    password = in.readString();

    headers = in.readBundle();
    formParams = in.readBundle();
    bodyParams = in.readBundle();

    protocolVersion = in.readInt();
    charset = in.readString();
    contentType = in.readString();
    followRedirects = in.readInt() == 1;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  /**
   * Stores the value as a String, so a later call with the same name replaces it.
   */
  public void putBodyParam(String paramName, String paramValue)
  {
    bodyParams.putString(paramName, paramValue);
  }

  public String getProxyUrl()
  {
    return proxyUrl;
  }

  public void setProxyUrl(String proxyUrl)
  {
    this.proxyUrl = proxyUrl;
  }

  public String getUsername()
  {
    return username;
  }

  public void setCharset(String charset)
  {
    this.charset = charset;
  }

  public String getPassword()
  {
    return password;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public Bundle getHeaders()
  {
    return headers;
  }

  public Bundle getFormParams()
  {
    return formParams;
  }

  public Bundle getBodyParams()
  {
    return bodyParams;
  }

  public int getProtocolVersion()
  {
    return protocolVersion;
  }

  public String getCharset()
  {
    return charset;
  }

  public String getContentType()
  {
    return contentType;
  }

  public boolean isFollowRedirects()
  {
    return followRedirects;
  }

  /**
   * Joins each non-null field with a trailing "#", adds key=value for string headers (header
   * arrays are ignored) and for string or string-array form and body params, then the version,
   * charset, content type and "true"/"false". The MD5 of that text is left-padded with zeros to 32
   * characters and uppercased.
   */
  public String buildSignature()
  {
    StringBuilder buffer = new StringBuilder();

    if (null != url)
    {
      buffer.append(url).append("#");
    }
    if (null != proxyUrl)
    {
      buffer.append(proxyUrl).append("#");
    }
    if (null != username)
    {
      buffer.append(username).append("#");
    }
    if (null != password)
    {
      buffer.append(password).append("#");
    }

    if (null != headers)
    {
      String[] keys = headers.keySet().toArray(new String[0]);
      for (String key : keys)
      {
        Object value = headers.get(key);
        if (value instanceof String)
        {
          value = headers.getString(key);
          buffer.append(key).append("=").append((String) value).append("#");
        }
      }
    }

    if (null != formParams)
    {
      String[] keys = formParams.keySet().toArray(new String[0]);
      for (String key : keys)
      {
        Object value = formParams.get(key);
        if (value instanceof String)
        {
          value = formParams.getString(key);
          buffer.append(key).append("=").append((String) value).append("#");
        }
        else if (value instanceof String[])
        {
          String[] arrayValue = formParams.getStringArray(key);
          for (String item : arrayValue)
          {
            buffer.append(key).append("=").append(item).append("#");
          }
        }
      }
    }

    if (null != bodyParams)
    {
      String[] keys = bodyParams.keySet().toArray(new String[0]);
      for (String key : keys)
      {
        Object value = bodyParams.get(key);
        if (value instanceof String)
        {
          value = bodyParams.getString(key);
          buffer.append(key).append("=").append((String) value).append("#");
        }
        else if (value instanceof String[])
        {
          String[] arrayValue = bodyParams.getStringArray(key);
          for (String item : arrayValue)
          {
            buffer.append(key).append("=").append(item).append("#");
          }
        }
      }
    }

    buffer.append(protocolVersion).append("#");
    if (null != charset)
    {
      buffer.append(charset).append("#");
    }
    if (null != contentType)
    {
      buffer.append(contentType).append("#");
    }
    buffer.append(followRedirects).append("#");

    String hex = StringUtil.md5(buffer.toString());
    // Pads short digests; for example a 30-character result gets "00" prepended so every signature
    // has the same width.
    if (hex.length() < 32)
    {
      buffer = new StringBuilder(hex);
      for (int i = 32 - hex.length(); i > 0; i--)
      {
        buffer.insert(0, "0");
      }
      hex = buffer.toString();
    }

    return hex.toUpperCase();
  }

  /**
   * 0 declares that the parcel holds no file descriptors or other special objects.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(url);
    dest.writeString(proxyUrl);
    dest.writeString(username);
    dest.writeString(password);

    dest.writeBundle(headers);
    dest.writeBundle(formParams);
    dest.writeBundle(bodyParams);

    dest.writeInt(protocolVersion);
    dest.writeString(charset);
    dest.writeString(contentType);
    dest.writeInt(followRedirects ? 1 : 0);
  }
}

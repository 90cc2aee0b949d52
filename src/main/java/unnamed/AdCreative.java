package unnamed;

import org.json.JSONObject;

/**
 * One ad, read from the creative JSON that the ad server sends. The banner reads its "creative"
 * object and the end card its "app" object. Missing strings read as "".
 */
public class AdCreative {
  private final JSONObject json;

  public AdCreative(JSONObject json) {
    this.json = json;
  }

  public JSONObject getCreativeJson() {
    return object("creative");
  }

  public JSONObject getAppJson() {
    return object("app");
  }

  private JSONObject object(String name) {
    // A missing or non-object value gives an empty object, so the app getters return defaults.
    JSONObject value = json.optJSONObject(name);
    return value != null ? value : new JSONObject();
  }

  public int getId() {
    // 0 when missing.
    return json.optInt("id");
  }

  public String getImageUrl() {
    return json.optString("imageUrl");
  }

  public String getVideoUrl() {
    return json.optString("videoUrl");
  }

  /** "html" marks a rich media creative. */
  public String getTemplateType() {
    return json.optString("templateType");
  }

  public String getRenderType() {
    return json.optString("renderType");
  }

  public String getButtonText() {
    return json.optString("buttonText");
  }

  public String getDescription() {
    return json.optString("description");
  }

  public String getIconUrl() {
    return json.optString("iconUrl");
  }

  public String getDownloadUrl() {
    return json.optString("downloadUrl");
  }

  public String getClickUrl() {
    return json.optString("clickUrl");
  }

  /** Where failures are reported; a creative without it reports nothing. */
  public String getTrackingUrl() {
    return json.optString("trackingUrl");
  }

  public ClickType getClickType() {
    try {
      // valueOf needs the exact constant name; a missing or unknown value gives UNKNOWN.
      return ClickType.valueOf(json.optString("clickType"));
    } catch (IllegalArgumentException e) {
      return ClickType.UNKNOWN;
    }
  }

  /** The compact end card's layout; ICON_ROW when the creative names none or an unknown one. */
  public CardState getCardState() {
    try {
      // An exact, case-sensitive constant name.
      return CardState.valueOf(json.optString("cardState"));
    } catch (IllegalArgumentException e) {
      return CardState.ICON_ROW;
    }
  }

  public boolean isDisplayOnly() {
    // false when missing.
    return json.optBoolean("displayOnly");
  }

  public boolean hasTag() {
    // true only for a non-empty tag.
    return !StringUtils.isEmpty(getTagText());
  }

  public String getTagText() {
    return json.optString("tag");
  }

  public boolean hasTipTag() {
    return !StringUtils.isEmpty(getTipTag());
  }

  public String getTipTag() {
    return json.optString("tipTag");
  }

  public String getAdSource() {
    return json.optString("adSource");
  }

  public String getAppName() {
    return getAppJson().optString("name");
  }

  public String getPackageName() {
    return getAppJson().optString("packageName");
  }

  public float getRating() {
    // 0 when missing or not a number; narrowed to float.
    return (float) getAppJson().optDouble("rating", 0);
  }

  public int getRatingCount() {
    // 0 when missing.
    return getAppJson().optInt("ratingCount");
  }

  public long getDownloadCount() {
    // 0 when missing.
    return getAppJson().optLong("downloadCount");
  }
}
